package me.dorleria.android.dashio.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader that keeps its last result. Starting delivers the kept result and loads again only when
 * there is none or the content changed. Results arriving after a reset are dropped.
 *
 * @param <D> type of the loaded data
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    /**
     * Create async loader
     *
     * @param context context of the loader
     */
    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            // The load finished after the loader was reset
            return;
        }

        this.data = data;

        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        data = null;
    }
}
