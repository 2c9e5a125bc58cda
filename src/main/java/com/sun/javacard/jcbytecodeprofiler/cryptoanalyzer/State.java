package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

public class State {

    /**
     * normalized program point of the state
     */
    public int pc;

    /**
     * types of local variables in that state
     */
    public Type[] locals;

    /**
     * stack types in that state
     */
    public Type[] stack;

    /**
     * stack pointer
     */
    public int sp;

    /**
     * Constructs a state.
     *
     * @param pc normalized program point
     * @param locals the local variable types
     * @param stack the stack
     * @param sp the stack pointer
     */
    public State(int pc, Type[] locals, Type[] stack, int sp) {
        // The given arrays are stored as they are, not copied.
        this.pc = pc;
        this.locals = locals;
        this.stack = stack;
        this.sp = sp;
    }

    /**
     * Equality and hashCode look only at pc, so states at the same program point count as equal
     * even when locals, stack or sp differ. A hash set holds at most one state per point.
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof State)) {
            return false;
        }
        State st = (State)o;
	return (pc == st.pc);
    }

    public int hashCode() {
	return pc;
    }
}
