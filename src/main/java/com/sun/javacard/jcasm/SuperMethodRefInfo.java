package com.sun.javacard.jcasm;

/**
 * Super method reference run-time data type. It is always written with the name of the calling
 * class's method; the linker finds the superclass method it reaches.
 */
public class SuperMethodRefInfo extends Info {

    SuperMethodRefInfo(PackageIdentifier packageId, String name) {
        super(4, packageId, name, name.substring(name.lastIndexOf('(')));
    }
}
