package edu.cmu.lti.util.text;

/** String helpers. */
public class FString {
	/** the first n characters, or the whole string when it is shorter */
	public static String left(String s, int n) {
		// A null s, or an n at or above the length, returns s itself. A negative n throws.
		if (s == null || s.length() <= n) return s;
		return s.substring(0, n);
	}

	/** the letters that start the words of s, e.g. "Anna_Maria Lee" gives "AML" */
	public static String getLeadingLetters(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Digits count as non-letters, so "x2y" gives "xy". A null s throws.
			if (Character.isLetter(c) && (i == 0 || !Character.isLetter(s.charAt(i - 1))))
				sb.append(c);
		}
		return sb.toString();
	}
}
