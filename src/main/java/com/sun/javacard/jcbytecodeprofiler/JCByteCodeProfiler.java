package com.sun.javacard.jcbytecodeprofiler;

import com.sun.javacard.jcasm.Instruction;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.Operand;
import com.sun.javacard.jcasm.Statement;
import com.sun.javacard.jcasm.StaticMethodRefInfo;
import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.CryptoCallAnalyzer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Profiles parsed packages: records which opcodes occur, which native methods each class declares,
 * and which crypto algorithms the code selects. It writes each list to its own file.
 */
public class JCByteCodeProfiler {

	/**
	 * The String used in the used list of crypto algorithms; when the simulator is not able to determine all the algorithms used.
	 */
	public final static String UNABLE_TO_DETERMINE_CRYPTO_ALGOS = "* Unable to determine all crypto algorithms used";
	/**
	 * Keyed by opcode 0 to 183 and filled with false by the constructor. An opcode outside that
	 * range is stored but never reported.
	 */
	Hashtable<Integer, Boolean> allInstructions;

	/**
	 * Filled in ascending opcode order by generateReport.
	 */
	Vector<Integer> usedByteCodes = new Vector<Integer>();

	// List of all the unused bytecodes
	Vector<Integer> unusedByteCodes = new Vector<Integer>();

	// List of all algorithms found
	Vector<String> usedCryptoAlgorithms = new Vector<String>();

	// HashTable containing the native methods
	Hashtable<String, Vector<String>> usedNativeMethods = new Hashtable<String, Vector<String>>();

	/**
	 * How many instructions to search back for arguments to
	 * javacard.security.KeyBuilder.buildKey()
	 */
	private static final int LOOK_BACK_FOR_KEY_BUILDER_ALGORITHM = 4;
	/**
	 * Each argument sits at its own fixed distance before the call. The statement right before the
	 * call (distance 1) is never read as one of them.
	 */
	private static final int LOOK_BACK_FOR_KEY_BUILDER_MEM = 3;
	private static final int LOOK_BACK_FOR_KEY_BUILDER_LENGTH = 2;

	/**
	 * How many instructions to search back for arguments to
	 * javacard.security.Signature.getInstance()
	 */
	private static final int LOOK_BACK_FOR_SIGNATURE_MD_ALGO = 4;
	private static final int LOOK_BACK_FOR_SIGNATURE_CIPHER_ALGO = 3;
	private static final int LOOK_BACK_FOR_SIGNATURE_PAD_ALGO = 2;

	/**
	 * How many instructions to search back for arguments to
	 * javacardx.crypto.Cipher.getInstance()
	 */
	private static final int LOOK_BACK_FOR_CIPHER_GET_INSTNACE_CIPHER = 3;
	private static final int LOOK_BACK_FOR_CIPHER_GET_INSTNACE_PAD = 2;
	public JCByteCodeProfiler() {
		allInstructions = new Hashtable<Integer, Boolean>();
		// This bound must match the reporting loop in generateReport, which reads every key from 0
		// to 183.
		for (int i = 0; i < 184; i++) // all instructions
			allInstructions.put(i, false);
	}

	/**
	 * Calls CryptoCallAnalyzer to run the simulation
	 * @param callingMethod the currently executing method
	 * @param callingClass the currently executing class
	 */
	void callSimulator(JCMethod callingMethod, JCClass callingClass)
	{
		//call simulator
		CryptoCallAnalyzer.simulate(callingClass, callingMethod);
		//get the list of crypto algos to the main list
		for (String algoName:CryptoCallAnalyzer.cryptoAlgoNames)
		{
			if(usedCryptoAlgorithms.contains(algoName) == false)
			{
				// Simulator results go to the front of the list. Names already present, whatever
				// their source, are not added again.
				usedCryptoAlgorithms.add(0,algoName);
			}
		}
		//check if simulator was successful in finding all the crypto algo used
		if(!CryptoCallAnalyzer.allCryptoAlgosFound && usedCryptoAlgorithms.contains(JCByteCodeProfiler.UNABLE_TO_DETERMINE_CRYPTO_ALGOS) == false)
		{
			//simulator was unable to find at least 1 crypto algo used; so flag it in the results.
			usedCryptoAlgorithms.add(0,JCByteCodeProfiler.UNABLE_TO_DETERMINE_CRYPTO_ALGOS);
		}
	}

	// Only instructions that push a constant may sit between a call and its arguments
	boolean isValidIntermediateInstruction(Instruction anInstr) {
		// Only these opcodes have a known constant in getConstantValue. Any other opcode between a
		// call and its arguments makes static resolution fail.
		switch (anInstr.getOpcode()) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;

		case 16:
		case 17:
			return true;
		}

		return false;
	}

	/**
	 * A negative lookback is the flexible-call id, not a distance. -1 means 4, -2 means 4, and any
	 * other negative means 3. Precondition: index >= the resolved distance, or elementAt throws.
	 */
	boolean areIntermediateInstructionsValid(
			Vector<Statement> methodStatements, int index, int lookback) {
		//
		// Check if the enough intermediate instructions exist for safe passage
		//
		if (lookback < 0) {
			if (lookback == -1)
				lookback = LOOK_BACK_FOR_KEY_BUILDER_ALGORITHM;
			else if (lookback == -2)
				lookback = LOOK_BACK_FOR_SIGNATURE_MD_ALGO;
			else
				lookback = LOOK_BACK_FOR_CIPHER_GET_INSTNACE_CIPHER;
		}

		for (int i = 1; i <= lookback; i++) {
			Statement st = methodStatements.elementAt(index - i);
			if (isValidIntermediateInstruction(st.getInstruction()) == false)
				return false;
		}

		return true;
	}

	/**
	 * Gets the instruction lookback valid statements before index
	 *
	 * @param index
	 *            index where search begins
	 * @param lookback
	 *            lookback number
	 * @param methodStatements
	 *            vector of all statements
	 * @return the Instruction located lookback instructions before index, or null
	 */
	Instruction getInstr(int index, int lookback,
			Vector<Statement> methodStatements) {
		// Null statements are skipped and do not count. The first non-constant instruction aborts
		// with null. For example, lookback 2 over [X, A, B, call] returns A.
		int i = 1;
		Statement st = null;
		int count = 0;

		while (count < lookback) {
			st = methodStatements.elementAt(index - i);
			if (st != null) {
				if (isValidIntermediateInstruction(st.getInstruction())) {
					count++;
					if (count == lookback)
						break;
				} else
					return null;
			}
			i++;
		}

		if (st == null)
			return null;
		else
			return st.getInstruction();
	}

	/**
	 * -1 means "no constant", so an instruction that really pushes -1 is treated as unresolved as
	 * well.
	 */
	int getConstantValue(Instruction anInstr) {
		if (anInstr == null)
			return -1;

		switch (anInstr.getOpcode()) {
		case 3:
			return 0;
		case 4:
			return 1;
		case 5:
			return 2;
		case 6:
			return 3;
		case 7:
			return 4;
		case 8:
			return 5;

		case 16:
			return anInstr.getOperand(0).getValue();

		case 17:
			return anInstr.getOperand(0).getValue();

		default:
			return -1;
		}
	}

	String getConstantFieldName(Instruction anInstr, String className, int type) {
		if (anInstr == null)
			return null;

		int value = getConstantValue(anInstr);
		if (value == -1)
			return null;

		return CryptoAlgorithmList.getAlgoName(value, className, type);
	}

	void listFlexibleCryptoAlgorithmsUsed(int index,
			Vector<Statement> methodStatements, JCMethod m,JCMethod callingMethod, JCClass callingClass, int id) {

		boolean success = false;

		// The ids match the mapping in areIntermediateInstructionsValid: -1 is KeyBuilder, -2 is
		// Signature, any other value is Cipher.
		if (id == -1)
			success = listFlexKeyBuilderAlgorithms(index, methodStatements);
		else if (id == -2)
			success = listFlexSignatureAlgorithms(index, methodStatements);
		else
			success = listFlexCipherAlgorithms(index, methodStatements);

		// When static lookback cannot name the algorithm, the simulator is run on the whole
		// calling method.
		if(success == false)
		{
			//algo failed to retrieve, call simulator
			callSimulator(callingMethod, callingClass);
		}
	}

	boolean listFlexKeyBuilderAlgorithms(int index, Vector<Statement> instrs) {
		Instruction instrForAlgo = getInstr(index,
				LOOK_BACK_FOR_KEY_BUILDER_ALGORITHM, instrs);
		Instruction instrForMem = getInstr(index, LOOK_BACK_FOR_KEY_BUILDER_MEM, instrs);
		Instruction instrForLength = getInstr(index,
				LOOK_BACK_FOR_KEY_BUILDER_LENGTH, instrs);

		if (instrForAlgo == null || instrForMem == null || instrForLength == null)
			//return false, so that simulator can kick in to retrieve the algo.
			return false;

		String algoName = getConstantFieldName(instrForAlgo,
				"javacard.security.KeyBuilder",CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);

		String memType = getConstantFieldName(instrForMem,
				"javacard.security.KeyBuilder",CryptoAlgorithmInfo.TYPE_FLEX_MEM);

		String length = getConstantFieldName(instrForLength,
				"javacard.security.KeyBuilder",CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH);

		if (algoName == null || memType == null || length == null)
		{
			//return false, so that simulator can kick in to retrieve the algo.
			return false;
		}

		// Entries are deduplicated by exact string, so the separator format is part of the
		// identity. For example, "A, B,C".
		String fullName = algoName + ", " + memType + "," + length;
		if (usedCryptoAlgorithms.contains(fullName) == false) {
			usedCryptoAlgorithms.add(fullName);
		}

		return true;

	}

	boolean listFlexSignatureAlgorithms(int index, Vector<Statement> instrs) {
		Instruction instrForMDAlgo = getInstr(index,
				LOOK_BACK_FOR_SIGNATURE_MD_ALGO, instrs);
		Instruction instrForCipherAlgo = getInstr(index,
				LOOK_BACK_FOR_SIGNATURE_CIPHER_ALGO, instrs);
		Instruction instrForPadAlgo = getInstr(index,
				LOOK_BACK_FOR_SIGNATURE_PAD_ALGO, instrs);

		//check if correct/valid instructions/statements that gives the retrieved algorithms
		if (instrForMDAlgo == null || instrForCipherAlgo == null
				|| instrForPadAlgo == null)
			return false;

		//Message digest for signature api
		String MDAlgoName = getConstantFieldName(instrForMDAlgo,
				"javacard.security.MessageDigest", CryptoAlgorithmInfo.TYPE_NON_FLEX);
		//Cipher for signature api
		String cipherAlgoName = getConstantFieldName(instrForCipherAlgo,
				"javacard.security.Signature", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
		//Padding for signature api
		String padAlgoName = getConstantFieldName(instrForPadAlgo,
				"javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

		//check if retrieved algos can be resolved
		if (padAlgoName == null || cipherAlgoName == null || MDAlgoName == null)
		{
			return false;
		}
		else
		{
			// Resolving the padding through the Cipher table and the digest through the
			// MessageDigest table is what yields the names the report uses for Signature.
			String fullName = MDAlgoName + ", " + cipherAlgoName + ","
					+ padAlgoName;
			if (usedCryptoAlgorithms.contains(fullName) == false) {
				//no duplicate, add it
				usedCryptoAlgorithms.add(fullName);
			}
		}
		return true;
	}

	boolean listFlexCipherAlgorithms(int index, Vector<Statement> instrs) {
		Instruction instrForCipher = getInstr(index,
				LOOK_BACK_FOR_CIPHER_GET_INSTNACE_CIPHER, instrs);
		Instruction instrForPadding = getInstr(index,
				LOOK_BACK_FOR_CIPHER_GET_INSTNACE_PAD, instrs);

		if (instrForCipher == null || instrForPadding == null)
			return false;

		String cipherAlgoName = getConstantFieldName(instrForCipher,
				"javacardx.crypto.Cipher",CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);

		String paddingAlgoName = getConstantFieldName(instrForPadding,
				"javacardx.crypto.Cipher",CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

		if (cipherAlgoName == null || paddingAlgoName == null)
			return false;

		String fullName = cipherAlgoName + ", " + paddingAlgoName;
		if (usedCryptoAlgorithms.contains(fullName) == false) {
			usedCryptoAlgorithms.add(fullName);
		}
		return true;
	}

	/**
	 * Handles calls with a single algorithm argument. A null instruction or an unresolvable value
	 * falls back to the simulator.
	 */
	void listCryptoAlgorithmUsed(Instruction anInstr, JCMethod m,JCMethod callingMethod, JCClass callingClass) {
		if(anInstr == null)
		{
			//algo failed to retrieve, call the simulator to do this
			callSimulator(callingMethod, callingClass);
			return;
		}
		int value = -1;

		//find out value of the argument
		switch (anInstr.getOpcode()) {

		case 3:
			value = 0;
			break;
		case 4:
			value = 1;
			break;
		case 5:
			value = 2;
			break;
		case 6:
			value = 3;
			break;
		case 7:
			value = 4;
			break;
		case 8:
			value = 5;
			break;

		case 16:
			Operand op = anInstr.getOperands().elementAt(0);
			value = op.getValue();
			break;

		//SIPUSH is not handled here

		default:
			// Any other opcode is dropped without calling the simulator, so no entry is recorded
			// for this call.
			return;

		}

		if (value == -1)
		{
			//algo failed to retrieve, call the simulator to do this
			callSimulator(callingMethod, callingClass);
			return;
		}

		String fullCryptoClassName = m.getParentClass().getName().replace('/',
				'.');
		// If the name has no dot, lastDot is -1 and the whole name is kept as the prefix.
		int lastDot = fullCryptoClassName.lastIndexOf(".");

		// For example, "javacard/security/KeyBuilder" gives the prefix "KeyBuilder.".
		String algoName = fullCryptoClassName.substring(lastDot + 1) + "."
				+ CryptoAlgorithmList.getAlgoName(value, fullCryptoClassName);

		if (usedCryptoAlgorithms.contains(algoName) == false) {
			usedCryptoAlgorithms.add(algoName);
		}
	}

	/**
	 * Profiles the given packages and writes the report files to folder
	 */
	public void generateReport(InputPackageInfo inputPkgs, File folder) {

		File f1;
		File f2;
		File f3;
		File f4;
		Vector<JCPackage> pkgs = inputPkgs.getPackages();

		for (JCPackage p : pkgs) {
			Enumeration<JCClass> allClasses = p.classElements();
			JCClass c;

			while (allClasses.hasMoreElements()) {
				c = allClasses.nextElement();
				Vector<String> methods = new Vector<String>();

				Enumeration<JCMethod> allMethods = c.methodElements();
				JCMethod m;
				while (allMethods.hasMoreElements()) {
					m = allMethods.nextElement();
					if (Modifier.isNative(m.getAttributes()))
						methods.addElement(m.getFormattedMethod());

					Vector<Statement> methodStatements = m.getStatements();

					for (int i = 0; i < methodStatements.size(); i++) {
						Statement stmt = methodStatements.elementAt(i);
						int opCode = stmt.getInstruction().getOpcode();

						//instruction is an invokestatic so we can check for crypto api calls
						if (opCode == 141) {
							Operand op = stmt.getInstruction().getOperands()
									.elementAt(0);
							StaticMethodRefInfo calledMethodInfo = (StaticMethodRefInfo) op
									.resolve();

							// A null result means the called method is not one of the tracked
							// crypto factories.
							Integer lookback = CryptoAlgorithmList
									.getBCLookBack(calledMethodInfo.getName());

							if (lookback != null) {
								// jackpot

								if (areIntermediateInstructionsValid(
										methodStatements, i, lookback) == false) {
									callSimulator(m, c);
									allInstructions.put(opCode, true);
									continue;
								}

								// A negative value selects a call with several arguments. A
								// positive one is the distance of its single argument.
								if (lookback < 0) {
									listFlexibleCryptoAlgorithmsUsed(i,
											methodStatements,
											(JCMethod) calledMethodInfo
													.resolve(), m, c, lookback);
								} else {
									
									// areIntermediateInstructionsValid has already checked every
									// statement between that argument and the call.
									listCryptoAlgorithmUsed(
											methodStatements.elementAt(
													i - lookback)
													.getInstruction(),
											(JCMethod) calledMethodInfo
													.resolve(), m, c);
								}

							}

						}

						// Marked after the crypto check, so each occurrence of an opcode counts
						// once it has been scanned.
						allInstructions.put(opCode, true);
					}
				}

				// Only classes that declare at least one native method get an entry.
				if (methods.size() > 0)
					usedNativeMethods.put(c.getName(), methods);
			}
		}

		for (int i = 0; i < 184; i++) {
			boolean used = allInstructions.get(i);
			if (used)
				usedByteCodes.add(i);
			else
				unusedByteCodes.add(i);
		}

		FileOutputStream fos_used = null;
		FileOutputStream fos_unused = null;
		FileOutputStream fos_usednative = null;
		FileOutputStream fos_usedCryptoAlgos = null;

		try {
			// If folder is null, File(null, name) resolves against the current working directory.
			f1 = new File(folder, "usedbytecodes.list");
			f1 = f1.getAbsoluteFile();
			f1 = f1.getCanonicalFile();

			f2 = new File(folder, "unusedbytecodes.list");
			f2 = f2.getAbsoluteFile();
			f2 = f2.getCanonicalFile();

			f3 = new File(folder, "usednativemethods.list");
			f3 = f3.getAbsoluteFile();
			f3 = f3.getCanonicalFile();

			f4 = new File(folder, "cryptoalgorithms.list");
			f4 = f4.getAbsoluteFile();
			f4 = f4.getCanonicalFile();

			fos_used = new FileOutputStream(f1);
			fos_unused = new FileOutputStream(f2);
			fos_usednative = new FileOutputStream(f3);
			fos_usedCryptoAlgos = new FileOutputStream(f4);

			// Write the used bytecodes
			for (int i : usedByteCodes) {
				// getBytes uses the platform default charset.
				fos_used.write(Instruction.getMnemonic(i).getBytes());
				fos_used.write("\n".getBytes());
			}

			// Write the unused
			for (int i : unusedByteCodes) {
				fos_unused.write(Instruction.getMnemonic(i).getBytes());
				fos_unused.write("\n".getBytes());
			}

			// Write the used native methods
			Enumeration<String> keys = usedNativeMethods.keys();
			// Class names are sorted for stable output. Method order within a class follows
			// enumeration order.
			ArrayList<String> sortedKeys = Collections.list(keys);
			Collections.sort(sortedKeys);
			keys = Collections.enumeration(sortedKeys);
			while (keys.hasMoreElements()) {

				String className = keys.nextElement();

				fos_usednative.write(className.replace("/", ".").getBytes());
				fos_usednative.write("\n".getBytes());

				Enumeration<String> methods = usedNativeMethods.get(className)
						.elements();

				while (methods.hasMoreElements()) {
					String method = methods.nextElement();
					fos_usednative.write(("      " + method).getBytes());
					fos_usednative.write("\n".getBytes());
				}
			}

			// Write the used cryptoalgorithms
			for(String name : usedCryptoAlgorithms){
				fos_usedCryptoAlgos.write(name.getBytes());
				fos_usedCryptoAlgos.write("\n".getBytes());
			}

		} catch (Exception ex) {
			// Any failure while writing is printed and exits with status 10. This is separate
			// from the usage exit status 1.
			System.err.println(ex);
			System.exit(10);
		} finally {
			if (fos_used != null) {
				try {
					fos_used.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (fos_unused != null) {
				try {
					fos_unused.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (fos_usednative != null) {
				try {
					fos_usednative.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (fos_usedCryptoAlgos != null) {
				try {
					fos_usedCryptoAlgos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
