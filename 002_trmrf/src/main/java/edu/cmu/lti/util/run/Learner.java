package edu.cmu.lti.util.run;

import edu.cmu.lti.util.file.FFile;

/**
 * Base of the learners: holds the run's settings, prints the run's messages, and run() trains
 * and then reports the result line under its title.
 */
public abstract class Learner {
	/** the settings of a run: its id and the folder its output goes to */
	public static class Param extends edu.cmu.lti.util.run.Param {
		private static final long serialVersionUID = 2008042701L;
		public String id = "run";
		public String outputFolder = ".";

		public Param(Class<?> c) {
			super(c);
		}
	}

	/**
	 * These are static, so run reports whatever the last train of any learner left here. They stay
	 * empty until some train sets them.
	 */
	public static String RESULT = "";
	public static String TITLE = "";
	public Param param;

	/** the id of the run is the override string given to it, made fit for a folder name */
	public Learner(Class<?> c, String para) {
		param = new Param(c);
		// Characters other than letters, digits, '=', '.', '_' and '-' become '_', so
		// "id=t,L1=0.3" gives "id=t_L1=0.3". A null string keeps the id "run".
		if (para != null) param.id = para.replaceAll("[^A-Za-z0-9=._-]", "_");
	}

	public abstract void train(String trnDataFile);

	public abstract void test(String datafile);

	public abstract void predict(String srcfile);

	public void run() {
		long t = System.currentTimeMillis();
		// Train gets no file name, so a subclass has to find its data through its settings.
		train(null);
		println("TITLE\t" + TITLE);
		println("RESULT\t" + RESULT);
		// This appends, so each run adds two lines to result.txt and never replaces earlier ones.
		FFile.appendToFile(TITLE + "\n" + RESULT + "\n", param.outputFolder + "/result.txt");
		printf("done in %.1fs\n", (System.currentTimeMillis() - t) / 1000.0);
	}

	/** prints the text as is when no arguments follow it */
	public static void printf(String format, Object... args) {
		// Without arguments the text is not used as a format, so a '%' in it cannot throw.
		System.out.print(args.length == 0 ? format : String.format(format, args));
	}

	public static void errf(String format, Object... args) {
		System.err.print(args.length == 0 ? format : String.format(format, args));
	}

	public static void println(String s) {
		System.out.println(s);
	}
}
