// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler and the bytecode table of the card VM.
package com.sun.javacard.offcardverifier;

/**
 * One decoded bytecode. arg holds the first operand (constant, local index, implied index of the
 * _0.._3 forms, constant-pool index, branch offset, m of dup_x/swap_x, array type); arg2 and arg3
 * the others (iipush low half; n; sinc increment; high and low byte of a wide increment;
 * invokeinterface token and nargs; checkcast/instanceof constant-pool index).
 */
public class Instr {

    /** Mnemonic per opcode; null for 185 to 253, which are unassigned. */
    public static final String[] instrName = new String[256];

    private static final String NAMES =
        "nop aconst_null sconst_m1 sconst_0 sconst_1 sconst_2 sconst_3 sconst_4 sconst_5 iconst_m1 "
        + "iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 iconst_5 bspush sspush bipush sipush iipush "
        + "aload sload iload aload_0 aload_1 aload_2 aload_3 sload_0 sload_1 sload_2 sload_3 iload_0 "
        + "iload_1 iload_2 iload_3 aaload baload saload iaload astore sstore istore astore_0 "
        + "astore_1 astore_2 astore_3 sstore_0 sstore_1 sstore_2 sstore_3 istore_0 istore_1 istore_2 "
        + "istore_3 aastore bastore sastore iastore pop pop2 dup dup2 dup_x swap_x sadd iadd ssub "
        + "isub smul imul sdiv idiv srem irem sneg ineg sshl ishl sshr ishr sushr iushr sand iand "
        + "sor ior sxor ixor sinc iinc s2b s2i i2b i2s icmp ifeq ifne iflt ifge ifgt ifle ifnull "
        + "ifnonnull if_acmpeq if_acmpne if_scmpeq if_scmpne if_scmplt if_scmpge if_scmpgt if_scmple "
        + "goto jsr ret stableswitch itableswitch slookupswitch ilookupswitch areturn sreturn "
        + "ireturn return getstatic_a getstatic_b getstatic_s getstatic_i putstatic_a putstatic_b "
        + "putstatic_s putstatic_i getfield_a getfield_b getfield_s getfield_i putfield_a putfield_b "
        + "putfield_s putfield_i invokevirtual invokespecial invokestatic invokeinterface new "
        + "newarray anewarray arraylength athrow checkcast instanceof sinc_w iinc_w ifeq_w ifne_w "
        + "iflt_w ifge_w ifgt_w ifle_w ifnull_w ifnonnull_w if_acmpeq_w if_acmpne_w if_scmpeq_w "
        + "if_scmpne_w if_scmplt_w if_scmpge_w if_scmpgt_w if_scmple_w goto_w getfield_a_w "
        + "getfield_b_w getfield_s_w getfield_i_w getfield_a_this getfield_b_this getfield_s_this "
        + "getfield_i_this putfield_a_w putfield_b_w putfield_s_w putfield_i_w putfield_a_this "
        + "putfield_b_this putfield_s_this putfield_i_this impdep1 impdep2";

    /**
     * Operand format per opcode, 16 a row: '-' none, '0'-'3' implied local index, b/B s1/u1,
     * s/S s2/u2, I s4 (iipush), n nibbles m,n, c u1 index + s1 increment, w u1 index + u1 u1
     * increment, j invokeinterface, k checkcast/instanceof, t/T/l/L the switches, x unassigned.
     */
    private static final String FORMATS =
        "----------------" + "bsbsIBBB01230123" + "0123----BBB01230" + "1230123--------n"
        + "n---------------" + "---------cc-----" + "bbbbbbbbbbbbbbbb" + "bsBtTlL----SSSSS"
        + "SSSBBBBBBBBSSSjS" + "BS--kkwwssssssss" + "sssssssssSSSSBBB" + "BSSSSBBBBxxxxxxx"
        + "xxxxxxxxxxxxxxxx" + "xxxxxxxxxxxxxxxx" + "xxxxxxxxxxxxxxxx" + "xxxxxxxxxxxxxx--";

    static {
        String[] names = NAMES.split(" ");
        System.arraycopy(names, 0, instrName, 0, 185);
        instrName[254] = names[185];
        instrName[255] = names[186];
    }

    public int opcode;
    public int arg;
    public int arg2;
    public int arg3;
    /** Exception handlers that cover this instruction, innermost first. */
    public ExnHandler handler;
    int len;

    /** Size of the instruction in bytes. */
    public int length() {
        return len;
    }

    /**
     * Decodes count bytes of code into an array indexed by byte offset from code; slots inside a
     * longer instruction stay null.
     */
    public static Instr[] instrsBetween(Safeptr code, int count) {
        Instr[] instrs = new Instr[count];
        int pc = 0;
        while (pc < count) {
            instrs[pc] = decode(new Safeptr(code.buf, code.ofs + pc));
            pc += instrs[pc].len;
        }
        if (pc != count) {
            throw new VerifierError("last instruction runs past the end of the method's code");
        }
        return instrs;
    }

    private static Instr decode(Safeptr p) {
        int op = p.u1(0);
        char f = FORMATS.charAt(op);
        if ("tTlL".indexOf(f) >= 0) {
            return decodeSwitch(p, op, f);
        }
        Instr in = new Instr();
        in.opcode = op;
        in.len = 1;
        switch (f) {
        case '0': case '1': case '2': case '3':
            in.arg = f - '0';
            break;
        case 'b': in.arg = p.s1(1); in.len = 2; break;
        case 'B': in.arg = p.u1(1); in.len = 2; break;
        case 's': in.arg = p.s2(1); in.len = 3; break;
        case 'S': in.arg = p.u2(1); in.len = 3; break;
        case 'n': in.arg = p.u1(1) >> 4; in.arg2 = p.u1(1) & 0xF; in.len = 2; break;
        case 'c': in.arg = p.u1(1); in.arg2 = p.s1(2); in.len = 3; break;
        case 'w': in.arg = p.u1(1); in.arg2 = p.u1(2); in.arg3 = p.u1(3); in.len = 4; break;
        case 'I': in.arg = p.s2(1); in.arg2 = p.s2(3); in.len = 5; break;
        case 'j': in.arg = p.u2(2); in.arg2 = p.u1(4); in.arg3 = p.u1(1); in.len = 5; break;
        case 'k': in.arg = p.u1(1); in.arg2 = p.u2(2); in.len = 4; break;
        case 'x': throw new VerifierError("unassigned opcode " + op);
        }
        return in;
    }

    // default s2, then the cases: table forms low and high (s2 or s4) and one s2 offset each;
    // lookup forms npairs u2 and pairs of a match (s2 or s4) and an s2 offset.
    private static Instr decodeSwitch(Safeptr p, int op, char f) {
        int n, header, size;
        if (f == 't') {
            n = p.s2(5) - p.s2(3) + 1; header = 7; size = 2;
        } else if (f == 'T') {
            n = (p.u2(7) << 16 | p.u2(9)) - (p.u2(3) << 16 | p.u2(5)) + 1; header = 11; size = 2;
        } else {
            n = p.u2(3); header = 5; size = f == 'l' ? 4 : 6;
        }
        int[] offsets = new int[n];
        for (int i = 0; i < n; i++) {
            offsets[i] = p.s2(header + i * size + size - 2);
        }
        Instr in;
        if (f == 't' || f == 'T') {
            InstrTableSwitch ts = new InstrTableSwitch();
            ts.offsets = offsets;
            ts.dfl = p.s2(1);
            in = ts;
        } else {
            InstrLookupSwitch ls = new InstrLookupSwitch();
            ls.offsets = offsets;
            ls.dfl = p.s2(1);
            in = ls;
        }
        in.opcode = op;
        in.len = header + n * size;
        return in;
    }
}
