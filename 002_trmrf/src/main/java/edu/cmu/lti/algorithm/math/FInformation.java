package edu.cmu.lti.algorithm.math;

/** Information measures. */
public class FInformation {
	/** entropy in nats of a binary event of probability p */
	public static double enthropy(double p) {
		double h = 0;
		// The 0*log 0 terms are taken as 0, so p 0 and p 1 give 0; p 0.5 gives ln 2.
		if (p > 0) h -= p * Math.log(p);
		if (p < 1) h -= (1 - p) * Math.log(1 - p);
		return h;
	}
}
