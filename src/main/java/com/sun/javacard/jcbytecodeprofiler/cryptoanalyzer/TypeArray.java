/*
 * Models an array type by its element type: equality and hashing follow the element, and lub
 * merges two arrays through their elements.
 */
package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

/**
 * represents an array type.
 */
public class TypeArray extends Type {

    public Type eltType;

    public TypeArray(Type ty) {
	this.eltType = ty;
    }

    public boolean equals(Object ty) {
	 return ((ty != null) &&
                (ty instanceof TypeArray) &&
                 this.eltType.equals(((TypeArray)ty).eltType));
    }

    public Type lub(Type ty) {
      Type lubElt;
      if (ty instanceof TypeArray) {
        lubElt = this.eltType.lub( ((TypeArray)ty).eltType );
        // Elements with no common bound widen to the plain TypeClass(0) rather than null, e.g.
        // ByteArray with ShortArray, since Byte.lub(Short) is null.
        if (lubElt != null) return new TypeArray(lubElt);
        else                return new TypeClass(0);
      }
      else if (ty instanceof TypeClass) {
	return new TypeClass(0);
      }
      else if (ty instanceof TypeNull) return this;
      else                             return null;
    }

    public int hashCode() {
	  return eltType.hashCode() | 0x10000;
    }

    public Type normalize() {
      return this;
    }

}
