// Stand-in for the Corona runtime's CoronaEnvironment (the runtime is a host engine, not rebuilt here).
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.JavaFunction;

/** What plug-ins reach of the runtime that runs now. */
public final class CoronaEnvironment {
    static CoronaRuntime runtime;

    private CoronaEnvironment() {
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtime.listeners.add(listener);
    }

    public static CoronaActivity getCoronaActivity() {
        return runtime.activity;
    }

    public static Context getApplicationContext() {
        return getCoronaActivity().getApplicationContext();
    }

    /** Sets the function that gets an uncaught Lua error as (message, traceback). */
    public static void setLuaErrorHandler(JavaFunction handler) {
        runtime.luaErrorHandler = handler;
    }
}
