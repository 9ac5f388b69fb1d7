/*
 * Checks two numeric routines against values worked out by hand. OWLBFGS.minimize runs on a
 * four-term quadratic with an L1 penalty, and AUC.evaluate runs on four scored items. Each test
 * runs its routine once and compares the field it leaves behind, lbfgs.x or auc.auc.
 */
package edu.cmu.lti.algorithm.optimization.lbfgs;

import static org.junit.Assert.assertEquals;

import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.ir.eva.AUC;

import java.util.Arrays;

import org.junit.Test;

public class OWLBFGSTest {
	/** sum of a_i/2 (x_i - c_i)^2, whose L1-regularised minimum is c_i shrunk by L1/a_i */
	static class Quadratic implements Interfaces.IFunction {
		double[] a = { 1, 4, 2, 1 }, c = { 3, -2, 0.05, -0.5 };
		double L1 = 0.2, L2 = 0;

		public Interfaces.EvalLBFGS evaluate(double[] x, boolean bInduce) {
			double f = 0;
			double[] g = new double[x.length];
			for (int i = 0; i < x.length; i++) {
				f += a[i] / 2 * (x[i] - c[i]) * (x[i] - c[i]);
				g[i] = a[i] * (x[i] - c[i]);
			}
			// The penalties go back with every evaluation together with the value f and the
			// gradient g_i = a_i (x_i - c_i).
			return new Interfaces.EvalLBFGS(x, f, g, L1, L2);
		}

		public void returnDir(double[] dir) {
		}
	}

	@Test
	public void reachesTheSparseMinimumOfAnL1RegularisedQuadratic() {
		OWLBFGS lbfgs = new OWLBFGS();
		OWLBFGS.Param p = new OWLBFGS.Param();
		p.maxIt = 100;
		p.tolerance = 1e-9;
		lbfgs.minimize(new Quadratic(), p, new double[4], false);
		// Soft thresholding of each c_i by L1/a_i gives these values. 3 - 0.2/1 = 2.8 and -2 +
		// 0.2/4 = -1.95. For c = 0.05 the threshold is 0.2/2 = 0.1, which is larger, so the result
		// is 0. Last, -0.5 + 0.2 = -0.3.
		double[] expected = { 2.8, -1.95, 0, -0.3 };
		for (int i = 0; i < 4; i++) assertEquals(Arrays.toString(lbfgs.x), expected[i], lbfgs.x[i], 1e-4);
		// A tolerance of zero demands an exact zero from the L1 step, not just a small value.
		assertEquals(0.0, lbfgs.x[2], 0);
	}

	@Test
	public void aucIsTheMeanPrecisionAtTheRelevantRanks() {
		AUC auc = new AUC();
		VectorD score = new VectorD();
		VectorI rel = new VectorI();
		double[] s = { 0.9, 0.2, 0.8, 0.4 };
		int[] r = { 1, 1, 0, 0 };
		for (int i = 0; i < 4; i++) {
			score.add(s[i]);
			rel.add(r[i]);
		}
		auc.evaluate(score, rel);
		// Sorted by score, the items are relevant, not, not, relevant. The relevant items sit at
		// ranks 1 and 4, with precision 1/1 and 2/4, so the mean is 0.75.
		assertEquals((1.0 + 2.0 / 4) / 2, auc.auc, 1e-9);
	}
}
