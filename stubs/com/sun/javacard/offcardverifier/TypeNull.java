// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** The null reference, a subtype of every reference type. */
public class TypeNull extends Type {

    public boolean isSubtype(Type t) {
        return t != null && t.isReference();
    }

    boolean isReference() {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof TypeNull;
    }

    public int hashCode() {
        return 0;
    }

    public String toString() {
        return "null";
    }
}
