// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the CAP and export file layouts.
package com.sun.javacard.offcardverifier;

import com.sun.javacard.offcardverifier.exportfile.ExportFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Verifier {

    private static final String[] COMPONENTS = {null, "Header", "Directory", "Applet", "Import",
        "ConstantPool", "Class", "Method", "StaticField", "RefLocation", "Export", "Descriptor"};
    private static final int[] NEEDED = {1, 4, 5, 6, 7, 11};

    /**
     * Loads a CAP file (a JAR with one entry per component) and the export files into the static
     * Cap state. Only the file structure is checked, not the bytecode; a malformed file throws a
     * VerifierError and leaves no CAP loaded. The second argument is not used.
     */
    public static void verifyCap(InputStream capStream, Object unused, Vector<File> exportFiles)
            throws IOException {
        Cap.components = new byte[12][];
        Cap.exportFiles = new Vector<ExportFile>();
        byte[][] components = new byte[12][];
        ZipInputStream zip = new ZipInputStream(capStream);
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            for (int tag = 1; tag < COMPONENTS.length; tag++) {
                if (e.getName().endsWith("javacard/" + COMPONENTS[tag] + ".cap")) {
                    byte[] b = zip.readAllBytes();
                    if (b.length < 3 || b[0] != tag || ((b[1] & 0xFF) << 8 | (b[2] & 0xFF)) != b.length - 3) {
                        throw new VerifierError(e.getName() + ": wrong component tag or size");
                    }
                    components[tag] = Arrays.copyOfRange(b, 3, b.length);
                }
            }
        }
        for (int tag : NEEDED) {
            if (components[tag] == null) {
                throw new VerifierError("the CAP file has no " + COMPONENTS[tag] + " component");
            }
        }
        Safeptr header = new Safeptr(components[1], 0);
        if (header.u2(0) != 0xDECA || header.u2(2) != 0xFFED) {
            throw new VerifierError("the Header component does not start with 0xDECAFFED");
        }
        Vector<ExportFile> exports = new Vector<ExportFile>();
        for (File f : exportFiles) {
            exports.add(new ExportFile(Files.readAllBytes(f.toPath())));
        }
        ClassDescriptor c = new ClassDescriptor(components[11], 1);
        for (int i = new Safeptr(components[11], 0).u1(0); i > 0; i--) {
            c.next();
        }
        if (c.u2(0) != new Safeptr(components[5], 0).u2(0)) {
            throw new VerifierError("the Descriptor component types another number of constants");
        }
        Cap.components = components;
        Cap.exportFiles = exports;
        Cap.typeDescrStart = c.ofs;
    }
}
