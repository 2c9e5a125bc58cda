package com.sun.javacard.jcasm;

import java.lang.reflect.Modifier;

/**
 * What classes, fields and methods have in common: access flags, a full name, the source line
 * and the relocation address the member is given once placed.
 */
public class Member {

    protected int attributes;
    protected String name;
    protected int lineNumber;
    protected int relocAddr;

    public Member(int attributes, String name, int line, int relocAddr) {
        this.attributes = attributes;
        this.name = name;
        this.lineNumber = line;
        this.relocAddr = relocAddr;
    }

    public int getAttributes() {
        return attributes;
    }

    public String getName() {
        return name;
    }

    public int getRelocAddr() {
        return relocAddr;
    }

    public String toString() {
        return Modifier.toString(attributes) + " " + name;
    }
}
