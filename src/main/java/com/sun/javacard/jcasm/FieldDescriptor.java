package com.sun.javacard.jcasm;

/**
 * The type of a field: a descriptor string ("S", "[B", "Lpkg/Cls;") or, for a class of another
 * package, the identifier of that class.
 */
public class FieldDescriptor {

    protected String descriptorString;
    protected ClassIdentifier classIdentifier;

    public FieldDescriptor(String descriptorString, ClassIdentifier classIdentifier) {
        this.descriptorString = descriptorString;
        this.classIdentifier = classIdentifier;
    }

    public String getDescriptorString() {
        return descriptorString;
    }

    public ClassIdentifier getClassIdentifier() {
        return classIdentifier;
    }

    public boolean isPrimitive() {
        return (descriptorString != null) && (descriptorString.length() == 1);
    }
}
