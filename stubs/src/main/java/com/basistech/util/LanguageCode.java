/*
 * Stand-in for com.basistech.util.LanguageCode of Basis Technology's RLP SDK, which no registry
 * serves: the languages RexNer names.
 */
package com.basistech.util;

public enum LanguageCode {
	ENGLISH, FRENCH, ARABIC, URDU, RUSSIAN, SPANISH
}
