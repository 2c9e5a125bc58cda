// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** A cursor over the class_descriptor_info items of the Descriptor component. */
public class ClassDescriptor extends Safeptr {

    ClassDescriptor(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    public int thisClass() {
        return u2(2);
    }

    public int methodCount() {
        return u2(7);
    }

    public MethodDescriptor methodDescr(int i) {
        return new MethodDescriptor(buf, ofs + 9 + 2 * u1(4) + 7 * u2(5) + 12 * i);
    }

    public void next() {
        ofs += 9 + 2 * u1(4) + 7 * u2(5) + 12 * methodCount();
    }
}
