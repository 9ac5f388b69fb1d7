/*
 * Holds the model's static structure: the schema, the data graph, a path tree per entity type, the
 * extended variables and assignments built from path nodes, and the feature list with its flat
 * parameter layout. Calls must come in order. creatPathTrees fills vNode and links twins, then
 * extendX builds vVarEx and vAsEx, whose ids the features' iAx fields index. With MRF.p.bBias,
 * entity-type biases take the first slots of the parameter vector and feature weights follow,
 * offset by the number of types. mFePosition maps each normalized FeatureS to its feature id, so a
 * feature is not added twice.
 */
package edu.cmu.trmrf.mrf;

import edu.cmu.lti.algorithm.FArrayD;
import edu.cmu.lti.algorithm.container.MapXI;
import edu.cmu.lti.algorithm.container.MapXX;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorS;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.tools.visualize.graphviz.Digraph;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.graph.Graph;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.FeatureEx;
import edu.cmu.trmrf.mrf.feature.FeatureS;
import edu.cmu.trmrf.mrf.feature.PathNode;
import edu.cmu.trmrf.mrf.feature.PathTree;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Schema;
import edu.cmu.trmrf.schema.Variable;
import edu.cmu.trmrf.schema.VariableEx;

/** static info in MRF: schema, static data graph, and features */
public class MRFStatic implements java.io.Serializable
{
	// ================ static info set from outside ================
	public Schema sch = new Schema(); 
	public Graph graph=null;
	
	public int iStage=-1; // current stage for training
	public int iScan=-1; // current scan for training 
	
	// ================ static info converted from outside  ================
	public VectorX<FeatureEx> vFeatureEx = new VectorX<FeatureEx>(FeatureEx.class);
	public VectorX<Feature> vFeature= new VectorX<Feature>(Feature.class);
	public VectorX<Variable> vVarH = new VectorX<Variable>(Variable.class); // list of h (hidden variables)
	// static dependency path tree used in CRF and MRF: RV dependency tree, used for sparser extended MRF
	public VectorX<PathTree> vTree = new VectorX<PathTree>(PathTree.class); 
	public VectorX<PathNode> vNode = new VectorX<PathNode>(PathNode.class); //all the path nodes
	public VariableEx.VVariableEx vVarEx=new VariableEx.VVariableEx(); // extended random variables
	public AssignEx.VAssignEx vAsEx=new AssignEx.VAssignEx(); //extended assignment
	public Assign.VAssign vAssign=new Assign.VAssign();   // assignment
	
	// rebuild extended variables and assignments from the current path nodes
	public void extendX()
	{
		// Ids are taken from vVarEx.size() and vAsEx.size(), so clearing restarts the numbering at
		// zero.
		vVarEx.clear();
		vAsEx.clear();
		for(Variable var : sch.vVar) {
			extendVar(var);
		}
	}	
	
	/** extend one random variable */
	public void extendVar(Variable var)
	{
		for(PathNode n : vNode) {
			if(n.et != var.et) continue;
			// Each path node of the variable's entity type gets one extended copy, indexed within
			// the node by n.vVarEx.size(). extendValue later fetches it by assign.var.idx, so that
			// index must match the variable's position in the schema order.
			VariableEx varx=new VariableEx(vVarEx.size(),var.type,n,n.vVarEx.size(),var);
			vVarEx.add(varx);
			n.vVarEx.add(varx);
			// A zero-step node is the tree root, so var.x is the copy that stands for the variable
			// itself.
			if(n.nStep==0) var.x=varx;
		}
		// Assignments are extended only after every node has this variable's VariableEx, because
		// extendValue looks those up.
		for(Assign assign : var.vAssign) {
			extendValue(assign);
		}
	}	
	
	/** extend one assignment */
	private void extendValue(Assign assign) {
		for(PathNode n : vNode) {
			if(n.et != assign.var.et) continue;
			EntType etRoot=n.tree.root.et;
			VariableEx varx=n.vVarEx.get(assign.var.idx);
			// Each AssignEx gets a global id from vAsEx and a second index within its root entity
			// type's vAssignEx.
			AssignEx ax=new AssignEx(vAsEx.size(), etRoot.vAssignEx.size(), n, varx, assign);
			if(n.nStep==0) assign.x=ax;
			vAsEx.add(ax);
			etRoot.vAssignEx.add(ax);
			n.vAssignEx.add(ax);
			n.viAssign.add(ax.id);
		}
	}
	
	/** build connection between twin nodes */
	public void setTwinNodes(){
		for(PathTree t : vTree) {
			for(PathNode n : t.vNode) {
				// The tree is looked up by n.et.id, which relies on vTree being filled in
				// entity-type id order, as creatPathTrees does.
				PathTree t1=vTree.get(n.et.id);
				PathNode n1=t1.getNodeByReversedPath(n);
				// Every twin pair is reached twice, once from each side, and the second visit must
				// find the same mutual link or the run stops.
				if(n1.twin != null) {
					if(n1.twin != n || n.twin !=n1) {
						FSystem.die("inconsistent twin node assignment");
					}
				} else {
					n1.twin=n;
					n.twin=n1;
				}
			}
		}
		for(int i=0; i<vNode.size(); i++) {
			PathNode n=vNode.get(i);
			// This reads n.twin.id, so every node must have been given a twin above.
			Learner.printf("%d)\t%s\ttwin=%d\n", n.id, n.nameS, n.twin.id);
		}
	}
	
	private void printLengthDistribution() {
		VectorI vCount=new VectorI();
		// Counts nodes by path length. For example, steps 0,1,1,2 give counts 1,2,1.
		for(PathNode n: vNode) vCount.plusOnE(n.nStep, 1);
		Learner.printf("[length distribution] "+vCount.joinIndexed()+"\n");
	}
	
	/** create path tree for each ent type */
	public void creatPathTrees() {
		vNode.clear();
		for(EntType et : sch.vEntType) {
			et.tree.createPathTree(MRF.p.maxStep);
			vTree.add(et.tree);
			vNode.addAll(et.tree.vNode);
		}
		// Node ids are reassigned across all trees in the order they were collected.
		for(int i=0; i<vNode.size(); i++) {
			vNode.get(i).id=i;
		}
		setTwinNodes();
		printLengthDistribution();
	}

	public VariableEx getVarEx(int iVarEx) {
		if(iVarEx==-1) return null;
		return vVarEx.get(iVarEx);
	}
	protected int getVarExSecXID(int iVEx) {
		if(iVEx < 0) return -1;
		return vVarEx.get(iVEx).varID.iN;	
	}

	
	// ================ set parameters ===================
	public int getNumFeature() {
		if(MRF.p.bBias) {
			// Example: with 3 entity types and 10 features there are 13 parameters.
			return vFeature.size()+sch.vEntType.size();
		} else return vFeature.size();
	}
	
	public void setParameters(double[] x) {
		// An empty vector leaves all weights and biases unchanged.
		if(x.length == 0) return;
		int dim=getNumFeature();
		x=FArrayD.extend(x, dim);
		if(MRF.p.bBias) {
			int nEt=sch.vEntType.size();
			// Entity type et reads slot et.id and feature f reads slot f.id+nEt. With nEt=3,
			// feature 0 reads x[3].
			for(EntType et : sch.vEntType) et.bias=x[et.id];
			for(Feature f : vFeature) f.w=x[f.id+nEt];
		} else {
			for(Feature f : vFeature) f.w=x[f.id];
		}
	}
	
	public void setDir(double[] dir) {
		if(dir.length == 0) return;
		int dim=getNumFeature();
		dir=FArrayD.extend(dir, dim);
		if(MRF.p.bBias) {
			int nEt=sch.vEntType.size();
			// The bias slots are skipped, so biases get no direction.
			for(Feature f : vFeature) f.dir=dir[f.id+nEt];
		} else {
			for(Feature f : vFeature) f.dir=dir[f.id];
		}
	}
	
	public double[] getParameters() {
		int dim=getNumFeature();
		double[] x=new double[dim];
		if(MRF.p.bBias) {
			int nEt=sch.vEntType.size();
			// Uses the same layout as setParameters, so their outputs and inputs line up slot for
			// slot.
			for(EntType et : sch.vEntType) x[et.id]=et.bias;
			for(Feature  f : vFeature) x[f.id+nEt]=f.w;
		} else {
			for(Feature  f : vFeature) x[f.id]=f.w;
		}
		return x;
	}
	public VectorS getParameterNames() {
		VectorS vs=new VectorS();
		if(MRF.p.bBias) {
			// Names follow the slot order of getParameters, provided et.id and f.id match the list
			// positions.
			for(EntType et : sch.vEntType) {
				vs.add(et.name+".bias");
			}
		}
		for(Feature  f : vFeature) {
			vs.add(f.getNameS());
		}
		return vs;
	}
	
	
	// ================== sufficient statistics ===================
	public double[] getG0() {
		if(MRF.p.bBias) {
			int nEt=sch.vEntType.size();
			int dim=nEt+vFeature.size();
			double[] g0=new double[dim];
			// Each entry is the negated statistic: a bias slot uses the type's expC.g and a
			// feature slot uses f.getG0().
			for(EntType et : sch.vEntType) g0[et.id]=-et.est.expC.g;
			for(Feature f : vFeature) g0[f.id+nEt]=-f.getG0();
			return g0;
		} else {
			int dim=vFeature.size();
			double[] g0=new double[dim];
			for(Feature f : vFeature) g0[f.id]=-f.getG0();
			return g0;
		}
	}

	// ================= lazy induction of new factors =====================
	public MapXX<FeatureS,MRFInduce.Proposal> mProp = new MapXX<FeatureS,MRFInduce.Proposal>(FeatureS.class, MRFInduce.Proposal.class);

	// it seems there is no need to remove a factor in our implementation
	public void removeFactor(Feature fa) {
		FSystem.dieNotImplemented();
		for(int i=fa.ibEx; i<fa.ieEx; i++) removeFactorEx(vFeatureEx.get(i));
	}	
	public void removeFactorEx(FeatureEx fa) {}

	
	public MapXI<FeatureS> mFePosition = new MapXI<FeatureS>(FeatureS.class); // FeatureS ==> Feature id
	public Feature tryAddFactor(EntType sec, Feature.EFType type, int ifr, int ifr1, int ito) {
		FeatureS f=new FeatureS(sec,type,ifr,ifr1,ito);
		// Normalizing first makes the same pair in either order produce one key. If it is already
		// known, the existing feature is returned and bAddFaSucc stays false.
		f=normalizeFeatureOn(f);		
		bAddFaSucc=false;
		Integer iF=mFePosition.get(f);
		if(iF != null) return vFeature.get(iF);
		bAddFaSucc=true;
		return addFeature(f);
	}
	public Feature addFeature(FeatureS fS, double g) {
		Feature f=addFeature(fS);
		f.est.expB.g=g;
		return f;
	}
	
	public boolean bAddFaSucc=false;
	public Feature addFeature(FeatureS fS) {
		VectorX<FeatureS> vf=getDerivedFeatures(fS);
		// The first derived entry is the input itself, after normalization.
		fS=vf.get(0);
		// The new feature's extended copies are appended to vFeatureEx from its current size, one
		// for each derived form.
		Feature f=new Feature(vFeature.size(), fS, vFeatureEx.size(), vf.size());
		f.iCorpus=iScan;
		vFeature.add(f);
		fS.et.vFeature.add(f);

		for(FeatureS fD : vf) {
			FeatureEx fx=new FeatureEx((MRF) this, vFeatureEx.size(), fS.et.vFeatureEx.size(), fD, f, fD.equals(fS));
			// Every derived form maps to the same feature id, so a lookup through either twin
			// orientation finds this feature.
			mFePosition.put(fD, f.id);

			vFeatureEx.add(fx);
			fS.et.vFeatureEx.add(fx);
			pushFeatureX(fx.iAx1, fx);
			pushFeatureX(fx.iAx2, fx);
		}
		nNewFactor++;
		return f;
	}
	
	private void pushFeatureX(int iAx, FeatureEx fx) {
		// An unused slot has the value -1.
		if(iAx == -1) return;
		AssignEx ax=vAsEx.get(iAx);
		// Only assignments on node index 0 collect extended features in their vfx list, which
		// mean-field inference reads as the factors touching that assignment.
		if(ax.varEx.node.idx != 0) return;
		ax.o.vfx.add(fx);
	}	
	
	public void setNInstantiation(FeatureS f) {}
	
	public int nNewFactor=0;
	/** derived features: the feature itself and its counterpart found through twin path nodes */ 
	public VectorX<FeatureS> getDerivedFeatures(FeatureS f) {
		VectorX<FeatureS> vf=new VectorX<FeatureS>(FeatureS.class);
		vf.add(f);
		if(f.iAx3 != -1) {
			FSystem.die("not using A3 features for now");
		}
		if(f.iAx2 != -1) {
			AssignEx ax1=vAsEx.get(f.iAx1);
			AssignEx ax2=vAsEx.get(f.iAx2);
			PathNode n1=ax1.node;
			PathNode n2=ax2.node;
			// A pairwise feature spanning two nodes needs one end at a root. Its counterpart is
			// the same pair seen from the other end's tree, through the twin node, with the ids
			// passed as (ax2_, ax1_).
			if(n1 != n2) {
				AssignEx ax1_=null, ax2_=null;
				if(n1.nStep==0) {
					ax1_=ax2.getTwinNodeAs(ax1); ax2_=ax2.getRootNodeAs(ax2);
				} else if(n2.nStep==0) {
					ax2_=ax1.getTwinNodeAs(ax2); ax1_=ax1.getRootNodeAs(ax1);
				} else {
					System.err.print("error");
				} 
				FeatureS f1=new FeatureS(f.et,f.type, ax2_.id, ax1_.id, -1);
				// The counterpart's entity type becomes that of whichever new assignment differs
				// from f.et.
				if(ax1_.o.var.et != f.et) f1.et=ax1_.o.var.et;
				if(ax2_.o.var.et != f.et) f1.et=ax2_.o.var.et;
				// The counterpart is kept only if it differs, so a pair that maps onto itself
				// yields one entry.
				if(f1.compareTo(f) != 0) vf.add(f1);
			}
		}
		for(FeatureS f1 : vf) normalizeFeatureOn(f1);
		return vf;			
	}
	

	/** the net as a Graphviz graph; MRFDraw draws it */
	protected Digraph toGraph() { return null; }

	public void report() {
		Learner.printf("\n\tMRF>>>>  |Fe|=%d |Fex|=%d |mProp|=%d ",
				vFeature.size(), vFeatureEx.size(), mProp.size());
		Learner.printf("\n  #path=%d |varEx|=%d |asEx|=%d", vNode.size(),
			 vVarEx.size(), vAsEx.size());
		sch.report();
		Learner.printf("\n");
	}



	/** normalize feature according to iAx definition */
	public static FeatureS normalizeFeatureOn(FeatureS f) {
		if(f.iAx3 != -1)  FSystem.dieShouldNotHappen();
		else if(f.iAx2 != -1) {
			// Example: iAx1=7 and iAx2=3 become 3 and 7. Equal ids stop the run.
			if(f.iAx1 > f.iAx2) {int tmp=f.iAx1; f.iAx1=f.iAx2; f.iAx2=tmp; }
			else if(f.iAx1==f.iAx2) FSystem.die("f.iS1==f.iS2");
		}
		return f;
	}

}
