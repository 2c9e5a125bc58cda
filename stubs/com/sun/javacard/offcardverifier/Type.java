// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/**
 * A type of the abstract interpreter. Base types are TypeBase; an int takes two slots, Int and
 * Int2 above it. References are TypeClass, TypeArray and TypeNull.
 */
public abstract class Type {

    public static final Type Void = new TypeBase(1, null);
    public static final Type Byte = new TypeBase(3, null);
    public static final Type Short = new TypeBase(4, null);
    public static final Type Int = new TypeBase(5, null);
    public static final Type Int2 = new TypeBase(6, null);
    public static final Type Null = new TypeNull();
    public static final Type ByteArray = new TypeArray(Byte);
    public static final Type ShortArray = new TypeArray(Short);
    public static final Type IntArray = new TypeArray(Int);

    /** The type of a type_descriptor (a field's type). */
    public static Type parseCap(Safeptr desc) {
        return parse(desc, new int[1]);
    }

    /** The type of a stack or local slot: byte and boolean widen to short. */
    public Type normalize() {
        return this;
    }

    /** Whether a value of this type may stand where t is expected. */
    public abstract boolean isSubtype(Type t);

    /** The least type of which both are subtypes; null when there is none. */
    public Type lub(Type t) {
        if (t == null) {
            return null;
        }
        if (isSubtype(t)) {
            return t;
        }
        if (t.isSubtype(this)) {
            return this;
        }
        return isReference() && t.isReference() ? new TypeClass(Classref.Object) : null;
    }

    boolean isReference() {
        return false;
    }

    // Nibbles of a type_descriptor from pos[0], high nibble first after the count byte.
    static Type parse(Safeptr desc, int[] pos) {
        int code = nibble(desc, pos[0]++);
        int ref = 0;
        if (code == 6 || code == 0xE) {
            for (int i = 0; i < 4; i++) {
                ref = ref << 4 | nibble(desc, pos[0]++);
            }
        }
        return of(code, ref);
    }

    private static int nibble(Safeptr desc, int i) {
        if (i >= desc.u1(0)) {
            throw new VerifierError("type descriptor ends too early");
        }
        int b = desc.u1(1 + i / 2);
        return i % 2 == 0 ? b >> 4 : b & 0xF;
    }

    /** Void 1, boolean 2, byte 3, short 4, int 5, reference 6, arrays of those 0xA to 0xE. */
    static Type of(int code, int classref) {
        switch (code) {
        case 1: return Void;
        case 2: case 3: return Byte;
        case 4: return Short;
        case 5: return Int;
        case 6: return new TypeClass(classref);
        case 0xA: case 0xB: return ByteArray;
        case 0xC: return ShortArray;
        case 0xD: return IntArray;
        case 0xE: return new TypeArray(new TypeClass(classref));
        default: throw new VerifierError("no type has descriptor code " + code);
        }
    }
}
