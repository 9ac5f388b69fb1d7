/*
 * Stand-in for com.basistech.rlp.TokenIteratorResultAccess of Basis Technology's RLP SDK, which
 * no registry serves: walks the tokens of an RLPContext.
 */
package com.basistech.rlp;

import java.util.Iterator;

public class TokenIteratorResultAccess {
	Iterator<TokenData> it;

	public TokenIteratorResultAccess(RLPContext context) {
		it = context.tokens.iterator();
	}

	/** fills t with the next token; false after the last */
	public boolean next(TokenData t) {
		if (!it.hasNext()) return false;
		TokenData n = it.next();
		t.text = n.text;
		t.pos = n.pos;
		t.lemma = n.lemma;
		return true;
	}
}
