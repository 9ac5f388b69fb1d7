package edu.cmu.lti.algorithm.nearest;

import edu.cmu.lti.algorithm.container.VecVecD;

/** Points kept for nearest-neighbour look-ups by Euclidean distance. */
public class EuclideanIndex {
	public VecVecD vvPoint = new VecVecD();

	public void clear() {
		vvPoint.clear();
	}
}
