/*
 * Profiles a Java Card CAP file, reporting which opcodes it uses and which it does not, which API
 * classes and members it references, and which crypto algorithms it requests. The constructor
 * passes the file to Verifier.verifyCap with the export files, and the Cap accessors are then
 * read. The first call to any list method runs processCAP once, guarded by capProcessed. That pass
 * scans the constant pool, then each class's method bytecodes and its superclass and interface
 * chain. Results accumulate in shared vectors and a UsedAPI object. Crypto arguments are read from
 * constant pushes just before each factory call; when that fails, CryptoCallAnalyzer simulates the
 * method and its findings are merged.
 */
package com.sun.javacard.jcapiandbcprofiler;

import com.sun.javacard.jcbytecodeprofiler.CryptoAlgorithmInfo;
import com.sun.javacard.offcardverifier.Cap;
import com.sun.javacard.offcardverifier.ClassDescriptor;
import com.sun.javacard.offcardverifier.ClassInfo;
import com.sun.javacard.offcardverifier.Classref;
import com.sun.javacard.offcardverifier.ConstantPoolEntry;
import com.sun.javacard.offcardverifier.ExnHandler;
import com.sun.javacard.offcardverifier.ExnHandlerInfo;
import com.sun.javacard.offcardverifier.ImplementedInterface;
import com.sun.javacard.offcardverifier.Instr;
import com.sun.javacard.offcardverifier.MethodDescriptor;
import com.sun.javacard.offcardverifier.MethodInfo;
import com.sun.javacard.offcardverifier.Safeptr;
import com.sun.javacard.offcardverifier.TypeClass;
import com.sun.javacard.offcardverifier.TypeMethod;
import com.sun.javacard.offcardverifier.Verifier;
import com.sun.javacard.offcardverifier.exportfile.EfClass;
import com.sun.javacard.offcardverifier.exportfile.EfField;
import com.sun.javacard.offcardverifier.exportfile.EfMethod;
import com.sun.javacard.offcardverifier.exportfile.ExportFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class ClassicCAPProcesssor {

    /**
     * Marker added at the front of usedCryptoAlgos when a simulation reports that it could not
     * find all the algorithms a call may use.
     */
    public static final String UNABLE_TO_DETERMINE_CRYPTO_ALGOS =
	"* Unable to determine all crypto algorithms used";
    /**
     * Each entry is {package token, class token, method token, look-back or negative marker}.
     * Entries are added by checkAPICryptoMethod during the constant pool scan and matched against
     * invokestatic instructions during the bytecode scan, so that scan has to run first.
     */
    Vector<int []> cryptoMethodFinderPattern =  new Vector<int []> ();
    /**
     * Opcode names in first-seen order, without duplicates; unUsedByteCodes receives every other
     * named opcode once the pass ends.
     */
    private Vector<String> usedByteCodes = new Vector<String>();
    private Vector<String> unUsedByteCodes = new Vector<String>();
    /**
     * Algorithm descriptions, without duplicates: look-back results are appended, while simulation
     * results and the marker are inserted at index 0.
     */
    private Vector<String> usedCryptoAlgos = new Vector<String>();
    private UsedAPI usedAPI = new UsedAPI();
    /**
     * Set once any list method has run processCAP; later calls return the accumulated results
     * without rescanning.
     */
    private boolean capProcessed = false;
    /**
     * Package-name prefixes; a class counts as API when its dotted name starts with any of them.
     */
    private Vector<String> apiPkgsList ;
    /**
     * Look-back counts the constant pushes backward from a call. Arguments are pushed in order, so
     * for Cipher.getInstance(BBZ) the boolean is 1 back, the padding byte 2 back and the cipher
     * byte 3 back.
     */
    private static final int LOOK_BACK_FOR_CIPHER_GET_INSTNACE_CIPHER = 3;
    private static final int LOOK_BACK_FOR_CIPHER_GET_INSTNACE_PAD = 2;
    /**
     * For buildKey(BBSZ) and Signature.getInstance(BBBZ), four arguments precede the call: counts
     * 4, 3 and 2 select the first three, and the trailing boolean at 1 is never read.
     */
    private static final int LOOK_BACK_FOR_KEY_BUILDER_ALGORITHM = 4;
    private static final int LOOK_BACK_FOR_KEY_BUILDER_MEM = 3;
    private static final int LOOK_BACK_FOR_KEY_BUILDER_LENGTH = 2;
    private static final int LOOK_BACK_FOR_SIGNATURE_MD_ALGO = 4;
    private static final int LOOK_BACK_FOR_SIGNATURE_CIPHER_ALGO = 3;
    private static final int LOOK_BACK_FOR_SIGNATURE_PAD_ALGO = 2;

    /**
     * Any exception thrown by verification is printed and not rethrown, and the stream is closed
     * either way. A missing file still throws from the FileInputStream constructor before
     * verification starts.
     */
    public ClassicCAPProcesssor(File capFile, Vector<File>exportFiles, Vector<String> apiPkgList) throws Exception{
	FileInputStream fis = new FileInputStream(capFile);
	assert (fis !=null);
	assert (exportFiles != null);
	try {
	    Verifier.verifyCap(fis, null, exportFiles);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    fis.close();
	}
      	this.apiPkgsList = apiPkgList;
    }

    /**
     * Plain prefix test with no package-boundary check: the prefix "javacard.security" matches
     * "javacard.security.KeyBuilder". An empty list never matches.
     */
    private boolean isApiClass(String className) {
	for(String apiPkgName: apiPkgsList) {
	    if(className.startsWith(apiPkgName)) {
		return true;
	    }
	}
	return false;
    }


    // The last value is the look-back count of the algorithm argument,
    // or a negative marker for the flexible getInstance/buildKey variants:
    // -1 KeyBuilder, -2 Signature, -3 Cipher
    void checkAPICryptoMethod(int pkgToken, int classToken, int methodToken, String fullMethodNameAndSig) {
	// Compares the dotted class name plus the method name and descriptor against fixed factory
	// signatures; names not in the list add nothing. A positive last value is the look-back to the
	// algorithm byte. For MessageDigest.getInstance(BZ) the boolean sits 1 back, so the byte sits
	// 2 back; RandomData.getInstance(B) takes a single argument, giving 1.
	if(fullMethodNameAndSig.equals("javacard.security.KeyBuilder.buildKey(BSZ)Ljavacard/security/Key;")) {
	    cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 3});
	} else
	    if(fullMethodNameAndSig.equals("javacard.security.KeyBuilder.buildKey(BBSZ)Ljavacard/security/Key;")) {
		cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, -1});
	    }else
		if(fullMethodNameAndSig.equals("javacard.security.MessageDigest.getInstance(BZ)Ljavacard/security/MessageDigest;")) {
		    cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
		} else
		    if(fullMethodNameAndSig.equals("javacard.security.MessageDigest.getInitializedMessageDigestInstance(BZ)Ljavacard/security/InitializedMessageDigest;")) {
			cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
		    } else
			if(fullMethodNameAndSig.equals("javacard.security.Signature.getInstance(BZ)Ljavacard/security/Signature;")) {
			    cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
			}
			else
			    if(fullMethodNameAndSig.equals("javacard.security.Signature.getInstance(BBBZ)Ljavacard/security/Signature;")) {
				cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, -2});
			    }
			    else
				if(fullMethodNameAndSig.equals("javacard.security.Checksum.getInstance(BZ)Ljavacard/security/Checksum;")) {
				    cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
				}
				else
				    if(fullMethodNameAndSig.equals("javacard.security.KeyAgreement.getInstance(BZ)Ljavacard/security/KeyAgreement;")) {
					cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
				    }
				    else
					if(fullMethodNameAndSig.equals("javacard.security.RandomData.getInstance(B)Ljavacard/security/RandomData;")) {
					    cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 1});
					}
					else 
					    if(fullMethodNameAndSig.equals("javacard.security.KeyPair.<init>(BS)V")) {
						cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
					    } else 
						if(fullMethodNameAndSig.equals("javacardx.crypto.Cipher.getInstance(BZ)Ljavacardx/crypto/Cipher;")) {
						    cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, 2});
						} else
						    if(fullMethodNameAndSig.equals("javacardx.crypto.Cipher.getInstance(BBZ)Ljavacardx/crypto/Cipher;")) {
							cryptoMethodFinderPattern.add (new int [] {pkgToken, classToken, methodToken, -3});
						    }
    }
    
    /**
     * Visits every constant pool entry and records references into API classes. Tag 1 records the
     * class alone, tags 2 to 4 record a field or method by virtual token, and tags 5 and 6 record
     * static members; any other tag is ignored.
     */
    private void processConstantPool() {

	int entryCount = Cap.ConstantPool.count ();
	for(int i =0; i < entryCount; i++ ) {
	    ConstantPoolEntry entry = Cap.ConstantPool.entry (i);
	    int tag = entry.tag ();
	    int classref;
	    EfClass ec;
	    switch (tag) {
	    case 1: // class reference
		classref = entry.classRef ();
		if (Classref.isExternal (classref)) {
		    ec = Classref.checkExternal (classref);

		    if(isApiClass(ec.toString ())) {
			usedAPI.add(ec.toString(), null);
		    }
		}
		break;
	    case 2: // instance field reference
	    case 3: // virtual method reference
	    case 4: // super method reference
		// Instance fields, virtual methods and super methods share one layout, a class reference
		// plus a token.
		classref = entry.classRefVirtualRef ();
		if (Classref.isExternal (classref)) {
		    ec = Classref.checkExternal (classref);
		    if(isApiClass(ec.toString ())) {
			if (tag == 2) {
			    EfField ef = ec.getFieldForTokenAndFlag(entry.tokenVirtualRef(), false);
			    usedAPI.add(ec.toString(), ef.toString());
			} else {
			    EfMethod em = ec.getMethodForTokenAndFlag(entry.tokenVirtualRef(), false);
			    // A null result means the token is not declared in this class itself, so the
			    // lookup moves on to its superclasses.
			    if (em == null) {
				// an inherited method: its token is declared in a superclass
				em = ec.getMethodFromSupers(entry.tokenVirtualRef(), false);
			    }
			    usedAPI.add(ec.toString(), em.toString());
			}
		    } 
		}
		break;
	    case 5: // static field reference
	    case 6: // static method reference
		// External static references name their class by package and class token, resolved through
		// the export file the Import component maps to that package.
		if (entry.isExternalStaticRef()) {
		    int pkgTok = entry.externalStaticRefPackageToken();
		    int classToken = entry.externalStaticRefClassToken();
		    ExportFile ef = Cap.Import.exportfileForPackageToken (pkgTok);
		    ec = ef.findClassByToken( (short)  entry.externalStaticRefClassToken());
		    if(isApiClass(ec.toString ())) {			
			if (tag == 5) {
			    EfField afield = ec.getFieldForTokenAndFlag(entry.tokenStaticRef(), true);
			    usedAPI.add(ec.toString(), afield.toString());
			} else {
			    EfMethod em = ec.getMethodForTokenAndFlag(entry.tokenStaticRef(), true);
			    // Registers any static API method that matches a crypto factory signature, keyed
			    // by tokens, so invokestatic instructions that reach it can be matched later.
			    checkAPICryptoMethod(pkgTok, classToken, entry.tokenStaticRef(), ec.toString()+"."+em.name()+em.sig());
			    usedAPI.add(ec.toString(), em.toString());
			}
		    }
		}
	    }
	}
    }
    
    /**
     * For each exception handler of a method, prepends an ExnHandler to every instruction whose
     * offset lies in [start, end). The handler offset is stored relative to the method start, so
     * an instruction at startCode.ofs + 5 is instrs[5]. Handlers added later become the head of
     * each instruction's chain.
     */
    private static void addExnHandlers (Safeptr startCode, Instr [] instrs,
	    int firstExnHandler, int numExnHandlers)
    {
	for (int i = 0; i < numExnHandlers; i++ ) {
	    ExnHandlerInfo exn = Cap.Method.exceptionHandler (firstExnHandler + i);
	    Safeptr startPc = Cap.Method.methodCode (exn.startOffset ());
	    Safeptr endPc = Cap.Method.methodCode (exn.endOffset ());
	    Safeptr handlerPc = Cap.Method.methodCode (exn.handlerOffset ());
	    int hdlrType = exn.catchType ();
	    int hdlrClass;
	    // A catch type of 0 is a catch-all handler and is recorded as catching Throwable; any
	    // other value is a constant pool index of a class reference.
	    if (hdlrType != 0) {
		hdlrClass = Cap.ConstantPool.entry (hdlrType).classRef ();
	    } else {
		hdlrClass = Classref.Throwable;
	    }

	    for (int j = startPc.ofs; j < endPc.ofs; j++ ) {
		Instr instr = instrs [j - startCode.ofs];
		if (instr != null) {
		    instr.handler = new ExnHandler (
			    handlerPc.ofs - startCode.ofs,
			    hdlrClass, instr.handler);
		}
	    }
	}
    }
    
    /**
     * For each concrete method of a class, reads the method header, decodes the bytecode and
     * records opcode names, API interface calls and crypto factory calls.
     */
    private void processMethodComponent(ClassDescriptor cdesc) {
	int methodCount =  cdesc.methodCount ();
	for(int i = 0; i < methodCount; i++) {
	    MethodDescriptor md = cdesc.methodDescr (i);
	    TypeMethod mty = TypeMethod.parseCap (Cap.TypeDescr.at (md.type ()));
	    int flags = md.flags ();
	    // 0x80: constructor
	    boolean isInit = (flags & 0x80) != 0;
	    TypeClass tySelf;
	    // 0x08: static
	    if ( (flags & 0x08) == 0) {
		tySelf = new TypeClass (cdesc.thisClass ());
	    } else {
		tySelf = null;
	    }
	    
	    // 0x40: abstract, no bytecode to inspect
	    if ( (flags & 0x40) == 0x40)
		continue;
	    
	    MethodInfo mi = Cap.Method.methodInfo (md.methodOffset ());
	    int methodFlagFromCap = mi.flags ();
	    // 0x08: extended method header
	    boolean isExtended =                        
		(methodFlagFromCap & 0x08) == 0x08;
	    Safeptr byteCodesFromCAP;
	    int maxStack;
	    int maxLocals;
	    Safeptr startCode;
	    // Headers come in two sizes; both add the argument count to the locals count, so maxLocals
	    // covers arguments plus locals. For example, 3 locals and 2 arguments give 5.
	    if (isExtended) {
		byteCodesFromCAP = mi.bytecodeExtended ();
		maxStack = mi.maxStackExtended ();
		int numParams = mi.numArgsExtended ();                        
		maxLocals = mi.maxLocalsExtended () + numParams;
		startCode = mi.bytecodeExtended ();
	    } else {
		byteCodesFromCAP = mi.bytecodeCompact ();
		maxStack = mi.maxStackCompact ();
		int numParams = mi.numArgsCompact ();
		maxLocals = mi.maxLocalsCompact () +numParams;
		startCode = mi.bytecodeCompact ();
	    }

	    // The array is indexed by byte offset from the start of the code; only offsets where an
	    // instruction starts hold one, which is why the loop steps by each instruction's length.
	    Instr [] instrs = Instr.instrsBetween (byteCodesFromCAP, md.bytecodeCount ());

	    for(int j = 0; j < instrs.length; j += instrs[j].length ()) {

		String instructionName = Instr.instrName [instrs[j].opcode];
		if(!usedByteCodes.contains (instructionName))
		    usedByteCodes.add (instructionName);

		if (instrs[j].opcode == 142) { // invokeinterface
		    // For invokeinterface, arg is the constant pool index of the interface and arg2 is the
		    // method token within it.
		    ConstantPoolEntry cpe = Cap.ConstantPool.entry(instrs [j].arg);
		    int interfaceRef = cpe.classRef ();
		    if (Classref.isExternal (interfaceRef)) {
			EfClass ec = Classref.checkExternal (interfaceRef);
			if(isApiClass(ec.toString ())) {
			    int token = instrs [j].arg2;
			    EfMethod m = ec.getMethodForTokenAndFlag (token, false);
			    if (m == null) {
				// Check super class properties
				m = ec.getMethodFromSupers (token, false);
			    }
			    if (m != null) {
				usedAPI.add(ec.toString (), m.toString ());
			    } 
			}
		    }
		} else
		    if (instrs[j].opcode == 141) { // invokestatic
			ConstantPoolEntry cpe = Cap.ConstantPool.entry (instrs[j].arg);
			if (cpe.isExternalStaticRef()) {

			    // A call matches a pattern only if its package, class and method tokens all match
			    // the values registered during the constant pool scan.
			    for(int [] entry:cryptoMethodFinderPattern) {

				if(entry[0] == cpe.externalStaticRefPackageToken () &&
					entry[1] == cpe.externalStaticRefClassToken () &&
					entry[2] == cpe.tokenStaticRef ()) {

				    // Reading the arguments from the preceding constant pushes is tried first; a
				    // false result means they could not be resolved that way, so the method is
				    // simulated.
				    boolean result = listCryptoAlgorithmUsed (instrs, entry, j);
				    if(!result) {
					// we need to call the simulator

					CryptoCallAnalyzer.ccp = this;
					// Handlers are attached only before a simulation; the look-back path never
					// reads them.
					int firstExnHandler = md.exnHandlerIndex ();
					int numExnHandlers = md.exnHandlerCount ();
					addExnHandlers (startCode, instrs,
						firstExnHandler, numExnHandlers);
					// A simulation that throws still leaves partial results in the analyzer; both
					// catch blocks merge those results at the front of the list.
					try {
					    CryptoCallAnalyzer.simulate (instrs, maxStack, maxLocals, mty, tySelf, isInit, new TypeClass (cdesc.thisClass()), md);
					} catch (Exception e) {
					    for(String algoName: CryptoCallAnalyzer.cryptoAlgoNames) {
						if(!usedCryptoAlgos.contains(algoName)) {
						    usedCryptoAlgos.add(0, algoName);
						}
					    }

					    if(!CryptoCallAnalyzer.allCryptoAlgosFound) {
						if(!usedCryptoAlgos.contains(UNABLE_TO_DETERMINE_CRYPTO_ALGOS))
						    usedCryptoAlgos.add(0, UNABLE_TO_DETERMINE_CRYPTO_ALGOS);
					    }
					} catch (Throwable e) {
					    for(String algoName: CryptoCallAnalyzer.cryptoAlgoNames) {
						if(!usedCryptoAlgos.contains(algoName)) {
						    usedCryptoAlgos.add(0, algoName);
						}
					    }

					    if(!CryptoCallAnalyzer.allCryptoAlgosFound) {
						if(!usedCryptoAlgos.contains(UNABLE_TO_DETERMINE_CRYPTO_ALGOS))
						    usedCryptoAlgos.add(0,UNABLE_TO_DETERMINE_CRYPTO_ALGOS);
					    }
					    
					}
					// Runs whether or not the simulation threw; the contains checks keep names
					// already merged in a catch block from appearing twice.
					for(String algoName: CryptoCallAnalyzer.cryptoAlgoNames) {
					    if(!usedCryptoAlgos.contains(algoName)) {
						usedCryptoAlgos.add(0, algoName);
					    }
					}
					
					if(!CryptoCallAnalyzer.allCryptoAlgosFound) {
					    if(!usedCryptoAlgos.contains(UNABLE_TO_DETERMINE_CRYPTO_ALGOS))
						usedCryptoAlgos.add(0,UNABLE_TO_DETERMINE_CRYPTO_ALGOS);
					}
				    }
				}
			    }
			}
		    }
	    }
	}
    } //processMethodComponent

    /**
     * Only short constant pushes may stand between an argument and the call; any other
     * instruction, such as a local load, makes the look-back give up.
     */
    boolean isValidIntermediateInstruction(Instr anInstr) {

	switch (anInstr.opcode) {
	case 3:  // sconst_0
	case 4:  // sconst_1
	case 5:  // sconst_2
	case 6:  // sconst_3
	case 7:  // sconst_4
	case 8:  // sconst_5
	case 16: // bspush
	case 17: // sspush
	    return true;
	default:
	    return false;
	}
    }
    
    /**
     * Walks backward from the call, skipping null slots inside multi-byte instructions, and
     * returns the lookback-th instruction. Example: bspush at offsets 9 and 10, sconst_0 at 11 and
     * the call at 12 with lookback 2: slot 11 counts 1, slot 10 is null and skipped, slot 9 counts
     * 2, so the bspush is returned.
     */
    Instr getInstr(int index, int lookback, Instr [] instrs) {
	int i = 1;
	int count = 0;

	while (count < lookback) {
	    if (instrs[index - i] == null) {
		i++;
		continue;
	    }
	    if (!isValidIntermediateInstruction (instrs[index - i])) return null;
	    count ++;
	    if(count==lookback) break;
	    i++;
	}
	return instrs[index - i];
    }


    /**
     * Marker -1 routes to the KeyBuilder reader, -2 to the Signature reader and -3 to the Cipher
     * reader. Any other value is a single look-back, resolved against the class named by the
     * entry's tokens.
     */
    boolean listCryptoAlgorithmUsed(Instr [] instrs, int [] info, int index ) {

	switch(info[3]) {
	case -2:
	    return listFlexSignatureAlgorithms (instrs, index, info[0], info[1]);
	case -3:
	    return listFlexCipherAlgorithms (instrs, index, info[0], info[1]);
	case -1:
	    return listFlexKeyBuilderAlgorithms (instrs, index, info[0], info[1]);
	default:	    
	    String name = getConstantFieldName(getInstr(index, info[3] , instrs), info[0], info[1], CryptoAlgorithmInfo.TYPE_NON_FLEX);
	    if(name == null ) return false;
	    if(!usedCryptoAlgos.contains (name)) {
		usedCryptoAlgos.add (name);
	    }
	    return true;
	}
    }

    /**
     * Both values are looked up as Cipher constants and joined as "cipher, padding"; if either
     * cannot be resolved, the call goes to the simulator.
     */
    boolean listFlexCipherAlgorithms(Instr [] instrs, int index, int pkgToken, int classToken) {
	Instr instrForCipher = getInstr(index, LOOK_BACK_FOR_CIPHER_GET_INSTNACE_CIPHER, instrs);
	Instr instrForPadding = getInstr(index, LOOK_BACK_FOR_CIPHER_GET_INSTNACE_PAD, instrs);

	if(instrForCipher == null || instrForPadding == null) return false;

	String cipherAlgoName = getConstantFieldName(instrForCipher, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
	String paddingAlgoName = getConstantFieldName(instrForPadding, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

	if(cipherAlgoName == null || paddingAlgoName == null ) return false;
	String fullName = cipherAlgoName + ", " + paddingAlgoName;
	if(!usedCryptoAlgos.contains (fullName)) {
	    usedCryptoAlgos.add (fullName);
	}
	return true;
    }

    /**
     * Names the algorithm, memory type and length constants of KeyBuilder. The result is joined
     * with ", " after the algorithm but "," before the length, so entries read like "A, M,L".
     */
    boolean listFlexKeyBuilderAlgorithms(Instr [] instrs, int index, int pkgToken, int classToken) {

	Instr instrForAlgo = getInstr(index, LOOK_BACK_FOR_KEY_BUILDER_ALGORITHM, instrs);
	Instr instrForMem = getInstr(index, LOOK_BACK_FOR_KEY_BUILDER_MEM, instrs);
	Instr instrForLength = getInstr(index, LOOK_BACK_FOR_KEY_BUILDER_LENGTH, instrs);

	if(instrForAlgo == null || instrForMem == null || instrForLength == null) return false;

	String algoName = getConstantFieldName(instrForAlgo, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
	String memType = getConstantFieldName(instrForMem, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_MEM);
	String length = getConstantFieldName(instrForLength, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH);

	if(algoName == null || memType == null || length == null ) return false;
	String fullName = algoName + ", " + memType + "," +length ;
	if(!usedCryptoAlgos.contains (fullName)) {
	    usedCryptoAlgos.add (fullName);
	}
	return true;
    }


    /**
     * The three bytes are resolved against different classes: the digest against MessageDigest,
     * the cipher against Signature and the padding against Cipher.
     */
    boolean listFlexSignatureAlgorithms(Instr [] instrs, int index, int pkgToken, int classToken) {

	Instr instrForMDAlgo = getInstr(index, LOOK_BACK_FOR_SIGNATURE_MD_ALGO, instrs);
	Instr instrForCipherAlgo = getInstr(index, LOOK_BACK_FOR_SIGNATURE_CIPHER_ALGO, instrs);
	Instr instrForPadAlgo = getInstr(index, LOOK_BACK_FOR_SIGNATURE_PAD_ALGO, instrs);

	if(instrForMDAlgo == null || instrForCipherAlgo == null || instrForPadAlgo == null) return false;

	String MDAlgoName = getConstantFieldName(instrForMDAlgo, "javacard.security.MessageDigest", CryptoAlgorithmInfo.TYPE_NON_FLEX);
	String cipherAlgoName = getConstantFieldName(instrForCipherAlgo, "javacard.security.Signature", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
	String padAlgoName = getConstantFieldName(instrForPadAlgo, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

	if(padAlgoName == null || cipherAlgoName == null || MDAlgoName == null ) return false;
	String fullName = MDAlgoName + ", " + cipherAlgoName + "," + padAlgoName ;
	if(!usedCryptoAlgos.contains (fullName)) {
	    usedCryptoAlgos.add (fullName);
	}
	return true;
    }


    /**
     * Returns the value pushed by a constant instruction, or -1 for null or any other opcode. A
     * pushed value of -1 therefore also reads as "no constant".
     */
    int getConstantValue  (Instr anInstr) {

	if (anInstr == null) return -1;

	switch (anInstr.opcode) {
	case 3: // sconst_0
	    return 0;
	case 4: // sconst_1
	    return 1;
	case 5: // sconst_2
	    return 2;
	case 6: // sconst_3
	    return 3;
	case 7: // sconst_4
	    return 4;
	case 8: // sconst_5
	    return 5;
	case 16: // bspush
	    return anInstr.arg;
	case 17: // sspush
	    return anInstr.arg;
	default:
	    return -1;
	}
    }

    /**
     * Maps a pushed constant to a field name of the named class through CryptoAlgorithmList; the
     * type argument selects which group of constants the value belongs to.
     */
    String getConstantFieldName(Instr anInstr, String className, int type) {

	if (anInstr == null) return null;
	int value = getConstantValue (anInstr);
	if(value == -1) return null;
	return CryptoAlgorithmList.getAlgoName (value, className, type);

    }

    /**
     * Resolves the class from its tokens through the imported export file and turns its internal
     * name into the dotted form CryptoAlgorithmList expects.
     */
    String getConstantFieldName(Instr anInstr, int pkgToken, int classToken, int type) {

	if (anInstr == null) return null;
	int value = getConstantValue (anInstr);
	if(value == -1) return null;

	ExportFile ef = Cap.Import.exportfileForPackageToken (pkgToken);
	EfClass ec = ef.findClassByToken( (short)  classToken);
	String className = ec.thisName ().replace ('/', '.');
	return CryptoAlgorithmList.getAlgoName (value, className, type);

    }



    /**
     * Records every API interface declared by an external class, then recurses into each
     * superclass named in its export entry.
     */
    private void getImplementedInterfacesForExternalSuperClass(EfClass ec) {
	String name;
	for(int i = 0; i < ec.interfaces.length; i++) {
	    name = ec.interfaceName(i);
	    if(isApiClass(name)) {
		usedAPI.add(name, null);
	    }
	}

	String superName;
	EfClass superClass;
	for (int i = 0; i < ec.supers.length; i++) {
	    superName = ec.superName (i);
	    superClass = Classref.exportclassForName (superName);
	    getImplementedInterfacesForExternalSuperClass (superClass);
	}
    }

    /**
     * Slot j of the interface's method table holds the implementing method index, or a negative
     * value when not implemented. The API method is looked up by token j, on the interface first
     * and then on its supers.
     */
    private void checkImplentedInterfaceMehods(ImplementedInterface intfc) {
	int count = intfc.count ();
	int ref = intfc.interfaceImpl();
	int tokenValue;
	EfClass ec = Classref.checkExternal (ref);
	for(int j =0; j < count; j++) {
	    tokenValue = intfc.indexMethod(j);
	    if(tokenValue > -1) {
		// Implemented
		EfMethod m = ec.getMethodForTokenAndFlag (j, false);
		if(m == null) {
		    //Check Super classes of this Class
		    m = ec.getMethodFromSupers (j, false);
		}
		if (m != null) {
		    usedAPI.add(ec.toString(), m.toString());
		}
	    }
	}
    }


    /**
     * Records API interfaces implemented by a class, then walks up through internal superclasses.
     * At the first external superclass it hands over to the export-file walk and stops; 0xFFFF
     * marks the absence of a superclass.
     */
    private void CheckAPIInterfacesForClass(ClassInfo cinfo) {

	int superRef;
	superRef = cinfo.superclass();
	int count;
	ImplementedInterface intfc;

	do{
	    count = cinfo.interfaceCount ();

	    if (count > 0) {
		intfc = cinfo.firstImplementedInterface ();	                                               

		// The implemented-interface entries are walked in place through one cursor; next is called
		// only while entries remain.
		do{
		    if (Classref.isExternal(intfc.interfaceImpl())) {

			EfClass ec = Classref.checkExternal (intfc.interfaceImpl());
			if(isApiClass(ec.toString ())) {
			    usedAPI.add(ec.toString (), null);
			    checkImplentedInterfaceMehods(intfc);
			}		
		    }
		    --count;
		    if (count > 0) {                                                   
			intfc.next ();
		    }
		} while (count > 0);
	    }

	    if (superRef != 0xFFFF) {
		if (Classref.isExternal (superRef)) {
		    EfClass ec = Classref.checkExternal (superRef);
		    getImplementedInterfacesForExternalSuperClass(ec);
		    break;
		} else {                                                
		    cinfo = Cap.Class.infoOfs (superRef);
		    superRef = cinfo.superclass ();
		}
	    }
	} while (superRef != 0xFFFF);
    }


    /**
     * An interface has no superclass walk; only its direct external superinterfaces that fall in
     * the API packages are recorded.
     */
    private void CheckAPIInterfacesForInterface(ClassInfo cinfo) {
	int count = cinfo.interfaceCount ();
	int ref;
	for (int i = 0; i < count; i++ ) {
	    ref = cinfo.superinterface (i);
	    if (Classref.isExternal (ref)) {
		EfClass ec = Classref.checkExternal (ref);
		if(isApiClass(ec.toString ())) {			    
		    usedAPI.add(ec.toString (), null);
		}
	    }                                         
	}

    }

    /**
     * Skips internal superclasses up to the first external one and records it if it is an API
     * class, then handles interfaces by kind.
     */
    private void processSuperClassesAndInterfaces(ClassDescriptor cdesc) {

	ClassInfo ci = Cap.Class.infoOfs (cdesc.thisClass ());
	int superRef = ci.superclass ();
	EfClass ec;

	while (superRef != 0xFFFF) { //check superclass APIs
	    if (!Classref.isExternal (superRef)) {
		// walk up to the first external superclass
		superRef = Cap.Class.infoOfs (superRef).superclass ();
		continue;
	    }
	    ec = Classref.checkExternal (superRef);
	    if(isApiClass(ec.toString ())) {			    
		usedAPI.add(ec.toString (), null);
	    }
	    break;
	}

	// 0x08: interface
	if ((ci.flags () & 0x08) == 0x08) {
	    CheckAPIInterfacesForInterface (ci);
	} else {	 // Process all implemented Interfaces                                                
	    CheckAPIInterfacesForClass(ci);
	}
    }

    /**
     * The constant pool scan must come first because it fills cryptoMethodFinderPattern, which the
     * per-class bytecode scan reads.
     */
    private void processCAP() {

	processConstantPool();
	ClassDescriptor cdesc = Cap.Descriptor.firstClassDescriptor();
	int i = Cap.Descriptor.classCount();

	while(i > 0) {
	    processMethodComponent(cdesc);
	    processSuperClassesAndInterfaces(cdesc);
	    i--;
	    cdesc.next();
	}

	// Opcode slots with no name are not real opcodes and are left out of both lists.
	for(int opcode = 0; opcode < Instr.instrName.length; opcode++) {
	    if(Instr.instrName [opcode] != null && !usedByteCodes.contains (Instr.instrName [opcode]))
		unUsedByteCodes.add(Instr.instrName[opcode]);
	}
    }

    /**
     * Every list method triggers the single pass if needed and returns the live vector or object,
     * not a copy.
     */
    public Vector <String> listUsedByteCodes() {
	if(!capProcessed) {
	    processCAP();
	}
	capProcessed = true;
	return usedByteCodes;
    }

    public Vector <String> listUnUsedByteCodes() {
	if(!capProcessed) {
	    processCAP();
	}
	capProcessed = true;
	return unUsedByteCodes;
    }

    public UsedAPI listUsedJCAPI() {
	if(!capProcessed) {
	    processCAP();
	}
	capProcessed = true;
	return usedAPI;
    }


    public Vector <String> listUsedCryptoAlgos() {
	if(!capProcessed) {
	    processCAP();
	}
	// Appends a fixed note, added only once across repeated calls.
	if(!usedCryptoAlgos.contains("List created from a different jar file"))
	    usedCryptoAlgos.add("List created from a different jar file");
	capProcessed = true;
	return usedCryptoAlgos;
    }
}
