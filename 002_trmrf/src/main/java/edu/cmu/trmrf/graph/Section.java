/*
 * Holds the entities of one entity type in a graph, a name-to-id index for its basic entities, and
 * an optional attribute table read from a side file. It also keeps per-attribute histograms of
 * values counted over selected entities. Graph.getAsEnt clears these histograms and then counts
 * the entities it picks, and the getHV methods render names, counts or values as tab-led columns,
 * or an empty string when no attributes were loaded.
 */
package edu.cmu.trmrf.graph;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.MapSI;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.algorithm.structure.IndexS;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.trmrf.schema.EntType;

import java.io.BufferedReader;
import java.io.Serializable;

public class Section implements Serializable, Interfaces.IGetStrByStr{
	private static final long serialVersionUID = 2008042701L;
	public VectorX<Entity> vEnt = new VectorX<Entity>(Entity.class);      // entities of this section
	public EntType et = null;
	public Graph graph;
	
	public Section(EntType et, Graph graph) {
		this.et = et;
		this.graph = graph;
	}
	
	/**
	 * idxValues gives each distinct value string an index, and vHist[k] counts selected entities
	 * whose value has index k.
	 */
	public static class Attribute implements Interfaces.IGetStrByStr, Serializable {
		public String name; // name from the header line
		public IndexS idxValues = new IndexS(); // index map for values
		public VectorI vHist = new VectorI(); // histogram of the index values
		
		public Attribute(String name) {this.name=name;}
		
		@Override
		public String getString(String key) {
			if (key.equals("name")) {
				return name;
			}else if (key.equals("HVHist")) { // Histogram
				return vHist.join("|");
			}else if (key.equals("HVValues")) { // values
				return idxValues.list.join("|");
			}
			return null;
		}
		
		/**
		 * Sizes the histogram to the number of values seen so far, all zero, so it must be called
		 * after attributes are loaded and before counting.
		 */
		public void clearHistoCount() {
			vHist.reset(idxValues.list.size(), 0);
		}
	}
	
	public String getString(String key) { return null; }
	public String getHVTitle() {
		if (vAttr==null) {return "";}
		return "\t"+vAttr.getVS("name").join("\t");
	}
	
	public String getHVHistogram() {
		if (vAttr==null) {return "";}
		return "\t"+vAttr.getVS("HVHist").join("\t");
	}
	public String getHVValues() {
		if (vAttr==null) {return "";}
		return "\t"+vAttr.getVS("HVValues").join("\t");
	}
	
	/**
	 * Position i of the entity's viAttr belongs to attribute i of vAttr. Entities with no
	 * attribute row have a null viAttr and are not counted.
	 */
	public void countEntity(Entity ent){
		if (ent.viAttr != null) {
			for (int i=0; i< ent.viAttr.size(); i++) {
				vAttr.get(i).vHist.plusOn(ent.viAttr.get(i), 1);
			}
		}
	}
	
	public void clearHistoCount() {
		if (vAttr!=null){
			for (Attribute att : vAttr) {
				att.clearHistoCount();
			}
		}
	}
	public VectorX<Attribute> vAttr=null;
	
	public void loadEntityAttributes(String fn) {
		String f = fn + "." + et.nameS + ".atb";
		if (!FFile.exist(fn)) {
			return;
		}
		BufferedReader br = FFile.newReader(f);
		if (br==null) { return ; }
		vAttr = new VectorX<Attribute>(Attribute.class);
		
		// The first header column is the entity-name column, so attribute names start at column 1.
		String line = FFile.readLine(br); // header line: attribute names
		String[] vs = line.split("\t");
		for (int i=1; i< vs.length; i++) {
			vAttr.add(new Attribute(vs[i]));
		}
		
		while ((line = FFile.readLine(br)) != null) {
			vs = line.split("\t");
			// A row naming an entity this graph does not hold is skipped; a row with fewer columns
			// than the header fails on the index.
			Entity ent = this.getEntity(vs[0]);
			if (ent == null) continue;
			ent.viAttr = new VectorI();
			ent.viAttr.ensureCapacity(vAttr.size());
			for (int i=0; i< vAttr.size(); i++) {
				// For example, with header "name\tcolor\tsize", the row "ann\tred\tsmall" gives
				// ann the index of red among colors and of small among sizes, and the first value
				// seen for an attribute gets index 0.
				int id = vAttr.get(i).idxValues.add(vs[i+1]); // first col is entity name
				ent.viAttr.add(id);
			}
		}
		FFile.close(br);
	}
	

	/**
	 * Finds only basic entities, since msiBEnt is filled by Graph.tryAddBasicEntity.
	 */
	public Entity getEntity(String name) {
		Integer i = msiBEnt.get(name);
		if (i==null) {return null;}
		return graph.vEnt.get(i);
	}
	
	public MapSI msiBEnt = new MapSI();	// basic entity name --> entity id
}
