package me.dorleria.android.dashio.core;

/**
 * A user as deserialized by Gson. Nothing reads its fields, so none are declared.
 */
public class User {
}
