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

// Starts the example app: mvn -q test -Dtest=ExampleApp (surefire's default includes skip it).
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<CoronaActivity> app = Robolectric.buildActivity(CoronaActivity.class).create();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException crash) {
            // to the default handler, as on Android
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        }
        app.destroy();
    }
}
