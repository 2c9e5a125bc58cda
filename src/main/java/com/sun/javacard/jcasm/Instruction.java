package com.sun.javacard.jcasm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One bytecode instruction: its opcode and its operands in the order they stand in the code.
 */
public class Instruction {

    /**
     * Mnemonic of each opcode 0 to 184, followed by the format of its operands when it has any:
     * one character per operand, 1, 2 or 4 for a number of that many bytes, c or C for a
     * constant-pool index of 1 or 2 bytes, j or J for a branch of 1 or 2 bytes. The characters
     * after a '*' repeat for the rest of the operands (the switches).
     */
    static final String[] MNEMONICS = {
        "nop", "aconst_null", "sconst_m1", "sconst_0", "sconst_1", "sconst_2", "sconst_3",
        "sconst_4", "sconst_5", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3",
        "iconst_4", "iconst_5", "bspush 1", "sspush 2", "bipush 1", "sipush 2", "iipush 4",
        "aload 1", "sload 1", "iload 1", "aload_0", "aload_1", "aload_2", "aload_3", "sload_0",
        "sload_1", "sload_2", "sload_3", "iload_0", "iload_1", "iload_2", "iload_3", "aaload",
        "baload", "saload", "iaload", "astore 1", "sstore 1", "istore 1", "astore_0", "astore_1",
        "astore_2", "astore_3", "sstore_0", "sstore_1", "sstore_2", "sstore_3", "istore_0",
        "istore_1", "istore_2", "istore_3", "aastore", "bastore", "sastore", "iastore", "pop",
        "pop2", "dup", "dup2", "dup_x 1", "swap_x 1", "sadd", "iadd", "ssub", "isub", "smul",
        "imul", "sdiv", "idiv", "srem", "irem", "sneg", "ineg", "sshl", "ishl", "sshr", "ishr",
        "sushr", "iushr", "sand", "iand", "sor", "ior", "sxor", "ixor", "sinc 11", "iinc 11",
        "s2b", "s2i", "i2b", "i2s", "icmp", "ifeq j", "ifne j", "iflt j", "ifge j", "ifgt j",
        "ifle j", "ifnull j", "ifnonnull j", "if_acmpeq j", "if_acmpne j", "if_scmpeq j",
        "if_scmpne j", "if_scmplt j", "if_scmpge j", "if_scmpgt j", "if_scmple j", "goto j",
        "jsr J", "ret 1", "stableswitch J22*J", "itableswitch J44*J", "slookupswitch J2*2J",
        "ilookupswitch J2*4J", "areturn", "sreturn", "ireturn", "return", "getstatic_a C",
        "getstatic_b C", "getstatic_s C", "getstatic_i C", "putstatic_a C", "putstatic_b C",
        "putstatic_s C", "putstatic_i C", "getfield_a c", "getfield_b c", "getfield_s c",
        "getfield_i c", "putfield_a c", "putfield_b c", "putfield_s c", "putfield_i c",
        "invokevirtual C", "invokespecial C", "invokestatic C", "invokeinterface 1C1", "new C",
        "newarray 1", "anewarray C", "arraylength", "athrow", "checkcast 1C", "instanceof 1C",
        "sinc_w 12", "iinc_w 12", "ifeq_w J", "ifne_w J", "iflt_w J", "ifge_w J", "ifgt_w J",
        "ifle_w J", "ifnull_w J", "ifnonnull_w J", "if_acmpeq_w J", "if_acmpne_w J",
        "if_scmpeq_w J", "if_scmpne_w J", "if_scmplt_w J", "if_scmpge_w J", "if_scmpgt_w J",
        "if_scmple_w J", "goto_w J", "getfield_a_w C", "getfield_b_w C", "getfield_s_w C",
        "getfield_i_w C", "getfield_a_this c", "getfield_b_this c", "getfield_s_this c",
        "getfield_i_this c", "putfield_a_w C", "putfield_b_w C", "putfield_s_w C",
        "putfield_i_w C", "putfield_a_this c", "putfield_b_this c", "putfield_s_this c",
        "putfield_i_this c"
    };

    protected int opcode;
    protected Vector<Operand> operands = new Vector<Operand>();
    protected int lineNumber;

    /**
     * Builds an instruction from its mnemonic and its operands as written: numbers, or labels
     * where a branch is expected. An unknown mnemonic or operands that do not fit its format
     * throw IllegalArgumentException.
     */
    public Instruction(String mnemonic, Vector<String> args, ConstantPool constantPool, int line) {
        lineNumber = line;
        opcode = 0;
        while (!getMnemonic(opcode).equalsIgnoreCase(mnemonic)) {
            if (++opcode == MNEMONICS.length) {
                throw new IllegalArgumentException("unknown instruction " + mnemonic);
            }
        }
        String[] parts = MNEMONICS[opcode].split(" ");
        String format = (parts.length > 1) ? parts[1] : "";
        int star = format.indexOf('*');
        int fixed = (star < 0) ? format.length() : star;
        int group = (star < 0) ? 0 : format.length() - star - 1;
        if ((args.size() < fixed) || ((group == 0) ? args.size() > fixed
                                                  : (args.size() - fixed) % group != 0)) {
            throw new IllegalArgumentException("wrong number of operands for " + mnemonic);
        }
        for (int i = 0; i < args.size(); i++) {
            char f = (i < fixed) ? format.charAt(i) : format.charAt(star + 1 + (i - fixed) % group);
            String arg = args.elementAt(i);
            boolean isLabel = Character.isJavaIdentifierStart(arg.charAt(0));
            if (isLabel && (f != 'j') && (f != 'J')) {
                throw new IllegalArgumentException("number expected for " + mnemonic);
            }
            int size = ("1cj".indexOf(f) >= 0) ? 1 : ("2CJ".indexOf(f) >= 0) ? 2 : 4;
            operands.addElement(new Operand(isLabel ? 0 : Integer.decode(arg), size,
                                            isLabel ? arg : null,
                                            ("cC".indexOf(f) >= 0) ? constantPool : null));
        }
    }

    public static String getMnemonic(int opcode) {
        return MNEMONICS[opcode].split(" ")[0];
    }

    public int getOpcode() {
        return opcode;
    }

    public Operand getOperand(int i) {
        return operands.elementAt(i);
    }

    public Vector<Operand> getOperands() {
        return operands;
    }

    public Enumeration<Operand> elements() {
        return operands.elements();
    }

    /**
     * The opcode byte plus the bytes of every operand.
     */
    public int size() {
        int size = 1;
        for (Operand op : operands) {
            size += op.size();
        }
        return size;
    }

    /**
     * Gives each label operand its distance in bytes from this instruction, at relPc.
     */
    void methodFixup(Hashtable<String, Integer> symtab, int relPc) {
        for (Operand op : operands) {
            if (op.label != null) {
                op.value = labelOffset(symtab, op.label, lineNumber) - relPc;
            }
        }
    }

    /**
     * The offset of a label in its method; an undefined label is reported and gives 0.
     */
    static int labelOffset(Hashtable<String, Integer> symtab, String label, int line) {
        Integer offset = symtab.get(label.toLowerCase());
        if (offset == null) {
            Object[] args = {label, new Integer(line)};
            Msg.error("label.0", args);
            return 0;
        }
        return offset;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getMnemonic(opcode));
        for (Operand op : operands) {
            sb.append(" " + op);
        }
        return sb.toString();
    }
}
