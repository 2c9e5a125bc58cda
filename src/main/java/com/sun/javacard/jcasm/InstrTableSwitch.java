package com.sun.javacard.jcasm;

/**
 * The targets of a tableswitch statement (operands: default, low, high, offsets...) as indices
 * of the statements they reach.
 */
public class InstrTableSwitch {

    public int dfl;
    public int[] offsets;

    public InstrTableSwitch(int pc, Instruction ins, Statement[] code) {
        dfl = target(pc, ins.getOperand(0).getValue(), code);
        offsets = new int[ins.getOperands().size() - 3];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = target(pc, ins.getOperand(3 + i).getValue(), code);
        }
    }

    /**
     * The index of the statement that starts offset bytes from the start of statement pc.
     */
    static int target(int pc, int offset, Statement[] code) {
        int relPc = code[pc].getRelPc() + offset;
        int i = 0;
        while (code[i].getRelPc() != relPc) {
            i++;
        }
        return i;
    }
}
