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

    public boolean isSubtype(Type ty) { return (ty instanceof TypeClass); }

    /**
     * A primitive has no lub with a class and gives null, and an array gives the plain TypeClass(0)
     * as in TypeArray.lub. Null or another classref merges to this class unchanged.
     */
    public Type lub(Type ty) {
      if (ty instanceof TypeBase) return null;
      if (ty instanceof TypeArray) return new TypeClass(0);
      return this;
    }

    public int hashCode() {
	return classref;
    }

}
