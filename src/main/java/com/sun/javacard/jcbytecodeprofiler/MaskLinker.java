/*
 * Resolves the symbolic references in a RomMask, in a fixed order. It first checks that every
 * imported package is in the mask and that java/lang/Object exists, then adds a package of array
 * classes whose method tables copy Object's. It then sets each class's superclass, and for each
 * package resolves applet install methods, interface hierarchies, method and interface tables, and
 * constant-pool entries. Package-internal references are looked up by name, and external ones by
 * identifiers built from a package identifier and tokens. Failures are reported through Msg and
 * linking goes on, except for two early returns.
 */
package com.sun.javacard.jcbytecodeprofiler;

import com.sun.javacard.jcasm.Aid;
import com.sun.javacard.jcasm.AppletDeclarator;
import com.sun.javacard.jcasm.ClassIdentifier;
import com.sun.javacard.jcasm.ClassRefInfo;
import com.sun.javacard.jcasm.Field;
import com.sun.javacard.jcasm.FieldIdentifier;
import com.sun.javacard.jcasm.Globals;
import com.sun.javacard.jcasm.Info;
import com.sun.javacard.jcasm.InstanceFieldRefInfo;
import com.sun.javacard.jcasm.InterfaceTable;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.MethodIdentifier;
import com.sun.javacard.jcasm.MethodTable;
import com.sun.javacard.jcasm.Msg;
import com.sun.javacard.jcasm.PackageIdentifier;
import com.sun.javacard.jcasm.StaticFieldRefInfo;
import com.sun.javacard.jcasm.StaticMethodRefInfo;
import com.sun.javacard.jcasm.SuperInterface;
import com.sun.javacard.jcasm.SuperMethodRefInfo;
import com.sun.javacard.jcasm.SymbolTable;
import com.sun.javacard.jcasm.VirtualMethodRefInfo;

import java.lang.reflect.Modifier;
import java.util.Enumeration;

/**
 * Takes a RomMask and resolves all constant pool and other kinds
 * of symbolic references.
 */
class MaskLinker {
	
	/**
	 * Changes r in place: it adds the array package and resolves references inside r's packages,
	 * with no return value. Every package must already be added, because all lookups use the
	 * tables that addPackage merges. The superclass pass must run before the constant-pool pass,
	 * because super-method references walk getSuperClass.
	 */
	static void link(RomMask r) {
		SymbolTable<Object, JCClass> classSymbolTable = r.classSymbolTable;
		SymbolTable<Object, JCMethod> methodSymbolTable = r.methodSymbolTable;
		SymbolTable<Object, Field> fieldSymbolTable = r.fieldSymbolTable;
		
		// check that imported packages are present in the RomMask
		Enumeration<JCPackage> e = r.packageElements();
		// Every import of every package must name a package already in the mask; each one that is
		// missing is reported and the loop continues.
		while (e.hasMoreElements()) {
			JCPackage p = e.nextElement();
			
			Enumeration<PackageIdentifier> f = p.importElements();
			while (f.hasMoreElements()) {
				PackageIdentifier pi = f.nextElement();
				if (!r.containsPackage(pi)) {
					Object[] args = { pi.toString(), p.getName() };
					Msg.error("mlink.0", args);
				}
			}
		}
		
		// Stops if any error has been counted so far, including errors from the import check just
		// above.
		if (Globals.errors != 0) return;
		
		// check that java.lang.Object exists
		JCClass obj = classSymbolTable.get("java/lang/Object");
		// Object is required as the superclass of the array classes and as the source of their
		// method tables.
		if (obj == null) {
			Msg.error("mlink.1", null);
			return;
		}
		
		// generate "array implementation" package with [B, [S, ...
		byte[] aidData = { (byte)0xa0, 0, 0, 0, 0x62, 3, 1, 1, 1 };
		// The array package gets a fixed identifier and is added to r only after all five of its
		// classes have been built.
		PackageIdentifier pid = new PackageIdentifier(new Aid(aidData), 1, 0);
		JCPackage arrayPackage = new JCPackage("VM Array Implementation", pid, 0);
		
		// The array index becomes the class token, so "[B" gets token 0 and "[I" gets token 4.
		String[] arrayClasses =
			{ "[B", "[S", "[Z", "[L;", "[I" };
		
		for (int i =  0; i < arrayClasses.length; i++) {
			ClassIdentifier cid = new ClassIdentifier(pid, i);
			JCClass c = new JCClass(arrayPackage, Modifier.FINAL, arrayClasses[i], cid, 0);
			
			// Only the identifier is set here, so the superclass pass below can resolve it through
			// the class symbol table.
			c.setSuperClassIdentifier(obj.getClassIdentifier());
			
			// duplicate java.lang.Object's method tables
			c.publicMethodTable = new MethodTable(c, obj.publicMethodTable.getBase() + obj.publicMethodTable.getCount(), true);
			
			Enumeration<String> e1 = obj.publicMethodTable.nameElements();
			while (e1.hasMoreElements()) {
				c.publicMethodTable.addMethod(e1.nextElement());
			}
			
			// Same copy for the package method table, with false in place of true.
			c.packageMethodTable = new MethodTable(c, obj.packageMethodTable.getBase() + obj.packageMethodTable.getCount(), false);
			
			Enumeration<String> e2 = obj.packageMethodTable.nameElements();
			while (e2.hasMoreElements()) {
				c.packageMethodTable.addMethod(e2.nextElement());
			}
			
			arrayPackage.addClass(c);
		}
		// addPackage rejects a duplicate name, so calling link twice on one mask reports an error
		// here.
		r.addPackage(arrayPackage);
		
		// set the superclass of each class in RomMask
		Enumeration<JCPackage> e1 = r.packageElements();
		// The superclass name takes priority over the identifier. A class with neither is left
		// without a superclass, and one whose superclass is not found is reported as mlink.2.
		while (e1.hasMoreElements()) {
			JCPackage p = e1.nextElement();
			Enumeration<JCClass> f = p.classElements();
			while (f.hasMoreElements()) {
				JCClass c = f.nextElement();
				String className = c.getName();
				String superName = c.getSuperClassName();
				ClassIdentifier superId = c.getSuperClassIdentifier();
				
				if (superName != null) {
					JCClass sc = classSymbolTable.get(superName);
					if (sc == null) {
						Object[] args = { className };
						Msg.error("mlink.2", args);
					} else {
						c.setSuperClass(sc);
					}
				} else {
					if (superId != null) {
						JCClass sc = classSymbolTable.get(superId);
						if (sc == null) {
							Object[] args = { className };
							Msg.error("mlink.2", args);
						} else {
							c.setSuperClass(sc);
						}
					}
				}
			}
		}
		
		// link interface hierarchy
		JCClass shareable = classSymbolTable.get("javacard/framework/Shareable");
		
		// A missing Shareable only gives a warning; linking continues.
		if (shareable == null) {
			Msg.warn("mlink.7", null);
		}
		
		Enumeration<JCPackage> e2 = r.packageElements();
		while (e2.hasMoreElements()) {
			JCPackage p = e2.nextElement();
			Enumeration<AppletDeclarator> f = p.appletElements();
			
			while (f.hasMoreElements()) {
				AppletDeclarator applet = f.nextElement();
				
				String installMethod = applet.getInstallMethodName();
				// The install method is looked up by its name in the mask-wide method table.
				JCMethod m = methodSymbolTable.get(installMethod);
				
				// The method is resolved only if it exists and is static; otherwise mlink.13 or
				// mlink.14 is reported.
				if (m == null) {
					Object[] args = { installMethod, applet.toString() };
					Msg.error("mlink.13", args);
				} else {
					// check that the install method is static
					if (!Modifier.isStatic(m.getAttributes())) {
						Object[] args = { installMethod };
						Msg.error("mlink.14", args);
					} else {
						applet.resolve(m);
					}
				}
			}
			
			Enumeration<JCClass> f1 = p.classElements();
			while (f1.hasMoreElements()) {
				JCClass c = f1.nextElement();
				
				// Interfaces only get their super-interfaces resolved. Other classes get their
				// method tables and interface tables resolved.
				if (Modifier.isInterface(c.getAttributes())) {
					Enumeration<SuperInterface> i = c.superInterfaceElements();
					
					while (i.hasMoreElements()) {
						SuperInterface s = i.nextElement();
						
						String superInterfaceName = s.getName();
						ClassIdentifier sId = s.getClassIdentifier();
						
						// Same rule as for superclasses: the name first, then the identifier. An
						// entry with neither is skipped without an error.
						if (superInterfaceName != null) {
							JCClass ic = classSymbolTable.get(superInterfaceName);
							if (ic == null) {
								Object[] args = { superInterfaceName, c.getName() };
								Msg.error("mlink.16", args);
							} else {
								s.resolve(ic);
							}
						} else if (sId != null) {
							JCClass ic = classSymbolTable.get(sId);
							if (ic == null) {
								Object[] args = { sId.toString(), c.getName() };
								Msg.error("mlink.16", args);
							} else {
								s.resolve(ic);
							}
						}
					}
				} else {
					// add methods to each class's methodtables
					c.publicMethodTable.resolve(methodSymbolTable, false);
					c.packageMethodTable.resolve(methodSymbolTable, false);
					
					// resolve interfaceTable info (normal interfaces)
					linkInterfaceInfo(classSymbolTable, c, c.interfaceElements());
					
					// resolve interfaceTable info (remote interfaces)
					if (c.isRemote()) {
						// Remote interface tables are linked only for classes that report
						// isRemote.
						linkInterfaceInfo(classSymbolTable, c, c.remoteInterfaceElements());
					}
				}
			}
			
			// link constant pool
			Enumeration<Info> e11 = p.constantPoolElements();
			// Each package's constant pool is linked after that package's classes. The entry type
			// selects the linker. Any type outside 1 to 6 only trips the assert, so it is ignored
			// when assertions are disabled.
			while (e11.hasMoreElements()) {
				Info info = e11.nextElement();
				
				switch (info.getType()) {
				case 1:
					linkClassRefInfo((ClassRefInfo) info, classSymbolTable);
					break;
					
				case 2:
					linkInstanceFieldRefInfo((InstanceFieldRefInfo) info, fieldSymbolTable);
					break;
					
				case 3:
					linkVirtualMethodRefInfo((VirtualMethodRefInfo) info,
							methodSymbolTable, classSymbolTable);
					break;
					
				case 4:
					linkSuperMethodRefInfo((SuperMethodRefInfo) info,
							methodSymbolTable, classSymbolTable);
					break;
					
				case 5:
					linkStaticFieldRefInfo((StaticFieldRefInfo) info, fieldSymbolTable);
					break;
					
				case 6:
					linkStaticMethodRefInfo((StaticMethodRefInfo) info, methodSymbolTable);
					break;
					
				default:
					assert false: "info.getType()";
				}
			}
		}
	}
	
	/**
	 * Resolves each interface table of c with the same rule: the name first, then the identifier.
	 * A lookup that fails is reported as mlink.12, naming the interface and c.
	 */
	private static void linkInterfaceInfo(
			SymbolTable<Object, JCClass> classSymbolTable,
			JCClass c, Enumeration<InterfaceTable> i) {
		while (i.hasMoreElements()) {
			InterfaceTable itable = i.nextElement();
			String interfaceName = itable.getName();
			ClassIdentifier iId = itable.getClassIdentifier();
			
			if (interfaceName != null) {
				JCClass ic = classSymbolTable.get(interfaceName);
				if (ic == null) {
					Object[] args = { interfaceName, c.getName() };
					Msg.error("mlink.12", args);
				} else {
					itable.resolve(ic);
				}
			} else if (iId != null) {
				JCClass ic = classSymbolTable.get(iId);
				if (ic == null) {
					Object[] args = { iId.toString(), c.getName() };
					Msg.error("mlink.12", args);
				} else {
					itable.resolve(ic);
				}
			}
		}
	}
	
	/**
	 * An internal reference is found by name. An external one is found by a class identifier built
	 * from its package identifier and class token.
	 */
	private static void linkClassRefInfo(ClassRefInfo info, SymbolTable<Object, JCClass> classSymbolTable) {
		assert info != null: "info != null";
		
		JCClass c;
		
		if (info.isPackageInternal()) {
			c = classSymbolTable.get(info.getName());
		} else {
			ClassIdentifier cid = new ClassIdentifier(info.getPackageIdentifier(), info.getClassToken());
			c = classSymbolTable.get(cid);
		}
		
		if (c == null) {
			Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
			Msg.error("mlink.21", args);
		} else {
			info.resolve(c);
		}
	}
	
	/**
	 * An external reference must find a public or protected field, and the field must not be
	 * static. The access check runs first, so a field that fails both is reported only as
	 * mlink.42.
	 */
	private static void linkInstanceFieldRefInfo(InstanceFieldRefInfo info, SymbolTable<Object, Field> fieldSymbolTable) {
		assert info != null: "info != null";
		
		Field f;
		
		if (info.isPackageInternal()) {
			f = fieldSymbolTable.get(info.getName());
		} else {
			ClassIdentifier cid = new ClassIdentifier(info.getPackageIdentifier(), info.getClassToken());
			FieldIdentifier fid = new FieldIdentifier(cid, info.getInstanceFieldToken(), false);
			f = fieldSymbolTable.get(fid);
		}
		
		if (f == null) {
			Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
			Msg.error("mlink.22", args);
			return;
		}
		
		if (!info.isPackageInternal() && (!Modifier.isPublic(f.getAttributes()) && !Modifier.isProtected(f.getAttributes()))) {
			Object[] args = { info.toString(), f.getName(), new Integer(info.getLineNumber()) };
			Msg.error("mlink.42", args);
		} else if (Modifier.isStatic(f.getAttributes())) {
			Object[] args = { f.getName(), info.getName() };
			Msg.error("mlink.32", args);
		} else {
			info.resolve(f);
		}
	}
	
	/**
	 * Same lookup scheme as fields, but an external token may belong to a superclass of the named
	 * class.
	 */
	private static void linkVirtualMethodRefInfo(VirtualMethodRefInfo info, SymbolTable<Object, JCMethod> methodSymbolTable, SymbolTable<Object, JCClass> classSymbolTable) {
		assert info != null: "info != null";
		
		JCMethod m;
		
		if (info.isPackageInternal()) {
			// look up by internal name
			
			m = methodSymbolTable.get(info.getName());
		} else {
			ClassIdentifier cid = new ClassIdentifier(info.getPackageIdentifier(), info.getClassToken());
			
			// walk up the superclass chain until the method token is found
			do {
				// An external virtual method token may be inherited. If the class itself has no
				// method with that token, the lookup retries on each superclass until one matches
				// or no superclass remains. A class that is not in the mask ends the walk, and the
				// reference is reported as unresolved.
				MethodIdentifier mid = new MethodIdentifier(cid, info.getVirtualMethodToken(), false);
				// Each pass uses the same token with the current class id. For example, token 3 is
				// looked up on B, and if it is absent, on B's superclass A.
				m = methodSymbolTable.get(mid);
				
				if (m == null) {
					JCClass myc = classSymbolTable.get(cid);
					cid = (myc == null) ? null : myc.getSuperClassIdentifier();
				}
			} while (m == null && cid != null);
		}
		
		if (m == null) {
			Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
			Msg.error("mlink.23", args);
		} else {
			// External references need a public or protected method. A static target is rejected
			// with mlink.33.
			if (!info.isPackageInternal() && (!Modifier.isPublic(m.getAttributes()) && !Modifier.isProtected(m.getAttributes()))) {
				Object[] args = { info.toString(), m.getName(), new Integer(info.getLineNumber()) };
				Msg.error("mlink.43", args);
			} else if (Modifier.isStatic(m.getAttributes())) {
				Object[] args = { m.getName(), info.getName() };
				Msg.error("mlink.33", args);
			} else {
				info.resolve(m);
			}
		}
	}
	
	/**
	 * Finds the token of the referenced method in its own class, then walks up from that class's
	 * superclass to the first ancestor that has a method with the same token.
	 */
	private static void linkSuperMethodRefInfo(SuperMethodRefInfo info,
			SymbolTable<Object, JCMethod> methodSymbolTable,
			SymbolTable<Object, JCClass> classSymbolTable) {
		assert info != null: "info != null";
		
		// look up the current class and method
		JCMethod m = methodSymbolTable.get(info.getName());
		
		JCClass currentClass = null;
		int methodToken = -1;
		
		if (m == null) {
			// method not known by name: derive class and signature from the reference name
			
			String infoName = info.getName();
			
			// format: <classname>/<method>(<arguments>)
			String methodName = infoName.substring(0, infoName.indexOf('('));
			// Traced with "p/C/m(I)V": methodName is "p/C/m", className is "p/C", and the
			// signature below is "m(I)V".
			String className = methodName.substring(0, methodName.lastIndexOf('/'));
			
			currentClass = classSymbolTable.get(className);
			if (currentClass == null) {
				Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
				Msg.error("mlink.24", args);
				return;
			}
			
			String methodSignature = infoName.substring(className.length() + 1);
			
			// The token is the position of the signature in the public table, counted from 0. If
			// the signature is not there, it is the position in the package table counted from
			// 128. For example, the third public name gives 2 and the second package name gives
			// 129. If it is in neither table, mlink.24 is reported.
			methodToken = 0;
			
			Enumeration<String> names = currentClass.publicMethodTable.nameElements();
			search: while (true) {
				if (!names.hasMoreElements()) {
					// package method tokens start at 128
					methodToken = 128;
					Enumeration<String> names1 = currentClass.packageMethodTable.nameElements();
					while (names1.hasMoreElements()) {
						String tableName = names1.nextElement();
						if (tableName.equals(methodSignature)) break search;
						
						methodToken++;
					}
					
					Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
					Msg.error("mlink.24", args);
					
					return;
				}
				
				String tableName = names.nextElement();
				if (tableName.equals(methodSignature)) break;
				
				methodToken++;
			}
		} else {
			// A method found by name supplies its own token and parent class directly.
			methodToken = m.getMethodIdentifier().getMethodToken();
			currentClass = m.getParentClass();
		}
		
		// find superclass method
		do {
			// The walk starts at the superclass, so the current class's own method is never
			// chosen. It relies on setSuperClass from the superclass pass, and it reports mlink.24
			// when the chain runs out.
			currentClass = currentClass.getSuperClass();
			
			if (currentClass == null) {
				Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
				Msg.error("mlink.24", args);
				return;
			}
			
			ClassIdentifier sid = currentClass.getClassIdentifier();
			MethodIdentifier mid = new MethodIdentifier(sid, methodToken, false);
			
			m = methodSymbolTable.get(mid);
		} while (m == null);
		
		// Only a static check applies here; no public or protected check is made.
		if (Modifier.isStatic(m.getAttributes())) {
			Object[] args = { m.getName(), info.getName() };
			Msg.error("mlink.34", args);
		} else {
			info.resolve(m);
		}
	}
	
	/**
	 * Mirrors the instance-field linker, with the flag true in the identifier and the opposite
	 * rule: the target must be static. Errors are mlink.25, mlink.45 and mlink.35.
	 */
	private static void linkStaticFieldRefInfo(StaticFieldRefInfo info,
			SymbolTable<Object, Field> fieldSymbolTable) {
		assert info != null: "info != null";
		
		Field f;
		
		if (info.isPackageInternal()) {
			f = fieldSymbolTable.get(info.getName());
		} else {
			ClassIdentifier cid = new ClassIdentifier(info.getPackageIdentifier(), info.getClassToken());
			FieldIdentifier fid = new FieldIdentifier(cid, info.getStaticFieldToken(), true);
			f = fieldSymbolTable.get(fid);
		}
		
		if (f == null) {
			Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
			Msg.error("mlink.25", args);
		} else {
			if (!info.isPackageInternal() && (!Modifier.isPublic(f.getAttributes()) && !Modifier.isProtected(f.getAttributes()))) {
				Object[] args = { info.toString(), f.getName(), new Integer(info.getLineNumber()) };
				Msg.error("mlink.45", args);
			} else if (!Modifier.isStatic(f.getAttributes())) {
				Object[] args = { f.getName(), info.getName() };
				Msg.error("mlink.35", args);
			} else {
				info.resolve(f);
			}
		}
	}
	
	/**
	 * Found by name, or by an identifier from the package, class token and static method token,
	 * with the flag true.
	 */
	private static void linkStaticMethodRefInfo(StaticMethodRefInfo info,
			SymbolTable<Object, JCMethod> methodSymbolTable) {
		assert info != null: "info != null";
		
		JCMethod m;
		
		if (info.isPackageInternal()) {
			m = methodSymbolTable.get(info.getName());
		} else {
			ClassIdentifier cid = new ClassIdentifier(info.getPackageIdentifier(), info.getClassToken());
			MethodIdentifier mid = new MethodIdentifier(cid, info.getStaticMethodToken(), true);
			m = methodSymbolTable.get(mid);
		}
		
		if (m == null) {
			Object[] args = { info.toString(), new Integer(info.getLineNumber()) };
			Msg.error("mlink.26", args);
		} else {
			if (!info.isPackageInternal() && (!Modifier.isPublic(m.getAttributes()) && !Modifier.isProtected(m.getAttributes()))) {
				Object[] args = { info.toString(), m.getName(), new Integer(info.getLineNumber()) };
				Msg.error("mlink.46", args);
			} else if (!Modifier.isStatic(m.getAttributes()) && !Modifier.isPrivate(m.getAttributes()) && m.getName().indexOf("/<init>(") == -1) {
				Object[] args = { m.getName(), info.getName() };
				Msg.error("mlink.36", args);
			} else {
				info.resolve(m);
			}
		}
	}
}
