package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from integers to integers. */
public class MapII extends TreeMap<Integer, Integer> {
	/**
	 * A fixed serialVersionUID keeps serialized maps readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 2008042701L;
}
