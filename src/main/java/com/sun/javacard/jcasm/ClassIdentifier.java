/*
 * Names a class across packages by its package identifier and class token. Instances can serve as
 * map keys, since equals and hashCode both combine these two parts; toString prints them joined by
 * a dot.
 */
package com.sun.javacard.jcasm;

/**
 * A class as other packages name it: its package and its class token.
 */
public class ClassIdentifier {

    protected PackageIdentifier packageIdentifier;
    protected int classToken;

    public ClassIdentifier(PackageIdentifier packageIdentifier, int classToken) {
        this.packageIdentifier = packageIdentifier;
        this.classToken = classToken;
    }

    public PackageIdentifier getPackageIdentifier() {
        return packageIdentifier;
    }

    public int getClassToken() {
        return classToken;
    }

    public boolean equals(Object o) {
        // Compares the int token first and the package identifier only when the tokens match; both
        // parts must agree.
        return (o instanceof ClassIdentifier)
                && (classToken == ((ClassIdentifier) o).classToken)
                && packageIdentifier.equals(((ClassIdentifier) o).packageIdentifier);
    }

    public int hashCode() {
        return packageIdentifier.hashCode() * 31 + classToken;
    }

    public String toString() {
        return packageIdentifier + "." + classToken;
    }
}
