// Stand-in for the Corona runtime's CoronaEnvironment (see CoronaRuntime).
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.JavaFunction;

public final class CoronaEnvironment {
    static CoronaRuntime runtime;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtime.listeners.add(listener);
    }

    public static CoronaActivity getCoronaActivity() {
        return runtime.activity;
    }

    public static Context getApplicationContext() {
        return getCoronaActivity().getApplicationContext();
    }

    // The handler gets an uncaught Lua error as (message, traceback).
    public static void setLuaErrorHandler(JavaFunction handler) {
        runtime.luaErrorHandler = handler;
    }
}
