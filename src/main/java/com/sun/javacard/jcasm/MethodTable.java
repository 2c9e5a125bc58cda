/*
 * Builds one of a class's two virtual method tables, public or package. addMethod adds names in
 * token order, including the inherited slots below base. resolve maps each remaining name to a
 * JCMethod by searching the class and then its superclasses, and it checks that the method is not
 * static and that its token matches its slot. The enumerator and isPkgMethod read the array that
 * resolve produces. getFixedPkgMethodTableBase works out a package table's overall base by
 * recursing through superclasses.
 */
package com.sun.javacard.jcasm;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class MethodTable {

    /**
     * When set, the first base names count as inherited and are left out of resolution, getBase
     * and getCount.
     */
    protected boolean optimize = true;
    /**
     * Tokens are compared in their low seven bits, which is room for 128 slots.
     */
    public static final int MAX_ENTRIES = 128;
    protected JCClass parentClass;
    protected int base;
    protected boolean isPublic;
    /**
     * Names without the class prefix; resolve adds the prefix of each class it searches.
     */
    protected Vector<String> nameVector; // really method names NOT prefixed with class name
    protected JCMethod[] methods;
    /**
     * Memoized result of getFixedPkgMethodTableBase, where -1 means not yet computed.
     */
    protected int fixedPkgMethodTableBase = -1; // valid only for pkg methodTable

    public MethodTable(JCClass parentClass,
                       int base,
                       boolean isPublic) {
        assert base <= MAX_ENTRIES : "base <= MAX_ENTRIES";
        this.parentClass = parentClass;
        this.base = base;
        this.isPublic = isPublic;
        nameVector = new Vector<String>();
    }

    /**
     * The name is kept even past the limit, and the error is repeated for each entry beyond 128.
     */
    public void addMethod(String m) { // really method names NOT prefixed with class name
        nameVector.addElement(m);
        if (nameVector.size() > MAX_ENTRIES) {
            String table = (isPublic) ? Msg.getMessage("methodTable.public") :
                           Msg.getMessage("methodTable.package");
            Object[] args = {table, parentClass.getName()};
            Msg.error("methodTable.0", args);
        }
    }

    /**
     * Gives up at once if base exceeds the number of names. An entry that fails any check leaves a
     * null slot, so the entries after it keep their positions.
     */
    public void resolve(SymbolTable<Object, JCMethod> symtab,
                        boolean isCapFile) {
        if (base > nameVector.size()) {
            String table = (isPublic) ? Msg.getMessage("methodTable.public") :
                           Msg.getMessage("methodTable.package");
            Object[] args = {table, parentClass.getName()};
            Msg.error("methodTable.1", args);
            return;
        }
        Enumeration<String> e = nameVector.elements();

        // skip over inherited entries
        if (optimize) {
            for (int i = 0; i < base; i++) {
                e.nextElement();    // 0 ... (base - 1)
            }
        }

        methods = new JCMethod[getCount()];
        int index = 0;
        // Starts one below base because it is incremented before each check. With base 3, the
        // fourth name must carry token 3.
        int expectedToken = base - 1;
        nextName:
        while (e.hasMoreElements()) { // skim the local names to resolve into
            // fully qualified method names.
            String methodName = e.nextElement();
            expectedToken++; // 0 is the first
            JCClass currentClass = parentClass;
            JCMethod m = symtab.get(
                             currentClass.getName() + "/" + methodName);
            // Climbs the superclass chain until some class defines the method under its own name
            // prefix.
            while (m == null) {
                currentClass = currentClass.getSuperClass();
                if (currentClass == null) {
                    // Methods in the package section can be inherited from
                    // the api_export_files, these classes are in the
                    // contant pool, but not defined by this CAP file
                    // if we hit null while looking for the package section
                    // methods,  and we are linking against  export files, then
                    // just continue to the next one.
                    if (isCapFile && !isPublic) {
                        // The slot is left null without an error.
                        index++;
                        continue nextName;
                    } else {
                        Object[] args = {methodName, parentClass.getName()};
                        Msg.error("methodTable.2", args);
                        index++;
                        continue nextName;
                    }
                }
                m = symtab.get(currentClass.getName() + "/" + methodName);
            }
            if (Modifier.isStatic(m.getAttributes())) { // static methods cannnot be dispached.
                Object[] args = {methodName, parentClass.getName()};
                Msg.error("methodTable.2", args);
                index++;
                continue;
            }
            int token = m.getMethodIdentifier().getMethodToken();
            // Only the low seven bits are compared, so a high-bit flag in the token does not
            // affect the check.
            if ((token & 0x7f) != expectedToken) {
                String table = (isPublic) ? Msg.getMessage("methodTable.public") :
                               Msg.getMessage("methodTable.package");
                Object[] args = {new Integer(token),
                                 m.getName(),
                                 table,
                                 m.getParentClass().getName()};
                Msg.error("methodTable.3", args);
                index++;
                continue;
            }
            methods[index++] = m;
        }
    }

    public int getBase() {
        return ((optimize) ? base : 0);
    }

    public int getCount() {
        // With optimize set, 10 names and base 3 give 7 slots.
        int count = ((optimize)? (nameVector.size() - base) : nameVector.size());
        assert count >= 0: "count < 0: " + parentClass.getName(); // NO-TEST
        return count;
    }

    public Enumeration<JCMethod> elements() {
        // Yields the resolved slots in order, null ones included; before resolve it yields
        // nothing.
        return new MethodTableEnumerator(methods);
    }

    public Enumeration<String> nameElements() {
        return nameVector.elements();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (isPublic) {
            sb.append(".publicMethodTable ");
        } else {
            sb.append(".packageMethodTable ");
        }
        sb.append(getBase() + " {" + Msg.eol);
        Enumeration<String> e = nameElements();
        while (e.hasMoreElements()) {
            sb.append("\t" + e.nextElement() + Msg.eol);
        }
        sb.append("}" + Msg.eol);
        return sb.toString();
    }

    static class MethodTableEnumerator implements Enumeration<JCMethod> {

        private int index;
        private JCMethod[] table;

        MethodTableEnumerator(JCMethod[] table) {
            this.table = table;
        }

        public boolean hasMoreElements() {
            if ((table == null) || (index >= table.length)) {
                return false;
            }
            return true;
        }

        public JCMethod nextElement() {
            if ((table == null) || (index >= table.length)) {
                throw new NoSuchElementException("MethodTableEnumerator"); // NO-TEST
            }
            return table[index++];
        }
    }

    /**
     * -1 is returned for public method tables
     * @return getFixedPkgMethodTableBase
     */
    public int getFixedPkgMethodTableBase() {
        // Computed once and cached. With no superclass it is base. A superclass in the same
        // package adds its own fixed base, and one in another package also adds its package table
        // count. Base 2 under a foreign superclass with fixed base 0 and count 4 gives 6.
        if (isPublic) {
            return -1;
        } else if (fixedPkgMethodTableBase != -1) {
            return fixedPkgMethodTableBase;
        } else {
            JCClass superClass = parentClass.superClass;
            if (superClass == null) {
                fixedPkgMethodTableBase = base;
            } else if (superClass.parentPackage.equals(parentClass.parentPackage)) {
                fixedPkgMethodTableBase = base +
                                          superClass.packageMethodTable.getFixedPkgMethodTableBase();
            } else {
                fixedPkgMethodTableBase = base +
                                          superClass.packageMethodTable.getFixedPkgMethodTableBase() +
                                          superClass.packageMethodTable.getCount();
            }

        }
        return fixedPkgMethodTableBase;
    }

    /**
     * false is returned for public method tables
     * @param m
     * @return whether m is in this package method table
     */
    public boolean isPkgMethod(JCMethod m) {
        // Compares m by equals with each slot of methods, so resolve must have filled the array
        // first.
        if (isPublic) {
            return false;
        } else {
            for (JCMethod element : methods) {
                if (element.equals(m)) {
                    return true;
                }
            }
        }
        return false;
    }
}
