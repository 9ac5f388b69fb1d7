package edu.cmu.trmrf.graph;

import static org.junit.Assert.assertEquals;

import edu.cmu.lti.util.run.Param;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.schema.Schema;
import edu.cmu.trmrf.schema.Variable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aValueLiteralLabelsTheValuesPositionInItsVariable() throws IOException {
		Param.overwriteFrom("none");
		MRF.p = new edu.cmu.trmrf.Param();
		Schema sch = new Schema();
		sch.parseAlchemyTypeLine("Smokes(person)");
		sch.parseAlchemyTypeLine("Habit(person, *V)");
		File db = tmp.newFile("db");
		Files.write(db.toPath(), Arrays.asList("Habit(Anna, Pipe)", "Habit(Bob, Cigar)", "Smokes(Bob)"));
		Graph g = new Graph(sch);
		g.loadAlchemy(db.getPath());

		Variable habit = sch.vEntType.get(0).vVar.get(1);
		Entity bob = g.vSect.get(0).getEntity("Bob");
		assertEquals("Cigar", habit.vAssign.get(bob.viTrueValue.get(habit.idx)).name);
		assertEquals(1, (int) bob.viTrueValue.get(0));
		assertEquals(-1, (int) g.vSect.get(0).getEntity("Anna").viTrueValue.get(0));
	}
}
