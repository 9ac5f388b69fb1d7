package edu.cmu.lti.algorithm.container;

import edu.cmu.lti.util.file.FFile;

import java.io.BufferedReader;
import java.util.Map;
import java.util.TreeMap;

/** A sorted map from strings to strings. */
public class MapSS extends TreeMap<String, String> {
	private static final long serialVersionUID = 2008042701L;

	/** reads "key&lt;TAB&gt;value" lines; a missing file leaves the map as it is */
	public MapSS loadFile(String fn) {
		BufferedReader br = FFile.newReader(fn);
		if (br == null) return this;
		String line;
		while ((line = FFile.readLine(br)) != null) {
			// Limit 2 keeps any later tabs inside the value; lines without a tab are skipped, and
			// a repeated key keeps its last value.
			String[] vs = line.split("\t", 2);
			if (vs.length == 2) put(vs[0], vs[1]);
		}
		FFile.close(br);
		return this;
	}

	/** key, sepKV, value for each entry, entries separated by sep, and sep after the last too when bTail */
	public String join(String sepKV, String sep, boolean bTail) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> e : entrySet()) {
			if (sb.length() > 0) sb.append(sep);
			sb.append(e.getKey()).append(sepKV).append(e.getValue());
		}
		// For {a=1, b=2}, join("=", ",", true) gives "a=1,b=2,"; an empty map gives "" whatever
		// bTail is.
		if (bTail && size() > 0) sb.append(sep);
		return sb.toString();
	}
}
