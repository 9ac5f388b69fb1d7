package edu.cmu.lti.algorithm.container;

import java.util.TreeMap;

/**
 * A sorted map that knows its key and value classes; keys are ordered by their compareTo, and
 * getC creates a missing value with the value class's no-argument constructor.
 */
public class MapXX<K, V> extends TreeMap<K, V> {
	private static final long serialVersionUID = 2008042701L;
	public Class<K> ck;
	public Class<V> cv;

	public MapXX(Class<K> ck, Class<V> cv) {
		this.ck = ck;
		this.cv = cv;
	}

	public V getC(K k) {
		V v = get(k);
		// A key mapped to null also gets a fresh value here.
		if (v == null) {
			try {
				// The value class needs an accessible no-argument constructor, and any reflection
				// failure becomes a RuntimeException.
				v = cv.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			put(k, v);
		}
		return v;
	}
}
