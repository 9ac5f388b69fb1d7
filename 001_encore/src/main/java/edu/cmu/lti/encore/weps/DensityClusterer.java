/*
 * Groups items with density-based (DBSCAN-style) clustering over pairwise distances read from a
 * file. Each run variant fills the lower triangle of the shared dMatrix for its item type and sets
 * eps and minPts. It marks every item UNCLASSIFIED and then calls Expander.expandCluster from each
 * item that is still unclassified. The variants then bucket items by their clID, turn each noise
 * item into a singleton cluster, and empty or remove the two reserved slots. Because dMatrix, eps
 * and minPts are instance fields, one instance should run one clustering at a time.
 */
package edu.cmu.lti.encore.weps;

import edu.cmu.lti.encore.data.Cluster;
import edu.cmu.lti.encore.data.Clusterable;
import edu.cmu.lti.encore.data.Entity;
import edu.cmu.lti.encore.data.Mention;
import edu.cmu.lti.encore.data.WepsDoc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math.linear.BlockRealMatrix;
import org.apache.commons.math.linear.RealMatrix;

public class DensityClusterer {

	/**
	 * These labels live in each item's clID; real clusters are numbered from 2 upward so they
	 * never clash with them.
	 */
	public final static Integer UNCLASSIFIED = 0;
	public final static Integer NOISE = 1;
	/**
	 * A neighbour must be strictly closer than eps.
	 */
	public double eps = .4;
	/**
	 * The count includes the point itself, so minPts 2 needs at least one other neighbour.
	 */
	public Integer minPts = 2;

	/**
	 * Only entries (i, j) with j < i are filled; getEpsNeighbors reads just that triangle.
	 */
	private RealMatrix dMatrix = null;

	/**
	 * Writes the result to Clusters under key as a list of space-separated document ids, one
	 * string per cluster, followed by one entry per noise document.
	 */
	public void run(List<WepsDoc> TestDocList,
			Map<String, List<String>> Clusters, String key, String file,
			double eps, int minPts) throws Exception {
		this.eps = eps;
		this.minPts = minPts;
		System.out.println("density_clusters");
		file = file + ".output";

		BufferedReader ifh = new BufferedReader(new FileReader(file));

		String line = null;
		// For the header "labels 1 0" the index of "0" is 2, so the third field of every later
		// line is read.
		int col = Arrays.asList(ifh.readLine().split(" ")).indexOf("0");
		int dSize = TestDocList.size();
		dMatrix = new BlockRealMatrix(dSize, dSize);
		String[] parts;

		// The file lists pairs (i, j) with j < i in row order; the distance is the probability of
		// label 0, in the column that the header line ("labels 1 0" or "labels 0 1") gives it.
		for (int i = 1; i < TestDocList.size(); i++) {
			for (int j = 0; j < i; j++) {
				line = ifh.readLine();
				parts = line.split("\\s");
				double d = Double.parseDouble(parts[col]);
				dMatrix.setEntry(i, j, d);

			}
		}
		ifh.close();
		// Each successful expansion uses the current id and then moves to the next, so ids form a
		// contiguous range from 2 to clID - 1.
		Integer clID = 2;
		Integer i = 0;
		for (; i < TestDocList.size(); i++) {
			WepsDoc doc = TestDocList.get(i);
			doc.clID = UNCLASSIFIED;
		}
		Integer index = 0;
		for (; index < TestDocList.size(); index++) {
			WepsDoc doc = TestDocList.get(index);
			if (doc.clID == UNCLASSIFIED) {
				Expander<WepsDoc> e = new Expander<WepsDoc>();
				if (e.expandCluster(TestDocList, index, clID))
					clID++;
			}
		}
		// One slot per id, including the reserved slots 0 and 1. Slot 0 stays empty because every
		// document ends up labelled NOISE or with a cluster id.
		List<String> cluster = new ArrayList<String>();
		for (Integer clusterIndex = 0; clusterIndex < clID; clusterIndex++)
			cluster.add("");
		for (Integer docIndex = 0; docIndex < TestDocList.size(); docIndex++) {
			WepsDoc doc = TestDocList.get(docIndex);
			String s = cluster.get(doc.clID);
			s += " " + doc.docID;
			cluster.set(doc.clID, s.trim());
		}
		// Noise documents are appended as singleton clusters, and the noise slot is then blanked
		// rather than removed.
		String noise[] = cluster.get(NOISE).split(" ");
		for (String n : noise)
			if (!n.isEmpty()) cluster.add(n);
		cluster.set(NOISE, "");
		Clusters.put(key, cluster);
	}

	/**
	 * Builds one Entity per cluster for a document's mentions. Each file line holds a similarity,
	 * and the distance is 1 minus it: 0.8 gives 0.2, which is within the default eps of 0.4.
	 */
	public void run(List<Mention> TestDocList,
			List<Entity> cluster, String wepsDocID, String file, String type,
			double eps, int minPts) throws Exception {
		this.eps = eps;
		this.minPts = minPts;
		
		BufferedReader ifh = new BufferedReader(new FileReader(file));

		int dSize = TestDocList.size();
		dMatrix = new BlockRealMatrix(dSize, dSize);

		for (int i = 1; i < TestDocList.size(); i++) {
			for (int j = 0; j < i; j++) {
				String line = ifh.readLine().trim();
				double d = 1 - (Double.parseDouble(line));
				dMatrix.setEntry(i, j, d);
			}
		}
		ifh.close();
		
		Integer clID = 2;
		Integer i = 0;
		for (; i < TestDocList.size(); i++) {
			Mention doc = TestDocList.get(i);
			doc.clID = UNCLASSIFIED;
		}
		Integer index = 0;
		for (; index < TestDocList.size(); index++) {
			Mention doc = TestDocList.get(index);
			if (doc.clID == UNCLASSIFIED) {
				Expander<Mention> e = new Expander<Mention>();
				if (e.expandCluster(TestDocList, index, clID))
					clID++;
			}
		}
		// Each entity takes its name from the text of the first mention put into it.
		for (Integer clusterIndex = 0; clusterIndex < clID; clusterIndex++)
			cluster.add(new Entity(wepsDocID, type));
		for (Integer docIndex = 0; docIndex < TestDocList.size(); docIndex++) {
			Mention doc = TestDocList.get(docIndex);
			Entity s = cluster.get(doc.clID);
			if (s.mentions.isEmpty())
				s.name = doc.text;
			s.mentions.add(doc);
		}
		// Each noise mention becomes its own entity, named after its text.
		Entity noise = cluster.get(NOISE);
		for(Mention m:noise.mentions){
			Entity e=new Entity(wepsDocID, type);
			e.name=m.text;
			e.mentions.add(m);
			cluster.add(e);
		}
		// The first removal drops slot 0 and shifts the noise slot down, so the second removal
		// drops the noise slot.
		cluster.remove(0);
		cluster.remove(0);
		
	}

	/**
	 * Works like the mention variant, but clusters entities and wraps each group in a Cluster.
	 */
	public void runC(List<Entity> TestDocList,
			List<Cluster> clusters, String file, double eps,
			int minPts) throws Exception {
		this.eps = eps;
		this.minPts = minPts;
		
		BufferedReader ifh = new BufferedReader(new FileReader(file));

		int dSize = TestDocList.size();
		dMatrix = new BlockRealMatrix(dSize, dSize);

		for (int i = 1; i < TestDocList.size(); i++) {
			for (int j = 0; j < i; j++) {
				Entity e1=TestDocList.get(i);
				Entity e2=TestDocList.get(j);
				// Pairs of different types read no line and are never neighbours, so the file must
				// only hold same-type pairs, in the same order.
				if(!e1.type.equals(e2.type)) {
					// An infinite distance is never below eps, so entities of different types
					// never join a cluster.
					dMatrix.setEntry(i, j, Double.POSITIVE_INFINITY);
					continue;
				}
				String line = ifh.readLine().trim();
				double d = 1 - (Double.parseDouble(line));
				dMatrix.setEntry(i, j, d);
			}
		}
		ifh.close();
		
		Integer clID = 2;
		Integer i = 0;
		for (; i < TestDocList.size(); i++) {
			Entity doc = TestDocList.get(i);
			doc.clID = UNCLASSIFIED;
		}
		Integer index = 0;
		for (; index < TestDocList.size(); index++) {
			Entity doc = TestDocList.get(index);
			if (doc.clID == UNCLASSIFIED) {
				Expander<Entity> e = new Expander<Entity>();
				if (e.expandCluster(TestDocList, index, clID))
					clID++;
			}
		}
		for (Integer clusterIndex = 0; clusterIndex < clID; clusterIndex++)
			clusters.add(new Cluster());
		for (Integer docIndex = 0; docIndex < TestDocList.size(); docIndex++) {
			Entity doc = TestDocList.get(docIndex);
			List<Entity> s = clusters.get(doc.clID).entities;
			s.add(doc);
		}
		// Each noise entity becomes a Cluster of its own, added after the real clusters.
		List<Entity> noise = clusters.get(NOISE).entities;
		for(Entity e:noise){
			List<Entity> l=new ArrayList<Entity>();
			l.add(e);
			clusters.add(new Cluster(l));
		}
		clusters.remove(0);
		clusters.remove(0);
		
	}
	
	/**
	 * Same as runC, but returns each cluster as a plain list of entities.
	 */
	public void run(List<Entity> TestDocList,
			List<List<Entity>> clusters, String file, double eps,
			int minPts) throws Exception {
		this.eps = eps;
		this.minPts = minPts;
		
		BufferedReader ifh = new BufferedReader(new FileReader(file));

		int dSize = TestDocList.size();
		dMatrix = new BlockRealMatrix(dSize, dSize);

		for (int i = 1; i < TestDocList.size(); i++) {
			for (int j = 0; j < i; j++) {
				Entity e1=TestDocList.get(i);
				Entity e2=TestDocList.get(j);
				if(!e1.type.equals(e2.type)) {
					dMatrix.setEntry(i, j, Double.POSITIVE_INFINITY);
					continue;
				}
				String line = ifh.readLine().trim();
				double d = 1 - (Double.parseDouble(line));
				dMatrix.setEntry(i, j, d);
			}
		}
		ifh.close();
		
		Integer clID = 2;
		Integer i = 0;
		for (; i < TestDocList.size(); i++) {
			Entity doc = TestDocList.get(i);
			doc.clID = UNCLASSIFIED;
		}
		Integer index = 0;
		for (; index < TestDocList.size(); index++) {
			Entity doc = TestDocList.get(index);
			if (doc.clID == UNCLASSIFIED) {
				Expander<Entity> e = new Expander<Entity>();
				if (e.expandCluster(TestDocList, index, clID))
					clID++;
			}
		}
		for (Integer clusterIndex = 0; clusterIndex < clID; clusterIndex++)
			clusters.add(new ArrayList<Entity>());
		for (Integer docIndex = 0; docIndex < TestDocList.size(); docIndex++) {
			Entity doc = TestDocList.get(docIndex);
			List<Entity> s = clusters.get(doc.clID);
			s.add(doc);
		}
		List<Entity> noise = clusters.get(NOISE);
		for(Entity e:noise){
			List<Entity> l=new ArrayList<Entity>();
			l.add(e);
			clusters.add(l);
		}
		clusters.remove(0);
		clusters.remove(0);
		
	}
	
	// Get Epsilon Neighbours
	public LinkedList<Integer> getEpsNeighbors(Integer pointID) {
		// Since only the lower triangle is filled, the row holds distances to earlier points and
		// the column holds distances from later ones. For point 2 of 4, the code reads entries
		// (2,0), (2,1) and (3,2).
		double row[] = dMatrix.getRow(pointID);
		double col[] = dMatrix.getColumn(pointID);
		LinkedList<Integer> ans = new LinkedList<Integer>();
		// The point is placed first so that the caller can count it and then remove it.
		ans.addFirst(pointID);
		for (int i = 0; i < pointID; i++) {
			if (row[i] < eps)
				ans.addLast(i);
		}
		for (int i = pointID + 1; i < col.length; i++) {
			if (col[i] < eps)
				ans.addLast(i);
		}

		return ans;
	}

	/**
	 * Runs one cluster expansion using the outer instance's dMatrix, eps and minPts, writing
	 * labels into each item's clID.
	 */
	private class Expander<T extends Clusterable> {

		public boolean expandCluster(List<T> TestDocList,
				Integer pointID, Integer clID) {
			LinkedList<Integer> seeds = getEpsNeighbors(pointID);

			// A point with too few neighbours is marked NOISE for now; a later expansion can still
			// take it in as a border member.
			if (seeds.size() < minPts) {
				TestDocList.get(pointID).clID = NOISE;
				return false;
			} else {
				// Every seed gets this cluster's id, whatever its earlier label.
				for (Integer seedID : seeds)
					TestDocList.get(seedID).clID = clID;
				// The start point's neighbours are already seeds, so it is not expanded again.
				seeds.removeFirst();
				while (!seeds.isEmpty()) {
					Integer curr = seeds.getFirst();
					LinkedList<Integer> result = getEpsNeighbors(curr);
					// Only core points extend the cluster. Unclassified neighbours are queued for
					// expansion, while noise neighbours join as border members and are not queued.
					if (result.size() >= minPts) {
						for (Integer i = 0; i < result.size(); i++) {
							Integer resultP = result.get(i);
							if (TestDocList.get(resultP).clID == UNCLASSIFIED
									|| TestDocList.get(resultP).clID == NOISE) {

								if (TestDocList.get(resultP).clID == UNCLASSIFIED)
									seeds.addLast(resultP);

								TestDocList.get(resultP).clID = clID;
							}
						}

					}
					// The processed seed leaves the head of the queue; the loop ends when no
					// queued points remain.
					seeds.removeFirst();
				}

				return true;
			}
		}

	}

}
