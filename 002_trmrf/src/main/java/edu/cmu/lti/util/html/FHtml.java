package edu.cmu.lti.util.html;

/** Pieces of HTML. */
public class FHtml {
	public static String addHref(String text, String url) {
		// Text and url go in as they are, so url must not hold a double quote.
		return "<a href=\"" + url + "\">" + text + "</a>";
	}

	/** text that is also the anchor name */
	public static String addName(String text, String name) {
		return "<a name=\"" + name + "\">" + text + "</a>";
	}

	/** the style attribute of a row with this background; none for null */
	public static String backGround(EColor c) {
		// An empty string lets callers append the result without testing for null.
		if (c == null) return "";
		return " style=\"background-color:" + c.rgb + "\"";
	}

	/** text on this background */
	public static String addBG(String text, EColor c) {
		return "<span" + backGround(c) + ">" + text + "</span>";
	}
}
