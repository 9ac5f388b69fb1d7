package edu.cmu.lti.encore.weps;

import com.wcohen.ss.BasicStringWrapperIterator;
import com.wcohen.ss.JaroWinkler;
import com.wcohen.ss.Level2JaroWinkler;
import com.wcohen.ss.SoftTFIDF;
import com.wcohen.ss.api.StringWrapper;
import com.wcohen.ss.api.StringWrapperIterator;

import edu.cmu.lti.encore.data.WepsDoc;
import edu.cmu.lti.encore.nlp.StanfordNER;
import edu.cmu.lti.encore.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jwsl.SimilarityAssessor;

import net.didion.jwnl.JWNL;

import no.uib.cipr.matrix.sparse.SparseVector;

import org.apache.commons.io.FileUtils;

public class WepsResolver {

	// Global data structures and parameters

	// Vocabulary and DFs
	private Integer N_VOCAB = 0;  //vocabulary size
	private Integer MAX_VOCAB = 400000;  // Maximum number of vocabulary items
	private Integer N_DOCS = 0;  // Number of documents

	private Map<String, Integer> vocab=null; // List of words and their associated unique ids
	private Map<Integer, String> inv_vocab=null; // Inverse of previous list
	private Map<Integer, Integer> DFs=null;   // DFs of the vocabulary

	// Global document lists

	private Map<String, String> IDs = new HashMap<String, String>();  // Maps  <Doc_ID> to <Entity_ID>
	private Map<String, String> URLntoks = new HashMap<String, String>(); // Maps <Doc_ID> to <URL Title Tokens>
	private Map<String, String> URLtoks = new HashMap<String, String>(); // Maps <Doc_ID> to <URL Text Tokens>
	private Map<String, String> URLs = new HashMap<String, String>(); //Maps <Doc_ID> to <URL>

	// Distinct document lists/sets
	private Map<String, List<WepsDoc>> TrainDocs = new TreeMap<String, List<WepsDoc>>();
	private Map<String, List<WepsDoc>> Test1Docs = new TreeMap<String, List<WepsDoc>>();
	private Map<String, List<WepsDoc>> TestDocs = new TreeMap<String, List<WepsDoc>>();
	
	// Documents of the name currently being tested

	private List<WepsDoc> TestDocList = new ArrayList<WepsDoc>();

	// Soft TFIDF Params

	private List<StringWrapper> soft_tokens = new ArrayList<StringWrapper>();

	// Clustering
	// Map <Name, List of clusters, each a space-separated string of Doc_IDs>
	private Map<String, List<String>> Clusters = new HashMap<String, List<String>>();

	// Global similarity initialization 

	private SoftTFIDF softfidf = new SoftTFIDF(new JaroWinkler(), 0.9);
	private Level2JaroWinkler jarowinkler = new Level2JaroWinkler();

	private SimilarityAssessor jc_sim = new SimilarityAssessor();  
	
	
	// WePS-1 training and test file paths
	
	private String trainDir = "res/weps2007_data_1.1/training";
	private String test1Dir = "res/weps2007_data_1.1/test";


	// Maximum number of pair instances written per feature file

	public static final double MAX_INSTANCES = 10000;
	
	
	// Global Regular expressions to detect file document IDs
	
	public String weps_regex;
	public String weps2_regex;

	
	// Dummy variables for WepsDoc architecture
	
	protected String wepsNameID = "";
	protected Integer wepsDocID = 0;


	protected Map<String, String> tDistro = new HashMap<String, String>();
	
	// Density-based clusterer

	private DensityClusterer dClust = new DensityClusterer();

	// Initialize attributes model
	
	private Attributes attModel = new Attributes();

	
	
	/*
	 * WepsResolver *

	 * Main person name resolution class
	 *       
	 */


	public WepsResolver() {


		this.weps_regex = ".*web_pages.*index\\.html\\z";
		this.weps2_regex = ".*web_pages.*(\\d+)\\.html\\z";

		try {

			// Truth files of WePS-1 training/test and WePS-2 gold standard

			String [] dirs = {
					"res/weps2007_data_1.1/training/truth_files",
					"res/weps2007_data_1.1/test/truth_files/official_annotation",
					"res/weps-2/data/test/gold_standard"
			};

			getWepsIds(dirs, IDs);

			String propsFile = "models/file_properties.xml";
			
			// JWNL is initialized once for each JVM, so creating several resolvers does not
			// initialize it again.
			if (!JWNL.isInitialized()) JWNL.initialize(new FileInputStream(propsFile));
			
		}
		catch (Exception ex) {
			// A failure here is only printed, so the resolver can end up with an empty IDs map,
			// and then every document is skipped.
			ex.printStackTrace();
		}

	}

	
	
	/**
	 * Initialize vocabulary model
	 */
	
	public void vocabInit() {

		N_VOCAB = 0;
		vocab = new HashMap<String, Integer>();
		inv_vocab = new HashMap<Integer, String>();
		DFs = new HashMap<Integer, Integer>();

	}

	
	/**
	 * Test main Driver 
	 * @param folderpath  Path to evaluation data to be tested
	 * @throws Exception
	 */

	public void test(String folderpath) throws Exception {

		int c_index = 0;  // testing index of current dataset

		// train runs only on the first call, since vocabInit makes vocab non-null. Later calls
		// reuse the same vocabulary, DFs and document lists.
		if (vocab==null) train(folderpath);

		Map<String, List<WepsDoc>> SeenDocs = new TreeMap<String, List<WepsDoc>>();

		for (String key : TestDocs.keySet()) {

			System.out.println("Test: " + key);
			// SeenDocs holds only the current name, so makeFeatures writes pairs from within a
			// single name.
			SeenDocs.clear();
			SeenDocs.put(key, TestDocs.get(key));
			TestDocList = TestDocs.get(key);

			// Make test file

			String filename = "output/osn"+String.valueOf(c_index)+".txt";
			makeFeatures(SeenDocs, filename);

			// Classify with SVM OSN function

			Utils.svmpredict(filename, "output/tr10.txt.model");

			// Sweep eps and minpts of the density clusterer

			for (double i = 0.05; i <=0.4; i+=0.05) {

				for (int j = 2; j <=6; j++) {

					dClust.run(TestDocList, Clusters, key, filename, i, j);

					// Output Clusters

					System.out.println("eps: " + i + " minpts: " + j);

					// The directory name is eps times 100, truncated, then "a", then minpts. For
					// example, eps 0.1 with minpts 3 gives "team10a3". Truncation can shift a
					// value down by one, such as 0.3 giving 29.
					String dir = "output/weps2/team" + String.valueOf((int)(i*100)) + "a" + String.valueOf(j);
					File fdir = new File(dir);
					if (!fdir.exists()) fdir.mkdir();
					String xmlfile = dir+"/"+ key +".xml";
					PrintStream ostrm = new PrintStream(new FileOutputStream(xmlfile));

					xmloutput(key, ostrm);
					ostrm.close();
					xmloutput(key, System.out);

				}
			}

			c_index++;

		}

	}



	public void train(String folderpath) throws Exception { 

		// Calling vocabInit resets the vocabulary, but it does not clear the document maps,
		// soft_tokens or N_DOCS.
		vocabInit();

		// Process training data
		readWepsBatch(trainDir, TrainDocs, 0);

		// Process test data
		readWepsBatch(test1Dir, Test1Docs, 0);

		// Process Evaluation Metadata
		readWeps2Batch(folderpath, TestDocs, 500); 

		StringWrapperIterator it = new BasicStringWrapperIterator(soft_tokens.iterator());
		softfidf.train(it);

	}


	/**
	 * 
	 * readWepsBatch *

	 * Recursively reads a WePS-1 source directory and creates WepsDocs for the annotated documents. *
	 * Vocabulary and DFs are built through readFile. *
	 * Documents are added to Docs only while fewer than lim names are held. *
	 *
	 */


	public void readWepsBatch(String folderpath, Map<String, List<WepsDoc>> Docs, int lim) throws Exception {

		File dir = new  File(folderpath);
		File files[]=dir.listFiles();
		
		// wepsNameID holds the name folder seen last, so when the walk enters that folder its
		// metadata XML is loaded into URLs, URLtoks and URLntoks before any of its pages are read.
		if (folderpath.endsWith(wepsNameID) && !wepsNameID.equals("")) {
			Links.makeTitleText(folderpath + "/" + wepsNameID + ".xml", wepsNameID, URLs, URLtoks, URLntoks);
		}

		for (File file : files) {

			if (folderpath.endsWith("web_pages")) {
				//	Folder name contains wepsNameID
				if (file.isDirectory()) {
					// The order matters: the name is set before the recursive call below, so every
					// page under this folder is keyed by it.
					wepsNameID = file.getName();
				}	
			}

			if (folderpath.endsWith("raw")) {
				//	Folder name contains wepsDocID
				wepsDocID = Integer.parseInt(file.getName());
			}


			if(file.isDirectory()){

				readWepsBatch(file.getAbsolutePath(), Docs, lim);
			} 
			else if(file.getAbsolutePath().matches(weps_regex)){

				String key = wepsNameID + ":" + wepsDocID.toString();

				// Only pages listed in a truth file are read; unannotated pages get no WepsDoc and
				// add nothing to the vocabulary, DFs or N_DOCS.
				if (!IDs.containsKey(key)) continue;
				
				// The gold-standard reader maps every document under a "discarded" tag to entity
				// id -1, so these pages are left out of the vocabulary and the document lists.
				if (IDs.get(key).equals(wepsNameID + ":-1")) {
					System.out.println("Skipped: " + file.getAbsolutePath());
					continue;
				}

				WepsDoc doc = readFile(file);

				// Build document list while under the name limit

				if (Docs.keySet().size() < lim) {

					List<WepsDoc> ld;

					if (Docs.containsKey(wepsNameID)) ld = Docs.get(wepsNameID);
					else ld = new ArrayList<WepsDoc>();

					ld.add(doc);
					Docs.put(wepsNameID, ld);
				}
			}
		}
	}



	public void readWeps2Batch(String folderpath, Map<String, List<WepsDoc>> Docs, int lim) throws Exception {

		File dir = new  File(folderpath);
		File files[]=dir.listFiles();
		if (folderpath.endsWith(wepsNameID) && !wepsNameID.equals("")) {
			Links.makeTitleText("res/weps-2/data/test/metadata/"+wepsNameID+".xml", wepsNameID, URLs, URLtoks, URLntoks);
		}

		for (File file : files) {

			if (folderpath.endsWith("web_pages")) {
				//	Folder name contains wepsNameID
				if (file.isDirectory()) wepsNameID  = file.getName();
			}

			if (file.isDirectory()) {
				readWeps2Batch(file.getAbsolutePath(), Docs, lim);
			} 
			else if(file.getAbsolutePath().matches(weps2_regex)){
				// The WePS-2 layout names each page by its rank, so "12.html" gives document ID
				// 12.
				wepsDocID = Integer.parseInt(file.getName().replaceAll("\\.html", ""));
				String key = wepsNameID+":"+wepsDocID.toString();

				if (!IDs.containsKey(key)) {
					continue;
				}

				if (IDs.get(key).equals(wepsNameID + ":-1")) {
					System.out.println("Skipped: " + file.getAbsolutePath());
					continue;
				}

				WepsDoc doc = readFile(file);

				// Build document list while under the name limit

				if (Docs.keySet().size() < lim) {
					List<WepsDoc> ld;
					if (Docs.containsKey(wepsNameID)) ld = Docs.get(wepsNameID);
					else ld = new ArrayList<WepsDoc>();
					ld.add(doc);
					Docs.put(wepsNameID, ld);
				}
			}
		}
	}


	/**
	 *
	 * readFile *
	 * Used mainly for initializing vocabulary. Also can deal with individual instances
	 * 
	 * Note that Weps tokens are of the form word/NETAG, for example:
	 * The/O office/O in/O Paris/LOCATION ,/O
	 * 
	 * 
	 */
	  
	public WepsDoc readFile(File file) throws Exception {


		Map<Integer,Integer> docMap = new HashMap<Integer,Integer>();
		System.out.println("VocabDF File: "+file);
		Htm2Text.HtmlParser(file);
		StanfordNER.run(wepsNameID, file);

		String plainTextFile = file.getAbsolutePath().replaceAll("html", "txt");
		String neDoc = FileUtils.readFileToString(new File(file.getAbsolutePath().replaceAll("html", "txt.PRE")));
		String doc = FileUtils.readFileToString(new File(file.getAbsolutePath().replaceAll("html", "txt")));
		List<String> sentences = Arrays.asList(neDoc.split("\n"));  // to be saved for future use


		N_DOCS++;
		String key = wepsNameID + ":" + wepsDocID.toString();
		WepsDoc wdoc = new WepsDoc(MAX_VOCAB);
		wdoc.name =  wepsNameID;
		wdoc.docID = key;
		wdoc.urltoks = URLtoks.get(key);
		wdoc.urlntoks = URLntoks.get(key);
		if (IDs.containsKey(key)) wdoc.entID = IDs.get(key);
		wdoc.path = plainTextFile;
		wdoc.ne_sentences = sentences;
		wdoc.occ = attModel.run(wepsNameID, plainTextFile);
		if (URLs.containsKey(key)) wdoc.url = URLs.get(key);
		List<String> BadNames = Arrays.asList("Jane_Sample:87","JOHN_EXAMPLE:145");
		if (!BadNames.contains(key)) wdoc.concept = Concepts.get(plainTextFile, wdoc.name, wdoc.concept, wdoc.concepts);
		wdoc.links = Links.getLinks(file);
		
		// The URL title tokens are put ahead of the page text, so they count toward the SoftTFIDF
		// corpus. If the URL tokens are missing, this adds the text "null".
		doc = wdoc.urltoks + "\n" + doc;  // Add URL title words to training
		neDoc = wdoc.urlntoks + "\n" + neDoc;
		soft_tokens.add(softfidf.prepare(doc));

		// Group 1 is greedy, so a token that contains "/" keeps everything up to the last tag. For
		// example, "a/b/O" gives the token "a/b" with type "O".
		Pattern p = Pattern.compile("(.+)/((PERSON)|(LOCATION)|(ORGANIZATION)|(MISCELLANEOUS)|(O))");

		for (String sentence : sentences){ 

			String[] words = sentence.split(" ");			

			for (String word : words) {
				Matcher m = p.matcher(word);
				String token="";
				String type="";

				if (m.find()){
					token = m.group(1);
					type = m.group(2);

					Integer id = vocab.get(token);

					if (id==null){
						// IDs are dense and assigned in the order tokens are first seen, so
						// N_VOCAB is always one more than the largest ID. The vectors are sized
						// MAX_VOCAB, so IDs must stay below 400000.
						id = N_VOCAB;
						vocab.put(token, id);
						inv_vocab.put(id, token);
						N_VOCAB++;  
					}

					wdoc.allwords_vector.set(id, wdoc.allwords_vector.get(id)+1);


					if (!type.equals("O")){
						wdoc.propnouns_vector.set(id, wdoc.propnouns_vector.get(id)+1);

					}

					// update document frequencies

					Integer tokenID = vocab.get(token);
					// docMap marks the tokens already counted in this document, so each document
					// raises a token's DF by at most one.
					Integer docID = docMap.get(tokenID);
					if (docID==null) {
						docMap.put(tokenID, new Integer(1));
						Integer df = DFs.get(tokenID);
						if (df==null) df = 1;
						else df++;
						DFs.put(tokenID, df);
					}

				} //end if (m.find())

			} //end for (word)

		} //end for (s_sentences)

		return wdoc;

	} 

	
	/**
	 * Make pair-wise svmlight features 
	 * @param Docs
	 * @param filename
	 * @throws Exception
	 */
	
	public void makeFeatures(Map<String,List<WepsDoc>> Docs, String filename) throws Exception { 

		Writer w = new FileWriter(filename);
		double counter = 0, occf = 0, occf2 = 0, occf3 = 0;
		//create features
		System.out.println("Make_pairfeats");

		for(String key : Docs.keySet()){

			List<WepsDoc> docList = Docs.get(key);
			
			for (int i = 0; i < docList.size(); i++) {

				WepsDoc outer = docList.get(i);
				
				// Only pairs with j < i are visited, so each unordered pair is written once and no
				// page is paired with itself. For n pages this gives n(n-1)/2 lines.
				for (int j = 0; j < i; j++) {

					WepsDoc inner = docList.get(j);

					List<Double> sims = new ArrayList<Double>();
					SparseVector outer_allwords; 
					SparseVector inner_allwords; 
					SparseVector outer_propnouns; 
					SparseVector inner_propnouns; 

					outer_allwords = VectorUtil.scaleTFIDF(DFs,N_DOCS,outer.allwords_vector);
					inner_allwords = VectorUtil.scaleTFIDF(DFs,N_DOCS,inner.allwords_vector);
					outer_propnouns = VectorUtil.scaleTFIDF(DFs,N_DOCS,outer.propnouns_vector);
					inner_propnouns = VectorUtil.scaleTFIDF(DFs,N_DOCS,inner.propnouns_vector);
					String outer_np_str = VectorUtil.vecString(inv_vocab,outer.propnouns_vector);
					String inner_np_str = VectorUtil.vecString(inv_vocab,inner.propnouns_vector);

					sims.add(outer_allwords.dot(inner_allwords));
					sims.add(outer_propnouns.dot(inner_propnouns));
					sims.add(softfidf.score(outer_np_str,inner_np_str));

					// When either page has no occupation, all three occupation features get the
					// fixed value 0.4 instead of a similarity score.
					if (outer.occ==null || inner.occ == null || outer.occ.isEmpty() || inner.occ.isEmpty()) {
						occf = 0.4; occf2 = 0.4; occf3 = 0.4;  // if either occs do not exist in attribute model
					}
					else {
						occf = (outer.occ.equals(inner.occ))?1:0;  // simple string equality test
						occf2 = jarowinkler.score(outer.occ,inner.occ);
						occf3 = Similarity.jcString(jc_sim, outer.occ, inner.occ);
					}
					
					sims.add(occf);
					sims.add(occf2);
					sims.add(occf3);
					
					// Concept similarity with the JCN measure

					sims.add(Similarity.jcString(jc_sim, outer.concept, inner.concept));
					sims.add(Similarity.jcList(jc_sim, outer.concepts.keySet(), inner.concepts.keySet()));

					//Use link similarity
					sims.add(Links.linksim(outer,inner));  

					// now make data point string

					String label = (outer.entID.equals(inner.entID))?"1":"0";

					String line = label;

					for (int k=0; k < sims.size(); k++) {
						// Feature indices start at 1 as svmlight requires. There are nine features
						// in a fixed order, which must match the order used to train the model.
						line +=  " " + String.valueOf(k+1) + ":" + sims.get(k).toString();	
					}

					line += "\n";

					w.write(line);
					counter++; 

					if (counter % 100 == 0) System.out.format("Processed %f pairs\n", counter);
					// The writer is closed before the early return, so a file cut off at
					// MAX_INSTANCES is still flushed.
					if (counter >= MAX_INSTANCES) {
						w.close();
						return;
					}
				}
			}

		}
		w.close();
	}
	

	/**
	 * 
	 * xmloutput *
	 * Writes XML from Clusters Table with stdout and PrintStream handles   
	 * 
	 */

	public void xmloutput(PrintStream ostrm) throws Exception {

		for (String key : Clusters.keySet()) {

			xmloutput(key, ostrm);

		}

	}

	public void xmloutput(String key, PrintStream ostrm) throws Exception {

		String nkey = key.replace("_", " ");

		ostrm.println("<clustering name=\""+nkey+"\">");

		List <String> cluster = Clusters.get(key);
		
		for (int i = 0; i < cluster.size(); i++) {

			// Cluster positions equal to the clusterer's UNCLASSIFIED or NOISE markers are
			// skipped, so those list slots are never written as entities.
			if (i == DensityClusterer.UNCLASSIFIED || i == DensityClusterer.NOISE) continue;  //Ignore noisy entries

			ostrm.println("\t<entity id=\"" + i +"\">");  
			String[] docs = cluster.get(i).split(" ");

			for (String doc : docs) {

				String id = doc.replaceAll(key + ":","");

				// An empty ID means the split produced an empty token, for example from a double
				// space, and it is written as "000".
				if (id.length()==0) {
					System.out.println("E: "+doc);
					id = "000";
				}

				// Document IDs are zero-padded to three digits. For example, "7" becomes "007" and
				// "42" becomes "042".
				if (id.length() == 1) id = "00" + id;
				if (id.length() == 2) id = "0" + id;

				ostrm.println("\t\t<doc rank=\"" + id + "\"/>");

			}

			ostrm.println("\t</entity>");

		}

		ostrm.println("</clustering>");

	}



	public static void getWepsIds(String[] dirs, Map<String,String> IDs) throws Exception {  

		Pattern pattern = Pattern.compile("(entity id=\"(\\d+)\")|(doc rank=\"(\\d+)\")|(discarded)");

		for (String dir : dirs) {

			File dirf = new File(dir);
			String [] clust_files = dirf.list();
			
			for (String file : clust_files) {

				file = dir + "/" + file;

				String name = file.replaceAll(".*/","");
				// The extension pattern keeps only the base name, so "name.clust.xml" and
				// "name.xml" both give "name" for the key.
				name = name.replaceAll("(\\.clust)?.((XML)|(xml))","");  // go from 'name.clust.xml' to 'name'  OR  'name.xml' to 'name' 

				String docStr = FileUtils.readFileToString(new File(file));

				Integer id = 0;
				Integer doc = 0;

				// Read file...
				Matcher matcher = pattern.matcher(docStr);

				while (matcher.find()) {

					// The last entity id seen applies to every doc rank after it, until the next
					// entity tag or a "discarded" tag sets it to -1.
					if (matcher.group(2) != null) id = Integer.parseInt(matcher.group(2));
					else if (matcher.group(4) != null) {
						doc = Integer.parseInt(matcher.group(4));
						String key = name+":"+doc.toString();
						String value = name+":"+id.toString();
						IDs.put(key,value);
						System.out.println("Found doc "+key+" in entity "+value);
					}

					if (matcher.group(5) != null) id = -1;  //Ignore discarded       

				}

			}

		}
	}


}
