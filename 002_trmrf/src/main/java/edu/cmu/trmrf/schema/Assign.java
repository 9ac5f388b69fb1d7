/*
 * Models one value that a schema variable can take, with its long and short names, the feature
 * instances attached to it and its training statistics. The constructor reads how many entries the
 * owning variable's idxValues already holds, so iSeq counts earlier values only if each is added
 * there before the next one is built. Expectations gathered into expB during a batch are folded
 * into the estimator by onBatch, which also recomputes the L1 size of the attached feature
 * weights. getTitle and print produce matching tab-separated columns.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.text.FString;
import edu.cmu.trmrf.eva.Estimator;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.feature.FeatureEx;

import java.io.Serializable;

public class Assign  implements Serializable, Interfaces.IGetStrByStr // Assignment
{
	private static final long serialVersionUID = 2008042701L;

	public static class VAssign extends VectorX<Assign>
	{
		public VAssign(){	super(Assign.class);	}
	}

	public Estimator   est = new Estimator();
	public int				iSeq;	// which assignment is this?
	public int				id;		// global id
	public int				idx;	// position id in the enttype
	public String			name;	// Long name
	public AssignEx		x;		// Instantiated instance
	public int				alive;
	public String			nameS;	// Short name
	public Variable  		var   = null; // with back-pointer to var
	public VectorX<FeatureEx>  vfx = new VectorX<FeatureEx>(FeatureEx.class);
	public boolean			bT    = false;  /** binary variable is true */
	public boolean			bFeature = false; // Whether input feature
	public double           dWL1;

	public Assign(int id_, int idx_, Variable var_, String name_, boolean bFeature_) {
		// nameS keeps the first MRF.p.nShortChar characters of the long name.
		this.id   = id_;  this.idx = idx_; this.name=name_; this.nameS=FString.left(name_, MRF.p.nShortChar);
		var=var_;
		// var must be non-null here. Its position is the count of values already in var.idxValues,
		// so the first value gets 0 and the second gets 1.
		iSeq=var.idxValues.list.size();
		// For a binary variable, the value at position 1 is the true one and position 0 is the
		// false one.
		bT = var.bBinary && iSeq==1;
		this.bFeature=bFeature_;
	}

   //---------------------------------------------------
	@Override
	public String getString(String key) {
		if		(key.equals("name"))   return name;
		else if	(key.equals("nameS"))  return nameS;
		else return null;
	}

	@Override
	public String toString()
	{	return id+")"+ getName();
	}

	public String getName()
	{	return var.getName()+"."+name;}

	public String getNameS()
	{	return var.getNameS()+"."+nameS;}

	/**
	 * Column headers in the same order as print: id, full name, estimator fields, feature count,
	 * then the L1 weight sum.
	 */
	public static String getTitle()
	{	return "id\t"+"name\t"+"" + Estimator.getTitle()+"\t#F\tsumW";	}

	public String print() {
		return String.format("%d\t%s\t%s\t%d\t%.1f", id, getName(), est.print(),
						vfx.size(), dWL1)
		       ;
	}

	public void onBatch()
	{	est.expB.plusOn(expB); expB.clear();
		est.onBatch();
		// dWL1 is the sum of absolute weights of the features in vfx. For example, weights 0.5 and
		// -1.5 give 2.0, and an empty vfx gives 0.
		double d=0;
		for (FeatureEx fx:vfx)
		 d+= Math.abs(fx.o.w);
		dWL1=d;
	}

//--------------- Expectation data structure --------
   public Expectations exp  = new Expectations();
   public Expectations expB = new Expectations();
}
