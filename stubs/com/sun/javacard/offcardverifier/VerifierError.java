// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** A malformed CAP or export file, or code the abstract interpreter cannot follow. */
public class VerifierError extends RuntimeException {

    public VerifierError(String msg) {
        super(msg);
    }

    public VerifierError(String msg, int index, Type expected, Type actual) {
        super(msg + ": slot " + index + " expects " + expected + ", found " + actual);
    }
}
