package com.sun.javacard.jcasm;

/**
 * A field as other packages name it: its class, its token and whether it is static (static and
 * instance fields have tokens of their own).
 */
public class FieldIdentifier {

    protected ClassIdentifier classIdentifier;
    protected int fieldToken;
    protected boolean isStatic;

    public FieldIdentifier(ClassIdentifier classIdentifier, int fieldToken, boolean isStatic) {
        this.classIdentifier = classIdentifier;
        this.fieldToken = fieldToken;
        this.isStatic = isStatic;
    }

    public boolean equals(Object o) {
        return (o instanceof FieldIdentifier) && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return classIdentifier + "." + fieldToken + (isStatic ? " static" : "");
    }
}
