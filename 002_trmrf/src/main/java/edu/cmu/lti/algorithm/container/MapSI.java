package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from strings to integers. */
public class MapSI extends TreeMap<String, Integer> {
	/**
	 * The value is fixed, so serialized maps stay readable when the class is recompiled.
	 */
	private static final long serialVersionUID = 2008042701L;
}
