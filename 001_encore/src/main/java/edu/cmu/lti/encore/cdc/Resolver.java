/*
 * Resolves which entity chains in different documents refer to the same entity. A first pass over
 * a folder tree builds a shared vocabulary, document frequencies and a SoftTFIDF corpus from plain
 * text files. Each annotated file then becomes a Document of Chains with term vectors, name
 * instances and concepts. Every chain pair across documents gets eight similarity scores, written
 * as SVM feature lines plus a parallel file of chain ids; Utils trains or predicts on them, and
 * predicted co-referent pairs are merged into clusters. Batch mode pairs all documents in one
 * round; online mode pairs each new document against those already read and clusters at once.
 */
package edu.cmu.lti.encore.cdc;

import com.wcohen.ss.BasicStringWrapperIterator;
import com.wcohen.ss.JaroWinkler;
import com.wcohen.ss.SoftTFIDF;
import com.wcohen.ss.api.StringWrapper;
import com.wcohen.ss.api.StringWrapperIterator;

import edu.cmu.lti.encore.data.Chain;
import edu.cmu.lti.encore.data.Document;
import edu.cmu.lti.encore.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jwsl.SimilarityAssessor;

import net.didion.jwnl.JWNL;

import no.uib.cipr.matrix.Vector;
import no.uib.cipr.matrix.sparse.SparseVector;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds all corpus state (vocabulary, counts, documents, clusters) in fields, so one instance
 * serves one run; vocabDFBatch must fill the counts before any chain vectors are built or scored.
 */
public class Resolver {
    // Vocabulary
    private Integer N_VOCAB = new Integer(0);
    /**
     * Number of files counted in the vocabulary pass; the N in the IDF term of scaleTFIDF.
     */
    private Integer N_DOCS = 0;
    /**
     * Token to id; ids are handed out from 0 in first-seen order, and N_VOCAB is always the next
     * free id.
     */
    private Map<String, Integer> vocab = new HashMap<String, Integer>();
    public Map<Integer, String> inv_vocab = new HashMap<Integer, String>();  // token id -> token
    /**
     * Token id to the number of files containing it; vocabDF adds at most 1 per file for each
     * token.
     */
    private Map<Integer, Integer> DFs = new HashMap<Integer, Integer>();
    /**
     * Maps "name:number" keys built from file paths to entity ids. It is only filled for
     * WePS-style folders; otherwise makeChains uses the key itself.
     */
    private Map<String,String> IDs=new HashMap<String,String>();

    //Docs
    private Map<String, Document > Docs=new TreeMap<String,Document>();
    /**
     * Mentions equal to one of these words, ignoring case, are skipped when collecting instances
     * and concepts.
     */
    private String[] pronouns={"he","she","it","his","her","hers","their","theirs","him","they","them","its","himself","herself","themselves"};
    private List<String> pronoun_list=Arrays.asList(pronouns);
    // SoftTFIDF
    private List<StringWrapper> soft_tokens = new ArrayList<StringWrapper>();
    /**
     * Predicted clusters, each a space-separated list of "docPath:chainID" ids; it keeps growing
     * across online steps.
     */
    private List<String> Cluster = new ArrayList<String>();
    /**
     * Clusters built from gold labels; only filled in TRAIN mode.
     */
    private List<String> True_Cluster = new ArrayList<String>();

    /**
     * JaroWinkler compares single tokens, with 0.9 as the token match threshold; train() must run
     * before score() is called.
     */
    private SoftTFIDF softfidf = new SoftTFIDF(new JaroWinkler(), 0.9);

    // JWS
    private SimilarityAssessor jc_sim = new SimilarityAssessor();
    private String jc_metric = "Jiang";

    //--QMETHOD
    public static final int BATCH = 1;
    public static final int ONLINE = 2;

    /**
     * Cap on the number of pairs visited; it is checked only between outer documents, so one
     * document can go past it.
     */
    public static final double MAX_INSTANCES = 1000000000;
    public int THRESHOLD = 20;                                               //max num of chains merged into one cluster in online mode
    /**
     * Suffix of the next online feature file (osl0.txt, osl1.txt, ...).
     */
    public int c_index=0;

    //--MODE
    public static final int TRAIN = 1;
    public static final int TEST = 2;

    /**
     * Values for WDC, which is used as the file extension of the annotated input files.
     */
    public static final String LBJ = "LBJ";
    public static final String BART = "BART";
    public static final String ARK = "ARK";

    private String extension_regex ;


    public int QMETHOD;
    public int MODE;
    public String WDC;


    /**
     * Defaults to batch, test and ARK files.
     */
    public Resolver() {
        this(BATCH,TEST,ARK);
    }


    /**
     * WDC must be set before setMode, because setMode builds the file extension pattern from it.
     */
    public Resolver(int QMETHOD,int MODE,String WDC) {        
        this.QMETHOD=QMETHOD;
        this.WDC=WDC;
        setMode(MODE);

        if (this.QMETHOD != BATCH && this.QMETHOD != ONLINE) {
        	QMETHOD = BATCH;
        }

        if (this.MODE != TEST && this.MODE != TRAIN) {
        	MODE = TEST;
        }

        // Initializes the WordNet library once per JVM from a fixed properties path; a failure is
        // only printed, and later word similarity calls fall back to 0 through jc's catch.
        try {
        	String propsFile = "models/file_properties.xml";
        	if (!JWNL.isInitialized()) {
        		JWNL.initialize(new FileInputStream(propsFile));
        	}

        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        // Training needs gold labels for all pairs in batch, so this combination stops the
        // program with an error status.
        if (MODE == TRAIN && QMETHOD == ONLINE) {
        	System.err.println("Can't be in train and online modes at the same time. System will exit");
        	System.exit(1);
        }
    }
    
    /**
     * Also rebuilds the extension pattern. With WDC "ARK", TRAIN matches names ending in ".ARK.JS"
     * or ".ARK.NE", TEST matches names ending in ".ARK". vocabDFBatch strips the same suffix to
     * find the plain text file.
     */
    public void setMode(int MODE) {
    	this.MODE = MODE;
    	extension_regex=(MODE==TRAIN)?("\\." + WDC+"\\.((JS)|(NE))\\z"):("\\." +WDC+ "\\z");

    }

    /**
     * Call order matters: ids and vocabulary first, then the vocabulary pass (which fixes N_VOCAB,
     * DFs and SoftTFIDF), then chain building, and only then, in batch mode, pairing, scaling and
     * training or prediction.
     */
    public void run(String folderpath) throws Exception {
        // Paths containing this folder name also trigger the size filter in runAll, vocabDFBatch
        // and makeChainsBatch.
        if(folderpath.indexOf("AB_CB_GB")!=-1) {
            Utils.getWepsIds(IDs);
        }

    	vocabDFBatch(folderpath);

    	if(QMETHOD==ONLINE)
    	    c_index=0;

    	// In ONLINE mode runOne has already paired and clustered each document, so nothing is left
    	// to do.
    	runAll(folderpath);

    	if(QMETHOD==ONLINE)
    	    return;

    	// In batch mode the whole pairing goes into this single feature file; its gold id file is
    	// "output/tr6_g.txt".
    	String filename = "output/tr6.txt";
    	makePairFeats(Docs,Docs,filename);

    	if(MODE==TRAIN){
    	    Utils.svmscaletrain(filename);
    	    Utils.svmtrain(filename);
    	}
    	else {
    	    Utils.svmpredict(filename,"models/tr5.txt.scale.model");
    	    makeClusters(filename);
    	}
        }
    
    /**
     * Walks the tree recursively, with the same name and size filter as vocabDFBatch, so chains
     * are only built for files that were counted. Under AB_CB_GB, files under 1000 bytes are
     * skipped.
     */
    public void runAll(String folderpath) throws Exception {
    	File dir = new File(folderpath);
    	File[] files = dir.listFiles(); 

    	for (File file : files) {	    
    	    if(file.isDirectory()){
    		runAll(file.getAbsolutePath());
    	    }

    	    else if(file.getName().matches(".*"+extension_regex)) {
                if(file.getAbsolutePath().indexOf("AB_CB_GB")==-1||file.length() >= 1000)
    		    runOne(file);
    	    }
    	}
    }

    /**
     * Stages run in a fixed order: vectors need the chains, instances remove chains that have no
     * names, and concepts need the instances. A document whose chains were all removed is dropped
     * and never enters Docs.
     */
    public void runOne(File doc_file) throws Exception {
      Document doc = makeChains(doc_file);
      makeTFvectors(doc);
      makeInstances(doc);

      if(doc.chains.isEmpty())
          return;

      makeConcepts("NN",doc);
      makeConcepts2(doc);

      Map<String, Document> DummyMap=new TreeMap<String,Document>();

      DummyMap.put(doc.docID,doc);
      // The new document is paired against earlier ones before it is added, so it is never paired
      // with itself. The first document has nothing to pair with and only joins clusters through
      // later pairs.
      if(QMETHOD==ONLINE&&!Docs.isEmpty()){
          String filename = "output/osl"+String.valueOf(c_index)+".txt";
          makePairFeats(Docs,DummyMap,filename);
          Utils.svmpredict(filename,"models/tr5.txt.scale.model");
          makeClusters(filename);
          c_index++;
      }
      Docs.put(doc.docID,doc);
    }

    /**
     * Counts each matching file once in N_DOCS and reads the plain text file next to it (the
     * annotated name minus its suffix). SoftTFIDF is trained once, after the whole tree has been
     * read.
     */
    public void vocabDFBatch(String folderpath) throws Exception {    
    	File dir = new File(folderpath);
    	File[] files = dir.listFiles();        

    	for (File file : files) {
    	    if(file.isDirectory()){
    		vocabDFBatch(file.getAbsolutePath());
    	    } else if(file.getName().matches(".*"+extension_regex)) {
                if(file.getAbsolutePath().indexOf("AB_CB_GB")==-1||file.length() >= 1000){
                    String new_path=file.getAbsolutePath().replaceAll(extension_regex,"");
                    File new_file= new File(new_path);
                    N_DOCS++;
                    vocabDF(new_file);
                }
           }
	}
    // Now config. SoftTFIDF
    StringWrapperIterator it = new BasicStringWrapperIterator(soft_tokens.iterator());
    softfidf.train(it);
    }    

    /**
     * Tokens are split on spaces and hyphens, cut at the first apostrophe, stripped of punctuation
     * and lowercased; "Obama's" becomes "obama". docMap records ids already seen in this file so a
     * token repeated in one file raises its DF by 1 only.
     */
    public void vocabDF(File file) throws Exception {
    Map<Integer, Integer> docMap = new HashMap<Integer, Integer>();

    BufferedReader ifh = new BufferedReader(new FileReader(file));
    String line, doc = "";
    String[] tokens;
    System.out.println("VocabDF File: " +file); 
    while ((line = ifh.readLine()) != null) {
        tokens = line.trim().split("[ -]");
    	for (String token: tokens) {
            token = token.replaceAll("'.*", ""); // remove 's, 'll, etc.
            token = token.replaceAll("[();,.`\"&]", "");
            token = token.toLowerCase();

            if (!token.equals("")) {
                doc += token + " ";

                Integer id = vocab.get(token);
                if (id == null) {
                    id = new Integer(N_VOCAB);
                    vocab.put(token, id);
                    inv_vocab.put(id, token);
                    N_VOCAB++;
                }

                Integer tokenID = vocab.get(token);
                Integer docID = docMap.get(tokenID);
                if (docID == null) {
                    docMap.put(tokenID, new Integer(1));
                    Integer df = DFs.get(tokenID);
                    if (df == null) {
                        df = new Integer(1);
                    } else {
                        df++;
                    }
                    DFs.put(tokenID, df);
                }
            }
        }
    }
    doc=doc.trim();
    if (!doc.equals("")) {
        // The whole file, as one space-joined token string, becomes one SoftTFIDF corpus entry; an
        // empty file adds nothing.
        soft_tokens.add(softfidf.prepare(doc));
    }
    }

    /**
     * Builds Documents with chains only (no vectors, instances or concepts) and keeps those with
     * at least one chain.
     */
    public void makeChainsBatch(String folderpath) throws Exception {
    File dir = new File(folderpath);
    File[] files = dir.listFiles();
    for (File file : files) {
        if(file.isDirectory()) {
        	makeChainsBatch(file.getAbsolutePath());
        } else if(file.getName().matches(".*"+extension_regex)){
            if(file.getAbsolutePath().indexOf("AB_CB_GB")==-1||file.length() >= 1000){
        	Document doc = makeChains(file);
                if(!doc.chains.isEmpty())
                    Docs.put(doc.docID, doc);
            }
        }
     }
    }

    /**
     * Each line is tab-separated: mention, chain label, raw sentence, NE-tagged mention, NE-tagged
     * sentence, POS-tagged sentence. Lines sharing a label form one chain; a label of "null" or
     * "NONE" gives a chain of one mention. Chain ids count from 0 in order of first appearance.
     */
    public Document makeChains(File file) throws Exception {
    BufferedReader ifh = new BufferedReader(new FileReader(file));
    String[] fields;
    System.out.println("MakeChains File: " +file); 
    String line;

    Integer N_CHAIN = new Integer(0);
    Document doc = new Document();
    Map<String, Integer> chainIDs = new HashMap<String, Integer>();

    // Chains are built with the vocabulary size at this point, so the vocabulary pass must already
    // be complete.
    Chain feats = new Chain(N_VOCAB);
    while ((line = ifh.readLine()) != null) {
        fields = line.split("\t");
        Integer chainID;

        if (fields[1].equalsIgnoreCase("null")||fields[1].equalsIgnoreCase("NONE")) {
        	feats = new Chain(N_VOCAB);
        	feats.mentions.add(fields[0]);
        	feats.raw_sentences.add(fields[2]);
        	feats.ne_mentions.add(fields[3]);
        	feats.ne_sentences.add(fields[4]);
        	feats.pos_sentences.add(fields[5]);

        	chainID = new Integer(N_CHAIN++);
        }

        else {
        	chainID = chainIDs.get(fields[1]);
        	
        	if (chainIDs.get(fields[1]) == null) {
        	    feats = new Chain(N_VOCAB);
        	    feats.mentions.add(fields[0]);
        	    feats.raw_sentences.add(fields[2]);
        	    feats.ne_mentions.add(fields[3]);
        	    feats.ne_sentences.add(fields[4]);
        	    feats.pos_sentences.add(fields[5]);

        	    chainID = new Integer(N_CHAIN++);
        	    chainIDs.put(fields[1], chainID);
        	}
        	else {
        	    feats = doc.chains.get(chainID);
        	    feats.mentions.add(fields[0]);
        	    feats.raw_sentences.add(fields[2]);
        	    feats.ne_mentions.add(fields[3]);
        	    feats.ne_sentences.add(fields[4]);
        	    feats.pos_sentences.add(fields[5]);
        	}
        }
        doc.chains.put(chainID, feats);
    }
      // The absolute path is both the Docs key and the prefix of every chain id written to the
      // gold file.
      doc.docID = file.getAbsolutePath();
      if(MODE==TRAIN) {
      // Matches a "name\number\" or "name/number/" path part. With several matches the last one
      // wins; the number is parsed to drop leading zeros, so "abc/007/" gives key "abc:7".
      String regex = "([a-zA-Z_0-9\\-]+)[\\\\/](\\d+)[\\\\/]";
      Pattern p=Pattern.compile(regex);


      Matcher m=p.matcher(doc.docID);
      while(m.find()){
    	  Integer temp=Integer.parseInt(m.group(2));
    	  String key=m.group(1)+":"+temp.toString();
    	  if(IDs.containsKey(key))
    	      doc.entID=IDs.get(key);
    	  else
    	      doc.entID=key;
      }
      }
    return doc;
    }


    /**
     * Fills three raw count vectors per chain from its sentences, whose tokens look like
     * "word/TAG". A token is normalized like in vocabDF and counted only if it is already in the
     * vocabulary; tokens without a slash are skipped.
     */
    public void makeTFvectors(Document entry) throws Exception {
    System.out.println("TFvectors for Document: " +entry.docID);
    Iterator<Entry<Integer,Chain >> it2 = entry.chains.entrySet().iterator();
    while (it2.hasNext()) {
        	Entry<Integer,Chain > entry2 = it2.next();
        	Chain feats = entry2.getValue();
        	Iterator<String> it3 = feats.ne_sentences.iterator();
        	while (it3.hasNext()) {
        	    String sentence = it3.next();
        	    String[] stan_tokens = sentence.trim().split(" ");
        	    for (String stan_token : stan_tokens) {
        		String[] temp = stan_token.split("/");
        		if (temp.length < 2)
        		    continue;
        		String token = temp[0];
        		String type = temp[1];

        		token = token.replaceAll("'.*", ""); // remove 's, 'll, etc.
        		token = token.replaceAll("[();,.`\"&]", "");
        		token = token.toLowerCase();

        		Integer tokenID = vocab.get(token);
        		if (tokenID != null) {
        		    // raw term frequencies
        		    feats.allwords_vector.set(tokenID, feats.allwords_vector.get(tokenID) + 1);
        		    // Any NE tag other than "O" marks the token as part of a name, so the
        		    // proper-noun vector counts only named-entity words.
        		    if (!type.equals("O"))
        			feats.propnouns_vector.set(tokenID, feats.propnouns_vector.get(tokenID) + 1);
        		}
        	    }
        	}
        	Iterator<String> it31 = feats.pos_sentences.iterator();
        	while (it31.hasNext()) {
        	    String sentence = it31.next();
        	    String[] stan_tokens = sentence.trim().split(" ");
        	    for (String stan_token : stan_tokens) {
        		String[] temp = stan_token.split("/");
        		if (temp.length < 2)
        		    continue;
        		String token = temp[0];
        		String type = temp[1];

        		token = token.replaceAll("'.*", ""); // remove 's, 'll, etc.
        		token = token.replaceAll("[();,.`\"&]", "");
        		token = token.toLowerCase();

        		Integer tokenID = vocab.get(token);
        		// Only the exact tag "NN" counts; tags such as "NNS" or "NNP" are left out.
        		if (tokenID != null && type.equals("NN"))  
        		    feats.nn_vector.set(tokenID, feats.nn_vector.get(tokenID) + 1);
        	    }
        	}
        }
    }

    /**
     * For each non-pronoun mention, takes the run of NE-tagged tokens at the end of its NE mention
     * as a name instance. inst_bool gets one entry per non-pronoun mention, and makeConcepts steps
     * through it in that order. Chains with no instance are removed from the document.
     */
    public void makeInstances(Document entry) throws Exception {
    System.out.println("Make_instances for Document: " +entry.docID);
    Iterator<Entry<Integer, Chain>> it2 = entry.chains.entrySet().iterator();

    while (it2.hasNext()) {
        	Entry<Integer, Chain> entry2 = it2.next();
        	Chain feats = entry2.getValue();
        	Map<String, Integer> counts = new HashMap<String, Integer>();
        	Iterator<String> it3 = feats.ne_mentions.iterator();
        	Iterator<String> it4 = feats.mentions.iterator();
        	while (it4.hasNext()) {
        	    String mention = it4.next();
        	    String ne_mention = it3.next();

        	    if (pronoun_list.contains(mention.toLowerCase())){
        		continue;
        	    }
        	    String instance="";
        	    // The run must reach the end of the string. Because group 3 sits inside a repeated
        	    // group, it keeps the tag of the last token, so "Barack/PERSON Obama/PERSON" gives
        	    // category PERSON and instance "Barack Obama".
        	    String regex="((\\S+/((PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS)|(MISC))( ?))+)\\z";
         	    Pattern pattern1 = Pattern.compile(regex);
        	    Matcher matcher = pattern1.matcher(ne_mention);
        	    if(matcher.find()){
        	    	String found_str=matcher.group(1);
        	    	String category=matcher.group(3);
        	    	instance=found_str.replaceAll("/((PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS)|(MISC))", "");
        	    	String[] stan_ne_tokens = instance.trim().split(" ");
                        for (String token : stan_ne_tokens) 
                        {
                            if (counts.containsKey(token))
                                counts.put(token, counts.get(token) + 1);
                            else
                    	        counts.put(token, new Integer(1));
                        }
        	    	feats.instances.add(instance);
        	    	feats.inst_categories.add(category);	
        	    	feats.inst_bool.add("true");
        	    }
        	    else
        		feats.inst_bool.add("false");
               }

              // Removing through the iterator keeps the iteration over chains valid.
              if (feats.instances.isEmpty()){
        	    it2.remove();
        	}
        	
              else {  
                  // Determine Maximal Instance
        	Integer max=0;
        	Iterator<String> it31=feats.instances.iterator();
        	Iterator<String> it41=feats.inst_categories.iterator();
          	while (it31.hasNext()) {
                  	    String instance = it31.next();
                  	    String category= it41.next();
                  	    String[] tokens = instance.split(" ");
                  	    Integer score = 0;
                  	    for (String token : tokens) 
                  	    {
                  		score += counts.get(token);
                  		
                  	    }
                  	    if (score > max) {
                  		feats.instance = instance;
                  		feats.inst_category=category;
                  		max = score;
                  	    }
        	}

              }
        }
   } 



    /**
     * Uses head words instead of full mentions: a head whose NE head ends in named-entity tokens
     * becomes an instance, and the first such one becomes the chain's name; any other head becomes
     * a concept with value 1, the first one becoming the main concept. Chains without instances
     * are removed.
     */
    public void makeInstsConcpts(Document entry) throws Exception {
    System.out.println("Make_instsconcpts for Document: " +entry.docID);
    Iterator<Entry<Integer,Chain>> it2 = entry.chains.entrySet().iterator();
    while (it2.hasNext()) {
                	Entry<Integer,Chain> entry2 = it2.next();
        	    Chain feats = entry2.getValue();
        	Iterator<String> it4 = feats.mentions.iterator();
        	Iterator<String> it5 = feats.nementionsHead.iterator();
        	Iterator<String> it6 = feats.mentionsHead.iterator();
              	while (it4.hasNext()) {
                  	    String mention = it4.next();
                  	    String neMentionhead =it5.next();
                  	    String mentionhead =it6.next();
                  	    if (pronoun_list.contains(mention.toLowerCase())){
                  		continue;
                  	    }
                  	String instance="";
                  	String concept="";
            	    	String regex="((\\S+/((PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS)|(MISC))( ?))+)\\z";
             	    	Pattern pattern1 = Pattern.compile(regex);
            	    	Matcher matcher = pattern1.matcher(neMentionhead);
            	    	if(matcher.find()){
            	    	    String category=matcher.group(3);
            	    	    instance=mentionhead;
            	    	    feats.instances.add(instance);
            	    	    feats.inst_categories.add(category);	
            	    	    if(feats.instance.equals(""))
            	    		feats.instance=instance;
            	    	}
            	    	else{
            	    	    concept=mentionhead;
            	    	    feats.concepts.put(concept,1);
            	    	    if(feats.concept.isEmpty())
            	    		feats.concept=concept;
            	    	}

              	}

              if (feats.instances.isEmpty()){
            	 it2.remove();
              }
        }
   }
   

    /**
     * Collects descriptive words near each instance in a chain's sentences. "NN" searches POS
     * sentences for common nouns; "NNP" is replaced by the NE tags and searches NE sentences. Each
     * concept's value is a distance score, smaller meaning closer, and the lowest scoring one
     * becomes the chain's main concept.
     */
    public void makeConcepts(String arg,Document entry) throws Exception {
   	if(arg.equals("NNP"))
   	   arg="(PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS)|(MISC)";
    System.out.println("make_concepts for Document: " +entry.docID);
        Iterator<Entry<Integer,Chain >> it2 = entry.chains.entrySet().iterator();
        while (it2.hasNext()) {
                	Entry<Integer,Chain > entry2 = it2.next();
        	    Chain feats = entry2.getValue();
        	    Map<String, Integer> mconcepts= new HashMap<String, Integer>();
        	Iterator<String> it3 = feats.pos_sentences.iterator();
        	Iterator<String> it4 = feats.mentions.iterator();
        	Iterator<String> it5 = feats.ne_sentences.iterator();
        	Iterator<String> it7 = feats.instances.iterator();
        	Iterator<String> it8 = feats.inst_bool.iterator();
        	while (it3.hasNext()) {
                	    String pos_sentence = it3.next();
                	    String ne_sentence = it5.next();
                	    String sentence ="";
                	    
                	    if(arg.equals("NN"))
                		sentence=pos_sentence;
                	    else
                		sentence=ne_sentence;
                	    String mention = it4.next();
                  	    if (pronoun_list.contains(mention.toLowerCase())){
                  		continue;
                  	    }

                  	    // Mentions with no instance are skipped here so that the instance iterator
                  	    // moves only for mentions that produced one.
                  	    String instbool =it8.next();
                  	    if(instbool.equals("false"))
                  		continue;       			

                  	    String instance =it7.next();
                  	    String[] stan_ne_tokens = instance.trim().split(" ");
                  	    String pos_instance="";
                  	    for (String token : stan_ne_tokens) {
                  		// Instance words are quoted, so regex metacharacters in a name match literally.
                  		pos_instance += Pattern.quote(token)+"/"+"\\w+ ";
                  	    }
                  	    //A concept will be contained within a sentence,if its entire instance is contained in the sentence
                  	    pos_instance=pos_instance.trim();
                  	    pos_instance="(" + pos_instance + ")";
                  	    // Looks for a run of tokens tagged arg either before the instance or after
                  	    // it, with any text in between; (.*?) keeps that text as short as
                  	    // possible.
                  	    String regex="(((\\S+/(" + arg + ")( |\\z))+)(.*?)" + pos_instance + ")|(" + pos_instance + "(.*?)((\\S+/(" +arg + ")( |\\z))+))";
             	    	    Pattern pattern1 = Pattern.compile(regex);
            	    	    Matcher matcher = pattern1.matcher(sentence);
            	    	    while(matcher.find()){
            	    	    	Integer score;
            	    	    	String concept;
            	    	        // These are capture group numbers in the regex above. arg "NN" has
            	    	        // no groups of its own, which gives the run and gap groups 2, 6,
            	    	        // 11 and 10. The NE alternation adds five groups inside each
            	    	        // repeat of arg, which moves them to 2, 11, 16 and 15.
            	    	        int target1=0,len1=0,target2=0,len2=0;
            	    	        if(arg.equals("NN")){
            	    	           target1=2;
            	    	           len1=6;
            	    	           target2=11;
            	    	           len2=10;
            	    	        }
            	    	        else {
            	    	           target1=2;
            	    	           len1=11;
            	    	           target2=16;
            	    	           len2=15;
            	    	        }

            	    		if(matcher.group(target1)!=null){
            	    		    // Example: "leader/NN of/IN the/DT Barack/NNP Obama/NNP" has gap
            	    		    // "of/IN the/DT ", which splits into 2 words, so "leader " gets
            	    		    // score 3. A later match of the same concept overwrites its score.
            	    		    score = matcher.group(len1).split(" ").length+1; // number of words between concept and instance, plus one
            	    		    concept=matcher.group(target1);
            	    	    	    concept=concept.replaceAll("/\\w+","");
            	    	    	    mconcepts.put(concept, score);
            	    		}
            	    		if(matcher.group(target2)!=null){
            	    		    score = matcher.group(len2).split(" ").length+1; // number of words between instance and concept, plus one
            	    		    concept=matcher.group(target2);
            	    	    	    concept=concept.replaceAll("/\\w+","");
            	    	    	    mconcepts.put(concept, score);
            	    		}
            	            }
        	}
        	    	// The best-scored (smallest) entry first.
        	    	mconcepts = Utils.sortByValue(mconcepts, 1);
            	Iterator<Entry<String, Integer>> im = mconcepts.entrySet().iterator();
            	if (im.hasNext()) {
            		Entry<String, Integer> entrym = im.next();
            		if(arg.equals("NN")){
            		    feats.concepts=mconcepts;
            	    	    feats.concept=entrym.getKey();
            		}
            		else{
            	    	    feats.neconcepts=mconcepts;
                	    feats.neconcept=entrym.getKey();
            		}
            	   }
            	else{
            		  if(arg.equals("NN")){
            		      feats.concepts = new HashMap<String, Integer>();
            		      feats.concept="";
            		  }
            	   	else{
            	   	    feats.neconcepts = new HashMap<String, Integer>();
            	   	    feats.neconcept="";
            	   	}
            	}
            	// Empty on purpose; the empty case is handled by the branch above.
            	if(mconcepts.isEmpty()){
            	}
        }
    }

    /**
     * Second kind of concept: up to two frequent words from the proper-noun vector and from the
     * common-noun vector that do not appear in the chain's names. An empty result resets the
     * matching map.
     */
    public void makeConcepts2(Document entry) throws Exception {
    System.out.println("make_concepts2 for Document: " +entry.docID);
    Iterator<Entry<Integer,Chain >> it2 = entry.chains.entrySet().iterator();
    while (it2.hasNext()) {
                        Entry<Integer,Chain > entry2 = it2.next();
                        Chain feats = entry2.getValue();
                        feats.neconcept2=vecFreqWords(feats.propnouns_vector,feats.instances);
                        if(!feats.neconcept2.equals(""))
                    	    feats.neconcepts2.put(feats.neconcept2,new Integer(1));
                        else{
                       	    feats.neconcepts2=new HashMap<String, Integer>();
                        }
                    	feats.concept2=vecFreqWords(feats.nn_vector,feats.instances);
                    	if(!feats.concept2.equals(""))
                    	    feats.concepts2.put(feats.concept2,new Integer(1));
                    	else{
                    	    feats.concepts2=new HashMap<String, Integer>();
                        }
    }
    }


    /**
     * Writes one SVM line and one gold line per chain pair, in the same order, so line k of each
     * file describes the same pair. The gold file name replaces ".txt" with "_g.txt". Features 1
     * to 8 are sim[0] to sim[7].
     */
    public void makePairFeats(Map<String,Document > Docs1,Map<String,Document> Docs2,String filename) throws Exception{
       double[] sim = new double[8];

       String file_g=filename.replaceAll("\\.txt", "_g.txt");

       Writer w = new FileWriter(filename);
       Writer wg=new FileWriter(file_g);

       // True when both sides are the same map, as in batch mode where Docs is passed twice.
       Boolean same=Docs1.equals(Docs2);
       double counter= 0,zc = 0,oc=0,test=0;

       System.out.println("Make_pairfeats");
       Iterator<Entry<String,Document> > ito = Docs1.entrySet().iterator();
       while (ito.hasNext()&&counter<MAX_INSTANCES) {
           Entry<String,Document> od_entry = ito.next();
           Document outer = od_entry.getValue();

           Iterator<Entry<String,Document> > iti = Docs2.entrySet().iterator();
        while (iti.hasNext()) {
        	    Entry<String,Document> id_entry = iti.next();
        	    Document inner = id_entry.getValue();
        	    if(outer.docID.compareTo(inner.docID)>=0&&same) 
        		continue;                 //same set on both sides: each document pair only once, no self pairs
        	    Iterator<Entry<Integer,Chain>> it = outer.chains.entrySet().iterator();
         	    while (it.hasNext()) {
         		Entry<Integer,Chain > o_entry = it.next();
         		Integer o_chainID = o_entry.getKey();
         		Chain outer_feats = o_entry.getValue();

         		Iterator<Entry<Integer,Chain>> it2 = inner.chains.entrySet().iterator();
         		while (it2.hasNext()) {
         		    Entry<Integer,Chain > i_entry = it2.next();
         		    Integer i_chainID = i_entry.getKey();
         		    Chain inner_feats = i_entry.getValue();

         		    //Calculate instance similarities
         		    sim[2] = nameSim(outer_feats.instance, inner_feats.instance);
         		    
         		    // In TEST mode, pairs whose main names are not similar at all are skipped and
         		    // written to neither file; they are only counted.
         		    if(MODE==TEST && sim[2]<0.05){
         			test++;
         			counter++;
         			if ((counter % 1000) == 0)
         			    System.out.format("Processed %f pairs\n", counter);
         			continue;
         		    }
         		    // TFIDF
         		    SparseVector tfidf_outer_allwords = scaleTFIDF(outer_feats.allwords_vector);
         		    SparseVector tfidf_inner_allwords = scaleTFIDF(inner_feats.allwords_vector);
         		    //TFIDF_Pnouns
         		    SparseVector tfidf_outer_propnouns = scaleTFIDF(outer_feats.propnouns_vector);
         		    SparseVector tfidf_inner_propnouns = scaleTFIDF(inner_feats.propnouns_vector);
                            //dot products
         		    sim[0] = tfidf_outer_allwords.dot(tfidf_inner_allwords);
         		    sim[1] = tfidf_outer_propnouns.dot(tfidf_inner_propnouns);

         		    sim[3] = nameSimAvg(outer_feats.instances, inner_feats.instances);

         		    //SoftTFIDF
         		    String outer_np_str = vecString(outer_feats.propnouns_vector);
         		    String inner_np_str = vecString(inner_feats.propnouns_vector);

         		    sim[4] = softfidf.score(outer_np_str, inner_np_str);
         		    // As in nameSim, NaN (nouns that are in every document) counts as 0.
         		    if (Double.isNaN(sim[4])) sim[4] = 0;

         		    //JC for concepts
         		    sim[5] = jcString(outer_feats.concept, inner_feats.concept);
         		    sim[6] = jcList(outer_feats.concepts.keySet(), inner_feats.concepts.keySet());

         		    sim[7] = jcString(outer_feats.concept2, inner_feats.concept2);

         			String label, line, gold_line;
         			// Labels compare the documents' entity ids, which makeChains only sets in
         			// TRAIN mode; every chain pair across two documents gets the same label.
         			label = (outer.entID.equals(inner.entID)) ? "1" : "0";

         			// Chain ids have the form "docPath:chainID"; makeClusters and output depend on
         			// this format and on the last colon splitting path from chain.
         			gold_line = outer.docID + ":" + o_chainID + "\t" + inner.docID + ":" + i_chainID + "\t" +outer.entID + "\t" + inner.entID + "\n";
         			line = label + " " + ("1:" + Double.toString(sim[0])) + " "+ ("2:" + Double.toString(sim[1])) + " "+ ("3:" + Double.toString(sim[2])) + " "+ ("4:" + Double.toString(sim[3]))+ " "+ ("5:" + Double.toString(sim[4]))+ " "+ ("6:" + Double.toString(sim[5]))+ " "+ ("7:" + Double.toString(sim[6]))+ " "+ ("8:" + Double.toString(sim[7])) + "\n";
         			if (label.equals("0")) {
         					w.write(line);
         					wg.write(gold_line);
         				zc++;
         			} else {
         				w.write(line);
         				wg.write(gold_line);
         				oc++;
         			}
         			counter++;
         			if ((counter % 1000) == 0)
         				System.out.format("Processed %f pairs\n", counter);
  
                    }	
         	}
         }
     }
     w.close();
     wg.close();
    }

     /**
      * Reads the predictions written for a feature file together with its gold file, line by line,
      * and grows the cluster list by merging pairs. In TRAIN mode a second pass builds
      * True_Cluster from gold labels instead of predictions.
      */
     public void makeClusters(String file) throws Exception  {
     System.out.println("make_clusters");

     String gold_file,line = "", gline = "";
     String[] parts, garr;
     Integer i1, i2;
     Boolean label;

     gold_file = file.replaceAll("\\.txt", "_g.txt");
     // The predictions are read from the feature file name plus ".scale.output".
     file += ".scale.output";
     int end=(MODE==TRAIN)?2:1;
     for (int count = 0; count < end; count++) {
      List<String> cluster=(count==0)? Cluster:True_Cluster;
  	    BufferedReader gfh = new BufferedReader(new FileReader(gold_file));
  	    BufferedReader ifh = new BufferedReader(new FileReader(file));
  	    // The predictor's header line ("labels 1 0" or "labels 0 1", in the order the training
  	    // file first met them) gives the column of label 1; the gold file has no header, so gold
  	    // line k matches prediction line k+1.
  	    int col = Arrays.asList(ifh.readLine().split(" ")).indexOf("1");
  	    while ((line = ifh.readLine()) != null) {
      		gline = gfh.readLine();
      		garr = gline.split("\t");
      		if (count == 0) {
  		    parts = line.trim().split("[ \t]");
  		    // Reads the probability of label 1 from its column; 0.5 and above means co-referent.
  		    label = (Double.parseDouble(parts[col]) >= 0.5);
  		}	
      		else
  		    label = (garr.length > 3 && garr[2].trim().equals(garr[3].trim()));
    		
      		// find which clusters the pairs are in
      		i1 = -1; i2 = -1;
    		
      		// find position in clustering
      		ListIterator<String> it = cluster.listIterator();
      		while (it.hasNext()) {
    		    String str = it.next();
    		    // A cluster entry is a space-separated list of whole ids, so "doc:1" does not match
    		    // inside "doc:12".
    		    if ((" " + str + " ").indexOf(" " + garr[0] + " ") != -1)
    			i1 = it.previousIndex();
    		    if ((" " + str + " ").indexOf(" " + garr[1] + " ") != -1)
    			i2 = it.previousIndex();
    		}
    		    
		// A pair judged not co-referent only makes sure each chain exists, as a cluster of its
		// own.
		if (!label) {       // NOT CO_REFERENT
		    if (i1 == -1)
			cluster.add(garr[0]);
		    if (i2 == -1)
			cluster.add(garr[1]);
	   	} else {            // CO_REFERENT
			// Co-referent pairs: if neither chain is placed, they start a new cluster; if one is
			// placed, the other joins its cluster; if they are in two different clusters, those
			// merge at i1 and i2 is removed.
			if (i1 == -1 && i2 == -1) { 
			    String union=garr[0]+" "+garr[1];
			    cluster.add(union);
			}    
			
			if (i1 == -1 && i2 != -1) {
			    String entity = cluster.get(i2);
			    String union = entity + " " + garr[0];
			    cluster.set(i2, union);
			}
			if (i1 != -1 && i2 == -1) {
			    String entity = cluster.get(i1);
			    // In online mode a cluster already holding more than THRESHOLD ids does not take
			    // garr[1]; continue moves on to the next prediction line.
			    if(QMETHOD==ONLINE&&(entity.split(" ").length>THRESHOLD))
				continue;
			    String union = entity + " " + garr[1];
			    cluster.set(i1, union);
			}
			
			if (i1.intValue() != i2.intValue() && i1 != -1 && i2 != -1) {		
			    String e1 = cluster.get(i1);
			    String e2 = cluster.get(i2);	
			    String union = e1+" "+e2;
			    cluster.set(i1, union);
			    cluster.remove(i2.intValue());
			}
		}
    		}
	    }
    }

    /**
     * In TRAIN mode prints both cluster lists as plain text first, then always writes the
     * predicted clusters as XML with the name, category and mentions of each chain. Every id in
     * Cluster must be a key into Docs, so read() or a run must come first.
     */
    public void output(PrintStream ostrm) throws Exception{
  	    System.out.println("output");

  	    if(MODE==TRAIN) {

  		ostrm.println("***********Made Cluster**********");
  		Iterator<String> itc = Cluster.iterator();
  		while (itc.hasNext()) {
  		    String entity = itc.next();
  		    ostrm.println(entity + "\n");
  		}

  		ostrm.println("\n***********Gold Cluster**********");
  		Iterator<String> itc1 = True_Cluster.iterator();
  		while (itc1.hasNext()) {
  		    String entity = itc1.next();
  		    ostrm.println(entity + "\n");
  		}
  	    }
  	    
  	    // Greedy (.+) takes everything up to the last colon, so paths that contain colons still
  	    // split correctly.
  	    String regex="(.+):(\\d+)\\z";
  	    Pattern pattern1 = Pattern.compile(regex);

  	    ostrm.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><entities>");
  	    Iterator<String> itc = Cluster.iterator();
  	    while (itc.hasNext()) {
  		String entity = itc.next();
  		ostrm.println("<entity>");
  		String[] chains = entity.split("\\s+");
  		for (String chainID : chains) {
  		    Matcher matcher = pattern1.matcher(chainID);
  		    if(matcher.find()) {
  			String path = matcher.group(1);
  			String ID = matcher.group(2);
  			Document doc = Docs.get(path);
  			Chain chain = doc.chains.get(Integer.parseInt(ID));
  			ostrm.println("<chain file=\"" + StringEscapeUtils.escapeXml(path) + "\" entID=\"" + ID + "\" Name=\"" + StringEscapeUtils.escapeXml(chain.instance)
  				+ "\" Category=\"" + StringEscapeUtils.escapeXml(chain.inst_category) + "\">");
  			for (String mention : chain.mentions) {
  			    ostrm.println(StringEscapeUtils.escapeXml(mention));
  			}
  			ostrm.println("</chain>");
  		    }
  		}
  		ostrm.println("</entity>\n");
  	    }
  	    ostrm.println("</entities>");
    }




           /**
            * Saves the clusters and then the documents; read() must read them back in the same
            * order. A failure ends the program with status 0.
            */
           public void write(String filename) throws Exception {
    	System.out.println("serial-o");
            try {
                FileOutputStream fos = new FileOutputStream(filename);
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(Cluster);
                oos.writeObject(Docs);

                oos.flush();
                oos.close();
    	    } 
            catch (Exception e) {
                System.out.println("Exception during serialization: " + e);
                System.exit(0);
    	    }
        }

         /**
          * Replaces the current clusters and documents with the saved ones. Vocabulary, DFs and
          * SoftTFIDF are not restored.
          */
         public void read(String filename) throws Exception {
        	        System.out.println("serial-i");
            try {
                FileInputStream fis = new FileInputStream(filename);
                ObjectInputStream ois = new ObjectInputStream(fis);

                List<String> cluster = (List) ois.readObject();
                Map<String, Document > docs = (Map) ois.readObject();
                ois.close();

                Cluster = cluster;
                Docs = docs;

    	    } catch (Exception e) {
                System.out.println("Exception during deserialization: " + e);
                System.exit(0);
    	    }
         }


         /**
          * Only pairs of single tokens made of word characters are scored; anything else, or any
          * exception from the assessor, gives 0.
          */
         public double jc(String word1, String word2) throws Exception {
        	      double score=0;
        	      if (word1.matches("\\w+") && word2.matches("\\w+")) {   // check for tokens
        	          try{
        	        	  score = jc_sim.getSimilarity(word1, word2, jc_metric);
        	          }
        	          catch(Exception e){
        	        	  //non-lexical terms have score 0
        	        	  score=0;
        	          }
        	      }
        	      else 
        	    	  return 0;
        	      return score;
          }


         /**
          * Averages jc over every word pair of the two strings; "red car" against "auto" gives the
          * mean of 2 scores.
          */
         public double jcString(String str1, String str2) throws Exception {
        	      double count = 0, sum = 0;
        	      List<String> list1 = Arrays.asList(str1.split("\\s+"));
        	      List<String> list2 = Arrays.asList(str2.split("\\s+"));

        	      for (String word1 : list1) {
        	          for (String word2 : list2) {
        	              sum += jc(word1, word2);
        	              count++;
        	          }	    	  
        	      }
        	      if (count == 0)
        	          return 0;
        	      return sum / count; 
         }

         
         /**
          * Mean of jcString over every pair of concepts from the two sets; 0 if either set is
          * empty.
          */
         public double jcList(Set<String> concepts1, Set<String> concepts2) throws Exception {
    	     double count = 0, sum = 0;
        
    	     for (String concept1 : concepts1) {
    	         for (String concept2 : concepts2) {
    	  	     sum += jcString(concept1, concept2);
    	             count++;
    	         }
    	     }
    	     if (count == 0)   {
        	 return 0;
              }	       
    	     return sum / count; 
     }
         
        
         /**
          * Mean of nameSim over every pair of instances, so the cost grows with the product of the
          * two list sizes; 0 if either list is empty.
          */
         public double nameSimAvg(List<String> instances1, List<String> instances2) throws Exception {
    	     double count = 0, sum = 0;

    	     for (String instance1 : instances1) {
    		 for (String instance2 : instances2) {
    		     sum += nameSim(instance1, instance2);
    		     count++;
    		 }
    	     }

    	     if (count == 0)	        
    		return 0;
    	     return sum / count;
        }

         /**
          * SoftTFIDF score clamped so negative or NaN results count as 0.
          */
         public double nameSim(String instance1, String instance2) throws Exception {
    	     double score = softfidf.score(instance1, instance2);
    	     if (score < 0 || Double.isNaN(score)) {                   //check for NaNs, no jc scoring used
    	         score = 0;
    	     }
    	     return score; 
        }

        //This function scales a vector to unit length.
        public SparseVector scaleTF(SparseVector v) throws Exception {
    	    SparseVector v_c = v.copy();
    	    v_c.scale(1 / v_c.norm(Vector.Norm.Two));

    	    return v_c;
        }

        // Simple way of calculating TFIDF without having to use fancy linear algebra
        public SparseVector scaleTFIDF(SparseVector v) throws Exception {
    	    SparseVector v_c = v.copy();    

    	    int[] indices = v_c.getIndex();
    	    for (int index : indices) {
    		     Integer tokenID = new Integer(index);
    		      Double tf = v_c.get(tokenID);
    		     Double df = new Double(DFs.get(tokenID));
    	   	     Double wf = tf * Math.log(N_DOCS /df);
    		     v_c.set(tokenID, wf);
    	    }    	
    	    // If every weight is 0, the norm is 0 and the vector stays 0.
    	    double norm = v_c.norm(Vector.Norm.Two);
    	    if (norm > 0)
    	        v_c.scale(1 / norm);

    	    return v_c;
        }

        // Up to two most frequent words of the vector that do not occur in the instances
        public String vecFreqWords(SparseVector v,List<String> instances) throws Exception{
          String instance_str=Utils.makeString(instances);

          instance_str=instance_str.replaceAll("'s", ""); // remove 's
          instance_str=instance_str.replaceAll("[();,.`\"&]", "");
          instance_str=instance_str.toLowerCase();

          String ans = "";
          int[] indices = v.getIndex();
          Map<String, Double> map=new HashMap<String,Double>();

          for (int index: indices) {
              Integer tokenID = new Integer(index);
              String token = inv_vocab.get(tokenID);
              Double tf=v.get(tokenID);

              map.put(token, tf);
          }

          map=Utils.sortByValue(map);
    	  int i=0; 
          Iterator<Entry<String, Double>> it = map.entrySet().iterator();
          while(it.hasNext()&&i<2) {
        	  Entry<String, Double> entry = it.next() ;
        	  String token=entry.getKey();
        	  if(instance_str.indexOf(token)==-1){
                     ans+=token+" ";
                     i++;
        	  }
              }

          ans=ans.trim();
          return ans;
    }


        // Vector to string helper
        public String vecString(SparseVector v) throws Exception {
            String ans = "";
            int[] indices = v.getIndex();
            for (int index: indices) {
        	    Integer tokenID = new Integer(index);
        	    String token = inv_vocab.get(tokenID);
		        Double tf=v.get(tokenID);

        	    for (int i = 0; i < tf.intValue(); i++)
        		     ans += token + " ";
            }
    	    ans = ans.trim();
    	    return ans;
    }
}
