package me.dorleria.android.dashio.core;

/**
 * Handle on the app's backend service, handed out by BootstrapServiceProvider. Callers only check
 * that one was obtained.
 */
public class BootstrapService {
}
