/*
 * Checks the crypto-algorithm report end to end, and the linked model it is built from. One test
 * runs the profiler in its own process through the MainTest helpers and compares
 * cryptoalgorithms.list whole. The other tests call link, which parses the API files and one test
 * file from src/test/resources/jca into a RomMask and links them. They then read the returned
 * package: resolved references and fixed-up offsets, the static results
 * CryptoCallAnalyzer.simulate leaves for one method, and switch targets.
 */
package com.sun.javacard.jcbytecodeprofiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.javacard.jcasm.ExceptionTableEntry;
import com.sun.javacard.jcasm.Field;
import com.sun.javacard.jcasm.Globals;
import com.sun.javacard.jcasm.InstrLookupSwitch;
import com.sun.javacard.jcasm.InstrTableSwitch;
import com.sun.javacard.jcasm.Instruction;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.Parser;
import com.sun.javacard.jcasm.Statement;
import com.sun.javacard.jcasm.StaticMethodRefInfo;
import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.CryptoCallAnalyzer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cryptoalgorithms.list, and the parsed and linked model that its look-back and simulator read.
 */
public class CryptoAlgorithmsTest {

    /**
     * A fresh folder for each test, so report files from one run never satisfy another test's
     * checks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cryptoListNamesEveryWayAnAlgorithmIsChosen() throws Exception {
        File dir = tmp.getRoot();
        // Main runs with dir as its working folder and gets bare file names, so the inputs must be
        // there; the report lands beside the last input, which is also dir.
        MainTest.copy(dir, MainTest.with(MainTest.API, "crypto.jca"));
        // run puts the exit status on the first line, so a "0\n" prefix means the profiler exited
        // with status 0.
        assertTrue(MainTest.run(dir, MainTest.with(MainTest.API, "crypto.jca")).startsWith("0\n"));
        // Compared as one list, so both order and content must match, including the line saying
        // not every algorithm could be determined.
        assertEquals(Arrays.asList(
                "* Please verify javacard.security.KeyBuilder algorithm use ",
                "ALG_TYPE_AES, MEMORY_TYPE_PERSISTENT,LENGTH_DES3_2KEY",
                "MessageDigest.ALG_SHA",
                "* Please verify javacard.security.MessageDigest algorithm use ",
                "MessageDigest.ALG_MD5",
                "* Please verify javacard.security.RandomData algorithm use ",
                "RandomData.ALG_PSEUDO_RANDOM",
                "* Unable to determine all crypto algorithms used",
                "* Please verify javacard.security.Signature algorithm use ",
                "Signature.ALG_RSA_SHA_PKCS1",
                "KeyBuilder.TYPE_DES",
                "CIPHER_DES_CBC, PAD_PKCS5",
                "ALG_SHA_256, SIG_CIPHER_RSA,PAD_PKCS1"),
                MainTest.lines(new File(dir, "cryptoalgorithms.list")));
    }

    static JCPackage parse(InputStream in) throws Exception {
        // Only parses one package declaration; nothing is linked, so references stay unresolved
        // until link.
        return new Parser(in).PackageDeclaration();
    }

    static JCMethod method(JCPackage p, String name) {
        // Looks only at the first class, with a key of class name, "/", then method name and
        // descriptor, e.g. "makeKey()V".
        JCClass c = p.classElements().nextElement();
        return c.methodSymbolTable.get(c.getName() + "/" + name);
    }

    /** Parses and links the API with the named test file; returns that file's package. */
    static JCPackage link(String last) throws Exception {
        // Globals.errors is static and accumulates across tests, so it is reset here so that the
        // check after linking counts only this link.
        Globals.errors = 0;
        RomMask mask = new RomMask();
        JCPackage p = null;
        // The API files come first and the named file last, so p is left holding the test file's
        // package.
        for (String name : MainTest.with(MainTest.API, last)) {
            p = parse(new FileInputStream(new File("src/test/resources/jca", name)));
            mask.addPackage(p);
        }
        MaskLinker.link(mask);
        assertEquals(0, Globals.errors);
        return p;
    }

    @Test
    public void linkedReferencesAndFixedUpOffsets() throws Exception {
        JCPackage crypto = link("crypto.jca");

        // an external reference, written with tokens, gets the callee's name and method
        Statement call = method(crypto, "makeKey()V").getStatements().elementAt(3);
        // Operand 0 of the invoke is a constant-pool reference; resolving it gives the method-ref
        // entry that linking has named.
        StaticMethodRefInfo info = (StaticMethodRefInfo) call.getInstruction().getOperand(0).resolve();
        assertEquals("javacard/security/KeyBuilder/buildKey(BSZ)Ljavacard/security/Key;", info.getName());
        // Resolving the entry again yields the target JCMethod, whose name matches the one the
        // entry was given.
        assertEquals(info.getName(), ((JCMethod) info.resolve()).getName());
        // an internal one keeps its qualified name
        Statement init = method(crypto, "install([BSB)V").getStatements().elementAt(2);
        assertEquals("com/example/crypto/CryptoUser/<init>()V",
                ((StaticMethodRefInfo) init.getInstruction().getOperand(0).resolve()).getName());

        JCMethod m = method(crypto, "initSignature(Z)V");
        assertEquals(2, m.stack);
        assertEquals(2, m.locals);
        assertEquals(2, m.getParams());
        Instruction ifeq = m.getStatements().elementAt(1).getInstruction();
        // Size 2 is the opcode plus a one-byte branch operand; the operand's value 11 comes from
        // linking.
        assertEquals(2, ifeq.size());
        assertEquals(11, ifeq.getOperand(0).getValue());
        ExceptionTableEntry handler = m.getExceptionTable().elements().nextElement();
        // Handler start, end and catch positions after fix-up are 6, 11 and 19.
        assertEquals(Arrays.asList(6, 11, 19),
                Arrays.asList(handler.startOffset, handler.endOffset, handler.catchOffset));
        assertNotNull(handler.catchType);
        Field counter = (Field) crypto.getConstantPoolEntry(8).resolve();
        // Constant-pool entry 8 must resolve to the very Field object held in the class's field
        // table, not a copy.
        assertSame(counter, crypto.classElements().nextElement().fieldSymbolTable
                .get("com/example/crypto/CryptoUser/counter"));
        assertTrue(counter.getDescriptor().isPrimitive());
        assertEquals("S", counter.getDescriptor().getDescriptorString());
    }

    /** Simulates one method: what it found, then whether that is all. */
    static List<String> simulate(JCPackage p, String name) {
        // The analyzer reports through static fields, so the names are copied into a new list
        // before the found-all flag is appended.
        CryptoCallAnalyzer.simulate(p.classElements().nextElement(), method(p, name));
        List<String> found = new ArrayList<String>(CryptoCallAnalyzer.cryptoAlgoNames);
        found.add(String.valueOf(CryptoCallAnalyzer.allCryptoAlgosFound));
        return found;
    }

    @Test
    public void theSimulatorFollowsBranchesIncrementsAndConversions() throws Exception {
        JCPackage p = link("simulator.jca");
        String digest = "* Please verify javacard.security.MessageDigest algorithm use ";
        // The last element is the found-all flag: "false" for loop and conversions, "true" for the
        // other three methods.
        assertEquals(Arrays.asList("MessageDigest.ALG_SHA", digest, "false"), simulate(p, "loop(S)V"));
        assertEquals(Arrays.asList("MessageDigest.ALG_SHA", digest, "true"), simulate(p, "fork(S)V"));
        assertEquals(Arrays.asList("MessageDigest.ALG_SHA", digest, "true"), simulate(p, "increments(I)V"));
        assertEquals(Arrays.asList("MessageDigest.ALG_MD5", digest, "false"), simulate(p, "conversions(S)V"));
        assertEquals(Arrays.asList("ALG_TYPE_AES, MEMORY_TYPE_TRANSIENT_RESET,LENGTH_DES3_2KEY",
                "* Please verify javacard.security.KeyBuilder algorithm use ", "true"), simulate(p, "transientKey(Z)V"));
    }

    @Test
    public void switchTargetsAreStatementIndices() throws Exception {
        // Statements come out as 0 sload_0, 1 stableswitch, 2 sload_0 (L1), 3 slookupswitch, 4
        // return (L2).
        JCPackage p = parse(new ByteArrayInputStream((".package p { .aid 0x1:0x2:0x3:0x4:0x5; .version 1.0;"
                + " .class public C 0 { .method public static m(S)V 0 { .stack 1; .locals 0;"
                + " sload_0; stableswitch L2 0 1 L1 L2; L1: sload_0; slookupswitch L1 1 7 L2; L2: return; } } }")
                .getBytes()));
        Vector<Statement> code = method(p, "m(S)V").getStatements();
        Statement[] statements = code.toArray(new Statement[0]);
        // With the statement array, labels resolve to statement indices: default L2 is 4, and
        // cases 0 and 1 go to L1 (2) and L2 (4).
        InstrTableSwitch table = new InstrTableSwitch(1, code.elementAt(1).getInstruction(), statements);
        assertEquals(4, table.dfl);
        assertEquals(Arrays.asList(2, 4), Arrays.asList(table.offsets[0], table.offsets[1]));
        InstrLookupSwitch lookup = new InstrLookupSwitch(3, code.elementAt(3).getInstruction(), statements);
        // The lookup default L1 is 2, and its single pair, key 7, targets L2, which is 4.
        assertEquals(2, lookup.dfl);
        assertEquals(1, lookup.offsets.length);
        assertEquals(4, lookup.offsets[0]);
        // The table switch takes 11 bytes: the opcode plus five two-byte values, namely default,
        // low, high and two offsets.
        assertEquals(1 + 2 * 5, code.elementAt(1).size());
    }
}
