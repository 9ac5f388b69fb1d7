package edu.cmu.lti.algorithm.structure;

import edu.cmu.lti.algorithm.container.MapSI;
import edu.cmu.lti.algorithm.container.VectorS;

import java.io.Serializable;

/** Numbers strings in the order they are first seen. */
public class IndexS implements Serializable {
	private static final long serialVersionUID = 2008042701L;
	public VectorS list = new VectorS();
	public MapSI map = new MapSI();

	/** the number of s, a new one when s is new */
	public Integer add(String s) {
		Integer i = map.get(s);
		if (i != null) return i;
		// Numbers run 0, 1, 2 in first-seen order, and list.get of a number gives its string back.
		i = list.size();
		list.add(s);
		map.put(s, i);
		return i;
	}
}
