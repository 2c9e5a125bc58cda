// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** An interface_info or class_info of the Class component. */
public class ClassInfo extends Safeptr {

    ClassInfo(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    /** Interface 0x8, shareable 0x4, remote 0x2. */
    public int flags() {
        return u1(0) >> 4;
    }

    public int interfaceCount() {
        return u1(0) & 0xF;
    }

    /** The class_ref of the superclass; 0xFFFF for an interface, which has none. */
    public int superclass() {
        return (flags() & 0x8) != 0 ? 0xFFFF : u2(1);
    }

    /** The class_ref of superinterface i of an interface. */
    public int superinterface(int i) {
        return u2(1 + 2 * i);
    }

    /** The first implemented_interface_info, after the class's two method tables. */
    public ImplementedInterface firstImplementedInterface() {
        return new ImplementedInterface(buf, ofs + 10 + 2 * (u1(7) + u1(9)));
    }
}
