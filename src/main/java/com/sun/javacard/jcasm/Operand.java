package com.sun.javacard.jcasm;

/**
 * One operand of an instruction: a number of 1, 2 or 4 bytes. A branch written with a label gets
 * its value, the distance in bytes from the branching instruction, at method fixup. A
 * constant-pool index resolves to its entry.
 */
public class Operand {

    protected int value;
    protected int size;
    protected String label;
    protected ConstantPool constantPool;

    public Operand(int value, int size, String label, ConstantPool constantPool) {
        this.value = value;
        this.size = size;
        this.label = label;
        this.constantPool = constantPool;
    }

    public int getValue() {
        return value;
    }

    public int size() {
        return size;
    }

    public Info resolve() {
        return constantPool.getConstantPoolEntry(value);
    }

    public String toString() {
        return (label != null) ? label : String.valueOf(value);
    }
}
