/*
 * Enumerates relation paths from a source entity type as a tree of PathNodes, then walks a graph
 * from one entity along every path, collecting the entities each node reaches. createPathTree must
 * run first, since it sets root, vNode, vsPath and miPathID. vNode lists nodes in creation order
 * (preorder), with each node's idx set to its position and miPathID mapping its nameS to that
 * position. walk reuses each node's secM and the single vSecM vector, so every walk empties what
 * the previous one returned.
 */
package edu.cmu.trmrf.mrf.feature;

import edu.cmu.lti.algorithm.container.MapSI;
import edu.cmu.lti.algorithm.container.SetI;
import edu.cmu.lti.algorithm.container.VectorS;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.graph.Graph;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Relation;
import edu.cmu.trmrf.schema.Schema;

import java.io.Serializable;
import java.util.Map;

/**
 * PathTree is a tree representation of all different paths
 */
public class PathTree implements Serializable {
  private static final long serialVersionUID = 2008042701L;

  public int maxStep = 0;
  public int minStep = 0;
  public Schema net = null;
  public EntType etSrc;
  
  public PathTree(PathTree t) {
    this(t.net, t.etSrc);
  }
  public PathTree(Schema net, EntType etSrc) {
    this.net = net;
    this.etSrc = etSrc;
  }

  public String toString() {
    return root.toStringRecur(0);
  }

  public PathNode root = null;
  public VectorX<PathNode> vNode = new VectorX<PathNode>(PathNode.class);
  public VectorS vsPath = new VectorS();
  public MapSI miPathID = null;

  /** get nodes corresponding to the given path names */
  public VectorX<PathNode> getPathNodes(VectorS vs){
    VectorX<PathNode> vN = new VectorX<PathNode>(PathNode.class);
    for(String name: vs){
      // Output follows the order of the names in vs, each resolved through miPathID to its node in
      // vNode.
      vN.add(vNode.get(miPathID.get(name)));
    }
    return vN;
  }
  
  /** get all nodes of the tree in DFS order */
  public VectorX<PathNode> getPathNodes(){
    VectorX<PathNode> vN = new VectorX<PathNode>(PathNode.class);
    getPathNodesRecur(vN,root);
    return vN;
  }
  
  private void getPathNodesRecur(VectorX<PathNode> vN, PathNode n){
    vN.add(n);
    for(PathNode c: n.mRelChild.values()){
      getPathNodesRecur(vN,c);
    }
  }


  /** create a tree of all the paths up to a certain length */
  public void createPathTree(int maxStep) {
    this.maxStep = maxStep;
    vNode.clear();
    this.root = createPathTreeRecur(null, null);
    vsPath = vNode.getVS("nameS");
    miPathID = vsPath.toMapValueId();
    // Gives each node its position in vNode, matching the ids in miPathID.
    for(int i = 0; i<vNode.size(); i++){
      vNode.get(i).idx = i; 
    }
  }

  public SetI miForbiddenET = new SetI();
  /**
   * The root uses etSrc and no relation; other nodes come from p.extend(r0). Each node enters
   * vNode before its children, which keeps vNode in preorder. Expansion stops at a node whose
   * nStep equals maxStep, and relations that fail canFollow with the node's incoming relation are
   * skipped.
   */
  private PathNode createPathTreeRecur(PathNode p, Relation r0) {
    PathNode n;
    EntType et;
    if (p == null) {
      et = this.etSrc;
      n = new PathNode(this, this.etSrc, this.etSrc.nameS, this.etSrc.nameS);
    } else {
      et = r0.etTo;
      n = p.extend(r0);
      n.r0 = r0;
    }
    vNode.add(n);
    // A node whose own type is forbidden stays as a leaf. This matters mainly for the root,
    // because children of forbidden types are already skipped in the loop.
    if(miForbiddenET.contains(et.id)) return n;
    if (n.nStep == this.maxStep)
      return n;
    for (Relation r : n.et.vRelationTo) {
      if (miForbiddenET.contains(r.etTo.id)) continue;
      if (!r.canFollow(n.r0))
        continue;
      PathNode c = createPathTreeRecur(n, r);
      // Children are keyed by relation id, which walkRecur later turns back into a Relation
      // through net.vRel.
      n.mRelChild.put(r.id, c);
    }
    return n;
  }

  /**
   * Gives every node a fresh empty secM and empties vSecM, so results never accumulate across
   * walks.
   */
  public void clear() {
    initPathTreeRecur(root);
    vSecM.clear();
  }
  private void initPathTreeRecur(PathNode n) {
    if(n==null) return;
    n.secM = new Entity.VEntity();
    for (PathNode c : n.mRelChild.values()) {
      initPathTreeRecur(c);
    }
  }

  /** all entities reached by different paths, sorted in DFS order*/
  public  VectorX<Entity.VEntity> vSecM = new VectorX<Entity.VEntity>(Entity.VEntity.class);

  public VectorX<Entity.VEntity> walk(Graph g, Entity e) {
    clear();
    root.secM.add(e);
    walkRecur(g, root);
    return vSecM;
  }
  /** walk recursively through each path in the tree */
  private void walkRecur(Graph g, PathNode n) {
    // Nodes shallower than minStep still pass entities on to their children but are left out of
    // the result.
    if(n.nStep>=this.minStep)
      vSecM.add(n.secM);
    for (Map.Entry<Integer, PathNode> e : n.mRelChild.entrySet()) {
      Relation r = net.vRel.get(e.getKey());
      PathNode c = e.getValue();
      // The child's set is filled from the parent's finished set before the recursion descends, so
      // each level is complete before the next is built.
      step(g, n.secM, r.id, c.secM);
      walkRecur(g,c);
    }
  }

  /** from VE using relation iRel to VE1 */
  private void step(Graph g, Entity.VEntity ve, int iRel, Entity.VEntity ve1) {
    // Entities linked from e by relation iRel are looked up by index in g.vEnt and appended to
    // ve1.
    for (Entity e : ve) {
      ve1.addAll(g.vEnt.sub(e.mmRelEnt.get(iRel)));
    }
  }
  /** convert a reversed path to this tree's normal path node */
  public PathNode getNodeByReversedPath(PathNode n){
    // Climbs n toward its own root while descending this tree by the same parentRel ids. It
    // returns null with a message if n's type is not etSrc or if a relation has no matching child.
    PathNode n1 = root;
    if(!n.et.equals(etSrc)){
      System.err.println("unmatched root node type");
      return null;
    }
    while(n.parent!=null){
      PathNode nChild = n1.mRelChild.get(n.parentRel.id); 
      if(nChild==null){
         System.err.print("inconsistent trees");
         return null;
      }
      n1 = nChild;
      n = n.parent;
    }
    return n1;
  }

}
