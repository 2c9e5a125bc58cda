// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** A cursor over the implemented_interface_info items of a class_info. */
public class ImplementedInterface extends Safeptr {

    ImplementedInterface(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    public int interfaceImpl() {
        return u2(0);
    }

    public int count() {
        return u1(2);
    }

    /** The class's method token that implements interface method token i, or -1 for none (0xFF). */
    public int indexMethod(int i) {
        int token = u1(3 + i);
        return token == 0xFF ? -1 : token;
    }

    public void next() {
        ofs += 3 + count();
    }
}
