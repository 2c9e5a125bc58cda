package com.sun.javacard.jcasm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A statement consists of an optional label and an instruction.
 *
 */
public class Statement {

    protected String label;
    protected Instruction ins;
    protected int relPc;
    protected int lineNumber;
    protected Vector<ExceptionTableEntry> exceptions;

    /**
     * Construct a statement.
     * @param label Label of the statement.
     * @param ins The instruction represented by this statement.
     */
    public Statement(String label, Instruction ins) {
        this.label = label;
        this.ins = ins;
        // The line number is taken from the instruction. The one-argument constructor leaves it at
        // 0 and the label null.
        this.lineNumber = ins.lineNumber;
        exceptions = new Vector<ExceptionTableEntry>();
    }

    /**
     * Construct a statement.
     * @param label Label of the statement.
     * @param ins The instruction represented by this statement.
     * @param line The source file line number this instruction is associated with.
     */
    public Statement(String label, Instruction ins, int line) {
        this.label = label;
        this.ins = ins;
        this.lineNumber = line;
        exceptions = new Vector<ExceptionTableEntry>();
    }

    public Statement(Instruction ins) {
        this.ins = ins;
        exceptions = new Vector<ExceptionTableEntry>();
    }

    /**
     * Returns this statement's instruction.
     */
    public Instruction getInstruction() {
        return ins;
    }

    /**
     * Get the relative pc of the statement within the method.
     */
    public int getRelPc() {
        return relPc;
    }

    /**
     * Get the size of the statement in bytes.
     */
    public int size() {
        return ins.size();
    }

    /**
     * Perform internal method fixup (call labels).
     * @param symtab The symbol table to use as reference.
     */
    protected void methodFixup(Hashtable<String, Integer> symtab) {
        // Passes this statement's relPc so label targets can be resolved relative to its position.
        // relPc must already be assigned.
        ins.methodFixup(symtab, relPc);
    }

    /**
     * Get the exception handlers (if any) associated with the statement.
     * @see ExceptionTableEntry
     */
    public Vector<ExceptionTableEntry> getExceptionHandlers() {
        return exceptions;
    }

    /**
     * Called to populate the exceptions vector if the statement has any handlers.
     */
    public void processForExceptionHandlers(JCMethod m) {
        ExceptionTable et = m.getExceptionTable();

        if (et == null)
           return;

        Enumeration<ExceptionTableEntry> e = et.elements();

        while (e.hasMoreElements()) {
            ExceptionTableEntry ete = e.nextElement();

            // Both bounds are inclusive, so a handler spanning 0..10 also covers a statement at
            // relPc 10. relPc must be set before this runs.
            if ((ete.startOffset <= relPc) && (ete.endOffset >= relPc))
                exceptions.add(ete);
        }
    }

    /**
     * Make a byte array from the instruction (operands).
     */
    public byte[] toByteArray() {
        // size() has to count the opcode byte plus every operand's size. Otherwise the writes
        // below run past the array end.
        byte[] array = new byte[size()];

        array[0] = (byte)ins.getOpcode();  // insert opcode value

        int index = 1;

        Enumeration<Operand> e = ins.elements();
        while (e.hasMoreElements()) {
            Operand operand = e.nextElement();
            int value = operand.getValue();

            // Operands are written big-endian, and only sizes 1, 2 and 4 are accepted. For
            // example, 0x1234 as a 2-byte operand gives 0x12, 0x34; a 1-byte operand keeps only
            // the low 8 bits.
            switch (operand.size()) {
                case 1:
                    array[index ++] = (byte) value;
                    break;
                case 2:
                    array[index ++] = (byte) (value >> 8);
                    array[index ++] = (byte) (value & 0x00ff);
                    break;
                case 4:
                    array[index ++] = (byte) (value >> 24);
                    array[index ++] = (byte) ((value & 0x00ff0000) >> 16);
                    array[index ++] = (byte) ((value & 0x0000ff00) >> 8);
                    array[index ++] = (byte) (value & 0x000000ff);
                    break;
                default:
                    throw new InternalError();
            }
        }

        return array;
    }

    /**
     * Return a string representation of the statement.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (label != null)
            sb.append(label + ": ");
        sb.append(ins + ";" + Msg.eol);
        return sb.toString();
    }
}
