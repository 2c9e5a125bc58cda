package com.sun.javacard.jcasm;

/**
 * An interface that a class or interface names: by its full name inside the package, else by
 * its class identifier. The linker gives it the JCClass it names.
 */
public class SuperInterface {

    protected String name;
    protected ClassIdentifier classIdentifier;
    protected JCClass resolvedTo;

    public SuperInterface(String name, ClassIdentifier classIdentifier) {
        this.name = name;
        this.classIdentifier = classIdentifier;
    }

    public String getName() {
        return name;
    }

    public ClassIdentifier getClassIdentifier() {
        return classIdentifier;
    }

    public void resolve(JCClass c) {
        resolvedTo = c;
    }

    public String toString() {
        return (name != null) ? name : classIdentifier.toString();
    }
}
