package edu.cmu.lti.algorithm.structure;

import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorX;

/**
 * Keeps the k entries with the smallest keys, in key order; each entry has a key, the raw value
 * it came from and an object, and the three vectors stay aligned.
 */
public class KeepTopK implements java.io.Serializable {
	private static final long serialVersionUID = 2008042701L;
	public int k;
	public VectorD keys = new VectorD();
	public VectorD rawValues = new VectorD();
	public VectorX<Object> objects = new VectorX<Object>(Object.class);

	public KeepTopK(int k) {
		this.k = k;
	}

	public void clear() {
		keys.clear();
		rawValues.clear();
		objects.clear();
	}

	public void addValue(double key, double value, Object o) {
		int i = keys.size();
		while (i > 0 && keys.get(i - 1) > key) i--;
		// An entry that would land at position k or later would be dropped at once; with k <= 0
		// nothing is kept.
		if (i >= k) return;
		keys.add(i, key);
		rawValues.add(i, value);
		objects.add(i, o);
		// Only one entry was added, so one pop brings the size back to k.
		if (keys.size() > k) {
			keys.pop();
			rawValues.pop();
			objects.pop();
		}
	}

	/** ranks by magnitude, largest first, and keeps the signed value */
	public void addAbsValue(double value, Object o) {
		// The negated magnitude is the key, so -3 ranks before 2.
		addValue(-Math.abs(value), value, o);
	}
}
