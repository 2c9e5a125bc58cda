/*
 * Runs the tests' sample applet from start to finish: CapWriter builds the CAP and its export
 * files in a temp directory, and ClassicCAPProcesssor reads them with the three API package names.
 * The four result lists are then printed.
 */
package com.sun.javacard.jcapiandbcprofiler;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/** The README example: writes the tests' sample applet CAP and its export files, prints the four lists. */
public class CapExample {
    public static void main(String[] args) throws Exception {
        CapWriter w = ClassicCAPProcesssorTest.applet(ClassicCAPProcesssorTest.FROM_PARAMETER);
        File cap = w.write(Files.createTempDirectory("cap").toFile());
        ClassicCAPProcesssor p = new ClassicCAPProcesssor(cap, w.exportFiles,
            new Vector<String>(Arrays.asList("javacard.framework", "javacard.security", "javacardx.crypto")));
        System.out.println("Used bytecodes: " + p.listUsedByteCodes());
        // Prints only how many bytecodes are unused and the first of them, not the whole list.
        System.out.println("Unused bytecodes: " + p.listUnUsedByteCodes().size() + ", from " + p.listUnUsedByteCodes().get(0));
        System.out.print("Used API:\n" + p.listUsedJCAPI());
        System.out.println("Crypto algorithms: " + p.listUsedCryptoAlgos());
    }
}
