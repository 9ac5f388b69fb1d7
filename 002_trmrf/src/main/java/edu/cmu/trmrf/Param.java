/*
 * Reads an MRF learner's run settings from the inherited parameter store into public fields and
 * builds a short code string that summarizes the chosen settings. The constructor hands MRF.class
 * to the base class and then calls parse, which loads an optional naming map and runs the section
 * readers in a fixed order: training, tree/RMN, feature induction, variational inference, loss,
 * optimization, inference and visualization. Five of these readers return fragments that parse
 * joins, with cSep between sections, into code. Other code reads the public fields after
 * construction.
 */
package edu.cmu.trmrf;

import edu.cmu.lti.algorithm.container.MapSS;
import edu.cmu.lti.tools.visualize.graphviz.Tags;
import edu.cmu.trmrf.mrf.MRF;
import edu.cmu.trmrf.mrf.MRFDraw;

import java.io.Serializable;

public class Param extends edu.cmu.lti.util.run.Param implements Serializable {
  private static final long serialVersionUID = 2008042701L;
  public enum EPropaMode { sweep, flooding, widthFirst, mostChanged, mostChanged1 };
  public enum EUpdateMode { LBFGS, SGD, SMD };
  public enum EApproxMode { MF, LBP_SPD, NN };
  public enum EHInfer { Hard, In, Soft };
  public enum EHMode {
    B,
    M};
  public enum ELossMode { PLL, CD };
  public String trueModel=null;
  /**
   * Static and shared by every instance; parse puts it between the training, structure/induction
   * and loss sections of code.
   */
  public static String cSep="/";
  public double trainRate = 0.1;
  public boolean bPositiveRelationOnly=true;
  public boolean bOnline;
	/**
	 * Field initializers run after super(...) returns and before parse() in this body, so any
	 * default passed to a getX call in parse wins over a field's initializer, for example
	 * trainRate ends up 0.9 rather than 0.1.
	 */
	public Param() {
    super(MRF.class);
    parse();
  }
  /**
   * The fragment starts with taskFile followed by trainRate at one decimal. With taskFile "t" and
   * defaults this gives "t0.9"; sampled negatives with ratio 2 give "t0.9_NA2.0", and self
   * combination adds "_SC". A null taskFile is concatenated as the text "null".
   */
  public String parseTrain() {
    taskFile= getString("taskFile", null);
    // Enum.valueOf throws IllegalArgumentException when the configured name matches no constant;
    // the same holds for every enum read below.
    dataForm= LearnerRMN.EDataForm.valueOf(getString("dataForm",LearnerRMN.EDataForm.alchemy.name()));  
    dataFolder= getString("dataFolder", null);
    trueModel= getString("trueModel", null);
    
    bOnline= getBoolean("bOnline", false);
    dbgTrain= getInt("dbgT", 0);
    dbgInfer= getInt("dbgInfer", 0);
    dbgInduce= getInt("dbgInduce",0);
    
    bShrinkVar= getBoolean("bShrinkVar", false);
    bWeightAvg= getBoolean("bWeightAvg", false);
    batchSize= getInt("batchSize", 20);
    bAllowSelfComb= getBoolean("bAllowSelfComb", false);
    bNegaLiteral= getBoolean("bNegaLiteral", false);
    trainRate = getDouble("trainRate", 0.9);
    bSampledNega= getBoolean("bSampledNega", false);
    negativeRatio= getDouble("negativeRatio", 2);    
    String cod= taskFile+String.format("%.1f", trainRate);
    if (bSampledNega) cod += String.format("_NA%.1f",negativeRatio);
    if (bAllowSelfComb) cod += "_SC";
    return cod;    
  }
  public boolean bNegaLiteral= false;
  public boolean bSampledNega= false;
  public double negativeRatio= 3.0;
  public boolean bBias, bA1, bA2, bTwinEntity;
  /**
   * Letters are appended in the fixed order B, A1, A2, T, so the defaults give "A1". maxStep is
   * read here, and parseFI uses it in its own fragment.
   */
  public String parseTreeRMN(){
    maxStep= getInt("maxStep", 1);
    bBias= getBoolean("bBias", false);
    bA2= getBoolean("bA2", false);
    bA1= getBoolean("bA1", true);
    bTwinEntity= getBoolean("bTwinEntity", false);
    String cod= "";
    if (bBias) cod+="B";
    if (bA1) cod+= "A1";
    if (bA2) cod+= "A2";
    if (bTwinEntity) cod+= "T";
    return cod;
  }
  public boolean bAllowSelfComb= false;
  public boolean bNegaFeature= false;
  /**
   * A fragment is produced only when bCFI is set. With fMode 'G', maxStep 1, nFaBat 100 and
   * bTopCFI, it is "G1J100e5s5"; without bTopCFI the thresholds are used instead, e.g.
   * "G1J100e0.1s0.1". The comparison is case-sensitive, so the default 'g' gives just "g1J100".
   */
  public String parseFI(){
    bCFI= getBoolean("bCFI", false);    
    fMode= getChar("fMode", 'g');
    nFaBat= getInt("nFaBat", 100);
    nVaBat= getInt("nVaBat", 5);
    nFI= getInt("nFI", 2);
    bTopCFI= getBoolean("bTopCFI", true);
    nErr= getInt("nErr", 5);
    nSig= getInt("nSig", 5);
    thErr= getDouble("thErr",0.1);
    thSig= getDouble("thSig",0.1);    
    maxStage= getInt("maxStage",20);    
    delayFI= getInt("delayFI", 3);
    
    String cod="";
    if (bCFI) {
      cod+= ""+fMode+maxStep;
      cod+= "J"+nFaBat;
      if (fMode=='G') {
        if (bTopCFI)
          cod+= String.format("e%ds%d",nErr,nSig);
        else
          cod+= String.format("e%.1fs%.1f",thErr,thSig);          
      }
    }
    return cod;
  }
  /**
   * A fragment is produced only when bCVI is set. For hMode 'M', HInfer In, tBigGradiant 0.1, no
   * hypothesis limit, bNegaFeature off and minCluster 2, the steps give "M_In" then "_tG0.10" then
   * "_P" then "_mc2", i.e. "M_In_tG0.10_P_mc2".
   */
  public String parseVI(){
    bCVI= getBoolean("bCVI", false);
    HInfer= EHInfer.valueOf(getString("HInfer",EHInfer.In.name()));
    maxItVI= getInt("maxItVI", 10);
    maxNameLen= getInt("maxNameLen", 25);      
    // Lh is not read from the store; every parse sets it to zero.
    Lh= 0.0;
    hMode= getChar("hMode", 'B');
    bIniW= getBoolean("bIniW", false);
    minCluster = getInt("minCluster", 2);
    bVIComp= getBoolean("bVIComp",false);
    maxNumHypo= getInt("maxNumHypo", 0);
    bNegaFeature= getBoolean("bNegaFeature", false);
    tBigGradiant= getDouble("tBigGradiant",0.1);
    String cod="";
    if (bCVI){
      cod+= hMode+"_"+HInfer;
      if (bVIComp) cod+= "C";
      cod+= String.format("_tG%.2f",tBigGradiant);
      if (bIniW) cod+= "_iw";
      if (hMode=='M'){
        if (maxNumHypo>0) cod+= "_mHyp"+maxNumHypo;
        if (bNegaFeature) cod+="_PN";
        else cod += "_P";
        if (minCluster>1) cod+= "_mc"+minCluster;
      }
    }
    return cod;
  }
  /**
   * Only sets display, charting and debug fields; nothing here contributes to code.
   */
  public void parseVisual(){
    bErrHistogram= getBoolean("bErrHistogram",false);
    nShortChar= getInt("nShortChar", 3);
    maxRow= getInt("maxRow", 500);
    bKeepWHistory= getBoolean("bKeepWHistory", false);
    bKeepPHistory= getBoolean("bKeepPHistory", false);
    nHistory= getInt("nHistory", 50);
    graphMode= MRFDraw.GraphMode.valueOf(getString("graphMode", MRFDraw.GraphMode.neato.name()));
    thChartMinSignal= getDouble("thChartMinSignal",0.1);
    bSeparateNetTable= getBoolean("bSeparateNetTable", false);
    bSeperateLog= getBoolean("bSeperateLog", false);
    gvizFormat= Tags.EOutFormat.valueOf(getString("gvizFormat",Tags.EOutFormat.png.name()));
    dbg= getInt("dbg", 0);
    maxSubGraphSize= getInt("maxSubGraphSize", 50);
    bPrintAllNodes= getBoolean("bPrintAllNodes", true);
    bChartG= getBoolean("bChartG", false);
    bChartInd= getBoolean("bChartInd", false);
    bChartWEF= getBoolean("bChartWEF", false);
    bChartEn= getBoolean("bChartEn", false);
    bChartYEn= getBoolean("bChartYEn", false);
    bDrawNet= getBoolean("bDrawNet", false);
    bPrintNeighbors= getBoolean("bPrintNeighbors", true);
    bPrintEachIter= getBoolean("bPrintEachIter", false);
    cEntityShortName= getInt("cEntityShortName", 0);
    maxEntShown= getInt("maxEntShown",50);
  }
  public boolean bShrinkVar;
  public boolean bWeightAvg;
  public double weightGap=1.0;
  public double dHalfStep=0.8;
  public double lbdSMD,muSMD, p0SMD, pOverFlow, pSGD0,pSGD,pSGDPT,spSGDGB, tauSGD;
  public boolean bTuneSGD=false;
  public boolean bPostTrain;
  public EUpdateMode updateMode;
  public int batchSize, nCD;

  /**
   * The fragment begins with "_" and the update mode. SGD with pSGD0 1.0 appends "SGD1e+00",
   * giving "_SGDSGD1e+00", plus "noT" when tuning is off; SMD with muSMD 0.5 gives
   * "_SMD_SMDmu0.5".
   */
  public String parseOptimization(){
    updateMode= EUpdateMode.valueOf(getString("updateMode",EUpdateMode.LBFGS.name()));    
    lbdSMD= getDouble("lbdSMD", 0.6);
    muSMD=  getDouble("muSMD", 0.5);
    p0SMD=  getDouble("p0SMD", 1.0);
    pOverFlow= getDouble("pOverFlow", 10.0);
    pSGD0=  getDouble("pSGD0", 1.0);
    pSGDPT= getDouble("pSGDPT", 5.0);
    spSGDGB= getDouble("spSGDGB", 5.0);    
    bTuneSGD= getBoolean("bTuneSGD", true);
    tauSGD=   getDouble("tauSGD", 3.0);
    bPostTrain= getBoolean("bPostTrain", true);    
    weightGap= getDouble("weightGap", 2.0);
    dHalfStep= getDouble("dHalfStep", 0.8);
    
    String cod= "_"+updateMode;
    if (bFillExpect) cod+= String.format("_FE%.1f",dExpect);
    if (updateMode.equals(EUpdateMode.SGD)){
      cod+= String.format("SGD%.0e",pSGD0);
      if (!bTuneSGD) cod+= "noT";      
    } else if (updateMode.equals(EUpdateMode.SMD))
      cod+= String.format("_SMDmu%.1f", muSMD);
    if (bWeightAvg) cod+="_WAvg";
    return cod;
  }
  public boolean bHypoLabel= true;  
  public double L1,L2;

  //inference
  public int maxStep, maxItMF, maxItCD, maxItJI, maxItJITest;    
  public int nBurnIn,nThining;
  public double  epsCvgMF, epsMF, negaRate, posiRate;
  public EApproxMode approxMode;  
  public EPropaMode propaMode;  
  public double enOverflow; public double expOverflow;
  public boolean bDisableFactor, bMaxMargin;  
  
  public double enSmoothing=1.0, dExpect;
  public boolean bFillExpect;
  public double initEVar=0.0;
  /**
   * Under the defaults (PLL, L1 0.1, L2 0.01) the fragment is "PLL_1e-01_1e-02"; CD appends nCD,
   * e.g. "CD1". A zero coefficient drops its term. bMaxMargin is read straight from the store
   * here, while parseInference stores it in the field.
   */
  public String parseLoss(){
    lossMode= ELossMode.valueOf(getString("lossMode", ELossMode.PLL.name()));
    nCD= getInt("nCD", 1);
    L1= getDouble("L1", 0.1);
    L2= getDouble("L2", 0.01);
    bHypoLabel= getBoolean("bHypoLabel", true);
    String cod=""+lossMode;
    if (lossMode.equals(ELossMode.CD)) cod += nCD;
    if (L1!=0) cod+= String.format("_%.0e",L1);
    if (L2!=0) cod+= String.format("_%.0e",L2);
    if (getBoolean("bMaxMargin", false)) cod += "MxM";
    return cod;
  }
  public ELossMode lossMode;
  public void parseInference(){
    approxMode= EApproxMode.valueOf(getString("approxMode",EApproxMode.MF.name()));
    propaMode= EPropaMode.valueOf( getString("propaMode", EPropaMode.sweep.name()));
    maxItMF= getInt("maxItMF", 20);
    maxItCD= getInt("maxItCD", 20);
    maxItJI= getInt("maxItJI", 5);
    maxItJITest= getInt("maxItJITest", 20);
    epsCvgMF= getDouble("epsCvgMF", 0.1);
    epsMF= getDouble("epsMF", 0.001);
    
    nThining= getInt("nThining", 300);
    nBurnIn= getInt("nBurnIn", 2000);
    
    enOverflow= getDouble("enOverflow",10.0);
    // Cached as e raised to enOverflow so callers can compare against it without recomputing; the
    // default 10 gives about 22026.47.
    expOverflow= Math.exp(enOverflow);
    bDisableFactor= getBoolean("bDisableFactor", true);
    bMaxMargin= getBoolean("bMaxMargin", false);
    
    enSmoothing= getDouble("enSmoothing", 1.0);
    bFillExpect= getBoolean("bFillExpect", false);
    dExpect= getDouble("dExpect", 0.5);
    initEVar= getDouble("initEVar", 0.0);
  }

  //visualization
  public boolean bErrHistogram=false,bKeepWHistory,bKeepPHistory,bSeparateNetTable,bSeperateLog;
  public MRFDraw.GraphMode graphMode;
  public Tags.EOutFormat gvizFormat;
  public double thChartMinSignal;
  public int dbg, maxRow, nHistory,maxNameLen,
    nShortChar=2,maxSubGraphSize=50,maxEntShown;
  public boolean bPrintAllNodes=true,bChartInd,bChartG,bChartWEF,
    bChartEn,bChartYEn,bDrawNet,bPrintNeighbors,bPrintEachIter;
  public int cEntityShortName;  
  
  //feature induction and variational inference
  public char fMode;
  public boolean bCFI; // Can the MRF do feature induction? 
  public int nFaBat=10,nVaBat=3,nFI; //feature candidate & validation batch size, number of features to be selected.
  public boolean bTopCFI;
  public double thErr,thSig;
  public int nErr,nSig,versionFI,maxStage, delayFI;  
  public boolean bCVI,bIniW,bVIComp;
  public EHInfer HInfer;
  public double Lh;
  public int maxItVI,minCluster, maxNumHypo;
  public char hMode;
  public double tBigGradiant;
  
  public int dbgInfer=0, dbgTrain=0, dbgInduce=0;
  
  /**
   * The run identifier built by parse. With taskFile "t" and all defaults it is
   * "t0.9/A1/PLL_1e-01_1e-02".
   */
  public String code;
  /**
   * The order matters: parseTreeRMN must run before parseFI because parseFI writes maxStep into
   * its fragment.
   */
  @Override
  public void parse(){        
    namingFile= getString("namingFile", null);    
    // The naming map is filled only when a naming file is configured; otherwise mNaming stays
    // empty.
    if (namingFile!=null)
      mNaming.loadFile(namingFile);
    code= parseTrain();
    code+=cSep+parseTreeRMN()
      +parseFI()
      +parseVI();
    code+=cSep+this.parseLoss();
    parseOptimization();
    parseInference();
    parseVisual();
  }
  public String namingFile=null;
  /**
   * Created by its initializer before parse runs, so loadFile always has a map to fill.
   */
  public MapSS mNaming= new MapSS();
  public LearnerRMN.EDataForm dataForm;
  public String taskFile, dataFolder;
}
