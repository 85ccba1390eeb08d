// Stand-in for JNLua's NamedJavaFunction (see LuaState).
package com.naef.jnlua;

/** A Java function with the name under which LuaState.register puts it in a library table. */
public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
