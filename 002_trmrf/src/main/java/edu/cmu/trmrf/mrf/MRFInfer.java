package edu.cmu.trmrf.mrf;

import edu.cmu.lti.algorithm.container.VecVecD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.Param;
import edu.cmu.trmrf.eva.EvaFrame;
import edu.cmu.trmrf.eva.EvaScan;
import edu.cmu.trmrf.eva.EvaVar;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.mrf.feature.FeatureEx;
import edu.cmu.trmrf.mrf.feature.FeatureS;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.Variable;

import java.util.Map;

/**
 * Mean-field and sampling inference over one entity at a time; the entity is set by contextSwitch
 * and every estimate reads and writes its assignment values.
 */
public class MRFInfer extends MRFDraw
{
	private static final long serialVersionUID = 2008042701L;

	//================================ expectations and statistics ===========================================
	public Expectations expB = new Expectations();  // expectations of posterior
	public Expectations expC = new Expectations();  // expectations of model under inference
	public EvaScan eScanC = new EvaScan();
	public EvaFrame eFrameC = new EvaFrame();
	public EvaVar eVarC = new EvaVar();
	public int nSampleC = 0; // # samples in the current batch
	
	public int nSampleB = 0; // # samples for expectations (over whole corpus)
	public int nBatch = 0;  // # of batches for current sectional sampling loop
	
	public int iTargetSect = -1;
	public EvaScan eScanB = new EvaScan();
	public EvaFrame eFrameB = new EvaFrame();
	public EvaVar eVarB = new EvaVar();

	// debug: change of entries
	public double maxChgSweep=0;  // max entry change in one sweep
	public double maxChgEnt=0; // largest max entry change among sweeps 
	public int maxChgAsIdSweep=-1;    // assignment id with max. change
	public int maxChgEntAsId=-1;   // assignment id of largest max. entry change among sweeps

	/**
	 * Indexed by Assign.iSeq, so a variable with more than 1000 values would overrun this buffer.
	 */
	double[] vd=new double[1000];  // buffer for marginal probability of current variable
	
	//======================== current entity =====================================
	protected Entity ent=null;  // entity associated with current estimation
	/**
	 * Selects which copy of the entity's assignment values getAs/setAs/getAsx touch; evaluateProp
	 * flips it to read both copies.
	 */
	protected boolean bSuperized;
	public boolean bInduction=false;
	public VectorI maskF=null;
	
	// ================ probabilistic graphical model inference ===================================
	
	// generic sampling interface
	public VecVecD sampleGibbs(int nGibbsSweep, boolean bKeepAllSample) { return null;}
	
	// gibbs update for set of variables
	protected void gibbs(VectorI vidxH) {FSystem.dieNotImplemented();}
	
	/**
	 * mean field sweeps for variables in vIdx
	 * one sweep: expectations of all variables in vidx are updated once, in the order of vidx 
	 * returns the number of iterations
	 */
	protected int meanFieldSweep(VectorI vidx, int maxItMF)
	{
		// Each sweep over vidx updates values in place, so later variables in the same sweep
		// already see the new values of earlier ones.
		maxChgSweep=0.0;
		maxChgEnt=0.0;
		int itMF=-1;
		for(itMF=1; ; itMF++) {
			maxChgSweep=0.0;
			for(int idx : vidx) {
				mfExpectVar(idx);
			}

			// maxItMF of -1 means a single sweep with no convergence test, as used by CD
			// estimation.
			if(maxItMF==-1) return 1;
			if(maxChgSweep > maxChgEnt) {
				maxChgEnt=maxChgSweep;
				maxChgEntAsId=maxChgAsIdSweep;
			}
			// Converged when no feature-bearing assignment moved by more than epsCvgMF in this
			// sweep.
			if(maxChgSweep < MRF.p.epsCvgMF) {
				break;
			} else if(itMF >= maxItMF) {
				// Iteration cap hit without convergence: dump the energy terms of the assignment
				// that changed most, to show what keeps it moving.
				Learner.printf(" it%d) %s+-%.1f=%.1f\n", itMF,
					sch.getAssignName(maxChgAsIdSweep) , maxChgEnt,ent.getAs(maxChgAsIdSweep,bSuperized));
				Assign assign=sch.vAssign.get(maxChgAsIdSweep);
				for(FeatureEx fx : assign.vfx) {
					double e=mfEnergyFactor(fx, assign.x.id);
					Learner.printf("     e=%.2f  %d)%s\n", e, fx.id, fx.toString().replace(assign.getName(), "@")); 
				}
				break;
			}
		}//end for
		// Reported only when the last allowed sweep did not converge.
		if(itMF >= maxItMF && maxChgSweep >= MRF.p.epsCvgMF) {
			Learner.errf("  MFmaxIt=%d, %s\n", itMF, sbDbgMaxCh());
		}
		return itMF;
	}
	public String sbDbgMaxCh() {
		return String.format(" %s)%s+-%.1f=%.1f", ent.getName(),
				sch.getAssignName(maxChgEntAsId), maxChgEnt,ent.getAs(maxChgEntAsId,bSuperized));
	}
	
	protected int meanField(VectorI vidx, int maxItMF)
	{
		switch(MRF.p.propaMode) {
		case sweep: return meanFieldSweep(vidx,maxItMF);
		// These modes do no updates and report zero iterations.
		case flooding: return 0;
		case mostChanged: return 0;
		}
		FSystem.die(MRF.p.propaMode+" needs to be implemented");
		return 0;
	}
	
	/**
	 * One mean-field update: the new value of each assignment is its exponentiated expected
	 * energy, normalized over the variable's assignments, for example energies 0 and ln 3 give
	 * 0.25 and 0.75.
	 */
	private void mfExpectVar(int idxVar) {
		Variable var=ent.et.vVar.get(idxVar);
		double tot=0;
		for(Assign assign : var.vAssign) {
			double wf=0;
			if(MRF.p.bBias) {
				if(assign.bT) wf += ent.et.bias;
			}
			for(FeatureEx fx : assign.vfx) {
				if(fx.o.w==0) continue;
				wf += mfEnergyFactor(fx, assign.x.id);				
			}
			double exp;
			// Energies are clamped at plus or minus enOverflow so Math.exp cannot overflow to
			// infinity or underflow to zero, which would make tot infinite or zero.
			if(wf > MRF.p.enOverflow) exp=MRF.p.expOverflow;
			else if(wf < -MRF.p.enOverflow) exp=1/MRF.p.expOverflow;
			else exp=Math.exp(wf);
			vd[assign.iSeq]=exp;		
			tot+=exp;
		}//end for

		for(Assign assign : var.vAssign) {
			int idxA=assign.idx;
			double e=vd[assign.iSeq]/tot;
			// Only assignments carrying features count toward the convergence measure, yet all are
			// written back.
			if(assign.bFeature) {
				double change=Math.abs(e-ent.getAs(idxA, bSuperized));
				if(change>maxChgSweep) {
					maxChgSweep=change; maxChgAsIdSweep=assign.id;
				}
			}
			ent.setAs(idxA,e, bSuperized);
		}
	}
	public double getAsx(int iAsx) {return ent.getAsx(vAsEx.get(iAsx), bSuperized);}
	/**
	 * Product of the other endpoints' current values times the weight; the endpoint equal to iAx,
	 * the assignment being updated, is left out, so it is the energy contribution given that
	 * assignment is on.
	 */
	private double mfEnergyFactor(FeatureEx fx, int iAx) {
		double d=1;
		if(fx.iAx1 >= 0 && fx.iAx1!=iAx) d *= getAsx(fx.iAx1);
		if(fx.iAx2 >= 0 && fx.iAx2!=iAx) d *= getAsx(fx.iAx2);
		if(fx.iAx3 >= 0 && fx.iAx3!=iAx) d *= getAsx(fx.iAx3);
		d *= fx.o.w;
		return d;		
	}

	/**
	 * Expected value of the factor's indicator under the current values, with no weight and no
	 * endpoint skipped.
	 */
	protected double mfExpectFactor(FeatureS fx) {
		double d=1;
		if(fx.iAx1 != -1) d *= getAsx(fx.iAx1);
		if(fx.iAx2 != -1) d *= getAsx(fx.iAx2);
		if(fx.iAx3 != -1) d *= getAsx(fx.iAx3);
		return d;
	}

	
	/**
	 * \param vidx : indices of vars to estimate
	 * \param maxItMF : -1:CD, >=0: PLL;
	 * \return  number of mean field iterations */
	public int estimate(VectorI vidx, int maxItMF)
	{
		// Resets the change trackers so sbDbgMaxCh reports only this call.
		maxChgSweep=0.0;
		maxChgAsIdSweep=-1;
		maxChgEnt=0.0;
		maxChgEntAsId=-1;
		int it=0;
		// Empty variable list: zero iterations and no values are touched.
		if(vidx.size()==0) return it;
		
		switch(MRF.p.approxMode) {
		case MF: it=meanField(vidx,maxItMF); break;
		default:
		}
		return it;
	}
	
	protected void contextSwitch(Entity ent) {
		this.ent=ent;
	}
	public void estimate(boolean bSupervized)
	{
		bSuperized=bSupervized;
		if(MRF.p.dbgInfer>=1) Learner.printf("\n"+this.ent.getName());
		// Supervised runs estimate only the hidden variables; unsupervised runs estimate vidxX,
		// with a single sweep for CD and iterated sweeps for PLL.
		if(bSupervized) eFrameB.nSweepY +=estimate(this.ent.vidxH, MRF.p.maxItMF);
		else if(MRF.p.lossMode.equals(Param.ELossMode.CD)) eFrameB.nSweep +=estimate(this.ent.vidxX, -1);
		else if(MRF.p.lossMode.equals(Param.ELossMode.PLL)) eFrameB.nSweep +=estimate(this.ent.vidxX, MRF.p.maxItMF);
		else FSystem.dieNotImplemented();		
	}
	
	/**
	 * Gradient of each pending proposal for the current entity type: expectation under the
	 * supervised values minus under the unsupervised values.
	 */
	public void evaluateProp() {
		for(Map.Entry<FeatureS, MRFInduce.Proposal> ee : mProp.entrySet())
		{			
			FeatureS f = ee.getKey();
			MRFInduce.Proposal pr=ee.getValue();
			if(f.et != ent.et) continue;
			bSuperized=true;
			double dY=mfExpectFactor(f);
			if(MRF.p.bKeepPHistory) pr.vHistory.add(dY); // for visualization debug
			// The flag is left false here, whatever value it had on entry.
			bSuperized=false;
			double d=mfExpectFactor(f);
			if(MRF.p.bKeepPHistory) pr.vHistory.add(d);
			pr.s.g += dY-d;
			
		}
	}
	
}
