/*
 * Holds the weight of one factor type along with step-size state P, v and Hv. It updates the
 * weight either by SGD with a shrink toward zero or by SMD, reading all tuning values from the
 * shared static MRF.p. vHistory exists only if bKeepWHistory was on at construction, and onBatch,
 * updateSGD, getTitle and toString all test the flag again. The flag must therefore keep the value
 * it had when the Weight was built.
 */
package edu.cmu.trmrf.mrf.feature;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.mrf.MRF;

import java.io.Serializable;

/**
 * Weight contain the weight of a certain type of factors 
 */
public class Weight implements Serializable, Interfaces.IGetDblByStr, Interfaces.ISetDblByStr {
  private static final long serialVersionUID = 2008042701L;
  
  public Weight() {
    if(MRF.p.bKeepWHistory){
      vHistory = new VectorD(); 
    }
  }
  
  /** history of scaled gradients, discarding very old ones */
  public VectorD vHistory;
  public double w = 0;
  /** step size sequence */
  public double P = 1; 
  public double v = 1;
  public double Hv = 0;

  public Double getDouble(String name) {
    if(name.equals("w"))
      return w; 
    else if(name.equals("v"))
      return v; 
    else if(name.equals("p"))
      return P; 
    else if(name.equals("Hv"))
      return Hv; 
    else{
      System.err.println("unknown variable "+name);
      return null;
    }
  }

  public void setDouble(String name, Double value) {
    if(name.equals("w"))
      w = value;
    else if(name.equals("v"))
      v = value;
    else if(name.equals("p"))
      P = value;
    else if(name.equals("Hv"))
      Hv = value;
    else
      System.err.println("unknown variable "+name);
  }

  /** keep vHistory bounded by truncating it to the last nHistory values */
  public void onBatch(){
    if (MRF.p.bKeepWHistory) {
      // With nHistory=5, trimming starts once the size exceeds 10 and keeps the last 5 values, so
      // the size stays between 5 and 10 after the first trim.
      if(vHistory.size()>MRF.p.nHistory*2) {
        this.vHistory = (VectorD) this.vHistory.right(MRF.p.nHistory);
      }
    }
  }
  /**
   * perform update with simple SGD + regularization
   */
  public void updateSGD(double g0, double g1) {
    // g1 is a shrink amount, not a gradient. With w=0, g0=0.3 and g1=0.1, w becomes 0.2, while
    // g0=0.05 leaves it at 0. With w=0.1, g0=-0.3 and g1=0.1, w would become -0.3 but is clipped
    // to 0, so one step never crosses zero.
    g0 *= MRF.p.pSGD; g1 *= MRF.p.pSGD;
    if (MRF.p.bKeepWHistory)
      vHistory.add(g0);
    double x = w;
    if (x == 0) {
      if (Math.abs(g0) > g1) {
        if (g0 > 0)
          w += g0 - g1;
        else
          w += g0 + g1;
      }
    } else if (x < 0) {
      w += g0 + g1;
      if (w > 0)
        w = 0;
    } else {
      w += g0 - g1;
      if (w < 0)
        w = 0;
    }
  }

  /**
   * A plain gradient step with no shrink.
   */
  public void update(double delta) {
    updateSGD(delta, 0);
  }

  /**
   * A weight at exactly 0 is never changed here. P shrinks to at most half per step: with
   * muSMD=0.1, g0=2 and v=1, P grows by a factor of 1.2. v is floored at 0, and the overflow
   * checks run only when dbg is at least 1.
   */
  public void updateSMD(double g0, double g1) {
    double g = g0 + g1;
    if (!alive()) {
      return;
    }
    P *= Math.max(0.5, 1 + MRF.p.muSMD * g0 * v);
    w += P * g;
    v = Math.max(0, MRF.p.lbdSMD * v + P * (g0 + MRF.p.lbdSMD * Hv));
    if (MRF.p.dbg >= 1) {
      if (Double.isNaN(P) || Double.isNaN(v))
        FSystem.die("numerial error");
      if (w < -100)
        System.err.println("weight overflow=" + w);
      if (Math.abs(v) > MRF.p.pOverFlow) {
        System.err.println("step size v overflow=" + v);
        v /= 2.0;
        onOverflow(g0);
      }
      if (Math.abs(P) > MRF.p.pOverFlow) {
        System.err.println("step size p overflow=" + P);
        P /= 2.0;
        onOverflow(g0);
      }
    }
  }

  /**
   * Cuts lbdSMD by half and muSMD by 0.8 in the static MRF.p, which changes the step rules for
   * every Weight.
   */
  private void onOverflow(double g0) {
    System.err.println(String.format("lbdSMD=%.4f, muSMD=%.4f, g0=%.2f, Hv=%.3f, v=%.3f,",
        MRF.p.lbdSMD, MRF.p.muSMD, g0, Hv, v));
    MRF.p.lbdSMD *= 0.5;
    MRF.p.muSMD *= 0.8;
  }
  public static String getTitle() {
    String s = "p\tv\tw";
    if (MRF.p.bKeepWHistory)
      s += "\thistory";
    return s;
  }
  public String toString() {
    String s = String.format("%.2f\t%.2f\t%.2f", P, v, w);
    if (MRF.p.bKeepWHistory)
      s += "\t" + vHistory.join(" ");
    return s;
  }
  /**
   * A weight counts as alive exactly when w is nonzero.
   */
  public boolean alive() {
    if (w != 0)
      return true;
    return false;
  }
}
