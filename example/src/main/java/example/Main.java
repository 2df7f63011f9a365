/*
 * Runs the game flow as a single JUnit test under Robolectric, started from a plain main that
 * exits with 0 on success and 1 otherwise. The test starts the stub server, registers the game's
 * app id, builds GameActivity and loops until the game finishes. The server is stopped on every
 * path.
 */
package example;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs GameActivity on Robolectric, which stands in for the device, against the stub server. This
 * class plays the system's part: it runs the main looper and the screens the game starts for a
 * result (the payment screen), and hands their results back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Main.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The app id is registered before setup because setup runs onCreate, which starts init
            // against the server.
            server.platform.addApp(GameActivity.APP_ID);
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // The loop ends when the game finishes after logout, or after 30 seconds; a timeout
            // alone does not fail the test.
            for (long end = System.currentTimeMillis() + 30000; !game.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
                // Idling the main looper delivers the posted SDK callbacks, and each one runs the
                // game's next step.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
                if (started != null) {
                    // The class is loaded by the name in the started intent, so any screen the
                    // game starts for a result is driven the same way.
                    Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                            .asSubclass(Activity.class), started.intent).setup().get();
                    shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
            }
        } finally {
            server.stop();
        }
    }
}
