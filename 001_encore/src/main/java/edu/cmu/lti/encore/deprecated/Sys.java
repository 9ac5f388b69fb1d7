package edu.cmu.lti.encore.deprecated;

import edu.cmu.lti.encore.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Common operations of all other entity extraction systems.
 * 
 *
 */
public abstract class Sys {   

    /**
     * The \z anchor keeps names like "a.txt.BART" from matching; runBatch adds ".*" since
     * matches() spans the whole path.
     */
    protected String extension_regex = "\\.txt\\z";
    /**
     * Only each document's index.html under a web_pages tree is processed by runWepsBatch.
     */
    protected String weps_regex = ".*web_pages.*index\\.html\\z";
    protected boolean isWepsInit = false;

    protected String wepsNameID = "";
    protected Integer wepsDocID = 0;
    /**
     * Keys have the form "name:docId"; a value of "name:-1" marks a document to skip.
     */
    protected Map<String, String> IDs = new HashMap<String, String>();
    protected String ext = null;
    /**
     * One static slot shared by every subclass, so the first getInstance() call of any subclass
     * fixes the system for the whole process.
     */
    public static Sys instance = null;

    /**
     * Should be called after get singleton
     * 
     * @param path
     * @throws Exception
     */
    public void runBatch(String path) throws Exception {
        File dir = new File(path);
        File[] files = dir.listFiles();

        // If this pathname does not denote a directory, then listFiles() returns null.
        for (File file : files) {
            if (file.isDirectory())
                runBatch(file.getAbsolutePath());
            else {
                if (file.getAbsolutePath().matches(".*" + extension_regex)) {
                    run(file);
                }
            }
        }
    }

    /**
     * Run over a WePS folder and process every listed web page document.
     * 
     * @param path
     * @throws Exception
     */
    public void runWepsBatch(String path) throws Exception {
        File dir = new File(path);
        File[] files = dir.listFiles();

        for (File file : files) {
            // The folder name sets the context for its children: entries under web_pages set the
            // person name, entries under raw set the numeric document id.
            if (path.endsWith("web_pages"))
                wepsNameID = file.getName();
            if (path.endsWith("raw"))
                wepsDocID = Integer.parseInt(file.getName());

            if (file.isDirectory())
                runWepsBatch(file.getAbsolutePath());
            else {
                if (file.getAbsolutePath().matches(".*" + weps_regex)) {
                    String key = wepsNameID + ":" + wepsDocID.toString();
                    // Documents absent from IDs are silently ignored.
                    if (IDs.containsKey(key)) { // this id is part of weps problem
                        if (IDs.get(key).equals(wepsNameID + ":-1")) {
                            // weps lists this document as "occurring multiple times" and not to be
                            // used
                            System.out.println("Skipped: " + file.getAbsolutePath());
                        } else { // Normal weps document
                            // The page is converted to text first and the resulting file is what
                            // the subclass runs on.
                            File txtfile = Utils.html2text2(file);
                            run(txtfile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Call appropriate operation to process data in the given file.
     * 
     * @param file
     * @throws Exception
     */
    public abstract void run(File file) throws Exception;
}
