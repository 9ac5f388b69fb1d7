/*
 * Walks a folder tree, runs AdvancedAlchemyNER on each .html or .txt file, clusters the named
 * entities found with DensityClusterer in two passes, and prints the clusters as XML.
 * clusterMentions groups one file's mentions by entity type and fills that file's per-type entity
 * lists; clusterEntities then clusters the entities of all files. Each pass writes a
 * Similarity.jwWords score for every pair to a file in lower-triangle order, and dClust.run reads
 * that file back. neTypes, fullEntityMap and fullClusterMap are shared, so run calls readBatch,
 * then clusterEntities, then xmloutput, and only then clear.
 */
package edu.cmu.lti.encore.database;

import edu.cmu.lti.encore.data.Entity;
import edu.cmu.lti.encore.data.Mention;
import edu.cmu.lti.encore.feed.BasicFeedRetrieval;
import edu.cmu.lti.encore.nlp.AdvancedAlchemyNER;
import edu.cmu.lti.encore.weps.DensityClusterer;
import edu.cmu.lti.encore.weps.Similarity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class DBBuilder{
	/////////////////////////////////////////////////////////////////////////////////
	// VOCABULARY ///////////////////////////////////////////////////////////////////
	private Integer N_VOCAB = 0; // number of terms
	/**
	 * vocab and inv_vocab map words to consecutive ids and back; DFs holds each id's document
	 * frequency. All three stay null until vocabInit runs.
	 */
	private Map<String, Integer> vocab = null; // vocabulary
	private Map<Integer, String> inv_vocab = null; // inverse vocabulary
	private Map<Integer, Integer> DFs = null; // for Document Frequencies (number of documents with said term)
	// LINGUISTIC TYPES /////////////////////////////////////////////////////////////
	public List<String> neTypes = new ArrayList<String>();
	// CLUSTERING INFORMATION ///////////////////////////////////////////////////////
	public double epsMention = 0.4;
	public double epsEntity = 0.4;
	/**
	 * Not used by any method.
	 */
	public final static double MAX_INSTANCES = 10000.0;
	// INPUT INFORMATION ////////////////////////////////////////////////////////////
	public String ext_regex;
	private DensityClusterer dClust = new DensityClusterer();
	/**
	 * Keyed by entity type: fullEntityMap collects entities from every file read, and
	 * fullClusterMap receives the clusters built from them. clusterMentions adds both keys the
	 * first time it meets a type.
	 */
	private Map<String, List<Entity>> fullEntityMap = new HashMap<String, List<Entity>>();
	private Map<String, List<List<Entity>>> fullClusterMap = new HashMap<String, List<List<Entity>>>();
	
	// alchemy model information
	public int extractor=0;
	public String btLang="en";
	public String alchemyKey="YOUR_ALCHEMY_API_KEY";
	
	public DBBuilder() {
		// Matches whole paths ending in .html or .txt; for example, a.txt matches but a.txt.nlist
		// does not, so the .nlist files that readFile reads beside each input are never read as
		// input themselves.
		ext_regex=".*\\.((html)|(txt))\\z";
	}

	/**
	 * Must run before readWiki, whose puts would otherwise fail on null maps.
	 */
	public void vocabInit(){
		N_VOCAB = 0; // number of terms
		vocab = new HashMap<String, Integer>(); // vocabulary
		inv_vocab = new HashMap<Integer, String>(); // inverse vocabulary
		DFs = new HashMap<Integer, Integer>(); // for Document Frequencies (number of documents with said term)
	}


	/**
	 * Resets clustering state but not the vocabulary.
	 */
	public void clear(){
		neTypes = new ArrayList<String>();
		fullEntityMap = new HashMap<String, List<Entity>>();
		fullClusterMap = new HashMap<String, List<List<Entity>>>();
	}	
	
	/**
	 * clear is skipped if writing fails, so the state of a failed run carries over into the next
	 * one.
	 */
	public void run(String folderpath, String outputFile){
		vocabInit();
		readBatch(folderpath);
		clusterEntities();
		try{
			PrintStream ostrm = new PrintStream(new FileOutputStream(outputFile));					
			xmloutput(ostrm);
			ostrm.close();
			xmloutput(System.out);
			clear();
			
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Error opening output file: " + outputFile);
		}
	}

	public void readBatch(String folderpath){
		File dir = new File(folderpath);
		// listFiles returns null for a path that is not a readable directory, which makes the loop
		// throw.
		File[] files = dir.listFiles();
		for(File file : files){
			if(file.isDirectory())
			{
				readBatch(file.getAbsolutePath());
			}else if(file.getAbsolutePath().matches(ext_regex))
			{
				readFile(file);
			}
		}
	}

	/**
	 * Each line of neList must be text, tab, type; a line without a tab throws, and readFile
	 * catches it. Mentions keep their order of appearance.
	 */
	public Map<String, List<Entity>> clusterMentions(String neList, String path) throws Exception{
		String[] neArr = neList.split("\n");		
		Map<String, List<Entity>> docEntityMap = new HashMap<String, List<Entity>>();
		Map<String, List<Mention>> docMentionMap = new HashMap<String, List<Mention>>();
		for(String ne : neArr){
			String[] parts = ne.split("\t");
			String type = parts[1].trim();
			if(!neTypes.contains(type)){
				neTypes.add(type);				
				fullEntityMap.put(type, new ArrayList<Entity>());
				fullClusterMap.put(type, new ArrayList<List<Entity>>());
			}
			if(!docMentionMap.keySet().contains(type)){
				docMentionMap.put(type, new ArrayList<Mention>());	
				docEntityMap.put(type, new ArrayList<Entity>());
			}
			Mention men = new Mention();
			men.text = parts[0].trim();
			docMentionMap.get(type).add(men);
		}
		for(String type : docMentionMap.keySet()){
			// The file is recreated and truncated for each type, so dClust.run must read it before
			// the next type overwrites it. With 3 mentions the scores are written for pairs (1,0),
			// (2,0), (2,1).
			Writer w = new FileWriter("output/mentions.txt");
			for(int i=0;i<docMentionMap.get(type).size();i++){
				for(int j=0;j<i;j++){
					double score = Similarity.jwWords(docMentionMap.get(type).get(i).text, docMentionMap.get(type).get(j).text);
					w.write(score + "\n");	
				}
			}
			w.close();
			dClust.run(docMentionMap.get(type), docEntityMap.get(type), path, "output/mentions.txt", type, epsMention, 2);
		}
		return docEntityMap;
	}
	
	/**
	 * Each score is the mean over all mention pairs; for example, entities with 2 and 3 mentions
	 * give 6 pairs summed and divided by 6. If either entity has no mentions, the score is 0. Any
	 * exception ends the remaining types and prints only a message.
	 */
	public void clusterEntities(){
		try{
			for(String type : neTypes){
				Writer w = new FileWriter("output/entities.txt");
				List<Entity> entityList = fullEntityMap.get(type);
				// A type with no entities closes the writer just opened and is skipped.
				if(entityList.size() == 0){ w.close(); continue; }
				for(int i=0;i<entityList.size();i++){
					for(int j=0;j<i;j++){
						Entity e1 = entityList.get(i);
						Entity e2 = entityList.get(j);
						double score = 0;
						double count = 0;
						for(Mention m1 : e1.mentions){
							for(Mention m2 : e2.mentions){
								score += Similarity.jwWords(m1.text, m2.text);
								count++;
							}						
						}
						if(count != 0)score /= count;					
						w.write(score + "\n");				
					}
				}
				w.close();
				dClust.run(entityList, fullClusterMap.get(type), "output/entities.txt", epsEntity, 2);
			}
		}catch(Exception ex){
			System.out.println("Problem clustering entities");
		}
	}
	
	/**
	 * Skips the header line, then keeps rows that have at least three columns, a second column of
	 * 5 or more and a word-only token, and gives each one the next id. A non-numeric count throws
	 * and leaves the vocabulary partly loaded.
	 */
	public void readWiki(){
		try{
			BufferedReader ifh = new BufferedReader(new FileReader("models/wikipedia.vocab.txt"));
			String line = ifh.readLine();
			String[] parts = line.split("\\s+");
			while((line = ifh.readLine()) != null){
				parts = line.split("\\s+");
				if(parts.length >= 3 && Integer.parseInt(parts[1]) >= 5 && parts[0].matches("\\w+")){
					vocab.put(parts[0], N_VOCAB);
					inv_vocab.put(N_VOCAB, parts[0]);
					DFs.put(N_VOCAB, Integer.parseInt(parts[2]));
					N_VOCAB++;
				}
			}
			ifh.close();
		}catch(Exception ex){
			System.out.println("Error reading wikipedia IDF file");
			ex.printStackTrace();
		}
	}
	
	public void readFile(File file){
		try{
			System.out.println("Reading File: " + file);
			String plainTextFile = file.getAbsolutePath();
			// Passes mode 1 for paths ending in html and 0 for all others.
			if(plainTextFile.endsWith("html") == true)
				new AdvancedAlchemyNER(this.alchemyKey).extractToFiles(plainTextFile, 1);
			else
				new AdvancedAlchemyNER(this.alchemyKey).extractToFiles(plainTextFile, 0);
			String neList = FileUtils.readFileToString(new File(plainTextFile + ".nlist"));
			// Tabs count as \s and survive this step, so the text-tab-type split in
			// clusterMentions still works.
			neList = neList.replaceAll("[^\\w\\d\\s\\n\\r\\.]", "");
			if(neList.equals(""))return;
			
			Map<String, List<Entity>> docEntityMap = clusterMentions(neList, plainTextFile);
			for(String type : docEntityMap.keySet()){
				// The type key always exists here, because clusterMentions registered it in
				// fullEntityMap.
				fullEntityMap.get(type).addAll(docEntityMap.get(type));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Error reading file: " + file.getAbsolutePath());
		}
	}
	
	public void xmloutput(PrintStream ostrm){	
		ostrm.println("<clustering>");
		for(String type : neTypes){
			ostrm.println("<type name=\""+type+"\">");
			for(List<Entity> cluster : fullClusterMap.get(type)){
				xmloutput(cluster, ostrm);
			}
			ostrm.println("</type>");
		}
		ostrm.println("</clustering>");
	}

	/**
	 * An empty cluster prints nothing; otherwise the cluster is named after its first entity.
	 */
	public void xmloutput(List< Entity > cluster, PrintStream ostrm){	
		if(cluster.size()==0)return;
		String nkey = cluster.get(0).name;
		ostrm.println("<cluster name=\"" + nkey + "\">");
		for(int i=0;i<cluster.size();i++){
			Entity e = cluster.get(i);					
			ostrm.println("\t<entity id=\"" + e.name + "\">");
			for(Mention m : e.mentions){
				ostrm.println("\t<mention>" + m.text + "</mention>");
			}		
			ostrm.println("\t</entity>");
		}
		ostrm.println("</cluster>");
	}
	
	/**
	 * Downloads the feeds listed in ./res/feedList.txt into ./res/feed/, then clusters the
	 * entities found in them.
	 */
	public static void main(String[] args){
		System.out.println(" --- Loading the feeds --- ");
		// create the FeedRetrieval object
		// (replace parameters by your own system's paths)
		BasicFeedRetrieval feeds = new BasicFeedRetrieval("./res/feedList.txt");				
		feeds.loadFeeds();
		feeds.getFeeds();
		feeds.parseFeeds();
		feeds.outputFeeds("./res/feed/");
		
		System.out.println(" --- Processing the feeds --- ");
		DBBuilder builder = new DBBuilder();
		builder.alchemyKey = "YOUR_ALCHEMY_API_KEY";
		builder.run("./res/feed/", "./output/feed.txt");

	}

}
