/*
 * Builds instanceFieldRef constant-pool entries of kind 2. An entry for another package also
 * carries the field's token within its class, beside the class token.
 */
package com.sun.javacard.jcasm;

/**
 * Instance field reference run-time data type.
 */
public class InstanceFieldRefInfo extends Info {

    protected int instanceFieldToken;

    InstanceFieldRefInfo(PackageIdentifier packageId, String name) {
        super(2, packageId, name, null);
    }

    InstanceFieldRefInfo(PackageIdentifier packageId, int classToken, int instanceFieldToken) {
        super(2, packageId, classToken, null);
        this.instanceFieldToken = instanceFieldToken;
    }

    public int getInstanceFieldToken() {
        return instanceFieldToken;
    }
}
