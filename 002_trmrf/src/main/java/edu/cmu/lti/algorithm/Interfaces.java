package edu.cmu.lti.algorithm;

import edu.cmu.lti.algorithm.container.MapID;
import edu.cmu.lti.algorithm.container.VectorI;

/**
 * Small access interfaces: containers read and update their elements by a field name through
 * these.
 */
public class Interfaces {
	/**
	 * Fields are looked up by a string name, so the compiler cannot catch a misspelt one.
	 */
	public interface IGetDblByStr { Double getDouble(String name); }
	public interface ISetDblByStr { void setDouble(String name, Double value); }
	public interface IGetIntByStr { Integer getInt(String name); }
	public interface IGetStrByStr { String getString(String name); }
	public interface IGetObjByStr { Object getObj(String name); }
	public interface IGetMapIDByStr { MapID getMapID(String name); }
	/** remaps the indices an object holds: old index i becomes vi.get(i) */
	public interface IUpdateIdx { void updateIdx(VectorI vi); }
	/**
	 * The results come back as Object, so callers cast them to the type they expect.
	 */
	public interface IMultiplyOn { Object multiplyOn(Double x); }
	public interface IPlusObjOn { Object plusObjOn(Object x); }
	/** returns a new object, the sum of this and x */
	public interface IPlusObj { Object plusObj(Object x); }
}
