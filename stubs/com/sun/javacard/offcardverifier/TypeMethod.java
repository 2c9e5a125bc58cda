// Stand-in for outside code that cannot be had (com.sun.javacard.offcardverifier), written from
// its callers in com.sun.javacard.jcapiandbcprofiler.
package com.sun.javacard.offcardverifier;

import java.util.Vector;

/** A method's argument types, one per slot (an int as Int and Int2), and its result type. */
public class TypeMethod {
    public Type[] args;
    public Type res;

    private TypeMethod(Vector<Type> types) {
        res = types.remove(types.size() - 1);
        Vector<Type> slots = new Vector<Type>();
        for (Type t : types) {
            slots.add(t);
            if (t == Type.Int) {
                slots.add(Type.Int2);
            }
        }
        args = slots.toArray(new Type[0]);
    }

    /** From a type_descriptor: the parameters, then the result. */
    public static TypeMethod parseCap(Safeptr desc) {
        Vector<Type> types = new Vector<Type>();
        for (int[] pos = new int[1]; pos[0] < desc.u1(0); ) {
            types.add(Type.parse(desc, pos));
        }
        return new TypeMethod(types);
    }

    /** From an export file's method descriptor, such as "(BZ)Ljavacard/security/Signature;". */
    static TypeMethod parseSig(String sig) {
        Vector<Type> types = new Vector<Type>();
        for (int i = 1; i < sig.length(); i++) {
            char c = sig.charAt(i);
            boolean array = c == '[';
            if (array) {
                c = sig.charAt(++i);
            }
            int ref = 0;
            if (c == 'L') {
                int end = sig.indexOf(';', i);
                ref = Classref.forName(sig.substring(i + 1, end));
                i = end;
            }
            if (c != ')') {
                types.add(Type.of("VZBSIL".indexOf(c) + 1 + (array ? 8 : 0), ref));
            }
        }
        return new TypeMethod(types);
    }
}
