// Stand-in for the Corona runtime's CoronaRuntimeTask (the runtime is a host engine, not rebuilt here).
package com.ansca.corona;

/** Work that a CoronaRuntimeTaskDispatcher runs on the runtime's thread. */
public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
