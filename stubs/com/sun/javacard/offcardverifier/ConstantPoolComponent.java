// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

import com.sun.javacard.offcardverifier.exportfile.EfMethod;

public class ConstantPoolComponent {

    /** Whether the constant-pool entry is a static method reference to a constructor. */
    public static boolean methodIsInit(int cpIndex) {
        ConstantPoolEntry e = Cap.ConstantPool.entry(cpIndex);
        if (e.tag() != 6) {
            return false;
        }
        if (e.isExternalStaticRef()) {
            EfMethod m = Cap.Import.exportfileForPackageToken(e.externalStaticRefPackageToken())
                .findClassByToken((short) e.externalStaticRefClassToken())
                .getMethodForTokenAndFlag(e.tokenStaticRef(), true);
            return m != null && m.name().equals("<init>");
        }
        return (Methodref.findDescr(e.internalStaticRef()).methodDescr.flags() & 0x80) != 0;
    }
}
