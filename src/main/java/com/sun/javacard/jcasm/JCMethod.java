/*
 * Models one assembled Java Card method whose name string holds the parent class name, a slash,
 * the method name and its descriptor. addStatement appends statements, giving each a relative pc
 * and recording its label. methodFixup then resolves label references in the statements and the
 * exception table. toByteArray emits the bytes from getMethodHeader followed by each statement's
 * bytes. size applies the same header rules as getMethodHeader, so the length asserted in
 * toByteArray matches the bytes written.
 */
package com.sun.javacard.jcasm;

import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.Type;
import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.TypeArray;
import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.TypeClass;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JCMethod extends Member {

    /**
     * Attribute bit tested by isRemote; a method counts as remote when this bit is set.
     */
    public static final int ACC_REMOTE = 0x20;

    protected MethodIdentifier methodIdentifier;
    protected JCClass parentClass;
    /**
     * Statements in emission order; toByteArray writes them in this order after the header.
     */
    protected Vector<Statement> statementVector = new Vector<Statement>();
    protected ExceptionTable exceptionTable;
    public int stack;
    public int locals;
    /**
     * Maps lower-cased label names to relative pc values; methodFixup sets it to null afterwards
     * unless Globals.debug is set.
     */
    private Hashtable<String, Integer> symbolTable = new Hashtable<String, Integer>();
    /**
     * Running offset of the next statement from the start of the body, not counting the header.
     */
    private int relPc;
    /**
     * Body size in bytes; the header length is added only in size().
     */
    private int size;
    /**
     * These three flags make each kind of error be reported at most once per method.
     */
    private boolean abstractError;
    private boolean nativeError;
    private boolean sizeError;
    public short nativeToken;
    /**
     * Cache for getHeaderSize, where 0 means not yet computed.
     */
    private int headerSize;

    public JCMethod(JCClass parentClass,
                    int attributes,
                    String name,
                    int line) {
        // create new method
        super(attributes, name, line, 0);
        // parentClass must be assigned before checkForInts, which reaches the package through it.
        this.parentClass = parentClass;
        checkForInts(name);
        headerSize = 0;
    }

    public JCMethod(JCClass parentClass,
                    int attributes,
                    String name,
                    MethodIdentifier id,
                    int line) {
        this(parentClass, attributes, name, line);
        this.methodIdentifier = id;
        headerSize = 0;
    }

    public MethodIdentifier getMethodIdentifier() {
        return methodIdentifier;
    }

    public JCClass getParentClass() {
        return parentClass;
    }

    /**
     * The table is created on the first entry, so getExceptionTable returns null for a method
     * without handlers.
     */
    public void addExceptionTableEntry(ExceptionTableEntry entry) {
        if (exceptionTable == null) {
            exceptionTable = new ExceptionTable(this);
        }
        exceptionTable.addExceptionEntry(entry);
    }

    public ExceptionTable getExceptionTable() {
        return exceptionTable;
    }

    public Enumeration<Statement> statementElements() {
        return statementVector.elements();
    }

    public Vector<Statement> getStatements() {
        return statementVector;
    }

    protected void setStack(int stack) {
        this.stack = stack;
    }

    protected void setLocals(int locals) {
        this.locals = locals;
    }

    /**
     * Cuts the class name and its slash from the full name, then splits the rest at the opening
     * parenthesis. A constructor named <init> is shown under the simple class name, so class
     * a/b/Foo gives Foo.
     */
    public String getFormattedMethod() {
        String s = getName();

        String className = parentClass.getName();
        int classIndex = className.length() + 1;
        s = s.substring(classIndex);
        String methodName = s.substring(0, s.indexOf("("));
        if(methodName.equals("<init>")) {
            methodName = className.substring( className.lastIndexOf("/")+1 );
        }
        String methodDescr = s.substring(s.indexOf("("));
        int modifiers = getAttributes();
        String attributeString = Modifier.toString(modifiers);

        return attributeString + " " + EfNames.prettyMethod(methodName , methodDescr);
    }

    /**
     * Counts parameter slots from the descriptor: one for the implicit this of an instance method,
     * two for each int, and one for each short, boolean, byte, reference or array. For example, an
     * instance method with (IS[B)V gives 1 + 2 + 1 + 1 = 5.
     */
    public int getParams() {
        int params = (Modifier.isStatic(attributes)) ? 0 : 1;
        int index = 0;
        while (name.charAt(index++) != '(');
        char c;
        while ((c = name.charAt(index++)) != ')') {
            switch (c) {
            case 'I':
                params += 2;
                break;
            case 'S':
            case 'Z':
            case 'B':
                params += 1;
                break;
            case 'L':
                while (name.charAt(index++) != ';');
                params += 1;
                break;
            case '[':
                // An array takes one slot whatever its element type; the element letter is
                // consumed here.
                c = name.charAt(index++);
                switch (c) {
                case 'L':
                    while (name.charAt(index++) != ';');
                    break;
                case 'Z':
                case 'I':
                case 'S':
                case 'B':
                    break;
                default:
                    assert false : "getParams()"; // NO-TEST
                    continue;
                }
                params += 1;
                break;

            default:
                assert false : "getParams()"; // NO-TEST
                continue;
            }
        }
        return params;
    }

    /**
     * Collects every character after the closing parenthesis and classifies by the first one. Any
     * other start, such as L or [, maps to Type.Reference, so an int array return does too.
     */
    public Type getMethodReturnType() {
        StringBuffer returnType = new StringBuffer();

        int nameSize = name.length();
        int index = 0;

        while (name.charAt(index++) != ')');
        while (index < nameSize) {
            returnType.append(name.charAt(index++));
        }
        String _rt = returnType.toString();
        if (_rt.startsWith("I")) {
            return Type.Int;
        } else if (_rt.startsWith("B")) {
            return Type.Byte;
        } else if (_rt.startsWith("S")) {
            return Type.Short;
        } else if (_rt.startsWith("Z")) {
            return Type.Boolean;
        } else if (_rt.startsWith("V")) {
            return Type.Void;
        } else {
            return Type.Reference;
        }
    }
    /**
     * This method sets up some default value for the method
     * locals: ie- "this"
     * and the method argument values
     */
    public void setMethodLocals(Type[] locals) {
        // Fills the array from index 0 in the slot order getParams counts, so it must hold at
        // least getParams() entries. An int takes two entries, Type.Int then Type.Int2, and this
        // and object parameters get TypeClass(0). Entries past the parameters are left as they
        // were.
        int i = 0;
        if( ! Modifier.isStatic(attributes) ) {
            locals[i++] = new TypeClass(0);
        }
        int index = 0;
        while (name.charAt(index++) != '('); // NO-TEST
        char c;
        while ((c = name.charAt(index++)) != ')') {
            switch (c) {
            case 'I':
                locals[i++] = Type.Int;
                locals[i++] = Type.Int2;
                break;
            case 'S':
                locals[i++] = Type.Short;
                break;
            case 'Z':
                locals[i++] = Type.Boolean;
                break;
            case 'B':
                locals[i++] = Type.Byte;
                break;
            case 'L':
                while (name.charAt(index++) != ';');
                locals[i++] = new TypeClass(0);
                break;
            case '[':
                c = name.charAt(index++);
                switch (c) {
                case 'L':
                    while (name.charAt(index++) != ';');
                    locals[i++] = new TypeArray(new TypeClass(0));
                    break;
                case 'Z':
                    locals[i++] = Type.BooleanArray;
                    break;
                case 'I':
                    locals[i++] = Type.IntArray;
                    break;
                case 'S':
                    locals[i++] = Type.ShortArray;
                    break;
                case 'B':
                    locals[i++] = Type.ByteArray;
                    break;
                default:
                    assert false : "getParamTypes()"; // NO-TEST
                    continue;
                }
                break;
            default:
                assert false : "getParamTypes()"; // NO-TEST
                continue;
            }
        }
    }

    /**
     * Slices the name the same way as getFormattedMethod and tests the bare method name for
     * <init>.
     */
    public boolean isInit() {

        String s = getName();

        String className = parentClass.getName();
        int classIndex = className.length() + 1;
        s = s.substring(classIndex);
        String methodName = s.substring(0, s.indexOf("("));

        return methodName.equals("<init>");

    }

    /**
     * Abstract methods of an interface get no header. If stack, params and locals all fit in four
     * bits, the two-byte form is used: stack 3, params 2, locals 1 gives 0x03 0x21. Otherwise the
     * four-byte form starts with 0x80 and then holds one byte for each. Abstract methods set 0x40
     * in the first byte.
     */
    public byte[] getMethodHeader() {
        byte[] header;

        // If in interface and it is abstract
        if (Modifier.isInterface(parentClass.getAttributes()) &&
                Modifier.isAbstract(getAttributes())) {
            return new byte[]{};
        }
        int params = getParams();

        if        ((stack <= 0x0f) && (params <= 0x0f) && (locals <= 0x0f)) {
            header = new byte[2];
            header[0] = (byte) (stack & 0x0f);
            header[1] = (byte) ((params << 4) | (locals & 0x0f));
        } else {
            header = new byte[4];
            header[0] = (byte) 0x80;
            header[1] = (byte) stack;
            header[2] = (byte) params;
            header[3] = (byte) locals;
        }
        // Now the method is known to be non-interface-abstract
        // So if the method is abstract, set the abs bit in the header
        if (Modifier.isAbstract(attributes)) {
            header[0] |= 0x40;
        }
        // If the native modifier was set, then turn off
        // the header, and set the native bit
        if (Modifier.isNative(attributes)) {
            // The single native byte keeps the flags from header[0] and, in the compact form, its
            // stack nibble.
            byte[] header2 = new byte[1];
            header2[0] = header[0];
            header2[0] |= 0x20;
            return header2;
        }

        return header;
    }

    /**
     * Statements for abstract or native methods are dropped, and only the first attempt is
     * reported. A label repeated in another case is reported but still overwrites the earlier pc.
     * A body over 0x7fff bytes is reported once, yet the statement is kept.
     */
    protected void addStatement(Statement s) {
        if (Modifier.isAbstract(attributes)) {
            if (!abstractError) {
                Object[] args = {name};
                Msg.error("method.1", args);
                abstractError = true;
            }
            return;
        }
        if (Modifier.isNative(attributes)) {
            if (!nativeError) {
                Object[] args = {name};
                Msg.error("method.2", args);
                nativeError = true;
            }
            return;
        }
        statementVector.addElement(s);
        if (s.label != null) {
            // Labels are stored lower-cased, so definitions that differ only in case collide.
            String key = s.label.toLowerCase();
            if (symbolTable.containsKey(key)) {
                // This label was already defined in method
                Object[] arguments = {key, new Integer(s.lineNumber)};
                Msg.error("method.0", arguments);
            }
            symbolTable.put(key, new Integer(relPc));
        }
        s.relPc = relPc;
        relPc += s.size();
        size += s.size();
        if (size > 0x7fff) {
            if (!sizeError) {
                Object[] args = {name};
                Msg.error("method.3", args);
                sizeError = true;
            }
        }
    }

    /**
     * Returns the size of the method including the optional
     * method header
     * @return size in bytes
     */
    public int size() {
        // Must agree with the length of getMethodHeader: 0 for interface abstract, body + 1 for
        // native, + 4 when stack, params or locals exceeds 0x0f, + 2 otherwise.
        if (Modifier.isInterface(parentClass.getAttributes()) &&
                Modifier.isAbstract(getAttributes())) {
            return 0;
        }
        if (Modifier.isNative(attributes)) {
            return size + 1;
        }
        int params = getParams();
        if ((stack > 0x0f) || (params > 0x0f) || (locals > 0x0f)) {
            return size + 4; // size + 4 bytes header
        }
        return size + 2; // size + 2 bytes header
    }


    /**
     * Must run after every statement has been added, since labels are looked up here. Outside
     * debug mode the table is then dropped, so a second call returns at once.
     */
    protected void methodFixup() {
        if (symbolTable == null) {
            return;
        }
        for (Statement s : statementVector) {
            s.methodFixup(symbolTable);
        }
        if (exceptionTable != null) {
            exceptionTable.fixup(symbolTable);
        }
        if (!Globals.debug) {
            symbolTable = null;
        }
    }

    public void setNativeToken(short tk) {
        this.nativeToken = tk;
    }

    public short getNativeToken() {
        return nativeToken;
    }

    /**
     * Marks the package as using integers when any parameter letter is I, which includes int
     * arrays because the element letter is read on its own. Class names are skipped, and the
     * return type after the parenthesis is never examined.
     */
    private void checkForInts(String name) {
        int index = 0;
        while (name.charAt(index++) != '('); // NO-TEST
        char c;
        while ((c = name.charAt(index++)) != ')') {
            switch (c) {
            case 'I':
                parentClass.getParentPackage().usesIntegers(true);
                break;
            case 'L':
                while (name.charAt(index++) != ';');
                break;
            default:
                break;
            }
        }
    }

    public byte[] toByteArray() {
        // A size of 0 means an interface abstract method, which has no bytes.
        if (size() == 0) {
            return new byte[] {};
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            byte[] methodHeader = getMethodHeader();

            dos.write(methodHeader, 0, methodHeader.length);

            for (Statement smt : statementVector) {
                byte[] array = smt.toByteArray();
                dos.write(array, 0, array.length);
            }
            dos.flush(); // NO-TEST
        } catch (IOException io) { // NO-TEST
            // A failing stream yields null instead of a partial array.
            return null; // NO-TEST
        }
        assert size() == bos.size() : "size() != bos.size()"; // NO-TEST
        return bos.toByteArray();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(".method " + super.toString());
        if (methodIdentifier != null) {
            sb.append(" <" + methodIdentifier + ">");
        }
        sb.append(" {" + Msg.eol);
        sb.append("method_header: " + Msg.toHexString(getMethodHeader()) + Msg.eol);
        for (Statement c : statementVector) {
            sb.append(c);
        }
        if (exceptionTable != null) {
            sb.append(exceptionTable + Msg.eol);
        }
        // The label map is printed only in debug mode, where methodFixup keeps it.
        if (Globals.debug && (symbolTable != null)) {
            sb.append("// " + symbolTable + Msg.eol);
        }
        sb.append("}" + Msg.eol);
        return sb.toString();
    }

    boolean isRemote() {
        return (getAttributes() & ACC_REMOTE) != 0;
    }

    /**
     * Get the header (component_info) size of this method. Note that
     * size() returns the size of a Java method including the header.
     * @return header size
     */
    public int getHeaderSize(){
      // Computed once and then cached, so later changes to stack, locals or attributes are not
      // seen. An empty header is recomputed on every call because 0 marks an empty cache.
      if (headerSize==0){
        headerSize=getMethodHeader().length;
      }
      return headerSize;
    }
    
    public boolean isGRTCandidate(){
        return false;
    }
}
