// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

public class TypeArray extends Type {
    public Type eltType;

    public TypeArray(Type eltType) {
        this.eltType = eltType;
    }

    public boolean isSubtype(Type t) {
        if (t instanceof TypeArray) {
            Type other = ((TypeArray) t).eltType;
            return eltType.isReference() ? eltType.isSubtype(other) : eltType.equals(other);
        }
        return t instanceof TypeClass && Classref.name(((TypeClass) t).classref).equals("java/lang/Object");
    }

    boolean isReference() {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof TypeArray && ((TypeArray) o).eltType.equals(eltType);
    }

    public int hashCode() {
        return eltType.hashCode() + 1;
    }

    public String toString() {
        return eltType + "[]";
    }
}
