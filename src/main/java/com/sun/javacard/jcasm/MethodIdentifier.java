package com.sun.javacard.jcasm;

/**
 * A method as other packages name it: its class, its token and whether the token is a static one
 * (static methods and constructors) or a virtual one.
 */
public class MethodIdentifier {

    protected ClassIdentifier classIdentifier;
    protected int methodToken;
    protected boolean isStatic;

    public MethodIdentifier(ClassIdentifier classIdentifier, int methodToken, boolean isStatic) {
        this.classIdentifier = classIdentifier;
        this.methodToken = methodToken;
        this.isStatic = isStatic;
    }

    public int getMethodToken() {
        return methodToken;
    }

    public boolean equals(Object o) {
        return (o instanceof MethodIdentifier) && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return classIdentifier + "." + methodToken + (isStatic ? " static" : "");
    }
}
