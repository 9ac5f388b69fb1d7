/*
 * Stand-in for com.basistech.util.Pathnames of Basis Technology's RLP SDK, which no registry
 * serves: records the SDK's root folder.
 */
package com.basistech.util;

public class Pathnames {
	private static String root;

	public static void setBTRootDirectory(String dir) {
		root = dir;
	}
}
