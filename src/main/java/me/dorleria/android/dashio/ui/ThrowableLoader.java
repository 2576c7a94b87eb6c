package me.dorleria.android.dashio.ui;

import android.content.Context;

import me.dorleria.android.dashio.util.Ln;

/**
 * Loader that allows for checking if there was an exception during data load
 *
 * @param <D> type of the loaded data
 */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    /**
     * Fallback returned whenever loadData throws. The same object is returned on every failure.
     */
    private final D data;
    private Exception exception;

    /**
     * Create loader for context and seeded with initial data
     *
     * @param context context of the loader
     * @param data data returned when loading fails
     */
    public ThrowableLoader(Context context, D data) {
        super(context);

        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Cleared first so a successful reload does not report an earlier error.
        exception = null;

        D result;
        try {
            result = loadData();
        } catch (Exception e) {
            Ln.d(e, "Exception loading data");
            exception = e;
            // The failure is logged and swallowed. Callers must check getException() to tell this
            // fallback from real data.
            result = data;
        }

        return result;
    }

    /**
     * Get exception that occurred during data load
     *
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Clear stored exception
     *
     * @return stored exception
     */
    public Exception clearException() {
        // Returns and clears in one step, so each error is seen once.
        Exception temp = exception;
        exception = null;

        return temp;
    }

    /**
     * Load data asynchronously
     *
     * @return data loaded asynchronously
     * @throws Exception if loading fails
     */
    public abstract D loadData() throws Exception;
}
