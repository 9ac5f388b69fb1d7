/*
 * Stand-in for com.basistech.rlp.ContextParameters of Basis Technology's RLP SDK, which no
 * registry serves: the context definition file of an RLPContext.
 */
package com.basistech.rlp;

import java.io.File;

public class ContextParameters {
	File definition;

	public void setContextDefinition(File definition) {
		this.definition = definition;
	}
}
