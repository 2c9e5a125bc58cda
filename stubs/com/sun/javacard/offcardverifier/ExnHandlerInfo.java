// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/** An 8-byte exception_handler_info of the Method component; offsets are into that component. */
public class ExnHandlerInfo extends Safeptr {

    ExnHandlerInfo(byte[] buf, int ofs) {
        super(buf, ofs);
    }

    public int startOffset() {
        return u2(0);
    }

    /** The end of the covered range, exclusive: start plus active_length (the low 15 bits). */
    public int endOffset() {
        return startOffset() + (u2(2) & 0x7FFF);
    }

    public int handlerOffset() {
        return u2(4);
    }

    /** Constant-pool index of the caught class; 0 catches everything. */
    public int catchType() {
        return u2(6);
    }
}
