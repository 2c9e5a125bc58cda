/*
 * Holds a mask's packages in the order they were added, together with mask-wide class, method and
 * field symbol tables. Adding a package merges its class table and each class's method and field
 * tables into these. MaskLinker reads them directly.
 */
package com.sun.javacard.jcbytecodeprofiler;

import com.sun.javacard.jcasm.Field;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.Msg;
import com.sun.javacard.jcasm.PackageIdentifier;
import com.sun.javacard.jcasm.SymbolTable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Encapsulates the packages of a mask together with all of
 * their class, method and field symbols.
 */
public class RomMask {
	/**
	 * The order of addition is kept, and packageElements returns packages in this order.
	 */
	protected Vector<JCPackage> packageVector = new Vector<JCPackage>();
	protected SymbolTable<Object,JCClass> classSymbolTable = new SymbolTable<Object,JCClass>();
	protected SymbolTable<Object,JCMethod> methodSymbolTable = new SymbolTable<Object,JCMethod>();
	protected SymbolTable<Object,Field> fieldSymbolTable = new SymbolTable<Object,Field>();
	
	public void addPackage(JCPackage p) {
		// A null package is ignored without an error.
		if (p == null) return;
		
		// A package whose identifier or name matches one already held is reported as mask.1 and
		// not added, so no symbols are merged for it.
		if (containsPackage(p.getIdentifier())) {
			Object[] args = { p.getIdentifier().toString() };
			Msg.error("mask.1", args);
			return;
		}
		
		if (containsPackage(p.getName())) {
			Object[] args = { p.getName() };
			Msg.error("mask.1", args);
			return;
		}
		
		packageVector.addElement(p);
		
		// Symbols are merged only after the package is stored, and only for classes that
		// classElements lists at this moment.
		classSymbolTable.merge(p.symbolTable);
		Enumeration<JCClass> e = p.classElements();
		while (e.hasMoreElements()) {
			JCClass c = e.nextElement();
			methodSymbolTable.merge(c.methodSymbolTable);
			fieldSymbolTable.merge(c.fieldSymbolTable);
		}
	}
	
	public boolean containsPackage(PackageIdentifier id) {
		for (JCPackage q : packageVector)
			if (q.getIdentifier().equals(id))
				return true;
		
		return false;
	}
	
	public boolean containsPackage(String pkgName) {
		for (JCPackage q : packageVector)
			if (q.getName().equals(pkgName))
				return true;
		
		return false;
	}
	
	public Enumeration<JCPackage> packageElements() {
		return packageVector.elements();
	}
	
	public SymbolTable<Object,JCClass> getClassSymbolTable() {
		return classSymbolTable;
	}
	
	public SymbolTable<Object,JCMethod> getMethodSymbolTable() {
		return methodSymbolTable;
	}
	
	/**
	 * The total entries in the three tables, each counted separately.
	 */
	public int getSymbolCount() {
		return classSymbolTable.size() + fieldSymbolTable.size() + methodSymbolTable.size();
	}
}
