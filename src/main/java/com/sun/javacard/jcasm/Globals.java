package com.sun.javacard.jcasm;

/**
 * Settings and counters shared by the whole run.
 */
public class Globals {

    /** Keeps the label tables of methods after fixup, so toString prints them. */
    public static boolean debug = false;
    public static int errors = 0;
    public static int warnings = 0;
}
