package me.dorleria.android.dashio.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs call() on a background executor, then hands the result to onSuccess or the exception to
 * onException on the main thread. Exceptions thrown by onSuccess go to onException as well.
 *
 * @param <T> type of the result of call()
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {

    private static final String LOG_TAG = "hanx: " + SafeAsyncTask.class.getSimpleName();

    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts call() in the background. Returns at once.
     */
    public void execute() {
        DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = call();
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                }
            }
        });
    }

    private void postToMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Called on the main thread with the result of call(). Does nothing by default.
     */
    protected void onSuccess(T t) throws Exception {
    }

    /**
     * Called on the main thread with the exception thrown by call() or onSuccess. Logs it by
     * default.
     */
    protected void onException(Exception e) throws RuntimeException {
        Log.e(LOG_TAG, "Exception in background task", e);
    }
}
