/*
 * Stand-in for com.basistech.rlp.NamedEntityData of Basis Technology's RLP SDK, which no
 * registry serves: one named entity of an RLPContext.
 */
package com.basistech.rlp;

public class NamedEntityData {
	String text;
	int type;

	public String getNormalizedNamedEntity() {
		return text;
	}

	/** every entity comes from the statistical tagger */
	public int getSource() {
		return RLPNENameMap.STATISTICAL;
	}

	public int getType() {
		return type;
	}
}
