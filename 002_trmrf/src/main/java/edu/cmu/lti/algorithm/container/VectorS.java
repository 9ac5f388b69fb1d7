package edu.cmu.lti.algorithm.container;

/** A vector of strings. */
public class VectorS extends VectorX<String> {
	private static final long serialVersionUID = 2008042701L;

	public VectorS() {
		super(String.class);
	}

	@Override
	public VectorS newInstance() {
		return new VectorS();
	}

	/** each value mapped to its position */
	public MapSI toMapValueId() {
		MapSI m = new MapSI();
		// A repeated value maps to its last position, since a later put overwrites it.
		for (int i = 0; i < size(); i++) m.put(get(i), i);
		return m;
	}
}
