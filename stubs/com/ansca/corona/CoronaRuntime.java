// Stand-in for the Corona runtime (a host engine, not rebuilt here): it runs an app's Lua on a
// thread of its own over the LuaState stand-in, loads plug-ins on require and hands uncaught Lua
// errors to the Lua error handler.
package com.ansca.corona;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.luaj.vm2.LuaError;

public class CoronaRuntime {
    final CoronaActivity activity;
    final List<CoronaRuntimeListener> listeners = new ArrayList<>();
    JavaFunction luaErrorHandler;
    private final LuaState luaState = new LuaState();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(work -> {
        Thread runtimeThread = new Thread(work, "CoronaRuntime");
        runtimeThread.setDaemon(true);
        return runtimeThread;
    });

    public CoronaRuntime(CoronaActivity activity) {
        this.activity = activity;
        CoronaEnvironment.runtime = this;
        // require "plugin.NAME" finds plugin.NAME.LuaLoader after Lua's own searchers.
        luaState.getGlobal("package");
        luaState.getField(-1, "searchers");
        luaState.pushJavaFunction(CoronaRuntime::findPlugin);
        luaState.rawSet(-2, luaState.length(-2) + 1);
        luaState.pop(2);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /**
     * Runs a Lua chunk on the runtime's thread and returns once it, and the tasks that it queued,
     * have run. An uncaught Lua error goes to the Lua error handler; with none set, it ends the run.
     */
    public void run(String chunkName, InputStream script) {
        await(thread.submit(() -> {
            try {
                luaState.load(script, chunkName);
                luaState.call(0, 0);
            } catch (LuaError error) {
                if (luaErrorHandler == null) {
                    throw error;
                }
                handle(error);
            }
        }));
        await(thread.submit(() -> { }));
    }

    /** Ends the runtime: each runtime listener gets onExiting. */
    public void exit() {
        await(thread.submit(() -> {
            for (CoronaRuntimeListener listener : listeners) {
                listener.onExiting(this);
            }
            Log.i("Corona", "runtime exited; Lua references still held: " + luaState.length(LuaState.REGISTRYINDEX));
        }));
        thread.shutdown();
    }

    void post(CoronaRuntimeTask task) {
        thread.execute(() -> task.executeUsing(this));
    }

    private void handle(LuaError error) {
        // LuaJ writes "main.lua:12 reason"; stock Lua, as the handler reads it, "main.lua:12: reason".
        String luajMessage = error.getMessage();
        int at = luajMessage.indexOf("\nstack traceback:");
        String message = (at < 0 ? luajMessage : luajMessage.substring(0, at)).replaceFirst("^(\\S+:\\d+) ", "$1: ");
        try {
            luaState.pushJavaFunction(luaErrorHandler);
            luaState.pushString(message);
            luaState.pushString(message + (at < 0 ? "" : luajMessage.substring(at)));
            luaState.call(2, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static int findPlugin(LuaState L) {
        String name = L.toString(1);
        try {
            L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            L.pushString("\n\tno plug-in class '" + name + ".LuaLoader'");
        }
        return 1;
    }

    private static void await(Future<?> work) {
        try {
            work.get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
