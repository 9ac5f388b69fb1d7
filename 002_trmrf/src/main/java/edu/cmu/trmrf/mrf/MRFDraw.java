/*
 * Renders the Markov random field as Graphviz images and writes HTML report tables about its
 * variables, assignments and features. toGraphAll builds one graph in which each variable not of
 * type IN gets a subgraph of its live factors if that list is small enough; longer lists stay in
 * the mvi field, and drawNet then draws each of them as a separate image, so toGraphAll must run
 * before that loop. Factor point nodes take ids from the static Digraph.counter, which is reset to
 * the variable count before each graph. printHVs depends on static counts that are left behind by
 * toStringAssignLinksSignif and getAsEnt.
 */
package edu.cmu.trmrf.mrf;

import edu.cmu.lti.algorithm.container.MapVecII;
import edu.cmu.lti.algorithm.container.SetI;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.tools.visualize.graphviz.Digraph;
import edu.cmu.lti.tools.visualize.graphviz.Graph;
import edu.cmu.lti.tools.visualize.graphviz.GraphvizService;
import edu.cmu.lti.tools.visualize.graphviz.Node;
import edu.cmu.lti.tools.visualize.graphviz.SubGraph;
import edu.cmu.lti.tools.visualize.graphviz.Tags;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.html.EColor;
import edu.cmu.lti.util.html.FHtml;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.trmrf.graph.Section;
import edu.cmu.trmrf.mrf.feature.Feature;
import edu.cmu.trmrf.mrf.feature.FeatureEx;
import edu.cmu.trmrf.mrf.feature.FeatureS;
import edu.cmu.trmrf.schema.Assign;
import edu.cmu.trmrf.schema.Variable;
import edu.cmu.trmrf.schema.VariableEx;

import java.util.Map;

public class MRFDraw extends MRFStatic {
  private static final long serialVersionUID = 2008042701L;
  /**
   * Shared by all instances; it stays null unless a constructor ran with bDrawNet set, and only
   * drawNet (through generateImage) uses it.
   */
  public static GraphvizService.IClient gviz = null;

  //--------------------------------------------------------------------------
  private Digraph createGraph() {
    Digraph g = new Digraph();
    // Sets graph-wide defaults: layout runs left to right, with small rank spacing and fonts, so
    // that dense factor graphs stay compact.
    g.g.ms.addOn("center=true").addOn("K=0.01").addOn("ranksep=0.3")
        .addOn("mindist=0.00").addOn("mclimit=1")
        .addOn("rankdir=LR").addOn("fontsize = \"10\"");
    g.e.ms.addOn("fontsize = \"8\"").addOn("penwidth=0.5");
        
    g.n.ms.addOn("shape=box").addOn("fontsize = \"10\"")
        .addOn("style = \"filled\"").addOn("height=0.1").addOn("width=0.3")
        .addOn("margin=0.02").addOn("nodesep=0.02");
    return g;
  }

  //--------------------------------------------------------------------------
  private void drawFactor(FeatureEx f, Graph g) {
    // A positive weight draws arrowheads, and zero or a negative weight draws plain lines, so sign
    // is visible but magnitude is not.
    Tags.EArrowType dir = f.o.w > 0 ? Tags.EArrowType.normal : Tags.EArrowType.none;
    switch (f.type) {
    case A1: {
      // Pre-increment gives each point node a fresh id above every variable id, because callers
      // set the counter to vVarEx.size() first; with 5 variables the first point node is 6.
      Node gn = g.addNode(++Digraph.counter, "");
      gn.setShape(Tags.EShape.point).setColor(f.type.color);
      g.addLink(gn.id, varOf(f.iAx1)).setColor(f.type.color).setArrowHead(dir);
      break;
    }
    case A2: {
      // A two-axis factor needs no helper node: it becomes one edge whose ends both show the
      // weight sign.
      g.addLink(varOf(f.iAx1), varOf(f.iAx2)).setColor(f.type.color).setArrowHeadTail(dir);
      break;
    }
    case A3: {
      // A three-axis factor cannot be one edge, so its three variables all point into a shared
      // point node.
      Node gn = g.addNode(++Digraph.counter, "");
      gn.setShape(Tags.EShape.point).setColor(f.type.color);

      g.addLink(varOf(f.iAx1), gn.id).setColor(f.type.color).setArrowHead(dir);
      g.addLink(varOf(f.iAx2), gn.id).setColor(f.type.color).setArrowHead(dir);
      g.addLink(varOf(f.iAx3), gn.id).setColor(f.type.color).setArrowHead(dir);
      break;
    }
    }
  }

  /** the extended variable of a factor's axis, an extended assignment; -1 stays -1 */
  private int varOf(int iAx) {
    return iAx == -1 ? -1 : vAsEx.get(iAx).varEx.id;
  }

  @Override
  protected Digraph toGraph() {
    return toGraphAll();
  }

  /**
   * Supplies the fill color for variable boxes; in this class it is always null.
   */
  public EColor getVarExColor(VariableEx var) {
    return null;
  }

  //--------------------------------------------------------------------------
  private SubGraph drawFactorSet(VectorI viFa, SubGraph sg) {
    // A set, so a variable touched by several factors in the list gets only one box.
    SetI miVar = new SetI();
    for (int id : viFa) {
      FeatureEx f = vFeatureEx.get(id);
      drawFactor(f, sg);
      miVar.addOn(varOf(f.iAx1)).addOn(varOf(f.iAx2)).addOn(varOf(f.iAx3));
    }

    for (int id : miVar) {
      // -1 marks an unused axis
      if (id == -1)
        continue;
      VariableEx varX = vVarEx.get(id);
      // Each box uses the variable's id as its node id, which matches the ids varOf gives the
      // edges, so edges attach to these boxes.
      Node n = sg.addNode(varX.id, varX.id + varX.getNameS());
      n.setShape(Tags.EShape.box).setColor(getVarExColor(varX));
    }
    return sg;
  }

  //--------------------------------------------------------------------------
  private String generateImage(Graph g, String fp) {
    // For example, fp "out/image/net.T" with the png format writes the picture to
    // "out/image/net.T.png" and the Graphviz source to "out/image/net.T.txt".
    String post = "." + MRF.p.gvizFormat.name();
    System.out.println("drawing " + FFile.getFileName(fp));
    String graph = g.toString();
    switch (MRF.p.graphMode) {
    case dot:
      gviz.dot(graph, true, MRF.p.gvizFormat, fp + post);
      break;
    case neato:
      gviz.neato(graph, true, MRF.p.gvizFormat, fp + post);
      break;
    }

    // The graph text is saved whether or not rendering happened, so the layout input can be
    // inspected.
    FFile.saveString(fp + ".txt", graph);
    return fp + post;
  }

  //--------------------------------------------------------------------------
  public void drawNet(HtmlPage th) {
    FFile.mkdirs(th.folder + "/image");
    th.newTable("Net", "name\t#factors");

    String fn = th.folder + "/image/net." + th.title;
    // The links name the images as generateImage writes them, under th.title and the gviz format.
    String img = generateImage(toGraphAll(), fn);
    th.addRow(FHtml.addHref("Rest", "image/" + FFile.getFileName(img)) + '\t'
        + vFeature.size());

    // After toGraphAll, mvi holds only variables whose factor lists exceeded maxSubGraphSize,
    // together with IN variables (skipped here); each of the others gets its own image named fn
    // plus the variable id.
    for (Map.Entry<Integer, VectorI> e : mvi.entrySet()) {
      Integer k = e.getKey();
      VectorI v = e.getValue();
      VariableEx varEx = vVarEx.get(k);
      if (varEx.type.equals(Variable.EVType.IN))
        continue;

      Digraph g = toGraphSeparate(v);
      img = generateImage(g, fn + "." + k);

      String href = FHtml.addHref(getVarNameEx(k), "image/" + FFile.getFileName(img));
      th.addRow(href + "\t" + v.size());
    }
    th.endTable();
  }

  /**
   * Maps a variable id to the ids of the live factors that touch it, filled and then pruned by
   * toGraphAll.
   */
  MapVecII mvi = null;

  protected Digraph toGraphSeparate(VectorI v) {
    Digraph g = createGraph();
    // Resets the shared counter, so that point-node ids restart just above the variable ids for
    // this separate graph.
    Digraph.counter = vVarEx.size();
    g.vSubGraph.add(toSubGraph("P", v));
    return g;
  }

  /**
   * Groups the factor ids in vi by the iN of another variable: the vVarEx entry at the factor's
   * first axis, or at its second axis if the first equals id. It then adds one subgraph per group,
   * named "SPLIT" plus that value.
   */
  protected Digraph drawFactorsSplit(int id, VectorI vi, Digraph g) {
    MapVecII mv = new MapVecII();
    for (int i : vi) {
      FeatureEx f = vFeatureEx.get(i);
      VariableEx var = null;
      if (f.iAx1 != id)
        var = vVarEx.get(f.iAx1);
      else
        var = vVarEx.get(f.iAx2);
      mv.getC(var.varID.iN).add(i);
    }

    for (int iType : mv.keySet())
      g.vSubGraph.add(toSubGraph("SPLIT" + iType, mv.get(iType)));

    return g;
  }

  private SubGraph toSubGraph(String name, VectorI v) {
    SubGraph sg = new SubGraph(name);
    drawFactorSet(v, sg);
    return sg;
  }

  //--------------------------------------------------------------------------
  public MRFDraw() {
    if (MRF.p.bDrawNet)
      gviz = GraphvizService.getInstance();
  }

  /**
   * Relies on each VariableEx id equalling its index in vVarEx, because ids from varOf are later
   * looked up by loop index.
   */
  protected Digraph toGraphAll() {
    Digraph g = createGraph();
    Digraph.counter = vVarEx.size();

    mvi = new MapVecII();
    // A factor is listed under each variable it touches, so it can be drawn in several subgraphs.
    for (FeatureEx f : vFeatureEx) {
      if (f.alive == 0)
        continue;

      if (f.iAx1 != -1)
        mvi.getC(varOf(f.iAx1)).add(f.id);
      if (f.iAx2 != -1)
        mvi.getC(varOf(f.iAx2)).add(f.id);
      if (f.iAx3 != -1)
        mvi.getC(varOf(f.iAx3)).add(f.id);
    }
    for (int iVar = 0; iVar < vVarEx.size(); ++iVar) {
      VariableEx var = vVarEx.get(iVar);
      if (var.type.equals(Variable.EVType.IN))
        continue;

      VectorI vif = mvi.get(iVar);
      // A variable with no live factor still appears, as a lone box.
      if (vif == null)
        g.addNode(var.id, var.getNameS()).setShape(Tags.EShape.box)
            .setColor(getVarExColor(var));
      else if (vif.size() <= MRF.p.maxSubGraphSize) {
        // Small neighbourhoods are drawn inline and removed from mvi; larger ones stay out of this
        // graph and are left for drawNet.
        g.vSubGraph.add(toSubGraph("P" + iVar, vif));
        mvi.remove(iVar);
      }
    }
    return g;
  }

  //--------------------------------------------------------------------------
  public void printAsFe(HtmlPage th) {
    th.newTable("Assign Features", "id\tname\tFeatures");
    for (Assign a : sch.vAssign) {
      if (!a.bFeature)
        continue;

      th.addRow(a.id + "\t" + a.getName() + "\t" + toStringAssignLinks(a));
    }
  }

  //--------------------------------------------------------------------------
  public String toStringAssignLinks(Assign as) {
    StringBuffer sb = new StringBuffer();
    for (FeatureEx fx : as.vfx)
      sb.append(fx.toString()).append("    ");
    // replace is literal, so every occurrence of the assignment's name, even inside a longer name,
    // becomes "@".
    return sb.toString().replace(as.getName(), "@");
  }

  //--------------------------------------------------------------------------
  public void printAsFeSignif(HtmlPage th) {
    th.newTable("Assign Features", "id\tname\tPositive Features\tNegative Features");
    for (Assign a : sch.vAssign) {
      if (!a.bFeature)
        continue;

      th.addRow(a.id + "\t" + a.getName() + "\t"
          + toStringAssignLinksSignif(a, true) + "\t"
          + toStringAssignLinksSignif(a, false));
    }
  }

  /**
   * A shared static, so a caller must read it right after each call, before the next call
   * overwrites it.
   */
  public static int rltNumLink = 0;

  //--------------------------------------------------------------------------
  // leaves the number of listed links in rltNumLink
  public String toStringAssignLinksSignif(Assign as, boolean bPositive) {
    rltNumLink = 0;
    VectorI vi = as.vfx.getVD("w").sortId();
    // Reversed only for the positive list, so the two lists run in opposite weight order.
    if (bPositive)
      vi.reverseOn();
    StringBuffer sb = new StringBuffer();
    for (FeatureEx fx : as.vfx.sub(vi)) {
      // Only weights of at least 0.1 are positive and at most -0.1 are negative; a weight of 0.05
      // appears in neither list.
      if (bPositive ? fx.o.w < 0.1 : fx.o.w > -.1)
        continue;
      String name = fx.toString().replace(as.getName(), "@");
      sb.append(name).append("    ");
      ++rltNumLink;
    }
    return sb.toString();
  }

  //--------------------------------------------------------------------------
  public void printFe(HtmlPage th) {
    th.newTable("Features", Feature.getTitle());
    for (Feature fe : vFeature) {
      if (MRF.p.bPrintAllNodes == false && fe.alive == 0)
        continue;

      th.addRow(fe.print(true));
    }
  }

  //--------------------------------------------------------------------------
  public void printHVs(HtmlPage thH) {
    for (Section sec : graph.vSect) {
      thH.newTable(sec.et.name, "Asgn\t#ent\t#+-F" + sec.getHVTitle()
          + "\tEntities");
      // Each section gets a detail page, and the summary rows in thH link to anchors on it.
      HtmlPage th = thH.extPage("." + sec.et.name);
      th.newTable(sec.et.name, "\t");

      for (Variable H : vVarH) {
        if (!H.et.equals(sec.et))
          continue;

        thH.addRow(H.name + "\t\t" + sec.getHVValues() + "\t",
            FHtml.backGround(EColor.red));
        th.addRow("\t" + H.name, FHtml.backGround(EColor.red));
        for (Assign a : H.vAssign) {
          th.addRow("\t" + FHtml.addName(a.getName(), a.getName()), FHtml
              .backGround(EColor.cadetblue));
          String txtEnt = graph.getAsEnt(a).replaceAll("\\[1.00\\]", ", ");
          th.addRow("e\t" + txtEnt);
          // Read immediately after getAsEnt, because that static count changes on the next call.
          int nEnt = edu.cmu.trmrf.graph.Graph.rltNumEnt;

          th.addRow("+\t" + toStringAssignLinksSignif(a, true));
          int nPL = rltNumLink;

          th.addRow("-\t" + toStringAssignLinksSignif(a, false));
          int nNL = rltNumLink;

          // A summary row links to the assignment's anchor and shows, for example, "4\t3|1" for 4
          // entities, 3 positive and 1 negative links, followed by the histogram and the entity
          // text.
          String lnk = FHtml.addHref(a.getName(), th.relativePath + "#"
              + a.getName())
              + "\t"
              + nEnt
              + "\t"
              + nPL
              + "|"
              + nNL
              + sec.getHVHistogram()
              + "\t"
              + txtEnt;
          thH.addRow(lnk);
        }
      }
    }
  }

  //--------------------------------------------------------------------------
  public void printNaming(HtmlPage th) {
    th.addPre(MRF.p.mNaming.join(" :: ", "<br>", true));
  }

  //--------------------------------------------------------------------------
  public void printNet(HtmlPage thT) {
    thT.addRow(FHtml.addHref("conf", "conf"));
    thT.addLink("dbg", "dbg");
    sch.printVar(thT.extPage(".Variables"), sch.vVar);
    sch.printAssign(thT.extPage(".Assigns"), sch.vAssign);
    printFe(thT.extPage(".Features"));
    printAsFeSignif(thT.extPage(".AsFe"));
    printHVs(thT.extPage(".HVs"));
    // Images are drawn only under bDrawNet, which is also the only case in which the constructor
    // sets gviz.
    if (MRF.p.bDrawNet)
      drawNet(thT);
    thT.addCode("<br>");
  }

  //--------------------------------------------------------------------------
  public String getVarNameEx(int k) {
    return vVarEx.get(k).getName();
  }

  public String getAssignNameEx(int k) {
    return vAsEx.get(k).getName();
  }

  /**
   * Joins the short names of the factor's one to three axis assignments with commas, for example
   * "a,b" for an A2 factor; other types give null.
   */
  public String getFactorNameS(FeatureS f) {
    switch (f.type) {
    case A1:
      return String.format("%s", vAsEx.get(f.iAx1).getNameS());
    case A2:
      return String.format("%s,%s", vAsEx.get(f.iAx1).getNameS(), vAsEx.get(
          f.iAx2).getNameS());
    case A3:
      return String.format("%s,%s,%s", vAsEx.get(f.iAx1).getNameS(), vAsEx.get(
          f.iAx2).getNameS(), vAsEx.get(f.iAx3).getNameS());

    default:
      return null;
    }
  }

  /**
   * Does the same as getFactorNameS, but uses the full assignment names.
   */
  public String getFactorName(FeatureS f) {
    switch (f.type) {
    case A1:
      return String.format("%s", vAsEx.get(f.iAx1).getName());
    case A2:
      return String.format("%s,%s", vAsEx.get(f.iAx1).getName(), vAsEx.get(
          f.iAx2).getName());
    case A3:
      return String.format("%s,%s,%s", vAsEx.get(f.iAx1).getName(), vAsEx.get(
          f.iAx2).getName(), vAsEx.get(f.iAx3).getName());

    default:
      return null;
    }
  }

  public enum GraphMode {
    dot, neato, fdp
  }
}
