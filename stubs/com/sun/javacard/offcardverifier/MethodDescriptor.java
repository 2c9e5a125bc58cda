// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** A 12-byte method_descriptor_info of the Descriptor component. */
public class MethodDescriptor extends Safeptr {

    MethodDescriptor(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    int token() {
        return u1(0);
    }

    /** Public 0x01, private 0x02, protected 0x04, static 0x08, final 0x10, abstract 0x40, init 0x80. */
    public int flags() {
        return u1(1);
    }

    public int methodOffset() {
        return u2(2);
    }

    /** Offset of the method's type from type_descriptor_info. */
    public int type() {
        return u2(4);
    }

    public int bytecodeCount() {
        return u2(6);
    }

    public int exnHandlerCount() {
        return u2(8);
    }

    public int exnHandlerIndex() {
        return u2(10);
    }

    public String toString() {
        return "token " + token() + " (method offset " + methodOffset() + ")";
    }
}
