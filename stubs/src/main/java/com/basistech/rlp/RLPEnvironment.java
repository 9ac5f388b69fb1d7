/*
 * Stand-in for com.basistech.rlp.RLPEnvironment of Basis Technology's RLP SDK, which no registry
 * serves: hands out contexts, which do their work through Stanford CoreNLP.
 */
package com.basistech.rlp;

public class RLPEnvironment {
	public interface LogCallback {
		void message(int channel, String message);
	}

	EnvironmentParameters params;

	public RLPEnvironment(EnvironmentParameters params) {
		this.params = params;
	}

	public void initialize() {
		if (params.callback != null) params.callback.message(2, "environment " + params.definition + "\n");
	}

	public RLPContext getContext(ContextParameters p) {
		return new RLPContext(p);
	}

	public void close() {
	}
}
