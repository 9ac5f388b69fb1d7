package edu.cmu.lti.encore.deprecated;

import LBJ2.nlp.SentenceSplitter;
import LBJ2.nlp.WordSplitter;
import LBJ2.nlp.seg.PlainToTokenParser;
import LBJ2.nlp.seg.Token;

import edu.cmu.lti.encore.util.Utils;
import edu.illinois.cs.cogcomp.lbj.pos.POSTagger;
import edu.stanford.nlp.ie.AbstractSequenceClassifier;
import edu.stanford.nlp.ie.crf.CRFClassifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is an implementation of BART
 */
public class WdcBart extends Sys {

    /**
     * Used for BART's server functionality
     */
    public ServerThread srvThrd;
    private String serializedClassifier = "models/classifiers/ner-eng-ie.crf-3-all2008.ser.gz";

    private AbstractSequenceClassifier classifier =
            CRFClassifier.getClassifierNoExceptions(serializedClassifier);

    private POSTagger utagger = new POSTagger();

    public int level = 0;
    public static Integer server = 0;

    /**
     * Get the singleton object of BART
     * @return
     * @throws Exception
     */
    public static Sys getInstance() throws Exception {
        if (instance == null)
            instance = new WdcBart();
        return instance;
    }

    private WdcBart() throws Exception {
        ext = ".BART";
        Utils.getWepsIds(IDs);
    }

    public String tagString(String text) {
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
     * Run over all the files in a folder and tag them. both getInstance() and startServer() should
     * be called before using this method.
     * 
     * @param path
     *            the path of text file.
     * @throws Exception
     */
    public void runBatch(String path) throws Exception {
        File dir = new File(path);
        File[] files = dir.listFiles();

        // If this pathname does not denote a directory, then listFiles() returns null.
        for (File file : files) {
            if (file.isDirectory()) {
                // level rises on each descent and falls once per call, ending at -1 after the top
                // call returns.
                level++;
                runBatch(file.getAbsolutePath());
            } else if (file.getName().matches(".*" + extension_regex))
                run(file);
        }

        level--;
        if (level == -1) {
        }
    }

    /**
     * Starts the server thread unless port 8125 is already occupied. The BART installation must
     * provide a webapp with the name 'BARTDemo' on port 8125
     * 
     * @throws Exception
     */
    public void startServer() throws Exception {
        // server is a static flag; 1 means the port was found in use, taken as BART already
        // running, and startup is skipped.
        if (server == 0) {
            ServerSocket socket = null;
            try {
                // The bind is only a probe: if it succeeds nothing is on 8125 yet, the socket is
                // closed and the server thread is started.
                socket = new ServerSocket(8125);
            } catch (IOException e) {
                System.out.println("Port occupied");
                server = 1;
                return;
            }
            socket.setReuseAddress(true);
            socket.close();

            // Port 8110 is probed too; if it is busy this throws out of startServer.
            socket = new ServerSocket(8110);
            socket.close();

            // Run server
            srvThrd = new ServerThread();
            synchronized (srvThrd) {
                srvThrd.start();
                // The caller waits under the thread's monitor until the thread notifies it, so
                // start() must stay inside the synchronized block.
                srvThrd.wait();
            }
        } else
            System.out.println("Server already running");
    }

    /**
     * Tags the path appropriately and stores the new output in a modified file
     * 
     * @param file
     *            the path of text file.
     * @throws Exception
     */
    public void run(File file) throws Exception {
        try {
            String doc = "";
            System.out.println("Running bart on: " + file.getAbsolutePath());
            // The output path gets ".BART" appended, which is the pattern runBatch and StanfordNer
            // select.
            String outputFile = file.getAbsolutePath() + ".BART";
            File ftest = new File(outputFile);
            if (ftest.exists())
                return;// bart already ran on this file
            BufferedReader ifh = new BufferedReader(new FileReader(file));
            String line;

            while ((line = ifh.readLine()) != null)
                doc += line + " ";

            URL url = new URL("http://localhost:8125/BARTDemo/ShowText/process/");

            // The first request only primes the webapp; its response is discarded.
            URLConnection conn = url.openConnection(); // send an empty first request
            conn.setReadTimeout(60000);
            conn.getInputStream().close();

            // send the real document
            conn = url.openConnection();
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            OutputStream ostrm = conn.getOutputStream();
            // The body is encoded with the platform default charset.
            ostrm.write(doc.getBytes());

            BufferedReader input =
                    new BufferedReader(new InputStreamReader(conn.getInputStream()));
            PrintWriter wr = new PrintWriter(new File(outputFile));
            line = null;
            while ((line = input.readLine()) != null) {
                line = line.trim();

                String[] fields = line.split("\t");

                if (fields.length < 3)
                    continue;

                String stan_mention = classifier.classifyToString(fields[0]);
                String stan_line = classifier.classifyToString(fields[2]);

                String taggedString = tagString(fields[2]);
                String newline =
                        fields[0] + '\t' + fields[1] + '\t' + fields[2] + '\t' + stan_mention + '\t'
                                + stan_line + '\t' + taggedString + "\n";
                wr.print(newline);
            }
            input.close();
            ostrm.close();
            wr.close();
        } catch (Exception ex) {
            System.out.println("Problem running BART on " + file.getAbsolutePath());
            ex.printStackTrace();
            // A partial output is removed, so a later run does the file again.
            new File(file.getAbsolutePath() + ".BART").delete();
        }
    }
}
