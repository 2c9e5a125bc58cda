// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** A decoded slookupswitch or ilookupswitch; offsets and dfl are relative to the switch's own pc. */
public class InstrLookupSwitch extends Instr {
    public int[] offsets;
    public int dfl;
}
