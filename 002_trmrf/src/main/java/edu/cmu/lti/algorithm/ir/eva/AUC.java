package edu.cmu.lti.algorithm.ir.eva;

import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.util.file.FFile;

import java.io.BufferedWriter;
import java.io.Serializable;

/**
 * Area under the precision/recall curve of a ranking: items are ranked by score, highest first,
 * and the area is the mean of the precisions at the ranks of the relevant items.
 */
public class AUC implements Serializable {
	private static final long serialVersionUID = 2008042701L;
	public double auc = 0;
	public VectorD vPrecision = new VectorD();
	public VectorD vRecall = new VectorD();

	public void evaluate(VectorD vScore, VectorI vRel) {
		vPrecision.clear();
		vRecall.clear();
		auc = 0;
		int nRel = 0;
		// vRel holds 1 for a relevant item and 0 otherwise, aligned with vScore; with none
		// relevant, auc stays 0 and both curves stay empty.
		for (int r : vRel) nRel += r;
		if (nRel == 0) return;
		VectorI rank = vScore.sortId();
		// sortId gives the smallest score first, so reversing puts the highest first; tied items
		// come in decreasing position order.
		rank.reverseOn();
		int nHit = 0;
		for (int k = 0; k < rank.size(); k++) {
			if (vRel.get(rank.get(k)) == 0) continue;
			nHit++;
			// E.g. two relevant items at ranks 1 and 3 give precisions 1 and 2/3, and auc = (1 +
			// 2/3) / 2 = 0.833.
			double p = (double) nHit / (k + 1);
			auc += p / nRel;
			vPrecision.add(p);
			vRecall.add((double) nHit / nRel);
		}
	}

	/** writes "recall&lt;TAB&gt;precision" lines and closes the writer */
	public void save(BufferedWriter bw) {
		FFile.write(bw, "recall\tprecision\n");
		for (int i = 0; i < vRecall.size(); i++)
			FFile.write(bw, "%.4f\t%.4f\n", vRecall.get(i), vPrecision.get(i));
		FFile.close(bw);
	}
}
