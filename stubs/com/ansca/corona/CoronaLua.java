// Stand-in for the Corona runtime's CoronaLua (see CoronaRuntime).
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public final class CoronaLua {
    // A function, or a table with a field named eventName.
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.type(index) != LuaType.TABLE) {
            return L.type(index) == LuaType.FUNCTION;
        }
        L.getField(index, eventName);
        boolean hasField = L.type(-1) != LuaType.NIL;
        L.pop(1);
        return hasField;
    }

    // Keeps the value at index in the registry under a free key, its reference.
    public static int newRef(LuaState L, int index) {
        int ref = L.length(LuaState.REGISTRYINDEX) + 1;
        L.pushValue(index);
        L.rawSet(LuaState.REGISTRYINDEX, ref);
        return ref;
    }

    // A negative reference is none.
    public static void deleteRef(LuaState L, int ref) {
        if (ref >= 0) {
            L.pushString(null);
            L.rawSet(LuaState.REGISTRYINDEX, ref);
        }
    }

    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    // Pops the event and calls the listener with it; a table gets listener[event.name](listener, event).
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
