// Stand-in for the Corona runtime's CoronaRuntimeListener (the runtime is a host engine, not rebuilt here).
package com.ansca.corona;

/** Told of the runtime's life; CoronaEnvironment.addRuntimeListener registers one. */
public interface CoronaRuntimeListener {
    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
