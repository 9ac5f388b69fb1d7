/*
 * Holds statistics that compare an expectation e with its counterpart eY: the gradient g=eY-e, dV,
 * the difference of the Bernoulli variances eY(1-eY)-e(1-e), and the midpoint m. Values either
 * accumulate through addEval and plusOn or are overwritten by eval, and they scale in place
 * through multiplyOn. Estimator combines these per batch and per corpus.
 */
package edu.cmu.trmrf.eva;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorX;

import java.io.Serializable;

public class Expectations implements Serializable, Interfaces.IGetDblByStr,Interfaces.ISetDblByStr,Interfaces.IMultiplyOn,Interfaces.IPlusObjOn,Interfaces.IPlusObj {	
	private static final long serialVersionUID = 2008042701L;
	
	public double g=0,dV=0,m=0,e=0,eY=0;
	
	public Expectations(){
	}	
	
	public Expectations(Expectations exp){
		copy(exp);
	}
	
	/**
	 * For e=0.2 and eY=0.6 this adds g 0.4, dV 0.24-0.16=0.08 and m 0.4.
	 */
	public void addEval(double e, double eY){
		g += eY-e;
		dV += eY*(1-eY)-e*(1-e);
		m += (e+eY)/2;
		this.eY += eY;
		this.e += e;
	}
	
	public void eval(double e, double eY){
		g = eY-e;
		dV = eY*(1-eY)-e*(1-e);
		m = (e+eY)/2;
		this.eY = eY;
		this.e = e; 
	}
	
	/**
	 * Adding this object to a zeroed one produces a copy with equal values.
	 */
	public Expectations clone(){
		Expectations s = new Expectations();
		s.plusOn(this);
		return s;
	}
	
	public Expectations copy(Expectations x){
		g = x.g;
		dV = x.dV;
		m = x.m;
		e = x.e;
		eY = x.eY;
		return this;
	}
	
	public void clear() {
		g=0;
		dV=0;
		m=0;
		e=0;
		eY=0;
	}


	/**
	 * Only g and dV can be looked up by name; any other name prints a message and returns null.
	 */
	public Double getDouble(String name){
		if(name.equals("g")){
			return g;
		}else if(name.equals("dV")){
			return dV;
		}
		System.err.println("unknown variable "+name);
		return null;
	}
	
	/**
	 * No name is settable: every call only prints a message and leaves the fields unchanged.
	 */
	public void setDouble(String name, Double d){
		System.err.println("unknown variable "+name);
		return ;
	}
	
	public Expectations plusOn(Expectations x){
		g += x.g;
		dV += x.dV;
		m += x.m;
		e += x.e;
		eY += x.eY;
		return this;
	}
	
	public Expectations plusObjOn(Object x){
		return plusOn((Expectations)x);
	}
	
	/**
	 * Unlike plusOn and multiplyOn, plusObj and multiply build a new object through the copy
	 * constructor and leave this one unchanged.
	 */
	public Expectations plusObj(Object x){
		return (new Expectations(this)).plusOn((Expectations)x);
	}
	
	public Expectations multiplyOn(Double x){
		g *= x;
		dV *= x;
		m *= x;
		e *= x;
		eY *= x;
		return this;
	}
	
	public Expectations multiply(Double x){
		return (new Expectations(this)).multiplyOn(x);
	}
	
	public static String getTitle(){
		return "m\tg\tdV";
	}

	public String print() {
		return String.format("%.2f\t%.2f\t%.2f",m,g,dV);
	}
	
	public String toString() {
		return String.format("m)%.2f g)%.2f dV)%.2f e)%.2f eY)%.2f",m,g,dV,e,eY);
	}
	
	public static class VExpectations extends VectorX<Expectations>{
		public VExpectations(){
			super(Expectations.class);
		}
	};
	
}
