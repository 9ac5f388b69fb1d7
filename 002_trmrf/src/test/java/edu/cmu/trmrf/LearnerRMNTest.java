package edu.cmu.trmrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.feature.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LearnerRMNTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * copies the example task into a temporary folder, its DB line naming the copy, and trains on
	 * it the way main does; the report goes beside the copy
	 */
	static LearnerRMN train(File dir, String settings) throws IOException {
		List<String> task = Files.readAllLines(Paths.get("example/social"));
		task.set(0, dir + "/social.db");
		Files.write(dir.toPath().resolve("social"), task);
		Files.copy(Paths.get("example/social.db"), dir.toPath().resolve("social.db"));
		Param.overwriteFrom("conf");
		Param.overwrite("taskFile=" + dir + "/social,dataFolder=," + settings);
		MRF.p = new Param();
		LearnerRMN learner = new LearnerRMN(settings);
		learner.run();
		return learner;
	}

	@Test
	public void trainsAndEvaluatesOnHeldOutVariables() throws IOException {
		LearnerRMN learner = train(tmp.getRoot(), "id=t");
		int nMoved = 0;
		for (Feature f : learner.mrf.vFeature) if (f.w != 0) nMoved++;
		assertTrue(nMoved > learner.mrf.vFeature.size() / 2);

		List<String> scans = Files.readAllLines(Paths.get(MRF.p.code, "trainscans.txt"));
		assertEquals(learner.opt.vETrain.size() + 1, scans.size());
		assertTrue(scans.size() > 3);

		assertTrue(edu.cmu.trmrf.graph.Entity.nTestVar > 0);
		assertTrue(learner.opt.eTrain.evaTest.auc.auc > 0.8);
		assertTrue(Files.readAllLines(Paths.get(MRF.p.code, "train.PR.txt")).size() > 1);
	}
}
