package edu.cmu.trmrf.mrf.feature;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.schema.AssignEx;
import edu.cmu.trmrf.schema.EntType;
import edu.cmu.trmrf.schema.Relation;
import edu.cmu.trmrf.schema.VariableEx;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * A node of a PathTree: the entities reached from the tree's root entity by the path of
 * relations that leads from the root to this node. The root (step 0) is the head node.
 */
public class PathNode implements Serializable, Interfaces.IGetStrByStr {
  private static final long serialVersionUID = 2008042701L;

  public PathTree tree;
  public EntType et;
  public String name, nameS;
  public int nStep = 0;
  public boolean bHead;
  /** position in the MRF's list of all nodes, and in its tree */
  public int id = -1, idx = -1;
  public PathNode parent = null;
  /** the relation taken from the parent to this node, and its reverse, back to the parent */
  public Relation r0 = null, parentRel = null;
  public PathNode twin = null;
  /** children by the id of the relation that leads to them */
  public TreeMap<Integer, PathNode> mRelChild = new TreeMap<Integer, PathNode>();
  /** the entities reached by the last walk */
  public Entity.VEntity secM = new Entity.VEntity();
  public VectorX<VariableEx> vVarEx = new VectorX<VariableEx>(VariableEx.class);
  public AssignEx.VAssignEx vAssignEx = new AssignEx.VAssignEx();
  /** ids of the extended assignments of this node, by the assignment's index in its type */
  public VectorI viAssign = new VectorI();

  public PathNode(PathTree tree, EntType et, String name, String nameS) {
    this.tree = tree;
    this.et = et;
    this.name = name;
    this.nameS = nameS;
    // nStep is still 0 here, so every node built by this constructor is a head. Only extend clears
    // bHead.
    this.bHead = nStep == 0;
  }

  /** the child reached from this node by relation r */
  public PathNode extend(Relation r) {
    // The name joins with '.' and nameS joins with no separator, so root "p" and relation "Knows"
    // give the name "p.Knows".
    PathNode c = new PathNode(tree, r.etTo, name + "." + r.name, nameS + r.nameS);
    c.nStep = nStep + 1;
    c.bHead = false;
    c.parent = this;
    // Extend neither adds the child to mRelChild nor sets r0. The new node cannot be reached from
    // this one until a caller adds it.
    c.parentRel = r.reverse;
    return c;
  }

  public String getString(String key) {
    if (key.equals("name")) return name;
    if (key.equals("nameS")) return nameS;
    // Any other key gives null.
    return null;
  }

  public String toStringRecur(int indent) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < indent; i++) sb.append("  ");
    sb.append(name).append('\n');
    // Children print in order of relation id, because mRelChild is a TreeMap, with two more spaces
    // per level.
    for (PathNode c : mRelChild.values()) sb.append(c.toStringRecur(indent + 1));
    return sb.toString();
  }
}
