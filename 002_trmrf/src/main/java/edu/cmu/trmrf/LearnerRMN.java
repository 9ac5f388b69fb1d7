/*
 * Trains a model built on MRF. main applies configuration overrides and replaces the shared static
 * MRF.p before constructing the learner, because the constructor reads MRF.p.code. train creates
 * the MRF and Optimizer, proposes features, optimizes, and writes an HTML report and a PR file.
 */
package edu.cmu.trmrf;

import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.trmrf.eva.EvaTrain;
import edu.cmu.trmrf.mrf.MRF;

public class LearnerRMN extends Learner {

	public static enum EDataForm {
		binary, alchemy
	}

	public LearnerRMN(String para) {
		super(MRF.class, para);
		// Each construction appends again to the shared static path: with code "out" and id "7" it
		// becomes "out/7", then "out/7/7" for a second learner with that id.
		MRF.p.code = MRF.p.code + "/" + param.id;
		param.outputFolder = MRF.p.code;
	}

	public MRF mrf = null;

	public boolean loadModel(String fn) {
		printf("Loading model ...\n");
		Object o = FFile.loadObject(fn);
		if (o == null)
			return false;
		mrf = (MRF) o;
		mrf.report();
		printf("done\n");
		return true;
	}

	HtmlPage thT = null;
	Optimizer opt;

	private void initModel() {
		printf("initializing model ...\n");
		mrf.vFeature.ensureCapacity(mrf.sch.vVar.size() * 2);
		mrf.iStage = 0;
		mrf.bInduction = false;
		if (MRF.p.bA1)
			mrf.proposeA1Features(true);
		if (MRF.p.bA2)
			mrf.proposeA2Features(true);
		// In mode 'g' both feature kinds are proposed, and a kind whose flag is off gets false;
		// for example, with bA1 true and bA2 false, A2 is proposed with false.
		if (MRF.p.fMode=='g') {
			if (!MRF.p.bA1)
				mrf.proposeA1Features(false);
			if (!MRF.p.bA2)
				mrf.proposeA2Features(false);
		}
		mrf.report();
	}

	@Override
	public void test(String datafile) {
		
	}

	@Override
	public void predict(String srcfile) {		
	}

	/**
	 * Repeats optimize and evaluate while induceVariable1 adds a hidden variable, calling it at
	 * most maxItVI times; at least one pass runs.
	 */
	public void trainCVI() {
		int it = 0;
		do {
			opt.optimize(MRF.p.bCFI);
			opt.evaluateCorpus();
		} while (it++ < MRF.p.maxItVI && mrf.induceVariable1());
	}

	public void train(String trnDataFile) {
		printf("train ...\n");
		thT = new HtmlPage("train", MRF.p.code);
		thT.addPre(MRF.p.code);
		mrf = new MRF();
		opt = new Optimizer(mrf, thT);
		opt.initialize();
		initModel();
		if (MRF.p.bCVI) {
			trainCVI();
		} else
			opt.optimize(MRF.p.bCFI);
		mrf.onTrain();
		opt.finishup();
		
		thT.addString("<br>");
		mrf.sch.printEntType(thT);

		mrf.printNet(thT);
		opt.printCorpusStats(thT);
		thT.close();
		opt.eTrain.evaTest.auc.save(thT.extFile(".PR.txt"));
		RESULT += "\t" + opt.eTrain.printDouble();
		TITLE += "\t" + EvaTrain.title();
	}

	public static void main(String[] args) {
		try {
			Param.overwriteFrom("conf");
			if (args.length > 0)
				Param.overwrite(args[0]);

			MRF.p = new edu.cmu.trmrf.Param();
			LearnerRMN learner = new LearnerRMN(args.length > 0 ? args[0] : null);
			learner.run();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
