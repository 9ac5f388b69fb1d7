/*
 * Summarizes the structure of an MRF: variable and factor counts, how many are alive, total path
 * nodes, the summed absolute weight, and wg, the sum of each alive feature's weight times its
 * corpus expectation g. evaluate walks the schema variables, the feature list and the entity types
 * once each, and print emits the columns in the order given by getTitle.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.PathNode;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Variable;

import java.io.Serializable;

public class EvaGraph implements Serializable{	
	private static final long serialVersionUID = 2008042701L;
	
	public int nProp=0, nH =0,nHAlive = 0,nVar=0,nVarAlive=0,nFactor=0,nFactorAlive=0,nPath = 0;
	public double sumAbsWeight=0,wg = 0;

	public void clear() {
	}

	public EvaGraph(MRF mrf){
		evaluate(mrf);
	}
	
	/**
	 * nFactor, nVar, nProp, nVarAlive, nFactorAlive and wg are reset here, whereas nH, nHAlive,
	 * nPath and sumAbsWeight are only added to, so calling evaluate twice on one object adds to
	 * the earlier values of those four.
	 */
	public void evaluate(MRF mrf){
		nFactor = mrf.vFeature.size();
		nVarAlive = 0;
		nFactorAlive = 0;
		
		nProp = mrf.mProp.size();
		nVar = mrf.sch.vVar.size();
		wg = 0;
		
		for(Variable var: mrf.sch.vVar){
			nVarAlive += var.alive;
			if(var.type.equals(Variable.EVType.MID)){
				nH++;
				nHAlive += var.alive;
			}
		}
		
		for(Feature fa: mrf.vFeature){
			if(fa.alive==0) continue;
			nFactorAlive ++;
			wg += fa.w*fa.est.expC.g;
			
			// Features flagged bH still count as alive and add to wg, but are left out of the
			// weight magnitude total.
			if(fa.bH) continue;
			sumAbsWeight += Math.abs(fa.w);
		}
		
		StringBuffer sb = new StringBuffer();
		for(EntType et: mrf.sch.vEntType){
			sb.append("/"+et.name);
			nPath += et.tree.vNode.size();
		}
		
		// Entity type names joined with leading slashes, for example "/a/b" for two types.
		sectionCountTitle = sb.toString();
	}
	public String sectionCountTitle = null;
	public String setSectionCountTitle(VectorX<PathNode> vs){
		sectionCountTitle = vs.getVS("tag").join("\t");
		return sectionCountTitle;
	}
	
	/**
	 * Copies only the variable and factor counts and the weight sum; every other field keeps its
	 * current value.
	 */
	public EvaGraph copy(EvaGraph x){
		nVar = x.nVar;
		nVarAlive = x.nVarAlive;
		nFactor=x.nFactor;
		nFactorAlive =x.nFactorAlive;
		sumAbsWeight =x.sumAbsWeight;
		return this;
	}
	
	public static String getTitleExtended(){
		StringBuffer sb = new StringBuffer();
		sb.append(getTitle());
		for(Feature.EFType s: Feature.EFType.list){
			sb.append("\t"+s.name());
		}
		return sb.toString();
	}
	public static String getTitle(){
		return "#aF\t#F\t#Pathe\t#aH\t#H\tweight\twg";
	}
	public String print(){
		return String.format("%d\t%d\t%d\t%d\t%d\t%.1f\t%.1f",nFactorAlive,nFactor,nPath,nHAlive, nH, sumAbsWeight, wg);
	}
}
