// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** An initialized instance of a class (a class_ref) or of one of its subclasses. */
public class TypeClass extends Type {
    public int classref;

    public TypeClass(int classref) {
        this.classref = classref;
    }

    public boolean isSubtype(Type t) {
        if (!(t instanceof TypeClass)) {
            return false;
        }
        int other = ((TypeClass) t).classref;
        return other == classref || Classref.isInterface(other) || Classref.isSameOrSuper(classref, other);
    }

    boolean isReference() {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof TypeClass && ((TypeClass) o).classref == classref;
    }

    public int hashCode() {
        return classref;
    }

    public String toString() {
        return "class " + Classref.name(classref);
    }
}
