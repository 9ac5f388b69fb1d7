package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted map from integers to sets of integers; getC creates a missing set. */
public class MapISetI extends TreeMap<Integer, SetI> {
	private static final long serialVersionUID = 2008042701L;

	public SetI getC(int k) {
		SetI v = get(k);
		if (v == null) {
			// The new set is stored first, so additions made through the returned set are kept.
			v = new SetI();
			put(k, v);
		}
		return v;
	}
}
