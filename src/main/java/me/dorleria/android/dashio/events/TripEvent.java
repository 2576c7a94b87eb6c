/*
 * An empty marker event type with no fields or methods.
 */
package me.dorleria.android.dashio.events;

@SuppressWarnings("UnusedDeclaration")
public class TripEvent {
}
