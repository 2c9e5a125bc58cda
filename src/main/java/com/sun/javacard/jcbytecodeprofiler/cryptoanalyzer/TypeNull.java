/*
 * Models the type of the null reference, a subtype of every class, array and null type.
 */
package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

/**
  * represents a null type
  */
public class TypeNull extends Type {

    public boolean equals(Object ty) {
	return (ty != null) && (ty instanceof TypeNull);
    }

    public boolean isSubtype(Type ty) {
        return ((ty instanceof TypeClass) ||
                (ty instanceof TypeArray) ||
                (ty instanceof TypeNull));
    }

    /**
     * Merging with a reference type returns that type itself, e.g. Null.lub(ByteArray) is
     * ByteArray; primitives give null.
     */
    public Type lub(Type ty) {
      if ( (ty instanceof TypeClass) ||
           (ty instanceof TypeArray) ||
           (ty instanceof TypeNull) )
                       return ty;
      else return null;
    }

    public int hashCode() {return 1<<17;}
}
