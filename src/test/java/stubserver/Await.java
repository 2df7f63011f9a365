/*
 * Drains the Robolectric main looper and then checks the condition, sleeping 5 ms between rounds,
 * so callbacks that other threads post to the main thread run before each check.
 */
package stubserver;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Runs the main looper until background work has answered (at most 10 s). */
public class Await {
    public static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
