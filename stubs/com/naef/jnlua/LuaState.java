// Stand-in for JNLua's LuaState, the Lua bridge that the Corona runtime bundles and no registry
// serves: a Lua stack over LuaJ, with the meaning that Lua's C API gives these calls.
package com.naef.jnlua;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

// Positive indexes count from the bottom of the current call's stack, negative ones from its top;
// past the top is Lua's none (of type NIL). A Lua error is thrown as LuaJ's LuaError.
public class LuaState {
    public static final int REGISTRYINDEX = -1001000;

    private final Globals globals = JsePlatform.debugGlobals();
    private final LuaTable registry = new LuaTable();
    private final List<LuaValue> stack = new ArrayList<>();
    private int base;

    public String toString(int index) {
        return value(index).isstring() ? value(index).tojstring() : null;
    }

    public double toNumber(int index) {
        return value(index).tonumber().optdouble(0);
    }

    public int toInteger(int index) {
        return (int) toNumber(index);
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public LuaType type(int index) {
        return LuaType.values()[value(index).type()];
    }

    // null pushes nil
    public void pushString(String s) {
        stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(new JavaFunctionAdapter(function));
    }

    public void pushValue(int index) {
        stack.add(value(index));
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public void getField(int index, String key) {
        stack.add(value(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, pop());
    }

    public void rawGet(int index, int key) {
        stack.add(value(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = value(index);
        table.rawset(key, pop());
    }

    public int length(int index) {
        return value(index).rawlen();
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    // Moves the top value to index.
    public void insert(int index) {
        stack.add(absolute(index), pop());
    }

    // Leaves the library table of these functions on the stack.
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable library = new LuaTable();
        for (NamedJavaFunction function : functions) {
            library.set(function.getName(), new JavaFunctionAdapter(function));
        }
        stack.add(library);
    }

    // Pushes the compiled chunk as a function.
    public void load(InputStream inputStream, String chunkName) {
        stack.add(globals.load(inputStream, chunkName, "t", globals));
    }

    // Pops a function and its nargs arguments, calls it and pushes nresults results.
    public void call(int nargs, int nresults) {
        Varargs args = top(nargs);
        pop(nargs);
        Varargs results = pop().invoke(args);
        for (int i = 1; i <= nresults; i++) {
            stack.add(results.arg(i));
        }
    }

    private Varargs top(int count) {
        return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private LuaValue value(int index) {
        int i = absolute(index);
        return index == REGISTRYINDEX ? registry : i >= base && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    // Called from Lua, a Java function gets a stack frame of its own; LuaJ makes an exception a Lua error.
    private class JavaFunctionAdapter extends VarArgFunction {
        private final JavaFunction function;

        JavaFunctionAdapter(JavaFunction function) {
            this.function = function;
        }

        @Override
        public Varargs invoke(Varargs args) {
            int callerBase = base;
            base = stack.size();
            try {
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                int count = function.invoke(LuaState.this);
                return top(count);
            } finally {
                stack.subList(base, stack.size()).clear();
                base = callerBase;
            }
        }
    }
}
