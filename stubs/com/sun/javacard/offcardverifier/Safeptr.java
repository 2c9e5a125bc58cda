// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

/**
 * A position in the info bytes of one CAP component. Every read is bounds checked, so a truncated
 * or malformed component is reported as a VerifierError.
 */
public class Safeptr {
    final byte[] buf;
    /** Offset from the first byte of the component's info. */
    public int ofs;

    Safeptr(byte[] buf, int ofs) {
        this.buf = buf;
        this.ofs = ofs;
    }

    int u1(int rel) {
        int i = ofs + rel;
        if (buf == null || i < 0 || i >= buf.length) {
            throw new VerifierError("CAP component too short for a read at offset " + i);
        }
        return buf[i] & 0xFF;
    }

    int u2(int rel) {
        return u1(rel) << 8 | u1(rel + 1);
    }

    int s1(int rel) {
        return (byte) u1(rel);
    }

    int s2(int rel) {
        return (short) u2(rel);
    }
}
