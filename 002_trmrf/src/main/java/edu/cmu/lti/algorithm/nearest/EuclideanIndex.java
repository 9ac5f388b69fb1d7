package edu.cmu.lti.algorithm.nearest;

import edu.cmu.lti.algorithm.container.VecVecD;

/** Points kept for nearest-neighbour look-ups by Euclidean distance. */
public class EuclideanIndex implements java.io.Serializable {
	private static final long serialVersionUID = 2008042701L;
	public VecVecD vvPoint = new VecVecD();

	/**
	 * Drops every point; the index can then be filled again.
	 */
	public void clear() {
		vvPoint.clear();
	}
}
