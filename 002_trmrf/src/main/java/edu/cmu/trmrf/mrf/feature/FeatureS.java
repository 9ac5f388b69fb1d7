/*
 * Identifies a feature by entity type, EFType and up to three axis indices, where -1 marks an
 * unused axis. Specs sort lexicographically by the axes, and updateIdx remaps the axes through an
 * index vector.
 */
package edu.cmu.trmrf.mrf.feature;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.trmrf.schema.EntType;

import java.io.Serializable;

/**
 * a Feature is defined as a specific combination of axes. 
 */
public class FeatureS implements Serializable, Interfaces.IUpdateIdx, Cloneable, Comparable<FeatureS> {
  private static final long serialVersionUID = 2008042701L;
  public Feature.EFType type;
  public int iAx1;
  public int iAx2;
  public int iAx3;
  public EntType et;

  public FeatureS(FeatureS fs) {
    this(fs.et, fs.type, fs.iAx1, fs.iAx2, fs.iAx3);
  }

  public FeatureS(EntType et, Feature.EFType type, int iAX1, int iAX2, int iAX3) {
    this.et = et;
    this.type = type;
    this.iAx1 = iAX1;
    this.iAx2 = iAX2;
    this.iAx3 = iAX3;
  }

  /**
   * Only the three axes decide the order; et and type are ignored, so specs differing only in type
   * compare as equal. Example: (1,5,0) sorts before (1,7,-1) because iAx2 decides.
   */
  @Override
  public int compareTo(FeatureS f) {
    if (this.iAx1 < f.iAx1)
      return -1;
    else if (this.iAx1 > f.iAx1)
      return 1;
    if (this.iAx2 < f.iAx2)
      return -1;
    else if (this.iAx2 > f.iAx2)
      return 1;
    if (this.iAx3 < f.iAx3)
      return -1;
    else if (this.iAx3 > f.iAx3)
      return 1;
    return 0;
  }

  /**
   * Axes equal to -1 are kept as markers; any other axis a becomes vi.get(a), so iAx1=3 becomes
   * vi.get(3).
   */
  public void updateIdx(VectorI vi) {
    if (iAx1 != -1)
      iAx1 = vi.get(iAx1);
    if (iAx2 != -1)
      iAx2 = vi.get(iAx2);
    if (iAx3 != -1)
      iAx3 = vi.get(iAx3);
  }

  public static String getTitle() {
    return "fr\tfr1\tto";
  }

  public String toString() {
    return String.format("%d\t%d\t%d", iAx1,iAx2,iAx3);
  }
  public String getCode() {
    return String.format("F%d_%d_%d", iAx1,iAx2,iAx3);
  }
}
