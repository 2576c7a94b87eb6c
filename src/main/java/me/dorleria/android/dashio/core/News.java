package me.dorleria.android.dashio.core;

/**
 * A news item as deserialized by Gson. Nothing reads its fields, so none are declared.
 */
public class News {
}
