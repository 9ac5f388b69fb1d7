/*
 * Holds a pair of ints, which VariableEx fills with a path node id and an index.
 */
package edu.cmu.trmrf.schema;

import java.io.Serializable;

public class VarID implements Serializable
{
	private static final long serialVersionUID = 2008042701L;
	public int iN     	= -1;
	public int idx      = -1;
	public VarID( int SID, int idx )
	{
		iN       = SID;
		this.idx = idx;
	}
}
