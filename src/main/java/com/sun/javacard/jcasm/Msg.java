package com.sun.javacard.jcasm;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Convenient object for printing i18n'd messages to the standard
 * output stream.
 *
 */
public class Msg {

    /* Resource bundle that contains all the messages. */
    protected static final ResourceBundle messages =
            ResourceBundle.getBundle("com/sun/javacard/jcasm/MessagesBundle");

    /**
     * Java-supplied end-of-line string.  Guaranteed not null.
     */
    public static final String eol = System.getProperty("line.separator", "\n");

    /*
     * The print streams that have to be initialized at the begin of the
     * main() method. Output and error stream default to concole output.
     */
    protected static PrintStream out = System.out;
    /**
     * Receives all warnings and errors. Being static, a call to setErr redirects them for every
     * later caller.
     */
    protected static PrintStream err = System.err;

    /**
     * Replaces the stream used by info() for all later calls. Call this before any output that
     * should go to the new stream.
     */
    public static void setOut(PrintStream out) {
        Msg.out = out;
    }

    public static void setErr(PrintStream err) {
        Msg.err = err;
    }

    /**
     * Write plain warning message to the error stream.
     * @param msg Warning message.
     */
    public static void warn(String msg) {
        // The counter is raised before the bundle lookup, so a missing "Msg.warning" key still
        // counts the warning even though getString then throws.
        Globals.warnings ++;
        err.print(Msg.messages.getString("Msg.warning") + " "); //NOI18N
        err.println(msg);
    }

    /**
     * Write warning message with arguments to the error stream.
     * @param key Key of the warning message.
     * @param args Arguments for key-specified message.
     */
    public static void warn(String key, java.lang.Object[] args) {
        // The warning is counted before the key is looked up, so an unknown key is counted and
        // then throws MissingResourceException.
        Globals.warnings ++;
        err.print(Msg.messages.getString("Msg.warning") + " "); //NOI18N
        err.println(MessageFormat.format(Msg.messages.getString(key), args));
    }

    /**
     * Write plain error message to the error stream.
     * @param msg Error message.
     */
    public static void error(String msg) {
        // Counted before printing; Globals.errors grows by one per call, whatever the message.
        Globals.errors ++;
        err.print(Msg.messages.getString("Msg.error") + " "); //NOI18N
        err.println(msg);
    }

    /**
     * Write exception nessage to the error stream.
     * @param e Exception.
     */
    public static void error(Exception e) {
        Globals.errors ++;
        err.print(Msg.messages.getString("Msg.error") + " "); //NOI18N
        // An exception without a message prints the text "null" after the prefix.
        err.println(e.getMessage());
    }

    /**
     * Write error message with arguments to the error stream.
     * @param key Key of the error message.
     * @param args Arguments for key-specified message.
     */
    public static void error(String key, java.lang.Object[] args) {
        // The error is counted before the key is looked up, so an unknown key is counted and then
        // throws.
        Globals.errors ++;
        err.print(Msg.messages.getString("Msg.error") + " "); //NOI18N
        err.println(MessageFormat.format(Msg.messages.getString(key), args));
    }

    /**
     * Write plain information message to the output stream.
     * @param msg Information message.
     */
    public static void info(String msg) {
        out.println(msg);
    }

    /**
     * Write information message with arguments to the output stream.
     * @param key Key of the information message.
     * @param args Arguments for key-specified message.
     */
    public static void info(String key, java.lang.Object[] args) {
        out.println(MessageFormat.format(Msg.messages.getString(key), args));
    }

    /**
     * Helper-routine to return non-formatted pure message.
     * @param key Key of the message.
     * @return Message for specified key.
     */
    public static String getMessage(String key) {
        return messages.getString(key);
    }

    /**
     * Helper-routine to return formatted message.
     * @param key Key of the message.
     * @param args Arguments for the message.
     * @return Message for specified key.
     */
    public static String getMessage(String key, java.lang.Object[] args) {
        return MessageFormat.format(messages.getString(key), args);
    }

    /*
     * Utility function for formating of addresses.
     */
    public static String toHexString(byte value) {
        // The mask undoes sign extension, so byte -1 prints as "0xff" and not "0xffffffff". Values
        // below 0x10 get a leading zero, e.g. 5 becomes "0x05".
        int nvalue = value & 0x00ff;

        if (nvalue > 0x0f)
            return "0x" + Integer.toHexString(nvalue);
        else
            return "0x0" + Integer.toHexString(nvalue);
    }

    public static String toHexString(short value) {
        // The result is always padded to four digits, e.g. 0x3a becomes "0x003a" and (short)-1
        // becomes "0xffff".
        int nvalue = value & 0x0000ffff;

        if (nvalue > 0x0fff)
            return "0x" + Integer.toHexString(nvalue);
        if (nvalue > 0x00ff)
            return "0x0" + Integer.toHexString(nvalue);
        else if (nvalue > 0x000f)
            return "0x00" + Integer.toHexString(nvalue);
        else
            return "0x000" + Integer.toHexString(nvalue);
    }

    public static String toHexString(int value) {
        // Negative values and those above 0x0fffffff already yield eight hex digits and need no
        // padding. Other values are padded to eight, e.g. 0x1234 becomes "0x00001234".
        if (value < 0 || value > 0x0fffffff)
            return "0x" + Integer.toHexString(value);
        else if (value > 0x00ffffff)
            return "0x0" + Integer.toHexString(value);
        else if (value > 0x000fffff)
            return "0x00" + Integer.toHexString(value);
        else if (value > 0x0000ffff)
            return "0x000" + Integer.toHexString(value);
        else if (value > 0x00000fff)
            return "0x0000" + Integer.toHexString(value);
        else if (value > 0x000000ff)
            return "0x00000" + Integer.toHexString(value);
        else if (value > 0x0000000f)
            return "0x000000" + Integer.toHexString(value);
        else
            return "0x0000000" + Integer.toHexString(value);
    }

    /**
     * Emits the high byte, then the low byte, each followed by ", ", e.g. 0x1234 gives "0x12,
     * 0x34, ". Bits above 16 are dropped. A negative value prints as one word with no separator.
     */
    public static String to16BitHexString(int value) {
        if (value < 0)
            return "0x" + Integer.toHexString(value);
        else {
            String s = toHexString((byte)(value >> 8));
            s += ", ";
            s += toHexString((byte) value);
            s += ", ";
            return s;
        }
    }

    public static String to24BitHexString(int value) {
        if (value < 0)
            return "0x" + Integer.toHexString(value);
        else {
            String s = toHexString((byte)(value >> 16));
            s += ", ";
            s += toHexString((byte)(value >> 8));
            s += ", ";
            s += toHexString((byte) value);
            s += ", ";
            return s;
        }
    }

    /**
     * Emits all four bytes big-endian, each followed by ", ", negatives included, e.g. 0x01020304
     * gives "0x01, 0x02, 0x03, 0x04, ".
     */
    public static String to32BitHexString(int value) {
        String s = toHexString((byte)(value >> 24));
        s += ", ";
        s += toHexString((byte)(value >> 16));
        s += ", ";
        s += toHexString((byte)(value >> 8));
        s += ", ";
        s += toHexString((byte) value);
        s += ", ";
        return s;
    }

    public static String toAddressString(int address) {
        return toHexString(address);
    }

    public static String toHexString(byte[] array) {
        return toHexString(array, ":");
    }

    /**
     * Both a null and an empty array give "". For example, {1, -1} with ":" gives "0x01:0xff".
     */
    public static String toHexString(byte[] array, String delimiter) {
        if (array == null)
            return "";

        StringBuffer sb = new StringBuffer();
        for (byte element : array)
            sb.append(toHexString(element) + delimiter);
        // drop the trailing delimiter, if anything was appended
        if (sb.length() > 0)
            sb.setLength(sb.length() - delimiter.length());

        return sb.toString();
    }
}
