/*
 * Runs LBJ coreference on a plain text file and writes one tab-separated line per mention to a
 * ".LBJ" file next to it. The six columns match the ARK output: mention text, entity id, sentence,
 * NER of the mention, NER of the sentence, and the sentence as word/POS pairs. The constructor
 * builds the mention detector, type predictor, loader and coreference decoder once. run then reads
 * the file, splits it into sentences to map each mention's sentence number onto the document's
 * word and POS lists, decodes entities, and tags each mention with the Stanford classifier. As
 * with the other Sys subclasses, it is reached through getInstance and the inherited batch
 * methods.
 */
package edu.cmu.lti.encore.deprecated;

import LBJ2.nlp.Sentence;
import LBJ2.nlp.SentenceSplitter;

import edu.cmu.lti.encore.util.Utils;
import edu.illinois.cs.cogcomp.lbj.coref.decoders.BIODecoder;
import edu.illinois.cs.cogcomp.lbj.coref.decoders.BestLinkDecoder;
import edu.illinois.cs.cogcomp.lbj.coref.decoders.ExtendHeadsDecoder;
import edu.illinois.cs.cogcomp.lbj.coref.decoders.MentionDecoder;
import edu.illinois.cs.cogcomp.lbj.coref.io.loaders.DocFromTextLoader;
import edu.illinois.cs.cogcomp.lbj.coref.io.loaders.DocLoader;
import edu.illinois.cs.cogcomp.lbj.coref.ir.Entity;
import edu.illinois.cs.cogcomp.lbj.coref.ir.Mention;
import edu.illinois.cs.cogcomp.lbj.coref.ir.docs.Doc;
import edu.illinois.cs.cogcomp.lbj.coref.ir.solutions.ChainSolution;
import edu.illinois.cs.cogcomp.lbj.coref.learned.Emnlp8;
import edu.illinois.cs.cogcomp.lbj.coref.learned.MDExtendHeads;
import edu.illinois.cs.cogcomp.lbj.coref.learned.MTypePredictor;
import edu.illinois.cs.cogcomp.lbj.coref.learned.MentionDetectorMyBIOHead;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WdcLbj extends Sys {
    private Emnlp8 corefClassifier = null;
    private BestLinkDecoder decoder = null;
    private MentionDecoder mdDec = null;
    private MTypePredictor mTyper = null;
    private DocLoader loader = null;
    private String serializedClassifier = "models/classifiers/ner-eng-ie.crf-3-all2008.ser.gz";
    private AbstractSequenceClassifier classifier = CRFClassifier.getClassifierNoExceptions(serializedClassifier);


    /**
     * Used for testing
     *
     * @param Args
     * @throws Exception
     */
    public static void main(String[] Args) throws Exception {
        // Runs one fixed file relative to the working directory; getInstance returns the shared
        // Sys instance, which is a WdcLbj only if no other subclass set it first.
        WdcLbj.getInstance().run(new File("data\\temp\\news.txt"));
    }

    public static Sys getInstance() throws Exception {
        if (instance == null)
            instance = new WdcLbj();
        return instance;
    }

    private WdcLbj() throws Exception {
        ext = ".LBJ";
        Utils.getWepsIds(IDs);

        // Mentions come from a BIO head detector whose heads are then extended to full mentions;
        // the loader uses this decoder and the type predictor when it builds a Doc from raw text.
        mdDec =
                new ExtendHeadsDecoder(new MDExtendHeads(), new BIODecoder(
                        new MentionDetectorMyBIOHead()));
        mTyper = new MTypePredictor();
        loader = new DocFromTextLoader(mdDec, mTyper);

        corefClassifier = new Emnlp8();
        corefClassifier.setThreshold(-8);
        decoder = new BestLinkDecoder(corefClassifier);

    }

    /**
     * Tags a file using lbj and creates appropriate output in the writer
     * 
     * @param file
     * @throws Exception
     */
    public void run(File file) throws Exception {
        System.out.println("Running LBJ on file: " + file.getAbsolutePath());
        Writer writer = null;
        try {
            String plainTextFile = file.getAbsolutePath();
            String outputFile = plainTextFile + ".LBJ";
            File ftest = new File(outputFile);
            // An existing ".LBJ" file means this input was already done; the writer below creates
            // the file at once, so every failure path deletes it.
            if (ftest.exists())
                return;
            writer = new FileWriter(outputFile);

            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(plainTextFile));
            } catch (Exception e) {
                System.err.println("Can't open '" + plainTextFile + "' for input:");
                e.printStackTrace();
                // The empty ".LBJ" file is removed, so the document is not taken as done.
                writer.close();
                ftest.delete();
                return;
            }

            String fullText = "";
            String line = readLine(in, plainTextFile);
            while (line != null) {
                // Each line is joined back with "\n", which the split below undoes so the splitter
                // sees the original lines.
                fullText += line + "\n";
                line = readLine(in, plainTextFile);
            }
            in.close();

            // Split the text in sentences so that we can compute the word
            // indices for the sentence beginnings and endings
            SentenceSplitter ss = new SentenceSplitter(fullText.split("\n"));
            Sentence[] sents = ss.splitAll();
            // sentIndexes holds running word counts, one slot per sentence plus a final total. For
            // sentences of 4 and 6 words it becomes [0, 4, 10], so sentence 1 covers word
            // positions 4 to 9.
            int[] sentIndexes = new int[sents.length + 1];
            int sentCount = 0;
            for (int i = 0; i < sents.length; i++) {
                Sentence sent = sents[i];
                sentIndexes[i] = sentCount;
                sentCount += sent.wordSplit().size();
            }
            sentIndexes[sents.length] = sentCount;

            Doc doc = loader.loadDoc(fullText);
            List<ChainSolution<Mention>> preds = new ArrayList<ChainSolution<Mention>>();

            ChainSolution<Mention> sol = decoder.decode(doc);
            preds.add(sol);
            doc.setPredEntities(sol);
            List<Entity> entities = doc.getEntities();

            List<String> poss = doc.getPOS();
            List<String> words = doc.getWords();

            for (Iterator<Entity> it = entities.iterator(); it.hasNext();) {
                Entity entity = it.next();
                String eID = entity.getID();
                List<Mention> mentions = entity.getMentions();

                for (Iterator<Mention> it2 = mentions.iterator(); it2.hasNext();) {
                    Mention mention = it2.next();
                    // Line breaks become spaces so each record stays on one output line; pipe
                    // characters are dropped.
                    String mText = mention.getText().replace("|", "").replaceAll("[\n\r]", " ");
                    int sentNum = mention.getSentNum();

                    String sentence = sents[sentNum].text;
                    sentence = sentence.replaceAll("[\n\r]", " ");
                    // start and end pick this sentence's slice of the document-wide POS and word
                    // lists. This relies on the loader splitting the text into the same words as
                    // SentenceSplitter. An end past the list size throws into the catch below,
                    // which deletes the output.
                    int start = sentIndexes[sentNum];
                    int end = sentIndexes[sentNum + 1];
                    List<String> sentPoss = poss.subList(start, end);
                    List<String> sentWords = words.subList(start, end);
                    String posSentence = "";
                    for (int i = 0; i < sentWords.size(); i++) {
                        posSentence += sentWords.get(i) + "/" + sentPoss.get(i) + " ";
                    }
                    posSentence = posSentence.trim();

                    // write out simplified mention data
                    String neSentence = classifier.classifyToString(sentence);// Ner of sentence
                    String neMention = "";
                    // The words models, output and bin get the O tag without calling the
                    // classifier.
                    if (mText.equals("models") || mText.equals("output") || mText.equals("bin")) {
                        neMention = mText + "/O";
                    } else {
                        neMention = classifier.classifyToString(mText);// ner of mention
                    }


                    String old_ans =
                            mText + '\t' + eID + '\t' + sentence + '\t' + neMention + '\t'
                                    + neSentence + '\t' + posSentence;
                    writer.write(old_ans + "\n");
                }
            }
            writer.close();
        } catch (Exception ex) {
            // A partial ".LBJ" file is closed and removed, so a later run does the file again.
            System.out.println("Error running LBJ on " + file.getAbsolutePath());
            ex.printStackTrace();
            if (writer != null) {
                writer.close();
                new File(file.getAbsolutePath() + ".LBJ").delete();
            }
        }
    }

    /** Read in one line from the given reader, exiting on a read error */
    private String readLine(BufferedReader in, String filename) {
        String line = null;
        try {
            line = in.readLine();
        } catch (Exception e) {
            System.err.println("Can't read from '" + filename + "':");
            e.printStackTrace();
            System.exit(1);
        }
        return line;
    }

}
