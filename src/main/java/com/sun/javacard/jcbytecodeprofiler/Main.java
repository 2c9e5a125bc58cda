/*
 * Builds bytecode and crypto usage reports for Java Card assembly files named on the command line.
 * Leading dash options are read first, then the remaining arguments are taken as input files or
 * @list files. Each input is parsed into a package that goes both to the report input and to a ROM
 * mask. Every open, parse or link failure adds to Globals.errors, and any error stops the reports.
 * The -a flag chooses which profiler writes them.
 */
package com.sun.javacard.jcbytecodeprofiler;

import com.sun.javacard.jcasm.Globals;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.ParseException;
import com.sun.javacard.jcasm.Parser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class Main {

	public static boolean noBanner = false;
	private static boolean all = false;

	public static void main(String argv[]) {

		int index;
		String outputFile = "a.out";
		Vector<String> inputList = new Vector<String>();
		// Options end at the first argument without a leading dash, and unknown dash options are
		// skipped silently.
		for (index = 0; index < argv.length; index++) {
			if (argv[index].startsWith("-")) {
				if (argv[index].equals("-help")) {
					usage(false);
					System.exit(0);
				} else if (argv[index].equals("-o")) {
					index++;
					if (index < argv.length) {
						outputFile = (argv[index]);
					} else {
						// A trailing -o with no value prints usage and exits with status 1.
						usage(true);
					}
				} else if(argv[index].equals("-a"))
				{
					all = true;
				}
			} else {
				break;
			}
		}
		if (!noBanner) {
			banner();
		}

		//folder will be determined by the location of the last input of the listed jca files.
		File folder = null;
		// Each input overwrites folder, so the reports go beside the last one listed. A bare name
		// such as x.jca has no parent, so folder is null and the report files resolve against the
		// current directory.
		while (index < argv.length) {
			String fName = (argv[index++]);
			if (fName.startsWith("@")) {
				readListFromFile(inputList, fName.substring(1));
				folder = (new File(fName.substring(1))).getParentFile();
			} else {
				inputList.addElement(fName);
				folder = (new File(fName)).getParentFile();
			}
		}

		if (inputList.size() == 0) {
			usage(true);
		}

		InputPackageInfo inputPackages = new InputPackageInfo();
		RomMask mask = new RomMask();
		Parser parser = null;
		BufferedInputStream bis = null;
		for (String inSpec : inputList) {
			try {
				bis = new BufferedInputStream(new FileInputStream(inSpec));
			} catch (FileNotFoundException ex) {
				System.err.println(ex);
				Globals.errors++;
				continue;
			}
			// A single Parser is created once and re-initialised for each later stream.
			if (parser == null)
				parser = new Parser(bis);
			else
				parser.ReInit(bis);
			parser.inputSpec = inSpec;
			try {
				JCPackage pack = parser.PackageDeclaration();
				inputPackages.addPackage(pack);
				mask.addPackage(pack);
			} catch (ParseException ex) {
				System.err.println(ex);
				Globals.errors++;
			} finally {
				try {
					bis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		// Linking runs only when no open or parse error was counted.
		if (Globals.errors == 0) {
			MaskLinker.link(mask);
		}
		// Link errors, counted the same way, also leave the reports unwritten.
		if (Globals.errors == 0) {
			if(!all)
			{
				JCByteCodeProfiler profiler = new JCByteCodeProfiler();
				profiler.generateReport(inputPackages, folder);
			}
			else
			{
				JCAllCodeNMethodProfiler nativeProfiler = new JCAllCodeNMethodProfiler();
				nativeProfiler.generateAllReport(inputPackages, folder);
			}
		}
		printStatus();
	}

	static void printStatus() {
	}

	private static void usage(boolean isError) {
		System.out
				.println("Usage: \nMain [@inputfile or jca files listed on the command line]");
		if (isError) {
			System.exit(1);
		}
	}

	private static void banner() {
	}

	/**
	 * Lines are trimmed and blank ones skipped. A missing or unreadable list counts as an error,
	 * which later blocks linking and the reports.
	 */
	static void readListFromFile(Vector<String> list, String fName) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fName));

			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0)
					list.addElement(line);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			System.err.println(e);
			Globals.errors++;
		} catch (IOException e) {
			e.printStackTrace();
			Globals.errors++;
		}

	}

}
