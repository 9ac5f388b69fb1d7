/*
 * Stand-in for com.basistech.rlp.NamedEntityIteratorResultAccess of Basis Technology's RLP SDK,
 * which no registry serves: walks the named entities of an RLPContext; with consistent types,
 * each text keeps the type of its first mention.
 */
package com.basistech.rlp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NamedEntityIteratorResultAccess {
	Iterator<NamedEntityData> it;
	boolean consistent = false;
	Map<String, Integer> firstType = new HashMap<String, Integer>();

	public NamedEntityIteratorResultAccess(RLPContext context) {
		it = context.entities.iterator();
	}

	public void setEnforceConsistentType(boolean b) {
		consistent = b;
	}

	/** fills d with the next entity; false after the last */
	public boolean next(NamedEntityData d) {
		if (!it.hasNext()) return false;
		NamedEntityData n = it.next();
		d.text = n.text;
		d.type = consistent ? firstType.computeIfAbsent(n.text, k -> n.type) : n.type;
		return true;
	}
}
