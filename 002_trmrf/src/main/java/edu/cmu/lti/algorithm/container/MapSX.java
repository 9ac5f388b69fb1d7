package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from strings to values of one class. */
public class MapSX<V> extends TreeMap<String, V> {
	private static final long serialVersionUID = 2008042701L;
	/**
	 * This is the value class, kept because generic types are erased at run time.
	 */
	public Class<V> c;

	public MapSX(Class<V> c) {
		this.c = c;
	}
}
