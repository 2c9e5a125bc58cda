/*
 * Models one class or interface being assembled and collects its fields, methods, interface tables
 * and superclass links. Fields and methods are kept in declaration vectors for printing, and in
 * symbol tables keyed by name and, when they have a token, by identifier. findMethodWithToken
 * follows the superclass chain, so setSuperClass must link it before processRemoteMethodInfo uses
 * that lookup to fill the remote method info and the package's signature pool. toString prints the
 * class back as assembler-like text.
 */
package com.sun.javacard.jcasm;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A class or interface of a package being assembled. Its name is the package name, '/', then
 * the class name. Its fields and methods are registered by name and by identifier.
 */
public class JCClass extends Member {

    protected JCPackage parentPackage;
    protected ClassIdentifier classIdentifier;
    protected String superClassName;
    protected ClassIdentifier superClassIdentifier;
    /**
     * Set by setSuperClass. A null value ends the chain that findMethodWithToken walks, so
     * inherited methods stay unseen until the superclass is linked.
     */
    protected JCClass superClass;
    protected boolean shareable;
    protected boolean remote;
    public MethodTable publicMethodTable;
    public MethodTable packageMethodTable;
    /**
     * Both tables take Object keys because each member may be entered twice: under its String name
     * and under its identifier.
     */
    public SymbolTable<Object, Field> fieldSymbolTable = new SymbolTable<Object, Field>();
    public SymbolTable<Object, JCMethod> methodSymbolTable = new SymbolTable<Object, JCMethod>();
    /**
     * Holds the fields in declaration order until sortFields reorders them by token. toString
     * prints them in this order.
     */
    protected Vector<Field> fieldVector = new Vector<Field>();
    protected Vector<JCMethod> methodVector = new Vector<JCMethod>();
    protected Vector<InterfaceTable> interfaceVector = new Vector<InterfaceTable>();
    protected Vector<InterfaceTable> remoteInterfaceVector = new Vector<InterfaceTable>();
    protected Vector<SuperInterface> superInterfaceVector = new Vector<SuperInterface>();
    protected Vector<RemoteMethodInfo> remoteMethodInfoVector = new Vector<RemoteMethodInfo>();

    public JCClass(JCPackage parentPackage, int attributes, String name,
                   ClassIdentifier classIdentifier, int line) {
        super(attributes, name, line, 0);
        this.parentPackage = parentPackage;
        this.classIdentifier = classIdentifier;
        // There are two separate method tables, told apart by the boolean flag. toString prints
        // them only for a class, never for an interface.
        publicMethodTable = new MethodTable(this, 0, true);
        packageMethodTable = new MethodTable(this, 0, false);
    }

    public JCPackage getParentPackage() {
        return parentPackage;
    }

    public ClassIdentifier getClassIdentifier() {
        return classIdentifier;
    }

    public String getSuperClassName() {
        return superClassName;
    }

    void setSuperClassName(String name) {
        superClassName = name;
    }

    public ClassIdentifier getSuperClassIdentifier() {
        return superClassIdentifier;
    }

    public void setSuperClassIdentifier(ClassIdentifier id) {
        superClassIdentifier = id;
    }

    public JCClass getSuperClass() {
        return superClass;
    }

    public void setSuperClass(JCClass c) {
        superClass = c;
    }

    public boolean isInterface() {
        return Modifier.isInterface(attributes);
    }

    public boolean isRemote() {
        return remote;
    }

    /**
     * Registers the field by name and, when it has a token, by identifier.
     */
    void addField(Field f) {
        fieldVector.addElement(f);
        fieldSymbolTable.put(f.getName(), f);
        if (f.fieldIdentifier != null) {
            fieldSymbolTable.put(f.fieldIdentifier, f);
        }
    }

    /**
     * Registers the method by name and, when it has a token, by identifier.
     */
    void addMethod(JCMethod m) {
        methodVector.addElement(m);
        methodSymbolTable.put(m.getName(), m);
        // A method without an identifier can be found in the table only by its name.
        if (m.getMethodIdentifier() != null) {
            methodSymbolTable.put(m.getMethodIdentifier(), m);
        }
    }

    public Enumeration<Field> fieldElements() {
        return fieldVector.elements();
    }

    public Enumeration<JCMethod> methodElements() {
        return methodVector.elements();
    }

    public Enumeration<InterfaceTable> interfaceElements() {
        return interfaceVector.elements();
    }

    public Enumeration<InterfaceTable> remoteInterfaceElements() {
        return remoteInterfaceVector.elements();
    }

    public Enumeration<SuperInterface> superInterfaceElements() {
        return superInterfaceVector.elements();
    }

    /**
     * The virtual method of this class, or of the nearest superclass, that has the token.
     */
    public JCMethod findMethodWithToken(int token) {
        // Searches this class before its superclasses, so an override shadows an inherited method
        // with the same token. Static methods, init methods and methods without a token are
        // skipped. The method returns null when no class in the chain has a match.
        for (JCClass c = this; c != null; c = c.superClass) {
            for (JCMethod m : c.methodVector) {
                if ((m.getMethodIdentifier() != null) && !Modifier.isStatic(m.getAttributes())
                        && !m.isInit() && (m.getMethodIdentifier().getMethodToken() == token)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Orders the fields by token, the order of their slots; fields without a token keep their
     * place in front.
     */
    void sortFields() {
        // Collections.sort is stable, so fields without a token (key -1) keep their declared order
        // in front. For example, tokens 2, none, 0 become none, 0, 2.
        Collections.sort(fieldVector, (a, b) -> token(a) - token(b));
    }

    private static int token(Field f) {
        return (f.fieldIdentifier == null) ? -1 : f.fieldIdentifier.fieldToken;
    }

    /**
     * Each method that implements a method of a remote interface gets its remote method info, and
     * its signature goes into the package's signature pool.
     */
    void processRemoteMethodInfo() {
        // Only the remote interface tables are scanned, not the plain ones. A token with no
        // matching method in the class chain adds nothing.
        for (InterfaceTable itable : remoteInterfaceVector) {
            for (int token : itable.methodTokens) {
                JCMethod m = findMethodWithToken(token);
                if (m != null) {
                    // Strips this class's name and the '/' from the method's full name:
                    // "pkg/Cls/foo()V" becomes "foo()V".
                    String nameAndDesc = m.getName().substring(name.length() + 1);
                    remoteMethodInfoVector.addElement(new RemoteMethodInfo(nameAndDesc, token, this));
                    parentPackage.sigPool.addMethodToSignaturePool(nameAndDesc, this);
                }
            }
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(isInterface() ? ".interface " : ".class ");
        // Clears the INTERFACE bit because the leading keyword already says ".interface". Then
        // prints the simple name after the last '/' and the class token.
        sb.append(Modifier.toString(attributes & ~Modifier.INTERFACE) + " "
                  + name.substring(name.lastIndexOf('/') + 1) + " "
                  + classIdentifier.getClassToken());
        // Prints the superclass by name when one is set, otherwise by identifier, and omits the
        // clause when neither is set.
        if (superClassName != null || superClassIdentifier != null) {
            sb.append(" extends " + ((superClassName != null) ? superClassName : superClassIdentifier));
        }
        sb.append(" {" + Msg.eol);
        if (shareable) {
            sb.append(".shareable;" + Msg.eol);
        }
        if (remote) {
            sb.append(".remote;" + Msg.eol);
        }
        sb.append(".fields {" + Msg.eol);
        for (Field f : fieldVector) {
            sb.append("\t" + f.getFormattedField(null) + ";" + Msg.eol);
        }
        sb.append("}" + Msg.eol);
        if (!isInterface()) {
            sb.append(publicMethodTable);
            sb.append(packageMethodTable);
        }
        // Superinterfaces print as one-line declarations. Then the plain interface tables, the
        // remote interface tables and the methods follow as blocks.
        for (SuperInterface s : superInterfaceVector) {
            sb.append(".superInterface " + s + ";" + Msg.eol);
        }
        for (InterfaceTable itable : interfaceVector) {
            sb.append(itable);
        }
        for (InterfaceTable itable : remoteInterfaceVector) {
            sb.append(itable);
        }
        for (JCMethod m : methodVector) {
            sb.append(m);
        }
        sb.append("}" + Msg.eol);
        return sb.toString();
    }
}
