package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from strings to vectors of strings; getC creates a missing vector. */
public class MapSVecS extends TreeMap<String, VectorS> {
	private static final long serialVersionUID = 2008042701L;

	public VectorS getC(String k) {
		VectorS v = get(k);
		// The new vector is stored first, so additions made through it are kept.
		if (v == null) {
			v = new VectorS();
			put(k, v);
		}
		return v;
	}
}
