package com.sun.javacard.jcasm;

import java.util.Arrays;

/**
 * An application identifier: 5 to 16 bytes, written as bytes joined by colons.
 */
public class Aid {

    protected byte[] aid;

    public Aid(byte[] aid) {
        this.aid = aid;
    }

    public byte[] getBytes() {
        return aid;
    }

    public boolean equals(Object o) {
        return (o instanceof Aid) && Arrays.equals(aid, ((Aid) o).aid);
    }

    public int hashCode() {
        return Arrays.hashCode(aid);
    }

    public String toString() {
        return Msg.toHexString(aid);
    }
}
