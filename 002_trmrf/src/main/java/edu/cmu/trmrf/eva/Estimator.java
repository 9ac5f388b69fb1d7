/*
 * Accumulates expectation statistics at two levels: expB holds one batch, expC sums batches over a
 * corpus pass, and expC1 keeps the previous pass. The call order is beforeCorpus, then beforeBatch
 * and onBatch around each batch, then onCorpus(n); two batches with g of 2 and 4 and n=2 leave
 * expC.g at 3.
 */
package edu.cmu.trmrf.eva;

import java.io.Serializable;

public class Estimator implements Serializable{
	private static final long serialVersionUID = 2008042701L;
	
	public Expectations expB = new Expectations();
	public Expectations expC = new Expectations();
	public Expectations expC1 = new Expectations();
	
	public void beforeCorpus(){
		expC1.copy(expC);
		expC.clear();
	}
	
	public void onCorpus(double n){
		expC.multiplyOn(1.0/n);
	}
	
	public void beforeBatch(){
		expB.clear();
	}

	public void onBatch(){
		expC.plusOn(expB);
	}
	
	public static String getTitle(){
		return Expectations.getTitle();
	}
	
	public String print(){
		return expB.print();
	}
	
	public String toString(){
		return expB.toString();
	}
	
	public String toStringEstimator(){
		return expC.print();
	}
}
