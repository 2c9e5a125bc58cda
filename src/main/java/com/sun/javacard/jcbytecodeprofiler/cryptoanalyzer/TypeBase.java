/*
 * Models a primitive type by its kind code, optionally carrying a value. Equality, hashing,
 * subtyping and lub compare only the kind, so the value never affects them. normalize maps boolean
 * and byte to short while keeping the source type.
 */
package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

/**
 * represents a primitive type
 */
public class TypeBase extends Type {

    /**
     * one of VOID, BOOLEAN, BYTE, SHORT, INT, INT2
     */
    public int kind;

    /**
     * optional value carried with this type
     */
    public Object value;

    public static final int VOID = 1;

    public static final int BOOLEAN = 2;

    public static final int BYTE = 3;

    public static final int SHORT = 4;

    public static final int INT = 5;

    public static final int INT2 = 6;

    public TypeBase(int k) { this.kind = k; }

    public TypeBase(int k, Object v) {
      this.kind = k;
      this.value = v;
    }

    public boolean equals(Object ty) {
	return (ty != null) && (ty instanceof TypeBase) && (((TypeBase) ty).kind == this.kind);
    }

    public boolean isSubtype(Type ty) {
      return (ty instanceof TypeBase) &&
             (((TypeBase) ty).kind == this.kind);
    }

    public Type lub(Type ty) {
      if (ty instanceof TypeBase
          && ((TypeBase)ty).kind == this.kind) return this;
      return null;
    }

    public int hashCode() {
	return this.kind;
    }

    public int wordSize() {
      // Only INT takes two words; INT2 and every other kind count as one.
      return (this.kind == INT) ? 2 : 1;
    }

    /**
     * Normalizes boolean and byte to short, remembering the original type.
     */
    public Type normalize() {
      switch (kind) {
          case BOOLEAN:
          // A fresh short is built so that beforeNormalization can point back here, e.g.
          // Type.Byte.normalize() gives a SHORT whose beforeNormalization is Type.Byte and which
          // still equals Type.Short.
          case BYTE: Type ty = new TypeBase(SHORT);
                     ty.beforeNormalization = this;
                     return ty;
          default:   return this;
      }
    }

}
