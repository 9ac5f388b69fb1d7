package edu.cmu.lti.algorithm.container;

/** A vector of integers; ordered element by element, so it can key a sorted map. */
public class VectorI extends VectorX<Integer> implements Comparable<VectorI> {
	private static final long serialVersionUID = 2008042701L;

	public VectorI() {
		super(Integer.class);
	}

	/** n zeros */
	public VectorI(int n) {
		this();
		extend(n, 0);
	}

	@Override
	public VectorI newInstance() {
		return new VectorI();
	}

	/**
	 * i must already be a position; plusOnE grows the vector first.
	 */
	public VectorI plusOn(int i, int d) {
		set(i, get(i) + d);
		return this;
	}

	/** adds d to element i, growing with zeros when needed */
	public VectorI plusOnE(int i, int d) {
		// extend never shrinks, so this only grows when i is past the end, and plusOn then adds d
		// to a zero.
		extend(i + 1, 0);
		return plusOn(i, d);
	}

	public VectorI setE(int i, int x) {
		setE(i, x, 0);
		return this;
	}

	public SetI toSet() {
		SetI s = new SetI();
		s.addAll(this);
		return s;
	}

	@Override
	public int compareTo(VectorI v) {
		// Ordered like words: the first differing element decides, and a prefix comes before
		// anything longer, e.g. [1,2] < [1,2,0] < [1,3].
		for (int i = 0; i < Math.min(size(), v.size()); i++) {
			int c = get(i).compareTo(v.get(i));
			if (c != 0) return c;
		}
		return size() - v.size();
	}

}
