// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

/** One entry of an instruction's handler list. */
public class ExnHandler {
    /** The handler's pc, from the start of the method's code. */
    public int target;
    public Type catchType;
    public ExnHandler next;

    public ExnHandler(int target, int catchClassref, ExnHandler next) {
        this.target = target;
        this.catchType = new TypeClass(catchClassref);
        this.next = next;
    }
}
