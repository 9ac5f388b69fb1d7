/*
 * Represents a variable value as instantiated at one path-tree node, linking back to its schema
 * value o and to its instantiated variable varEx. Names join the instantiated variable's name with
 * the schema value's name. setAlive marks the value and its variable, at both the instance and the
 * schema level, in one step. The twin and root lookups find the matching value at another node by
 * reusing the schema position o.idx.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.trmrf.mrf.feature.PathNode;

import java.io.Serializable;

// Instantiated State
public class AssignEx  implements Serializable, Interfaces.IGetStrByStr{
	private static final long serialVersionUID = 2008042701L;

    public static class VAssignEx extends VectorX<AssignEx>
    {
    	public VAssignEx(){	super(AssignEx.class);	}
    }

    public PathNode node;
   	public int 		id;
    public int 		idx;
    public int			alive=0;
    public VariableEx   varEx;
    public Assign   o;

    public AssignEx(int id_, int idx_, PathNode node_, VariableEx varEx_, Assign o_) {
    	node=node_; varEx=varEx_; id=id_; idx=idx_; o=o_;
    }
 //============================

	public void setAlive() {
		// All four flags are set together, so a live instance always leaves its schema value, its
		// variable instance and that variable's schema marked alive.
		o.alive=1; alive=1; varEx.alive=1; varEx.o.alive=1;
	}

    public String getName()
    {	return varEx.getName()+"."+o.name;	}

    public String getNameS()
    {	return varEx.getNameS()+"."+o.nameS;}

 //---------------------------------------------------
	@Override
	public String getString(String key) {
		if		(key.equals("nameS"))  return getNameS();
		else if	(key.equals("name"))   return getName();
		else return null;
	}

	@Override
	public String toString()
	{	return id+")"+ getNameS();
	}

	public static String getTitle()
	{	return "id\t"+"name";	}

	public String print() {
		return String.format("%d\t%s", id, getName());
	}

	/**
	 * The argument's schema position o.idx indexes the twin node's vAssignEx list, so node.twin
	 * must be set and must hold a value at that position.
	 */
	public AssignEx getTwinNodeAs(AssignEx as)
	{	return node.twin.vAssignEx.get(as.o.idx);	}

	/**
	 * Same lookup as getTwinNodeAs, but at the root of the path tree of this node's entity type.
	 */
	public AssignEx getRootNodeAs(AssignEx as)
	{	return node.et.tree.root.vAssignEx.get(as.o.idx);	}

}
