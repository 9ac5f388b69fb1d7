/*
 * Combines per-variable test accuracy with an AUC score into one report row whose columns follow
 * getTitle.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.algorithm.ir.eva.AUC;

import java.io.Serializable;

public class EvaTest implements Serializable{

	private static final long serialVersionUID = 2008042701L;
	
	public EvaVar evaVar = new EvaVar();
	public AUC auc = new AUC();
	
	public static String getTitle(){
		return EvaVar.getTitle()+"\tauc";
	}
	public String print(){
		return String.format("%s\t%.3f",evaVar.print(), auc.auc);
	}
}
