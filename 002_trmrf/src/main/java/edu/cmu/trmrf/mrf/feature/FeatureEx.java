package edu.cmu.trmrf.mrf.feature;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.mrf.MRF;

import java.io.Serializable;

/**
 * FeatureEx is an instance of a feature inside one MRF.
 * Its weight is read from the shared Feature o.
 */
public class FeatureEx extends FeatureS implements Serializable, Interfaces.IGetDblByStr {
  private static final long serialVersionUID = 2008042701L;

  
  public Feature o = null;

  public int id = -1;
  public int idx = -1;
  public int alive = 1;
  public boolean bHead = false;

  /** the MRF that feature instance belongs to */
  public MRF net = null;

  /**
   * A head instance registers itself as feature.x, and a later head for the same feature replaces
   * the earlier one.
   */
  public FeatureEx(MRF net, int id, int idx, FeatureS fs, Feature feature, boolean bHead) {
    super(fs);
    this.net = net;
    this.id = id;
    this.idx = idx;
    this.o = feature;
    this.bHead = bHead;
    if (bHead) {
      feature.x = this;
    }
  }

  @Override
  public String toString() {
    // The weight shown is the shared one in o, so every instance of a feature prints the same
    // value.
    return String.format("%s[%.1f]", getName(), o.w);
  }

  public String getName() {
    return net.getFactorName(this);
  }

  public String getNameS() {
    return net.getFactorNameS(this);
  }

  public Double getDouble(String name) {
    return o.getDouble(name);
  }

  public static class VFeatureEx extends VectorX<FeatureEx> {
    public VFeatureEx() {
      super(FeatureEx.class);
    }
  }
}
