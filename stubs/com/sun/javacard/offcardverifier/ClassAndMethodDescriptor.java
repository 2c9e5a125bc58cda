// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

public class ClassAndMethodDescriptor {
    public ClassDescriptor classDescr;
    public MethodDescriptor methodDescr;

    ClassAndMethodDescriptor(ClassDescriptor classDescr, MethodDescriptor methodDescr) {
        this.classDescr = classDescr;
        this.methodDescr = methodDescr;
    }
}
