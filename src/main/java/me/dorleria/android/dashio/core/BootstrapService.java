package me.dorleria.android.dashio.core;

/**
 * Stand-in: handle on a sign-in service, handed out by BootstrapServiceProvider. Callers only check
 * that one was obtained.
 */
public class BootstrapService {
}
