package edu.cmu.lti.encore.deprecated;

import LBJ2.nlp.SentenceSplitter;
import LBJ2.nlp.WordSplitter;
import LBJ2.nlp.seg.PlainToTokenParser;
import LBJ2.nlp.seg.Token;

import edu.illinois.cs.cogcomp.lbj.pos.POSTagger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

/**
 * This is class is used for POS tagging only
 */
public class UiucPosTagger {

    private static POSTagger utagger = new POSTagger();

    private static String extension_regex = "\\.BART((\\.JS)|(\\.NE))?";


    /**
     * The below method is used to tag a string with the POS tag
     */
    public static String tagString(String text) {
        // The splitter takes an array of lines; a single element treats the whole text as one
        // input line.
        String[] str_arr = { text };
        PlainToTokenParser parser =
                new PlainToTokenParser(new WordSplitter(new SentenceSplitter(str_arr)));

        String ans = "";
        Token w;
        while ((w = (Token) parser.next()) != null) {
            String tag = utagger.discreteValue(w);
            // Output is space-separated "word/TAG" pairs, e.g. "John/NNP runs/VBZ".
            ans += w.form + "/" + tag + " ";
        }
        ans = ans.trim();
        return ans;
    }

    /**
     * Tag every text line in every file in a folder with POS tag
     * @param folderpath
     */
    public static void runBatch(String folderpath) throws Exception {
        File dir = new File(folderpath);
        File[] files = dir.listFiles();

        // If this pathname does not denote a directory, then listFiles() returns null.
        for (File file : files) {
            if (file.isDirectory())
                runBatch(file.getAbsolutePath());
            else if (file.getName().matches(".*" + extension_regex))
                run(file);
        }

    }

    /**
     * tags the path appropriately modified file
     * 
     * @param file
     *            the path of text file.
     * @throws Exception
     */
    public static void run(File file) throws Exception {
        BufferedReader ifh = new BufferedReader(new FileReader(file));

        System.out.println("UiucPosTagger File: " + file);

        String doc = "";

        String line;
        while ((line = ifh.readLine()) != null) {
            line = line.trim();

            String[] fields = line.split("\t");

            if (fields.length < 3)
                continue;
            // A line without the two NER columns that come before the tags is kept as it is.
            if (fields.length < 5) {
                doc = doc + line + "\n";
                continue;
            }

            // Only the sentence column is POS tagged; the tags become a sixth column after the
            // five kept ones.
            String taggedString = tagString(fields[2]);

            String newline = fields[0] + "\t" + fields[1] + "\t" + fields[2] + "\t" + fields[3]
                    + "\t" + fields[4] + "\t" + taggedString + "\n";

            if (doc.equals(""))
                doc = newline;
            else
                doc = doc + newline;
        }
        ifh.close();
        Writer writer = new FileWriter(file);
        writer.write(doc);
        writer.close();
    }

}
