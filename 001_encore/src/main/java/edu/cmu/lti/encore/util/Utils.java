package edu.cmu.lti.encore.util;

import edu.cmu.lti.encore.weps.Htm2Text;
import edu.cmu.lti.encore.weps.WepsResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the resolvers: WePS truth ids, HTML to text, maps sorted by value, and the
 * LIBSVM programs (svm-scale, svm-train, svm-predict) run on svmlight feature files.
 */
public class Utils {
	/** the WePS truth folders that getWepsIds reads, those present */
	public static final String[] WEPS_TRUTH_DIRS = {
		"res/weps2007_data_1.1/training/truth_files",
		"res/weps2007_data_1.1/test/truth_files/official_annotation",
		"res/weps-2/data/test/gold_standard" };

	/** the SVM settings: C = 2^5 and gamma = 2^-7, with probability estimates */
	private static final String[] SVM_TRAIN = { "svm-train", "-b", "1", "-c", "32", "-g", "0.0078125" };

	/** maps "name:doc" to "name:entity" from the WePS truth folders that exist */
	public static void getWepsIds(Map<String, String> IDs) throws Exception {
		List<String> dirs = new ArrayList<String>();
		// Folders that are missing are left out, so ids come only from the datasets on disk.
		for (String dir : WEPS_TRUTH_DIRS) if (new File(dir).isDirectory()) dirs.add(dir);
		WepsResolver.getWepsIds(dirs.toArray(new String[0]), IDs);
	}

	public static String getOs() {
		return System.getProperty("os.name");
	}

	/** the text of an HTML page, in a .txt file beside it */
	public static File html2text2(File file) throws Exception {
		return Htm2Text.HtmlParser(file);
	}

	/** the map ordered by value, largest first */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
		// Any order other than 1 gives largest first; -1 is one such value.
		return sortByValue(map, -1);
	}

	/** the map ordered by value: smallest first for order 1, largest first otherwise */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map, int order) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> a, Map.Entry<K, V> b) {
				// Collections.sort is stable, so entries with equal values keep the map's
				// iteration order. A null value throws.
				return order == 1 ? a.getValue().compareTo(b.getValue()) : b.getValue().compareTo(a.getValue());
			}
		});
		// LinkedHashMap keeps the sorted order when iterated.
		Map<K, V> sorted = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> e : entries) sorted.put(e.getKey(), e.getValue());
		return sorted;
	}

	/** the strings joined by spaces */
	public static String makeString(List<String> list) {
		return String.join(" ", list);
	}

	/** "dir/name.txt" gives "dir/name_params.txt", where the scaling ranges go */
	private static String paramsFile(String file) {
		// Train and predict share one ranges file: both "dir/tr6.txt" and
		// "dir/tr6.txt.scale.model" give "dir/tr6_params.txt". The suffixes are stripped only from
		// the end, in this order.
		return file.replaceAll("(\\.txt)?(\\.scale)?(\\.model)?\\z", "") + "_params.txt";
	}

	/**
	 * Scales the features to [-1, 1], saving the ranges in the params file and the scaled data in
	 * filename.scale, and trains a model of the scaled data, filename.scale.model.
	 */
	public static void svmscaletrain(String filename) throws Exception {
		// -s saves the ranges that svmpredict later applies with -r, so test data is scaled like
		// training data. svm-scale writes the scaled data to standard output.
		run(filename + ".scale", "svm-scale", "-s", paramsFile(filename), filename);
		svmtrain(filename + ".scale");
	}

	/** trains filename.model from filename */
	public static void svmtrain(String filename) throws Exception {
		// The array is copied because Arrays.asList is fixed-size and SVM_TRAIN must stay
		// unchanged.
		List<String> cmd = new ArrayList<String>(Arrays.asList(SVM_TRAIN));
		cmd.add(filename);
		cmd.add(filename + ".model");
		// svm-train writes the model file itself, and its standard output is discarded.
		run(null, cmd.toArray(new String[0]));
	}

	/**
	 * Writes the probabilities of the pairs in filename: a header line of the labels, then a
	 * label and its probabilities a line. A model of scaled data (name.scale.model) first scales
	 * the file with its ranges into filename.scale and writes filename.scale.output; another model
	 * writes filename.output.
	 */
	public static void svmpredict(String filename, String model) throws Exception {
		// Only a model named *.scale.model is taken as trained on scaled data. Any other model
		// predicts on filename as it is.
		if (model.endsWith(".scale.model")) {
			run(filename + ".scale", "svm-scale", "-r", paramsFile(model), filename);
			filename += ".scale";
		}
		// -b 1 needs a model trained with -b 1, as SVM_TRAIN does. The output then begins with a
		// "labels" line.
		run(null, "svm-predict", "-b", "1", filename, model, filename + ".output");
	}

	/** runs a LIBSVM program, its output into the file out (or shown), and fails when it fails */
	private static void run(String out, String... cmd) throws IOException, InterruptedException {
		// LIBSVM's error messages go to this process's standard error.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
		if (out != null) pb.redirectOutput(new File(out));
		else pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		// Both output streams are redirected, so no pipe fills and stalls the program while this
		// waits.
		int exitVal = pb.start().waitFor();
		System.out.println(cmd[0] + " exited with code " + exitVal);
		// A nonzero exit throws, so a failed step does not hand a missing or partial file to the
		// next one.
		if (exitVal != 0) throw new IOException(String.join(" ", cmd) + " failed");
	}
}
