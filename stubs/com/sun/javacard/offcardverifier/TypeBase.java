// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/**
 * A base type (kind 1 void, 2 boolean, 3 byte, 4 short, 5 int or its high word, 6 int low word)
 * and, where the interpreter knows it, its constant value.
 */
public class TypeBase extends Type {
    final int kind;
    public Integer value;

    public TypeBase(int kind, Integer value) {
        this.kind = kind;
        this.value = value;
    }

    public Type normalize() {
        return kind == 2 || kind == 3 ? Short : this;
    }

    public boolean isSubtype(Type t) {
        return t instanceof TypeBase && ((TypeBase) t).kind == kind
            && (((TypeBase) t).value == null || ((TypeBase) t).value.equals(value));
    }

    /** Always a new object, as callers set its value. */
    public Type lub(Type t) {
        if (!(t instanceof TypeBase) || ((TypeBase) t).kind != kind) {
            return null;
        }
        return new TypeBase(kind, value != null && value.equals(((TypeBase) t).value) ? value : null);
    }

    public boolean equals(Object o) {
        return o instanceof TypeBase && ((TypeBase) o).kind == kind
            && (value == null ? ((TypeBase) o).value == null : value.equals(((TypeBase) o).value));
    }

    public int hashCode() {
        return kind;
    }

    public String toString() {
        String name = new String[] {"?", "void", "boolean", "byte", "short", "int", "int2"}[kind];
        return value == null ? name : name + "=" + value;
    }
}
