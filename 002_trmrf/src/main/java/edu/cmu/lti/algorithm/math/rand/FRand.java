package edu.cmu.lti.algorithm.math.rand;

import java.util.Random;

/** The shared random source; it is seeded, so a run repeats. */
public class FRand {
	/**
	 * Seeded with 0 and shared by all callers, so a run draws the same sequence each time.
	 */
	public static Random rand = new Random(0);

	public static boolean drawBoolean(double p) {
		return rand.nextDouble() < p;
	}
}
