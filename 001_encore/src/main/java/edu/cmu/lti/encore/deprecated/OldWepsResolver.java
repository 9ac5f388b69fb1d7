/*
 * Groups web-search result pages by the person each page is about, one ambiguous name at a time.
 * Directory walks read entity-tagged page files, per-result title metadata and optional LDA topics
 * into WepsDoc objects, filling a shared vocabulary, document-frequency table and soft TF-IDF
 * corpus as they go. makeFeatures turns every pair of same-name documents into a line of twelve
 * similarity features with a same-entity label. train sends the training pairs to Utils.svmtrain;
 * test predicts on each name's pairs and density-clusters the documents, using the predicted
 * different-person probability as the distance, then writes XML clusterings. Reading depends on
 * wepsNameID and wepsDocID, which are set during the walk and read by the methods it calls, so
 * pages must be read through the batch readers.
 */
package edu.cmu.lti.encore.deprecated;

import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.Input2CharSequence;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.pipe.TokenSequenceLowercase;
import cc.mallet.pipe.TokenSequenceRemoveStopwords;
import cc.mallet.pipe.iterator.FileIterator;
import cc.mallet.topics.ParallelTopicModel;
import cc.mallet.types.InstanceList;
import cc.mallet.util.Maths;

import com.wcohen.ss.BasicStringWrapperIterator;
import com.wcohen.ss.JaroWinkler;
import com.wcohen.ss.Level2JaroWinkler;
import com.wcohen.ss.SoftTFIDF;
import com.wcohen.ss.api.StringWrapper;
import com.wcohen.ss.api.StringWrapperIterator;

import edu.cmu.lti.encore.data.WepsDoc;
import edu.cmu.lti.encore.util.Utils;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jwsl.SimilarityAssessor;

import net.didion.jwnl.JWNL;

import no.uib.cipr.matrix.DenseVector;
import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.SparseVector;

import org.apache.commons.io.FileUtils;
import org.apache.commons.math.linear.BlockRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.htmlparser.beans.LinkBean;

/**
 * Every method works on the instance fields below, so one resolver handles one run at a time:
 * vocabulary, document frequencies, titles and clusters all build up across calls.
 */
public class OldWepsResolver {

    // Trains a pairwise similarity classifier on training documents and
    // density-clusters the test documents of each name.
    // Jaro Winkler used for document and occupation similarity
    private Integer N_VOCAB = 0;
    /**
     * Dimension of each WepsDoc count vector; token ids from vocab index into these vectors, and
     * N_VOCAB is not checked against this size.
     */
    private Integer MAX_VOCAB = 400000;
    /**
     * Incremented once per readFile call, for training and test pages alike; scaleTFIDF uses it as
     * the document total in the idf term.
     */
    private Integer N_DOCS = 0;
    /**
     * Token-to-id map, with ids given in order of first sight; test treats a null vocab as "not
     * trained yet".
     */
    private Map<String, Integer> vocab = null;
    private Map<Integer, String> inv_vocab = null;
    /**
     * Number of pages each token id occurs in, counted at most once per page.
     */
    private Map<Integer, Integer> DFs = null;
    /**
     * Maps "name:rank" to the page's entity id; a value of "name:-1" makes the batch readers log
     * and skip the page, and keys missing here are ignored.
     */
    private Map<String, String> IDs = new HashMap<String, String>();
    /**
     * NER-tagged title text per "name:rank", written by makeWepsLinks and copied into
     * WepsDoc.urlntoks by readFile.
     */
    private Map<String, String> URLntoks = new HashMap<String, String>();
    /**
     * Plain title text per "name:rank", prepended to the page text that feeds soft TF-IDF.
     */
    private Map<String, String> URLtoks = new HashMap<String, String>();

    private Map<String, URL> URLs = new HashMap<String, URL>();

    /**
     * TreeMap, so names are visited in sorted order by makeFeatures and test.
     */
    private Map<String, List<WepsDoc>> TrainDocs = new TreeMap<String, List<WepsDoc>>();
    private Map<String, List<WepsDoc>> TestDocs = new TreeMap<String, List<WepsDoc>>();
    /**
     * Holds only the lower triangle: entry (i, j) with j < i is the distance between TestDocList
     * positions i and j.
     */
    private RealMatrix dMatrix = null;

    /**
     * The documents of the name being clustered; densityCluster, expandCluster and getEpsNeighbors
     * address documents by their position in this list.
     */
    private List<WepsDoc> TestDocList = new ArrayList<WepsDoc>();
    /**
     * Prepared text of every page read, from training and test folders, used as the corpus for
     * softfidf.train.
     */
    private List<StringWrapper> soft_tokens = new ArrayList<StringWrapper>();

    /**
     * Per name, a list whose index is a cluster id and whose entry holds space-separated doc ids.
     */
    private Map<String, List<String>> Clusters = new HashMap<String, List<String>>();

    /**
     * Soft TF-IDF with Jaro-Winkler as the inner token similarity and 0.9 as the token-match
     * threshold.
     */
    private SoftTFIDF softfidf = new SoftTFIDF(new JaroWinkler(), 0.9);
    private Level2JaroWinkler jarowinkler = new Level2JaroWinkler();

    private SimilarityAssessor jc_sim = new SimilarityAssessor();
    private String jc_metric = "Jiang";

    private String trainDir = "res/weps2007_data_1.1/training";
    /**
     * Cap on the number of pair lines one makeFeatures call writes, summed over all names.
     */
    public static final double MAX_INSTANCES = 10000.0;

    /**
     * Default suffix of the tagged page files, turned into weps_regex by the constructor.
     */
    public static final String PRE = "PRE";

    /**
     * Cluster ids 0 and 1 are reserved for these two states, so real clusters are numbered from 2.
     */
    public static final Integer UNCLASSIFIED = 0;
    public static final Integer NOISE = 1;

    // Algorithm Params
    public double eps = 0.4;
    public Integer minPts = 2;

    // Corpus reading state
    public String weps_regex;
    /**
     * Name of the person folder being walked; readBatch compares folder paths against it.
     */
    protected String wepsNameID = "";
    /**
     * Rank of the page being read; with wepsNameID it forms the "name:rank" key.
     */
    protected Integer wepsDocID = 0;
    /**
     * LDA topic line per "name:rank", filled by lda and copied into WepsDoc.tDist.
     */
    protected Map<String, String> tDistro = new HashMap<String, String>();

    // LDA params
    Pipe pipe = null;
    List<Pipe> pipeList = new ArrayList<Pipe>();
    InstanceList instanceList = null;
    ParallelTopicModel ldam = null;
    private int ldaTopics = 25;

    // NER
    private String serializedClassifier = "models/classifiers/ner-eng-ie.crf-3-all2008.ser.gz";
    /**
     * The CRF tagger is loaded from the fixed model path when the object is built; makeWepsLinks
     * uses it to tag titles.
     */
    private AbstractSequenceClassifier classifier = CRFClassifier
            .getClassifierNoExceptions(serializedClassifier);

    public String WDC;

    /**
     * Uses PRE as the tagged-file suffix.
     */
    public OldWepsResolver() {
        this(OldWepsResolver.PRE);
    }

    /**
     * Any exception in the setup below is printed and swallowed, so a failure in Utils.getWepsIds
     * leaves JWNL and the LDA pipe uninitialised.
     */
    public OldWepsResolver(String WEPS_DOCS_COL) {
        WDC = WEPS_DOCS_COL;
        // For the suffix "PRE" this gives the regex \.PRE\z, which matches a path ending in
        // ".PRE".
        weps_regex = "\\." + WDC + "\\z";
        try {
            Utils.getWepsIds(IDs);
            String propsFile = "models/file_properties.xml";
            // JWNL is initialised once per JVM, so later instances reuse the first configuration.
            if (!JWNL.isInitialized())
                JWNL.initialize(new FileInputStream(propsFile));
            // Called only here; another call would append the same pipes to pipeList a second
            // time.
            ldaInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the vocabulary and document frequencies, but N_DOCS and soft_tokens keep what earlier
     * reads added.
     */
    public void vocabInit() {
        N_VOCAB = 0;
        vocab = new HashMap<String, Integer>();
        inv_vocab = new HashMap<Integer, String>();
        DFs = new HashMap<Integer, Integer>();
    }

    /**
     * folderpath is the test folder, and it is read here so that vocabulary, DFs and the soft
     * TF-IDF statistics cover test pages too. softfidf must be trained after both reads and before
     * makeFeatures scores pairs. Only training pairs are written; the model later read by test is
     * expected at the feature file name plus ".model".
     */
    public void train(String folderpath) throws Exception {
        vocabInit();
        readBatch(trainDir, TrainDocs);
        readBatch(folderpath, TestDocs);
        StringWrapperIterator it = new BasicStringWrapperIterator(
                soft_tokens.iterator());
        softfidf.train(it);
        String filename = "output/tr10.txt";
        makeFeatures(TrainDocs, filename); // train trainpairs from trainDocs
        Utils.svmtrain(filename);
    }

    /**
     * Walks the folders recursively. A "web_pages" folder's subfolders give the person name, and a
     * "raw" folder's entries give integer ranks. Files whose path matches weps_regex become
     * WepsDocs under the current name.
     */
    public void readBatch(String folderpath, Map<String, List<WepsDoc>> Docs)
            throws Exception {
        File dir = new File(folderpath);
        File[] files = dir.listFiles();
        // True on entering the current person's folder, so that name's metadata and titles are
        // loaded before any of its pages; the empty check matters because every path ends with "".
        if ((folderpath.endsWith(wepsNameID)) && (!wepsNameID.equals(""))) {
            makeWepsLinks(folderpath + "/" + wepsNameID + ".xml");
        }
        for (File file : files) {
            if ((folderpath.endsWith("web_pages")) && (file.isDirectory())) {
                wepsNameID = file.getName();
            }
            // Every entry in a raw folder must have an integer name, otherwise parseInt throws and
            // the walk stops.
            if (folderpath.endsWith("raw")) {
                wepsDocID = Integer.parseInt(file.getName());
            }
            if (file.isDirectory()) {
                readBatch(file.getAbsolutePath(), Docs);
            }
            else {
                if (file.getAbsolutePath().matches(".*" + weps_regex)) {
                    String key = wepsNameID + ":" + wepsDocID.toString();
                    if (IDs.containsKey(key)) {
                        if ((IDs.get(key)).equals(wepsNameID + ":-1")) {
                            System.out.println("Skipped: "
                                    + file.getAbsolutePath());
                        }
                        else {
                            WepsDoc doc = readFile(file);
                            List<WepsDoc> ld;
                            // Pages are appended in the order listFiles returns them, which is not
                            // guaranteed, and that order sets pair order and TestDocList
                            // positions.
                            if (Docs.containsKey(wepsNameID))
                                ld = Docs.get(wepsNameID);
                            else
                                ld = new ArrayList<WepsDoc>();
                            ld.add(doc);
                            Docs.put(wepsNameID, ld);
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like readBatch but for the WePS-2 layout: metadata comes from a fixed metadata folder,
     * topics are computed per name folder, and ranks are taken from file names instead of raw
     * folders.
     */
    public void readWeps2Batch(String folderpath, Map<String, List<WepsDoc>> Docs)
            throws Exception {
        File dir = new File(folderpath);
        File[] files = dir.listFiles();
        if ((folderpath.endsWith(wepsNameID)) && (!wepsNameID.equals(""))) {
            // Titles and topics for the name must be in URLtoks, URLntoks and tDistro before
            // readFile reads this folder's pages below.
            makeWepsLinks("res/weps-2/data/test/metadata/" + wepsNameID + ".xml");
            lda(dir);
        }
        for (File file : files) {
            if ((folderpath.endsWith("web_pages")) && (file.isDirectory())) {
                wepsNameID = file.getName();
            }
            if (file.isDirectory()) {
                // Name folders are read by this method too, so their pages get the WePS-2
                // metadata, LDA topics and doc ids.
                readWeps2Batch(file.getAbsolutePath(), Docs);
            }
            else {
                if (file.getAbsolutePath().matches(".*" + weps_regex)) {
                    // The doc id is the page's rank, the name up to its first dot ("12.txt2.PRE").
                    wepsDocID = Integer.parseInt(file.getName().replaceAll(
                            "\\..*", ""));
                    String key = wepsNameID + ":" + wepsDocID.toString();
                    if (IDs.containsKey(key)) {
                        if ((IDs.get(key)).equals(wepsNameID + ":-1")) {
                            System.out.println("Skipped: "
                                    + file.getAbsolutePath());
                        }
                        else {
                            WepsDoc doc = readFile(file);
                            List<WepsDoc> ld;
                            if (Docs.containsKey(wepsNameID))
                                ld = Docs.get(wepsNameID);
                            else
                                ld = new ArrayList<WepsDoc>();
                            ld.add(doc);
                            Docs.put(wepsNameID, ld);
                        }
                    }
                }
            }
        }
    }

    /*
     * Reads rank, url and title of each result from the metadata file, fetches
     * the title of the url's root page and records the title tokens per doc
     */
    public void makeWepsLinks(String file) throws Exception {
        // Each metadata line needs both a rank and a url attribute to count; title is optional.
        // For each result this records "name:rank" keys under the current wepsNameID and rewrites
        // the .tit file with four lines per result: rank, title text, tagged text and url.
        String doc = FileUtils.readFileToString(new File(file));
        File tFile = new File(file + ".tit");
        if (tFile.exists()) {
        }
        Writer wT = new FileWriter(file + ".tit");
        String[] lines = doc.split("[\n\r]");
        Pattern p = Pattern.compile("rank=\"(.+?)\"");
        Pattern p2 = Pattern.compile("url=\"(.+?)\"");
        Pattern p3 = Pattern.compile("title=\"(.+?)\"");
        for (String line : lines) {
            Matcher m = p.matcher(line);
            Matcher m2 = p2.matcher(line);
            Matcher m3 = p3.matcher(line);
            if (m.find() && m2.find()) {
                String ID = m.group(1);
                String url = m2.group(1);
                URL Url = new URL(url);
                String title = "";
                String rtitle = "";
                if (m3.find())
                    title = m3.group(1);
                Pattern pRoot = Pattern
                        .compile("((https?://)?(.*?))((/.*)|\\z)");
                Matcher mR = pRoot.matcher(url);
                if (mR.find()) {
                    String nurl = mR.group(1);
                    URL nUrl = new URL(nurl);
                    // A failed fetch of the root page is swallowed and leaves rtitle empty, but a
                    // malformed url on this metadata line throws out of the method.
                    try {
                        URLConnection connection = nUrl.openConnection();
                        connection.addRequestProperty("Referer",
                                "http://referer.example/page.html");
                        StringBuilder builder = new StringBuilder();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()));
                        // Lines are joined without separators, so a title tag split across lines
                        // still matches the single-line title pattern below.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        String page = builder.toString();
                        Pattern pT = Pattern.compile("<title>(.*?)</title>");
                        Matcher mT = pT.matcher(page);
                        if (mT.find())
                            rtitle = mT.group(1);
                    }
                    catch (Exception ex) {
                        // page can't be fetched; keep the empty title
                    }
                }
                String ans = (title + " " + rtitle).trim();
                // Both parts are tagged separately by the CRF classifier, and the result is stored
                // as the tagged title text.
                String nans = (classifier.classifyToString(title) + " " + classifier
                        .classifyToString(rtitle)).trim();
                // These keys must equal the "name:rank" keys built in readFile for the titles to
                // reach the WepsDoc.
                URLs.put(wepsNameID + ":" + ID, Url);
                URLtoks.put(wepsNameID + ":" + ID, ans);
                URLntoks.put(wepsNameID + ":" + ID, nans);
                wT.write(ID + "\n" + ans + "\n" + nans + "\n" + Url.toString()
                        + "\n");
                System.out.println(wepsNameID + ":" + ID + ": " + ans.trim());
            }
        }
        wT.close();
    }

    /**
     * Reads the tagged page (one sentence per line of token/TAG words), the untagged text at the
     * same path without the suffix, and the ".POS" sibling used by concept. It then counts tokens
     * into the doc's vectors and updates the shared vocabulary and DFs. Must run after vocabInit,
     * since vocab and DFs are null before it.
     */
    public WepsDoc readFile(File file) throws Exception {
        Map<Integer, Integer> docMap = new HashMap<Integer, Integer>();
        System.out.println("VocabDF File: " + file);
        String fileContents = FileUtils.readFileToString(file);
        // Stripping the suffix regex maps ".../12.txt2.PRE" to ".../12.txt2".
        String doc = FileUtils.readFileToString(new File(file
                .getAbsolutePath().replaceAll(weps_regex, "")));
        List<String> sentences = Arrays.asList(fileContents.split("\n"));
        N_DOCS++;
        String key = wepsNameID + ":" + wepsDocID.toString();
        File objFile = new File(file.getAbsolutePath() + ".wps");
        WepsDoc wdoc = new WepsDoc(MAX_VOCAB);
        wdoc.name = wepsNameID;
        wdoc.docID = key;
        wdoc.urltoks = URLtoks.get(key);
        wdoc.urlntoks = URLntoks.get(key);
        if (IDs.containsKey(key))
            wdoc.entID = IDs.get(key);
        wdoc.path = file.getAbsolutePath();
        wdoc.ne_sentences = sentences;
        wdoc.tDist = tDistro.get(key);
        String posdoc = FileUtils.readFileToString(new File(file
                .getAbsolutePath() + ".POS"));

        // Concept extraction is not run for this one key, so that doc keeps WepsDoc's default
        // concept fields.
        if (!key.equals("Jane_Roe:87"))
            concept(wdoc, posdoc);

        // For example ".../12.txt2.PRE" becomes ".../12.html".
        String htmfile = file.getAbsolutePath().replaceAll(
                "txt2" + weps_regex, "html");
        LinkBean lBean = new LinkBean();
        lBean.setURL(htmfile);

        // The object is written before the counting loop below, so the ".wps" copy has no word
        // counts in its vectors.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
                objFile));
        oos.writeObject(wdoc);
        oos.close();


        // If no title was recorded for the key, string concatenation puts the text "null" in front
        // here.
        doc = wdoc.urltoks + "\n" + doc;
        fileContents = wdoc.urlntoks + "\n" + fileContents;

        soft_tokens.add(softfidf.prepare(doc));
        // The greedy first group takes everything up to the last recognised tag, so "a/b/PERSON"
        // gives token "a/b" and type PERSON; words without one of these tags are not counted.
        Pattern p = Pattern.compile("(.+)/((PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS)|(O))");
        for (String sentence : sentences) {
            String[] words = sentence.split(" ");
            for (String word : words) {
                Matcher m = p.matcher(word);
                String token = "";
                String type = "";
                if (m.find()) {
                    token = m.group(1);
                    type = m.group(2);
                    Integer id = vocab.get(token);

                    if (id == null) {
                        id = N_VOCAB;
                        vocab.put(token, id);
                        inv_vocab.put(id, token);
                        N_VOCAB++;
                    }
                    // Every tagged word counts in allwords, any tag other than O counts in
                    // propnouns, and only LOCATION counts in loc.
                    wdoc.allwords_vector.set(id, wdoc.allwords_vector.get(id) + 1.0);
                    if (!type.equals("O")) {
                        wdoc.propnouns_vector.set(id, wdoc.propnouns_vector.get(id) + 1.0);
                    }
                    if (type.equals("LOCATION"))
                        wdoc.loc_vector.set(id, wdoc.loc_vector.get(id) + 1.0);
                    // docMap records tokens already seen in this page, so a token appearing three
                    // times here and once in another page ends with DF 2.
                    Integer tokenID = vocab.get(token);
                    Integer docID = docMap.get(tokenID);
                    if (docID == null) {
                        docMap.put(tokenID, new Integer(1));
                        Integer df = DFs.get(tokenID);
                        if (df == null) {
                            df = new Integer(1);
                        }
                        else {
                            df = df + 1;
                        }
                        DFs.put(tokenID, df);
                    }
                }
            }
        }
        return wdoc;
    }

    /**
     * Builds the shared MALLET pipe used by lda. The token pattern keeps runs of letters, digits
     * and underscores or runs of punctuation, so "Dr. Smith's" yields Dr . Smith ' s before
     * lowercasing and stopword removal.
     */
    public void ldaInit() throws Exception {
        // Begin by importing documents from text to feature sequences

        // Pipes: lowercase, tokenize, remove stopwords, map to features
        pipeList.add(new Input2CharSequence("UTF-8"));
        Pattern tokenPattern = Pattern.compile("[\\p{L}\\p{N}_]+|[\\p{P}]+");
        pipeList.add(new CharSequence2TokenSequence(tokenPattern));
        pipeList.add(new TokenSequenceLowercase());
        pipeList.add(new TokenSequenceRemoveStopwords(false, false));
        pipeList.add(new TokenSequence2FeatureSequence());
        pipe = new SerialPipes(pipeList);
    }

    /**
     * Runs LDA over a name folder's ".txt2" pages and stores each page's topic line in tDistro.
     * Folders with fewer than 7 pages get no topics, so their docs keep a null tDist. Results are
     * cached in topics.txt and reused when that file exists.
     */
    public void lda(File file) throws Exception {
        File tFile = new File(file.getAbsolutePath() + "/topics.txt");
        FileIterator fIt = new FileIterator(file, new TxtFilter(),
                FileIterator.LAST_DIRECTORY);
        List<File> fList = fIt.getFileArray();
        if (fList.size() < 7)
            return;
        if (!tFile.exists()) {
            instanceList = new InstanceList(pipe);
            instanceList.addThruPipe(fIt);

            // Create a model with ldaTopics topics
            ldam = new ParallelTopicModel(ldaTopics);

            ldam.addInstances(instanceList);
            ldam.estimate();

            // Print document to topic
            ldam.printDocumentTopics(tFile);
        }
        String doc = FileUtils.readFileToString(tFile);
        List<String> dists = Arrays.asList(doc.split("[\n\r]"));
        System.out.println(dists.size() + " " + fList.size());
        for (int i = 0; i < fList.size(); i++) {
            // The first line of the topics file is a header, so line i+1 belongs to file i; this
            // assumes the iterator lists files in the same order as when the file was written.
            String dLine = dists.get(i + 1);
            File f = fList.get(i);
            // The doc id is the page's rank, its name up to the first dot, as readWeps2Batch
            // reads it.
            Integer docID = Integer.parseInt(f.getName().replaceAll("\\..*", ""));
            tDistro.put(wepsNameID + ":" + docID.toString(), dLine);
        }
    }

    /**
     * Selects untagged page text for LDA: "12.txt2" passes and "12.txt2.PRE" does not.
     */
    class TxtFilter implements FileFilter // Filter for files ending with
                                                // ".txt2"
    {
        @Override
        public boolean accept(File file) {
            return file.toString().endsWith(".txt2");
        }
    }

    /**
     * Trains first when no vocabulary exists, using the same folder for test pages. For each name
     * it writes that name's pair features to output/osm<index>.txt, runs SVM prediction, then
     * clusters over a grid of eps from 0.05 to 0.4 and minPts from 2 to 6. Each result is written
     * to its own output directory and also printed.
     */
    public void test(String folderpath) throws Exception {
        int c_index = 0;
        if (vocab == null)
            train(folderpath);
        Map<String, List<WepsDoc>> SeenDocs = new TreeMap<String, List<WepsDoc>>();
        for (String key : TestDocs.keySet()) {
            System.out.println("Test: " + key);
            SeenDocs.clear();
            SeenDocs.put(key, TestDocs.get(key));
            // densityCluster reads the predictions by position in this list, so it must be the
            // same list, in the same order, that makeFeatures paired below.
            TestDocList = TestDocs.get(key);
            String filename = "output/osm" + String.valueOf(c_index) + ".txt";
            makeFeatures(SeenDocs, filename);
            // Make SVM outputs
            Utils.svmpredict(filename, "output/tr10.txt.model");
            // Cluster with each eps/minPts combination
            for (double i = 0.05; i <= 0.4; i += 0.05) {
                for (int j = 2; j <= 6; j++) {
                    densityCluster(key, filename, i, j);
                    System.out.println("eps: " + i + " minpts: " + j);
                    // The directory name is built from eps times 100, truncated to an int,
                    // followed by minPts.
                    String dir = "output/weps/teamb"
                            + String.valueOf((int) (i * 100)) + "a"
                            + String.valueOf(j);
                    File fdir = new File(dir);
                    if (!fdir.exists())
                        fdir.mkdir();
                    String xmlfile = dir + "/" + key + ".clust.xml";// TODO: Fix
                                                                    // names
                    PrintStream ostrm = new PrintStream(new FileOutputStream(
                            xmlfile));
                    xmloutput(key, ostrm);
                    ostrm.close();
                    xmloutput(key, System.out);
                }
            }
            c_index++;
        }
    }

    /**
     * For each name, each unordered pair (outer i, inner j < i) is written once as "label 1:v ...
     * 12:v". The label is 1 when entity ids match. Features 1 to 3 are tf-idf cosines, 4 to 6 soft
     * TF-IDF scores, 7 to 9 occupation matches, 10 and 11 concept similarities and 12 linksim.
     * Five docs give 10 lines; this i-then-j order is the order densityCluster reads.
     */
    public void makeFeatures(Map<String, List<WepsDoc>> Docs, String filename)
            throws Exception {
        Writer w = new FileWriter(filename);
        double counter = 0.0;
        System.out.println("Make_pairfeats");
        for (String key : Docs.keySet()) {
            List<WepsDoc> docList = Docs.get(key);
            for (int i = 0; i < docList.size(); i++) {
                WepsDoc outer = docList.get(i);
                for (int j = 0; j < i; j++) {
                    WepsDoc inner = docList.get(j);

                    List<Double> sims = new ArrayList<Double>();
                    // BOW similarities
                    SparseVector outer_allwords = scaleTFIDF(outer.allwords_vector);
                    SparseVector inner_allwords = scaleTFIDF(inner.allwords_vector);
                    SparseVector outer_propnouns = scaleTFIDF(outer.propnouns_vector);
                    SparseVector inner_propnouns = scaleTFIDF(inner.propnouns_vector);
                    SparseVector outer_loc = scaleTFIDF(outer.loc_vector);
                    SparseVector inner_loc = scaleTFIDF(inner.loc_vector);
                    String outer_np_str = vecString(outer.propnouns_vector);
                    String inner_np_str = vecString(inner.propnouns_vector);

                    // scaleTFIDF returns unit vectors, so each dot product is a cosine similarity.
                    sims.add(outer_allwords.dot(inner_allwords));
                    sims.add(outer_propnouns.dot(inner_propnouns));
                    sims.add(outer_loc.dot(inner_loc));

                    // soft TFIDF
                    sims.add(softfidf.score(vecString(outer.allwords_vector),
                            vecString(inner.allwords_vector)));
                    sims.add(softfidf.score(outer_np_str, inner_np_str));

                    sims.add(softfidf.score(vecString(outer.loc_vector),
                            vecString(inner.loc_vector)));

                    // occ and work title sims
                    double occf = 0.0;
                    double occf2 = 0.0;
                    double occf3 = 0.0;
                    // When either occupation is missing or empty, all three occupation features
                    // take the fixed value 0.4.
                    if (outer.occ != null && inner.occ != null && !outer.occ.isEmpty() && !inner.occ.isEmpty()) {
                        occf = outer.occ.equals(inner.occ) ? 1.0 : 0.0;
                        occf2 = jarowinkler.score(outer.occ, inner.occ);
                        occf3 = jcString(outer.occ, inner.occ);
                    }
                    else {
                        occf = 0.4;// Avg
                        occf2 = 0.4;
                        occf3 = 0.4;
                    }
                    sims.add(occf);
                    sims.add(occf2);
                    sims.add(occf3);
                    // concept keeps WepsDoc's "" when concept() found no match or was skipped.
                    sims.add(jcString(outer.concept, inner.concept));
                    sims.add(jcList(outer.concepts.keySet(),
                            inner.concepts.keySet()));
                    sims.add(linksim(outer, inner));

                    String label = (outer.entID.equals(inner.entID)) ? "1"
                            : "0";
                    String line = label;
                    for (int k = 0; k < sims.size(); k++)
                        line += " " + (k + 1) + ":" + sims.get(k).toString();
                    line += "\n";
                    w.write(line);
                    counter++;
                    if (counter % 100.0 == 0.0)
                        System.out.format("Processed %f pairs\n", counter);
                    // The cap counts pairs across all names, so in training later names may
                    // contribute no pairs once 10000 lines are written.
                    if (counter >= OldWepsResolver.MAX_INSTANCES) {
                        w.close();
                        return;
                    }
                }
            }
        }
        w.close();
    }

    /**
     * Fills the distance matrix from the SVM output for TestDocList, resets every doc to
     * UNCLASSIFIED and grows a cluster from each unclassified doc. It then collects doc ids by
     * cluster id. For example, docs A:1, A:2, A:3, A:4 labelled 2, 2, 1, 3 give ["", "A:3", "A:1
     * A:2", "A:4"]; the noise step turns this into ["", "", "A:1 A:2", "A:4", "A:3"].
     */
    public void densityCluster(String key, String file, double eps, int minPts)
            throws Exception {

        this.eps = eps;
        this.minPts = minPts;
        System.out.println("density_clusters");
        file = file + ".output";
        BufferedReader ifh = new BufferedReader(new FileReader(file));
        // the header ("labels 1 0" or "labels 0 1") gives the column of label 0
        int col = Arrays.asList(ifh.readLine().split(" ")).indexOf("0");
        int dSize = TestDocList.size();
        dMatrix = new BlockRealMatrix(dSize, dSize);
        // Prediction lines are consumed in makeFeatures' pair order: row i pairs with columns 0 to
        // i-1.
        for (int i = 1; i < TestDocList.size(); i++) {// row
            for (int j = 0; j < i; j++) {// column
                String line = ifh.readLine();
                String[] parts = line.split("\\s");
                // The probability of label 0 (different people) is used directly as the distance;
                // a pair is a neighbour when this value is below eps.
                double d = Double.parseDouble(parts[col]);
                dMatrix.setEntry(i, j, d);
            }
        }
        ifh.close();
        // After the loop, clID is one past the last cluster id used, which sets the list size
        // below.
        Integer clID = 2;// Start after noise and unclassified
        Integer initIdx = 0;
        while (initIdx < TestDocList.size()) {
            WepsDoc doc = TestDocList.get(initIdx);
            doc.clID = UNCLASSIFIED;
            initIdx++;
        }
        // Start Clustering
        Integer classifyIdx = 0;
        while (classifyIdx < TestDocList.size()) {
            WepsDoc doc = TestDocList.get(classifyIdx);

            if ((doc.clID == UNCLASSIFIED)
                    && (expandCluster(classifyIdx, clID))) {
                clID++;
            }
            classifyIdx++;
        }
        List<String> cluster = new ArrayList<String>();
        Integer clusterIdx = 0;
        while (clusterIdx < clID) {
            cluster.add(""); // 0=unclassified, 1=noise
            clusterIdx++;
        }
        Integer docIdx = 0;
        while (docIdx < TestDocList.size()) {
            WepsDoc doc = TestDocList.get(docIdx);
            String s1 = cluster.get(doc.clID);
            s1 = s1 + " " + doc.docID;
            cluster.set(doc.clID, s1.trim());
            docIdx++;
        }
        // Each noise document becomes its own cluster
        String[] noise = cluster.get(NOISE).split(" ");
        for (String n : noise) {
            if (!n.isEmpty()) cluster.add(n);
        }
        cluster.set(NOISE, "");
        Clusters.put(key, cluster);
    }

    /**
     * Looks up the point's neighbours; fewer than minPts (the point itself included) marks it
     * NOISE. Otherwise every neighbour takes clID, and the rest are processed breadth-first: each
     * one that has at least minPts neighbours pulls its unclassified or noise neighbours into
     * clID. Only unclassified ones are queued for further expansion. Returns whether a cluster was
     * formed.
     */
    public boolean expandCluster(Integer pointID, Integer clID) {
        LinkedList<Integer> seeds = getEpsNeighbors(pointID);
        if (seeds.size() < minPts) { // no core point
            TestDocList.get(pointID).clID = NOISE;
            return false;
        }
        else { // all points in seeds are same cluster
            // Every seed takes clID here, whatever label it had before.
            for (Integer seedID : seeds)// makes core points same cluster
            {
                TestDocList.get(seedID).clID = clID;
            }
            // getEpsNeighbors always puts the point itself first, so this removes exactly that
            // point.
            seeds.removeFirst();// remove the point itself
            while (!(seeds.isEmpty())) {
                Integer curr = seeds.getFirst();
                LinkedList<Integer> result = getEpsNeighbors(curr);
                if (result.size() >= minPts) {
                    Integer i = 0;
                    while (i < result.size()) {
                        Integer resultP = result.get(i);
                        if (TestDocList.get(resultP).clID == UNCLASSIFIED
                                || TestDocList.get(resultP).clID == NOISE) {
                            if (TestDocList.get(resultP).clID == UNCLASSIFIED) {
                                seeds.addLast(resultP);

                            }
                            TestDocList.get(resultP).clID = clID;
                        }
                        i++;
                    }

                }

                seeds.removeFirst();
            }
            return true;
        }
    }

    /**
     * Returns the point first, then every other point whose distance is below eps. Point p's
     * distance to i < p is read from row p, and its distance to i > p from column p, so only the
     * lower triangle is used.
     */
    public LinkedList<Integer> getEpsNeighbors(Integer pointID) {

        double[] row = dMatrix.getRow(pointID);
        double[] col = dMatrix.getColumn(pointID);
        LinkedList<Integer> ans = new LinkedList<Integer>();
        ans.addFirst(pointID);
        for (int i = 0; i < pointID; i++) {
            if (row[i] < eps) {
                ans.addLast(i);
            }
        }
        for (int i = pointID + 1; i < col.length; i++) {
            if (col[i] < eps) {
                ans.addLast(i);
            }
        }
        return ans;
    }

    /**
     * Writes every clustered name, in HashMap order.
     */
    public void xmloutput(PrintStream ostrm) throws Exception {
        for (String key : Clusters.keySet()) {
            xmloutput(key, ostrm);
        }
    }

    /**
     * Writes one clustering element named with spaces for underscores. Slots 0 and 1 are skipped,
     * and each other list index becomes an entity id. Ranks are zero-padded to three digits, so
     * "A:7" gives "007" and "A:42" gives "042".
     */
    public void xmloutput(String key, PrintStream ostrm) throws Exception {
        String nkey = key.replace("_", " ");
        ostrm.println("<clustering name=\"" + nkey + "\">");
        List<String> cluster = Clusters.get(key);

        for (int i = 0; i < cluster.size(); i++) {
            if (i != UNCLASSIFIED && i != NOISE) {// skip unclassified and noise
                ostrm.println("\t<entity id=\"" + i + "\">");
                String[] docs = cluster.get(i).split(" ");
                for (String doc : docs) {
                    String id = doc.replaceAll(key + ":", "");
                    if (id.length() == 1)
                        id = "00" + id;
                    if (id.length() == 2)
                        id = "0" + id;
                    ostrm.println("\t\t<doc rank=\"" + id + "\"/>");
                }
                ostrm.println("\t</entity>");
            }
        }
        ostrm.println("</clustering>");
    }

    /**
     * Averages nameSim over every pair across the two lists; 0.0 if either list is empty.
     */
    public double nameSimAvg(List<String> instances1, List<String> instances2)
            throws Exception {

        double count = 0.0;
        double sum = 0.0;
        for (String instance1 : instances1) {
            for (String instance2 : instances2) {
                double simscore = nameSim(instance1, instance2);
                sum += simscore;
                ++count;
            }
        }

        if (count == 0)
            return 0.0;
        return sum / count;
    }

    /**
     * Negative and NaN soft TF-IDF scores are clamped to 0.0.
     */
    public double nameSim(String instance1, String instance2) throws Exception {
        double score = softfidf.score(instance1, instance2);
        if (score < 0 || Double.isNaN(score))
            score = 0.0;

        return score;
    }

    /**
     * Returns 0.2 whenever the similarity lookup throws, for example for words the assessor cannot
     * handle.
     */
    public double jc(String word1, String word2) throws Exception {
        double score = 0.2;
        try {
            score = jc_sim.getSimilarity(word1, word2, jc_metric);
        }
        catch (Exception e) {
            // keep the default score
        }
        return score;
    }

    // Average similarity over all word pairs
    public double jcString(String str1, String str2) throws Exception {
        double count = 0.0;
        double sum = 0.0;
        List<String> list1 = Arrays.asList(str1.split("\\s+"));
        List<String> list2 = Arrays.asList(str2.split("\\s+"));

        for (String word1 : list1) {
            for (String word2 : list2) {
                sum += jc(word1, word2);
                ++count;
            }
        }
        if (count == 0.0)
            return 0.2;
        return sum / count;
    }

    /**
     * Weighting each concept pair by its product of word counts makes the result the mean over all
     * word pairs: {"data scientist"} against {"engineer", "team lead"} gives weights 2 and 4 over
     * six word pairs. Returns 0.2 when either set is empty.
     */
    public double jcList(Set<String> concepts1, Set<String> concepts2)
            throws Exception {
        double count = 0.0;
        double sum = 0.0;
        for (String concept1 : concepts1) {
            for (String concept2 : concepts2) {
                int wt = concept1.split("\\s+").length
                        * concept2.split("\\s+").length;
                sum += jcString(concept1, concept2) * wt;
                count += wt;
            }
        }
        if (count == 0.0)
            return 0.2;
        return sum / count;
    }

    /**
     * Feature 12 of makeFeatures; returns 0.0 for every pair.
     */
    public double linksim(WepsDoc outer, WepsDoc inner) throws Exception {
        return 0.0;
    }

    /**
     * Topic lines hold two leading fields, then topic/proportion pairs, so "3 f 7 0.4 2 0.3" sets
     * topic 7 to 0.4 and topic 2 to 0.3; unlisted topics stay 0.
     */
    public double ldaSim(String line1, String line2) throws Exception {
        // Jensen-Shannon divergence of the topic distributions

        DenseVector v1 = new DenseVector(ldaTopics);
        DenseVector v2 = new DenseVector(ldaTopics);
        String[] parts1 = line1.split("\\s+");
        for (int i = 2; i < parts1.length; i += 2)
            v1.set(Integer.parseInt(parts1[i]), Double.parseDouble(parts1[i
                    + 1]));
        String[] parts2 = line2.split("\\s+");
        for (int i = 2; i < parts2.length; i += 2)
            v2.set(Integer.parseInt(parts2[i]), Double.parseDouble(parts2[i
                    + 1]));
        return Maths.jensenShannonDivergence(v1.getData(), v2.getData());
    }

    // Collects noun sequences found near the person's name as concepts
    public void concept(WepsDoc wdoc, String doc) throws Exception {
        String arg = "NN";// POS tag of the concept words after the name
        Map<String, Integer> mconcepts = new HashMap<String, Integer>();
        String[] tokens = wdoc.name.replace("_", " ").split(" ");
        String pos_instance = "";
        for (String token : tokens) {
            // "John_Smith" gives the pattern John/\w+ Smith/\w+ , matching the name with any POS
            // tags.
            pos_instance += token + "/\\w+ ";
        }
        pos_instance.trim();
        pos_instance = "(" + pos_instance + ")";
        String regex = "(((\\S+/(NN)( |\\z))+)(.{0,200}?)" + pos_instance
                + ")|(" + pos_instance + "(.{0,200}?)((\\S+/(" + arg
                + ")( |\\z))+))";
        Pattern pattern1 = Pattern.compile(regex);
        Matcher matcher = pattern1.matcher(doc);
        for (int j = 0; j < 10 && matcher.find(); j++) {
            // Groups 2 and 6 are the noun run and gap of the before-name alternative, and 11 and
            // 10 those of the after-name alternative; only one alternative is non-null per match.
            int target1 = 2;
            int len1 = 6;
            int target2 = 11;
            int len2 = 10;
            if (matcher.group(target1) != null) {
                // The score is the number of space-separated gap pieces plus one: "of/IN the/DT "
                // gives 3, and an empty gap gives 2.
                Integer score = matcher.group(len1).split(" ").length + 1;
                String concept = matcher.group(target1);
                concept = concept.replaceAll("/NN", "");
                concept = concept.replaceAll("[^\\w ]+", "").trim();
                if (!concept.matches("\\w+"))
                    continue;
                // A concept found again overwrites its earlier score.
                mconcepts.put(concept, score);
            }
            if (matcher.group(target2) != null) {
                Integer score = matcher.group(len2).split(" ").length + 1;
                String concept = matcher.group(target2);
                concept = concept.replaceAll("/NN", "");
                concept = concept.replaceAll("[^\\w ]+", "").trim();
                if (!concept.matches("\\w+"))
                    continue;
                mconcepts.put(concept, score);
            }
        }
        mconcepts = Utils.sortByValue(mconcepts, 1);

        Iterator<String> im = mconcepts.keySet().iterator();
        if (im.hasNext()) {
            wdoc.concept = im.next();// Take first element
            wdoc.concepts = mconcepts;
        }
    }

    /**
     * Returns an L2-normalised copy, leaving the input vector unchanged.
     */
    public SparseVector scaleTF(SparseVector v) throws Exception {
        SparseVector v_c = v.copy();
        v_c.scale(1.0 / v_c.norm(Vector.Norm.Two));
        return v_c;
    }

    /**
     * Weights each count as tf times ln(N_DOCS / df) on a copy, then normalises it. For tf 3, 100
     * docs and df 10 this gives about 6.91; a token found in every doc gets 0. Every index has a
     * DF entry, because readFile updates counts and DFs together.
     */
    public SparseVector scaleTFIDF(SparseVector v) throws Exception {
        SparseVector v_c = v.copy();
        int[] indices = v_c.getIndex();
        for (int index : indices) {
            Integer tokenID = index;
            Double tf = v_c.get(tokenID);
            Double df = new Double(DFs.get(tokenID));
            Double wf = tf * Math.log((N_DOCS) / (df));
            v_c.set(tokenID, wf);
        }
        v_c.scale(1.0 / v_c.norm(Vector.Norm.Two));
        return v_c;
    }

    /**
     * Takes the first two tokens, in Utils.sortByValue order, that do not occur as substrings of
     * the joined, cleaned instances; "art" is skipped when an instance contains "martin".
     */
    public String vecFreqWords(SparseVector v, List<String> instances)
            throws Exception {
        String instance_str = Utils.makeString(instances);
        instance_str = instance_str.replaceAll("'s", "");
        instance_str = instance_str.replaceAll("[();,.`\"&]", "");
        instance_str = instance_str.toLowerCase();
        String ans = "";
        int[] indices = v.getIndex();
        Map<String, Double> map = new HashMap<String, Double>();
        for (int index : indices) {
            Integer tokenID = index;
            String token = inv_vocab.get(tokenID);
            Double tf = v.get(tokenID);
            map.put(token, tf);
        }
        Map<String, Double> sortedmap = Utils.sortByValue(map);
        int i = 0;
        Iterator<Map.Entry<String, Double>> it = sortedmap.entrySet()
                .iterator();
        while (it.hasNext() && i < 2) {
            Map.Entry<String, Double> entry = it.next();
            String token = entry.getKey();
            if (instance_str.indexOf(token) == -1) {// Possibility of substring
                                                    // matching
                ans += token + " ";
                i++;
            }
        }
        ans.trim();
        return ans;
    }

    /**
     * Repeats each token as many times as its count, in index order, so {smith: 2, ohio: 1} gives
     * "smith smith ohio "; the soft TF-IDF scores compare these strings.
     */
    public String vecString(SparseVector v) throws Exception {
        String ans = "";
        int[] indices = v.getIndex();
        for (int index : indices) {
            Integer tokenID = index;
            String token = inv_vocab.get(tokenID);
            Double tf = v.get(tokenID);
            for (int i = 0; i < tf.intValue(); i++) {
                ans += token + " ";
            }
        }
        ans.trim();
        return ans;
    }

}
