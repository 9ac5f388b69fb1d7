package edu.cmu.lti.algorithm.container;

import java.util.Map;

/** A sparse matrix: a vector of sparse rows that grows as rows are written. */
public class VecMapID extends VectorX<MapID> {
	private static final long serialVersionUID = 2008042701L;

	public VecMapID() {
		super(MapID.class);
	}

	/** empties every row, keeping the row count */
	public void clearElements() {
		// The row count stays the same, so indexes handed out earlier still name rows.
		for (MapID m : this) m.clear();
	}

	public MapID getC(int i) {
		while (size() <= i) add(new MapID());
		return get(i);
	}

	/**
	 * Adds the outer product of m1 and m2 into the matrix: entry (vi1[k1], vi2[k2]) grows by
	 * m1[k1]*m2[k2]; the index vectors map the keys of the two maps to rows and columns.
	 */
	public void plusOuterOn(MapID m1, VectorI vi1, MapID m2, VectorI vi2) {
		// Every key of m1 must index vi1, and every key of m2 must index vi2. For m1 {0:2} with
		// vi1[0] = 3, and m2 {1:5} with vi2[1] = 4, entry (3, 4) grows by 10.
		for (Map.Entry<Integer, Double> e1 : m1.entrySet()) {
			MapID row = getC(vi1.get(e1.getKey()));
			for (Map.Entry<Integer, Double> e2 : m2.entrySet())
				row.plusOn(vi2.get(e2.getKey()), e1.getValue() * e2.getValue());
		}
	}

	/** folds each entry (i, j) with j &lt; i onto (j, i), leaving only the upper triangle */
	public void upperTrinagleOn() {
		for (int i = 0; i < size(); i++) {
			MapID row = get(i);
			// Keys are copied out before removal, since removing while iterating the headMap view
			// would throw ConcurrentModificationException. For example, (2,0)=1.5 and (0,2)=0.5
			// leave (0,2)=2.0 and nothing at (2,0).
			for (Integer j : row.headMap(i).keySet().toArray(new Integer[0]))
				getC(j).plusOn(i, row.remove(j));
		}
	}
}
