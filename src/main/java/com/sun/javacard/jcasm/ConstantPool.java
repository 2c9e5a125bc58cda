/*
 * Holds a package's constant-pool entries in the order they were added, so an entry's index is its
 * position at insertion. Lookup by index and the printed listing both follow that order.
 */
package com.sun.javacard.jcasm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The constant pool of a package; entry i has index i.
 */
public class ConstantPool {

    protected JCPackage parentPackage;
    protected Vector<Info> entries = new Vector<Info>();

    public ConstantPool(JCPackage parentPackage) {
        this.parentPackage = parentPackage;
    }

    public void addConstantPoolEntry(Info info) {
        entries.addElement(info);
    }

    public Enumeration<Info> elements() {
        return entries.elements();
    }

    public Info getConstantPoolEntry(int index) {
        return entries.elementAt(index);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(".constantPool {" + Msg.eol);
        for (Info info : entries) {
            // Each entry prints as the kind name picked by its type tag, then its referent, e.g.
            // "classRef pkg/Cls;".
            sb.append("\t" + Info.KINDS[info.getType()] + " " + info + ";" + Msg.eol);
        }
        sb.append("}");
        return sb.toString();
    }
}
