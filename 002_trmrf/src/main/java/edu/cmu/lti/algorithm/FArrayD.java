package edu.cmu.lti.algorithm;

/** Helpers on arrays of doubles. */
public class FArrayD {
	/** x padded with zeros to length n; x itself when it is long enough */
	public static double[] extend(double[] x, int n) {
		// No copy is made when x is long enough, so writes to the result then reach the caller's
		// array.
		if (x.length >= n) return x;
		double[] y = new double[n];
		System.arraycopy(x, 0, y, 0, x.length);
		return y;
	}

	/** soft threshold: d moved toward zero by t, and zero when |d| <= t */
	public static double truncate(double d, double t) {
		// For example, truncate(0.5, 0.2) gives 0.3 and truncate(-0.1, 0.2) gives 0.
		if (d > t) return d - t;
		if (d < -t) return d + t;
		return 0;
	}
}
