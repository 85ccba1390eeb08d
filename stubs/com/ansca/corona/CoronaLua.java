// Stand-in for the Corona runtime's CoronaLua helpers (the runtime is a host engine, not rebuilt here).
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

/** Lua listeners: references to them, and events sent to them. */
public final class CoronaLua {
    private CoronaLua() {
    }

    /** True for a function, or for a table with a field named eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.type(index) == LuaType.FUNCTION) {
            return true;
        }
        if (L.type(index) != LuaType.TABLE) {
            return false;
        }
        L.getField(index, eventName);
        boolean hasField = L.type(-1) != LuaType.NIL;
        L.pop(1);
        return hasField;
    }

    /** Keeps the value at index in the registry and returns its reference. */
    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /** Pushes an event table whose name field is name. */
    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    /**
     * Pops the event on top of the stack and calls the listener of ref with it; a table listener
     * gets listener[event.name](listener, event). Pushes nresults results.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        L.getField(-1, "name");
        String name = L.toString(-1);
        L.pop(1);
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        if (L.type(-1) == LuaType.TABLE) {
            L.getField(-1, name);
            L.insert(-3);
            L.insert(-2);
            L.call(2, nresults);
        } else {
            L.insert(-2);
            L.call(1, nresults);
        }
    }
}
