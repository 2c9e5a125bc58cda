/*
 * Builds a small CAP file and the export files it imports, byte by byte, for tests. The builder
 * calls record Cls and Meth entries, and each method and handler attaches to the last class added.
 * write then lays out the class offsets and assembles all method code, which fills the shared
 * constant pool (cp, cpIndex, cpTypes). It next emits the Method, Class and Descriptor components,
 * zips the six components and writes each import's Exp.bytes(). Class offsets must exist before
 * any code is assembled, and the pool must be complete before the first type descriptor is placed;
 * write keeps both orders.
 */
package com.sun.javacard.jcapiandbcprofiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: writes a CAP file (format 2.1) and the export files of the packages it imports from
 * a short description. Class names have '/'; a method is its name and descriptor, with "static "
 * or "abstract " before it where it is one; tokens count up in the order things are declared.
 * Code is a comma-separated list of instructions, each maybe after a "label:"; an operand is a
 * number, a label (branches) or a method "pkg/Class.name(desc)" of an imported package.
 */
class CapWriter {

    /**
     * Big-endian writer. write(int) keeps only the low byte, so u2(0x1234) writes 0x12 then 0x34,
     * u4 is two u2 calls with the high half first, and u1(-4) writes 0xFC.
     */
    static class Out extends ByteArrayOutputStream {
        Out u1(int v) {
            write(v);
            return this;
        }

        Out u2(int v) {
            return u1(v >> 8).u1(v);
        }

        Out u4(int v) {
            return u2(v >> 16).u2(v);
        }

        Out bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }

    /**
     * One method: parsed from its signature, then given its bytecode, its label positions (byte
     * offsets into that bytecode) and its offset in the Method component by write.
     */
    static class Meth {
        final String name, desc;
        final boolean isStatic, isAbstract;
        int maxStack, maxLocals, offset;
        String code = "";
        byte[] bytes = {};
        final Map<String, Integer> labels = new HashMap<String, Integer>();
        final List<String[]> handlers = new ArrayList<String[]>();

        /**
         * For "static buildKey(BSZ)Ljavacard/security/Key;" this gives name buildKey and desc
         * "(BSZ)Ljavacard/security/Key;". Without a space, indexOf gives -1 and the whole string
         * stays. Constructors count as static, so they share the static token sequence.
         */
        Meth(String s) {
            isAbstract = s.startsWith("abstract ");
            isStatic = s.startsWith("static ") || s.startsWith("<init>");
            s = s.substring(s.indexOf(' ') + 1);
            name = s.substring(0, s.indexOf('('));
            desc = s.substring(name.length());
        }

        /**
         * Flag bits are 0x01 public and 0x40 abstract. A constructor gets 0x80 instead of 0x08,
         * although isStatic is true for it.
         */
        int flags() {
            return 0x01 | (isAbstract ? 0x40 : 0) | (name.equals("<init>") ? 0x80 : isStatic ? 0x08 : 0);
        }

        /** Argument slots, with this: an int takes two. */
        int nargs() {
            // Starts at 1 for this, except on static methods (a constructor has this), skips '('
            // at index 0 and counts until ')'. An array counts its '[' once and skips its element
            // type; a class type skips to ';'. "(BSZ)" on a static method gives 3, and "(I)" on a
            // virtual one gives 3.
            int n = isStatic && !name.equals("<init>") ? 0 : 1;
            for (int i = 1; desc.charAt(i) != ')'; i++) {
                char c = desc.charAt(i);
                n += c == 'I' ? 2 : 1;
                if (c == '[') {
                    c = desc.charAt(++i);
                }
                if (c == 'L') {
                    i = desc.indexOf(';', i);
                }
            }
            return n;
        }
    }

    /**
     * A class or interface of the CAP or of an export file. Methods keep declaration order and
     * constants keep insertion order, because both orders set their tokens.
     */
    static class Cls {
        final String name;
        final boolean isInterface;
        /** Superclasses, nearest first, or the superinterfaces of an interface. */
        final String[] supers;
        String[] interfaces = {};
        final List<Meth> methods = new ArrayList<Meth>();
        final Map<String, Integer> constants = new LinkedHashMap<String, Integer>();

        Cls(String name, boolean isInterface, String[] supers) {
            this.name = name;
            this.isInterface = isInterface;
            this.supers = supers;
        }

        Meth find(String sig) {
            for (Meth m : methods) {
                if (sig.equals(m.name + m.desc)) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Static methods (constructors included) and virtual ones are counted apart: the token is
         * the number of earlier methods of the same kind. In FRAMEWORK's Applet, <init>()V gets
         * static token 0 and register()V gets virtual token 0.
         */
        int token(Meth m) {
            int t = 0;
            for (Meth o : methods.subList(0, methods.indexOf(m))) {
                t += o.isStatic == m.isStatic ? 1 : 0;
            }
            return t;
        }

        /**
         * Non-static methods in declaration order. For an interface, this sets the order of the
         * token bytes in an implementing class's interface table and the slots reserved for it in
         * classOffsets.
         */
        List<Meth> virtuals() {
            List<Meth> v = new ArrayList<Meth>();
            for (Meth m : methods) {
                if (!m.isStatic) {
                    v.add(m);
                }
            }
            return v;
        }
    }

    /** An export file: cls and iface start a class, m and b add methods and byte constants to it. */
    static class Exp {
        final String pkg;
        final byte[] aid;
        final List<Cls> classes = new ArrayList<Cls>();

        Exp(String pkg, String aid) {
            this.pkg = pkg;
            this.aid = HexFormat.of().parseHex(aid);
        }

        Exp cls(String name, String... supers) {
            classes.add(new Cls(pkg + "/" + name, false, supers));
            return this;
        }

        Exp iface(String name, String... superinterfaces) {
            classes.add(new Cls(pkg + "/" + name, true, superinterfaces));
            return this;
        }

        Exp m(String... methods) {
            for (String s : methods) {
                classes.get(classes.size() - 1).methods.add(new Meth(s));
            }
            return this;
        }

        Exp b(String name, int value) {
            classes.get(classes.size() - 1).constants.put(name, value);
            return this;
        }

        /**
         * Export file layout: magic 0x00FACADE, minor 1, major 2, pool count and pool, this
         * package's index, then the classes. The class table is built in its own buffer because
         * classRef and utf add pool entries as they go, and the count is known only after the
         * package entry, added last.
         */
        byte[] bytes() {
            Map<String, Integer> index = new HashMap<String, Integer>();
            Out cp = new Out();
            Out out = new Out().u1(classes.size());
            for (Cls c : classes) {
                out.u1(classes.indexOf(c)).u2(c.isInterface ? 0x0601 : 0x0001).u2(classRef(cp, index, c.name));
                // An interface writes no superclasses and writes its supers as its interfaces; a
                // class does the reverse.
                String[] supers = c.isInterface ? new String[0] : c.supers;
                out.u2(supers.length);
                for (String s : supers) {
                    out.u2(classRef(cp, index, s));
                }
                String[] interfaces = c.isInterface ? c.supers : c.interfaces;
                out.u1(interfaces.length);
                for (String s : interfaces) {
                    out.u2(classRef(cp, index, s));
                }
                out.u2(c.constants.size());
                int token = 0;
                // Each constant gets the next token, flags 0x0019, its name, type B and one
                // ConstantValue attribute of length 2. That attribute points at an integer entry
                // (tag 3, u4 value) keyed by the decimal value, so equal values share one entry.
                for (Map.Entry<String, Integer> e : c.constants.entrySet()) {
                    out.u1(token++).u2(0x0019).u2(utf(cp, index, e.getKey())).u2(utf(cp, index, "B"))
                        .u2(1).u2(utf(cp, index, "ConstantValue")).u4(2)
                        .u2(entry(cp, index, "3" + e.getValue(), new Out().u1(3).u4(e.getValue())));
                }
                out.u2(c.methods.size());
                for (Meth m : c.methods) {
                    // The mask 0x09 keeps only public and static. A constructor is therefore
                    // exported with 0x01, and abstract methods lose 0x40.
                    out.u1(c.token(m)).u2(m.flags() & 0x09).u2(utf(cp, index, m.name)).u2(utf(cp, index, m.desc));
                }
            }
            // Package entry (tag 13): flags 0 and the name, then bytes 0x00 0x01 as minor and
            // major version, i.e. 1.0, the same version the Import component writes.
            int pkgIndex = entry(cp, index, "13", new Out().u1(13).u1(0).u2(utf(cp, index, pkg)).u2(0x0001)
                .u1(aid.length).bytes(aid));
            return new Out().u4(0x00FACADE).u1(1).u1(2).u2(index.size()).bytes(cp.toByteArray())
                .u2(pkgIndex).bytes(out.toByteArray()).toByteArray();
        }

        /**
         * Appends the bytes only the first time a key is seen. Indices are 0-based in order of
         * first use, which matches the order of the bytes in cp. Keys start with the tag digit, so
         * a UTF8 name and a class of that name never collide.
         */
        private static int entry(Out cp, Map<String, Integer> index, String key, Out bytes) {
            Integer i = index.get(key);
            if (i == null) {
                i = index.size();
                index.put(key, i);
                cp.bytes(bytes.toByteArray());
            }
            return i;
        }

        private static int utf(Out cp, Map<String, Integer> index, String s) {
            return entry(cp, index, "1" + s, new Out().u1(1).u2(s.length()).bytes(s.getBytes()));
        }

        private static int classRef(Out cp, Map<String, Integer> index, String name) {
            // The argument is built before entry runs, so utf appends the UTF8 entry first and the
            // class entry lands after it.
            return entry(cp, index, "7" + name, new Out().u1(7).u2(utf(cp, index, name)));
        }
    }

    // mnemonic, opcode, operands: b one byte (number or branch label), s two bytes, m a method's
    // constant-pool index, i invokeinterface's nargs, constant-pool index and token.
    private static final String OPS = "sconst_0 3,sconst_1 4,sconst_2 5,bspush 16 b,sspush 17 s,"
        + "aload_0 24,aload_1 25,sload_0 28,sload_1 29,sload_2 30,iload_0 32,sstore_1 48,sstore_2 49,istore_0 51,"
        + "pop 59,sinc 89 bb,iinc 90 bb,s2i 92,i2s 94,"
        + "ifne 97 b,return 122,invokevirtual 139 m,invokespecial 140 m,invokestatic 141 m,"
        + "invokeinterface 142 i";
    /**
     * This CAP's own package AID, written into the Header component.
     */
    private static final byte[] AID = {(byte) 0xA0, 0, 0, 0, 0x62, 3, 1, 0x0C, 1};

    final String pkg;
    /**
     * Import order fixes package indices: imports[p] is package p in class refs (0x80 | p) and in
     * the Import component.
     */
    final Exp[] imports;
    final List<Cls> classes = new ArrayList<Cls>();
    /** The export files that write wrote, one per import. */
    final Vector<File> exportFiles = new Vector<File>();
    /**
     * Offset of each class's entry in the Class component, which also serves as that class's
     * internal reference.
     */
    private int[] classOffsets;
    /**
     * Pool state shared by assemble and write: cpIndex maps a "tag ref token" key to its index, cp
     * holds the 4-byte entries, and cpTypes holds each entry's descriptor (null for class refs) in
     * the same order.
     */
    private final Map<String, Integer> cpIndex = new HashMap<String, Integer>();
    private final Out cp = new Out();
    private final List<String> cpTypes = new ArrayList<String>();

    CapWriter(String pkg, Exp... imports) {
        this.pkg = pkg;
        this.imports = imports;
    }

    CapWriter cls(String name, String superName, String... interfaces) {
        // A class has exactly one superclass and keeps its interfaces apart from supers; an
        // interface's supers are its superinterfaces.
        classes.add(new Cls(pkg + "/" + name, false, new String[] {superName}));
        classes.get(classes.size() - 1).interfaces = interfaces;
        return this;
    }

    CapWriter iface(String name, String... superinterfaces) {
        classes.add(new Cls(pkg + "/" + name, true, superinterfaces));
        return this;
    }

    /** maxLocals does not count the arguments. */
    CapWriter method(String sig, int maxStack, int maxLocals, String code) {
        // Attaches to the last class added, so calling this before any cls or iface fails with an
        // index exception.
        Meth m = new Meth(sig);
        m.maxStack = maxStack;
        m.maxLocals = maxLocals;
        m.code = code;
        classes.get(classes.size() - 1).methods.add(m);
        return this;
    }

    /** A handler of the last method, by labels; a null class catches everything. */
    CapWriter handler(String start, String end, String handler, String catchClass) {
        // The labels are resolved only in write, after assemble has recorded them.
        List<Meth> methods = classes.get(classes.size() - 1).methods;
        methods.get(methods.size() - 1).handlers.add(new String[] {start, end, handler, catchClass});
        return this;
    }

    /** Writes the CAP file and the export files into dir and returns the CAP file. */
    File write(File dir) throws IOException {
        // Class offsets come first. An interface entry is 1 byte plus 2 per superinterface. A
        // class entry is 10 fixed bytes plus, per implemented interface, 2 for the reference, 1
        // for the count and 1 per interface virtual method. The sample Demo, implementing
        // AppletEvent with one method, takes 10 + 3 + 1 = 14 bytes.
        classOffsets = new int[classes.size()];
        int ofs = 0;
        for (int i = 0; i < classes.size(); i++) {
            classOffsets[i] = ofs;
            Cls c = classes.get(i);
            ofs += c.isInterface ? 1 + 2 * c.supers.length : 10;
            for (String s : c.interfaces) {
                ofs += 3 + findCls(s).virtuals().size();
            }
        }
        List<Meth> all = new ArrayList<Meth>();
        for (Cls c : classes) {
            for (Meth m : c.methods) {
                // Assembling every method here fills the constant pool and each method's labels,
                // which the handler entries below need.
                m.bytes = assemble(m);
                all.add(m);
            }
        }
        Out handlers = new Out();
        int handlerCount = 0;
        for (Meth m : all) {
            handlerCount += m.handlers.size();
        }
        Out methods = new Out();
        // Offsets count from the start of the component data: 1 byte of handler count plus 8 bytes
        // per handler come before the first method.
        int base = 1 + 8 * handlerCount;
        for (Meth m : all) {
            // Abstract methods get no body and keep offset 0, which the Descriptor component then
            // writes for them.
            if (m.isAbstract) {
                continue;
            }
            m.offset = base + methods.size();
            int nargs = m.nargs();
            // The compact 2-byte header packs nargs and maxLocals as nibbles, so it holds only
            // values up to 15. Otherwise a 4-byte header starting with 0x80 is written; maxStack
            // 16 takes this form.
            if (m.maxStack > 15 || m.maxLocals > 15 || nargs > 15) {
                methods.u1(0x80).u1(m.maxStack).u1(nargs).u1(m.maxLocals);
            } else {
                methods.u1(m.maxStack).u1(nargs << 4 | m.maxLocals);
            }
            int code = base + methods.size();
            methods.bytes(m.bytes);
            for (String[] h : m.handlers) {
                // Catch type 0 means any exception. A named class whose pool entry got index 0
                // could not be told apart from that, so it is rejected.
                int catchType = h[3] == null ? 0 : cpEntry(1, classRef(h[3]), 0, null);
                if (h[3] != null && catchType == 0) {
                    throw new IllegalStateException("a catch class must not be constant 0");
                }
                // Handler offsets are the code start plus the label position. The second field is
                // the range length, end minus start.
                int start = code + m.labels.get(h[0]);
                handlers.u2(start).u2(code + m.labels.get(h[1]) - start).u2(code + m.labels.get(h[2])).u2(catchType);
            }
        }
        byte[] method = new Out().u1(handlerCount).bytes(handlers.toByteArray()).bytes(methods.toByteArray())
            .toByteArray();

        Out cl = new Out();
        Out descr = new Out().u1(classes.size());
        Map<String, Integer> typeOfs = new HashMap<String, Integer>();
        Out types = new Out();
        int handlerIndex = 0;
        for (int i = 0; i < classes.size(); i++) {
            Cls c = classes.get(i);
            String[] interfaces = c.isInterface ? c.supers : c.interfaces;
            // A class is marked abstract (0x80) when it is an interface or declares any abstract
            // method.
            boolean isAbstract = c.isInterface;
            if (c.isInterface) {
                cl.u1(0x80 | interfaces.length);
            } else {
                // A class entry is its interface count, its superclass ref and 7 single bytes,
                // which fill the 10 bytes reserved for it above.
                cl.u1(interfaces.length).u2(classRef(c.supers[0])).u1(0).u1(0xFF).u1(0).u1(0).u1(0).u1(0).u1(0);
            }
            for (Meth m : c.methods) {
                isAbstract |= m.isAbstract;
            }
            // Class descriptor: token i, flags, this class's offset as its ref, interface count, 0
            // fields and the method count.
            descr.u1(i).u1(0x01 | (c.isInterface ? 0x40 : 0) | (isAbstract ? 0x80 : 0)).u2(classOffsets[i])
                .u1(interfaces.length).u2(0).u2(c.methods.size());
            for (String s : interfaces) {
                descr.u2(classRef(s));
                cl.u2(classRef(s));
                if (!c.isInterface) {
                    List<Meth> v = findCls(s).virtuals();
                    cl.u1(v.size());
                    for (Meth im : v) {
                        Meth impl = c.find(im.name + im.desc);
                        // For each interface virtual method this writes the virtual token of the
                        // class's method with the same name and descriptor, or 0xFF if the class
                        // declares none.
                        cl.u1(impl == null ? 0xFF : c.token(impl));
                    }
                }
            }
            for (Meth m : c.methods) {
                // Method descriptor fields, in order: token, flags, offset, type offset, bytecode
                // length, handler count and first handler index. handlerIndex advances in the same
                // method order as the handlers written above.
                descr.u1(c.token(m)).u1(m.flags()).u2(m.offset).u2(type(m.desc, typeOfs, types))
                    .u2(m.bytes.length).u2(m.handlers.size()).u2(handlerIndex);
                handlerIndex += m.handlers.size();
            }
        }
        // One type offset per pool entry, with 0xFFFF for class refs, then the descriptors. Every
        // pool entry exists by now, which type() relies on for its offsets.
        descr.u2(cpTypes.size());
        for (String t : cpTypes) {
            descr.u2(t == null ? 0xFFFF : type(t, typeOfs, types));
        }
        descr.bytes(types.toByteArray());

        Out imports = new Out().u1(this.imports.length);
        for (Exp e : this.imports) {
            // Each import: minor 0, major 1, then the AID length and bytes.
            imports.u1(0).u1(1).u1(e.aid.length).bytes(e.aid);
        }
        // Header: magic 0xDECAFFED, format minor 1 and major 2, flags 0, package version 1.0 and
        // the AID. The ConstantPool component is the entry count followed by the entries.
        byte[][] components = {
            new Out().u4(0xDECAFFED).u1(1).u1(2).u1(0).u1(0).u1(1).u1(AID.length).bytes(AID).toByteArray(),
            imports.toByteArray(), new Out().u2(cpTypes.size()).bytes(cp.toByteArray()).toByteArray(),
            cl.toByteArray(), method, descr.toByteArray()};
        String[] names = {"Header", "Import", "ConstantPool", "Class", "Method", "Descriptor"};
        int[] tags = {1, 4, 5, 6, 7, 11};
        // "com/example/demo" gives demo.cap. Each zip entry holds the component's tag, a u2 size
        // and the data.
        File cap = new File(dir, pkg.substring(pkg.lastIndexOf('/') + 1) + ".cap");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cap))) {
            for (int i = 0; i < tags.length; i++) {
                zip.putNextEntry(new ZipEntry(pkg + "/javacard/" + names[i] + ".cap"));
                zip.write(new Out().u1(tags[i]).u2(components[i].length).bytes(components[i]).toByteArray());
            }
        }
        // '/' becomes '_', e.g. javacard_framework.exp. exportFiles gains one file per import on
        // every call.
        for (Exp e : this.imports) {
            File f = new File(dir, e.pkg.replace('/', '_') + ".exp");
            Files.write(f.toPath(), e.bytes());
            exportFiles.add(f);
        }
        return cap;
    }

    /**
     * Own classes are searched before imported ones, and imports in order, so the first class with
     * that full name wins.
     */
    private Cls findCls(String name) {
        for (Cls c : classes) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        for (Exp e : imports) {
            for (Cls c : e.classes) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException("no class " + name);
    }

    /**
     * An own class resolves to its Class-component offset. An imported class resolves to (0x80 |
     * package index) << 8 | class token; APDU, class 1 of import 1, gives 0x8101.
     */
    private int classRef(String name) {
        Cls c = findCls(name);
        if (classes.contains(c)) {
            return classOffsets[classes.indexOf(c)];
        }
        for (int p = 0; p < imports.length; p++) {
            if (imports[p].classes.contains(c)) {
                return (0x80 | p) << 8 | imports[p].classes.indexOf(c);
            }
        }
        throw new AssertionError();
    }

    /**
     * Each entry is a tag, a u2 reference and a u1 token (0 for class refs). The key removes
     * duplicates, so two calls to the same method share one entry.
     */
    private int cpEntry(int tag, int ref, int token, String type) {
        String key = tag + " " + ref + " " + token;
        Integer i = cpIndex.get(key);
        if (i == null) {
            i = cpIndex.size();
            cpIndex.put(key, i);
            cp.u1(tag).u2(ref).u1(token);
            cpTypes.add(type);
        }
        return i;
    }

    private byte[] assemble(Meth m) {
        // Two passes: the first records every label's pc and each instruction's pc so that forward
        // branches resolve; the second emits the bytes.
        List<String[]> instrs = new ArrayList<String[]>();
        List<Integer> pcs = new ArrayList<Integer>();
        int pc = 0;
        for (String item : m.code.isEmpty() ? new String[0] : m.code.split(",")) {
            String[] w = item.trim().split(" ");
            if (w[0].endsWith(":")) {
                // For a "label: op ..." item, the label is recorded at the current pc and removed
                // before the instruction is split again.
                m.labels.put(w[0].substring(0, w[0].length() - 1), pc);
                w = item.trim().substring(w[0].length() + 1).split(" ");
            }
            instrs.add(w);
            pcs.add(pc);
            // Length is 1 plus one byte per 'b' after the format is rewritten. i becomes bsb, then
            // bbbb (4 bytes); m becomes s, then bb; s becomes bb.
            pc += 1 + op(w[0])[1].replace("i", "bsb").replace("m", "s").replace("s", "bb").length();
        }
        Out out = new Out();
        for (int k = 0; k < instrs.size(); k++) {
            String[] w = instrs.get(k);
            String[] op = op(w[0]);
            out.u1(Integer.parseInt(op[0]));
            for (int j = 0; j < op[1].length(); j++) {
                String a = w[j + 1];
                // A number is used as written, and a label becomes its pc minus this instruction's
                // pc. Anything else, i.e. a method operand, gives 0, which is not used below. In
                // the tests' loop(), ifne at pc 9 jumping to loop at pc 5 gives -4, written as
                // 0xFC.
                int value = a.matches("-?\\d+") ? Integer.parseInt(a)
                    : m.labels.containsKey(a) ? m.labels.get(a) - pcs.get(k) : 0;
                char f = op[1].charAt(j);
                if (f == 'b') {
                    out.u1(value);
                } else if (f == 's') {
                    out.u2(value);
                } else {
                    // The class part of the operand ends at the first '.', and the rest is matched
                    // against name plus descriptor.
                    Cls c = findCls(a.substring(0, a.indexOf('.')));
                    Meth target = c.find(a.substring(a.indexOf('.') + 1));
                    Cls owner = c;
                    // When the class does not declare the method, each superclass is searched in
                    // turn via supers[0]. A class with no supers, such as java/lang/Object, throws
                    // once the chain runs out.
                    while (target == null) { // inherited: declared in a superclass
                        owner = findCls(owner.supers[0]);
                        target = owner.find(a.substring(a.indexOf('.') + 1));
                    }
                    // The token comes from the declaring class, but the pool entry names the class
                    // written in the operand.
                    int token = owner.token(target);
                    if (f == 'i') {
                        out.u1(target.nargs()).u2(cpEntry(1, classRef(c.name), 0, null)).u1(token);
                    } else {
                        // invokevirtual gets tag 3 and a static target gets 6, which includes
                        // constructors, so invokespecial on <init> also gets 6. All other calls
                        // get 4. The target's descriptor is kept for the Descriptor component.
                        int tag = w[0].equals("invokevirtual") ? 3 : target.isStatic ? 6 : 4;
                        out.u2(cpEntry(tag, classRef(c.name), token, target.desc));
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * Returns {opcode, operand format} by a linear search of OPS; an unknown mnemonic throws.
     */
    private static String[] op(String mnemonic) {
        for (String s : OPS.split(",")) {
            String[] w = s.split(" ");
            if (w[0].equals(mnemonic)) {
                return new String[] {w[1], w.length > 2 ? w[2] : ""};
            }
        }
        throw new IllegalArgumentException("unknown instruction " + mnemonic);
    }

    /** A type_descriptor: nibble count, then the nibbles, high first, padded with 0. */
    private int type(String desc, Map<String, Integer> typeOfs, Out types) {
        // Nibbles are V1 Z2 B3 S4 I5 L6, plus 8 for an array; a class adds its 16-bit ref as four
        // nibbles, and parentheses are skipped. "(BSZ)Ljavacard/security/Key;" gives
        // 3,4,2,6,8,2,0,0, stored as count 8 and bytes 0x34 0x26 0x82 0x00. "()V" gives count 1
        // and byte 0x10. Results are cached per descriptor.
        Integer ofs = typeOfs.get(desc);
        if (ofs == null) {
            List<Integer> n = new ArrayList<Integer>();
            for (int i = 0; i < desc.length(); i++) {
                char c = desc.charAt(i);
                int array = c == '[' ? 8 : 0;
                if (array > 0) {
                    c = desc.charAt(++i);
                }
                if ("VZBSIL".indexOf(c) >= 0) {
                    n.add("VZBSIL".indexOf(c) + 1 + array);
                }
                if (c == 'L') {
                    int ref = classRef(desc.substring(i + 1, desc.indexOf(';', i)));
                    for (int s = 12; s >= 0; s -= 4) {
                        n.add(ref >> s & 0xF);
                    }
                    i = desc.indexOf(';', i);
                }
            }
            // Offsets count from the start of type_descriptor_info, where a u2 count and 2 bytes
            // per pool entry come before the descriptors; cpTypes must therefore be final before
            // the first call.
            ofs = 2 + 2 * cpTypes.size() + types.size();
            typeOfs.put(desc, ofs);
            types.u1(n.size());
            for (int i = 0; i < n.size(); i += 2) {
                types.u1(n.get(i) << 4 | (i + 1 < n.size() ? n.get(i + 1) : 0));
            }
        }
        return ofs;
    }
}
