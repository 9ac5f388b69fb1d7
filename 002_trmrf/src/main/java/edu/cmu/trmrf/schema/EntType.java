/*
 * Describes one entity type in the schema: its variables, their values, its features and feature
 * instances, the relations into and out of it, and a path tree built at construction.
 * beforeCorpus, beforeBatch, onBatch and onCorpus reset or fold statistics for the type's
 * estimator and pass the same phase down to the values, variables and features it owns. onBatch
 * calls updateWeights unless the update mode is LBFGS, and updateWeights changes nothing for SGD
 * or SMD. The printing helpers turn value positions or score vectors into HTML fragments for
 * reports.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.MapII;
import edu.cmu.lti.algorithm.container.MapSI;
import edu.cmu.lti.algorithm.container.VecMapID;
import edu.cmu.lti.algorithm.container.VectorD;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.html.EColor;
import edu.cmu.lti.util.html.FHtml;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.trmrf.Param;
import edu.cmu.trmrf.eva.Estimator;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.FeatureEx;
import edu.cmu.trmrf.mrf.feature.PathNode;
import edu.cmu.trmrf.mrf.feature.PathTree;

import java.io.Serializable;

// Configuration Node (of a configuration tree)
// EntType: Entity Type. handle feature template
public class EntType implements Serializable, Interfaces.IGetStrByStr
{
	private static final long serialVersionUID = 2008042701L;

	/**
	 * The text ends with a newline, so consecutive types print one per line.
	 */
	@Override
	public String toString()
	{	return id+")"+name+"\t"+est.toString()+"\n";	}

	@Override
	public String  getString(String key) {
		if		(key.equals("name"))   return name;
		else if	(key.equals("nameS"))  return nameS;
		else return null;
	}

	public EntType   	 	   twin     = null;
	public Relation.VRelation vRelationTo = new Relation.VRelation();
	public Relation.VRelation vRelationFrom = new Relation.VRelation();

	public Assign.VAssign  vAssignH  = new Assign.VAssign(); // assignment as hidden variable
	public Variable.VVariable vVar   = new Variable.VVariable();
	public Assign.VAssign     vAssign = new Assign.VAssign();
	public Feature.VFeature   vFeature = new Feature.VFeature(); // feature on the entity
	public FeatureEx.VFeatureEx vFeatureEx = new FeatureEx.VFeatureEx(); // featureEx on the entity
	public AssignEx.VAssignEx   vAssignEx  = new AssignEx.VAssignEx();

	public String  name;			// long name
	public int 	   id    = -1;
	public PathNode       e = null;     // with back pointer to subentity,edge;
	public boolean         bSparse;

	/**
	 * Headers in the same order as the columns written by print.
	 */
	public static String getTitle()
	{	return "id\t"+"name\t"+"bComp\t"+"bSparse\t"+"#Var\t"+"#As\t"+"#Fe\t"+"bias";	}

	public String print() {
		return String.format("%d\t%s\t%b\t%b\t%d\t%d\t%d\t%.3f", id, name, bComp, bSparse,
						vVar.size(), vAssign.size(), vFeature.size(), bias
						);
	}

	/**
	 * Returns null for every input.
	 */
	public Integer  reverseState(int idxE, AssignEx asX2)
	{  return null;
	}

   public Schema       net = null; // with back-pointer
   public PathTree  tree= null;
   public Estimator est = new Estimator();
   public int 		nPhase; // How many phases does the model have?

   /**
    * The path tree is built from net and this, so net is assigned first. vETC is created only for
    * compositional types and stays null otherwise.
    */
   public EntType(Schema net_, int id_, String name_, String nameS_, boolean bComp_, boolean bSparse_) {
	  net=net_;  id=id_; bComp= bComp_;
	  name = name_; nameS=nameS_;
	  bSparse=bSparse_;
	  tree = new PathTree(net, this);
	  if (bComp) vETC = new VectorX<EntType>(EntType.class);
   }

   /** Called before Train with training data */
   public void onTrain() {
   }

   /**
    * Returns the index the variable received in vVar. For example, the third variable added gets
    * 2.
    */
   public int addVar(Variable var)
   {
	  vVar.add(var);
 	  return vVar.size()-1;
   }

   public VectorX<EntType>   vETC= null; // contained entity type of composition type

   public MapII  	 mCountSectNei = new MapII(); // Neighborhood Count-Section: <neighb count, section id>
   public boolean        bComp;			// Whether compositional entity type
   public MapSI    miVar= new MapSI();	// variable location
	public double    bias    = 0;
	public String    nameS;
   //---------- Called once per corpus --------------
	public void beforeCorpus() {
		// nFrameC is reset here because onCorpus hands it to the value and variable estimators.
		nFrameC=0; est.beforeCorpus();
		for (Assign st:vAssign) st.est.beforeCorpus();
		for (Variable var:vVar) var.beforeCorpus();
		for (Feature fa:vFeature) fa.beforeCorpus();
	}

	public VecMapID vmdG = new VecMapID();
	public int nEnt =0;
	public int nInstVar=0;
	public double  dInstantiation=0.0;
	public void beforeBatch()
	{
		// vmdG keeps its entries but has their contents cleared at the start of each batch.
		est.beforeBatch(); vmdG.clearElements();
		for (Assign st:vAssign) st.est.beforeBatch();
		for (Feature fa:vFeature) fa.beforeBatch();
	}

	/**
	 * Value and variable estimators receive nFrameC, while feature estimators receive nEntC; nEntR
	 * is not read.
	 */
	public void onCorpus(int nEntC, int nEntR) {
		for (Assign as:vAssign)      as.est.onCorpus(nFrameC);
		for (Variable var:vVar)      var.onCorpus(nFrameC);
		for (Feature f:vFeature)     f.est.onCorpus(nEntC);
	}

	public boolean 	bUpdate =true;
	public int nFrameC=0;

  //---------- Called per frame ------------
	private void setHvMF(int i_asAc, int i_asO, double d_y, double dY) { }

  	private void getHvMF() {   }

	/**
	 * Bernoulli variance of a probability d; for example, 0.3 gives 0.3 × 0.7 = 0.21.
	 */
	private double variance(double d)
	{	return d*(1-d);	}

  // neither update mode applies any weight change here
  public void updateWeights()
   {
	  if (MRF.p.updateMode.equals(Param.EUpdateMode.SGD)) { }
	  else if (MRF.p.updateMode.equals(Param.EUpdateMode.SMD)) { }
   }

    public void printState(StringBuffer sb, VectorI vidx, EColor c)
    {
       // Appends each index followed by its value name on background colour c; every index must be
       // valid in vAssign.
       for (int idx: vidx)
    	 sb.append(idx+FHtml.addBG(vAssign.get(idx).name, c));
    }

    public void printLabel(StringBuffer sb, VectorI viY)
    {
       // The i-th entry of viY is a value position within the i-th variable, so viY must not be
       // longer than vVar. The output shows the value's global id, not that position.
       for (int i=0; i<viY.size(); i++)
       {   Variable var = vVar.get(i);
    	   Assign st = var.vAssign.get(viY.get(i));	   
    	   sb.append(String.format("%d<b>%s</b>=1 ", st.id, st.name));
       }
    }

    public void printE(StringBuffer sb, VectorD vd)
    {
    	for (int i=0; i<vd.size(); i++) {
    		double d = vd.get(i);
    		// Scores below MRF.p.thChartMinSignal are left out, so only the stronger values
    		// appear.
    		if (d<MRF.p.thChartMinSignal) continue;
    		sb.append(getStateName(i, d));    		
    	}
    }
    
    /**
     * i indexes vAssign across the whole type. The score is printed to two decimals here and to
     * three in getStateName3.
     */
    public String getStateName(int i, double d) 
    {
    	Assign st= vAssign.get(i);
	    return String.format("%d<b>%s</b>(%.2f) ", i, st.name, d);
    }

    public String getStateName3(int i, double d) 
    {
    	Assign st= vAssign.get(i);
	    return String.format("%d<b>%s</b>(%.3f) ", i, st.name, d);
    }

    public void induceVariable(MRF net){}

	// Report the status of the factor
    public void report()
	{	Learner.printf("\n [%s] |vVar|=%d |vAs|=%d  |vFe|=%d |vFex|=%d", name, vVar.size(), vAssign.size(),
			                vFeature.size(), vFeatureEx.size());
	}

	/**
	 * Value statistics are folded in by each Assign.onBatch, which also refreshes dWL1, before any
	 * per-batch weight update is attempted. Under LBFGS no per-batch update is made.
	 */
	public  void onBatch() {
		est.onBatch();
		for (Feature fa:vFeature) fa.est.onBatch();
		for (Assign st:vAssign) st.onBatch();
		if (!MRF.p.updateMode.equals(Param.EUpdateMode.LBFGS))  updateWeights();
	}

}
