// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** Where the abstract interpreter is: which subroutines it is in. */
public class Contour {
    /** Outside any subroutine. */
    public static final Contour empty = new Contour();

    public String toString() {
        return "";
    }
}
