package edu.cmu.lti.util.system;

/** Ends a run that cannot go on, and reports the memory in use. */
public class FSystem {
	/** prints the message and throws it, which stops the run unless a caller catches it */
	public static void die(String msg) {
		System.err.println(msg);
		// The exception is unchecked, so callers need not declare it, and a test can catch it.
		throw new RuntimeException(msg);
	}

	public static void dieNotImplemented() {
		die("not implemented");
	}

	public static void dieShouldNotHappen() {
		die("should not happen");
	}

	public static String memoryUsage() {
		Runtime r = Runtime.getRuntime();
		// Integer division truncates, so 1.5 MB in use shows as 1M.
		long mb = 1024 * 1024;
		return String.format("memory used=%dM total=%dM max=%dM",
			(r.totalMemory() - r.freeMemory()) / mb, r.totalMemory() / mb, r.maxMemory() / mb);
	}
}
