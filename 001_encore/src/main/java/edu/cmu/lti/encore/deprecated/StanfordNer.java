package edu.cmu.lti.encore.deprecated;

import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

/**
 * Tag every document path in a folder with Stanford NER tags
 * 
 */
public class StanfordNer {

    /**
     * The model path is resolved against the working directory, so the batch must be started from
     * the folder that holds "models".
     */
    private static String serializedClassifier = "models/classifiers/ner-eng-ie.crf-3-all2008.ser.gz";

    /**
     * The model loads once per class load; getClassifierNoExceptions does not throw here if the
     * model cannot be read, so a bad path shows up only at the first classify call.
     */
    private static AbstractSequenceClassifier classifier = 
            CRFClassifier.getClassifierNoExceptions(serializedClassifier);

    /**
     * Matches ".BART", ".BART.JS" or ".BART.NE" at the end of a name; runBatch prefixes ".*"
     * because matches() needs the whole name to match.
     */
    private static String extension_regex = "\\.BART((\\.JS)|(\\.NE))?";

    /**
     * Run over all the files in a folder and tag them
     * 
     * @param folderpath
     */
    public static void runBatch(String folderpath) throws Exception {
        File dir = new File(folderpath);
        // A path that is not a readable directory gives null here and the loop throws
        // NullPointerException.
        File[] files = dir.listFiles();

        // If this pathname does not denote a directory, then listFiles() returns null.
        for (File file : files) {
            if (file.isDirectory())
                runBatch(file.getAbsolutePath());
            else if (file.getName().matches(".*" + extension_regex)) // one instance of bart file is
                                                                     // enough to run this method
                run(file);
        }
    }

    /**
     * Tags the path appropriately and stores the new output in a modified file
     * 
     * @param file
     *            the path of text file.
     * @throws Exception
     */
    public static void run(File file) throws Exception {
        BufferedReader ifh = new BufferedReader(new FileReader(file));

        System.out.println("NER File: " + file);
        String doc = "";
        String line;

        while ((line = ifh.readLine()) != null) {
            line = line.trim();

            // Expected columns are mention, entity id and sentence, split on tabs; lines with
            // fewer than three columns are dropped from the rewritten file.
            String[] fields = line.split("\t");

            if (fields.length < 3)
                continue;

            // Only columns 0 and 2 are tagged; any columns past the third are not copied to the
            // output.
            String stan_mention = classifier.classifyToString(fields[0]);
            String stan_line = classifier.classifyToString(fields[2]);

            String newline = fields[0] + '\t' + fields[1] + '\t' + fields[2] + '\t' + stan_mention
                    + '\t' + stan_line + "\n";

            if (doc.equals(""))
                doc = newline;
            else
                doc = doc + newline;
        }
        ifh.close();
        // The file is overwritten in place with the NER columns appended, so a second run tags the
        // already extended lines again.
        Writer writer = new FileWriter(file);
        writer.write(doc);
        writer.close();
    }

}
