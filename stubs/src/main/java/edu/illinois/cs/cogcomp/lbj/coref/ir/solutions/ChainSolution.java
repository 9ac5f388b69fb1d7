/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.ir.solutions.ChainSolution of the Illinois coreference package, which no registry serves:
 * the chains of a coreference solution, by chain number.
 */
package edu.illinois.cs.cogcomp.lbj.coref.ir.solutions;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChainSolution<T> {
	public Map<Integer, List<T>> chains = new TreeMap<Integer, List<T>>();
}
