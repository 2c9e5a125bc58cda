package com.sun.javacard.jcbytecodeprofiler;

import com.sun.javacard.jcasm.Field;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.Msg;
import com.sun.javacard.jcasm.PackageIdentifier;
import com.sun.javacard.jcasm.SymbolTable;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class InputPackageInfo {

    /** vector of packages */
    protected Vector<JCPackage> packageVector = new Vector<JCPackage>();
    /** search structure to find classes by name from all packages */
    protected SymbolTable<Object, JCClass> classSymbolTable = new SymbolTable<Object, JCClass>();
    /**
     * search structure to find methods by name from all packages,
     * in some special scenarios even with ambiguities
     */
    protected SymbolTable<Object, JCMethod> methodSymbolTable = new SymbolTable<Object, JCMethod>();
    /** search structure to find fields by name from all packages */
    protected SymbolTable<Object, Field> fieldSymbolTable = new SymbolTable<Object, Field>();

    /**
     * Add a package to this list and to the search structures
     * (classSymbolTable, methodSymbolTable, fieldSymbolTable).
     */
    public void addPackage(JCPackage p) {
        // A null package is ignored without any message.
        if (p == null) {
            return;
        }
        // A duplicate identifier or a duplicate name is reported under the same key. The package
        // is then skipped, so none of its classes, methods or fields are merged.
        if (this.containsPackage(p.getIdentifier())) {
            Object[] args = {p.getIdentifier().toString()};
            Msg.error("mask.1", args);
            return;
        }
        if (this.containsPackage(p.getName())) {
            Object[] args = {p.getName()};
            Msg.error("mask.1", args);
            return;
        }
        // id and name are unique among all packages
        packageVector.addElement(p);
        // add classes to list of searchable classes
        classSymbolTable.merge(p.symbolTable);
        // now add methods and fields to global symbol tables
        Enumeration<JCClass> e = p.classElements();
        // Methods and fields are merged per class. A name already in a global table is handled by
        // SymbolTable.merge.
        while (e.hasMoreElements()) {
            JCClass c = e.nextElement();
            methodSymbolTable.merge(c.methodSymbolTable);
            fieldSymbolTable.merge(c.fieldSymbolTable);
        }
    }

    /**
     * Is a package with identifier 'id' already in the packages vector?
     */
    public boolean containsPackage(PackageIdentifier id) {
        // Linear scan, so adding n packages costs O(n²) comparisons in total.
        for (Iterator<JCPackage> i = packageVector.iterator(); i.hasNext();) {
            JCPackage q = i.next();
            if (q.getIdentifier().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is a package with name 'name' already in the packages vector?
     */
    public boolean containsPackage(String pkgName) {
        for (Iterator<JCPackage> i = packageVector.iterator(); i.hasNext();) {
            JCPackage q = i.next();
            if (q.getName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public Enumeration<JCPackage> packageElements() {
        return packageVector.elements();
    }

    public Vector<JCPackage> getPackages() {
        // The live vector is returned. Packages added through it bypass the duplicate checks and
        // the symbol tables.
        return packageVector;
    }

    public SymbolTable<Object, JCClass> getClassSymbolTable() {
        return classSymbolTable;
    }

    public SymbolTable<Object, JCMethod> getMethodSymbolTable() {
        return methodSymbolTable;
    }

    /**
     * The sum of entries across the three global tables.
     */
    public int getSymbolCount() {
        return classSymbolTable.size() + fieldSymbolTable.size() + methodSymbolTable.size();
    }
}
