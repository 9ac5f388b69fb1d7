/*
 * Sums per-phase sampling counters (visits, sweeps, errors) so they can be averaged over phases.
 * plusOn adds frames together and nPhase counts how many were added, while meanOn or meanPhase
 * then turns the totals into per-phase means; with a zero nPhase both produce infinite or NaN
 * values under double arithmetic.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.algorithm.Interfaces;

import java.io.Serializable;

public class EvaFrame implements Serializable, Interfaces.IMultiplyOn, Interfaces.IPlusObjOn{
	private static final long serialVersionUID = 2008042701L;
	
	public double nPhase;
	public double actV=0, allV=0, actF=0, allF=0;
	public double nSweep=0, nSweepY=0;
	public double nErr, nSig;
	
	public void clear(){
		nPhase = actV=allV=actF=allF = 0;
		nSweep=nSweepY = 0;
		nErr=nSig=0;
	}
	
	public EvaFrame plusObjOn(Object x){
		return plusOn((EvaFrame)x);
	}
	
	public EvaFrame plusOn(EvaFrame e){
		nPhase += e.nPhase;
		actV += e.actV;
		allV += e.allV;
		actF += e.actF;
		allF += e.allF;
		nSweep += e.nSweep;
		nSweepY += e.nSweepY;
		nErr += e.nErr;
		nSig += e.nSig;
		return this;
	}
	
	public EvaFrame clone(){
		EvaFrame s = new EvaFrame();
		s.copy(this);
		return s;
	}
	
	public EvaFrame copy(EvaFrame e){
		nPhase = e.nPhase;
		actV = e.actV;
		allV = e.allV;
		actF = e.actF;
		allF = e.allF;
		nSweep = e.nSweep;
		nSweepY = e.nSweepY;
		nErr = e.nErr;
		nSig = e.nSig;
		return this;
	}

	public EvaFrame multiplyOn(Double x){
		nPhase *= x;
		actV *= x;
		allV *= x;
		actF *= x;
		allF *= x;
		
		nSweep *= x;
		nSweepY *= x;
		
		nErr *= x;
		nSig *= x;
		
		return this;
	}

	/**
	 * Divides every counter except nPhase, so the phase count survives and further frames can
	 * still be added consistently.
	 */
	public EvaFrame meanPhase(){
		actV /= nPhase;
		allV /= nPhase;
		actF /= nPhase;
		allF /= nPhase;
		
		nSweep /= nPhase;
		nSweepY /= nPhase;
		
		nErr /= nPhase;
		nSig /= nPhase;
		
		return this;
	}
	
	/**
	 * Also scales nPhase itself, so it becomes 1 after the call; three phases with nSweep
	 * totalling 12 give nSweep 4.
	 */
	public EvaFrame meanOn(){
		return multiplyOn(1/nPhase);
	}


	public Double getDouble(String name){
		return null;
	}

	public static String getTitle(){
		return "#s/#sY\tnErr/nEps ";
	}
	
	public String print(){
		return String.format("%.1f/%.1f\t%.1f/%.1f",nSweep, nSweepY, nErr,nSig);
	}

}
