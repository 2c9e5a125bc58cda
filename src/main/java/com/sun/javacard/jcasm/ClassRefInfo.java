/*
 * Builds classRef constant-pool entries of kind 1, named by full name inside the package or by
 * class token outside it.
 */
package com.sun.javacard.jcasm;

/**
 * Class reference run-time data type.
 */
public class ClassRefInfo extends Info {

    ClassRefInfo(PackageIdentifier packageId, String name) {
        super(1, packageId, name, null);
    }

    ClassRefInfo(PackageIdentifier packageId, int classToken) {
        super(1, packageId, classToken, null);
    }
}
