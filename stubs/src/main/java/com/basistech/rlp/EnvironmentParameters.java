/*
 * Stand-in for com.basistech.rlp.EnvironmentParameters of Basis Technology's RLP SDK, which no
 * registry serves: the settings of an RLPEnvironment.
 */
package com.basistech.rlp;

import java.io.File;

public class EnvironmentParameters {
	String logLevel;
	RLPEnvironment.LogCallback callback;
	File definition;

	public void setLogLevel(String level) {
		logLevel = level;
	}

	public void setLogCallback(RLPEnvironment.LogCallback callback) {
		this.callback = callback;
	}

	public void setEnvironmentDefinition(File definition) {
		this.definition = definition;
	}
}
