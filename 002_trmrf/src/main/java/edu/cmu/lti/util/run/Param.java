package edu.cmu.lti.util.run;

import edu.cmu.lti.util.file.FFile;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Settings shared by a run: "name=value" pairs read from a settings file and then overridden by
 * a string of pairs separated by commas. Subclasses read their fields in parse().
 */
public class Param implements Serializable {
	private static final long serialVersionUID = 2008042701L;
	/**
	 * This map is static, so every Param and subclass instance reads the same settings, and a
	 * change made for one run stays for the next.
	 */
	protected static Map<String, String> mSetting = new TreeMap<String, String>();
	public Class<?> c;

	public Param(Class<?> c) {
		this.c = c;
	}

	/**
	 * replaces the settings with the "name=value" lines of the file; blank lines and lines
	 * starting with '#' are skipped
	 */
	public static void overwriteFrom(String fn) {
		// The map is cleared before the file is opened, so a file that cannot be opened leaves no
		// settings at all.
		mSetting.clear();
		BufferedReader br = FFile.newReader(fn);
		if (br == null) return;
		String line;
		// A line reaches overwrite whole, so commas in it give several pairs. A blank line has no
		// '=' and is dropped there.
		while ((line = FFile.readLine(br)) != null)
			if (!line.trim().startsWith("#")) overwrite(line);
		FFile.close(br);
	}

	/** takes "name=value" pairs separated by commas, e.g. "maxStep=2,bCVI=true" */
	public static void overwrite(String pairs) {
		for (String kv : pairs.split(",")) {
			int i = kv.indexOf('=');
			// A pair with no '=' or with an empty name, such as "=x", is dropped. Only the first
			// '=' splits, so "a=b=c" sets a to "b=c". A later pair replaces an earlier one.
			if (i > 0) mSetting.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
		}
	}

	public void parse() {
	}

	public String getString(String name, String def) {
		String v = mSetting.get(name);
		return v == null ? def : v;
	}

	public boolean getBoolean(String name, boolean def) {
		String v = mSetting.get(name);
		return v == null ? def : Boolean.parseBoolean(v);
	}

	public int getInt(String name, int def) {
		String v = mSetting.get(name);
		// A value that is not a number, including the empty value of "name=", throws here.
		// getBoolean gives false for it instead.
		return v == null ? def : Integer.parseInt(v);
	}

	public double getDouble(String name, double def) {
		String v = mSetting.get(name);
		return v == null ? def : Double.parseDouble(v);
	}

	public char getChar(String name, char def) {
		String v = mSetting.get(name);
		return v == null || v.isEmpty() ? def : v.charAt(0);
	}
}
