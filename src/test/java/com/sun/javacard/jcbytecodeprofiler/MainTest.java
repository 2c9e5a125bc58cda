/*
 * Runs Main as a user would, as a separate java process in a temporary working folder, then reads
 * the report files it writes. The static helpers copy, run, lines and with are also used by
 * CryptoAlgorithmsTest. Every mask starts with the four API files, and the applet's file is
 * appended last, because the reports are written beside the last input. The tests cover a normal
 * profile, the -a listing, an @ list file, and usage and error runs, which must leave no reports.
 */
package com.sun.javacard.jcbytecodeprofiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the profiler program as a user does, in its own process, on the test mask.
 */
public class MainTest {

    /**
     * The API packages the test applets import; tests always put them before the applet's own
     * file.
     */
    static final String[] API = {"java_lang.jca", "javacard_framework.jca",
                                 "javacard_security.jca", "javacardx_crypto.jca"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Copies the named test files into dir. */
    static void copy(File dir, String... names) throws IOException {
        for (String name : names) {
            // Files.copy without REPLACE_EXISTING fails if the target exists, so each name may be
            // copied once per folder.
            Files.copy(new File("src/test/resources/jca", name).toPath(), new File(dir, name).toPath());
        }
    }

    /** Runs Main in dir; returns the exit status followed by what it printed. */
    static String run(File dir, String... args) throws Exception {
        // The child gets this JVM's class path, so it finds Main and its libraries as the tests
        // do.
        List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp",
                System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so parse and link errors appear in the text the tests
        // search.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // For example "1\nUsage: ..." for a run with no arguments.
        return p.waitFor() + "\n" + out;
    }

    static List<String> lines(File f) throws IOException {
        return Files.readAllLines(f.toPath());
    }

    /**
     * with(API, "wallet.jca") gives five names with the API first; putting an option array first
     * places the option before the inputs.
     */
    static String[] with(String[] first, String... more) {
        List<String> all = new ArrayList<String>(Arrays.asList(first));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    @Test
    public void profileWritesTheFourListsBesideTheLastInput() throws Exception {
        File dir = tmp.newFolder("mask");
        copy(dir, with(API, "wallet.jca"));
        File out = tmp.newFolder("out");
        // The applet is moved into a sibling folder and passed as "../out/wallet.jca", so the
        // reports must appear in out, not in dir.
        Files.move(new File(dir, "wallet.jca").toPath(), new File(out, "wallet.jca").toPath());
        List<String> args = new ArrayList<String>(Arrays.asList(API));
        args.add("../out/wallet.jca");
        assertTrue(run(dir, args.toArray(new String[0])).startsWith("0\n"));

        List<String> used = lines(new File(out, "usedbytecodes.list"));
        assertEquals(Arrays.asList("sconst_0", "sconst_1", "bspush", "aload_0", "aload_1", "aload_2",
                "sload_3", "baload", "astore_2", "sstore_3", "pop", "dup", "sadd", "if_acmpne",
                "sreturn", "return", "invokevirtual", "invokespecial", "new"), used);
        List<String> unused = lines(new File(out, "unusedbytecodes.list"));
        // Used and unused bytecodes together cover 184 names, and sadd, which is used, must not
        // also be listed as unused.
        assertEquals(184 - used.size(), unused.size());
        assertEquals("nop", unused.get(0));
        assertEquals("putfield_s_this", unused.get(unused.size() - 1));
        assertFalse(unused.contains("sadd"));
        assertEquals(Arrays.asList("javacard.framework.APDU",
                "      public native byte[] getBuffer()",
                "      public native short setIncomingAndReceive()"),
                lines(new File(out, "usednativemethods.list")).subList(0, 3));
        // The wallet makes no crypto calls, so the crypto list is written but empty.
        assertEquals(Arrays.asList(), lines(new File(out, "cryptoalgorithms.list")));
    }

    @Test
    public void allListsEveryClassWithItsMembers() throws Exception {
        File dir = tmp.getRoot();
        copy(dir, with(API, "wallet.jca"));
        assertTrue(run(dir, with(new String[] {"-a"}, with(API, "wallet.jca"))).startsWith("0\n"));

        List<String> all = lines(new File(dir, "allcode.info"));
        // allcode.info starts with the applet's class, then its members indented six spaces, then
        // java.lang.Object.
        assertEquals(Arrays.asList("com.example.wallet.Wallet",
                "      protected void Wallet()",
                "      public static void install(byte[], short, byte)",
                "      public void process(javacard.framework.APDU)",
                "java.lang.Object"), all.subList(0, 5));
        assertTrue(all.contains("      public static final byte TYPE_DES"));
        assertTrue(all.contains("javacard.framework.Shareable"));
        List<String> natives = lines(new File(dir, "allnativemethods.list"));
        assertEquals("javacard.framework.APDU", natives.get(0));
        assertTrue(natives.contains("      public static native javacard.security.Key buildKey(byte, short, boolean)"));
        // With -a only the all-code and all-natives reports are written, not the usage lists.
        assertFalse(new File(dir, "usedbytecodes.list").exists());
    }

    @Test
    public void listFileNamesTheInputsAndTheReportFolder() throws Exception {
        File dir = tmp.newFolder("mask");
        copy(dir, with(API, "wallet.jca"));
        File lists = tmp.newFolder("lists");
        StringBuilder list = new StringBuilder();
        for (String name : with(API, "wallet.jca")) {
            // Names are separated by blank lines; the run still succeeds, so empty lines in the
            // list are skipped.
            list.append(new File(dir, name).getPath()).append("\n\n");
        }
        Files.write(new File(lists, "list.txt").toPath(), list.toString().getBytes());
        // With "@", the reports go beside the list file rather than beside the inputs.
        assertTrue(run(dir, "@" + new File(lists, "list.txt").getPath()).startsWith("0\n"));
        assertTrue(new File(lists, "usedbytecodes.list").exists());
        assertFalse(new File(dir, "usedbytecodes.list").exists());
    }

    @Test
    public void usageAndErrorsWriteNoReports() throws Exception {
        File dir = tmp.getRoot();
        copy(dir, with(API, "wallet.jca"));
        // (?s) lets .* span newlines; -help exits 0 and a run with no arguments exits 1, both
        // printing usage.
        assertTrue(run(dir, "-help").matches("0\nUsage: (?s).*"));
        assertTrue(run(dir).matches("1\nUsage: (?s).*"));

        assertTrue(run(dir, with(API, "missing.jca")).contains("missing.jca"));
        Files.write(new File(dir, "bad.jca").toPath(),
                ".package p { .aid 0x1:0x2:0x3:0x4:0x5; .version 1.0; .class public C 0 { @ } }".getBytes());
        assertTrue(run(dir, with(API, "bad.jca")).contains("ParseException"));
        Files.write(new File(dir, "bad.jca").toPath(),
                ".package p { .aid 0x1:0x2:0x3:0x4:0x5; .version 1.0; .class public C 0 { .method public m()V 0 { frob 1; } } }".getBytes());
        assertTrue(run(dir, with(API, "bad.jca")).contains("unknown instruction frob"));
        // Without javacard_framework.jca and javacardx_crypto.jca, the wallet's imports cannot all
        // be met.
        assertTrue(run(dir, "java_lang.jca", "javacard_security.jca", "wallet.jca")
                .contains("imported by com/example/wallet, is not among the inputs"));
        Files.write(new File(dir, "lone.jca").toPath(),
                ".package lone { .aid 0x1:0x2:0x3:0x4:0x5; .version 1.0; }".getBytes());
        // Even a package with no classes needs java/lang/Object among the inputs.
        assertTrue(run(dir, "lone.jca").contains("java/lang/Object is not among the inputs"));
        Files.write(new File(dir, "lone.jca").toPath(), (".package lone { .aid 0x1:0x2:0x3:0x4:0x5; .version 1.0;"
                + " .imports { 0xA0:0x0:0x0:0x0:0x62:0x0:0x1 1.0; } .constantPool { virtualMethodRef 0.9.0()V; } }").getBytes());
        // The message gives the package AID with each byte as two hex digits, then the class
        // token.
        assertTrue(run(dir, "java_lang.jca", "lone.jca").contains("virtual method reference 0xa0:0x00:0x00:0x00:0x62:0x00:0x01.9 at line 1 cannot be resolved"));
        // None of these failed or usage-only runs left any report in dir.
        assertFalse(new File(dir, "usedbytecodes.list").exists());
        assertFalse(new File(dir, "cryptoalgorithms.list").exists());
    }
}
