/*
 * Stores a double per integer index either densely in a VectorD or sparsely in a MapID. The mode
 * is fixed at construction, by default from the entity type's bSparse flag, and only the matching
 * container is allocated. get, set, copy, clone and toString all switch on bSparse, so a Values
 * object always uses the one container it was built with.
 */
package edu.cmu.trmrf.graph;

import edu.cmu.lti.algorithm.container.MapID;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.schema.EntType;

import java.io.Serializable;

public class Values implements Serializable {
	private static final long serialVersionUID = 2008042701L;

	public VectorD vd = null;
	public MapID md = null;
	public boolean bSparse;
	public EntType et = null;
	
	/**
	 * In dense mode it copies index by index over this vector's length, so the source must be at
	 * least that long. In sparse mode it hands the work to MapID.copy.
	 */
	public void copy(Values v) {
		if (!bSparse) {
			for (int i=0; i< vd.size(); i++) {
				vd.set(i, v.vd.get(i));
			}
		} else {
			md.copy(v.md);
		}
	}
	
	public Values(EntType et) {
		this(et, et.bSparse);
	}

	public Values(EntType et, boolean bSparse) {
		this.et = et;
		this.bSparse = bSparse;
		if (bSparse) {
			md = new MapID();
		} else {
			vd = new VectorD();
		}
	}

	public double get(int i) {
		if (bSparse) {
			return md.getD(i);
		} else {
			return vd.get(i);
		}
	}
	
	public void set(int i, double d) {
		if (bSparse) {
			md.put(i, d);
		} else {
			vd.set(i, d);
		}
	}
	
	/**
	 * Builds a new object in this one's storage mode, then copies that storage.
	 */
	public Values clone() {
		Values sec = new Values(et, bSparse);
		if (vd != null) {
			sec.vd = (VectorD) vd.clone();
		}
		if (md != null) {
			sec.md = (MapID) md.clone();
		}
		return sec;
	}
	
	public String toString() {
		if (bSparse) {
			return md.toString();
		} else {
			return vd.toString();
		}
	}
	
	/**
	 * A typed vector of Values, built with the element class that VectorX requires.
	 */
	public static class VValues extends VectorX<Values> implements Serializable{
		private static final long serialVersionUID = 2008042701L;
		public VValues() {
			super(Values.class);
		}
	}
}
