/*
 * Groups entities under a type string, with cID starting at -1 and the entity list either new and
 * empty or the one passed in.
 */
package edu.cmu.lti.encore.data;

import java.util.ArrayList;
import java.util.List;

public class Cluster implements Comparable<Cluster>{
	public String type;
	public List<Entity> entities;
	public int cID;
	
	public Cluster(){
		type = "";
		entities = new ArrayList<Entity>();
		cID=-1;
	}
	
	public Cluster(List<Entity> _entities){
		type = "";
		entities = _entities;
		cID=-1;
	}
	
	/**
	 * Orders clusters by the name of their first entity; an empty list or a null name makes the
	 * comparison return 0, so such clusters compare as equal.
	 */
	@Override
	public int compareTo(Cluster o) {
		try{
			return entities.get(0).name.compareTo(o.entities.get(0).name);
		}catch(Exception ex){
			return 0;
		}
	}
}
