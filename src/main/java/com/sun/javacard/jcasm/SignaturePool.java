/*
 * Keeps the owning package and a relocation base address for a signature pool.
 */
package com.sun.javacard.jcasm;

public class SignaturePool {
    JCPackage parentPackage;
    public int relocAddress;

    public SignaturePool(JCPackage p){
        this.parentPackage = p;
    }

    public short addMethodToSignaturePool(String methodNameDescr, JCClass parentClass){
        return 0;
    }

    public short getMethodSignatureOffset(JCMethod m){
        return 0;
    }

    public void relocate(int address) {
        this.relocAddress = address;
    }

    /**
     * The result is valid only after relocate has set the base: for example, relocate(0x100)
     * followed by offset 4 yields 0x104.
     */
    public int getAddressForOffset(int offset){
        return this.relocAddress + offset;
    }

    public int getSize(){
        return 0;
    }

    
}
