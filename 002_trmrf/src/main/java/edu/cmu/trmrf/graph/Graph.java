/*
 * Builds and holds an entity graph from a text file of literal lines shaped like head(slot, slot,
 * ...), checked against a Schema. loadAlchemy creates one Section per entity type and parses each
 * line into basic entities, found by name within their section, and composite entities, found by
 * their member ids. It also records variable values and two-way relation links, then stores the
 * positive and negative rates in MRF.p and initialises each entity's data. Every entity is created
 * by addEntity and so sits both in vEnt, at the index equal to its id, and in its type's Section.
 * Later calls such as addEntityNeighbors, testTransductive, getAsEnt and print read this
 * structure, and a static scratch vector m_vEnt is shared by parsing and enumeration.
 */
package edu.cmu.trmrf.graph;

import edu.cmu.lti.algorithm.container.MapSVecS;
import edu.cmu.lti.algorithm.container.MapXI;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorS;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.lti.util.text.FString;
import edu.cmu.trmrf.eva.EvaScan;
import edu.cmu.trmrf.eva.EvaTest;
import edu.cmu.trmrf.eva.EvaVar;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.feature.PathTree;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Relation;
import edu.cmu.trmrf.schema.Schema;
import edu.cmu.trmrf.schema.Variable;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Graph implements Serializable {
	private static final long serialVersionUID = 2008042701L;
	public Graph(Schema sch) {
		this.sch = sch;
	}

	public int id=-1;
	public EvaScan evaSent = new EvaScan();
	public Schema sch;
	public static int rltNumEnt = 0;
	/**
	 * Lists entities of the assignment's type whose score for that assignment is at least .5,
	 * writing at most MRF.p.maxEntShown of them with two-decimal scores. The total goes into the
	 * static rltNumEnt, and the section's attribute histograms are cleared and then recounted over
	 * the matches.
	 */
	public String getAsEnt(Assign as){
		rltNumEnt = 0;
		Section sec = vSect.get(as.var.et.id);
		sec.clearHistoCount();
		StringBuffer sb = new StringBuffer();
		for (Entity e : sec.vEnt) {
			double eY = e.valuesY.get(as.idx);
			if (eY< .5) {continue;}
			if (sec.vAttr!=null) {sec.countEntity(e);}
			if (rltNumEnt < MRF.p.maxEntShown) {
				sb.append(String.format("%s[%.2f] ", e.getName(), eY));
			}
			rltNumEnt++;
		}

		// The test is >=, so with maxEntShown=3 and exactly 3 matches, all three are shown and the
		// suffix is still added.
		if (rltNumEnt >= MRF.p.maxEntShown) {sb.append(" and more....");}
		return sb.toString();
	}
	
	/**
	 * For each test variable of each entity, adds a per-variable evaluation and collects AUC
	 * scores and labels. A binary variable gives one score, that of its assignment at position 1,
	 * labelled 1 when the true value is 1. Any other variable gives one score per assignment,
	 * labelled 1 only for the assignment whose iSeq equals the true value.
	 */
	public EvaTest testTransductive ()
	{
		EvaTest eva=new EvaTest();
		VectorD vScoreB = new VectorD();
		VectorI vRelB = new VectorI();

		for(Entity ent : vEnt){
			for(int idx : ent.viTest){
				Variable var = ent.et.vVar.get(idx);
				
				EvaVar v = new EvaVar();
				v.evaluateEY(ent, var);
				eva.evaVar.plusOn(v);
				if (var.bBinary) {
					vScoreB.add(ent.valuesY.get(var.vAssign.get(1).idx));
					if (ent.viTrueValue.get(var.idx)==1) {
						vRelB.add(1);
					}else {
						vRelB.add(0);
					}
				}else{

					for(Assign st : var.vAssign){
						vScoreB.add(ent.valuesY.get(st.idx));
						if (st.iSeq == ent.viTrueValue.get(var.idx)) {
							vRelB.add(1);
						}else {
							vRelB.add(0);
						}
					}
				}
			}
		}

		// Called once after all plusOn calls, so it works on the sum over every test variable.
		eva.evaVar.meanOn();
		eva.auc.evaluate(vScoreB, vRelB);
		return eva;
	}

	/**
	 * The walk leaves its result in tree.vSecM, which the next walk from another entity reuses, so
	 * it is copied into the entity's own array straight after each walk.
	 */
	public void addEntityNeighbors() {
		for(Section sec : vSect) {
			PathTree tree = sec.et.tree;
			for(Entity e : sec.vEnt){
				tree.walk(this, e);
				e.vvNode = new Entity.VEntity[tree.vSecM.size()];
				for (int i=0;i< e.vvNode.length;i++) {
					e.vvNode[i] = tree.vSecM.get(i); 
				}
			}
		}
	}

	public void loadEntityAttributes(String fn) {
		for(Section sec : vSect) {
			sec.loadEntityAttributes(fn);
		}
	}

	public VectorX<Entity> vEnt = new VectorX<Entity>(Entity.class);      //index from 0, (Entity)vEnt[id].id=id
	public VectorX<Section> vSect = new VectorX<Section>(Section.class);     // indexed by et.id

	public String graphName = null;

	public void print(HtmlPage th, Schema sch) {
		if (MRF.p.cEntityShortName>=1) {
			printEntShortNames(th.extPage(".shortName"));
		}
		
		for (EntType et : sch.vEntType) {
			HtmlPage thSec = th.extPage("."+et.name);
			thSec.newTable(graphName+"_"+et.name, Entity.getTitle(et, sch));
			for(Entity ent : vSect.get(et.id).vEnt.left(MRF.p.maxRow)){
				thSec.addRow(ent.print());
			}

		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("EG:=\n");
		return sb.toString();
	}

	public void report() {
		Learner.printf("\nGraph>>>>   |entity|=%d ", vEnt.size());
		Learner.printf(Entity.count()+"\n");
		for(Section se : vSect) {
			Learner.printf(" [%s]%d", se.et.name, se.vEnt.size());
		}
		Learner.printf("\n");
	}

	public boolean loadBinary(String fn) {
		return true;
	}
	
	int nPosiBinary = 0;
	/**
	 * vSect is rebuilt before parsing because parseLiteral and addEntity look up sections through
	 * vSect.
	 */
	public boolean loadAlchemy(String fnAlchemy) {
		graphName = FFile.getFileName(fnAlchemy);
		vSect.clear();
		for(EntType et : sch.vEntType) {
			vSect.add(new Section(et, this));
		}
		
		BufferedReader br = FFile.newReader(fnAlchemy);
		if (br==null) {return false;}
		String line=null;
		nPosiBinary=0;
		while ((line = FFile.readLine(br)) != null) {
			parseLiteral(line);
		}
		FFile.close(br);

		// Counts binary slots as entities times binary variables per type. For example, 2 binary
		// variables on a type with 50 entities give 100 slots, and 20 positive literals then give
		// posiRate=0.2.
		int nBinary=0;
		for(Section sec : vSect) {
			for(Variable var : sec.et.vVar) {
				if (var.bBinary) {
					nBinary += sec.vEnt.size();
				}
			}
 		}

		MRF.p.posiRate = (double)nPosiBinary/nBinary;
		MRF.p.negaRate = MRF.p.negativeRatio*nPosiBinary/nBinary;
		Learner.printf("\n nPosiBinary=%d nBinary=%d, posiRate=%.2f, negaRate=%.2f\n", nPosiBinary, nBinary,
				MRF.p.posiRate, MRF.p.negaRate);
		
		for(Entity e : vEnt) {
			e.initData();
		}
	
		for(Section sec : vSect) {
			// Adds to nEnt rather than setting it.
			sec.et.nEnt += sec.vEnt.size();
		}
		report();
		return true;
	}

	public void syncStructure() {
		for (Entity ent : vEnt) {
			ent.syncStructure();
		}
	}


	/**
	 * For each composite type, enumerates every tuple of entities from its component types and
	 * passes each one to tryAddCompexEntity, which skips tuples already present.
	 */
	public void addAllEntities() {
		Learner.printf("addAllEntities\n");
		for (EntType et : sch.vEntType) {
			if (!et.bComp) {continue;}
			m_vEnt.clear();
			addAllEntitiesRecur(et, 0);
		}
	}
	
	/**
	 * m_vEnt holds the tuple chosen so far, one entity per argument position, and the pop after
	 * each choice restores it for the next candidate.
	 */
	private void addAllEntitiesRecur(EntType et, int iArg) {
		Section secBEnt = vSect.get(et.vETC.get(iArg).id);
		for (Entity eB : secBEnt.vEnt) {
			// Compares only with the first chosen entity, matching the check in
			// tryAddCompexEntity, which also looks only at positions 0 and 1.
			if (!MRF.p.bAllowSelfComb && m_vEnt.size()>=1 && m_vEnt.get(0).id == eB.id) {continue;} // allDifferent !!
			m_vEnt.add(eB);
			if (iArg == et.vETC.size()-1)  {
				tryAddCompexEntity(et, m_vEnt);
			} else {
				addAllEntitiesRecur(et, iArg+1);
			}
			m_vEnt.pop();
		}
	}
	
	/**
	 * Static, so it is shared by every Graph and by both parseLiteral and the enumeration, which
	 * must not run interleaved.
	 */
	private static Entity.VEntity m_vEnt = new Entity.VEntity();
	
	
	/**
	 * Group 1 is greedy, so for a line like p(a(b), c) the head runs up to the last "(" that still
	 * has a ")" after it.
	 */
	private static Pattern pattern = Pattern.compile("(.*)\\((.*)\\).*"); 
	private boolean parseLiteral(String line) {
		Matcher matcher = pattern.matcher(line);
		if (!matcher.matches()) {
			Learner.errf("bad formated line: "+line+"\n");
			return false;
		}
		String sHead=matcher.group(1);
		String sSlots=matcher.group(2);

		if (!sch.mFormat.containsKey(sHead)) {
			Learner.errf("unknown format: "+line+"\n");
			return false;
		}
		Schema.Format form = sch.mFormat.get(sHead);
		if (form==null) {
			return false;
		}
		
		String[] vsSlots = sSlots.split(", *");
		if (vsSlots.length != form.viETx.size()) {
			Learner.errf("format unmatch with "+form.txt+"<-->"+line );
			return false;
		}
		m_vEnt.clear();

		Entity ent = null;
		String value=null;
		String attr=null;
		
		// Each slot code in viETx is -1 for a value, -2 for an attribute name, or otherwise the
		// section index of an entity argument.
		for (int i=0;i< form.viETx.size();i++) {
			String slot = vsSlots[i];
			int iSec = form.viETx.get(i);
			if (iSec==-1) {//value
				value = slot;
			} else if (iSec==-2) {// attribute
				attr = slot;
			}else {
				ent = tryAddBasicEntity(vSect.get(iSec), slot);
				m_vEnt.add(ent);
			}
		}

		if (m_vEnt.size() > 1) {// composite Entity
			ent = tryAddCompexEntity(form.etC, m_vEnt);
			if (ent == null) return false; // a self-combination that is not allowed
		}

		Variable var = null;
		// A format tied to a fixed variable uses the head itself as the value. Otherwise the
		// variable is named by the attribute slot, or by the head when there is none, and it is
		// binary exactly when the line has no value slot.
		if (form.var!=null) {
			var = form.var;
			value = sHead;
		}else {
			if (attr==null) {
				attr = sHead;
			}
			var = sch.tryAddVar(form.etC, Variable.EVType.OUT , attr, value==null);
		}

		// With no value the literal is binary: for example friends(ann, bob) sets the composite's
		// true value for that variable to 1 and counts one positive.
		if (value==null) {
			ent.viTrueValue.setE(var.idx, 1);
			nPosiBinary += 1; 
		}else {
			Assign assign = sch.tryAddValue(var, value, true);
			if (ent.viTrueValue.size() > var.idx && ent.viTrueValue.get(var.idx) != -1) {
				FSystem.die("duplicated assignment: "+line+"\n");
			}
			// The check above treats -1 as unassigned, so a second value for the same entity and
			// variable stops the run.
			ent.viTrueValue.setE(var.idx, assign.iSeq, -1);
		}
		return true;
	}
			
	public MapXI<VectorI> miCEnt =new MapXI<VectorI> (VectorI.class);
	/**
	 * miCEnt keys are member ids alone, with no type, so a composite and a twin share one key
	 * space.
	 */
	public Entity tryAddCompexEntity(EntType et, Entity.VEntity vE) {
		// A twin type's entities are the twins of its composite's entities, made with them.
		if (!et.bComp) {
			// Asking for a twin of (a,b) builds the composite of (b,a). That call registers the
			// twin under the reversed key (a,b), so once the order is restored the lookup finds
			// the twin.
			vE.reverseOn();
			Entity eC = tryAddCompexEntity(et.twin, vE);
			vE.reverseOn();
			return eC == null ? null : vEnt.get(miCEnt.get(vE.getVI("id")));
		}
		if (!MRF.p.bAllowSelfComb && vE.get(0)== vE.get(1)) {
			Learner.errf("self-combo not allowed\n");
			return null;
		}
		VectorI viEnt = vE.getVI("id");
		
		Integer id =miCEnt.get(viEnt);
		
		if (id != null ) {// entity exist;
			return vEnt.get(id);
		}
		Entity eC = addCompositeEntity(et, vE);
		miCEnt.put(viEnt, eC.id); 
		
		
		//add links
		for (int i=0; i< vE.size(); i++) {
			Relation r = et.vRelationTo.get(i);
			addLink(eC, vE.get(i), r);
		}
		
		// Reverses vE in place for the twin, which is registered under the reversed key, and then
		// restores the caller's order.
		if (MRF.p.bTwinEntity) {
			//add the reverse Entity
			vE.reverseOn();
			Entity eC_ = addCompositeEntity(et.twin, vE);
			addLink(eC, eC_, et.vRelationTo.lastElement());// last relation links eC and its twin
			miCEnt.put(vE.getVI("id"), eC_.id);
			vE.reverseOn();
		}

		return eC;
	}
	
	/**
	 * Copies the member vector, because callers usually pass the static m_vEnt, which keeps
	 * changing after this returns.
	 */
	public Entity addCompositeEntity(EntType et, Entity.VEntity vE) {
		
		Entity.VEntity vE_ = new Entity.VEntity();
		vE_.addAll(vE);
		return addEntity(vSect.get(et.id), null, vE_);
	}
	
	/**
	 * Stores each link on both ends, r on e1 and r.reverse on e2, so either entity can reach the
	 * other.
	 */
	private void addLink(Entity e1, Entity e2, Relation r) {
		e1.mmRelEnt.getC(r.id).add(e2.id);
		e2.mmRelEnt.getC(r.reverse.id).add(e1.id);
	}



	/**
	 * Maps each short name to every full name that produced it, for reporting collisions and for
	 * printEntShortNames.
	 */
	MapSVecS mSN = new MapSVecS();
	public void printEntShortNames(HtmlPage th) {
		th.newTable("name-->short name", "name\tsName");
		for (Section sec : vSect) {
			for (Map.Entry<String,Integer> e : sec.msiBEnt.entrySet()) {
				String name = e.getKey();
				String sName = vEnt.get(e.getValue()).getName();
				th.addRow(name+"\t"+sName);
			}
		}
		th.endTable();
		th.newTable("short name--> name", "short\tname");
		for (Map.Entry<String, VectorS> e : mSN.entrySet()) {
			String sName = e.getKey();
			String names = e.getValue().join(", ");
			th.addRow(sName+"\t"+names);
		}
		th.endTable();
	}

		
	/**
	 * The entity is indexed under its full name but created with its short name, when short names
	 * are enabled. So lookups use full names while display uses short ones.
	 */
	public Entity tryAddBasicEntity(Section sec, String name) {
		Integer id =sec.msiBEnt.get(name);
		if (id != null) { // entity exist;
			return vEnt.get(id);
		}
		
		
		String sName = (MRF.p.cEntityShortName>=1)?FString.getLeadingLetters(name):name;
		
		Entity ent = addEntity(sec, sName, null);
		sec.msiBEnt.put(name, ent.id);
		
		VectorS vs= mSN.getC(sName);
		vs.add(name);
		
		// Reported each time another full name maps to an existing short name, so the message
		// repeats as the list grows.
		if (vs.size() >= 2) {
			System.err.println("short name collision: "+vs.join(", "));
		}
		
		return ent;
	}
	
	/**
	 * The id is taken from the current size, so vEnt.get(id) returns this entity as long as
	 * nothing is ever removed from vEnt.
	 */
	private Entity addEntity(Section sec, String name , Entity.VEntity vE) {
		int id = vEnt.size();
		
		Entity ent = new Entity( id, sec.et, name, vE);
		vEnt.add(ent);
		vSect.get(sec.et.id).vEnt.add(ent);

		return ent;
	}

}
