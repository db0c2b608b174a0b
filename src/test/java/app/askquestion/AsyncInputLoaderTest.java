/*
 * Checks that AsyncInputLoader hands its source's result to a registered listener after forceLoad,
 * and that the source runs off the main looper's thread.
 */
package app.askquestion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AsyncInputLoaderTest {

    @Test
    public void deliversWhatTheSourceFetched() throws InterruptedException {
        AsyncInputLoader<String> loader = new AsyncInputLoader<>(RuntimeEnvironment.getApplication(),
                operations -> "fetched on " + Thread.currentThread().getName(), null);
        AtomicReference<String> delivered = new AtomicReference<>();
        loader.registerListener(0, (l, data) -> delivered.set(data));
        loader.forceLoad();
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so
        // that the posted delivery can run.
        for (int i = 0; i < 100 && delivered.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fetched on ", delivered.get().substring(0, 11));
        // The source appends the name of the thread it ran on, so this fails if the load ran on
        // the main looper's thread.
        assertEquals(false, delivered.get().endsWith(Looper.getMainLooper().getThread().getName()));
    }
}
