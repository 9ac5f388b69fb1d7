/*
 * Trains an MRF over a set of sample graphs. initialize reads the task file, builds the MRF's path
 * trees and loads the graphs. optimize then passes this object as the function to an OWLBFGS
 * minimizer, which calls back evaluate. Each evaluate sets the parameters and scans the corpus in
 * batches through the MRF's before and on hooks. It then pairs the loss with the MRF's gradient in
 * an EvalLBFGS. Per-scan statistics collect in vETrain for printCorpusStats, and initialize must
 * run before optimize because evaluate reads vSample.
 */
package edu.cmu.trmrf;

import edu.cmu.lti.algorithm.FArrayD;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.algorithm.optimization.lbfgs.Interfaces;
import edu.cmu.lti.algorithm.optimization.lbfgs.OWLBFGS;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.eva.EvaTrain;
import edu.cmu.trmrf.graph.Graph;
import edu.cmu.trmrf.mrf.MRF;

import java.io.BufferedReader;
import java.io.BufferedWriter;

public class Optimizer implements Interfaces.IFunction {

	public MRF mrf = null;
	VectorX<Graph> vSample=null;
	public Learner.Param p1 = new Learner.Param(MRF.class);
	Interfaces.EvalLBFGS eva = null;
	protected static HtmlPage thT=null;  
	private int iT=0;
	
	int nSample=0, iScan;
	protected static HtmlPage thC=null;
	public EvaTrain eTrain=null;
	public VectorX<EvaTrain> vETrain = new VectorX<EvaTrain>(EvaTrain.class);
	
	private OWLBFGS lbfgs = null;
	
	public Optimizer(MRF mrf, HtmlPage thT) { 
		// thT is static, so constructing another Optimizer replaces the page that every instance
		// writes to.
		this.mrf = mrf;  Optimizer.thT=thT;
		// lbfgs is built only in LBFGS mode; the LBFGS branch of optimize needs it non-null, and
		// finishup prints its history only when there is one.
		if (MRF.p.updateMode.equals(Param.EUpdateMode.LBFGS))  lbfgs = new OWLBFGS();
	}
													
	
	/*-------------------SGD--------------------------*/
	private int callSGD() {
		 
		return 0;
	} 
	public void returnDir(double[] dir) {
		mrf.setDir(dir);
	}
	  
	@Override
	public Interfaces.EvalLBFGS evaluate(double[] x, boolean bInduce) { // for LBFGS
		mrf.bInduction=bInduce;
		mrf.setParameters(x); 
		EvaTrain evaC=evaluateCorpus();   
		
		int dim=mrf.getNumFeature();
		// The feature count is read after the scan, so x is padded to it before being paired with
		// g0.
		x= FArrayD.extend(x, dim);
		double[] g0 = mrf.getG0();
		// With a loss mode other than CD or PLL, obj stays null.
		Double obj=null;
		if (MRF.p.lossMode.equals(Param.ELossMode.CD))
			obj=evaC.lossCD; 
		else if (MRF.p.lossMode.equals(Param.ELossMode.PLL)) 
			obj=evaC.lossCLL;
		eva = new Interfaces.EvalLBFGS(x, obj, g0, MRF.p.L1, MRF.p.L2);
		
		eva.scaleDown(1.0/mrf.sch.nInstAssign);	// make reporting value small
		Learner.printf("\t%s", eva.toStringE(5)); 
		return eva; 
	} 
	
	public void finishup() {
		if (lbfgs != null) lbfgs.printHistory(thT.extPage(".dir"), mrf.getParameterNames());
		for (Graph graph: vSample) 
			graph.print(thT, mrf.sch);
	}
	public void initialize() {
	 	if (!loadTask()) throw new IllegalStateException("cannot read the task file " + MRF.p.dataFolder + MRF.p.taskFile);
	 	iScan = 0; 
	}
	
	/**
	 * only for binary data. generate samples
	 */
	protected void loadBinaryData(String file) {
  		Learner.printf("creating data from "+file+"\n");
				
		vSample = new VectorX<Graph>(Graph.class);
		Graph eg = new Graph(mrf.sch); 
		eg.loadBinary(MRF.p.dataFolder+file);  
		vSample.add(eg);
		Learner.printf("... done\n");
	}
	
	protected void loadAlchemyData(String dbFiles) {
		Learner.printf("loading DB=" +dbFiles+ "\n");  
		// Each comma-separated name is resolved against dataFolder, and sch.count runs once after
		// all graphs are loaded.
		String[] vf = dbFiles.split(","); 
		vSample = new VectorX<Graph>(Graph.class);
		for (String fn : vf) {
			System.out.print(" "+fn);   
			Graph graph = new Graph(mrf.sch);
			graph.loadAlchemy(MRF.p.dataFolder+fn); 
			vSample.add(graph);
		}
		mrf.sch.count();
		Learner.printf("... done\n");  
	}
	/**
	 * The first line of the task file lists the comma-separated DB files;
	 * the following lines up to a line starting with '#' are type definitions.
	 * @return false if the task file cannot be opened
	 */
	public boolean loadTask() {		   
		Learner.printf("loading task=" +mrf.p.taskFile+ "\n");
		
		BufferedReader brTask=FFile.newReader(mrf.p.dataFolder+mrf.p.taskFile);
		if (brTask==null) return false;
 
		String dbFiles = FFile.readLine(brTask); 
		
		String line = null;
		// read type lines until a '#' line
		while ((line=FFile.readLine(brTask))!=null && !line.startsWith("#")) {
			mrf.sch.parseAlchemyTypeLine(line); 
		}  
		FFile.close(brTask);  
		mrf.creatPathTrees();
		
		switch (MRF.p.dataForm) {
			case binary: loadBinaryData(mrf.p.taskFile); break;
			case alchemy: loadAlchemyData(dbFiles); break; 
		}  
		mrf.extendX(); 
		mrf.setParamScalingFactors(); 
		for (Graph g: vSample) {
			g.addEntityNeighbors();
			g.report(); 
		}
		
		// Only the first graph becomes mrf.graph and receives the entity attributes, and
		// evaluateCorpus runs its transductive test on that same graph.
		mrf.graph = vSample.get(0);	 
		mrf.graph.loadEntityAttributes(MRF.p.dataFolder+mrf.p.taskFile);
		
		System.out.println(FSystem.memoryUsage()); 
		return true;
	} 	
		
	private void beforeBatch() {
		nSample = 0;	  
		mrf.beforeBatch();
		for (Graph g: vSample) 
			g.syncStructure();
	} 
	private void onBatch() {
		mrf.onBatch();	nSample = 0;
	}  

	protected EvaTrain evaluateCorpus() {
		iScan++;			mrf.iScan = iScan; 
		if (MRF.p.dbg>=1) Learner.printf("scanCorpus "+iScan+" ...\n");
		if (thC!=null) thC.title="train.C"+iScan;   
		mrf.beforeCorpus();
		beforeBatch(); 
		// With batchSize 2 and 5 samples, onBatch fires after samples 2 and 4, and the trailing
		// check fires it for sample 5. With 4 samples, the check at sample 4 skips beforeBatch and
		// nSample stays 0, so no empty batch is flushed.
		for (int iSent=0; iSent < vSample.size(); iSent++) { 
			nSample++; 
			mrf.evaluate(vSample.get(iSent));
			if (nSample >= MRF.p.batchSize) {
				onBatch();
				if(iSent < vSample.size() - 1)
					beforeBatch(); 
			} 
		} 
		if (nSample>0) onBatch();
		mrf.onCorpus();
		
		eTrain = mrf.getEvaCorpus();
		eTrain.id=iScan; 
		
		eTrain.evaTest=
			vSample.get(0).testTransductive();  
		
		if (MRF.p.bPrintEachIter) {
			// thC is assigned only here, so the title set at the start of the next scan renames
			// the page from this scan, and stays unused when per-iteration printing is off.
			thC = thT.extPageFolder(".S"+iScan, "scans");   
			mrf.printFe(thC.extPage(".Fe")); 
			vSample.firstElement().print(thC, mrf.sch);
			thC.close(); 
		}
		
		vETrain.add(eTrain);
		return eTrain;
	}
	/**
	 * after each task, this function can be called to print training statistics
	 */
	public void printCorpusStats(HtmlPage thT)  {
		// With no recorded scans, the method returns before scans.txt is created.
		if (vETrain.size()==0) return;
		BufferedWriter bw = thT.extFile("scans.txt");
        
	    thT.addCode("<br>");
	    
	    String title = EvaTrain.title();
	    FFile.write(bw, title+"\n");  
	   	thT.newTable("Scans", title);
		for (EvaTrain stat: vETrain) {
			String row=stat.print();   
			thT.addRow(row);
			FFile.write(bw, row+"\n");  
		} 
		FFile.close(bw);
		thT.endTable();
	}
	
	
	public int optimize(boolean bInduce) { 
		int it = 0;
		switch (MRF.p.updateMode) {
		case LBFGS:
			// The minimizer starts from the MRF's current parameters, and its returned iteration
			// count becomes the result.
			it += lbfgs.minimize(this, null, 
					mrf.getParameters(), bInduce);
			break;
		case SGD:
			it += callSGD();
			break;
		} 
		return it;
	}

}
