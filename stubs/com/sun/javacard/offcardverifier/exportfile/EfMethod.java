// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier.exportfile),
// written from its callers in com.sun.javacard.jcapiandbcprofiler and the export file layout.
package com.sun.javacard.offcardverifier.exportfile;

public class EfMethod {
    int token;
    int flags;
    String name;
    String desc;

    public String name() {
        return name;
    }

    /** The descriptor, such as "(BSZ)Ljavacard/security/Key;". */
    public String sig() {
        return desc;
    }

    /** Name and descriptor, such as "buildKey(BSZ)Ljavacard/security/Key;". */
    public String toString() {
        return name + desc;
    }
}
