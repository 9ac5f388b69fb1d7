package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/** A sorted sparse vector: integer keys to doubles, absent keys reading as zero. */
public class MapID extends TreeMap<Integer, Double> {
	private static final long serialVersionUID = 2008042701L;

	public double getD(int i) {
		Double d = get(i);
		return d == null ? 0 : d;
	}

	public MapID plusOn(int i, double d) {
		// An absent key starts from zero, and a zero sum is still stored, so the key stays
		// present.
		put(i, getD(i) + d);
		return this;
	}

	public MapID copy(MapID m) {
		// m.copy(m) ends empty, since clear also empties the source.
		clear();
		putAll(m);
		return this;
	}
}
