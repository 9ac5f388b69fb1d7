/*
 * Represents a directed relation from one entity type to another, with flags that limit which
 * relation may come next along a path. The constructor derives a short name from the long one.
 * canFollow applies the flags of the previous relation and this one's initial flag.
 */
package edu.cmu.trmrf.schema;

import edu.cmu.lti.algorithm.Interfaces;
import edu.cmu.lti.algorithm.container.VectorX;

import java.io.Serializable;

// Transition edge. Used to determined feature instance
public class Relation  implements Serializable, Interfaces.IGetStrByStr
{
	private static final long serialVersionUID = 2008042701L;

	public static class VRelation extends VectorX<Relation>
	{
		public VRelation(){   super(Relation.class); }
	}

	@Override
	public String  getString(String key) {
		if		(key.equals("name"))   return name;
		else if	(key.equals("nameS"))  return nameS;
		else return null;
	}

	public int      id;
	public String   name;
	public String   nameS;
	public EntType  etFr, etTo;
	public boolean  bNoBack  = false;  // If true, do not add transtion (o1->o2->o1)
	public boolean  bNoRepeat= false;  // If true, do not add transtion (o1->o1)
	public boolean  bFinal   = false;  // If true, becomes final
	public boolean  bInitial = false;  // If true, can only be initial
	public Relation reverse  = null;
	public boolean  bIsAMirror = false;

   public Relation(int id_, String name_, EntType et, EntType et2) {
	   id=id_; name= name_;
	   etFr=et;  etTo=et2;
	   // Names starting with "_" keep up to two characters, so "_part" becomes "_p"; any other
	   // name keeps its first character, so "next" becomes "n". name must be non-null and
	   // non-empty.
	   if (name.startsWith("_"))
		    nameS = name.substring(0, Math.min(2, name.length()));
	   else nameS = name.substring(0, 1);
    }

	@Override
	public String toString() {
		return String.format("R%d)%s=%s->%s", id, name, etFr.nameS, etTo.nameS);
	}

	/**
	 * Any relation may start a path, even an initial one. Otherwise the checks run in order: this
	 * relation must not be initial, prev must not be final, prev must not forbid repeating itself,
	 * and prev must not forbid stepping back along its reverse.
	 */
	public boolean  canFollow(Relation prev)
	{
		if (prev==null)  return true;
		if (bInitial) 	 return false;
		if (prev.bFinal) return false;
		// equals is not overridden in Relation, so this compares identity: the same Relation
		// object, not merely one with the same name.
		if (prev.bNoRepeat &&  prev.equals(this)) return false;
		if (prev.bNoBack && prev.reverse!=null && prev.reverse.equals(this))
			return false;
		return true;
	}
}
