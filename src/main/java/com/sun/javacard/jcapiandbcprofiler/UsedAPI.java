package com.sun.javacard.jcapiandbcprofiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The API classes a CAP file uses, each with the members it uses. Printed like the other reports:
 * each class name on its own line, sorted, then its members indented, in the order first used.
 */
public class UsedAPI {

    Hashtable<String, Vector<String>> usedClasses = new Hashtable<String, Vector<String>>();

    /**
     * Records the class once and the member once; a null member records only the class.
     */
    public void add(String className, String member) {
	Vector<String> members = usedClasses.get(className);
	if (members == null) {
	    members = new Vector<String>();
	    usedClasses.put(className, members);
	}
	if (member != null && !members.contains(member)) {
	    members.add(member);
	}
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	ArrayList<String> sortedKeys = Collections.list(usedClasses.keys());
	Collections.sort(sortedKeys);
	for (String className : sortedKeys) {
	    sb.append(className).append("\n");
	    for (String member : usedClasses.get(className)) {
		sb.append("      ").append(member).append("\n");
	    }
	}
	return sb.toString();
    }
}
