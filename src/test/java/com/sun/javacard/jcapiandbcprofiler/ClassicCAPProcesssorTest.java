/*
 * Checks ClassicCAPProcesssor's four lists against CAP files that CapWriter builds in a temporary
 * folder. The Exp constants describe the imported packages, and applet() builds the shared sample
 * CAP. open() writes a CapWriter's files and reads them with the three API package names.
 * simulated() wraps one static method's code to test how the crypto arguments are traced.
 */
package com.sun.javacard.jcapiandbcprofiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.javacard.jcapiandbcprofiler.CapWriter.Exp;
import com.sun.javacard.offcardverifier.VerifierError;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassicCAPProcesssorTest {

    /**
     * Tokens follow declaration order. Superclasses are listed nearest first, and CapWriter walks
     * them to find inherited methods such as Object.equals.
     */
    static final Exp LANG = new Exp("java/lang", "A0000000620001").cls("Object").m("<init>()V", "equals(Ljava/lang/Object;)Z")
        .cls("Throwable", "java/lang/Object").cls("Exception", "java/lang/Throwable", "java/lang/Object");
    /**
     * AppletEvent has one virtual method, so Demo's interface table for it gets one token byte.
     */
    static final Exp FRAMEWORK = new Exp("javacard/framework", "A0000000620101")
        .cls("Applet", "java/lang/Object").m("<init>()V", "register()V")
        .cls("APDU", "java/lang/Object").m("getBuffer()[B")
        .iface("AppletEvent").m("uninstall()V")
        .iface("Shareable");
    /**
     * The two buildKey overloads take static tokens 0 and 1. The exported constants TYPE_DES 3 and
     * ALG_ECDSA_SHA 17 are the values the sample code pushes and the names the tests expect.
     */
    static final Exp SECURITY = new Exp("javacard/security", "A0000000620102").iface("Key")
        .cls("KeyBuilder", "java/lang/Object").b("TYPE_DES", 3)
        .m("static buildKey(BSZ)Ljavacard/security/Key;", "static buildKey(BBSZ)Ljavacard/security/Key;")
        .cls("Signature", "java/lang/Object").b("ALG_ECDSA_SHA", 17)
        .m("static getInstance(BZ)Ljavacard/security/Signature;");
    static final Exp CRYPTO = new Exp("javacardx/crypto", "A0000000620201")
        .cls("Cipher", "java/lang/Object").m("static getInstance(BBZ)Ljavacardx/crypto/Cipher;");
    /**
     * Dotted names of the packages treated as API, given to every processor opened here.
     */
    static final String[] API = {"javacard.framework", "javacard.security", "javacardx.crypto"};

    /**
     * Operands for invokestatic, in CapWriter's "pkg/Class.name(desc)" form.
     */
    static final String BUILD_KEY = "javacard/security/KeyBuilder.buildKey(BSZ)Ljavacard/security/Key;";
    static final String SIGNATURE = "javacard/security/Signature.getInstance(BZ)Ljavacard/security/Signature;";
    static final String CIPHER = "javacardx/crypto/Cipher.getInstance(BBZ)Ljavacardx/crypto/Cipher;";
    /** sign(B)V with the algorithm taken from its parameter, or stored in a local first. */
    static final String FROM_PARAMETER = "sload_1, sconst_0, invokestatic " + SIGNATURE + ", pop, return";
    /**
     * sign(B)V is virtual, so slot 0 is this and slot 1 is the byte parameter that FROM_PARAMETER
     * loads. Slot 2 is its one extra local, where FROM_LOCAL stores 17.
     */
    static final String FROM_LOCAL = "bspush 17, sstore_2, sload_2, sconst_0, invokestatic " + SIGNATURE
        + ", pop, return";
    static final String UNABLE = ClassicCAPProcesssor.UNABLE_TO_DETERMINE_CRYPTO_ALGOS;
    /**
     * The entry every crypto list in these tests ends with.
     */
    static final String LAST = "List created from a different jar file";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This import order gives package indices LANG 0, FRAMEWORK 1, SECURITY 2 and CRYPTO 3 in
     * class references.
     */
    static CapWriter cap() {
        return new CapWriter("com/example/demo", LANG, FRAMEWORK, SECURITY, CRYPTO);
    }

    /** An applet that implements an API interface and calls crypto factories. */
    static CapWriter applet(String sign) {
        // Demo extends Applet and implements AppletEvent. Inside a handler for Exception, process
        // calls getBuffer, buildKey with 3, 64 and false, and Cipher.getInstance with 4, 1 and
        // false. sign gets the code passed in.
        return cap().cls("Demo", "javacard/framework/Applet", "javacard/framework/AppletEvent")
            .method("uninstall()V", 0, 0, "return")
            .method("process(Ljavacard/framework/APDU;)V", 3, 0,
                "start: aload_1, invokevirtual javacard/framework/APDU.getBuffer()[B, pop,"
                + " bspush 3, sspush 64, sconst_0, invokestatic " + BUILD_KEY + ", pop,"
                + " bspush 4, sconst_1, sconst_0, invokestatic " + CIPHER + ", pop,"
                + " end: return, catch: pop, return")
            .handler("start", "end", "catch", "java/lang/Exception")
            .method("sign(B)V", 2, 1, sign);
    }

    ClassicCAPProcesssor open(CapWriter w) throws Exception {
        // Writes into the rule's temporary folder, so every test gets fresh files.
        File cap = w.write(tmp.getRoot());
        return new ClassicCAPProcesssor(cap, w.exportFiles, new Vector<String>(Arrays.asList(API)));
    }

    @Test
    public void listsTheBytecodesUsedAndAllOthersAsUnused() throws Exception {
        ClassicCAPProcesssor p = open(applet(FROM_PARAMETER));
        // Expected in order of first appearance, with methods in declaration order: uninstall's
        // return, then process, then sign's sload_1.
        List<String> used = Arrays.asList("return", "aload_1", "invokevirtual", "pop", "bspush", "sspush",
            "sconst_0", "invokestatic", "sconst_1", "sload_1");
        assertEquals(used, p.listUsedByteCodes());
        Vector<String> unused = p.listUnUsedByteCodes();
        // 187 is the number of mnemonics the processor reports in all; every one not used is
        // listed as unused, and none is null.
        assertEquals(187 - used.size(), unused.size());
        assertTrue(Collections.disjoint(used, unused));
        assertFalse(unused.contains(null));
        assertTrue(unused.containsAll(Arrays.asList("nop", "getfield_i_this", "impdep2")));
    }

    @Test
    public void listsTheApiClassesWithTheMembersUsed() throws Exception {
        // Classes come sorted by dotted name, each followed by its used members indented six
        // spaces. AppletEvent shows uninstall because Demo implements it; Applet, only extended,
        // shows none.
        assertEquals("javacard.framework.APDU\n"
            + "      getBuffer()[B\n"
            + "javacard.framework.Applet\n"
            + "javacard.framework.AppletEvent\n"
            + "      uninstall()V\n"
            + "javacard.security.KeyBuilder\n"
            + "      buildKey(BSZ)Ljavacard/security/Key;\n"
            + "javacard.security.Signature\n"
            + "      getInstance(BZ)Ljavacard/security/Signature;\n"
            + "javacardx.crypto.Cipher\n"
            + "      getInstance(BBZ)Ljavacardx/crypto/Cipher;\n",
            open(applet(FROM_PARAMETER)).listUsedJCAPI().toString());
    }

    @Test
    public void listsAMethodThatAnApiClassInherits() throws Exception {
        // equals is declared in java/lang/Object, yet the call is listed under KeyBuilder, the
        // class the operand names.
        CapWriter w = cap().cls("Demo", "javacard/framework/Applet").method("same()V", 2, 0,
            "aload_0, aload_0, invokevirtual javacard/security/KeyBuilder.equals(Ljava/lang/Object;)Z, pop, return");
        assertEquals("javacard.framework.Applet\njavacard.security.KeyBuilder\n      equals(Ljava/lang/Object;)Z\n",
            open(w).listUsedJCAPI().toString());
    }

    @Test
    public void namesConstantAlgorithmsAndFlagsOneFromAParameter() throws Exception {
        // Called twice to show that a second call returns the same list. UNABLE comes first
        // because sign passes its parameter on to getInstance.
        ClassicCAPProcesssor p = open(applet(FROM_PARAMETER));
        assertEquals(Arrays.asList(UNABLE, "TYPE_DES", "CIPHER_DES_ECB, PAD_NOPAD", LAST), p.listUsedCryptoAlgos());
        assertEquals(Arrays.asList(UNABLE, "TYPE_DES", "CIPHER_DES_ECB, PAD_NOPAD", LAST), p.listUsedCryptoAlgos());
    }

    @Test
    public void theSimulatorNamesAnAlgorithmStoredInALocal() throws Exception {
        // 17 stored in a local and loaded back is still traced to ALG_ECDSA_SHA, after a line
        // asking to verify Signature's use.
        assertEquals(Arrays.asList("* Please verify javacard.security.Signature algorithm use ", "ALG_ECDSA_SHA",
            "TYPE_DES", "CIPHER_DES_ECB, PAD_NOPAD", LAST), open(applet(FROM_LOCAL)).listUsedCryptoAlgos());
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingCapFileIsNotFound() throws Exception {
        // The constructor throws for a CAP path that does not exist.
        new ClassicCAPProcesssor(new File(tmp.getRoot(), "none.cap"), new Vector<File>(), new Vector<String>());
    }

    @Test
    public void theSimulatorFollowsConstructorsLoopsAndExceptionHandlers() throws Exception {
        // Covers a constructor's invokespecial, a backward branch with the extended header, and a
        // catch-all handler. The catch block runs only through the handler and reads locals set
        // before the try.
        CapWriter w = cap().cls("Demo", "javacard/framework/Applet")
            .method("<init>()V", 2, 1, "aload_0, invokespecial javacard/framework/Applet.<init>()V,"
                + " bspush 17, sstore_1, sload_1, sconst_0, invokestatic " + SIGNATURE + ", pop, return")
            // max_stack 16 takes the extended method header
            .method("loop()V", 16, 2, "bspush 3, sstore_1, sconst_2, sstore_2, loop: sinc 2 -1, sload_2,"
                + " ifne loop, sload_1, sspush 64, sconst_0, invokestatic " + BUILD_KEY + ", pop, return")
            .method("guarded()V", 3, 2, "bspush 4, sstore_1, sconst_1, sstore_2, try: sconst_0, pop,"
                + " end: return, catch: pop, sload_1, sload_2, sconst_0, invokestatic " + CIPHER + ", pop, return")
            .handler("try", "end", "catch", null);
        Vector<String> algos = open(w).listUsedCryptoAlgos();
        assertTrue(algos.toString(), algos.containsAll(Arrays.asList("ALG_ECDSA_SHA", "TYPE_DES",
            "CIPHER_DES_ECB, PAD_NOPAD")));
        assertFalse(algos.contains(UNABLE));
    }

    /** The crypto algorithms that the simulator finds in one static method. */
    Vector<String> simulated(String sig, int maxLocals, String code) throws Exception {
        // The short pushed just before sign becomes getInstance's algorithm, and sconst_0 its
        // boolean; every method here gets max stack 3.
        String sign = "sconst_0, invokestatic " + SIGNATURE + ", pop, return";
        return open(cap().cls("Demo", "javacard/framework/Applet").method(sig, 3, maxLocals, code.replace("sign", sign)))
            .listUsedCryptoAlgos();
    }

    @Test
    public void theSimulatorTracksIntsIncrementsAndBranches() throws Exception {
        List<String> found = Arrays.asList("* Please verify javacard.security.Signature algorithm use ", "ALG_ECDSA_SHA", LAST);
        // the short of an int is its low half
        assertEquals(found, simulated("static convert()V", 0, "bspush 17, s2i, i2s, sign"));
        // an increment of a parameter, and of a loop counter, then a constant from a local
        assertEquals(found, simulated("static count(I)V", 1, "iinc 0 1, bspush 17, sstore_2, sload_2, sign"));
        // With no parameters, istore_0 fills slots 0 and 1 with the int counter, and slot 2 holds
        // the constant.
        assertEquals(found, simulated("static loop()V", 3, "sconst_0, s2i, istore_0, loop: iinc 0 1, iload_0, i2s,"
            + " ifne loop, bspush 17, sstore_2, sload_2, sign"));
        // the increment on the branch taken leaves the other branch's constant alone
        assertEquals(found, simulated("static fork(B)V", 1, "bspush 17, sstore_1, sload_0, ifne inc, sload_1, sign,"
            + " inc: sinc 1 1, return"));
        // a parameter through an int, or two constants that meet, are unknown
        assertEquals(Arrays.asList(UNABLE, LAST), simulated("static convert(B)V", 0, "sload_0, s2i, i2s, sign"));
        // The paths store 17 and 10 in slot 1 before other, and the list reports UNABLE along with
        // the verify line and the name for 17.
        assertEquals(Arrays.asList(UNABLE, found.get(0), found.get(1), LAST), simulated("static pick(B)V", 1, "bspush 17, sstore_1, sload_0, ifne other,"
            + " bspush 10, sstore_1, other: sload_1, sign"));
    }

    @Test
    public void namesTheFlexibleKeyBuilderFromConstantsAndFromLocals() throws Exception {
        String buildKey = "invokestatic javacard/security/KeyBuilder.buildKey(BBSZ)Ljavacard/security/Key;";
        // Uses the BBSZ overload, static token 1. constants() and locals() pass the same values 1,
        // 0, 64 and false, directly or through locals 1 and 2; transient() differs only in the
        // second argument, 2.
        CapWriter w = cap().cls("Demo", "javacard/framework/Applet")
            .method("constants()V", 4, 0, "sconst_1, sconst_0, sspush 64, sconst_0, " + buildKey + ", pop, return")
            .method("locals()V", 4, 2, "sconst_1, sstore_1, sspush 64, sstore_2, sload_1, sconst_0, sload_2,"
                + " sconst_0, " + buildKey + ", pop, return")
            .method("transient()V", 4, 0, "sconst_1, sconst_2, sspush 64, sconst_0, " + buildKey + ", pop, return");
        // The persistent entry appears once, although two methods produce it.
        assertEquals(Arrays.asList("* Please verify javacard.security.KeyBuilder algorithm use ",
            "ALG_TYPE_DES, MEMORY_TYPE_PERSISTENT,LENGTH_DES", "ALG_TYPE_DES, MEMORY_TYPE_TRANSIENT_DESELECT,LENGTH_DES", LAST),
            open(w).listUsedCryptoAlgos());
    }

    @Test
    public void readsAbstractClassesAndInterfacesOfTheCap() throws Exception {
        // An interface extending Shareable and a class with an abstract method. run() has no code,
        // so only stop's bytecodes count, and the API classes are just the superclass and the
        // superinterface.
        CapWriter w = cap().iface("Callback", "javacard/framework/Shareable")
            .cls("Base", "javacard/framework/Applet")
            .method("abstract run()V", 0, 0, "")
            .method("stop()V", 1, 0, "sconst_1, pop, return");
        ClassicCAPProcesssor p = open(w);
        assertEquals(Arrays.asList("sconst_1", "pop", "return"), p.listUsedByteCodes());
        assertEquals("javacard.framework.Applet\njavacard.framework.Shareable\n", p.listUsedJCAPI().toString());
    }

    @Test
    public void aMalformedCapLeavesNothingOfTheOneBefore() throws Exception {
        open(applet(FROM_PARAMETER));
        File bad = tmp.newFile("bad.cap");
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        // The constructor accepts a three-byte file, and the failure comes only when
        // listUsedByteCodes reads it and throws VerifierError.
        ClassicCAPProcesssor p = new ClassicCAPProcesssor(bad, new Vector<File>(), new Vector<String>());
        try {
            p.listUsedByteCodes();
            fail();
        } catch (VerifierError expected) {
        }
    }
}
