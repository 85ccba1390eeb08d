/*
 * Runs short Lua chunks against plugin.firebaseCrashlytics inside the stub CoronaRuntime under
 * Robolectric and checks what the stub Firebase classes wrote to the Android log. Each chunk is
 * prefixed with a require that binds the module to the global c, and run returns every log message
 * of the test so far, joined by newlines. Later assertions in a test therefore also see output
 * from earlier runs.
 */
package plugin.firebaseCrashlytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// On example/assets/google-services.json
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * JUnit builds a new instance per test, and constructing a CoronaRuntime makes it the one
     * CoronaEnvironment hands out; get() without create() keeps onCreate from making a second
     * runtime and loading main.lua.
     */
    private CoronaRuntime runtime = new CoronaRuntime(Robolectric.buildActivity(CoronaActivity.class).get());

    private String run(String lua) {
        runtime.run("app/test.lua", new ByteArrayInputStream(("c = require 'plugin.firebaseCrashlytics'\n" + lua).getBytes()));
        return ShadowLog.getLogs().stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void requireGivesTheFunctions() {
        run("for _, f in ipairs{'init', 'addLog', 'setUserIdentifier', 'setUserName', 'setUserEmail', 'sendCrash',"
                + " 'setStringValue', 'setIntValue', 'setFloatValue', 'setBoolValue', 'recordError'} do assert(c[f], f) end");
    }

    @Test
    public void initSetsFirebaseUpOnce() {
        String logs = run("c.init() c.init()");
        // Counts the occurrences: one "initializeApp: " splits the text into 2 pieces, giving 1,
        // so the second init must not set Firebase up again.
        assertEquals(1, logs.split("initializeApp: ").length - 1);
        // The stub FirebaseOptions prints fields in the order they were first set, so this string
        // also pins the order of the setter calls.
        assertTrue(logs.contains("FirebaseOptions{apiKey=demo-key, applicationId=1:1234:android:abcd, storageBucket=demo-game.appspot.com,"
                + " projectId=demo-game, databaseUrl=https://demo-game.firebaseio.com}\ncollection enabled: true"));
    }

    @Test
    public void initWithoutGoogleServicesStops() {
        // Replacing the runtime before run makes this one current; its activity's empty
        // AssetManager has no google-services.json.
        runtime = new CoronaRuntime(Robolectric.buildActivity(NoAssets.class).get());
        String logs = run("c.init()");
        assertFalse(logs.contains("initializeApp") || logs.contains("collection enabled"));
    }

    @Test
    public void luaErrorIsRecordedAndSentToTheListener() {
        // The listener writes the event through addLog, so its log line proves the event arrived
        // with its name, type and error.
        String logs = run("c.init(function(e) c.addLog(e.name .. ' ' .. e.type .. ' ' .. e.error) end)\n"
                + "local function fail() error('bad luck') end\nfail()");
        assertTrue(logs.contains("java.lang.Exception: app/test.lua:3: bad luck"));
        // The report must drop the location from the message and end its trace at one frame built
        // from the Lua traceback.
        assertTrue(logs.contains("java.lang.Exception: bad luck\n\tat Corona.fail(test.lua:3)\n  user id"));
        assertTrue(logs.contains("log: firebaseCrashlytics error app/test.lua:3: bad luck"));
        logs = run("error('no save: disk full')");
        // A top-level error has no function name, so the frame is named "?".
        assertTrue(logs.contains("java.lang.Exception: no save: disk full\n\tat Corona.?(test.lua:2)"));
        assertTrue(logs.contains("log: firebaseCrashlytics error app/test.lua:2: no save: disk full"));
    }

    @Test
    public void tableListenerAsSecondArgumentGetsTheError() {
        // dispatchEvent calls listener[event.name](listener, event), so the field name must be the
        // event name.
        String logs = run("c.init(nil, {firebaseCrashlytics = function(self, e) c.addLog(e.type) end})\n"
                + "local function fail() error('x') end\nfail()");
        assertTrue(logs.contains("log: error"));
    }

    @Test
    public void addLogWritesABreadcrumb() {
        assertTrue(run("c.init() c.addLog('menu opened')").contains("log: menu opened"));
    }

    @Test
    public void userIsSet() {
        String logs = run("c.init() c.setUserIdentifier('u7') c.setUserName('Ada') c.setUserEmail('ada@x.org')");
        assertTrue(logs.contains("user id: u7\ncustom key username = Ada (String)\ncustom key email = ada@x.org (String)"));
    }

    @Test
    public void customKeysKeepTheirTypes() {
        String logs = run("c.init() c.setStringValue('s', 'v') c.setIntValue('i', 3.9) c.setFloatValue('f', 1/3) c.setBoolValue('b', true)");
        // 3.9 is cut to 3 and 1/3 becomes the float 0.33333334.
        assertTrue(logs.contains("key s = v (String)\ncustom key i = 3 (int)\ncustom key f = 0.33333334 (float)\ncustom key b = true (boolean)"));
    }

    @Test
    public void recordErrorTakesFramesFromATableOnly() {
        String logs = run("c.init() c.recordError('bad save', 5, {{declaringClass = 'Save', methodName = 'load', fileName = 'save.lua',"
                + " lineNumber = 7}}) c.recordError('no frames', 6, 'x')");
        assertTrue(logs.contains("java.lang.Exception: Code:5.0, Description:bad save\n\tat Save.load(save.lua:7)\n  user id"));
        // A frames argument that is not a table gives a Java trace from the recordError function
        // instead.
        assertTrue(logs.contains("java.lang.Exception: Code:6.0, Description:no frames\n\tat plugin.firebaseCrashlytics.LuaLoader$recordError"));
    }

    @Test
    public void sendCrashThrowsOnTheUiThread() {
        run("c.init() c.sendCrash('boom')");
        // sendCrash queues the throw on the main looper, so it surfaces only when the looper is
        // idled.
        assertEquals("boom", assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle()).getMessage());
    }

    @Test
    public void exitReleasesTheListener() {
        run("c.init(function() end)");
        LuaState L = runtime.getLuaState();
        // newRef keys references by registry length plus 1, so one held listener gives length 1;
        // exit must release it.
        assertEquals(1, L.length(LuaState.REGISTRYINDEX));
        runtime.exit();
        assertEquals(0, L.length(LuaState.REGISTRYINDEX));
    }

    public static class NoAssets extends CoronaActivity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }
}
