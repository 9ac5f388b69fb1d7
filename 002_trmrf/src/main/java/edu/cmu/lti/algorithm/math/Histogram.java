package edu.cmu.lti.algorithm.math;

import edu.cmu.lti.algorithm.container.VectorI;

/** Counts of values in equal-width bins over [min, max). */
public class Histogram implements java.io.Serializable {
	private static final long serialVersionUID = 2008042701L;
	public double min, max;
	public VectorI vCount;

	public Histogram(double min, double max, int nBin) {
		this.min = min;
		this.max = max;
		// Every bin starts at zero.
		vCount = new VectorI(nBin);
	}

	public void clear() {
		vCount.setAll(0);
	}

	/** a histogram over the same range with every k neighbouring bins joined */
	public Histogram shrink(int k) {
		// The bin count rounds up, e.g. 10 bins and k 3 give 4, the last holding only old bin 9.
		Histogram h = new Histogram(min, max, (vCount.size() + k - 1) / k);
		for (int i = 0; i < vCount.size(); i++)
			h.vCount.plusOn(i / k, vCount.get(i));
		return h;
	}

	public String print() {
		return String.format("[%.2f,%.2f)\t%s\n", min, max, vCount.join("\t"));
	}
}
