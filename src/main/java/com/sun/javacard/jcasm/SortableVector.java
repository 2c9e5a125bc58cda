package com.sun.javacard.jcasm;

import java.util.Vector;

/**
 * The classes of a package, in the order they were added.
 */
public class SortableVector<E> extends Vector<E> {
}
