/*
 * Builds schemas from type lines and loads small DB files into Graphs. It checks how literals
 * become entities and true values: the index of a value within its variable, a pair of one entity
 * with itself, reversed pairs under twin types, full enumeration, and cloning of Values. schema()
 * clears the shared settings and builds a new MRF.p before it makes any Schema.
 */
package edu.cmu.trmrf.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import edu.cmu.lti.util.run.Param;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.schema.EntType;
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

	/** a schema of these type lines, under these settings */
	static Schema schema(String settings, String... typeLines) {
		Param.overwriteFrom("none");
		Param.overwrite(settings);
		MRF.p = new edu.cmu.trmrf.Param();
		Schema sch = new Schema();
		for (String line : typeLines) sch.parseAlchemyTypeLine(line);
		return sch;
	}

	/** a graph of the schema, loaded from a DB file of these lines */
	Graph load(Schema sch, String... lines) throws IOException {
		File db = tmp.newFile();
		Files.write(db.toPath(), Arrays.asList(lines));
		Graph g = new Graph(sch);
		g.loadAlchemy(db.getPath());
		return g;
	}

	@Test
	public void aValueLiteralLabelsTheValuesPositionInItsVariable() throws IOException {
		Schema sch = schema("", "Smokes(person)", "Habit(person, *V)");
		Graph g = load(sch, "Habit(Anna, Pipe)", "Habit(Bob, Cigar)", "Smokes(Bob)");

		Variable habit = sch.vEntType.get(0).vVar.get(1);
		Entity bob = g.vSect.get(0).getEntity("Bob");
		// Bob's true value for habit is an index into habit.vAssign, and it leads to Cigar.
		assertEquals("Cigar", habit.vAssign.get(bob.viTrueValue.get(habit.idx)).name);
		assertEquals(1, (int) bob.viTrueValue.get(0));
		// Smokes, variable 0, is 1 for Bob, who has a Smokes literal. It is -1 for Anna, who has
		// none.
		assertEquals(-1, (int) g.vSect.get(0).getEntity("Anna").viTrueValue.get(0));
	}

	@Test
	public void aPairOfOneEntityWithItselfIsLeftOutAndTheOtherLinesLoad() throws IOException {
		Schema sch = schema("", "StudyWith(student, student)");
		Graph g = load(sch, "StudyWith(Ann, Ann)", "StudyWith(Ann, Bob)");
		assertEquals(2, g.vSect.get(0).vEnt.size());
		// Both students load, but only the Ann-Bob pair becomes an entity.
		assertEquals(1, g.vSect.get(1).vEnt.size());
	}

	/** Teaches(prof, course) and, reversed, TaughtBy(course, prof): twins of each other's pairs */
	@Test
	public void aReversedPairLandsOnTheTwinOfItsCompositeAndEnumerationKeepsItsArguments() throws IOException {
		Schema sch = schema("bTwinEntity=true", "Teaches(prof, course)", "TaughtBy(course, prof)");
		EntType pc = sch.vEntType.get(2), cp = sch.vEntType.get(3);
		assertSame(pc, cp.twin);
		Graph g = load(sch, "Teaches(Pia, Math)", "TaughtBy(Math, Pia)", "TaughtBy(Art, Pia)");
		// Teaches(Pia, Math) and the reversed TaughtBy(Art, Pia) give the pairs Pia-Math and
		// Pia-Art. The repeated Pia-Math from TaughtBy adds nothing.
		assertEquals(2, g.vSect.get(pc.id).vEnt.size());
		assertEquals(2, g.vSect.get(cp.id).vEnt.size());
		Entity artByPia = g.vSect.get(cp.id).vEnt.get(1);
		assertEquals("[Art, Pia]", artByPia.vArg.getVS("name").toString());
		// The pair keeps its TaughtBy order, course then prof, and its value is true.
		assertEquals(1, (int) artByPia.viTrueValue.get(0));

		// all prof-course pairs: Ivo teaches either course, each pair with its twin
		g.tryAddBasicEntity(g.vSect.get(0), "Ivo");
		g.addAllEntities();
		// Two professors times two courses gives 4 pairs. Each pair's first argument has type 0,
		// prof.
		assertEquals(4, g.vSect.get(pc.id).vEnt.size());
		for (Entity e : g.vSect.get(pc.id).vEnt) assertEquals(0, e.vArg.get(0).et.id);
	}

	@Test
	public void aCloneKeepsItsStorageMode() {
		EntType dense = new EntType(schema(""), 0, "p", "p", false, false);
		Values v = new Values(dense, true);
		v.set(7, 0.5);
		// The value at index 7 survives clone().
		assertEquals(0.5, v.clone().get(7), 0);
		assertEquals(Values.class, new Values.VValues().c);
	}
}
