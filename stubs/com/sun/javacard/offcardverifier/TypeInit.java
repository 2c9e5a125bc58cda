// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** An instance not yet initialized, made by the new at pc (-1: the receiver inside <init>). */
public class TypeInit extends Type {
    public int classref;
    public int pc;

    public TypeInit(int classref, int pc) {
        this.classref = classref;
        this.pc = pc;
    }

    public boolean isSubtype(Type t) {
        return equals(t);
    }

    public boolean equals(Object o) {
        return o instanceof TypeInit && ((TypeInit) o).classref == classref && ((TypeInit) o).pc == pc;
    }

    public int hashCode() {
        return classref * 31 + pc;
    }

    public String toString() {
        return "uninitialized " + Classref.name(classref) + "@" + pc;
    }
}
