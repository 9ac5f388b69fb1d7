package edu.cmu.lti.util.run;

/** Shows progress: one character a step, and a line break every n steps. */
public class Counter implements java.io.Serializable {
	private static final long serialVersionUID = 2008042701L;
	public int n, count = 0;
	public char cEnd;

	public Counter(int n, char cEnd) {
		this.n = n;
		this.cEnd = cEnd;
	}

	public void step(char c) {
		System.out.print(c);
		// count rises before the test, so the break follows the nth, 2nth and later characters; n
		// must be positive.
		if (++count % n == 0) System.out.print(cEnd);
	}
}
