package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from integers to vectors of integers; getC creates a missing vector. */
public class MapVecII extends TreeMap<Integer, VectorI> {
	private static final long serialVersionUID = 2008042701L;

	public VectorI getC(int k) {
		VectorI v = get(k);
		if (v == null) {
			// The new vector is stored in the map, so later additions to it stay visible there.
			v = new VectorI();
			put(k, v);
		}
		return v;
	}
}
