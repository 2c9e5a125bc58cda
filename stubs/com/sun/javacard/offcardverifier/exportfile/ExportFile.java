// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier.exportfile),
// written from its callers in com.sun.javacard.jcapiandbcprofiler and the export file layout.
package com.sun.javacard.offcardverifier.exportfile;

import com.sun.javacard.offcardverifier.VerifierError;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** One export file (.exp): the package's name and AID and its exported classes. */
public class ExportFile {
    /** Package name with '/'. */
    public final String name;
    public final byte[] aid;
    public final EfClass[] classes;

    // Constant pool, one slot per entry: Utf8 text, Integer value, and the name index of a
    // ClassRef or Package entry.
    private String[] utf;
    private int[] value;
    private int[] nameIndex;

    /** Reads an export file; a malformed one throws a VerifierError. */
    public ExportFile(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (in.readInt() != 0x00FACADE) {
                throw new VerifierError("not an export file: no 0x00FACADE magic");
            }
            in.readUnsignedShort(); // minor and major version
            int count = in.readUnsignedShort();
            utf = new String[count];
            value = new int[count];
            nameIndex = new int[count];
            byte[][] aids = new byte[count][];
            for (int i = 0; i < count; i++) {
                int tag = in.readUnsignedByte();
                if (tag == 1) {
                    utf[i] = in.readUTF();
                } else if (tag == 3) {
                    value[i] = in.readInt();
                } else if (tag == 7) {
                    nameIndex[i] = in.readUnsignedShort();
                } else if (tag == 13) {
                    in.readUnsignedByte(); // flags
                    nameIndex[i] = in.readUnsignedShort();
                    in.readUnsignedShort(); // minor and major version
                    aids[i] = new byte[in.readUnsignedByte()];
                    in.readFully(aids[i]);
                } else {
                    throw new VerifierError("export file: unknown constant pool tag " + tag);
                }
            }
            int thisPackage = in.readUnsignedShort();
            name = name(thisPackage);
            aid = aids[thisPackage];
            if (aid == null) {
                throw new VerifierError("export file: this_package is no Package constant");
            }
            classes = new EfClass[in.readUnsignedByte()];
            for (int i = 0; i < classes.length; i++) {
                classes[i] = readClass(in);
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            throw new VerifierError("malformed export file: " + e);
        }
    }

    private EfClass readClass(DataInputStream in) throws IOException {
        EfClass c = new EfClass();
        c.token = in.readUnsignedByte();
        c.flags = in.readUnsignedShort();
        c.name = className(in.readUnsignedShort());
        c.supers = new String[in.readUnsignedShort()];
        for (int i = 0; i < c.supers.length; i++) {
            c.supers[i] = className(in.readUnsignedShort());
        }
        c.interfaces = new String[in.readUnsignedByte()];
        for (int i = 0; i < c.interfaces.length; i++) {
            c.interfaces[i] = className(in.readUnsignedShort());
        }
        c.fields = new EfField[in.readUnsignedShort()];
        for (int i = 0; i < c.fields.length; i++) {
            EfField f = new EfField();
            f.token = in.readUnsignedByte();
            f.flags = in.readUnsignedShort();
            f.name = name(in.readUnsignedShort());
            f.desc = name(in.readUnsignedShort());
            for (int a = in.readUnsignedShort(); a > 0; a--) {
                String attribute = name(in.readUnsignedShort());
                int length = in.readInt();
                if (attribute.equals("ConstantValue")) {
                    f.value = value[in.readUnsignedShort()];
                } else {
                    in.skipBytes(length);
                }
            }
            c.fields[i] = f;
        }
        c.methods = new EfMethod[in.readUnsignedShort()];
        for (int i = 0; i < c.methods.length; i++) {
            EfMethod m = new EfMethod();
            m.token = in.readUnsignedByte();
            m.flags = in.readUnsignedShort();
            m.name = name(in.readUnsignedShort());
            m.desc = name(in.readUnsignedShort());
            c.methods[i] = m;
        }
        return c;
    }

    // The text of a Utf8 entry, or of the Utf8 entry that a ClassRef or Package entry names.
    private String name(int i) {
        String n = utf[i] != null ? utf[i] : utf[nameIndex[i]];
        if (n == null) {
            throw new VerifierError("export file: constant " + i + " names no text");
        }
        return n;
    }

    // A class name with its package, as in "javacard/security/KeyBuilder".
    private String className(int i) {
        String n = name(i);
        return n.indexOf('/') >= 0 ? n : name + "/" + n;
    }

    public EfClass findClassByToken(short token) {
        for (EfClass c : classes) {
            if (c.token == token) {
                return c;
            }
        }
        throw new VerifierError("export file of " + name + " has no class with token " + token);
    }
}
