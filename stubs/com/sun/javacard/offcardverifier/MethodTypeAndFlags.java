// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

public class MethodTypeAndFlags {
    public TypeMethod mty;

    MethodTypeAndFlags(TypeMethod mty) {
        this.mty = mty;
    }
}
