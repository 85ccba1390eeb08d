package plugin.firebaseCrashlytics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example app (example/assets/main.lua) as Android would: `mvn -q test -Dtest=ExampleApp`.
 * Not a test: surefire's default includes don't match its name.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<CoronaActivity> app = Robolectric.buildActivity(CoronaActivity.class).create();
        try {
            // The UI thread's queue, where sendCrash throws.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException crash) {
            // An uncaught exception on the UI thread goes to the default handler, as on Android.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler == null) {
                throw crash;
            }
            handler.uncaughtException(Looper.getMainLooper().getThread(), crash);
        }
        app.destroy();
    }
}
