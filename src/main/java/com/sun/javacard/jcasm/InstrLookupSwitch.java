package com.sun.javacard.jcasm;

/**
 * The targets of a lookupswitch statement (operands: default, npairs, then match and offset of
 * each pair) as indices of the statements they reach.
 */
public class InstrLookupSwitch {

    public int dfl;
    public int[] offsets;

    public InstrLookupSwitch(int pc, Instruction ins, Statement[] code) {
        dfl = InstrTableSwitch.target(pc, ins.getOperand(0).getValue(), code);
        offsets = new int[(ins.getOperands().size() - 2) / 2];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = InstrTableSwitch.target(pc, ins.getOperand(3 + 2 * i).getValue(), code);
        }
    }
}
