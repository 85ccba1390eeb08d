// Stand-in for the Corona runtime's CoronaRuntimeTask (see CoronaRuntime).
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
