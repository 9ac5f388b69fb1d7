/*
 * Trains LearnerRMN end to end inside a JUnit temporary folder, mostly on a copy of the example
 * social task. It checks what each run leaves behind: feature weights, scan lines per pass,
 * held-out AUC, induced features and hidden variables, Graphviz drawings and a reloaded serialized
 * model. Settings live in a shared static map. Each run therefore reloads conf, overrides it with
 * the task path and the test's pairs, and only then builds a new MRF.p and the learner.
 */
package edu.cmu.trmrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.lti.algorithm.FArrayD;
import edu.cmu.lti.algorithm.math.rand.FRand;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.mrf.Clustering;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.Weight;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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
		copyTask(dir);
		Param.overwriteFrom("conf");
		// Later pairs replace earlier ones in the shared map, so the test's settings win over
		// conf. dataFolder is set to the empty string.
		Param.overwrite("taskFile=" + dir + "/social,dataFolder=," + settings);
		MRF.p = new Param();
		FRand.rand.setSeed(0); // as in a run of its own
		LearnerRMN learner = new LearnerRMN(settings);
		learner.run();
		return learner;
	}

	@Test
	public void trainsAndEvaluatesOnHeldOutVariables() throws IOException {
		LearnerRMN learner = train(tmp.getRoot(), "id=t");
		int nMoved = 0;
		for (Feature f : learner.mrf.vFeature) if (f.w != 0) nMoved++;
		// More than half of the features must end training with a nonzero weight.
		assertTrue(nMoved > learner.mrf.vFeature.size() / 2);

		List<String> scans = Files.readAllLines(Paths.get(MRF.p.code, "trainscans.txt"));
		// The scan file has exactly one more line than there are training evaluations in
		// opt.vETrain.
		assertEquals(learner.opt.vETrain.size() + 1, scans.size());
		assertTrue(scans.size() > 3);

		assertTrue(edu.cmu.trmrf.graph.Entity.nTestVar > 0);
		// The AUC is measured on the held-out variables counted by Entity.nTestVar and must exceed
		// 0.8.
		assertTrue(learner.opt.eTrain.evaTest.auc.auc > 0.8);
		assertTrue(Files.readAllLines(Paths.get(MRF.p.code, "train.PR.txt")).size() > 1);
	}

	static void copyTask(File dir) throws IOException {
		// The first line of the task file names its DB. It is rewritten to the copy in dir, and
		// the DB and its attribute file are copied beside it. The source is read from example/
		// relative to the working folder.
		List<String> task = Files.readAllLines(Paths.get("example/social"));
		task.set(0, dir + "/social.db");
		Files.write(dir.toPath().resolve("social"), task);
		for (String f : new String[] { "social.db", "social.p.atb" })
			Files.copy(Paths.get("example", f), dir.toPath().resolve(f));
	}

	static String page(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get(MRF.p.code, name)));
	}

	@Test
	public void inducesFeaturesFromGradientsAndFromSignalErrorPairs() throws IOException {
		LearnerRMN g = train(tmp.newFolder("g"), "bCFI=true,fMode=g,bA2=false");
		int nA1 = 0;
		for (Feature f : g.mrf.vFeature) if (f.type == Feature.EFType.A1) nA1++;
		// Some features are not of type A1, so the induction added features of other types.
		assertTrue(g.mrf.vFeature.size() > nA1);
		assertTrue(page("train.Features.html").contains(",p._A"));

		LearnerRMN bigG = train(tmp.newFolder("G"), "bCFI=true,fMode=G");
		assertTrue(bigG.mrf.vFeature.size() > 36);
		// The scan file must carry the final feature count as a field between tabs.
		assertTrue(page("trainscans.txt").contains("\t" + bigG.mrf.vFeature.size() + "\t"));
	}

	@Test(timeout = 60000)
	public void inducesHiddenVariablesInEachModeAndListsTheirEntities() throws IOException {
		for (String h : new String[] { "B", "2", "M" }) {
			// Each hMode must induce at least one hidden variable. It must also write a page
			// listing the entities, with sex and age columns.
			LearnerRMN l = train(tmp.newFolder(h), "bCVI=true,L1=0.3,L2=0.1,hMode=" + h);
			assertTrue(h, l.mrf.vVarH.size() > 0);
			String hvs = page("train.HVs.html");
			assertTrue(h, hvs.contains("<th>sex</th><th>age</th>"));
			assertTrue(h, hvs.contains("#p.H0."));
		}
		// with the default penalties the example keeps finding clusters; maxItVI ends the passes
		LearnerRMN bounded = train(tmp.newFolder("bounded"), "bCVI=true,hMode=2,maxItVI=3");
		assertEquals(3, bounded.mrf.vVarH.size());
	}

	@Test
	public void drawsTheNetWithGraphviz() throws IOException {
		for (String mode : new String[] { "dot", "neato" }) {
			train(tmp.newFolder(mode), "bDrawNet=true,gvizFormat=png,graphMode=" + mode);
			// The PNG must exceed 1000 bytes, so an empty image fails. The .txt beside it holds
			// the dot source.
			assertTrue(Files.size(Paths.get(MRF.p.code, "image/net.train.png")) > 1000);
			assertTrue(page("image/net.train.txt").startsWith("digraph"));
		}
		// a variable with more factors than maxSubGraphSize gets an image of its own factors
		train(tmp.newFolder("split"), "bDrawNet=true,maxSubGraphSize=1");
		assertTrue(page("image/net.train.0.txt").contains("subgraph cluster_P {"));
		assertTrue(page("image/net.train.0.txt").contains(" -> "));
		assertTrue(Files.size(Paths.get(MRF.p.code, "image/net.train.0.png")) > 1000);
	}

	@Test
	public void loadsASerializedModelAndRefusesAMissingFile() throws IOException {
		LearnerRMN trained = train(tmp.getRoot(), "");
		File fn = tmp.newFile("model.ser");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fn))) {
			// The trained MRF is written with plain Java serialization, so loadModel must read
			// that form.
			out.writeObject(trained.mrf);
		}
		LearnerRMN loader = new LearnerRMN(null);
		assertTrue(loader.loadModel(fn.getPath()));
		assertEquals(trained.mrf.vFeature.size(), loader.mrf.vFeature.size());
		// The weight of one feature must survive the round trip exactly.
		assertEquals(trained.mrf.vFeature.get(3).w, loader.mrf.vFeature.get(3).w, 0);
		// A path with no file makes loadModel return false rather than throw.
		assertFalse(loader.loadModel(tmp.getRoot() + "/missing"));
	}

	/** a feature that the L1 penalty takes to zero adds nothing, and the features after it still count */
	@Test
	public void aClusterCountsEveryFeatureThatPassesThePenalties() throws IOException {
		LearnerRMN l = train(tmp.getRoot(), "L1=0.3,L2=0.1");
		EntType person = l.mrf.sch.vEntType.get(0);
		Clustering c = new Clustering();
		// Each person entity becomes a cluster of its own. Among its expectations with a positive
		// g, those still nonzero after L1 truncation must equal the cluster's nF.
		c.doClustering(l.mrf.graph, person);
		int zeroBeforeAPass = 0;
		for (Entity ent : l.mrf.graph.vSect.get(person.id).vEnt) {
			Clustering.Cluster one = new Clustering.Cluster(c, ent);
			int passing = 0;
			for (AssignEx ax : person.vAssignEx) {
				Expectations e = one.vExp.get(ax.idx);
				if (e == null || e.g <= 0) continue;
				if (FArrayD.truncate(e.g, MRF.p.L1) != 0) passing++;
				else if (passing == 0) zeroBeforeAPass++;
			}
			assertEquals(ent.getName(), passing, one.nF);
		}
		assertTrue(zeroBeforeAPass > 0);
	}

	@Test
	public void anSmdStepMovesTheWeightByGradientAndPenalty() {
		// Every setting is cleared before reading "none", so MRF.p takes its defaults.
		Param.overwriteFrom("none");
		MRF.p = new Param();
		Weight w = new Weight();
		w.w = 1.0;
		w.updateSMD(0.4, -0.1);
		// The weight moves by P times the sum of the arguments, 0.4 + (-0.1) = 0.3.
		assertEquals(1.0 + w.P * 0.3, w.w, 1e-12);
	}

	/** SGD leaves no L-BFGS history to print, and finishup still prints the sample graphs */
	@Test
	public void finishesARunWithoutLbfgsHistory() throws IOException {
		File dir = tmp.getRoot();
		copyTask(dir);
		Param.overwriteFrom("conf");
		Param.overwrite("taskFile=" + dir + "/social,dataFolder=,updateMode=SGD");
		MRF.p = new Param();
		HtmlPage th = new HtmlPage("train", dir.getPath());
		// The Optimizer is built directly with updateMode=SGD, so finishup runs after initialize
		// alone, with no training.
		Optimizer opt = new Optimizer(new MRF(), th);
		opt.initialize();
		opt.finishup();
		// The page is closed before the check. The person page is written into dir, the folder
		// given to the HtmlPage.
		th.close();
		assertTrue(Files.exists(dir.toPath().resolve("train.person.html")));
	}

	/** a professor teaches courses, and a course is taught by a professor: pairs of two types with their twins */
	@Test
	public void trainsWithTheTwinsOfPairsOfTwoTypes() throws IOException {
		File dir = tmp.getRoot();
		// The first line names the DB, and the type lines follow it.
		Files.write(dir.toPath().resolve("uni"), Arrays.asList(dir + "/uni.db", "Rank(prof, *V)", "Teaches(prof, course)",
			"TaughtBy(course, prof)", "#"));
		List<String> db = new ArrayList<String>();
		for (int p = 0; p < 6; p++) {
			db.add("Rank(P" + p + ", " + (p % 2 == 0 ? "Full" : "Assistant") + ")");
			// Each professor takes the courses of its own parity. For P0 these are Teaches C0 and
			// C2 and TaughtBy(C4, P0). Courses 3 to 5 appear only with their arguments reversed.
			for (int k = p % 2; k < 6; k += 2) db.add((k < 3 ? "Teaches(P" + p + ", C" + k + ")" : "TaughtBy(C" + k + ", P" + p + ")"));
		}
		Files.write(dir.toPath().resolve("uni.db"), db);
		Param.overwriteFrom("conf");
		Param.overwrite("taskFile=" + dir + "/uni,dataFolder=,bTwinEntity=true");
		MRF.p = new Param();
		LearnerRMN learner = new LearnerRMN("id=u");
		learner.run();
		// With bTwinEntity the two base types come first, followed by the pair type of each
		// relation direction.
		assertEquals("[prof, course, prof_course, course_prof]", learner.mrf.sch.vEntType.getVS("name").toString());
		assertTrue(learner.opt.vETrain.size() > 1);
		assertTrue(new File(MRF.p.code, "train.html").exists());
	}
}
