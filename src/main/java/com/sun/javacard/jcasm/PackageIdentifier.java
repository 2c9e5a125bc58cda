package com.sun.javacard.jcasm;

/**
 * A package as other packages name it: its AID and version. Two identifiers are the same package
 * when their AIDs are equal, whatever version an import asks for.
 */
public class PackageIdentifier {

    protected Aid aid;
    protected int majorVersion;
    protected int minorVersion;

    public PackageIdentifier(Aid aid, int majorVersion, int minorVersion) {
        this.aid = aid;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public Aid getAid() {
        return aid;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public boolean equals(Object o) {
        return (o instanceof PackageIdentifier) && aid.equals(((PackageIdentifier) o).aid);
    }

    public int hashCode() {
        return aid.hashCode();
    }

    /**
     * The form of an entry of .imports: "AID MAJOR.MINOR".
     */
    public String toString() {
        return aid + " " + majorVersion + "." + minorVersion;
    }
}
