package com.sun.javacard.jcasm;

/**
 * An applet of the package: its AID and its class, whose install([BSB)V method installs it.
 */
public class AppletDeclarator {

    protected Aid aid;
    protected String className;
    protected JCMethod installMethod;
    protected short installMethodAddr;

    public AppletDeclarator(Aid aid, String className) {
        this.aid = aid;
        this.className = className;
    }

    public String getInstallMethodName() {
        return className + "/install([BSB)V";
    }

    public void resolve(JCMethod m) {
        installMethod = m;
    }

    public void setInstallMethodAddr(short addr) {
        installMethodAddr = addr;
    }

    /**
     * The applet's entry of the applet table after the package token: AID length, AID and the
     * install method's address.
     */
    public byte[] toByteArray() {
        byte[] bytes = aid.getBytes();
        byte[] array = new byte[bytes.length + 3];
        array[0] = (byte) bytes.length;
        System.arraycopy(bytes, 0, array, 1, bytes.length);
        array[bytes.length + 1] = (byte) (installMethodAddr >> 8);
        array[bytes.length + 2] = (byte) installMethodAddr;
        return array;
    }

    public String toString() {
        return aid + " " + className;
    }
}
