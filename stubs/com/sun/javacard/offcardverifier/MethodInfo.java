// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** A method_info header of the Method component, compact (2 bytes) or extended (4 bytes). */
public class MethodInfo extends Safeptr {

    MethodInfo(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    /** Extended 0x8, abstract 0x4. */
    public int flags() {
        return u1(0) >> 4;
    }

    public int maxStackCompact() {
        return u1(0) & 0xF;
    }

    public int numArgsCompact() {
        return u1(1) >> 4;
    }

    public int maxLocalsCompact() {
        return u1(1) & 0xF;
    }

    public Safeptr bytecodeCompact() {
        return new Safeptr(buf, ofs + 2);
    }

    public int maxStackExtended() {
        return u1(1);
    }

    public int numArgsExtended() {
        return u1(2);
    }

    public int maxLocalsExtended() {
        return u1(3);
    }

    public Safeptr bytecodeExtended() {
        return new Safeptr(buf, ofs + 4);
    }
}
