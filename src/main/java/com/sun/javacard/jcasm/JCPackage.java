/*
 * Holds the state of one Java Card package being assembled: its identifier, imports, applet
 * declarations, constant pool, signature pool and classes. The position of an import in
 * importVector is its package token. addClass registers each class in symbolTable under both its
 * name and its ClassIdentifier. The descriptor token lookups consult descriptorTable for external
 * classes and symbolTable for local ones. Later stages read applet install addresses, applet table
 * bytes and the package start and end addresses from it.
 */
package com.sun.javacard.jcasm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JCPackage {

    protected String inputSpec;
    protected PackageIdentifier packageIdentifier;
    protected String name;
    protected int line;
    protected Vector<PackageIdentifier> importVector;
    protected Vector<AppletDeclarator> appletVector;
    public ConstantPool constantPool;
    protected SortableVector<JCClass> classVector;
    /**
     * Keys are both class name strings and ClassIdentifier objects, so one table answers lookups
     * by either.
     */
    public Hashtable<Object, JCClass> symbolTable;
    /**
     * Once set true by any method descriptor, this flag stays true.
     */
    protected boolean usesIntegers;
    /**
     * External class descriptors keyed by name; the token lookups try these before local classes.
     */
    protected Hashtable<String, Descriptor> descriptorTable;
    protected SignaturePool sigPool;

    protected boolean createdFrom22;

    public int packageStartAddress;
    public int packageEndAddress;

    public JCPackage(String name,
                     PackageIdentifier packageId,
                     int line) {
        assert name != null : "name != null"; // NO-TEST
        assert packageId != null : "packageId != null"; // NO-TEST
        this.name = name;
        this.packageIdentifier = packageId;
        this.line = line;
        classVector = new SortableVector<JCClass>();
        importVector = new Vector<PackageIdentifier>();
        appletVector = new Vector<AppletDeclarator>();
        constantPool = new ConstantPool(this);
        symbolTable = new Hashtable<Object, JCClass>();
        descriptorTable = new Hashtable<String, Descriptor>();
        sigPool = new SignaturePool(this);
    }

    public String getName() {
        return name;
    }

    public PackageIdentifier getIdentifier() {
        return packageIdentifier;
    }

    /**
     * Returns the import whose token is this index, or null when the token is past the last
     * import.
     */
    public PackageIdentifier getIdentifier(int token) {
        assert token >= 0 : "token >= 0"; // NO-TEST
        if (token >= importVector.size()) {
            return null; // NO-TEST
        }
        return importVector.elementAt(token);
    }

    /**
     * Searches imports in order, so a package's token is its position from addImport. Returns -1
     * when the package was not imported, and the first match if it was added twice.
     */
    public int getPackageToken(PackageIdentifier p) {
        int size = importVector.size();
        for (int i = 0; i < size; i++) {
            PackageIdentifier match = importVector.elementAt(i);
            if (p.equals(match)) {
                return i;
            }
        }
        return -1;              // NO-TEST
    }

    public boolean usesIntegers() {
        return usesIntegers;
    }

    public boolean hasRemote() {
        for (int i = 0; i < classVector.size(); i++) {
            if (classVector.elementAt(i).isRemote()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only moves the flag from false to true; passing false later has no effect.
     */
    protected void usesIntegers(boolean value) {
        if (!usesIntegers) {
            usesIntegers = value;
        }
    }

    public Enumeration<Info> constantPoolElements() {
        return constantPool.elements();
    }

    public ConstantPool getConstantPool() {
        return constantPool;
    }

    public Info getConstantPoolEntry(int i) {
        return constantPool.getConstantPoolEntry(i);
    }

    public void addConstantPoolEntry(Info info) {
        constantPool.addConstantPoolEntry(info);
    }

    protected void addApplet(AppletDeclarator applet) {
        appletVector.addElement(applet);
    }

    public int appletCount() {
        return appletVector.size();
    }

    public Enumeration<AppletDeclarator> appletElements() {
        return appletVector.elements();
    }

    protected void addImport(PackageIdentifier importPackage) {
        importVector.addElement(importPackage);
    }

    public Enumeration<PackageIdentifier> importElements() {
        return importVector.elements();
    }

    /**
     * Rejects a class whose name or class token is already registered, leaving the earlier class
     * in place. Otherwise its fields are sorted before it becomes visible through symbolTable and
     * classVector. A remote, non-interface class has its remote method info processed at once.
     */
    public void addClass(JCClass jcClass) {
        assert jcClass != null : "jcClass != null";
        String name = jcClass.getName();
        if (symbolTable.containsKey(name)) {
            // Class already defined in this package
            Object[] arguments = {name, this.name};
            Msg.error("package.0", arguments);
            return;
        }
        ClassIdentifier cid = jcClass.getClassIdentifier();
        if (symbolTable.containsKey(cid)) {
            // Class token already defined in this package
            Object[] arguments = {new Integer(cid.getClassToken()), this.name};
            Msg.error("package.1", arguments);
            return;
        }
        // sort class fields
        jcClass.sortFields();
        // add entry in symbol table
        symbolTable.put(name, jcClass);
        symbolTable.put(cid, jcClass);
        classVector.addElement(jcClass);
        // When we add a remote class, we process its remote method infos as well
        if (!jcClass.isInterface() &&
                jcClass.isRemote()) {
            jcClass.processRemoteMethodInfo();
        }
    }

    public Enumeration<JCClass> classElements() {
        return classVector.elements();
    }

    public void addDescriptor(String name, int packageToken, int classToken) {
        // A later descriptor with the same name replaces the earlier one.
        descriptorTable.put(name, new Descriptor(name, packageToken, classToken));
    }

    /**
     * An external descriptor gives its package token with bit 0x80 set. A local class, looked up
     * first with this package's name prefixed and then as given, gives the high byte of its
     * relocation address. An unknown name is reported and yields 0.
     */
    public int getDescriptorPackageToken(String name) {
        Descriptor desc = descriptorTable.get(name);
        if (desc != null) {
            return desc.getPackageToken() | 0x80;
        }
        JCClass c = symbolTable.get(this.name + "/" + name);
        if (c == null) {
            c = symbolTable.get(name);
        }
        if (c != null) {
            int addr = c.getRelocAddr();
            // A relocation address of 0x1234 gives 0x12 here, and 0x34 from
            // getDescriptorClassToken.
            return (addr >> 8) & 0xff;
        }
        Object[] arguments = {name};
        Msg.error("package.3", arguments);
        return 0;
    }

    /**
     * Works like getDescriptorPackageToken, except that an external class token is returned
     * without a flag and a local class gives the low byte of its address.
     */
    public int getDescriptorClassToken(String name) {
        Descriptor desc = descriptorTable.get(name);
        if (desc != null) {
            return desc.getClassToken();
        }
        JCClass c = symbolTable.get(this.name + "/" + name);
        if (c == null) {
            c = symbolTable.get(name);
        }
        if (c != null) {
            int addr = c.getRelocAddr();
            return addr & 0xff;
        }
        Object[] arguments = {name};
        Msg.error("package.4", arguments);
        return 0;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(".package " + name + " {" + Msg.eol);
        sb.append(".version " + packageIdentifier.getMajorVersion() + "." +
                  packageIdentifier.getMinorVersion() + " ;" + Msg.eol);
        sb.append(".aid " + packageIdentifier.getAid() + " ;" + Msg.eol);
        sb.append(".imports {" + Msg.eol);
        for (PackageIdentifier p : importVector) {
            sb.append(p + ";" + Msg.eol);
        }
        sb.append("}" + Msg.eol);
        sb.append(constantPool.toString() + Msg.eol);
        for (JCClass c : classVector) {
            sb.append(c);
        }
        sb.append("}" + Msg.eol);
        return sb.toString();
    }

    /**
     * Token pair for an external class; the name passed in is not kept.
     */
    static class Descriptor {

        private int packageToken;
        private int classToken;

        Descriptor(String name, int packageToken, int classToken) {
            this.packageToken = packageToken;
            this.classToken = classToken;
        }

        int getPackageToken() {
            return packageToken;
        }

        int getClassToken() {
            return classToken;
        }
    }

    /**
     * Looks up each applet's install method by name in the method table and stores its relocated
     * address cut to 16 bits.
     */
    public void resolveAppletInstallAddrs(SymbolTable<Object, JCMethod> mst) {

        for (int i = 0; i < appletVector.size(); i++) {
            AppletDeclarator ad = appletVector.elementAt(i);
            String instName = ad.getInstallMethodName();
            ad.setInstallMethodAddr((short) mst.get(instName).getRelocAddr());
        }
    }


    /**
     * Each applet_table entry is the package slot byte followed by the declarator's own bytes, in
     * declaration order. If any declarator returns null, the whole table is null.
     */
    public byte[] getAppletTableByteArray(byte pkgSlot) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            for (int i = 0; i < appletVector.size(); i++) {
                // Insert the package token into the byte stream
                // in the correct order for the applet_table entry
                dos.writeByte(pkgSlot);
                AppletDeclarator ad = appletVector.elementAt(i);
                byte[] adByteArray = ad.toByteArray();
                if (adByteArray == null) {
                    return null; //NO-TEST
                }
                dos.write(adByteArray);
                dos.flush();
            }
        } catch (IOException io) { // NO-TEST
            return null; // NO-TEST
        }

        return bos.toByteArray();
    }

    /**
     * Start and end addresses are only stored here, never derived.
     */
    public void setPackageStart(int address) {
        packageStartAddress = address;
    }

    public void setPackageEnd(int address) {
        packageEndAddress = address;
    }

    public int getPackageStart() {
        return packageStartAddress;
    }

    public int getPackageEnd() {
        return packageEndAddress;
    }

    public void createSignaturePool() {
    }

    /**
     * Sets the flag read back by is22Package.
     */
    public void set22Flag() {
        createdFrom22 = true;
    }

    public boolean is22Package() {
        return createdFrom22;
    }
}
