/*
 * Scores one variable's predicted distribution against its true value and sums those scores across
 * variables for averaging. evaluateE reads an entity's values, evaluateEY its valuesY, and both
 * pick the true assignment from viTrueValue at the variable's index.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.Variable;

import java.io.Serializable;

public class EvaVar implements Serializable, Interfaces.IMultiplyOn, Interfaces.IPlusObjOn {
	private static final long serialVersionUID = 2008042701L;
	
	public double nVar;
	public double ll, err, dH10;
	
	public void evaluateE(Entity ent, Variable var){
		evaluate(ent.values.vd,var.vAssign,ent.viTrueValue.get(var.idx));
	}
	
	public void evaluateEY(Entity ent, Variable var){
		evaluate(ent.valuesY.vd,var.vAssign,ent.viTrueValue.get(var.idx));
	}
	
	/**
	 * nVar is set to 1 so that summing many evaluations counts variables; ll is the log
	 * probability of the true assignment, or the negated enOverflow setting when that probability
	 * is 0.
	 */
	public void evaluate(VectorD vd, VectorX<Assign> vAs, int iTrue){
		nVar = 1;

		int nBefore = 0;
		double pr = vd.get(vAs.get(iTrue).idx);
		ll = pr==0 ? -MRF.p.enOverflow : Math.log(pr);

		
		for(Assign st: vAs){
			if(st.iSeq==iTrue) continue;
			double pr1 = vd.get(st.idx);
			// Ties count against the truth: true probability 0.5 and another assignment at 0.5
			// gives err 1.
			if(pr1>=pr) nBefore++;
		}

		err = nBefore==0 ? 0 : 1;
	}
	
	public EvaVar clone(){
		EvaVar s = new EvaVar();
		s.copy(this);
		return s;
	}
	
	public void clear(){
		ll = err = 0;
		nVar = 0;
		
		dH10 = 0;
	}
	
	public EvaVar copy(EvaVar e){
		ll =e.ll;
		err = e.err;
		nVar = e.nVar;
		
		dH10 = e.dH10;
		return this;
	}
	
	public EvaVar plusObjOn(Object x){
		return plusOn((EvaVar)x);
	}
	
	public EvaVar plusOn(EvaVar e){
		ll += e.ll;
		err += e.err;
		nVar += e.nVar;
		dH10 += e.dH10;
		return this;
	}

	/**
	 * Scales only ll and err, leaving nVar and dH10 as totals; meanOn therefore yields
	 * per-variable averages of ll and err.
	 */
	public EvaVar multiplyOn(Double x){
		ll *= x;
		err *= x;
		return this;
	}

	public void meanOn(){
		multiplyOn(1/nVar);
	}


	public static String getTitle(){
		return "LL\tErr";
	}
	
	public String print(){
		return String.format("%.3f\t%.3f", ll, err);
	}
	
	public String toString(){
		return String.format("ll=%.3f\terr=%.3f", ll, err);
	}

}
