package com.sun.javacard.jcasm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The exception handlers of one method, in the order they are tried.
 */
public class ExceptionTable {

    protected JCMethod parentMethod;
    protected Vector<ExceptionTableEntry> entries = new Vector<ExceptionTableEntry>();

    public ExceptionTable(JCMethod parentMethod) {
        this.parentMethod = parentMethod;
    }

    public void addExceptionEntry(ExceptionTableEntry entry) {
        entries.addElement(entry);
    }

    public Enumeration<ExceptionTableEntry> elements() {
        return entries.elements();
    }

    /**
     * Sets the byte offsets of every entry from the method's label table.
     */
    protected void fixup(Hashtable<String, Integer> symtab) {
        for (ExceptionTableEntry entry : entries) {
            entry.fixup(symtab);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(".exceptionTable {" + Msg.eol);
        for (ExceptionTableEntry entry : entries) {
            sb.append("\t" + entry + Msg.eol);
        }
        sb.append("}");
        return sb.toString();
    }
}
