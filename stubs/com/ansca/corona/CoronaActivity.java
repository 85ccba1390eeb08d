// Stand-in for the Corona runtime's CoronaActivity (see CoronaRuntime).
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

public class CoronaActivity extends Activity {
    private CoronaRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runtime = new CoronaRuntime(this);
        try {
            runtime.run("main.lua", getAssets().open("main.lua"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onDestroy() {
        runtime.exit();
        super.onDestroy();
    }
}
