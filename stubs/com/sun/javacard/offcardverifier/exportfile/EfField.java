// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier.exportfile),
// written from its callers in com.sun.javacard.jcapiandbcprofiler and the export file layout.
package com.sun.javacard.offcardverifier.exportfile;

public class EfField {
    int token;
    int flags;
    String name;
    String desc;
    /** The ConstantValue of a constant field, else null. */
    Integer value;

    public String toString() {
        return name;
    }
}
