/*
 * Describes one variable of an entity type: its role, its values as Assigns whose names are
 * indexed in idxValues, and its position idx within the type. Schema creates variables and their
 * values. The constructor first maps the name through MRF.p.mNaming, then cuts a short name of
 * MRF.p.nShortChar characters from the mapped name. Evaluation uses two accumulators. evaluate
 * scores one entity into eVar and adds the result to eVarC, beforeCorpus clears eVarC, and
 * onCorpus divides it by the phase count, so they run in that order around a corpus.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.MapID;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.algorithm.structure.IndexS;
import edu.cmu.lti.util.html.EColor;
import edu.cmu.lti.util.text.FString;
import edu.cmu.trmrf.eva.EvaVar;
import edu.cmu.trmrf.graph.Entity;
import edu.cmu.trmrf.mrf.MRF;

import java.io.Serializable;

public class Variable implements Serializable, Interfaces.IGetMapIDByStr, Interfaces.IUpdateIdx, Interfaces.IGetStrByStr
{
	private static final long serialVersionUID = 2008042701L;
	/**
	 * Each role carries an int id and a display color.
	 */
	public enum EVType { 
			IN (0, EColor.azure)
		,	OUT(1, EColor.lightskyblue)
		,   MID(2, EColor.rosybrown2)
		;
		public EColor color;	
		public int id;
		EVType( int id, EColor color ) 
		{ 
			this.id = id; 
			this.color = color;
		};
	};
	public static class VVariable extends VectorX<Variable> 
	{ 
		public VVariable() { super( Variable.class ); } 
	};

	public boolean				bH 			= false; // if this variable is a head corresponding to a side condition
	public int					iScan;
	public int					iEnt;
	public EVType				type		= EVType.OUT;
	public VariableEx			x			= null;  // the beliefs
	public Assign				a			= null;  // assign of true
	
	public int					alive		= 1; // whether this variable is used at all in any phase
	public VectorX<Assign>		vAssign		= new VectorX<Assign>( Assign.class );  // all assigns/values of this variable
	public boolean				bBinary		= true; // whether this variable is binary, not *q
	
	public IndexS idxValues = new IndexS();
	
	public 		int 		id;
	public String 			name      = null;
	public String 			nameS     = null; // short name
	public 		int 		idx 	  = -1; // pos within a entity
	public 		EntType 	et        = null; // the belongingt type
	public 		VariableEx 	e         = null; // equivalent Fac/Var, assign by evidence

	/**
	 * Both names are prefixed with the type's short name, for example p.Label.
	 */
	public String					  getNameS(){ return et.nameS + "." + nameS; }
	public String					  getName()  { return et.nameS + "." + name;  }
	public Variable( int id, Variable.EVType type, EntType et, int idx, String name, boolean bBinary )
	{
		// The rename happens before nameS is derived, so the short name comes from the mapped
		// name.
		if( MRF.p.mNaming.containsKey( name ) )
			name = MRF.p.mNaming.get( name );
		this.et        = et;
		this.idx       = idx;
		this.type      = type;
		this.id        = id;
		this.name      = name;
		this.nameS     = FString.left( this.name, MRF.p.nShortChar );
		this.bBinary   = bBinary;
	}

	public void updateIdx( VectorI vi )
	{
	}

	public void	beforeCorpus()
	{
		eVarC.clear();
	}

	public void onCorpus( double nPhaseC )
	{
		eVarC.multiplyOn( 1 / nPhaseC );
	}
	

	
	public MapID	getMapID( String key )
	{
		return null;
	}

	/**
	 * Returns 1 as soon as any value has entries in vfx and 0 otherwise; it does not update the
	 * alive field.
	 */
	public int alive()
	{
		for( Assign a : vAssign )
			if( a.vfx.size() > 0 )
				return 1;
		return 0;
	}

	public String getString( String key )
	{
		if( key.equals( "name" ) )
			return name;
		// For example, idx 0, short name Lab and values F and T give 0<br>Lab<br>F/T.
		if( key.equals( "title" ) )
			return idx + "<br>" + nameS + "<br>" + vAssign.getVS( "nameS" ).join( "/" );
		return null;
	}

	public static String getTitleShort()
	{
		return "id\tname\tvalues\tiC\tiE";
	}

	public String printShort()
	{
		return String.format( "%d\t%s\t%s\t%d\t%d", 
					id, name, this.idxValues.list.join( " " ), iScan, iEnt );
	}

	public static String getTitle()
	{
		return getTitleShort() + "\t" + EvaVar.getTitle();
	}

	public String toString()
	{
		return ( id + ")" + name );
	}

	public String print()
	{
		return String.format( "%s\t%s", printShort(), eVarC.print() );
	}
	
//	for full evaluation on all corpus
	public EvaVar	eVarC		= new EvaVar();
//	for partial evaluation on each instances
	public EvaVar	eVar		= new EvaVar();
	
	/**
	 * eVar is scored for this entity and then added into the corpus total eVarC.
	 */
	public void     evaluate( Entity ent ) 
	{
		eVar.evaluateE( ent, this );
		eVarC.plusOn( eVar );
	}
}
