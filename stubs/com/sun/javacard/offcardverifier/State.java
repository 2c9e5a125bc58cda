// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

import java.util.Arrays;

/** The types at one pc of the abstract interpreter. */
public class State {
    public int pc;
    public Contour contour;
    public Type[] locals;
    public Type[] stack;
    public int sp;

    public State(int pc, Contour contour, Type[] locals, Type[] stack, int sp) {
        this.pc = pc;
        this.contour = contour;
        this.locals = locals;
        this.stack = stack;
        this.sp = sp;
    }

    /** One state per place, pc and contour, whatever its types: later arrivals merge into it. */
    public boolean equals(Object o) {
        return o instanceof State && ((State) o).pc == pc && ((State) o).contour.equals(contour);
    }

    public int hashCode() {
        return pc * 31 + contour.hashCode();
    }

    public static void printLocals(Type[] locals) {
        System.out.print("locals " + Arrays.toString(locals));
    }

    public static void printStack(Type[] stack, int sp) {
        System.out.print("stack " + Arrays.toString(Arrays.copyOf(stack, sp)));
    }
}
