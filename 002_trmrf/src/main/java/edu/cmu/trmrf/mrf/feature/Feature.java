/*
 * Holds one learned weight w, shared by a feature's instances, plus an Estimator whose gradient
 * value is exposed as "Bg" (est.expB.g). Names come from the head instance x, which a FeatureEx
 * built with bHead=true installs, so x must be set before getName, getNameS, toString or print is
 * called. The batch and corpus hooks only forward to est. String-keyed accessors expose "w" and
 * "Bg" for generic table printing and setting.
 */
package edu.cmu.trmrf.mrf.feature;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.html.EColor;
import edu.cmu.trmrf.eva.Estimator;

import java.io.Serializable;

/**
 * A Feature holds the weight shared by its instances (FeatureEx).
 * The head instance is kept in x.
 */

public class Feature implements Serializable, Interfaces.IGetDblByStr, Interfaces.ISetDblByStr,
		Interfaces.IGetIntByStr, Interfaces.IGetStrByStr {
  
  private static final long serialVersionUID = 2008042701L;
	public int id;
	
	public enum EFType {
		A1(0, EColor.darkseagreen3),
		A2(1, EColor.bisque4), 
		A3(2, EColor.bisque3);
		public int id;
		public EColor color;
		public static EFType list[] = new EFType[] {A1, A2, A3};
		EFType(int id, EColor color) {
      this.color = color;
			this.id = id;
		}
	}
	public EFType type;

	public int iCorpus;
	public int iEnt;
	public int ibEx = -1;
	public int ieEx = -1;
	public int idxEx = -1;
	public int idx = -1;
	
	public double w;
	public double dir = 0d;
	public double iniW = 0d;

	public FeatureEx x = null;
	
	public boolean bH = false;
	public int alive;
	
	public Estimator est = new Estimator();
	
	/**
	 * ieEx is an exclusive end: ibEx=10, nEx=3 gives instances 10..12 and ieEx=13. idxEx and idx
	 * take the current sizes of fS.et's vFeatureEx and vFeature at construction.
	 */
	public Feature(int id, FeatureS fS, int ibEx, int nEx) {
		this.id = id;
		this.alive = 1;
		this.type = fS.type;
		this.ibEx = ibEx;
		this.ieEx = ibEx + nEx;
		this.idxEx = fS.et.vFeatureEx.size();
		this.idx = fS.et.vFeature.size();
	}
	public void onBatch(double nSentB){
		est.onBatch();
	}
	public void beforeCorpus() {
		est.beforeCorpus();
	}
	public void beforeBatch(){
		est.beforeBatch();
	}
	
	@Override
	public Integer getInt(String name) {
		return null;

	}

	public String getNameS() {
		return x.getNameS();
	}
	public String getName() {
		return x.getName();
	}

	public String getString(String key) {
		if (key.equals("type")) {
			return type.name();
		} else if (key.equals("nameS")) {
			return getNameS();
		} else {
			return null;
		}
	}

	/**
	 * Unknown keys give null rather than an error; "Bg" reads the estimator's gradient field
	 * directly.
	 */
	public Double getDouble(String name) {
		if(name.equals("Bg")){
			return est.expB.g;
		}
		if(name.equals("w")){
			return w;
		}
		return null;
		
	}
	/**
	 * A name other than "Bg" or "w" is silently ignored.
	 */
	public void setDouble(String name, Double value) {
		if (name.equals("Bg")) {
			est.expB.g = value;
		}
		if (name.equals("w")) {
			w = value;
		}
	}

	public String toString() {
		return String.format("%d%s(%.1f)", id, getNameS(),w);
	}

	public static String getTitle() {
		return "id\tW\tG\tiG\tDir\tname";
	}
	
	/**
	 * Columns follow getTitle: W is w, G is est.expB.g, iG is iniW, Dir is dir.
	 */
	public String print(boolean bFullName) {
		final String name = bFullName ? getName() : getNameS();
		return String.format("%d\t%.2f\t%.1f\t%.1f\t%.1f\t%s",
				id, w, est.expB.g, iniW, dir, name);
	}

	public static class VFeature extends VectorX<Feature> {
		public VFeature() {
			super(Feature.class);
		}
	}
	public double getG0() {
		return est.expB.g;
	
	}
}
