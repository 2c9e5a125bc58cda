package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

/**
  * represents a class (or interface) type
  */
public class TypeClass extends Type {

    /**
     * identifies the class
     */
    public int classref;

    public TypeClass(int cref) { classref = cref; }

    public boolean equals(Object ty) {
	return (ty != null) && (ty instanceof TypeClass) && (((TypeClass) ty).classref == this.classref);
    }

    public boolean isSubtype(Type ty) { return true; }

    /**
     * Any argument, even a primitive, null or other classref, merges to this class unchanged.
     */
    public Type lub(Type ty) { return this;}

    public int hashCode() {
	return classref;
    }

}
