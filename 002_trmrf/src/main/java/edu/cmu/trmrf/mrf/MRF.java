/*
 * Drives estimation of the model over one graph and gathers evaluation statistics across batches
 * and a corpus. evaluate(Graph) scans every entity under a sequence of phases: supervised
 * estimation to convergence, then unsupervised scans in PLL or CD loss mode, then evaluation and
 * induction. beforeCorpus and beforeBatch reset accumulators, and onBatch folds batch totals into
 * corpus totals. onCorpus then averages them and marks live features. loadBinary builds a schema
 * of binary output variables and factor weights from a tab-separated file, and Signiture is an
 * ordered key of up to four ids.
 */
package edu.cmu.trmrf.mrf;

import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.Param;
import edu.cmu.trmrf.eva.EvaFrame;
import edu.cmu.trmrf.eva.EvaGraph;
import edu.cmu.trmrf.eva.EvaScan;
import edu.cmu.trmrf.eva.EvaTrain;
import edu.cmu.trmrf.eva.EvaVar;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.graph.Graph;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.FeatureEx;
import edu.cmu.trmrf.mrf.feature.FeatureS;
import edu.cmu.trmrf.mrf.feature.PathNode;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Variable;
import edu.cmu.trmrf.schema.VariableEx;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.Map;

public class MRF extends MRFInduce implements Serializable { 
	private static final long serialVersionUID = 2008042701L;
	
	/**
	 * Shared by every instance; Clustering also reads its thresholds from here. The constructor
	 * fills it only when null, so a Param set beforehand is kept.
	 */
	public static Param p = null;
	
	//////////////////////////////////// types	
	public static enum EPhase { 
		init,
		supervised, unsupervized,
		copy2E,
		estimate, estimateF,
		eva, induce };
	
	//// constructor
	public MRF(){
		if(p==null)
			p = new Param();
	}	
	//// recover ids after deserialization
	public void onDeserialization() {
		// Each id is reset to its position in its list, so ids and indices agree again after
		// deserialization.
		for(int i=0;i<sch.vVar.size();i++) {
			sch.vVar.get(i).id = i;
		}
		for(int i=0;i<vVarEx.size();i++) {
			vVarEx.get(i).id = i;
		}
		for(int i=0;i<vFeature.size();i++) {
			vFeature.get(i).id = i;
		}
	}
	
	public EvaTrain getEvaCorpus() {
		EvaTrain eva = new EvaTrain(iScan, iStage, eScanC, eFrameC, eVarC, new EvaGraph(this) );
		
		if(p.dbg>=1) 
			Learner.printf("\n\n"+FSystem.memoryUsage()+"\n"
			+EvaTrain.title()+"\n"
			+eva.print()+"\n");

		return eva;
	}
	
	/////////////////////////////////////////// I/O
	
	public Graph g;
	
	/////////////////// graph estimation process
	int itScan = 0;
	double maxChgGraph = 0;

	public EntType loadBinary(int nVar) {
		// Builds entity type "S" with nVar output variables named V0 to V(nVar-1).
		EntType sec = sch.addEntType("S","S",false);
				
		// add output variables
		for(int i=0;i<nVar;i++)
			sch.addVar(sec, Variable.EVType.OUT, "V"+i, true);
		
		return sec;
	}
	/**
	 * The first line holds the variable count. Each later line is "iS1 tab iS2 tab w": iS1 of -1
	 * gives a unary A1 factor on iS2, otherwise a pairwise A2 factor. For example "-1 tab 3 tab
	 * 0.5" adds A1 at index 14 with weight 0.5. A malformed number throws NumberFormatException.
	 */
	public EntType loadBinary(String fn) {
		//// load factor weights from tsv
		BufferedReader br = FFile.newReader(fn);
		EntType sec = loadBinary( Integer.valueOf( FFile.readLine(br) ) );
		String line = null;		

		// unary and pairwise factors
		while((line = FFile.readLine(br))!=null) {
			String[] vs = line.split("\t");
			int iS1 = Integer.valueOf(vs[0]), iS2 = Integer.valueOf(vs[1]);
			double w = Double.valueOf(vs[2]);
			if(iS1==-1)
				tryAddFactor(sec, Feature.EFType.A1, iS2*4+2, -1, -1).w = w;
			else
				tryAddFactor(sec, Feature.EFType.A2, iS1*4+2, iS2*4+2, -1).w = w;
		}
		FFile.close(br);
		return sec;
	}
			
	//////////////////// update after estimation
	////// mark alive for pruning purpose
	protected void markAlive() {
		// A feature is alive only when its weight is nonzero. Assignments and variables are all
		// cleared first, so only those reached from a live FeatureEx end up alive; an index of -1
		// means the slot is unused.
		for(Feature feature:vFeature) 
			feature.alive = feature.w!=0 ? 1:0;
		for(AssignEx o:vAsEx) o.alive = 0;
		for(Assign as:sch.vAssign) as.alive = 0;
		for(Variable o:sch.vVar) o.alive = 0;
		for(VariableEx o:vVarEx) o.alive = 0;
		for(FeatureEx featureEx:vFeatureEx) {
			featureEx.alive = featureEx.o.alive;
			if(featureEx.alive == 1){
				if(featureEx.iAx1 !=-1)
					vAsEx.get(featureEx.iAx1).setAlive(); 
				if(featureEx.iAx2 !=-1) 
					vAsEx.get(featureEx.iAx2).setAlive();
				if(featureEx.iAx3 !=-1) 
					vAsEx.get(featureEx.iAx3).setAlive();
			}
		}
	}

	public void setParamScalingFactors() {
		for(EntType et:sch.vEntType) {
			// For example, a type with 9 variables gets a scaling factor of 3.
			et.dInstantiation = Math.sqrt( et.vVar.size() );
		}
	}
	//// initialize tmp quantities	
	public void beforeCorpus()
	{
		//////////////// evaluation qualities
		expC = new Expectations();
		// Corpus accumulators must be reset before the first batch, because onBatch adds each
		// batch into them.
		eScanC = new EvaScan();
		eFrameC = new EvaFrame();
		eVarC = new EvaVar();
		for(EntType sec:sch.vEntType)
			if(sec.bUpdate)
				sec.beforeCorpus();
		nSampleC = 0; nSampleB = 0; nBatch = 0;
		nNewFactor = 0;
		sch.nNewVariable = 0; 
	}
	public void beforeBatch() {
		nSampleB = 0;
		expB.clear();		
		for(EntType sec:sch.vEntType)
			if(sec.bUpdate)
				sec.beforeBatch();
		
		// Proposals are cleared per batch only in mode 'g'.
		if(p.fMode=='g'){
			for (Map.Entry<FeatureS, Proposal> e: mProp.entrySet()) {
				e.getValue().clear();
			}
		}
	}
	public void onCorpus() {
		// Types are finalized with the corpus sample count first, then the scan stats are
		// averaged, and markAlive runs last so it sees the final weights.
		for(EntType et:sch.vEntType) if(et.bUpdate) et.onCorpus((int)eScanC.nSample, this.nBatch);
		eScanC.meanOn();
		markAlive();
		if(p.bErrHistogram)
			printErrHistogram();
	}
	public void onTrain() {
		for(EntType et:sch.vEntType)
			if(et.bUpdate)
				et.onTrain();
	}	
	public void onBatch() {
		for(EntType sec:sch.vEntType)
			if(sec.bUpdate)
				sec.onBatch();
				
		// manipulate counters
		nSampleC += nSampleB;
		nBatch ++;
		
		// Each batch accumulator is added into its corpus total and only then cleared; reversing
		// the order would drop the batch.
		eScanC.plusOn(eScanB);
		eScanB.clear();
		
		eFrameC.plusOn(eFrameB);
		eFrameB.clear();
		
		eVarC.plusOn(eVarB);
		eVarB.clear();
		
		if(bInduction)
			induceFeature(); 			
	}
	
	///// evaluate nodes in a graph
	@Override
	public void postEvaluate() {
		// Factor induction runs only with induction on, in mode 'G', and for a type that has
		// assignments.
		if(!bInduction || p.fMode!='G') return;
		if(ent.et.vAssign.size()==0) return;
		
		induceFactor();
	}
	@Override
	protected void induceFactor() 
	{
		PathNode rootNode = ent.et.tree.root;
		eFrameB.nSig += ent.mEps.size();
		eFrameB.nErr += ent.mErr.size();
				
		// accumulate the mutual error statistics between root/non-root entity nodes
		for (PathNode node : ent.et.tree.vNode) {
			// For each entity at each tree node, outer products are accumulated in both
			// directions, root eps with node err and node eps with root err. Empty maps are
			// skipped.
			for (Entity nodeEnt : ent.vvNode[node.idx]) {
				if (nodeEnt.mErr.size() > 0)
					ent.et.vmdG.
					plusOuterOn(
						ent.mEps, rootNode.viAssign,
						nodeEnt.mErr, node.viAssign);
				if (nodeEnt.mEps.size() > 0)
					ent.et.vmdG.
					plusOuterOn(
						nodeEnt.mEps, node.viAssign,
						ent.mErr, rootNode.viAssign);
			}
		}
	}
	protected void evaluate() {
		EntType et = ent.et;
		
		et.nFrameC ++;
		eFrameB.actF += 0;
		eFrameB.allF += vFeatureEx.size();

		eFrameB.nPhase += 1;

		/////////////////////////////////// posteriors		
		for(Assign as:et.vAssign) {
		    // Assignments flagged bT also feed the type-level estimate.
		    as.exp.eval(ent.values.vd.get(as.idx), ent.valuesY.vd.get(as.idx));
		    as.expB.plusOn(as.exp);
		    if(as.bT)  et.est.expB.plusOn(as.exp);
	    }
		
		ent.evaVar.clear();

	    for(int iY:ent.vidxY) {
	    	Variable varM = et.vVar.get(iY);
	    
	    	varM.evaluate(ent);
	    	ent.evaVar.plusOn(varM.eVar);
		}
		
	    ent.setHiddenTrueValues();
	    
	    //////////////////////////////////////// observed status
	    
	    ent.estimateDH();
	    
	    for(Feature feature:et.vFeature) {
	    	FeatureEx fx = feature.x;
	    	// The factor expectation is computed twice, once with the flag set (eY) and once
	    	// without (e). The flag is left false afterwards.
	    	bSuperized = true;
	    	double eY = mfExpectFactor(fx);
	    	bSuperized = false;
	    	double e = mfExpectFactor(fx);
	    	feature.est.expB.addEval(e, eY);
	    }
	    
        eVarB.plusOn(ent.evaVar);
        	        
        if(bInduction) {
        	if( mProp.size()>0)
        		evaluateProp(); // induce
        	if( p.fMode=='G' && ent.et.vAssign.size()>0) {
        		ent.analyzeSignal();
        	}
        }
    }	
	
	private double outLinkWeightSum(int iHEx, VectorI vMask) {
		// get weighted avg Lh by sum only outgoing connections
		FSystem.dieNotImplemented();
		double sum = 0, dWSumA = 0;
		
		if(sum==0) return 0; 
		else return sum/dWSumA;
	}
	
	/**
	 * Counting starts at 1 and stops below maxIt, so at most maxIt-1 scans run. With maxIt=3, a
	 * graph that never converges scans at 1 and 2, then returns 3 and prints the warning.
	 * Converging on the first scan returns 1.
	 */
	protected int estimateGraph(EPhase type, int maxIt) {
		itScan = 1;
		while(itScan < maxIt) {			
			// Reset before every scan; callNet raises it.
			maxChgGraph = 0;
			scanGraph(type);
			
			///////////////////// check if converged
			if(maxChgGraph < p.epsCvgMF) 
				break;
                
            if(p.dbgInfer>=1)
            	Learner.printf("\n");
            
			itScan ++;
		}
		if(itScan >= maxIt) { 
			String txt = String.format("S%d maxItJI=%d reached, maxChangeScan=%f\n", g.id, itScan, maxChgGraph );
			System.err.print(txt);
			if(p.dbgInfer>=1)
			Learner.printf(txt+"\n");	
		}
		return itScan;
	}
	
	/////////////////////////////////// drive model estimation
	private void scanGraph(EPhase type) {
		for(Entity ent:g.vEnt) {
			// The current entity is set before each phase acts on it; init does nothing more.
			contextSwitch(ent);
			
			switch (type) {
			case supervised:
			case unsupervized:
				callNet(type==EPhase.supervised);
				break;
			case copy2E:
				ent.copy2E();
				break;
			case eva:
				evaluate();
				break;
			case induce:
				postEvaluate();
				break;
			case init:
				break;
			}
		}
	}
	private void callNet(boolean bSup) {
		estimate(bSup);
		
		///////////// convergent?
		if(maxChgEnt >= p.epsCvgMF) {				
		  if(p.dbgInfer>=1){					
			Learner.printf(" S"+g.id+ent.getName() );
			Learner.printf(sbDbgMaxCh());
		  }
			/////////// diff by scan for convergence check
			if(maxChgEnt>maxChgGraph) maxChgGraph = maxChgEnt;
		}
	}
	
	///////////////////// for evaluation: driver of (semi-)supervized CRF learning
	public void evaluate(Graph graph) {
		// A null graph keeps the previously set one.
		if(graph!=null) g = graph;
		
		eScanB.nScanY += estimateGraph(EPhase.supervised, p.maxItJI);
		
		if(p.lossMode.equals(Param.ELossMode.PLL )) {
			eScanB.nScan += estimateGraph(EPhase.unsupervized, p.maxItJI);
		}
		// CD mode copies the data expectations, then runs exactly nCD unsupervised scans with no
		// convergence check.
		if(p.lossMode.equals(Param.ELossMode.CD)) {
			/////////// copy2E "data" exp
			scanGraph( EPhase.copy2E );
			/////////// sample to get model stats 
			for(int i=0;i<p.nCD;i++)
				scanGraph( EPhase.unsupervized);
			eScanB.nScan += p.nCD;
		}
		
		eScanB.nSample ++;
		// Evaluation must precede induction, since induction uses the error and signal maps set
		// during evaluation.
		scanGraph( EPhase.eva );
		scanGraph( EPhase.induce );
		nSampleB ++;
	}
		
	/**
	 * Holds up to maxLen ids, padded with -1. iSec, iSent and iCorpus take no part in ordering.
	 */
	public static class Signiture implements Comparable<Signiture>, Serializable {
		private static final long serialVersionUID = 2008042701L;

		public final static int maxLen = 4;
		public boolean bUnder;
		public int iSec = -1;
		public int[] v = new int[maxLen];
		public int iSent = -1;
		public int iCorpus = -1;
		
		public Signiture(int iSec, int id, boolean bUnder, int iSent, int iCorpus) {
			this.bUnder = bUnder; 
			this.iSec = iSec;
			this.iSent = iSent;
			this.iCorpus =iCorpus;						
			for(int i=0;i<maxLen;i++) v[i] = -1;
			v[0] = id;
		}
		public Signiture(int iSec, VectorI vi, boolean bUnder, int iSent, int iCorpus) {
			this.bUnder = bUnder; 
			this.iSec = iSec;
			this.iSent = iSent;
			this.iCorpus =iCorpus;
			// Ids beyond maxLen are dropped.
			for(int i=0;i<maxLen;i++) {
				if(i < vi.size()) 
					v[i] = vi.get(i);
				else 
					v[i] = -1;
			}
		}
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			for(int i=0;i<maxLen;i++) {
				// Printing stops at the first -1, so {5,2,-1,-1} prints "(5,2)".
				if(v[i]==-1) break;
				if(i!=0) sb.append(',');
				sb.append(v[i]);
			}
			sb.append(')');
			return sb.toString();
		}
		@Override
		public int compareTo(Signiture other) {
			// Signatures with bUnder set sort first, and the rest is ordered lexicographically on
			// v. Padding with -1 puts a prefix before its extensions, e.g. (5) before (5,2).
			if( bUnder && !other.bUnder)
				return -1;
			if ( !bUnder && other.bUnder)
				return 1;
			for(int i=0;i<maxLen;i++) {
				if(v[i] < other.v[i])	return -1;
				if(v[i] > other.v[i])	return 1;
			}
			return 0;
		}
	}
}
