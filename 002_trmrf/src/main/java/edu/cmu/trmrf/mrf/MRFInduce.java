/*
 * Extends inference with structure induction. Candidate features are proposed into mProp, or
 * gradients are summed into each entity type's vmdG matrix by postEvaluate and induceFactor.
 * induceFeature then ranks candidates by gradient after L1 shrinkage and adds the best nFaBat with
 * weight 0. Hidden variables H<n> are built from clustering results, with features linking their
 * values to the assignments the cluster weights. Signatures keyed by variable ids are held in mSig
 * and grouped per variable by printSig.
 */
package edu.cmu.trmrf.mrf;

import edu.cmu.lti.algorithm.container.MapXI;
import edu.cmu.lti.algorithm.container.MapXX;
import edu.cmu.lti.algorithm.container.SetI;
import edu.cmu.lti.algorithm.container.TMapIVecX;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.algorithm.math.Histogram;
import edu.cmu.lti.algorithm.structure.KeepTopK;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.graph.Section;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.FeatureS;
import edu.cmu.trmrf.mrf.feature.PathNode;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Variable;
import edu.cmu.trmrf.schema.VariableEx;

import java.io.Serializable;
import java.util.Map;

public class MRFInduce extends MRFInfer {
	private static final long serialVersionUID = 2008042701L;
	
	public enum EFIMode { g, e, F, T };

	public enum ESimilarity { surp, olnk };
	public enum EVIMode { none, CVI };

	/**
	 * A key of up to maxLen ids, with unused slots set to -1; iSec, iSent and iCorpus are carried
	 * along but take no part in ordering.
	 */
	public static class Signiture implements Comparable<Signiture>, Serializable {
		private static final long serialVersionUID = 2008042701L;
		public static final int maxLen = 4;
		public int iSec = -1;
		public int[] v = new int[maxLen];
		public int iSent = -1, iCorpus = -1;
		public boolean bUnder;

		public Signiture(int iSec, int id, boolean bUnder, int iSent, int iCorpus) {
			this.bUnder = bUnder;
			this.iSec = iSec;
			this.iSent = iSent;
			this.iCorpus = iCorpus;
			// Padding with -1 marks the end for toString and compareTo, e.g. id 7 gives v =
			// {7,-1,-1,-1}, printed as "(7)".
			for (int i=0; i < maxLen; i++) v[i] = -1;
			v[0] = id;
		}

		public Signiture(int iSec, VectorI vi, boolean bUnder, int iSent, int iCorpus) {
			this.bUnder = bUnder;
			this.iSec = iSec;
			this.iSent = iSent;
			this.iCorpus = iCorpus;
			// Ids beyond maxLen are dropped; shorter vectors are padded with -1.
			for (int i=0; i < maxLen; i++) {
				if (i < vi.size()) v[i] = vi.get(i);
				else v[i] = -1;
			}
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			for (int i=0; i<maxLen && v[i] != -1; i++) {
				if (i != 0) sb.append(",");
				sb.append(v[i]);
			}
			sb.append(")");
			return sb.toString();
		}

		/**
		 * bUnder signatures sort first, then v is compared slot by slot, so padding makes (3) sort
		 * before (3,5); signatures differing only in iSec, iSent or iCorpus compare equal.
		 */
		public int compareTo(Signiture c) {
			if( bUnder && ! c.bUnder ) return -1;
			if( ! bUnder && c.bUnder ) return 1;
			for (int i=0; i<maxLen; i++) {
				 if( v[i] < c.v[i] ) return -1;
				 if( v[i] > c.v[i] ) return 1;
			}
			return 0;
		}
	}
	
	/**
	 * Writes each feature's proposal gradient to one decimal with name replaced by "@" in its
	 * factor name; every feature must already have an mProp entry.
	 */
	private String formatProps(VectorX<FeatureS> vf, String name) {
		if (vf == null) return null;
		StringBuffer sb = new StringBuffer();
		Proposal pr;
		for (FeatureS f: vf) {
			pr = mProp.get(f);
			sb.append(String.format("  (%.1f)%s",pr.s.g,getFactorNameS(f).replace(name,"@")));
			if (MRF.p.bKeepPHistory) sb.append("[H]:").append(pr.vHistory.join(" ")).append("<br>");
		}
		return sb.toString();
	}

	public void printSig(HtmlPage th) {
		th.newTable("sig Proposals", VariableEx.getTitle()+"\tsig");
		// Inverts mSig by each id in a signature, so a signature (2,5) is listed under both
		// variables 2 and 5.
		TMapIVecX<Signiture> mv = new TMapIVecX<Signiture>(Signiture.class);
		for (Signiture s: mSig.keySet())
			for (int id: s.v) if (id != -1) mv.getC(id).add(s);

		for (VariableEx var: vVarEx) {
			VectorX<Signiture> v = mv.get(var.id);
			if (v == null) continue;
			StringBuffer sb = new StringBuffer();
			for (Signiture s: v) sb.append("  [").append(mSig.get(s).size()) .append("]").append(getSigName(s));
			th.addRow(var.toString() + "\t" + sb.toString());
		}
	}
	
	/**
	 * Returns false when the normalized feature is already in the model, reviving it via alive
	 * instead; otherwise getC keeps one proposal entry, so repeated proposals share it.
	 */
	public boolean proposeFeature(EntType et, Feature.EFType type, int iS1, int iS2, int iS3, int iEnt) {
		FeatureS f = new FeatureS(et, type, iS1, iS2, iS3);
		normalizeFeatureOn(f);
		Integer iFa = mFePosition.get(f);
		if (iFa != null) { vFeature.get(iFa).alive = 1; return false; }
		mProp.getC(f);
		return true;
	}

	private void addHFeatures(Assign aH, Clustering.Cluster c) { addHFeatures(aH, c, 1.0); }
	/**
	 * For each feature-bearing assignment of a non-hidden variable with nonzero cluster weight,
	 * adds an A2 factor from the hidden assignment with gradient sign*g; when bIniW is set the
	 * weight starts at sign*w, so sign -1 gives the complement value opposite weights.
	 */
	private void addHFeatures(Assign aH, Clustering.Cluster c, double sign) {
		EntType et = aH.var.et;
		for (AssignEx ax: et.vAssignEx) {
			if (! ax.o.bFeature) continue;
			if (ax.o.var.bH) continue;
			double w = c.vx.get(ax.idx);
			if (w == 0) continue;
			double g = sign * c.vExp.get(ax.idx).g;
			FeatureS fS = new FeatureS(et, Feature.EFType.A2, aH.x.id, ax.id, -1);
			Feature f = addFeature(fS, g);
			if (MRF.p.bIniW) { f.w = sign * w; f.iniW = sign * w; }
		}
	}
	
	public void induceVariableCVIBinary(EntType et, Clustering.Cluster c) {
		Section sec = graph.vSect.get(et.id);
		SetI m = c.ve.getVI("id").toSet();
		// Each entity of the type's section records whether its id belongs to the cluster before H
		// is created.
		for (Entity e: sec.vEnt) {
			e.extendH(m.contains(e.id));
		}
		Variable H = addH(et, true);
		//H=true/false created. See addH(). 
		extendVar(H);//This will create assignment objects inside H. 
		//H: H(true), H(false)
		
		addHFeatures(H.a, c);
	}

	/**
	 * Same entity marking as the binary case, but H gets explicit F and T values and features of
	 * opposite sign on each.
	 */
	public void induceVariableCVI2nary(EntType et, Clustering.Cluster c) {
		Section sec = graph.vSect.get(et.id);
		SetI m = c.ve.getVI("id").toSet();
		for (Entity e: sec.vEnt) {
			e.extendH(m.contains(e.id));
		}
		Variable H = addH(et, false);
		sch.tryAddValue(H, "F", true);//H=F
		sch.tryAddValue(H, "T", true);//H=T
		
		extendVar(H);
		//H: H(false), H(true). the order is scrambled. 
		addHFeatures(H.vAssign.get(1), c, +1); //H(true)
		addHFeatures(H.vAssign.get(0), c, -1); //H(false)
	}
	
	/**
	 * Clusters with negative objective, no features or fewer than minCluster entities are merged
	 * into value "X"; kept clusters get values "0", "1", and so on. E.g. three clusters with one
	 * rejected give values 0,1,X and nC = 3, and the rejected cluster's entities get index 2. It
	 * reads clustering.vCluster from the last doClustering call.
	 */
	public void induceVariableCVIMultinomial(EntType et) {
		Variable H = addH(et, false);
		VectorX<Clustering.Cluster> vc = new VectorX<Clustering.Cluster>(Clustering.Cluster.class);
		Entity.VEntity ve0 = new Entity.VEntity();
		for (Clustering.Cluster c: clustering.vCluster) {
			if (c.dObj < 0 || c.nF == 0 || c.ve.size() < MRF.p.minCluster) {
				ve0.addAll(c.ve);
				continue;
			}
			sch.tryAddValue(H, vc.size()+"", true);
			vc.add(c);
		}
		sch.tryAddValue(H, "X", false);
		int nC = vc.size()+1;
		for (int i=0; i<vc.size(); i++) {
			for (Entity e: vc.get(i).ve) {
				e.extendH(i, nC);
			}
		}
		for (Entity e: ve0) e.extendH(vc.size(), nC);
		
		extendVar(H);
		for (int i=0; i<vc.size(); i++) addHFeatures(H.vAssign.get(i), vc.get(i));
	}


	private Clustering clustering = new Clustering();

	/**
	 * Clusters each entity type and logs the chosen cluster; returns true if any type yields a
	 * cluster with nonnegative objective, without building H.
	 */
	public boolean induceVariable() {// return true if new H created
		boolean bNewH = false;
		Clustering.Cluster c;
		for (EntType et : sch.vEntType) {
			c = clustering.doClustering(graph, et);
			if (c == null || c.dObj < 0) continue;

			Learner.println("\n select cluster=\n" + c + "\n\t\t" + c.vExp.getVD("g") + "\n clustering=\n" + clustering + "\n");
			bNewH = true;
		}
		return bNewH;
	}
	
	/**
	 * As induceVariable, but also builds H for each selected cluster according to hMode; an
	 * unknown mode terminates the run.
	 */
	public boolean induceVariable1() {// return true if new H created
		boolean bNewH = false;
		Clustering.Cluster c;
		for (EntType et : sch.vEntType) {
			c = clustering.doClustering(graph, et);
			if (c == null || c.dObj < 0) continue;

			Learner.println("\n select cluster=\n" + c + "\n\t\t" + c.vExp.getVD("g") + "\n clustering=\n" + clustering + "\n");
			bNewH = true;
			if (MRF.p.hMode == 'B') induceVariableCVIBinary(et, c);
			else if (MRF.p.hMode == '2') induceVariableCVI2nary(et, c);
			else if (MRF.p.hMode == 'M') induceVariableCVIMultinomial(et);
			else FSystem.die("unknown hMode="+MRF.p.hMode);
		}
		return bNewH;
	}
	
	/**
	 * The name uses the count of hidden variables so far, so H0, H1, and so on stay distinct while
	 * vVarH only grows.
	 */
	public Variable addH(EntType et, boolean binary) {
		// create a hidden variable H<n> and register it
		Variable H = sch.addVar(et, Variable.EVType.MID, "H" + vVarH.size(), binary);
		vVarH.add(H);
		H.bH = true;
		return H;
	}

	
	private void pushProp(double g, FeatureS f) {
		// E.g. g = -0.5 with L1 = 0.2 gives 0.3; if |g| does not exceed L1 the candidate is
		// dropped.
		double abs = Math.abs(g) - MRF.p.L1;// gradient magnitude after L1 shrinkage
		if (abs <= 0) return;
		if (mFePosition.get(f) != null) return; // this feature is in model, don't propose again
		// Ranked by the negated shrunken magnitude; the signed g travels with the feature.
		ktk.addValue(-abs, g, f);
	}
	
	private KeepTopK ktk = null;
	
	protected void induceFeature() {
		// Created once with capacity nFaBat and cleared on later calls, so each call ranks only
		// its own candidates.
		if (ktk == null) ktk = new KeepTopK(MRF.p.nFaBat);
		else ktk.clear();
		if (MRF.p.fMode == 'G') {
			for (EntType et : sch.vEntType) {
				et.vmdG.upperTrinagleOn();
				for (int i1 = 0; i1 < et.vmdG.size(); i1++) {
					AssignEx ax1 = vAsEx.get(i1);
					for (Map.Entry<Integer, Double> me : et.vmdG.get(i1).entrySet()) {
						int i2 = me.getKey();
						// Skips the diagonal, and also index pairs that refer to the same extended
						// assignment id.
						if (i1 == i2) continue;
						double g = me.getValue();
						AssignEx ax2 = vAsEx.get(i2);
						if (ax1.id == ax2.id) continue;
						FeatureS f = new FeatureS(et, Feature.EFType.A2, i1, i2, -1);
						pushProp(g, f);
					}
				}
			}
		} else if (MRF.p.fMode == 'g'){
			// Ranks the proposals collected by proposeFeature by their accumulated gradient.
			for (Map.Entry<FeatureS,Proposal> e: mProp.entrySet()) {
				FeatureS f = e.getKey();
				Proposal p = e.getValue();
				pushProp(p.s.g, f);
			}
		}
		for (Object o: ktk.objects)
			addFeature((FeatureS)o, 0);
	}

	/**
	 * Holds one candidate's expectations, whose g is its gradient; vHistory exists only when
	 * bKeepPHistory is set, and clear relies on that flag being unchanged.
	 */
	public static class Proposal implements Serializable {
		private static final long serialVersionUID = 2008042701L;

		public Expectations s = new Expectations();
		public VectorD vHistory;
		public Proposal() { if (MRF.p.bKeepPHistory) vHistory = new VectorD(); }

		public void clear() {
			s.clear();
			if (MRF.p.bKeepPHistory) vHistory.clear();
		}
	}

	public VectorX<Signiture> vSig = new VectorX<Signiture>(Signiture.class);
	MapXI<Signiture> mSigH = new MapXI<Signiture>(Signiture.class);
	public MapXX<Signiture,SetI> mSig = new MapXX<Signiture,SetI>(Signiture.class,SetI.class);

	public String getSigName(Signiture s) { return "(" + vVarEx.getVS("name", s.v).join(",") + ")"; }

	public Histogram hErr = null;
	public Histogram hSig = null;

	/**
	 * Histograms of 40 bins over [-1,1] exist only with bErrHistogram; printErrHistogram needs
	 * them.
	 */
	public MRFInduce() {
		if (MRF.p.bErrHistogram) {
			hErr = new Histogram(-1,1,40);
			hSig = new Histogram(-1,1,40);
		}
	}

	public void proposeA1Features(boolean bAdd) {
		Learner.printf("proposeA1Features()\n");
		// Clearing first drops all earlier proposals; with bAdd the factors go straight into the
		// model instead.
		mProp.clear();
		for (EntType et: sch.vEntType) 
			for (Assign a1: et.vAssign) {
				if (! a1.bFeature) continue;
				if (bAdd) tryAddFactor(et, Feature.EFType.A1, a1.x.id, -1, -1);
				else proposeFeature(et, Feature.EFType.A1, a1.x.id, -1, -1, -1);
			}
	}

	public void proposeA2Features(boolean bAdd) {
		Learner.printf("proposeA2Features()\n");
		mProp.clear();
		for (EntType et: sch.vEntType) {
			// Pairs each feature-bearing assignment at the tree root with those on every path
			// node, skipping pairs on the same extended variable.
			for (AssignEx ax1: et.tree.root.vAssignEx) {
				if (! ax1.o.bFeature) continue; 
				for (PathNode n: et.tree.vNode) {
					for (AssignEx ax2: n.vAssignEx) {
						if (ax1.varEx.id == ax2.varEx.id) continue;
						if (! ax2.o.bFeature) continue;
						if (bAdd) tryAddFactor(et, Feature.EFType.A2, ax1.id, ax2.id, -1);
						else proposeFeature(et, Feature.EFType.A2, ax1.id, ax2.id, -1, -1);
					}
				}
			}
		}
	}

	
	public void printErrHistogram() {
		// Appends both histograms for this scan, the second file at half resolution via shrink(2),
		// then clears them so each entry covers one scan.
		FFile.appendToFile("it="+iScan+"\t\teps,err\n" + hSig.print() + hErr.print(), "hist1.txt");
		FFile.appendToFile("it="+iScan+"\t\teps,err\n" + hSig.shrink(2).print() + hErr.shrink(2).print(), "hist2.txt");
		hSig.clear();
		hErr.clear();
	}

	public void postEvaluate() {
		if (! bInduction) return;
		// Gradients are only gathered during induction in mode G and when the current entity type
		// has assignments.
		if (MRF.p.fMode == 'G' && ent.et.vAssign.size() != 0) {
			induceFactor();
		}
	}
	
	/**
	 * Adds to vmdG the outer products of the root entity's eps with each path-node neighbour's err
	 * and the reverse, indexed by the nodes' assignment lists, and counts signals and errors in
	 * eFrameB.
	 */
	protected void induceFactor() {
		PathNode n1 = ent.et.tree.root;
		Entity e1 = ent;
		eFrameB.nSig += e1.mEps.size();
		eFrameB.nErr += e1.mErr.size();
		for (PathNode n2: ent.et.tree.vNode) {
			for (Entity e2: ent.vvNode[n2.idx]) {
				if (e2.mErr.size()>0) ent.et.vmdG.plusOuterOn(e1.mEps,n1.viAssign, e2.mErr,n2.viAssign);
				if (e2.mEps.size()>0) ent.et.vmdG.plusOuterOn(e2.mEps,n2.viAssign, e1.mErr,n1.viAssign);
			}
		}
	}

	private double outLinkWeightSum(int iHEx, VectorI vMask) {
		FSystem.dieNotImplemented();
		double sum = 0, dWSumA = 0;
		if (sum == 0) return 0.0;
		return sum / dWSumA;
	}

}
