// Stand-in for the Corona runtime, a host engine: it runs Lua on a thread of its own, loads plug-ins
// on require and hands uncaught Lua errors to the Lua error handler.
package com.ansca.corona;

import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.luaj.vm2.LuaError;

public class CoronaRuntime {
    final CoronaActivity activity;
    final List<CoronaRuntimeListener> listeners = new ArrayList<>();
    JavaFunction luaErrorHandler;
    private final LuaState luaState = new LuaState();
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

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

    // Runs a chunk on the runtime's thread; returns once it and the tasks it queued have run. An
    // uncaught Lua error goes to the Lua error handler; with none set, it ends the run.
    public void run(String chunkName, InputStream script) {
        CompletableFuture.runAsync(() -> {
            try {
                luaState.load(script, chunkName);
                luaState.call(0, 0);
            } catch (LuaError error) {
                if (luaErrorHandler == null) {
                    throw error;
                }
                handle(error);
            }
        }, thread).join();
        CompletableFuture.runAsync(() -> { }, thread).join();
    }

    public void exit() {
        CompletableFuture.runAsync(() -> {
            for (CoronaRuntimeListener listener : listeners) {
                listener.onExiting(this);
            }
            Log.i("Corona", "runtime exited; Lua references still held: " + luaState.length(LuaState.REGISTRYINDEX));
        }, thread).join();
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
        try {
            L.pushJavaFunction((JavaFunction) Class.forName(L.toString(1) + ".LuaLoader").getConstructor().newInstance());
            return 1;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
