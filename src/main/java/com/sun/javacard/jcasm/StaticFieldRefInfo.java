/*
 * A constant-pool reference to a static field, built either from a full name or from a package,
 * class token and static-field token; both pass 5 to Info.
 */
package com.sun.javacard.jcasm;

/**
 * Static field reference run-time data type.
 */
public class StaticFieldRefInfo extends Info {

    protected int staticFieldToken;

    StaticFieldRefInfo(PackageIdentifier packageId, String name) {
        super(5, packageId, name, null);
    }

    StaticFieldRefInfo(PackageIdentifier packageId, int classToken, int staticFieldToken) {
        super(5, packageId, classToken, null);
        this.staticFieldToken = staticFieldToken;
    }

    public int getStaticFieldToken() {
        return staticFieldToken;
    }
}
