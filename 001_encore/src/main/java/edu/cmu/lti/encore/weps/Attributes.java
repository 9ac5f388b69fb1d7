/*
 * Keeps an attribute string for each plain-text file in a sibling ".ATT" file. When that file is
 * absent and overwrite is set, run writes an empty line to it and returns the empty string;
 * otherwise it prints "found" and returns the file's trimmed contents.
 */
package edu.cmu.lti.encore.weps;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.apache.commons.io.FileUtils;

public class Attributes {
	public boolean overwrite = false;

	public String run(String name, String plainTextFile) throws Exception {

		String outputFile = plainTextFile + ".ATT";
		File ftest = new File(outputFile);
		if (!ftest.exists() && overwrite) {
			System.out.println("AE: " + plainTextFile + " fresh");

			String occ = "";

			try {
				Writer writer = new FileWriter(outputFile);
				writer.write(occ + "\n");
				writer.close();
			} catch (Exception ex) {
			}

			return occ;
		}
		System.out.println("AE: " + plainTextFile + " found");
		return FileUtils.readFileToString(new File(outputFile)).trim();

	}
}
