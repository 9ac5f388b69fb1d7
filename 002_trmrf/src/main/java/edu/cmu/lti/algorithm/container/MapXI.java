package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from keys ordered by their compareTo to integers. */
public class MapXI<K> extends TreeMap<K, Integer> {
	private static final long serialVersionUID = 2008042701L;
	/**
	 * This is the key class, kept because generic types are erased at run time.
	 */
	public Class<K> c;

	public MapXI(Class<K> c) {
		this.c = c;
	}
}
