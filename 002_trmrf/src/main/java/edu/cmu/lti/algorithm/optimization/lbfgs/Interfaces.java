package edu.cmu.lti.algorithm.optimization.lbfgs;

/** The function that OWLBFGS minimises, and one evaluation of it. */
public class Interfaces {
	public interface IFunction {
		/** the objective and its gradient at x; with bInduce the function may add dimensions */
		EvalLBFGS evaluate(double[] x, boolean bInduce);

		/** is told the search direction taken from x */
		void returnDir(double[] dir);
	}

	/**
	 * An evaluation at x of loss(x) + L1*|x|_1 + L2/2*|x|^2: obj and g are the loss and its
	 * gradient, and the L2 term is added to both here; the L1 term has no gradient at zero and is
	 * left to the minimiser.
	 */
	public static class EvalLBFGS {
		public double[] x, g;
		public double obj, L1, L2;

		public EvalLBFGS(double[] x, Double loss, double[] g0, double L1, double L2) {
			this.x = x;
			this.L1 = L1;
			this.L2 = L2;
			obj = loss;
			g = new double[x.length];
			for (int i = 0; i < x.length; i++) {
				// After the function has added dimensions, g0 can be shorter than x; the new
				// dimensions count as zero gradient.
				double gi = i < g0.length ? g0[i] : 0;
				// The L2 term: e.g. L2 0.1 and x_i 2 add 0.2 to g_i and 0.2 to obj.
				g[i] = gi + L2 * x[i];
				obj += L2 * x[i] * x[i] / 2;
			}
		}

		/** the smooth objective plus the L1 term */
		public double value() {
			double d = obj;
			for (double xi : x) d += L1 * Math.abs(xi);
			return d;
		}

		/** multiplies the whole objective, and so its minimum's value, by d */
		public void scaleDown(double d) {
			// L1 and L2 scale with obj and g, so value() and the pseudo-gradient stay consistent,
			// e.g. d 0.5 halves them all.
			obj *= d;
			L1 *= d;
			L2 *= d;
			for (int i = 0; i < g.length; i++) g[i] *= d;
		}

		public String toStringE(int nDigit) {
			// |g| is the norm of the smooth gradient, without the L1 term; nz counts the nonzero
			// weights.
			double n2 = 0;
			int nz = 0;
			for (int i = 0; i < x.length; i++) {
				n2 += g[i] * g[i];
				if (x[i] != 0) nz++;
			}
			return String.format("f=%." + nDigit + "f |g|=%." + nDigit + "f nz=%d/%d\n",
				value(), Math.sqrt(n2), nz, x.length);
		}
	}
}
