package com.sun.javacard.jcasm;

import java.lang.reflect.Modifier;

/**
 * A field of a JCClass. Its name is the class name, '/', then the field name.
 */
public class Field extends Member {

    protected FieldDescriptor descriptor;
    protected FieldIdentifier fieldIdentifier;

    public Field(int attributes, String name, FieldDescriptor descriptor, FieldIdentifier id,
                 int line) {
        super(attributes, name, line, 0);
        this.descriptor = descriptor;
        this.fieldIdentifier = id;
    }

    public FieldDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Java-like "modifiers type name". The given descriptor stands in for the field's own
     * descriptor string when that is null.
     */
    public String getFormattedField(String descriptorString) {
        if (descriptorString == null) {
            descriptorString = descriptor.getDescriptorString();
        }
        return Modifier.toString(attributes) + " " + EfNames.prettyType(descriptorString) + " "
                + name.substring(name.lastIndexOf('/') + 1);
    }
}
