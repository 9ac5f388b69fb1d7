/*
 * Builds a typed schema from a declaration file. Each parsed line adds basic entity types, a
 * composite type for two-slot lines, an output variable with its values, and a Format stored under
 * the line's head. Entity types, relations, variables and assigns each live in a growing vector
 * whose index is the object's id. Name-keyed maps (miEntType, miRelation, each type's miVar, each
 * variable's idxValues) let the try-add methods return an existing object instead of making a
 * duplicate. Directed relations are created together with a mirror, and composite types get
 * argument relations and, when MRF.p.bTwinEntity is set, a twin type.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.container.MapSI;
import edu.cmu.lti.algorithm.container.MapSX;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.algorithm.container.VectorX;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.html.EColor;
import edu.cmu.lti.util.html.FHtml;
import edu.cmu.lti.util.html.HtmlPage;
import edu.cmu.lti.util.run.Learner;
import edu.cmu.lti.util.system.FSystem;
import edu.cmu.trmrf.graph.Graph;
import edu.cmu.trmrf.mrf.MRF;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Schema implements Serializable
{
	private static final long serialVersionUID = 2008042701L;
	public static class VEntType extends VectorX<EntType> { public VEntType() { super( EntType.class ); } }

	/**
	 * Each vector below gets its items from an add method that uses the vector's current size as
	 * the new id, so an item's id always equals its index here.
	 */
	public Variable.VVariable	vVar 		= new Variable.VVariable();
	public Assign.VAssign		vAssign		= new Assign.VAssign();
	public VectorX<EntType> 	vEntType	= new VectorX<EntType>( EntType.class );
	public VectorX<Relation> 	vRel		= new VectorX<Relation>( Relation.class );

	public void					printEntType( HtmlPage th )
	{
		th.newTable( "Entity Types", EntType.getTitle() );
		for( EntType et : vEntType )
			th.addRow( et.print() );
		th.endTable();
	}

	public void addAllRelations()
	{
	}

	public static class Format implements Serializable
	{
		private static final long serialVersionUID = 2008042701L;
//		header
		public String txt					= null; // format protocol line
//		body
		public EntType	etC					= null; // the entity type of the relation   
		public VectorI	viETx 				= new VectorI();  // per slot: -1 (*V), -2 (*A), or entity type id
		/**
		 * Only the typed slots, in slot order, so it can be shorter than viETx when the line has
		 * *V or *A slots.
		 */
		VectorX<EntType> vET 				= new VectorX<EntType>( EntType.class );  
		public Variable	var					= null; // the variable of the relation
		public Relation relation			= null;
		public boolean 	bUndirected			= false;
		public boolean 	bNoFB				= false;
		public boolean 	bNoBF				= false;
		public boolean 	bNoFF				= false;
		public boolean 	bNoBB				= false;
		
		public Format( EntType etC, String txt, VectorI viETx, VectorX<EntType> vET )
		{
			this.etC           = etC;
			this.txt           = txt;
			this.viETx.addAll( viETx );
			this.vET.addAll( vET );
		}
	}
	/**
	 * Keyed by the head, or by the value part of an attr=value head; a head with an empty body
	 * maps to null, and a repeated head replaces the earlier Format.
	 */
	public MapSX<Format>		mFormat		= new MapSX<Format>( Format.class ); // the protocol

	/**
	 * Never deduplicates: every call appends with id equal to vRel's size and links the relation
	 * into et0's vRelationTo and et1's vRelationFrom lists.
	 */
	public Relation addRelation( String name, EntType et0, EntType et1 )
	{
		Relation r = new Relation( vRel.size(), name, et0, et1 );
		vRel.add( r );
		et0.vRelationTo.add( r );
		et1.vRelationFrom.add( r );
		return r;
	}

	/**
	 * Keys have the form name(from,to) and map only to the forward relation; mirrors are reached
	 * through reverse, not through this map.
	 */
	public MapSI 				miRelation	= new MapSI();

	public Relation tryAddRelation( String name, EntType et0, EntType et1, boolean bUndirected )
	{
		// For example, relation A0 from type person_org to type person gives the key
		// A0(person_org,person).
		String code  = name + "(" + et0.name + "," + et1.name + ")";
		Integer id = miRelation.get( code );
		if( id != null )
			return vRel.get( id );

		Relation r = addRelation( name, et0, et1 );
		if( bUndirected )
		{
			r.reverse = r; // self reverse
		}
		else
		{
			// The mirror swaps the ends and prefixes the name, so A0 from etC to et0 gets a mirror
			// _A0 from et0 to etC, and the two point at each other through reverse.
			Relation _r = addRelation( "_" + r.name, r.etTo, r.etFr );
			_r.bIsAMirror = true;
			r.reverse = _r;
			_r.reverse = r;
		}
		miRelation.put( code, r.id );
		return r;
	}

	public MapSI	miEntType 	= new MapSI();
	/**
	 * Needs exactly two component types and stops otherwise; person and org with short names p and
	 * o give the name person_org and short name po, and an existing type with that name is
	 * returned unchanged.
	 */
	protected EntType tryAddCompositEntType( VectorX<EntType> vET )
	{
		if( vET.size() != 2 )
		{
			FSystem.die( "only support binary complex entity" );
		}
		String name  = vET.getVS( "name" ).join( "_" );
		String nameS = vET.getVS( "nameS" ).join( "" );
		Integer ID = miEntType.get( name );
		if( ID != null )
			return vEntType.get( ID );

		EntType etC   = addEntType( name, nameS, true );
		etC.vETC.addAll( vET );

		EntType et0 = etC.vETC.get( 0 );
		EntType et1 = etC.vETC.get( 1 );
		// Links the composite to each component; the mirrors, which run from component back to
		// composite, get bNoBack set.
		Relation rA0 = tryAddRelation( "A0", etC, et0, false);
		rA0.reverse.bNoBack = true;
		Relation rA1 = tryAddRelation( "A1", etC, et1, false);
		rA1.reverse.bNoBack = true;

		if( MRF.p.bTwinEntity )
		{
			Relation rT = null;
			// With identical components the composite is its own twin and gets an undirected Twin
			// relation to itself; otherwise a swapped-order type such as org_person is added
			// through addEntType as non-composite, with no component list and no A0 or A1
			// relations.
			if( et0 == et1 )
			{
				etC.twin = etC; //self reverse
				rT = tryAddRelation( "Twin", etC, etC, true );
			}
			else
			{
				// Reverses vET in place for the twin's names, then restores the caller's order.
				vET.reverseOn();
				String nameT  = vET.getVS( "name" ).join( "_" );
				String nameST = vET.getVS( "nameS" ).join( "" );
				vET.reverseOn();
				EntType etT = addEntType( nameT, nameST, false );
				etC.twin = etT;
				etT.twin = etC;
				rT = tryAddRelation( "Twin", etC, etT, false );
			}
			// The twin relation and its mirror are each a whole path: a twin's path trees then
			// mirror each other.
			for( Relation r : new Relation[]{ rT, rT.reverse } )
			{
				r.bNoRepeat = true;
				r.bNoBack = true;
				r.bFinal = true;
				r.bInitial = true;
			}
		}
		return etC;
	}

	/**
	 * The short name is the first character, so person gives p; the name must be non-empty, or
	 * substring throws.
	 */
	protected EntType tryAddBasicEntType( String name )
	{
		Integer ID = miEntType.get( name );
		if( ID != null )
			return vEntType.get( ID );

		return addEntType( name, name.substring( 0, 1 ), false );
	}

	EColor[] vc1 = { EColor.azure2, EColor.slategray2, EColor.lightgoldenrod2 };
	EColor[] vc2 = { EColor.azure3, EColor.slategray3, EColor.lightgoldenrod3 };
	EColor[] vc3 = { EColor.azure4, EColor.slategray4, EColor.lightgoldenrod4 };

	/**
	 * Always appends; a name already in miEntType is re-pointed to the new type, so callers that
	 * need uniqueness use the try-add methods.
	 */
	public EntType addEntType( String name, String nameS, Boolean bComp )
	{
		EntType et = new EntType( this, vEntType.size(), name, nameS, bComp, false );
		vEntType.add( et );
		miEntType.put( name, et.id );
		return et;
	}
	
	/**
	 * Reads lines until end of file or the first line starting with #, ignores every line after
	 * that, and prints the resulting totals.
	 */
	public boolean loadAlchemyTypes(String fnTypeGraph )
	{
		BufferedReader br = FFile.newReader( fnTypeGraph );
		String line = null;
		while( (line=FFile.readLine( br )) != null )
		{
			if( line.startsWith( "#" ) ) // stop at the first comment line
				break;
			parseAlchemyTypeLine( line );
		}
		FFile.close( br );
		report();
		return true;
	}

	/**
	 * Group 1 is everything before the last opening parenthesis that is followed by a closing one,
	 * and group 2 runs up to the last closing parenthesis; f(a, b) gives f and a, b.
	 */
	private static final Pattern paForm   = Pattern.compile( "(.*)\\((.*)\\).*" );
	public void parseAlchemyTypeLine( String line )
	{
		boolean bBinomial = true;
		boolean bArgAttr = false;
		boolean bheadValue = false;
		Matcher matcher   = paForm.matcher( line );

		if( !matcher.matches() )
		{
			Learner.errf( "bad formated line: " + line + "\n" );
			return;
		}
		String sHead = matcher.group( 1 );
		String sAttribute = sHead;
		// For Label=Person(word), Label names the variable, Person becomes the mFormat key, and
		// the new Format's var is set.
		int iEq = sHead.indexOf( "=" );
		if( iEq >= 0 )
		{
			sAttribute = sHead.substring( 0, iEq );
			sHead	  = sHead.substring( iEq+1 );
			bheadValue = true;
		}
		String  sSlots = matcher.group( 2 );  // body

		// An empty body such as f() creates no type or variable, only a null Format entry.
		if( sSlots.length() == 0 ) // empty body
		{
			mFormat.put(	sHead, null );
			return;
		}

		// Splits on a comma followed by any number of spaces.
		String[] vSlot = sSlots.split( ", *" );

		VectorI viETx = new VectorI();
		VectorX< EntType > vET = new VectorX<EntType>( EntType.class );
		EntType et = null;
		// For Rel(person, *V, org) this yields viETx [person id, -1, org id], vET [person, org],
		// and bBinomial false, so the variable is made non-binary on the composite person_org.
		for( String slot : vSlot )
		{
			if( slot.equals( "*V" ) )
			{
				viETx.add( -1 ); // some one but slot has no type
				bBinomial = false;
			}
			else if( slot.equals( "*A" ) )
			{
				viETx.add( -2 ); // some one string slot
				bArgAttr = true;
			}
			else
			{
				et = tryAddBasicEntType( slot );
				viETx.add( et.id );
				vET.add( et );
			}
		}
		// With one typed slot et stays that basic type; with two it becomes their composite.
		if( vET.size() > 1 )
		{
			et = tryAddCompositEntType( vET );
		}

		Variable var = null;
		// A *A slot means no variable is made, so var stays null and an attr=value head leaves
		// form.var null as well.
		if( !bArgAttr ) // no string attribute slot
		{
			var = tryAddVar( et, Variable.EVType.OUT, sAttribute, bBinomial );
		}
		Format form = new Format( et, line, viETx, vET );
		mFormat.put(	sHead, form );
		if( bheadValue )
			form.var = var;
	}

	/**
	 * idx is the variable's position within its type; a binary variable gets value F first and
	 * then T, which is flagged as a feature and stored in var.a.
	 */
	public Variable addVar( EntType et, Variable.EVType type, String name, boolean bBinary )
	{
		Variable var = new Variable( vVar.size(), type, et, et.vVar.size(), name, bBinary );
		vVar.add( var );
		et.addVar( var );
		if( bBinary )
		{
			tryAddValue( var, "F", false );
			var.a = tryAddValue( var, "T", true );
		}
		nNewVariable ++;
		return var;
	}

	public int nNewVariable = 0; // incremental counting

	/**
	 * The name is entered into miVar before addVar runs, with et.vVar.size() as its position,
	 * which matches the idx that addVar then gives the variable.
	 */
	public Variable tryAddVar( EntType et, Variable.EVType type, String name, boolean bBinary )
	{
		Integer i = et.miVar.get( name );
		if( i != null )
			return et.vVar.get( i );

		et.miVar.put(	  name, et.vVar.size() );

		return addVar( et, type, name, bBinary );
	}

	/**
	 * An assign gets a global id from vAssign's size and a per-type index from the type's vAssign
	 * size; a name the variable already has returns the existing assign.
	 */
	public Assign tryAddValue( Variable var, String name, boolean bFeature )
	{
		Integer iSeq = var.idxValues.map.get( name );
		if( iSeq != null ) // already has this name
			return var.vAssign.get( iSeq );

		EntType et = var.et;
		Assign as = new Assign( vAssign.size(), et.vAssign.size(), var, name, bFeature );
		iSeq = var.idxValues.add( name );
		// For a binary MID variable, the value at position 1 is T, since F was added first.
		if( var.type.equals( Variable.EVType.MID ) && iSeq == 1 ) // the 1 != 0
		{
			et.vAssignH.add( as );
		}
		vAssign.add( as );
		et.vAssign.add( as );
		var.vAssign.add( as );

		return as;
	}

	public void printVar( HtmlPage th, VectorX<Variable> v )
	{
		th.newTable( "Variables", Variable.getTitle() );
		for( Variable var : v )
		{
			th.addRow( var.print(), FHtml.backGround( getVarColor( var ) ) );
		}
	}

	/**
	 * Writes one table per entity type and lists only feature assigns, each with the entities
	 * graph.getAsEnt reports for it.
	 */
	public void			printAssignEntity( HtmlPage th, Graph graph )
	{
		for( EntType et : vEntType )
		{
			th.newTable( "Assigns of " + et.name, "id\tname\tentities(probablity)" );
			for( Assign a : et.vAssign )
			{
				if( !a.bFeature )
					continue;
				th.addRow( String.format("%d\t%s\t%s", a.id, a.getName(), graph.getAsEnt( a ) ) ); 
			}
		}
	}

	/**
	 * Skips non-feature values, so a binary variable shows only its T assign.
	 */
	public void printAssign( HtmlPage th, VectorX<Assign> v )
	{
		th.newTable( "Assign", Assign.getTitle() );
		for( Assign a : v )
		{
			if( !a.bFeature )
				continue;
			th.addRow( a.print(), FHtml.backGround( getVarColor( a.var ) ) );
		}
	}

	public String getAssignName( int k )
	{
		return vAssign.get( k ).getName();
	}

	public EColor getVarColor(Variable var) {
		return null;
	}

	public int nEnt = 0;
	public int nInstVar = 0;
	public int nInstAssign = 0;

	/**
	 * Uses each type's nEnt as already set; for example, 10 entities with 3 variables and 6
	 * assigns add 30 instance variables and 60 instance assigns. The totals are reset first, so
	 * repeated calls do not accumulate.
	 */
	public void	count() // count totals for each ENT
	{
		nEnt = 0;
		nInstVar = 0;
		nInstAssign = 0;
		for( EntType et : vEntType )
		{
			et.nInstVar = et.nEnt * et.vVar.size();
			nEnt        += et.nEnt;
			nInstVar    += et.nInstVar;
			nInstAssign += et.nEnt * et.vAssign.size();
		}
	}
	
	public void report()
	{
		Learner.printf( "#ET=%d |var|=%d |as|=%d", vEntType.size(), vVar.size(), vAssign.size() );
		for( EntType et : vEntType )
			et.report();
	}
}
