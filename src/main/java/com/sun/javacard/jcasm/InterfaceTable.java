package com.sun.javacard.jcasm;

import java.util.Vector;

/**
 * An interface that a class implements, with the class's method token for each of the
 * interface's methods, in token order.
 */
public class InterfaceTable extends SuperInterface {

    protected Vector<Integer> methodTokens = new Vector<Integer>();

    public InterfaceTable(String name, ClassIdentifier classIdentifier) {
        super(name, classIdentifier);
    }

    void addMethodToken(int token) {
        methodTokens.addElement(token);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(".interface " + super.toString() + " {" + Msg.eol);
        for (Integer token : methodTokens) {
            sb.append("\t" + token + ";" + Msg.eol);
        }
        sb.append("}" + Msg.eol);
        return sb.toString();
    }
}
