package com.sun.javacard.jcasm;

import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.Type;
import com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer.TypeClass;

/**
 * One handler of a method: the labels of the first and last statement it covers and of the
 * handler, and the constant-pool index of the class it catches (0 catches everything). The
 * offsets are the labels' byte offsets, set at method fixup.
 */
public class ExceptionTableEntry {

    protected String startLabel;
    protected String endLabel;
    protected String handlerLabel;
    protected int catchTypeIndex;
    protected int lineNumber;
    public int startOffset;
    public int endOffset;
    public int catchOffset;
    /** What the handler finds on the stack: a reference, as the simulator types every class. */
    public Type catchType = new TypeClass(0);

    public ExceptionTableEntry(String startLabel, String endLabel, String handlerLabel,
                               int catchTypeIndex, int line) {
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.handlerLabel = handlerLabel;
        this.catchTypeIndex = catchTypeIndex;
        this.lineNumber = line;
    }

    void fixup(java.util.Hashtable<String, Integer> symtab) {
        startOffset = Instruction.labelOffset(symtab, startLabel, lineNumber);
        endOffset = Instruction.labelOffset(symtab, endLabel, lineNumber);
        catchOffset = Instruction.labelOffset(symtab, handlerLabel, lineNumber);
    }

    public String toString() {
        return startLabel + " " + endLabel + " " + handlerLabel + " " + catchTypeIndex + ";";
    }
}
