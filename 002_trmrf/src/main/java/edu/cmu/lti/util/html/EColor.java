package edu.cmu.lti.util.html;

/** Colors by their X11 names, which Graphviz takes, with the RGB value that HTML takes. */
public enum EColor {
	/**
	 * The names reach Graphviz through toString, so they must stay X11 color names; rgb serves
	 * HTML backgrounds.
	 */
	azure("#f0ffff"), azure2("#e0eeee"), azure3("#c1cdcd"), azure4("#838b8b"),
	bisque3("#cdb79e"), bisque4("#8b7d6b"), cadetblue("#5f9ea0"), darkseagreen3("#9bcd9b"),
	lightgoldenrod2("#eedc82"), lightgoldenrod3("#cdbe70"), lightgoldenrod4("#8b814c"),
	lightskyblue("#87cefa"), red("#ff0000"), rosybrown2("#eeb4b4"),
	slategray2("#b9d3ee"), slategray3("#9fb6cd"), slategray4("#6c7b8b");

	public String rgb;

	EColor(String rgb) {
		this.rgb = rgb;
	}
}
