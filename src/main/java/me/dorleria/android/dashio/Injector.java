package me.dorleria.android.dashio;

import dagger.ObjectGraph;

/**
 * Holds the application's single object graph. init must run before inject.
 */
public final class Injector {

    private static ObjectGraph objectGraph = null;

    private Injector() {
    }

    /**
     * Builds the graph from the root module, then injects the target.
     */
    public static void init(final Object rootModule, final Object target) {
        objectGraph = ObjectGraph.create(rootModule);
        inject(target);
    }

    /**
     * Fills the target's @Inject fields. Its class must be listed in a module's injects.
     */
    public static <T> T inject(final T target) {
        return objectGraph.inject(target);
    }
}
