/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package me.dorleria.android.dashio.core;

public class IntentFactory {
}
