// Stand-in for JNLua's LuaType (see LuaState).
package com.naef.jnlua;

/** Lua's types, in the order of Lua's own type numbers. */
public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
