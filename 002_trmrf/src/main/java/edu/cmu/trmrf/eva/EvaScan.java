/*
 * Counts scans and Y-scans across samples so they can be averaged per sample. plusOn adds all
 * three counters, while multiplyOn scales only the two scan counts, so meanOn can divide by
 * nSample without altering it; 10 scans over 4 samples give 2.5.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.algorithm.Interfaces;

import java.io.Serializable;

public class EvaScan implements Serializable, Interfaces.IMultiplyOn, Interfaces.IPlusObjOn {
	private static final long serialVersionUID = 2008042701L;
	public double nScan=0;
	public double nScanY=0;
	public double nSample = 0;
	
	public void clear() {
		nScan=0;
		nScanY=0;
		nSample=0;
	}

	public EvaScan plusObjOn(Object x){
		return plusOn((EvaScan)x);
	}
	
	public EvaScan plusOn(EvaScan e){
		nSample += e.nSample;
		nScan += e.nScan;
		nScanY += e.nScanY;
		return this;
	}
	
	public EvaScan clone(){
		EvaScan s = new EvaScan();
		s.copy(this);
		return s;
	}
	
	public EvaScan copy(EvaScan e){
		nSample = e.nSample;
		nScan = e.nScan;
		nScanY = e.nScanY;
		return this;
	}

	public EvaScan multiplyOn(Double x){
		nScan *= x;
		nScanY *= x;
		return this;
	}
	
	public EvaScan meanOn(){
		return multiplyOn(1/nSample);
	}

	public Double getDouble(String name){
		return null;
	}

	public static String getTitle(){
		return "#S/#SY";
	}
	
	public String print(){
		return String.format("%.1f/%.1f",nScan, nScanY);
	}

}
