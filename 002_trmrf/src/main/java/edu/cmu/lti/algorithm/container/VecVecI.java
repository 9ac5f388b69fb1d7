package edu.cmu.lti.algorithm.container;

import edu.cmu.lti.util.file.FFile;

import java.io.BufferedReader;

/** A vector of integer vectors, one a line of a file. */
public class VecVecI extends VectorX<VectorI> {
	private static final long serialVersionUID = 2008042701L;

	public VecVecI() {
		super(VectorI.class);
	}

	/** reads lines of integers separated by white space, one vector a line */
	public VecVecI loadFile(String fn) {
		// Cleared first, so a file that cannot be opened leaves an empty vector instead of an
		// earlier load.
		clear();
		BufferedReader br = FFile.newReader(fn);
		if (br == null) return this;
		String line;
		while ((line = FFile.readLine(br)) != null) {
			VectorI vi = new VectorI();
			// Trimming and skipping empty tokens keep edge spaces out; a blank line still adds an
			// empty vector.
			for (String s : line.trim().split("\\s+")) if (s.length() > 0) vi.add(Integer.parseInt(s));
			add(vi);
		}
		FFile.close(br);
		return this;
	}
}
