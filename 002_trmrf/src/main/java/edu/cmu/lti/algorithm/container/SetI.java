package edu.cmu.lti.algorithm.container;

import java.util.TreeSet;

/** A sorted set of integers. */
public class SetI extends TreeSet<Integer> {
	private static final long serialVersionUID = 2008042701L;

	/**
	 * It returns this so calls can chain; adding an integer already present changes nothing.
	 */
	public SetI addOn(int i) {
		add(i);
		return this;
	}
}
