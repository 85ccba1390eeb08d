/*
 * Exposes Firebase Crashlytics to Lua scripts running in the Corona runtime by registering
 * Lua-callable functions under the library name passed to require. init builds Firebase options
 * from the bundled google-services.json when no FirebaseApp exists yet, enables collection, and
 * installs a Lua error handler. That handler records each Lua error as a Java exception and posts
 * an "error" event back to the runtime for the listener held in fListener. The error handler and
 * stored listener exist only after init has run, and onExiting releases the listener reference.
 * The remaining functions pass their Lua arguments to Crashlytics logging, custom keys or
 * exception recording.
 */
package plugin.firebaseCrashlytics;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a runtime listener in the constructor so that onExiting can release the Lua
 * listener reference when the runtime shuts down.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private LuaState myL;
    /**
     * Lua registry reference to the event listener given to init; -1 means none is held.
     */
    private int fListener;

    public LuaLoader() {
        fListener = -1;
        CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new init(),
                new addLog(),
                new setUserIdentifier(),
                new setUserName(),
                new setUserEmail(),
                new sendCrash(),
                new setStringValue(),
                new setIntValue(),
                new setFloatValue(),
                new setBoolValue(),
                new recordError(),
        };
        // Argument 1 is the module name given to require; the returned 1 hands the registered
        // library table back to Lua.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {

        // The registry reference belongs to the exiting Lua state, so it is released here and
        // reset to -1 so no stale reference survives into a later runtime.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        fListener = -1;
    }

    /// Custom functions ///
    static String getStringFrom(LuaState L, int num) {
        String result;
        // When the NUMBER branch is taken, the value at num is read as a double, so 3 becomes
        // "3.0"; any other type is read with toString.
        switch (L.type(-2)) {
            case NUMBER:
                result = String.valueOf(L.toNumber(num));
                break;
            default:
                result = L.toString(num);
        }
        return result;
    }

    /**
     * Obtain Firebase Options, using google-services.json information
     *
     * @return Firebase Options, null if no google-services.json can be found
     */
    public FirebaseOptions getFirebaseOptions() {
        // Fields whose JSON keys are absent stay unset on the builder.
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

        try {
            // The whole asset is read into a buffer sized by available() and decoded as UTF-8.
            InputStream is = CoronaEnvironment.getCoronaActivity().getAssets().open("google-services.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String strFile = new String(buffer, "UTF-8");
            JSONObject json;
            try {
                json = new JSONObject(strFile);

                // Only the first entry of the "client" array is used, for both the API key and the
                // application id.
                builder.setApiKey(json
                        .getJSONArray("client")
                        .getJSONObject(0)
                        .getJSONArray("api_key")
                        .getJSONObject(0)
                        .getString("current_key"));
                builder.setApplicationId(json
                        .getJSONArray("client")
                        .getJSONObject(0)
                        .getJSONObject("client_info")
                        .getString("mobilesdk_app_id"));
                builder.setStorageBucket(json
                        .getJSONObject("project_info")
                        .getString("storage_bucket"));

                builder.setProjectId(json
                        .getJSONObject("project_info")
                        .getString("project_id"));

                // firebase_url is optional, so the database URL is set only when project_info
                // contains it.
                if (json
                        .getJSONObject("project_info")
                        .has("firebase_url")) {
                    builder.setDatabaseUrl(json
                            .getJSONObject("project_info")
                            .getString("firebase_url"));
                }
            } catch (JSONException e) {
                // A JSON error is only printed, and the partly filled builder is still built and
                // returned below.
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable or missing asset gives null, which init treats as the signal to stop.
            return null;
        }


        return builder.build();
    }


    //-------------------------------------------------------
    // Plugin Functions --- Lua Functions
    //-------------------------------------------------------

    private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Created from the calling Lua state so the error handler can later post work back to
            // this runtime instead of touching Lua from inside the handler.
            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
            // The listener may be passed as argument 1 or 2. If both are listeners, argument 2
            // wins because it is assigned last. A listener replaced here is released.
            if (CoronaLua.isListener(luaState, 1, "firebaseCrashlytics")) {
                CoronaLua.deleteRef(luaState, fListener);
                fListener = CoronaLua.newRef(luaState, 1);
            }
            if (CoronaLua.isListener(luaState, 2, "firebaseCrashlytics")) {
                CoronaLua.deleteRef(luaState, fListener);
                fListener = CoronaLua.newRef(luaState, 2);
            }

            // Firebase is set up only when the activity has no FirebaseApp yet, so repeated init
            // calls skip it.
            if (FirebaseApp.getApps(CoronaEnvironment.getCoronaActivity()).isEmpty()) {
                // On null, init returns before enabling collection or installing the error
                // handler.
                if (getFirebaseOptions() == null) {
                    System.out.println("ERROR: could not find google-services.json");
                    return 0;
                }
                FirebaseApp.initializeApp(CoronaEnvironment.getApplicationContext(), getFirebaseOptions());
                FirebaseApp.initializeApp(CoronaEnvironment.getCoronaActivity());

            }

            
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            // Replaces Corona's Lua error handler; the runtime passes the error message as
            // argument 1 and the traceback as argument 2.
            CoronaEnvironment.setLuaErrorHandler(new JavaFunction() {
                @Override
                public int invoke(LuaState luaState) {
                    // The raw message is recorded first.
                    FirebaseCrashlytics.getInstance().recordException( new Exception(luaState.toString(1)));
                    final String luaMessage = luaState.toString(1);
                    String traceback = luaState.toString(2); // Retrieve info passed by the exception
                // Build exception message from data
                    // Parts that the traceback lacks keep these values.
                    String luaReason = luaMessage;
                    int luaLine = -1;
                    String luaFile = null;
                    String luaFunction = "?";
                    try {
                        luaReason = traceback.split(":\\s+", 2)[1].split("stack traceback:")[0].replaceAll("[\n\r]","").replace("stack traceback", "");
                        String[] tracebackSplit = traceback.split(":"); // Split traceback into file path and line number
                        luaLine = Integer.parseInt(tracebackSplit[1]);
                        String[] pathArray = tracebackSplit[0].split("/");
                        luaFile = pathArray[pathArray.length - 1];
                        luaFunction = traceback.split("in function\\s+")[1].split("'")[1]; // Extract Lua function
                    } catch (RuntimeException e) {
                    }

                    Exception luaException = new Exception(luaReason);

                    // set fields to our exception
                    luaException.setStackTrace(new StackTraceElement[]{new StackTraceElement("Corona", luaFunction, luaFile, luaLine)});
                    FirebaseCrashlytics.getInstance().recordException(luaException);
                    // The event table carries name "firebaseCrashlytics", error set to the raw
                    // message and type "error"; any exception thrown while dispatching is
                    // swallowed.
                    dispatcher.send(new CoronaRuntimeTask() {
                        @Override
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = runtime.getLuaState();
                            CoronaLua.newEvent(L, "firebaseCrashlytics");

                            L.pushString(luaMessage);
                            L.setField(-2, "error");

                            L.pushString("error");
                            L.setField(-2, "type");
                            try {
                                CoronaLua.dispatchEvent(L, fListener, 0);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    return 0;
                }
            });

            return 0;
        }
    }

    class MyException extends Exception {
        int id;

        public MyException(int id) {
            this.id = id;
        }

        /**
         * Ignores id and returns the same fixed text for every instance.
         */
        public String toString() {
            return "CustomException Solar2d";
        }
    }

    private class addLog implements NamedJavaFunction {
        @Override
        public String getName() {
            return "addLog";
        }

        @Override
        public int invoke(LuaState luaState) {
             // Argument 1 becomes a breadcrumb log line attached to later reports.
             FirebaseCrashlytics.getInstance().log(luaState.toString(1));
            return 0;
        }
    }

    private class setUserIdentifier implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserIdentifier";
        }

        @Override
        public int invoke(LuaState luaState) {
            FirebaseCrashlytics.getInstance().setUserId(luaState.toString(1));
            return 0;
        }
    }

    private class setUserName implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserName";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The user name is stored as an ordinary custom key "username", not through a
            // dedicated user field.
            FirebaseCrashlytics.getInstance().setCustomKey( "username", luaState.toString(1));

            return 0;
        }
    }

    private class setUserEmail implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserEmail";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Stored as the custom key "email", like setUserName.
            FirebaseCrashlytics.getInstance().setCustomKey("email", luaState.toString(1));
            return 0;
        }
    }

    private class sendCrash implements NamedJavaFunction {
        @Override
        public String getName() {
            return "sendCrash";
        }

        @Override
        public int invoke(final LuaState L) {
            final String message = L.toString(1);

            // Throwing on the UI thread leaves the exception uncaught there, so the app terminates
            // instead of the error returning to the Lua caller.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(message);
                }
            });

            return 0;
        }
    }


    private class setStringValue implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setStringValue";
        }

        @Override
        public int invoke(LuaState luaState) {
            FirebaseCrashlytics.getInstance().setCustomKey(luaState.toString(1), luaState.toString(2));
            return 0;
        }
    }

    private class setIntValue implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setIntValue";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Argument 2 is read as an integer.
            FirebaseCrashlytics.getInstance().setCustomKey(luaState.toString(1), luaState.toInteger(2));
            return 0;
        }
    }

    private class setFloatValue implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setFloatValue";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The Lua number is a double and is narrowed to float, so precision beyond float range
            // is lost.
            FirebaseCrashlytics.getInstance().setCustomKey(luaState.toString(1), (float) luaState.toNumber(2));
            return 0;
        }
    }

    private class setBoolValue implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setBoolValue";
        }

        @Override
        public int invoke(LuaState luaState) {
            // Lua truthiness applies: nil and false give false, and any other value gives true.
            FirebaseCrashlytics.getInstance().setCustomKey(luaState.toString(1),luaState.toBoolean(2));
            return 0;
        }
    }

    private class recordError implements NamedJavaFunction {
        @Override
        public String getName(){
            return "recordError";
        }
        @Override
        public int invoke(LuaState l) {

            // Example: recordError("timeout", 7) gives the message "Code:7.0,
            // Description:timeout", because toNumber returns a double.
            Exception javaException = new Exception("Code:"+ l.toNumber(2)+", Description:" + l.toString(1));

            // The stack table at argument 3 is optional; without it the exception keeps the Java
            // stack of this call site.
            if(l.type(3) == LuaType.TABLE){
                // Each array entry must be a table with the fields declaringClass, methodName,
                // fileName and lineNumber.
                int len = l.length(3); 
                StackTraceElement[] stackTrace = new StackTraceElement[len];
                if(len > 0){
                    for(int i = 1; i <= len; i++){
                        // rawGet pushes entry i, and each getField/pop pair leaves that entry on
                        // top so the next field is read from it with index -1.
                        l.rawGet(3,i);
                        l.getField(-1,"declaringClass");
                        String decClass = l.toString(-1);
                        l.pop(1);
                        l.getField(-1,"methodName");
                        String methodName = l.toString(-1);
                        l.pop(1);
                        l.getField(-1,"fileName");
                        String fileName = l.toString(-1);
                        l.pop(1);
                        l.getField(-1,"lineNumber");
                        int lineNumber = l.toInteger(-1);
                        l.pop(1);

                        stackTrace[i-1] = new StackTraceElement(decClass,methodName,fileName,lineNumber);
                        // Pops the entry itself, so the stack returns to its starting height
                        // before the next iteration.
                        l.pop(1);

                    }
                }
                // An empty table gives a zero-length stack trace, which replaces the Java one.
                javaException.setStackTrace(stackTrace);

            }


            Log.e("run13123","helo123 //"+FirebaseCrashlytics.getInstance().toString());

            FirebaseCrashlytics.getInstance().recordException(javaException);


            return 0; 
        }
    }

}
