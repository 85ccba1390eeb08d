// Stand-in for JNLua's LuaState, the Lua bridge that the Corona runtime bundles and that no registry
// serves: a Lua stack over LuaJ (org.luaj:luaj-jse), with the meaning that Lua's C API gives these calls.
package com.naef.jnlua;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * A Lua state and its stack. Positive indexes count from the bottom of the current call's stack,
 * negative ones from its top; an index past the top reads as Lua's none. A Lua error surfaces as
 * LuaJ's LuaError.
 */
public class LuaState {
    /** The pseudo-index of the registry, the table that holds references. */
    public static final int REGISTRYINDEX = -1001000;

    private final Globals globals = JsePlatform.debugGlobals();
    private final LuaTable registry = new LuaTable();
    private final List<LuaValue> stack = new ArrayList<>();
    private int base;

    public String toString(int index) {
        LuaValue value = value(index);
        return value != null && value.isstring() ? value.tojstring() : null;
    }

    public double toNumber(int index) {
        LuaValue value = value(index);
        return value == null ? 0 : value.tonumber().optdouble(0);
    }

    public int toInteger(int index) {
        return (int) toNumber(index);
    }

    public boolean toBoolean(int index) {
        LuaValue value = value(index);
        return value != null && value.toboolean();
    }

    /** The type of the value at index, or null for none. */
    public LuaType type(int index) {
        LuaValue value = value(index);
        return value == null ? null : LuaType.values()[value.type()];
    }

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

    /** Pushes t[key] of the table t at index. */
    public void getField(int index, String key) {
        stack.add(value(index).get(key));
    }

    /** Pops a value and sets it as t[key] of the table t at index. */
    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, pop());
    }

    public void getGlobal(String name) {
        stack.add(globals.get(name));
    }

    public void rawGet(int index, int key) {
        stack.add(value(index).rawget(key));
    }

    /** Pops a value and sets it as t[key] of the table t at index, without metamethods. */
    public void rawSet(int index, int key) {
        LuaValue table = value(index);
        table.rawset(key, pop());
    }

    /** The raw length of the value at index. */
    public int length(int index) {
        return value(index).rawlen();
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** Moves the top value to index, shifting up the values above it. */
    public void insert(int index) {
        stack.add(absolute(index), pop());
    }

    /** Makes the library table of these functions, under their names, and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable library = new LuaTable();
        for (NamedJavaFunction function : functions) {
            library.set(function.getName(), new JavaFunctionAdapter(function));
        }
        stack.add(library);
    }

    /** Pops a value, stores it in the table at index under a free integer key and returns the key. */
    public int ref(int index) {
        LuaValue table = value(index);
        int reference = table.rawlen() + 1;
        table.rawset(reference, pop());
        return reference;
    }

    /** Frees a key that ref gave; a negative one is no reference, and nothing happens. */
    public void unref(int index, int reference) {
        if (reference >= 0) {
            value(index).rawset(reference, LuaValue.NIL);
        }
    }

    /** Compiles a Lua chunk and pushes it as a function. */
    public void load(InputStream inputStream, String chunkName) {
        stack.add(globals.load(inputStream, chunkName, "t", globals));
    }

    /** Pops a function and its nargs arguments, calls it and pushes nresults results (-1: all). */
    public void call(int nargs, int nresults) {
        LuaValue[] args = stack.subList(stack.size() - nargs, stack.size()).toArray(new LuaValue[0]);
        pop(nargs);
        Varargs results = pop().invoke(args);
        int count = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= count; i++) {
            stack.add(results.arg(i));
        }
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : null;
    }

    /** A Java function as Lua sees it: called with its own stack frame, as JNLua calls it. */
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
                return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
            } catch (LuaError e) {
                throw e;
            } catch (RuntimeException e) {
                // An exception thrown by a Java function becomes a Lua error.
                throw new LuaError(e.toString());
            } finally {
                stack.subList(base, stack.size()).clear();
                base = callerBase;
            }
        }
    }
}
