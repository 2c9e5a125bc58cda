/*
 * Walks every class of the input packages and writes two text reports into a folder:
 * allnativemethods.list with each class's native methods, and allcode.info with each class's
 * fields and methods. generateAllReport first collects formatted members into two tables keyed by
 * class name. It then writes each table with the class names sorted, slashes turned into dots, and
 * the members indented six spaces below each name. The package list is kept in a field so that
 * getFieldDescriptorString can look up classes while fields are formatted.
 */
package com.sun.javacard.jcbytecodeprofiler;

import com.sun.javacard.jcasm.ClassIdentifier;
import com.sun.javacard.jcasm.Field;
import com.sun.javacard.jcasm.FieldDescriptor;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.PackageIdentifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JCAllCodeNMethodProfiler {

    // <ClassName, <MethodName|Signature>||FieldName>
    private Hashtable<String, Vector<String>> allNativeMethods
            = new Hashtable<String, Vector<String>>();
    /**
     * Maps every class name to its fields followed by its methods. allNativeMethods gets only
     * classes with at least one native method. Neither table is cleared, so a second call on the
     * same instance adds to the earlier results.
     */
    private Hashtable<String, Vector<String>> allClasses
            = new Hashtable<String, Vector<String>>();

    /**
     * Set at the start of generateAllReport and read by getFieldDescriptorString, so that lookup
     * works only during or after a report run.
     */
    Vector<JCPackage> pkgs;

    public JCAllCodeNMethodProfiler() {
    }

    public void generateAllReport(InputPackageInfo inputPkgs, File folder) {
        pkgs = inputPkgs.getPackages();
        for (JCPackage p : pkgs) {
            Enumeration<JCClass> pkgClasses = p.classElements();
            while (pkgClasses.hasMoreElements()) {
                JCClass c = pkgClasses.nextElement();
                // method name and sig
                Vector<String> nativeMethods = new Vector<String>();
                // field descriptor | method name and sig
                Vector<String> members = new Vector<String>();
                // fields
                Enumeration<Field> fields = c.fieldElements();
                while (fields.hasMoreElements()) {
                    Field f = fields.nextElement();
                    String descriptor = null;
                    // A name is resolved from the packages only when the descriptor has no string
                    // of its own. Otherwise null is passed on.
                    if (f.getDescriptor().getDescriptorString() == null) {
                        descriptor = getFieldDescriptorString(f);
                    }
                    members.add(f.getFormattedField(descriptor));
                }
                // methods
                Enumeration<JCMethod> classMethods = c.methodElements();
                while (classMethods.hasMoreElements()) {
                    JCMethod m = classMethods.nextElement();
                    members.add(m.getFormattedMethod());
                    // Native is detected with the java.lang.reflect.Modifier bit mask, so the
                    // method attributes must use the same NATIVE bit (0x0100).
                    if (Modifier.isNative(m.getAttributes())) {
                        nativeMethods.addElement(m.getFormattedMethod());
                    }
                }
                if (nativeMethods.size() > 0) {
                    allNativeMethods.put(c.getName(), nativeMethods);
                }
                // put replaces an entry with the same class name, so a later class with an equal
                // name wins.
                allClasses.put(c.getName(), members);
            }
        }

        FileOutputStream fos_allnative = null, fos_allcode = null;
        try {
            // Both paths are made canonical. FileOutputStream truncates any existing file of the
            // same name.
            File f3 = new File(folder, "allnativemethods.list").getAbsoluteFile().getCanonicalFile();
            File f2 = new File(folder, "allcode.info").getAbsoluteFile().getCanonicalFile();
            fos_allnative = new FileOutputStream(f3);
            // sort classes before dumping
            Enumeration<String> keys = allNativeMethods.keys();
            // Hashtable keys come out in no fixed order. The natural String order used here puts
            // upper case first, so "com/x/Z" comes before "com/x/a".
            ArrayList<String> sortedKeys = Collections.list(keys);
            Collections.sort(sortedKeys);
            keys = Collections.enumeration(sortedKeys);

            while (keys.hasMoreElements()) {
                String className = keys.nextElement();
                // Bytes use the platform default charset, and lines end with "\n" on every
                // platform rather than Msg.eol.
                fos_allnative.write(className.replace("/", ".").getBytes());
                fos_allnative.write("\n".getBytes());
                Enumeration<String> methods = allNativeMethods.get(className).elements();
                while (methods.hasMoreElements()) {
                    String method = methods.nextElement();
                    fos_allnative.write(("      " + method).getBytes());
                    fos_allnative.write("\n".getBytes());
                }
            }

            // Opened only after the native list is fully written, so a failure there leaves
            // allcode.info unwritten.
            fos_allcode = new FileOutputStream(f2);
            // sort classes before dumping
            keys = allClasses.keys();
            sortedKeys = Collections.list(keys);
            Collections.sort(sortedKeys);
            keys = Collections.enumeration(sortedKeys);

            while (keys.hasMoreElements()) {
                String className = keys.nextElement();
                fos_allcode.write(className.replace("/", ".").getBytes());
                fos_allcode.write("\n".getBytes());
                Enumeration<String> members = allClasses.get(className).elements();
                while (members.hasMoreElements()) {
                    String member = members.nextElement();
                    fos_allcode.write(("      " + member).getBytes());
                    fos_allcode.write("\n".getBytes());
                }
            }


        } catch (Exception ex) {
            // Any failure is printed and ends the process with status 10. System.exit does not
            // return, so the finally block is skipped on this path.
            System.err.println(ex);
            System.exit(10);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (fos_allnative != null) {
                try {
                    fos_allnative.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (fos_allcode != null) {
                try {
                    fos_allcode.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the package with the descriptor's package identifier, then its class with the matching
     * class identifier, and returns "L" + simple name + ";". For example, "com/acme/Wallet" yields
     * "LWallet;". It returns null when no class matches.
     */
    private String getFieldDescriptorString(Field f) {
        FieldDescriptor fd = f.getDescriptor();
        String fdStr = fd.getDescriptorString();
        if (fdStr == null) {
            ClassIdentifier cid = fd.getClassIdentifier();
            PackageIdentifier pid = cid.getPackageIdentifier();
            for (JCPackage p : pkgs) {
                if (p.getIdentifier().equals(pid)) {
                    Enumeration<JCClass> pkgClasses = p.classElements();
                    while (pkgClasses.hasMoreElements()) {
                        JCClass c = pkgClasses.nextElement();
                        if (c.getClassIdentifier().equals(cid)) {
                            fdStr = c.getName();
                            // reduce the class name to its simple form, e.g. Lpackage/B; becomes LB;
                            fdStr = "L" + fdStr.substring(fdStr.lastIndexOf("/") + 1) + ";";
                            break;
                        }
                    }
                }
            }
        }
        return fdStr;
    }
}
