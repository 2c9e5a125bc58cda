package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

/**
 * The superclass of all types.
 */
public abstract class Type {

    /**
     * if non-null, points to the non-normalized (i.e. true) type
     */
    protected Type beforeNormalization = null;

    /**
     * Checks whether this type is a subtype of another type.
     *
     * @param ty the type to compare to
     * @return true if this type is a subtype of <code>ty</code>, false otherwise.
     */
    public boolean isSubtype(Type ty) { return true; };

    /**
     * Returns the least upper bound of this type and another type.
     *
     * @param ty the type this type should be merged with
     * @return the least upper bound of this type and <code>ty</code>.
     * If it does not exist (i.e. the types have no supertypes in common)
     * the return value is null.
     */
    public abstract Type lub(Type ty);

    /**
     * These are shared instances, but TypeBase equality compares only kind, so any new
     * TypeBase(SHORT) equals Short.
     */
    public static final Type Byte    = new TypeBase( TypeBase.BYTE );

    public static final Type Short   = new TypeBase( TypeBase.SHORT );

    public static final Type Int     = new TypeBase( TypeBase.INT );

    public static final Type Int2    = new TypeBase( TypeBase.INT2 );

    public static final Type Boolean = new TypeBase( TypeBase.BOOLEAN );

    public static final Type Void    = new TypeBase( TypeBase.VOID );

    /**
     * The array constants are built from the base constants above. Declaring them earlier would
     * pass null element types, since static fields initialize in order.
     */
    public static final Type BooleanArray = new TypeArray( Type.Boolean );

    public static final Type ByteArray = new TypeArray( Type.Byte );

    public static final Type ShortArray = new TypeArray( Type.Short );

    public static final Type IntArray = new TypeArray( Type.Int );

    public static final Type Null = new TypeNull();

    /**
     * TypeArray.lub also falls back to TypeClass(0), which equals this constant.
     */
    public static final Type Reference = new TypeClass( 0 );

}
