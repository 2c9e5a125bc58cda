// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP file layout.
package com.sun.javacard.offcardverifier;

import com.sun.javacard.offcardverifier.exportfile.ExportFile;

import java.util.Arrays;
import java.util.Vector;

/**
 * The CAP file that Verifier.verifyCap loaded last, read one component at a time. Offsets are
 * counted from the first byte of a component's info.
 */
public class Cap {

    /** Info bytes of each component, indexed by its tag (1 Header to 11 Descriptor). */
    static byte[][] components = new byte[12][];
    /** Every export file passed to verifyCap. */
    static Vector<ExportFile> exportFiles = new Vector<ExportFile>();
    /** Offset of type_descriptor_info in the Descriptor component. */
    static int typeDescrStart;

    static Safeptr ptr(int tag, int ofs) {
        return new Safeptr(components[tag], ofs);
    }

    public static class ConstantPool {
        public static int count() {
            return ptr(5, 0).u2(0);
        }

        public static ConstantPoolEntry entry(int i) {
            if (i < 0 || i >= count()) {
                throw new VerifierError("constant pool has no entry " + i);
            }
            return new ConstantPoolEntry(components[5], 2 + 4 * i);
        }
    }

    public static class Import {
        /** The export file whose package AID is that of the imported package with this token. */
        public static ExportFile exportfileForPackageToken(int token) {
            Safeptr p = ptr(4, 0);
            if (token < 0 || token >= p.u1(0)) {
                throw new VerifierError("no imported package has token " + token);
            }
            int ofs = 1;
            for (int i = 0; i < token; i++) {
                ofs += 3 + p.u1(ofs + 2);
            }
            byte[] aid = new byte[p.u1(ofs + 2)];
            for (int i = 0; i < aid.length; i++) {
                aid[i] = (byte) p.u1(ofs + 3 + i);
            }
            for (ExportFile ef : exportFiles) {
                if (Arrays.equals(ef.aid, aid)) {
                    return ef;
                }
            }
            throw new VerifierError("no export file for imported package " + token);
        }
    }

    public static class Class {
        public static ClassInfo infoOfs(int ofs) {
            return new ClassInfo(components[6], ofs);
        }
    }

    public static class Method {
        public static ExnHandlerInfo exceptionHandler(int i) {
            return new ExnHandlerInfo(components[7], 1 + 8 * i);
        }

        public static Safeptr methodCode(int ofs) {
            return ptr(7, ofs);
        }

        public static MethodInfo methodInfo(int ofs) {
            return new MethodInfo(components[7], ofs);
        }
    }

    public static class TypeDescr {
        /** Offset of the type of a constant-pool entry, from type_descriptor_info. */
        public static int constantPoolType(int cpIndex) {
            return ptr(11, typeDescrStart).u2(2 + 2 * cpIndex);
        }

        /** The type_descriptor at an offset from type_descriptor_info. */
        public static Safeptr at(int ofs) {
            return ptr(11, typeDescrStart + ofs);
        }
    }

    public static class Descriptor {
        public static int classCount() {
            return ptr(11, 0).u1(0);
        }

        public static ClassDescriptor firstClassDescriptor() {
            return new ClassDescriptor(components[11], 1);
        }
    }
}
