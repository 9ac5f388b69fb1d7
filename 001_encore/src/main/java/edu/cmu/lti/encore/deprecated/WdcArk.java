/*
 * Runs the arkref coreference pipeline on a text file and writes one tab-separated line per
 * person, location or group mention to a ".ARK" file next to it. WdcArk is a Sys subclass; its run
 * method is reached through the inherited runBatch or runWepsBatch. Each line joins the mention,
 * its entity id and its sentence with Stanford NER tagging of the mention and of the sentence and
 * LBJ POS tagging of the sentence. The classifier and tagger are loaded once per instance and
 * reused for every file.
 */
package edu.cmu.lti.encore.deprecated;

import LBJ2.nlp.SentenceSplitter;
import LBJ2.nlp.WordSplitter;
import LBJ2.nlp.seg.PlainToTokenParser;
import LBJ2.nlp.seg.Token;

import arkref.analysis.FindMentions;
import arkref.analysis.Preprocess;
import arkref.analysis.RefsToEntities;
import arkref.analysis.Resolve;
import arkref.data.Document;
import arkref.data.EntityGraph;
import arkref.data.Mention;

import edu.cmu.lti.encore.util.Utils;
import edu.illinois.cs.cogcomp.lbj.pos.POSTagger;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This is an implementation for ARK
 */
public class WdcArk extends Sys {

    /**
     * The model path is relative, so it resolves against the working directory.
     */
    private String serializedClassifier = "models/classifiers/ner-eng-ie.crf-3-all2008.ser.gz";
    private AbstractSequenceClassifier classifier =
            CRFClassifier.getClassifierNoExceptions(serializedClassifier);
    private POSTagger utagger = new POSTagger();

    /**
     * Get the singleton object of ARK
     * @return
     * @throws Exception
     */
    public static Sys getInstance() throws Exception {
        // The instance field is the static one declared in Sys, so once any Sys subclass has set
        // it this returns that object rather than a new WdcArk.
        if (instance == null)
            instance = new WdcArk();
        return instance;
    }

    private WdcArk() throws Exception {
        ext = ".ARK";
        // Fills the inherited IDs map that runWepsBatch checks to decide which WePS pages to
        // process.
        Utils.getWepsIds(IDs);
    }

    public String tagString(String text) {
        // Splits text into tokens with the LBJ sentence and word splitters and joins them as
        // form/tag pairs with single spaces; empty input gives an empty string.
        String[] str_arr = { text };
        PlainToTokenParser parser =
                new PlainToTokenParser(new WordSplitter(new SentenceSplitter(str_arr)));

        String ans = "";
        Token w;
        while ((w = (Token) parser.next()) != null) {
            String tag = utagger.discreteValue(w);
            ans += w.form + "/" + tag + " ";
        }
        ans = ans.trim();
        return ans;
    }

    /**
     * Tags the path appropriately and stores the new output in a modified file
     * 
     * @param file
     *            the path of text file.
     * @throws Exception
     */
    public void run(File file) throws Exception {
        System.out.println("Running ARK on " + file.getAbsolutePath());

        String plainTextFile = file.getAbsolutePath();
        String outputFile = plainTextFile + ".ARK";
        // An existing ".ARK" file marks the input as done, so reruns skip it; the catch below
        // deletes the file so a failed input is tried again.
        File ftest = new File(outputFile);
        if (ftest.exists())
            return;
        try {
            // Opening the writer creates the output file before any work is done, which is why a
            // failure must remove it.
            Writer writer = new FileWriter(outputFile);
            plainTextFile = Preprocess.shortPath(plainTextFile);

            if (!Preprocess.alreadyPreprocessed(plainTextFile)) {
                Preprocess.go(plainTextFile);
            }

            Document d = Document.loadFiles(plainTextFile);

            FindMentions.go(d);
            Resolve.go(d);
            RefsToEntities.go(d);

            List<EntityGraph.Entity> ents = d.entGraph().sortedEntities();
            for (EntityGraph.Entity e : ents) {
                String eID = e.id;

                for (Mention m : e.sortedMentions()) {
                    String mText = "";

                    // Mentions without a parse node are left out entirely.
                    if (m.node() != null) {
                        mText = StringEscapeUtils.unescapeXml(m.node().yield().toString());
                        String sentence = m.getSentence().text();

                        String netype = m.neType();
                        String neMention = "";

                        File mTest = new File(mText);
                        // Mention text that names an existing path, or is one of the words models,
                        // output or bin, gets the O tag directly instead of going through the
                        // classifier.
                        if (mTest.exists() || mText.equals("models") || mText.equals("output")
                                || mText.equals("bin")) {
                            neMention = mText + "/O";
                        } else {
                            neMention = classifier.classifyToString(mText);
                        }

                        String stan_line = classifier.classifyToString(sentence);

                        String taggedString = tagString(sentence);
                        String old_ans =
                                mText + '\t' + eID + '\t' + sentence + '\t' + neMention + '\t'
                                        + stan_line + '\t' + taggedString + '\n';
                        // Only mentions whose NE type contains person, location or group are
                        // written; the tagging done for other mentions is dropped.
                        if (netype.indexOf("person") != -1 || netype.indexOf("location") != -1
                                || netype.indexOf("group") != -1) {
                            writer.write(old_ans);
                        }
                    }
                }
            }
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ftest.delete();
            System.out.println("Error running Ark on " + file.getAbsolutePath());
        }

    }

}
