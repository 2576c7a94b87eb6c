/*
 * Checks that SafeAsyncTask runs call away from the main thread and hands its result, or the
 * exception it threw, to onSuccess or onException on the main thread. Each callback records into
 * delivered, and runMainLooperUntilDelivered idles the main looper until the first entry appears.
 * The assertions then compare the recorded values and threads.
 */
package me.dorleria.android.dashio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeAsyncTaskTest {

    /**
     * Results of the callbacks: the delivered value or exception, then the thread it came on.
     */
    private final List<Object> delivered = new ArrayList<Object>();

    private void runMainLooperUntilDelivered() throws InterruptedException {
        // Stops at the first entry. Both entries come from one callback run, so the second is
        // already there when the loop exits. The wait is bounded at 500 × 10 ms.
        for (int i = 0; i < 500 && delivered.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultOfCallReachesOnSuccessOnTheMainThread() throws Exception {
        new SafeAsyncTask<Thread>() {
            @Override
            public Thread call() {
                // Records the thread that ran call, for comparison with the callback's thread.
                return Thread.currentThread();
            }

            @Override
            protected void onSuccess(Thread callThread) {
                delivered.add(callThread);
                delivered.add(Thread.currentThread());
            }
        }.execute();

        runMainLooperUntilDelivered();

        assertEquals(2, delivered.size());
        assertSame(Looper.getMainLooper().getThread(), delivered.get(1));
        // A different thread in the first entry shows that call did not run on the main thread.
        assertNotSame(delivered.get(0), delivered.get(1));
    }

    @Test
    public void exceptionOfCallReachesOnExceptionOnTheMainThread() throws Exception {
        final IOException failure = new IOException("offline");
        new SafeAsyncTask<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The same instance must reach onException; the test checks this by identity.
                throw failure;
            }

            @Override
            protected void onSuccess(Boolean result) {
                // If this ran, the first entry would be the result instead of the exception.
                delivered.add(result);
            }

            @Override
            protected void onException(Exception e) {
                delivered.add(e);
                delivered.add(Thread.currentThread());
            }
        }.execute();

        runMainLooperUntilDelivered();

        assertEquals(2, delivered.size());
        assertSame(failure, delivered.get(0));
        assertSame(Looper.getMainLooper().getThread(), delivered.get(1));
    }
}
