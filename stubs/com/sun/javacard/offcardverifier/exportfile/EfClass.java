// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier.exportfile),
// written from its callers in com.sun.javacard.jcapiandbcprofiler and the export file layout.
package com.sun.javacard.offcardverifier.exportfile;

import com.sun.javacard.offcardverifier.Classref;

/** An exported class or interface. */
public class EfClass {
    public int token;
    /** Access flags as in class files: interface 0x0200. */
    public int flags;
    String name;
    /** Names with '/': all superclasses, nearest first, and all interfaces. */
    public String[] supers;
    public String[] interfaces;
    EfField[] fields;
    EfMethod[] methods;

    /** The name with '/'. */
    public String thisName() {
        return name;
    }

    /** The name with '.'. */
    public String toString() {
        return name.replace('/', '.');
    }

    public String superName(int i) {
        return supers[i].replace('/', '.');
    }

    public String interfaceName(int i) {
        return interfaces[i].replace('/', '.');
    }

    /** The field with this token, static or instance; null if the class exports none. */
    public EfField getFieldForTokenAndFlag(int token, boolean isStatic) {
        for (EfField f : fields) {
            if (f.token == token && ((f.flags & 0x0008) != 0) == isStatic) {
                return f;
            }
        }
        return null;
    }

    /** The method with this token, static (constructors included) or virtual; null if none. */
    public EfMethod getMethodForTokenAndFlag(int token, boolean isStatic) {
        for (EfMethod m : methods) {
            if (m.token == token && ((m.flags & 0x0008) != 0 || m.name.equals("<init>")) == isStatic) {
                return m;
            }
        }
        return null;
    }

    /** The first such method of the superclasses, or for an interface of its superinterfaces. */
    public EfMethod getMethodFromSupers(int token, boolean isStatic) {
        for (String s : (flags & 0x0200) != 0 ? interfaces : supers) {
            EfMethod m = Classref.exportclassForName(s).getMethodForTokenAndFlag(token, isStatic);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** The name of the constant field with this value and descriptor; null if none. */
    public String getConstantFieldNameByValueAndDesc(int value, String desc) {
        for (EfField f : fields) {
            if (f.value != null && f.value == value && f.desc.equals(desc)) {
                return f.name;
            }
        }
        return null;
    }
}
