// Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher (see CoronaRuntime).
package com.ansca.corona;

import com.naef.jnlua.LuaState;

// Sends tasks to run on the runtime after the Lua call in progress has returned.
public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        runtime = CoronaEnvironment.runtime;
    }

    public void send(CoronaRuntimeTask task) {
        runtime.post(task);
    }
}
