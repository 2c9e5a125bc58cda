package com.sun.javacard.jcasm;

/**
 * One constant-pool entry. A reference inside the package is held by its full name; one to
 * another package by the package identifier and tokens, and gets its name once it is linked.
 */
public class Info {

    static final String[] KINDS = {null, "classRef", "instanceFieldRef", "virtualMethodRef",
                                   "superMethodRef", "staticFieldRef", "staticMethodRef"};

    protected int type;
    protected PackageIdentifier packageIdentifier;
    protected String name;
    protected String descriptor;
    protected int classToken;
    protected int lineNumber;
    protected Member resolvedTo;

    Info(int type, PackageIdentifier packageId, String name, String descriptor) {
        this.type = type;
        this.packageIdentifier = packageId;
        this.name = name;
        this.descriptor = descriptor;
    }

    Info(int type, PackageIdentifier packageId, int classToken, String descriptor) {
        this.type = type;
        this.packageIdentifier = packageId;
        this.classToken = classToken;
        this.descriptor = descriptor;
    }

    public int getType() {
        return type;
    }

    public PackageIdentifier getPackageIdentifier() {
        return packageIdentifier;
    }

    public int getClassToken() {
        return classToken;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getName() {
        return name;
    }

    public boolean isPackageInternal() {
        return name != null;
    }

    public void resolve(Member target) {
        resolvedTo = target;
    }

    public Member resolve() {
        return resolvedTo;
    }

    /**
     * The tag, then three bytes that each kind of entry fills in.
     */
    public byte[] toByteArray(JCPackage p) {
        return new byte[] {(byte) type, 0, 0, 0};
    }

    /**
     * The full name of what the entry refers to; for an external entry not yet linked, its
     * package and class token.
     */
    public String toString() {
        if (resolvedTo != null) {
            return resolvedTo.getName();
        }
        if (name != null) {
            return name;
        }
        return packageIdentifier.getAid() + "." + classToken;
    }
}
