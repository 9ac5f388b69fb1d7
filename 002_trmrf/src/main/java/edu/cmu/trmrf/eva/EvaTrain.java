/*
 * Collects one training snapshot's evaluations into a single report row; the constructor derives
 * the two losses and then normalizes the variable and phase summaries it was handed.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.util.html.HtmlPage;

import java.io.Serializable;

public class EvaTrain implements Serializable {
	private static final long serialVersionUID = 2008042701L;
	
	public double lossCLL =0, lossCD =0;
	public double[] g0 = null, g1 = null;
	public EvaGraph evaGraph=null;
	public EvaFrame evaPhase=null;
	public EvaScan evaScan=null;
	public EvaVar evaVar = null;
	public int id, iStage;
	public EvaTest evaTest = null;

	/**
	 * The losses must be read before meanOn, because both use sums: ll of -12 gives lossCLL 12.
	 * The meanOn calls change the caller's evaVar and evaPhase objects in place, and evaTest stays
	 * null until it is assigned.
	 */
	public EvaTrain(int id, int iStage, EvaScan evaS, EvaFrame evaP, EvaVar evaV, EvaGraph evaG){
		this.id = id;
		this.iStage = iStage;
		this.evaGraph = evaG;
		this.evaPhase = evaP;
		this.evaVar = evaV;
		this.evaScan = evaS;
		
		lossCLL = -evaV.ll;
		lossCD = -evaG.wg + evaV.dH10;
		
		evaV.meanOn();
		evaP.meanOn();
	}
	
	public EvaTrain(){}

	public static String getTitleDouble(){
		return "id\t"+EvaTest.getTitle()+"\t"+EvaVar.getTitle()+"\t"+EvaGraph.getTitle()+"\tCD";
	}
	
	public static String title(){
		return getTitleDouble()+"\tCLL\tdH10"+"\t"+EvaFrame.getTitle()+"\t"+EvaScan.getTitle()+"\tiS";
	}
	
	public String print() {
		return String.format("%s\t%.1f\t%.1f\t%s\t%s\t%d", printDouble(), lossCLL, evaVar.dH10, evaPhase.print(),evaScan.print(), iStage);
	}
	
	/**
	 * Columns follow getTitleDouble; evaTest must be set before this is called, since its print is
	 * used here.
	 */
	public String printDouble(){
		return String.format("%d\t%s\t%s\t%s\t%.1f", id,evaTest.print(),evaVar.print(),evaGraph.print(),lossCD);
	}
	
	public void print(HtmlPage th){
		th.newTable("Evaluation",title());
		th.addRow(print());
		th.endTable();
	}
	
	
	
}
