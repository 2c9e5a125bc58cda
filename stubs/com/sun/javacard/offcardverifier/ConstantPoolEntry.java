// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** A 4-byte cp_info of the ConstantPool component: u1 tag, then three bytes that the tag shapes. */
public class ConstantPoolEntry extends Safeptr {

    ConstantPoolEntry(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    /** 1 class, 2 instance field, 3 virtual method, 4 super method, 5 static field, 6 static method. */
    public int tag() {
        return u1(0);
    }

    public int classRef() {
        return u2(1);
    }

    public int classRefVirtualRef() {
        return u2(1);
    }

    public int tokenVirtualRef() {
        return u1(3);
    }

    public boolean isExternalStaticRef() {
        return (u1(1) & 0x80) != 0;
    }

    public int externalStaticRefPackageToken() {
        return u1(1) & 0x7F;
    }

    public int externalStaticRefClassToken() {
        return u1(2);
    }

    public int tokenStaticRef() {
        return u1(3);
    }

    /** The class_ref of an external static reference: (0x80 | package token) << 8 | class token. */
    public int classStaticRef() {
        return u2(1);
    }

    /** Offset of an internal static reference into the StaticField or Method component. */
    public int internalStaticRef() {
        return u2(2);
    }
}
