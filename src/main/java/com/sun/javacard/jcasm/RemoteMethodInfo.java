/*
 * Holds one remote method entry: a method hash, a signature offset, a flag-and-token byte, the
 * parent class and the method name with descriptor. The offset and the hash are filled in later
 * through the two setters.
 */
package com.sun.javacard.jcasm;

public class RemoteMethodInfo {
    // size of the structure
    public static final short REMOTE_METHOD_INFO_SIZE = 5;
    // data payload

    public short remoteMethodHash;

    public short methodSigOffset;
    public byte flagAndToken = 0;
    /*the parent class*/
    public JCClass parentClass;

    public String methodNameAndDesc;

    public RemoteMethodInfo(String methodNameAndDesc, int methodToken, JCClass parentClass){
    }

    public void setMethodSigOffset(short offset){
        this.methodSigOffset = offset;
    }

    public void setRemoteMethodHash(short hashValue){
        this.remoteMethodHash = hashValue;
    }

    public byte[] toBinary(){
        return null;
    }

}
