// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

import com.sun.javacard.offcardverifier.exportfile.EfClass;
import com.sun.javacard.offcardverifier.exportfile.ExportFile;

import java.util.Vector;

/**
 * Class references as the CAP file writes them: an offset into the Class component (internal), or
 * (0x80 | package token) << 8 | class token (external). Object and Throwable are stand-in values
 * that no CAP class_ref takes, for the classes the analyzer names itself.
 */
public class Classref {

    public static final int Object = -2;
    public static final int Throwable = -3;

    public static boolean isExternal(int ref) {
        return (ref & 0x8000) != 0;
    }

    public static EfClass checkExternal(int ref) {
        return Cap.Import.exportfileForPackageToken(ref >> 8 & 0x7F).findClassByToken((short) (ref & 0xFF));
    }

    /** The exported class of this name, with '.' or '/', from any of the loaded export files. */
    public static EfClass exportclassForName(String name) {
        String slashed = name.replace('.', '/');
        for (ExportFile ef : Cap.exportFiles) {
            for (EfClass c : ef.classes) {
                if (c.thisName().equals(slashed)) {
                    return c;
                }
            }
        }
        throw new VerifierError("no export file holds class " + name);
    }

    /** The flags as the class's own file has them: export-file access flags, or class_info flags. */
    public static int checkAndGetAccessFlags(int ref) {
        return isExternal(ref) ? checkExternal(ref).flags : Cap.Class.infoOfs(ref).flags();
    }

    public static boolean isSameOrSuper(int ref, int superRef) {
        return superNames(ref).contains(name(superRef));
    }

    static boolean isInterface(int ref) {
        if (ref < 0) {
            return false;
        }
        return isExternal(ref) ? (checkExternal(ref).flags & 0x0200) != 0
            : (Cap.Class.infoOfs(ref).flags() & 0x8) != 0;
    }

    /** The export-file name of a class, or "#" and its offset for a class of the CAP itself. */
    static String name(int ref) {
        if (ref == Object) {
            return "java/lang/Object";
        }
        if (ref == Throwable) {
            return "java/lang/Throwable";
        }
        return isExternal(ref) ? checkExternal(ref).thisName() : "#" + ref;
    }

    /** The class and its superclasses, nearest first, ending with Object (for interfaces too). */
    static Vector<String> superNames(int ref) {
        Vector<String> names = new Vector<String>();
        while (ref >= 0 && !isExternal(ref)) {
            names.add(name(ref));
            ref = Cap.Class.infoOfs(ref).superclass();
        }
        if (ref != 0xFFFF) {
            names.add(name(ref));
            if (ref >= 0) {
                for (String s : checkExternal(ref).supers) {
                    names.add(s);
                }
            }
        }
        names.add(name(Object));
        return names;
    }

    /** The class_ref of a class of an imported package; Object for any other class. */
    static int forName(String name) {
        for (int token = Cap.ptr(4, 0).u1(0) - 1; token >= 0; token--) {
            for (EfClass c : Cap.Import.exportfileForPackageToken(token).classes) {
                if (c.thisName().equals(name)) {
                    return 0x8000 | token << 8 | c.token;
                }
            }
        }
        return Object;
    }
}
