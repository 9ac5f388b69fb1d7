/*
 * Helpers for preparing corpus data and driving outside tools, each method standing alone and
 * sharing only the static path fields. makeBartBatch turns XML documents into plain text and
 * writes, per folder, a shell script that posts each text to a local BART service. makeRussianGold
 * groups listed documents by mention using fixed resource files. unzip extracts only the listed
 * entries of a zip. wordnet_expt prints WordNet glosses and similarity scores. The three svm
 * methods run libsvm executables, and prediction needs svmscale first, because svmpredict reads
 * the filename+".scale" file that svmscale writes.
 */
package edu.cmu.lti.encore.deprecated;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jwsl.SimilarityAssessor;
import jwsl.WordNotFoundException;

import net.didion.jwnl.JWNL;
import net.didion.jwnl.data.IndexWord;
import net.didion.jwnl.data.POS;
import net.didion.jwnl.data.Synset;
import net.didion.jwnl.dictionary.Dictionary;

import rita.wordnet.RiWordnet;

import shef.nlp.wordnet.similarity.SimilarityMeasure;

public class Misc 
{

    
	/**
	 * Relative paths, so they resolve against the JVM's working directory. SVM_PARAMS is passed to
	 * svm-scale with -r, so scaling reuses saved ranges rather than computing new ones.
	 */
	public static String SVM_MODEL = "models/jsfB.txt.scale.model";
    public static String SVM_PARAMS = "models/jsfB_params.txt";
    /**
     * Prefix for the libsvm executables used by svmscale, svmpredict and svmtrain.
     */
    private static String home_dir = "C:/Users/devuser/Documents/NetBeansProjects/Cdc/";
    
    /**
     * Walks folderpath recursively, and every folder gets its own commandfile listing only that
     * folder's files. The commands use bare file names, so each script must run from its own
     * folder. A file whose .BART output already exists gets no command, so a rerun queues only the
     * missing ones.
     */
    public void makeBartBatch(String folderpath, String commandfile) throws Exception
    {
        File dir = new File(folderpath);
        // The listing is taken before the command file is created, so on a first run it is not in
        // the array; on later runs it is listed but skipped, since its name does not end in "xml".
        File[] files = dir.listFiles();
        
        // Opened before the loop and still open while the recursive call writes a subfolder's own
        // command file, so the two never share a writer.
        Writer wc = new FileWriter(folderpath+"/"+commandfile);
        for(File file:files)
        {
            if(file.isDirectory())
                makeBartBatch(file.getAbsolutePath(),commandfile);
            else if(file.getName().matches(".*xml"))
            {
                // Replaces every ".xml" in the absolute path, not only the extension: "/d/a.xml"
                // becomes "/d/a.txt".
                String new_path = file.getAbsolutePath().replaceAll("\\.xml", ".txt");
                
                BufferedReader ifh = new BufferedReader(new FileReader(file));
                String line,doc="";
                System.out.println("bartBatch File: "+file);
                while((line = ifh.readLine())!=null)
                {
                    // Lines are joined with a space, so the whole file becomes one line and the
                    // ".*" patterns below can cut across what were line breaks.
                    doc += line + " ";
                }
                ifh.close();
                
                // The first pattern is greedy and drops everything up to the last txt block's
                // opening tag; the second drops from the first remaining "</block>" to the end.
                // Only the contents of the last txt block are kept.
                doc = doc.replaceAll(".*<block class=\\\"txt\\\">", "");
                doc = doc.replaceAll("</block>.*","");
                doc = doc.replaceAll("<p>","");
                // Each paragraph becomes one line of the text file.
                doc = doc.replaceAll("</p>","\n");
                
                System.out.println(doc);
                
                File new_file = new File(new_path);
                Writer w = new FileWriter(new_file);
                w.write(doc);
                w.close();
                
                String bart_file = new_file.getName()+".BART";
                String bart_path = new_path+".BART";
                File test = new File(bart_path);
                if(!test.exists())
                    wc.write("cat "+new_file.getName()+" | POST -t 10000 http://localhost:8125/BARTDemo/ShowText/process/ > "+bart_file+"\n");
                
                
            }
        }
        wc.close();
        
    }
    
    /**
     * targetfile lists document ids, one per line. Rows of res/bp_mentions.txt are read as
     * "doc;mention", and only rows whose doc is listed count. cluster2 maps each mention to its
     * documents in first-seen order without duplicates, and names takes the second field of
     * res/objects.csv. Each output line is "mention: name: [docs]", in HashMap order.
     */
    public void makeRussianGold(String targetfile, PrintStream ostrm ) throws Exception 
    {
        System.out.println("make_russiangold");
        BufferedReader ifh = new BufferedReader(new FileReader(targetfile));
        List<String> files = new ArrayList<String>();
        Map<String,List<String>> cluster = new HashMap<String,List<String>>();
        Map<String,List<String>> cluster2 = new HashMap<String,List<String>>();
        String line;
        while((line = ifh.readLine())!=null)
        {
            files.add(line.trim());
            cluster.put(line.trim(),new ArrayList<String>());
        }
        
        ifh.close();
        System.out.println("make_russiangold starting big file");
        ifh = new BufferedReader(new FileReader("res/bp_mentions.txt"));
        Map<String,String> names = new HashMap<String,String>();
        
        while((line=ifh.readLine())!=null)
        {
            String[] parts = line.split(";");
            // files.contains scans the whole list for each row of the mentions file.
            if(parts.length>=2 && files.contains(parts[0]))
            {
               
                List<String> value = cluster.get(parts[0]);
                if(!value.contains(parts[1]))
                    value.add(parts[1]);
                if(!names.containsKey(parts[1]))
                {
                    names.put(parts[1], "");
                }
                
                if(cluster2.containsKey(parts[1]))
                {
                    List<String> value2 = cluster2.get(parts[1]);
                    if(!value2.contains(parts[0]))
                    {
                        value2.add(parts[0]);
                    }
                }
                else
                {
                    List<String> value2 = new ArrayList<String>();
                    value2.add(parts[0]);
                    cluster2.put(parts[1],value2);
                }
                
            }
        }
        ifh.close();
        System.out.println("make_russiangold ending big file");
        ifh = new BufferedReader(new FileReader("res/objects.csv"));
        while((line=ifh.readLine())!=null)
        {
           
            String[] parts = line.split(";");
            if(parts.length>=2)
            {
                // Only mentions already seen get a name, and a later row for the same key
                // overwrites an earlier one. A mention with no row keeps "" and prints an empty
                // name.
                if(names.containsKey(parts[0]))
                    names.put(parts[0],parts[1]);
                
                
            }
        }
        ifh.close();
        
        Iterator<Map.Entry<String,List<String>>> it = cluster2.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<String,List<String>> entry = it.next();
            
            ostrm.println(entry.getKey()+": "+names.get(entry.getKey())+": "+entry.getValue().toString());
        }
    }
    
    /**
     * An entry is kept when its name with ".xml" removed equals a line of targetfile exactly. For
     * example, the entry "doc12.xml" matches the line "doc12". An entry inside a zip folder keeps
     * that folder in its key.
     */
    public void unzip(String zipfile, String targetfile, String folder) throws Exception
    {
        final int BUFFER = 2048;
        BufferedReader ifh = new BufferedReader(new FileReader(targetfile));
        String line = "";
        List<String> target_files = new ArrayList<String>();
        while((line = ifh.readLine())!=null)
        {
            target_files.add(line.trim());
        }
        ifh.close();
        
        BufferedOutputStream dest = null;
        FileInputStream fis = new FileInputStream(zipfile);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        // Resolving a child "x" and taking its parent gives the canonical form of folder, so the
        // prefix check below compares paths in the same form.
        File baseDir = new File(folder, "x").getCanonicalFile().getParentFile();
        ZipEntry entry;
        while((entry = zis.getNextEntry())!=null)
        {
            // only extract entries listed in the target file
            String key = entry.toString().trim().replaceAll("\\.xml", "");
            if(!target_files.contains(key))
                continue;
            System.out.println("Extracting: "+entry.toString());
            byte[] data = new byte[BUFFER];
            File outFile = new File(folder, entry.getName());
            // An entry such as "../a.xml" resolves outside folder. It closes the stream and stops
            // the whole extraction with an IOException, so no later entries are written.
            if(!outFile.getCanonicalFile().toPath().startsWith(baseDir.toPath()))
            {
                zis.close();
                throw new IOException("Zip entry is outside the target folder: "+entry.getName());
            }
            FileOutputStream fos = new FileOutputStream(outFile);
            dest = new BufferedOutputStream(fos, BUFFER);
            int count;
            // read returns -1 at the end of the current entry, not of the archive. getNextEntry
            // then moves on to the next entry.
            while((count = zis.read(data, 0, BUFFER))!=-1)
            {
                dest.write(data, 0, count);
            }
            dest.flush();
            dest.close();
        }
        zis.close();
    }
    
    /**
     * JWNL must be initialized from models\file_properties.xml before Dictionary.getInstance is
     * used. The method prints the glosses of each noun sense of "dog" and the JCn similarity of
     * the first senses of "dog" and "cat". It then tries a Jiang score for "me" and "run", where a
     * WordNotFoundException is only printed.
     */
    public void wordnet_expt() throws Exception
    {
        String propsFile = "models\\file_properties.xml";
        JWNL.initialize(new FileInputStream(propsFile));
        new RiWordnet(null);
        
        String word1 = "me";
        String word2 = "run";
        
        Dictionary wordnet = Dictionary.getInstance();
        
        IndexWord iword1 = wordnet.getIndexWord(POS.NOUN,"dog");
        IndexWord iword2 = wordnet.getIndexWord(POS.NOUN,"cat");
        
        Synset[] senses = iword1.getSenses();
        for (int i = 0; i < senses.length; i++) 
        {
            System.out.println(iword1+": "+senses[i].getGloss());
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("simType", "shef.nlp.wordnet.similarity.JCn");
        params.put("infocontent", "file:///C:/Users/devuser/Downloads/JWordNetSim/test/ic-bnc-resnik-add1.dat");
        params.put("mapping", "file:///C:/Users/devuser/Downloads/JWordNetSim/test/domain_independent.txt");
        SimilarityMeasure sm = SimilarityMeasure.newInstance(params);
        
        System.out.println( iword1.getLemma() + "#" + iword1.getPOS().getKey() + "#1" +"  " + iword2.getLemma() + "#" + iword2.getPOS().getKey() + "#1"+"  " +sm.getSimilarity(iword1.getSense(1), iword2.getSense(1)));
        System.out.println(sm.getSimilarity("time#n", "cat#n"));
        System.out.println(sm.getSimilarity("namperson", "organization"));
        
        SimilarityAssessor sim = new SimilarityAssessor();
        String metric = "Jiang";
        try
        {
            double score = sim.getSimilarity (word1, word2, metric);
            System.out.println ("Semantic Similarity between " + word1 +
                                " and " + word2 + " score " + score + " using " + metric + " metric");
        } 
        catch (WordNotFoundException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * svm-scale writes to stdout, which is copied line by line into filename+".scale". Its stderr
     * is not read. The exit code is printed but not checked, so the .scale file is written either
     * way.
     */
    public static void svmscale(String filename) throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(home_dir+"libsvm-2.91/windows/svm-scale.exe", "-r", SVM_PARAMS, filename);
        Process pr = pb.start();
        Writer w = new FileWriter(filename+".scale");
        BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
        String line = null;
        while((line = input.readLine())!=null)
        {
            w.write(line+"\n");
        }
        // Reached only after stdout has hit end of stream, so the process has closed its output.
        int exitVal = pr.waitFor();
        System.out.println("Svm-scale exited with error code "+exitVal);
        w.close();
    }
    
    public static void svmpredict(String filename) throws Exception
    {
        // Reads the .scale file from svmscale and the model at SVM_MODEL, and writes predictions
        // to filename+".scale.output".
        ProcessBuilder pb = new ProcessBuilder(home_dir+"libsvm-2.91/windows/svm-predict.exe", filename+".scale", SVM_MODEL, filename+".scale.output");
        pb.redirectErrorStream(true);
        // The merged output goes to this process's output, so it never fills a pipe.
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        Process pr = pb.start();
        int exitVal = pr.waitFor();
        System.out.println("Svm-predict exited with error code "+exitVal);
    }
    
    public static void svmtrain(String filename) throws Exception
    {
        // Trains with fixed -c and -g values and writes the model to filename+".model", not to
        // SVM_MODEL, which svmpredict reads.
        ProcessBuilder pb = new ProcessBuilder(home_dir+"libsvm-2.91/windows/svm-train.exe", "-c", "32.0", "-g", "0.0078125", filename, filename+".model");
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        Process pr = pb.start();
        int exitVal = pr.waitFor();
        System.out.println("Svm-train exited with error code "+exitVal);
    }

}
