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
	public VectorD keys_ = new VectorD();
	public VectorD raw_values_ = new VectorD();
	public VectorX<Object> objects_ = new VectorX<Object>(Object.class);

	public KeepTopK(int k) {
		this.k = k;
	}

	public void clear() {
		keys_.clear();
		raw_values_.clear();
		objects_.clear();
	}

	public void addValue(double key, double value, Object o) {
		int i = keys_.size();
		while (i > 0 && keys_.get(i - 1) > key) i--;
		if (i >= k) return;
		keys_.add(i, key);
		raw_values_.add(i, value);
		objects_.add(i, o);
		if (keys_.size() > k) {
			keys_.pop();
			raw_values_.pop();
			objects_.pop();
		}
	}

	/** ranks by magnitude, largest first, and keeps the signed value */
	public void addAbsValue(double value, Object o) {
		addValue(-Math.abs(value), value, o);
	}
}
