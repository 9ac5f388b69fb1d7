package edu.cmu.lti.algorithm.container;

import java.util.Comparator;

/** A vector of doubles. */
public class VectorD extends VectorX<Double> {
	private static final long serialVersionUID = 2008042701L;

	public VectorD() {
		super(Double.class);
	}

	@Override
	public VectorD newInstance() {
		return new VectorD();
	}

	/** grows to n elements with zeros */
	public VectorD extend(int n) {
		extend(n, 0.0);
		return this;
	}

	/** the positions of the elements, smallest value first */
	public VectorI sortId() {
		VectorI vi = new VectorI();
		for (int i = 0; i < size(); i++) vi.add(i);
		// Positions are ordered by their values; the list sort is stable, so equal values keep
		// their positions in increasing order.
		vi.sort(new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return get(a).compareTo(get(b));
			}
		});
		return vi;
	}
}
