/*
 * Ties a schema Variable to one node of a path tree, storing an id, a VarID that pairs the node id
 * with an index, and names built from the node and variable names. A head node keeps the given
 * type and registers itself as the variable's equivalent in o.e. Any other node is typed as input,
 * whatever type is passed. The string, id and print accessors expose these fields for tables and
 * lookups.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.mrf.feature.PathNode;

import java.io.Serializable;

//extended variable for each entity

public class VariableEx implements Serializable, Interfaces.IGetDblByStr, Interfaces.ISetDblByStr, Interfaces.IGetStrByStr, Interfaces.IUpdateIdx, Interfaces.IGetIntByStr
{
	private static final long serialVersionUID = 2008042701L;
	public static class VVariableEx extends VectorX<VariableEx>{ public VVariableEx() { super(VariableEx.class); }}
	
//	basic
	public int				id			;
	public VarID			varID	;
	public Variable			o			; // the variable 
	public PathNode			node		; // the path node
	public Variable.EVType	type		;
//	dynamic
	public int  			alive		= 1;
	public boolean		    bHead		; // if this is the head of a factor
	
	public void				onBatch( double nPhaseC )
	{
	}

	public String toString()
	{
		return getNameS();
	}

	/**
	 * For example, a node with short name n1 and a variable with short name Lab give n1.Lab.
	 */
	public String getNameS()	// short name
	{
		return node.nameS + "." + o.nameS;
	}

	public String getName()		// full name
	{
		return node.name + "." + o.name;
	}

	public String getString( String key )
	{
		if( key.equals( "name" ) ) return getName();
		if( key.equals( "nameS" ) ) return getNameS();
		return null;
	}

	/**
	 * node must be non-null. When several head nodes share one variable, o.e ends up pointing to
	 * whichever was constructed last.
	 */
	public VariableEx( int id, Variable.EVType type, PathNode node, int idx, Variable o )
	{
		this.bHead	   = node.bHead;
		this.id        = id;
		this.varID     = new VarID( node.id, idx );
		this.node      = node;
		this.o         = o;
		if( node.bHead )
		{
			this.type      = type; 
			o.e            = this;
		}
		else
			this.type = Variable.EVType.IN;
	}

	public void updateIdx( VectorI vi )
	{
		updateFactorIdx( vi );
	}

	public void updateFactorIdx( VectorI vi )
	{
		id = vi.get( id );
		FSystem.dieNotImplemented();
	}

	public void updateVarIdx( VectorI vi )
	{
	}

	public Double		getDouble( String name )
	{
		return null;
	}

	public void			setDouble( String name, Double d )
	{
	}

	/**
	 * Only the key id is answered; any other key returns null.
	 */
	public Integer		getInt( String name )
	{
		if( name.equals( "id" ) ) return id;
		return null;
	}

	public static String getTitle()
	{
		return "id\tname";
	}

	public String print()
	{
		return  String.format( "%d\t%s", id, 
				getName() );
	}
}
