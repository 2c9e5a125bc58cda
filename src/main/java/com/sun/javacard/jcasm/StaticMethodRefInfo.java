/*
 * Describes a reference to a static method, built on Info with the value 6 passed to its
 * constructor, and encodes it as bytes in one of two layouts. A reference inside the package
 * stores its relocated address. A reference to another package stores package, class and method
 * tokens.
 */
package com.sun.javacard.jcasm;

/**
 * Static method reference run-time data type.
 *
 */
public class StaticMethodRefInfo extends Info {

    protected int staticMethodToken;

    /**
     * The descriptor is the name from its last '(' onward: "foo(I)V" gives "(I)V". A name without
     * '(' makes substring(-1) throw StringIndexOutOfBoundsException.
     */
    StaticMethodRefInfo(PackageIdentifier packageId, String name) {
        super(6,
                packageId,
                name,
                name.substring(name.lastIndexOf('(')));
    }

    StaticMethodRefInfo(PackageIdentifier packageId, int classToken,
            int staticMethodToken, String descriptor) {
        super(6, packageId, classToken, descriptor);
        this.staticMethodToken = staticMethodToken;
    }

    public int getStaticMethodToken() {
        return staticMethodToken;
    }

    @Override
    public byte[] toByteArray(JCPackage p) {
        byte[] array = super.toByteArray(p);

        // Internal reference: byte 1 is zero and bytes 2 and 3 hold the target's relocated address
        // high byte first, so 0x1234 becomes 0x12, 0x34. External reference: byte 1 is the package
        // token with the top bit set, so token 3 becomes 0x83.
        if (isPackageInternal()) {
            int offset = resolvedTo.getRelocAddr();

            array[1] = 0;
            array[2] = (byte)((offset >> 8) & 0x00ff);
            array[3] = (byte)(offset & 0x00ff);
        } else {
            array[1] = (byte) p.getPackageToken(packageIdentifier);
            array[1] |= 0x0080;
            array[2] = (byte) classToken;
            array[3] = (byte) staticMethodToken;
        }

        return array;
    }

    /**
     * Return just the full static method name, no description of discriminator byte.
     * @see Info.toString()
     */
    @Override
    public String getName() {
        // Uses Info's own text without the hex token suffix that toString below appends, for
        // example ".a" for token 10.
        return super.toString();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("." + Integer.toHexString(staticMethodToken));
        return sb.toString();
    }
}
