/*
 * Runs HistogramKin.main on copies of example files in a temporary folder and reads the .out file
 * it writes beside its input. A task letter it does not handle must end in an exception whose
 * message starts with usage.
 */
package edu.cmu.trmrf.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HistogramKinTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** reads kin.attributes from the working folder (002_trmrf) and the input beside its output */
	List<String> run(String task, String example) throws IOException {
		File fn = new File(tmp.getRoot(), example);
		Files.copy(Paths.get("example", example), fn.toPath());
		HistogramKin.main(new String[] { task, fn.getPath() });
		return Files.readAllLines(Paths.get(fn + ".out"));
	}

	@Test
	public void countsSectionSexAndAgeOfEachClusterAndAssignment() throws IOException {
		List<String> d = run("D", "kin.clusters");
		assertEquals(4, d.size());
		// The third output line holds one cluster: its figures and then four, two and three
		// counts.
		assertEquals("dObj=3.2\tinc=1.1\tnE=3 nF=2\t[2, 1, 0, 0]\t[2, 1]\t[1, 1, 1]", d.get(2));

		List<String> a = run("A", "kin.assigns");
		assertEquals("H0.T\tsection=[0, 2, 1, 0], sex=[1, 2], age=[0, 1, 2]", a.get(0));
	}

	@Test
	public void aWrongTaskPrintsTheUsage() {
		try {
			// If main returns without throwing, control falls through to the AssertionError below.
			HistogramKin.main(new String[] { "X", "example/kin.assigns" });
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("usage"));
			return;
		}
		throw new AssertionError("no usage");
	}
}
