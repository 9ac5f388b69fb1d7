/*
 * Stand-in for com.basistech.rlp.RLPNENameMap of Basis Technology's RLP SDK, which no registry
 * serves: the names of entity types and sources.
 */
package com.basistech.rlp;

public class RLPNENameMap {
	static final int STATISTICAL = 0;
	static final String[] TYPES = { "PERSON", "LOCATION", "ORGANIZATION", "MISC" };

	static int type(String name) {
		for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(name)) return i;
		return TYPES.length - 1;
	}

	public static String toString(int type) {
		return TYPES[type];
	}

	public static String toSourceString(int source) {
		return "statistical";
	}
}
