// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

import com.sun.javacard.offcardverifier.exportfile.EfClass;
import com.sun.javacard.offcardverifier.exportfile.EfMethod;

public class Methodref {

    /** The type of the virtual method with this token in a class or interface; implicit is not used. */
    public static MethodTypeAndFlags findByToken(int classref, int token, boolean implicit) {
        if (Classref.isExternal(classref)) {
            EfClass ec = Classref.checkExternal(classref);
            EfMethod m = ec.getMethodForTokenAndFlag(token, false);
            if (m == null) {
                m = ec.getMethodFromSupers(token, false);
            }
            if (m != null) {
                return new MethodTypeAndFlags(TypeMethod.parseSig(m.sig()));
            }
        } else {
            ClassAndMethodDescriptor d = search(classref, token, -1);
            if (d != null) {
                return new MethodTypeAndFlags(TypeMethod.parseCap(Cap.TypeDescr.at(d.methodDescr.type())));
            }
        }
        throw new VerifierError("no virtual method with token " + token + " in class " + classref);
    }

    /** The class and method descriptors of the method at this offset in the Method component. */
    public static ClassAndMethodDescriptor findDescr(int methodOffset) {
        ClassAndMethodDescriptor d = search(0, 0, methodOffset);
        if (d == null) {
            throw new VerifierError("no method at offset " + methodOffset);
        }
        return d;
    }

    /** By methodOffset if it is not negative, else the virtual method token of the class; or null. */
    static ClassAndMethodDescriptor search(int classref, int token, int methodOffset) {
        ClassDescriptor c = Cap.Descriptor.firstClassDescriptor();
        for (int i = Cap.Descriptor.classCount(); i > 0; i--) {
            for (int j = 0; j < c.methodCount(); j++) {
                MethodDescriptor md = c.methodDescr(j);
                if (methodOffset >= 0 ? md.methodOffset() == methodOffset
                    : c.thisClass() == classref && md.token() == token && (md.flags() & 0x08) == 0) {
                    return new ClassAndMethodDescriptor(new ClassDescriptor(c.buf, c.ofs), md);
                }
            }
            c.next();
        }
        return null;
    }
}
