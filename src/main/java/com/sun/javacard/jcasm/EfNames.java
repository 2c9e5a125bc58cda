/*
 * Turns field and method descriptors into Java-style type text. prettyMethod splits the parameter
 * list into single field descriptors and passes each one, plus the return type, to prettyType.
 */
package com.sun.javacard.jcasm;

/**
 * Turns descriptors into Java-like names.
 */
public class EfNames {

    /**
     * "(BSZ)Ljavacard/security/Key;" for "buildKey" gives
     * "javacard.security.Key buildKey(byte, short, boolean)".
     */
    public static String prettyMethod(String methodName, String descriptor) {
        int close = descriptor.indexOf(')');
        StringBuffer sb = new StringBuffer(prettyType(descriptor.substring(close + 1)));
        sb.append(" " + methodName + "(");
        int index = 1;
        // Walks from just after '(' up to ')'. Each parameter spans its '[' prefixes plus either
        // one letter or an 'L' through ';'. For "(BSZ)", index 1, 2 and 3 give byte, short and
        // boolean.
        while (index < close) {
            int end = index;
            while (descriptor.charAt(end) == '[') {
                end++;
            }
            end = (descriptor.charAt(end) == 'L') ? descriptor.indexOf(';', end) + 1 : end + 1;
            sb.append(((index > 1) ? ", " : "") + prettyType(descriptor.substring(index, end)));
            index = end;
        }
        return sb.append(")").toString();
    }

    /**
     * One field descriptor as a Java type: "[B" gives "byte[]", "Ljava/lang/Object;" gives
     * "java.lang.Object". A null descriptor gives "null".
     */
    static String prettyType(String descriptor) {
        if (descriptor == null) {
            return "null";
        }
        // Recurses once per '[' and appends one "[]" each time: "[[S" gives "short[][]".
        if (descriptor.startsWith("[")) {
            return prettyType(descriptor.substring(1)) + "[]";
        }
        switch (descriptor.charAt(0)) {
        case 'V':
            return "void";
        case 'Z':
            return "boolean";
        case 'B':
            return "byte";
        case 'S':
            return "short";
        case 'I':
            return "int";
        default:
            // Drops the leading 'L' and the trailing ';' and turns slashes into dots.
            return descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
        }
    }
}
