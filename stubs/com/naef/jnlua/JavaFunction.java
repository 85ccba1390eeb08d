// Stand-in for JNLua's JavaFunction (see LuaState).
package com.naef.jnlua;

/**
 * A Java function that Lua calls: it sees its arguments at stack indexes 1..n and returns how many
 * values on top of the stack are its results.
 */
public interface JavaFunction {
    int invoke(LuaState luaState);
}
