package edu.cmu.lti.algorithm.optimization.lbfgs;

import edu.cmu.lti.algorithm.FArrayD;
import edu.cmu.lti.algorithm.container.VectorS;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.html.HtmlPage;

/**
 * Orthant-wise limited-memory quasi-Newton minimisation (OWL-QN) of f(x) + L1*|x|_1 for a smooth
 * f: the L-BFGS direction is taken on the pseudo-gradient, kept in the orthant that the
 * pseudo-gradient points to, and each line-search point is projected back onto that orthant,
 * so weights reach exactly zero. The function may add dimensions while it is evaluated; the
 * point, the history and the gradient then grow with zeros.
 */
public class OWLBFGS {
	/** the settings of a minimisation; null gives the defaults */
	public static class Param {
		/**
		 * m is the number of s, y pairs kept; maxLineSearch caps the step halvings within one
		 * iteration.
		 */
		public int m = 5, maxIt = 30, maxLineSearch = 20;
		public double tolerance = 1e-4;
	}

	/** one line of the history: the iteration's value and step */
	public static class Step {
		public int it, nEval, nz;
		public double value, step;

		public String toString() {
			return String.format("%d\t%d\t%.5f\t%.4f\t%d", it, nEval, value, step, nz);
		}
	}

	public VectorX<Step> vHistory = new VectorX<Step>(Step.class);
	public double[] x = null;

	private static double dot(double[] a, double[] b) {
		double d = 0;
		for (int i = 0; i < Math.min(a.length, b.length); i++) d += a[i] * b[i];
		return d;
	}

	/** the steepest-descent direction's negative for the L1-regularised objective */
	private static double[] pseudoGradient(Interfaces.EvalLBFGS e) {
		double[] pg = new double[e.x.length];
		for (int i = 0; i < pg.length; i++) {
			// Away from zero, the L1 term adds c times the sign of x_i. At zero, the one-sided
			// derivative that points downhill is taken; when |g| <= c neither does, pg stays 0 and
			// the weight stays at zero.
			double g = e.g[i], c = e.L1;
			if (e.x[i] < 0) pg[i] = g - c;
			else if (e.x[i] > 0) pg[i] = g + c;
			else if (g + c < 0) pg[i] = g + c;
			else if (g - c > 0) pg[i] = g - c;
		}
		return pg;
	}

	/** -H*pg by the two-loop recursion over the stored pairs s, y */
	private static double[] direction(double[] pg, VectorX<double[]> vs, VectorX<double[]> vy) {
		double[] d = new double[pg.length];
		for (int i = 0; i < d.length; i++) d[i] = -pg[i];
		int k = vs.size();
		double[] alpha = new double[k];
		for (int j = k - 1; j >= 0; j--) {
			// Every stored pair has y·s > 0, so these divisions never divide by zero.
			alpha[j] = dot(vs.get(j), d) / dot(vy.get(j), vs.get(j));
			double[] y = vy.get(j);
			// Older pairs can be shorter than d once dimensions have been added; their missing
			// entries count as zero.
			for (int i = 0; i < Math.min(d.length, y.length); i++) d[i] -= alpha[j] * y[i];
		}
		if (k > 0) {
			// The initial Hessian scale s'y / y'y comes from the newest pair; with no pairs d
			// stays -pg.
			double gamma = dot(vs.get(k - 1), vy.get(k - 1)) / dot(vy.get(k - 1), vy.get(k - 1));
			for (int i = 0; i < d.length; i++) d[i] *= gamma;
		}
		for (int j = 0; j < k; j++) {
			double beta = dot(vy.get(j), d) / dot(vy.get(j), vs.get(j));
			double[] s = vs.get(j);
			for (int i = 0; i < Math.min(d.length, s.length); i++) d[i] += (alpha[j] - beta) * s[i];
		}
		return d;
	}

	/**
	 * Minimises the function from x0; returns the number of iterations, and leaves the point
	 * found in x and in the function's last evaluation.
	 */
	public int minimize(Interfaces.IFunction f, Param p, double[] x0, boolean bInduce) {
		if (p == null) p = new Param();
		VectorX<double[]> vs = new VectorX<double[]>(double[].class);
		VectorX<double[]> vy = new VectorX<double[]>(double[].class);
		Interfaces.EvalLBFGS e = f.evaluate(x0, bInduce);
		int nEval = 1, it = 0;
		double[] vValue = new double[p.maxIt + 1];
		vValue[0] = e.value();
		for (it = 1; it <= p.maxIt; it++) {
			double[] pg = pseudoGradient(e);
			double[] d = direction(pg, vs, vy);
			// Components that do not oppose pg are dropped, so the direction descends in every
			// coordinate it moves.
			for (int i = 0; i < d.length; i++) if (d[i] * pg[i] >= 0) d[i] = 0;
			double slope = dot(d, pg);
			// No descent is left, e.g. when pg is all zero, so the search ends here.
			if (slope >= 0) break;
			f.returnDir(d);
			// With no curvature yet d is -pg, so the first trial moves a distance of exactly 1.
			double step = vs.size() == 0 ? 1 / Math.sqrt(dot(pg, pg)) : 1;
			Interfaces.EvalLBFGS e1 = null;
			double[] x1 = null;
			for (int ls = 0; ls < p.maxLineSearch; ls++, step /= 2) {
				x1 = new double[e.x.length];
				for (int i = 0; i < x1.length; i++) {
					// A zero weight may only move against its pseudo-gradient, so that sign is its
					// orthant.
					double orthant = e.x[i] != 0 ? Math.signum(e.x[i]) : -Math.signum(pg[i]);
					x1[i] = e.x[i] + step * d[i];
					// A coordinate that would cross or reach zero is set to exactly zero; this is
					// how weights become sparse.
					if (x1[i] * orthant <= 0) x1[i] = 0;
				}
				// The evaluation may add dimensions, so e1.x can be longer than x1.
				e1 = f.evaluate(x1, bInduce);
				nEval++;
				double[] dx = new double[x1.length];
				for (int i = 0; i < dx.length; i++) dx[i] = x1[i] - e.x[i];
				// Sufficient decrease with constant 1e-4, measured on the move actually made after
				// projection, not on step*d.
				if (e1.value() <= e.value() + 1e-4 * dot(pg, dx)) break;
				// Cleared so that running out of halvings shows as null after the loop.
				e1 = null;
			}
			if (e1 == null) {
				// Evaluating the last accepted point again leaves the function's last evaluation
				// at the returned x.
				f.evaluate(e.x, bInduce);
				break;
			}
			int n = e1.x.length;
			double[] s = new double[n], y = new double[n];
			// The earlier point and gradient are brought to the current length n before the
			// differences are taken.
			double[] xOld = FArrayD.extend(e.x, n), gOld = FArrayD.extend(e.g, n);
			for (int i = 0; i < n; i++) {
				s[i] = e1.x[i] - xOld[i];
				y[i] = e1.g[i] - gOld[i];
			}
			// Only pairs with positive curvature are kept; this keeps the implied Hessian positive
			// definite and the divisions in direction nonzero.
			if (dot(s, y) > 0) {
				vs.add(s);
				vy.add(y);
				// The oldest pair goes, so at most m are kept.
				if (vs.size() > p.m) {
					vs.remove(0);
					vy.remove(0);
				}
			}
			e = e1;
			vValue[it] = e.value();
			Step st = new Step();
			st.it = it;
			st.nEval = nEval;
			st.value = vValue[it];
			st.step = step;
			for (double xi : e.x) if (xi != 0) st.nz++;
			vHistory.add(st);
			// Relative decrease over up to five iterations, against tolerance times that count;
			// e.g. at it 8, vValue[3] is compared with vValue[8], and the search stops below 5e-4.
			// The 1e-10 floor keeps a zero value from dividing by zero.
			double ref = vValue[Math.max(0, it - 5)];
			if ((ref - vValue[it]) / Math.max(1e-10, Math.abs(vValue[it])) < p.tolerance * Math.min(it, 5))
				break;
		}
		x = e.x;
		// A loop that ran to the end leaves it at maxIt + 1, which this caps.
		return Math.min(it, p.maxIt);
	}

	/** writes the iterations and the point found, one row a named dimension */
	public void printHistory(HtmlPage th, VectorS vsName) {
		th.newTable("Iterations", "it\t#eval\tvalue\tstep\t#nonzero");
		for (Step st : vHistory) th.addRow(st.toString());
		th.newTable("Point", "id\tname\tx");
		if (x != null)
			for (int i = 0; i < x.length; i++)
				th.addRow(i + "\t" + (i < vsName.size() ? vsName.get(i) : "") + "\t" + String.format("%.4f", x[i]));
		// This closes the page, so nothing more can be added to it.
		th.close();
	}
}
