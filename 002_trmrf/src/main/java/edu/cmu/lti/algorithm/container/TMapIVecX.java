package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from integers to vectors of one element class; getC creates a missing vector. */
public class TMapIVecX<T> extends TreeMap<Integer, VectorX<T>> {
	private static final long serialVersionUID = 2008042701L;
	public Class<T> c;

	public TMapIVecX(Class<T> c) {
		this.c = c;
	}

	public VectorX<T> getC(int k) {
		VectorX<T> v = get(k);
		if (v == null) {
			// The new vector gets the element class c and is stored, so later additions stay in
			// the map.
			v = new VectorX<T>(c);
			put(k, v);
		}
		return v;
	}
}
