// Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher (the runtime is a host engine, not rebuilt here).
package com.ansca.corona;

import com.naef.jnlua.LuaState;

/** Sends tasks to the runtime of a LuaState, to run after the Lua call in progress has returned. */
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        // One runtime runs at a time, and luaState is its state.
        runtime = CoronaEnvironment.runtime;
    }

    public void send(CoronaRuntimeTask task) {
        runtime.post(task);
    }
}
