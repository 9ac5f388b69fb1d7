package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from integers to vectors of integers; getC creates a missing vector. */
public class MapVecII extends TreeMap<Integer, VectorI> {
	private static final long serialVersionUID = 2008042701L;

	public VectorI getC(int k) {
		return computeIfAbsent(k, x -> new VectorI());
	}
}
