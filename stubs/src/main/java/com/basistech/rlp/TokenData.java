/*
 * Stand-in for com.basistech.rlp.TokenData of Basis Technology's RLP SDK, which no registry
 * serves: one token of an RLPContext.
 */
package com.basistech.rlp;

public class TokenData {
	String text, pos, lemma;

	public String getText() {
		return text;
	}

	public String getPartOfSpeech() {
		return pos;
	}

	public String getLemma() {
		return lemma;
	}

	/** English words are not compounds */
	public String[] getCompoundComponents() {
		return null;
	}
}
