package edu.cmu.lti.algorithm.container;

/**
 * A vector of double vectors; as a lower triangle, row i holds the entries (i, j) for j &lt; i,
 * and an entry may be null for "not known".
 */
public class VecVecD extends VectorX<VectorD> {
	private static final long serialVersionUID = 2008042701L;

	public VecVecD() {
		super(VectorD.class);
	}

	/** n rows, row i with i null entries */
	public VecVecD setSizeLowerTriangle(int n) {
		clear();
		// For n = 3 the rows have 0, 1 and 2 entries, so row 0 has none.
		for (int i = 0; i < n; i++) add((VectorD) new VectorD().extend(i, null));
		return this;
	}

	public Double get(int i, int j) {
		// This needs j < i, and a null result means the value is not known.
		return get(i).get(j);
	}

	public void set(int i, int j, Double d) {
		get(i).set(j, d);
	}
}
