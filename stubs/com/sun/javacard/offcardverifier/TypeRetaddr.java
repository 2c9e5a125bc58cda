// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** The return address that a jsr pushes. */
public class TypeRetaddr extends Type {
    public int target;

    public TypeRetaddr(int target) {
        this.target = target;
    }

    public boolean isSubtype(Type t) {
        return equals(t);
    }

    public boolean equals(Object o) {
        return o instanceof TypeRetaddr && ((TypeRetaddr) o).target == target;
    }

    public int hashCode() {
        return target;
    }

    public String toString() {
        return "retaddr " + target;
    }
}
