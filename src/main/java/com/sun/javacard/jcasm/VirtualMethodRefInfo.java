/*
 * A virtual method reference, built either from a full name or from a package, class token, method
 * token and descriptor.
 */
package com.sun.javacard.jcasm;

/**
 * Virtual method reference run-time data type.
 */
public class VirtualMethodRefInfo extends Info {

    protected int virtualMethodToken;

    VirtualMethodRefInfo(PackageIdentifier packageId, String name) {
        // The descriptor is the name from its last '(' on, e.g. "equals(Ljava/lang/Object;)Z"
        // gives "(Ljava/lang/Object;)Z"; a name without '(' throws.
        super(3, packageId, name, name.substring(name.lastIndexOf('(')));
    }

    VirtualMethodRefInfo(PackageIdentifier packageId, int classToken,
            int virtualMethodToken, String descriptor) {
        super(3, packageId, classToken, descriptor);
        this.virtualMethodToken = virtualMethodToken;
    }

    public int getVirtualMethodToken() {
        return virtualMethodToken;
    }
}
