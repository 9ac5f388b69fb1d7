/*
 * Holds one entity's per-assignment values for a Markov random field, plus the bookkeeping around
 * them. Two parallel vectors, values and valuesY, are indexed by Assign.idx; initData,
 * syncStructure or extendH size them and classify variables, with addVar recording each variable's
 * index in vidxX, vidxY or vidxH. Later methods compare the two vectors: analyzeSignal picks large
 * errors and signals into mErr and mEps, estimateDH adds an entropy difference to evaVar, and the
 * gradient methods sum valuesY minus values over the entities grouped in vvNode. Static counters,
 * bumped only by initData, tally variable kinds across all entities.
 */
package edu.cmu.trmrf.graph;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.MapID;
import edu.cmu.lti.algorithm.container.MapISetI;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.algorithm.math.rand.FRand;
import edu.cmu.lti.algorithm.structure.KeepTopK;
import edu.cmu.trmrf.eva.EvaVar;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Schema;
import edu.cmu.trmrf.schema.Variable;
import edu.cmu.trmrf.schema.Variable.EVType;

import java.io.Serializable;

/**
 * The string-keyed getters answer only fixed keys: getString only "name", getInt only "id", getObj
 * only "mErr" and "mEps"; any other key, and every getDouble call, yields null.
 */
public class Entity implements Interfaces.IGetDblByStr,Interfaces.IGetStrByStr,Interfaces.IGetIntByStr,Interfaces.IGetObjByStr,Serializable {

	private static final long serialVersionUID = 2008042701L;

	private String name = null;
	public int id;
	public MapISetI mmRelEnt = new MapISetI();
	public VectorI viAttr = null;
	public VEntity vArg = null;
	public VEntity[] vvNode; //NodeID->Ent
	/**
	 * Per variable index, the iSeq of the true assignment, or -1 when unknown; initData treats -1
	 * as a hidden variable.
	 */
	public VectorI viTrueValue = new VectorI();
	/**
	 * addVar fills these: an OUT variable goes into vidxX and vidxY, a MID variable into vidxX and
	 * vidxH, and an IN variable into none.
	 */
	public VectorI vidxY = new VectorI();
	public VectorI vidxX = new VectorI();
	public VectorI vidxH = new VectorI();
	public Values values = null;
	public Values valuesY = null;
	public EntType et = null;
	public EvaVar evaVar = new EvaVar();
	
	/**
	 * Both map an assignment idx to its signed error or signal; analyzeSignal refills them, and
	 * print1 and getObj read them.
	 */
	public MapID	mErr 	= new MapID();
	public MapID	mEps 	= new MapID();
    /**
     * Built on the first top-K call and only cleared afterwards, so the K sizes nSig and nErr are
     * fixed at first use.
     */
    private KeepTopK ktkEps = null;
    private KeepTopK ktkErr = null;

	public String getName() {
		if (name!=null) return name;
		// With no explicit name, the "name" values of the vArg entities are joined, e.g. "a" and
		// "b" give "a::b".
		return vArg.getVS("name").join("::");
	}
	public Entity(int entityId, EntType et, String _name, VEntity vArg) {
		super();
		this.id = entityId;
		this.et = et;
		this.name = _name;
		this.vArg = vArg;
		values = new Values(et);
		valuesY = new Values(et);
	}

	@Override public String getString(final String key) { 
		if (key.equals("name")) return getName();
		return null;
	}
	@Override public Integer getInt(final String key) { 
		if (key.equals("id")) return this.id;
		return null;
	}

	public void copy2E() {
		values.copy(valuesY);
	}
	
	public void analyzeSignal() {
		mErr.clear();
		mEps.clear();	
		if (MRF.p.bTopCFI) {
			// Top-K: keep only the largest errors and signals
			if (ktkEps == null) {
				ktkEps = new KeepTopK(MRF.p.nSig);
			} else {
				ktkEps.clear();
			}
			if (ktkErr == null) {
				ktkErr = new KeepTopK(MRF.p.nErr);
			} else {
				ktkErr.clear();
			}								
			for (Assign as:et.vAssign) {
				if (!as.bFeature) continue;
				// label error
				double err = ((values.vd.get(as.idx) + valuesY.vd.get(as.idx))/2) - as.est.expC1.m;
				if (err != 0) {
					ktkErr.addAbsValue(err, as.idx);
				}
				// signal
				double eps = - as.exp.g;
				if (eps!=0) {
					ktkEps.addAbsValue(eps,as.idx);
				}
			}  		

			// objects and rawValues are read by the same index, so KeepTopK must keep them
			// aligned; the stored value keeps its sign.
			for (int i=0; i<ktkErr.objects.size(); i++) {
				mErr.put((Integer) ktkErr.objects.get(i), ktkErr.rawValues.get(i));
			}
			for (int i=0; i<ktkEps.objects.size(); i++) {
				mEps.put((Integer) ktkEps.objects.get(i), ktkEps.rawValues.get(i));
			}
			
		} else {
			// Threshold: keep everything above the thresholds
			for (Assign as:et.vAssign) {
				if (!as.bFeature) continue;
				// label error
				double err = ((values.vd.get(as.idx) + valuesY.vd.get(as.idx))/2) - as.est.expC1.m;
				// Strict comparison, so an error exactly equal to thErr is not kept.
				if (Math.abs(err) > MRF.p.thErr) {
					mErr.put(as.idx, err);
				}
				// signal
				double eps = - as.exp.g;
				if (Math.abs(eps) > MRF.p.thSig) {
					mEps.put(as.idx, eps);
				}
			}
		} //end if
	}

	// EM: [Y;H]
	public void extendH(int iSeq, int nSeq) {
		// extendH(1,2) appends 1 to viTrueValue and [0,1] to both vectors, then registers the new
		// variable as observed input.
		viTrueValue.add(iSeq);
		for (int i=0; i<nSeq; i++) {
			if (i==iSeq) {valuesY.vd.add(1.0);values.vd.add(1.0); } 
			else {  		valuesY.vd.add(0.0); values.vd.add(0.0);}
		}
		this.addVar(EVType.IN);
	}
	public void extendH(boolean b) {
		if (b) {
			extendH(1,2);
		} else {
			extendH(0,2);
		}
	}	
	
	public void extend() {
		// Runs before the size check, so viTrueValue is extended with -1 even when the value
		// vectors are already long enough.
		viTrueValue.extend(et.vVar.size(), -1);
		int n = et.vAssign.size();
		if (n<=values.vd.size()) return;
		values.vd.extend(n);
		valuesY.vd.extend(n);
	}
	
	public void syncStructure() {
		// nVar counts variables already registered, so only variables the schema gained since then
		// are added, each as hidden (MID).
		for (int i=nVar; i<et.vVar.size(); i++) {
			addVar(EVType.MID);
		}
		extend();
	}	
	public void addVar(EVType type) {
		switch (type) {
			case OUT: {
				vidxX.add(nVar);
				vidxY.add(nVar);
				break;
			}
			case MID: {
				vidxX.add(nVar);
				vidxH.add(nVar);
				break;
			}
		}
		// Every type, IN included, advances nVar, so it is the index the next registered variable
		// will get.
		nVar++;
	}
	int nVar = 0;
	
	static public int nTestVar = 0;
	static public int nTestPosi = 0;
	static public int nLabeledVar = 0;
	static public int nLabeledPosi = 0;
	static public int nHiddenVar = 0;
	static public int nObservVar = 0;
	
	static public String count() {
		return String.format("nTest=%d/%d,nLabeled=%d/%d,nHidden=%d,nObserv=%d", 
							nTestPosi, nTestVar,
							nLabeledPosi, nLabeledVar,
							nHiddenVar, nObservVar);
	}
	
	public VectorI viTest = new VectorI();
	
	private void initHiddenVar(Variable var) {
		addVar(EVType.MID);
		// Uniform start over the variable's assignments, e.g. four assignments get 0.25 each in
		// valuesY.
		double d = 1.0/var.vAssign.size();
		for (Assign st:var.vAssign) {
			valuesY.vd.set(st.idx, d);
		}
	}
	private void initLabeledVar(Variable var, int iA) {
		addVar(EVType.OUT);
		Assign st = var.vAssign.get(iA);
		valuesY.vd.set(st.idx, 1.0);
	}
	
	public void initData() { 
		extend();
		for (Variable var:et.vVar) {
			if (var.type.equals(EVType.IN)) {
				addVar(EVType.IN);
				nObservVar++;
				continue;
			}
			// The true value decides the role: -1 means hidden, any other value means labeled, to
			// be split into train or test below.
			int iA = viTrueValue.get(var.idx);
			if (iA == -1) { // Hidden Y
				initHiddenVar(var);
				nHiddenVar++;
				continue;
			} 
			// Labeled Y
			if (FRand.drawBoolean(MRF.p.trainRate)) {	// Train: change a labeled node to fixed
				// A binary negative (iA 0) is kept as a label only with probability negaRate;
				// otherwise it becomes observed input and is not counted as labeled.
				if (MRF.p.bSampledNega && var.bBinary && iA==0 && ! FRand.drawBoolean(MRF.p.negaRate) ) 				{	// binary & negative
					addVar(EVType.IN);
					nObservVar++;
					continue;
				} else { // positive or full negative
					initLabeledVar(var, iA);
					nLabeledVar++;
					if (iA!=0) nLabeledPosi++;
				}
			} else { // Test
				// A test variable keeps its true value in viTrueValue but is initialised like a
				// hidden one, so its label is withheld from training.
				viTest.add(var.idx);
				initHiddenVar(var);
				nTestVar++;
				if (iA!=0) nTestPosi++;
			}
		}
	}
	
	@Override public Double getDouble(String name) { return null; }

	@Override public String toString() {
		return "" + id + ")" + getName();
	}

	public static String getTitle(EntType sec, Schema net) {
		return "id\tname\t" + 
				getTitle1(sec, net);
	}
	public static String getTitle1(EntType et, Schema net) {
		StringBuffer sb = new StringBuffer();
		// Titles are reversed to match the reversed variable order in print1.
		sb.append(et.vVar.getVS("title").reverseOn().join("\t"));
		return sb.toString();
	}
	/**
	 * One tab-separated row: id, name, then the values of all variables.
	 */
	public String print() {
		return "" + id + "\t" + getName() + print1();
	}
	public String toString1() {
		StringBuffer sb = new StringBuffer();
		sb.append("[viY] "+viTrueValue+"\n");
		sb.append("[sec] "+values+"\n");
		sb.append("[secY] "+valuesY+"\n");
		return sb.toString();
	}
	/**
	 * For each variable, its assignment values in percent separated by "/",
	 * the true value in bold, optionally marked with "e" (error) and "i" (signal).
	 */
	public String print1() {
		StringBuffer sb = new StringBuffer();
		for (Variable var:et.vVar.reverse()) {
			StringBuffer sb1 = new StringBuffer();
			for (Assign st:var.vAssign) {
				int i = st.idx;
				double e = values.vd.get(i);
				if (st.iSeq != 0) sb1.append("/");
				// Example: values 0.25 and 0.75 with true iSeq 1 print as "25/<b>75</b>".
				if (viTrueValue.get(var.idx) == st.iSeq) 
					 sb1.append(String.format("<b>%.0f</b>", e*100));
				else sb1.append(String.format("%.0f", e*100));

				if (MRF.p.bChartInd) {
					if (mErr.containsKey(i)) sb1.append("e");
					if (mEps.containsKey(i)) sb1.append("i");
				}
			}
			sb.append("\t");
			sb.append(sb1.toString());
		}
		return sb.toString();
	}
	@Override
	public Object getObj(String name) {
		if (name.equals("mErr")) return mErr;
		if (name.equals("mEps")) return mEps;
		return null;
	}
	public boolean newClass() {
		double p = 1.0;
		for (Assign st:et.vAssignH) {
			// p is the product over et.vAssignH of one minus each value, e.g. 0.2 and 0.5 give
			// 0.8*0.5=0.4, the chance of returning true.
			p *= 1.0 - values.get(st.idx);
		}
		return FRand.drawBoolean(p);
	}
	
	public void estimateDH() {
		// DH=Entropy
		VectorD vdY = valuesY.vd;
		VectorD vd = values.vd;
		for (int iX:vidxX) {
			Variable var = et.vVar.get(iX);
			double dH10 = 0;
			for (Assign st:var.vAssign) {
				double dP1 = vd.get(st.idx);
				double dP0 = vdY.get(st.idx);
				// Accumulates the entropy of values minus the entropy of valuesY; zero
				// probabilities are skipped, following 0 log 0 = 0.
				if (dP1 > 0) dH10+= - dP1 *Math.log(dP1); 
				if (dP0 > 0) dH10+= + dP0 *Math.log(dP0); 
			}
			if (Double.isNaN(dH10)) {
				System.err.print("NaN");
			}
			evaVar.dH10 += dH10;
		}
	}
	
	public void setHiddenTrueValues() {
	}
	
	public void evaluate() {
	}
	
	/**
	 * bSecY=true reads valuesY, false reads values.
	 */
	public double getAs(int idx, boolean bSecY) {
		if (bSecY)	return valuesY.get(idx);
		else		return values.get(idx);
	}
	public void setAs(int idx, double d, boolean bSecY) { 
		if (bSecY)	valuesY.set(idx, d);
		else		values.set(idx, d); 
	}
	public double getAsx(AssignEx ax, boolean bSecY) {	// m, BP to node
		double sum = 0;
		if (bSecY) {
			// Sums one assignment over all entities sharing the node, reading valuesY or values
			// depending on bSecY.
			for (Entity ent:vvNode[ax.node.idx]) {
				sum += ent.getAs(ax.o.idx, true);
			}		
		} else { 
			for (Entity ent:vvNode[ax.node.idx]) {
				sum += ent.getAs(ax.o.idx, false);
			}
		}
		return sum;
	}
	public Expectations getExp(AssignEx ax) { // g, BP to parameters
		Expectations exp = new Expectations();
		for (Entity ent:vvNode[ax.node.idx]) {
			// Each entity contributes its (values, valuesY) pair for the same assignment.
			exp.addEval(ent.getAs(ax.o.idx, false),ent.getAs(ax.o.idx, true));
		}
		return exp;
	}
	
	public double getGradient(AssignEx ax) {		
		double g = 0;
		for (Entity e:vvNode[ax.node.idx]) {
			// The gradient is valuesY minus values summed over the node's entities; only
			// assignments whose gradient is above tBigGradiant are returned below, so large
			// negative ones are left out.
			g += e.getAs(ax.o.idx, true) - e.getAs(ax.o.idx, false);
		}
		return g;
	}
	
	public VectorI getIdxBigGradient() {
		VectorI vi = new VectorI();
		for (AssignEx ax:et.vAssignEx) {
			double g = getGradient(ax);
			// Returns AssignEx ids, not assignment indexes, for gradients strictly above the
			// threshold.
			if (g > MRF.p.tBigGradiant) { vi.add(ax.id); }
		}
		return vi;
	}

	/**
	 * Typed vector of entities; reverse and reverseOn cast the parent's results to VEntity, and
	 * newInstance supplies an empty VEntity.
	 */
	public static class VEntity extends VectorX<Entity> implements Serializable {
		private static final long serialVersionUID = 2008042701L;
		public VEntity() { super(Entity.class); }
		public VEntity reverseOn() { return (VEntity)super.reverseOn(); }
		public VEntity reverse()  { return (VEntity)super.reverse();  }
		@Override public VEntity newInstance() { return new VEntity(); }
	}

}
