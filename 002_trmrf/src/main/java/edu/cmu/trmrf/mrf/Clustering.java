package edu.cmu.trmrf.mrf;

import edu.cmu.lti.algorithm.FArrayD;
import edu.cmu.lti.algorithm.container.VecVecD;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.algorithm.math.FInformation;
import edu.cmu.lti.algorithm.math.rand.FRand;
import edu.cmu.lti.algorithm.nearest.EuclideanIndex;
import edu.cmu.lti.util.run.Counter;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.eva.Expectations;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.graph.Graph;
import edu.cmu.trmrf.graph.Section;
import edu.cmu.trmrf.mrf.feature.PathNode;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;

/**
 * Bottom-up agglomerative clustering of the entities of one section: each entity starts as its own
 * cluster, and the pair whose merge raises the objective most is merged until no merge gives a
 * positive gain.
 */
public class Clustering implements java.io.Serializable {
	
	public static class Cluster implements java.io.Serializable {
		
		public Entity.VEntity ve = new Entity.VEntity();
		double dObj = 0;
		double inc = 0;
		
		///////////////////////////////////// create root cluster
		public Cluster(Clustering c) {
			vExp.ensureCapacity(c.et.vAssign.size());
			for(AssignEx ax:c.et.vAssignEx) {
				PathNode n = ax.varEx.node;
				if(n.nStep==0)
					vExp.add(ax.o.est.expB);
				else // scale by the ratio of entity counts
					vExp.add(ax.o.est.expB.multiply((double)c.et.nEnt / n.et.nEnt));
			}
			// Root cluster: inc equals its whole objective because it has no children to subtract.
			eval(c);
			inc = dObj;
		}
		
		///////////////////////// create initial cluster	
		public VectorD vx = new VectorD();
		public Expectations.VExpectations vExp = new Expectations.VExpectations();
		public Cluster(Clustering c, Entity ent) {
			ve.add(ent);
			vExp.ensureCapacity(ent.et.vAssignEx.size());
			for(AssignEx ax:c.et.vAssignEx) {
				if(!ax.o.bFeature) {
					// A null slot keeps vExp aligned with c.et.vAssignEx, so vExp.get(ax.idx) in
					// eval finds the right entry.
					vExp.add(null);
					continue;
				}
				vExp.add(ent.getExp(ax));
			}
			eval(c);
			inc = dObj;
		}

		///////////////////////// create merge cluster
		public Cluster c1 = null;
		public Cluster c2 = null;
		public Cluster(Clustering c, Cluster c1, Cluster c2) {
			this.c1 = c1;
			this.c2 = c2;
			this.ve.addAll(c1.ve);
			this.ve.addAll(c2.ve);
			this.vExp.addAll(c1.vExp.plus(c2.vExp)); // accumulate exp
			eval(c);
			// Gain of a merge is the merged objective minus both children's objectives, so inc > 0
			// means merging beats keeping the pair apart.
			inc = dObj - (c1.dObj + c2.dObj);
		}
		
		///// evaluate current clustering, update vx / dObj / nF
		public int nF = 0; // nFeaturePassed
		/**
		 * The objective is a size-entropy penalty plus, for each passing feature, enu^2/(2*dem).
		 * For example, g=3, L1=1, dV=1, L2=1 gives enu=2, dem=2, term 1.0 when truncate shrinks g
		 * by L1.
		 */
		private void eval(Clustering c) {
			nF = 0;
			dObj = 0;
			
			//////////////////////// enthropy of cluster size
			dObj -= MRF.p.Lh * FInformation.enthropy((double)ve.size()/c.sec.vEnt.size());
				
			vx.reset(c.et.vAssignEx.size(), 0.0);
			for(AssignEx ax:c.et.vAssignEx) {
				if(!ax.o.bFeature)
					continue;
				Expectations exp = vExp.get(ax.idx);
				// Without bNegaFeature, only features with positive g count.
				if(exp==null || !MRF.p.bNegaFeature && exp.g <= 0)
					continue;
				
				double enu = FArrayD.truncate(exp.g, MRF.p.L1);
				// A feature truncated to zero adds nothing; the later features still count.
				if(enu==0) continue;
				nF++;				
				
				double dem = Math.abs(exp.dV) + MRF.p.L2;
				dObj +=  enu * enu / dem / 2 ;  // obj
				vx.set(ax.idx, enu / dem / 2 );
			}
		}
		
		//////////////////////// display results
		@Override
		public String toString() {
			return print();
		}
		public String print() {
			String s = String.format("dObj=%.1f\tinc=%.1f\tnE=%d nF=%d",
					dObj, inc, ve.size(), nF);
			// Merge nodes print only the statistics; entity names are listed at leaves.
			if(c1!=null) 
				return s;
			if( ve.size()<100 )
				return s + "\t[" + ve.getVS("name").join(",") + "]";
			return s+"\t[>100 entities...]";
		}
		public String printRecur() {
			StringBuffer sb = new StringBuffer();
			printRecur(sb, "");
			return sb.toString();
		}
		private void printRecur(StringBuffer sb, String indent) {
			sb.append(indent + print() + "\n");
			indent += "  ";
			if(c1!=null) {
				c1.printRecur(sb, indent);
			}
			if(c2!=null) {
				c2.printRecur(sb, indent);
			}
		}
	}
	
	private Cluster bestFinalC = null; // no merging as final
	/**
	 * Keeps the cluster with the highest dObj among those whose own gain was positive.
	 */
	private void checkBest(Cluster c) {
		if(c.inc <= 0) return;
		
		if(bestFinalC==null) 
			bestFinalC = c;
		else if(c.dObj>bestFinalC.dObj)
			bestFinalC = c;
	}
	
	public String print() {
		StringBuffer sb = new StringBuffer();
		for(Cluster c:vCluster) 
			c.printRecur(sb, "");
		return sb.toString();
	}
		
	@Override
	public String toString() {
		return print();
	}
	
	EuclideanIndex idx = new EuclideanIndex();
	VecVecD vvCluster = null;
	///////////////////////////// initialize clustering operations
	private void initClusterings() {
		vCluster = new VectorX<Cluster>(Cluster.class);		
		if(!et.bComp) { // initial clusters from the graph
			for(Entity e:sec.vEnt) 
				vCluster.add( new Cluster(this, e) );
		}else {
			idx.clear();
		}
		vvCluster = new VecVecD();
		// Lower-triangle cache of merge gains: entry (i,j) with i>j holds the gain of merging
		// clusters i and j, or null when it must be recomputed.
		vvCluster.setSizeLowerTriangle(vCluster.size());
	}
	
	//////////// get cluster
	private Cluster rltCluster = null;
	public Cluster getCompCluster(int i, int j) {
		// accumulate quantities  
		// & evaluate objective change of from a comp cluster
		rltCluster = new Cluster(this, vCluster.get(i), vCluster.get(j));
		return rltCluster;
	}
	/// retrieve or update inc map
	public Double getCompInc(int i, int j) {
		// The cache is lower-triangular, so only i>j is a valid index pair.
		if(i<=j) FSystem.die("expecting i>j");
		
		Double inc = vvCluster.get(i,j);
		if(inc==null) {
			Cluster c=getCompCluster(i, j);
			inc = c.inc;
			vvCluster.set(i,j,inc);
		}
		return inc;
	}
	
	//// current best merge
	int bestI, bestJ;
	double bestInc;
	private Cluster bestC = null;
	private void findBestMerge() {		
		// Integer division happens before the double conversion. With 5 clusters, 5*4/2 = 10
		// pairs.
		double nHypo = vCluster.size() * (vCluster.size()-1) /2;
		double pr = MRF.p.maxNumHypo/nHypo;
		bestInc = 0; // no merging as final
		for(int i=1;i<vCluster.size();i++)
			for(int j=0;j<i;j++) {
				// prob to select a root (when too many hypo)
				if(MRF.p.maxNumHypo <= 0|| pr >= 1|| FRand.drawBoolean(pr) ) {
					Double inc = getCompInc(i,j);
					if(inc <= bestInc) continue;
					
					// This rebuilds the cluster even on a cache hit; its inc must equal the cached
					// gain.
					Cluster c = getCompCluster(i, j);
					if(c.inc != inc)
						FSystem.die("inc mismatch");
					
					// avoid v.big clusters
					if( c.ve.size() > sec.vEnt.size()*0.66 ) {
						Learner.printf("avoid big clusters %d/%d\n", c.ve.size(), sec.vEnt.size());
						continue;
					}
					
					bestInc = inc;	
					bestC = c;
					bestI = i;
					bestJ = j;
				}
			}
	}
	
	private Counter counter = new Counter(100, '\n');
	private Graph graph;
	private Section sec;
	public EntType et;
	VectorX<Cluster> vCluster; 
	/**
	 * Replaces cluster j with the merged cluster, drops cluster i, and then invalidates the cached
	 * gains that involve j. This relies on j<i, so index j is unchanged by removing i.
	 */
	private void doMerge() {
		counter.step('m');
		
		//////////////////// merge the pair with most objective increase
		Cluster cBest = bestC;
		int i=bestI, j=bestJ;
		checkBest(cBest);

		// accept cluster j to be the new cluster
		vCluster.set(j, cBest);
		// remove cluster i 
		vCluster.remove(i);
		
		//////////////////// update: incLH and cluster index
		vvCluster.remove(i); // for (v)incLH
		// for cluster index
		for(VectorD v:vvCluster) 
			if(i < v.size() ) // caution: nan for entries originally not existed
				v.remove(i);
		// After the removal, every cached pair with the new cluster j is stale, so it is cleared
		// to force recomputation.
		for(int k=0; k<vCluster.size(); k++)	{
			if(k==j) continue;
			if(k<j)
				vvCluster.set(j, k, null);
			else 
				vvCluster.set(k, j, null);			
		}
	}
	
	
	/////////////////////////////////////////// main clustering loop
	public Cluster doClustering(Graph graph, EntType et) {
		this.et = et;
		this.graph = graph;
		this.sec = graph.vSect.get(et.id);
				
		bestFinalC = null;
		initClusterings();
		
		/////////////////// loop clustering to exhaust all
		while(vCluster.size() > 1 ) {			
			findBestMerge();
			
			/////////////////// stopping criteria
			if(bestInc <= 0) break; 
			
			/////////////////// merge
			doMerge();			
		} // while
		
		// Returns null when no merge ever had a positive gain.
		return bestFinalC;
	}
}
