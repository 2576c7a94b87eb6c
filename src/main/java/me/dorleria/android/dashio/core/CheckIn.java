package me.dorleria.android.dashio.core;

/**
 * A check-in as deserialized by Gson. Nothing reads its fields, so none are declared.
 */
public class CheckIn {
}
