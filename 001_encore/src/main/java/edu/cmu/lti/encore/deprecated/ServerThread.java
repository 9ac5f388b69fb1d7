/*
 * Launches a BART server as a child JVM and reads its stderr until a ready line appears. It then
 * sets WdcBart.server to 1 and notifies a thread waiting on this object. Stdout, and whatever
 * stderr is left after the ready line, are read by daemon threads from drain, so the child does
 * not stall on a full pipe. run holds this object's monitor from launch until notify, so a thread
 * that enters the monitor and calls wait before run takes it will not miss the signal.
 */
package edu.cmu.lti.encore.deprecated;

import edu.cmu.lti.encore.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

class ServerThread extends Thread {

    /**
     * Null until exec succeeds inside run; afterwards other code can reach the child process
     * through it.
     */
    public Process child;

    @Override
    public void run() {
            try {
                    synchronized (this) {
                            String cmd = null;
                            // On Windows the classpath uses ";" and is quoted for cmd. Elsewhere
                            // java runs directly, with ":" and no quotes; exec splits the command
                            // into its arguments at the spaces.
                            if (Utils.getOs().indexOf("Win") != -1) {
                                cmd = "cmd /c java -cp \".;dist/BART.jar;libs/ant-1.6.5.jar;libs/axiom-api-1.2.4.jar;libs/axiom-dom-1.2.4.jar;libs/axiom-impl-1.2.4.jar;libs/axis2-kernel-1.2.jar;libs/axis2-xmlbeans-1.2.jar;libs/batik-awt-util.jar;libs/batik-dom.jar;libs/batik-svggen.jar;libs/batik-util.jar;libs/batik-xml.jar;libs/berkeleyParser.jar;libs/commons-codec-1.3.jar;libs/commons-collections-3.1.jar;libs/commons-collections-3.2.jar;libs/commons-compress.jar;libs/commons-el-1.0.jar;libs/commons-httpclient-3.0.1.jar;libs/commons-logging-1.0.4.jar;libs/commons-math-1.2.jar;libs/coref-exp.jar;libs/crfchunker.jar;libs/dom4j-1.5.2.jar;libs/jakarta-oro-2.0.8.jar;libs/jasper-compiler-5.5.15.jar;libs/jasper-compiler-jdt-5.5.15.jar;libs/jasper-runtime-5.5.15.jar;libs/jcl104-over-slf4j-1.3.1.jar;libs/je-3.2.23.jar;libs/jetty-6.1.18.jar;libs/jetty-util-6.1.18.jar;libs/jgrapht-jdk1.5.jar;libs/jsp-api-2.0.jar;libs/jsr173_1.0_api.jar;libs/junit-3.8.1.jar;libs/jutil-1.3.jar;libs/jwn-similarity-0.1.jar;libs/jwordnet-1.2.jar;libs/libsvm28.jar;libs/libsvm.jar;libs/log4j-1.2.14.jar;libs/lucene-snowball-2.0.0.jar;libs/malt.jar;libs/maxent-2.4.0.jar;libs/MMAX2_1.1.jar;libs/msn-client.jar;libs/msn-client-xbeans.jar;libs/mysql-connector-java-3.1.12-bin.jar;libs/opennlp-tools-1.3.0.jar;libs/pja.jar;libs/servlet-api-2.5-20081211.jar;libs/slf4j-api-1.3.1.jar;libs/slf4j-simple-1.3.1.jar;libs/stanford-ner-2007-03-26.jar;libs/stanford-parser-2006-06-11.jar;libs/stanford-postagger-2006-05-21.jar;libs/stanford-tregex-2005-11-23.jar;libs/stax-api-1.0.1.jar;libs/stax-utils-20060915.jar;libs/trove-2.0.jar;libs/tsurgeon.jar;libs/weka-3-4-11.jar;libs/wikipedia-similarity-dev.jar;libs/ws-commons-util-1.0.1.jar;libs/wsdl4j-1.6.2.jar;libs/wstx-asl-3.2.1.jar;libs/xalan.jar;libs/xbean.jar;libs/xercesImpl-2.6.2.jar;libs/xercesImpl.jar;libs/xml-apis.jar;libs/xmlParserAPIs-2.6.2.jar;libs/xmlParserAPIs.jar;libs/xmlrpc-client-3.0.jar;libs/xmlrpc-common-3.0.jar;libs/XmlSchema-1.3.1.jar;libs/xpp3-1.1.4c.jar\" -Xmx1024m elkfed.webdemo.BARTServer";
                            } else {
                                // Both branches must list the same jars, one joined with ";" and
                                // one with ":". A jar added to one command has to be added to the
                                // other.
                                cmd = "java -cp .:dist/BART.jar:libs/ant-1.6.5.jar:libs/axiom-api-1.2.4.jar:libs/axiom-dom-1.2.4.jar:libs/axiom-impl-1.2.4.jar:libs/axis2-kernel-1.2.jar:libs/axis2-xmlbeans-1.2.jar:libs/batik-awt-util.jar:libs/batik-dom.jar:libs/batik-svggen.jar:libs/batik-util.jar:libs/batik-xml.jar:libs/berkeleyParser.jar:libs/commons-codec-1.3.jar:libs/commons-collections-3.1.jar:libs/commons-collections-3.2.jar:libs/commons-compress.jar:libs/commons-el-1.0.jar:libs/commons-httpclient-3.0.1.jar:libs/commons-logging-1.0.4.jar:libs/commons-math-1.2.jar:libs/coref-exp.jar:libs/crfchunker.jar:libs/dom4j-1.5.2.jar:libs/jakarta-oro-2.0.8.jar:libs/jasper-compiler-5.5.15.jar:libs/jasper-compiler-jdt-5.5.15.jar:libs/jasper-runtime-5.5.15.jar:libs/jcl104-over-slf4j-1.3.1.jar:libs/je-3.2.23.jar:libs/jetty-6.1.18.jar:libs/jetty-util-6.1.18.jar:libs/jgrapht-jdk1.5.jar:libs/jsp-api-2.0.jar:libs/jsr173_1.0_api.jar:libs/junit-3.8.1.jar:libs/jutil-1.3.jar:libs/jwn-similarity-0.1.jar:libs/jwordnet-1.2.jar:libs/libsvm28.jar:libs/libsvm.jar:libs/log4j-1.2.14.jar:libs/lucene-snowball-2.0.0.jar:libs/malt.jar:libs/maxent-2.4.0.jar:libs/MMAX2_1.1.jar:libs/msn-client.jar:libs/msn-client-xbeans.jar:libs/mysql-connector-java-3.1.12-bin.jar:libs/opennlp-tools-1.3.0.jar:libs/pja.jar:libs/servlet-api-2.5-20081211.jar:libs/slf4j-api-1.3.1.jar:libs/slf4j-simple-1.3.1.jar:libs/stanford-ner-2007-03-26.jar:libs/stanford-parser-2006-06-11.jar:libs/stanford-postagger-2006-05-21.jar:libs/stanford-tregex-2005-11-23.jar:libs/stax-api-1.0.1.jar:libs/stax-utils-20060915.jar:libs/trove-2.0.jar:libs/tsurgeon.jar:libs/weka-3-4-11.jar:libs/wikipedia-similarity-dev.jar:libs/ws-commons-util-1.0.1.jar:libs/wsdl4j-1.6.2.jar:libs/wstx-asl-3.2.1.jar:libs/xalan.jar:libs/xbean.jar:libs/xercesImpl-2.6.2.jar:libs/xercesImpl.jar:libs/xml-apis.jar:libs/xmlParserAPIs-2.6.2.jar:libs/xmlParserAPIs.jar:libs/xmlrpc-client-3.0.jar:libs/xmlrpc-common-3.0.jar:libs/XmlSchema-1.3.1.jar:libs/xpp3-1.1.4c.jar -Xmx1024m elkfed.webdemo.BARTServer";
                            }

                            // The working directory is the BART installation (system property
                            // bart.dir), and the relative dist/ and libs/ paths resolve against it.
                            child = Runtime.getRuntime().exec(cmd, null, new File(System.getProperty("bart.dir", "C:/Users/devuser/NER/BART")));
                            // stdout is not read here; this drains it so the child never blocks on it.
                            drain(new BufferedReader(new InputStreamReader(child.getInputStream())));

                            // Stderr is read on this thread because the ready line is looked for
                            // there.
                            BufferedReader input = new BufferedReader(new InputStreamReader(child.getErrorStream()));

                            String line = null;

                            // wait until the server reports it has finished loading
                            while ((line = input.readLine()) != null) {
                                    System.out.println(line);
                                    // A plain substring test, so any stderr line containing this
                                    // text counts as ready.
                                    if (line.indexOf(" 0: 2") >= 0) {
                                            System.out.println("Server Loaded");
                                            WdcBart.server = 1;
                                            // After break, the rest of stderr is drained on a
                                            // thread of its own.
                                            break;
                                    }
                            }
                            // If the loop ended at end of stream instead of on the ready line,
                            // this drain finds nothing and its thread ends.
                            drain(input);
                            // Reached both after the ready line and when stderr closes without it.
                            // In the second case WdcBart.server is not set here, so a woken waiter
                            // has to check it.
                            this.notify();
                    }
            } catch (Exception ex) {
                    // If exec or reading throws, the exception is printed and notify is skipped,
                    // so this thread wakes no waiter.
                    ex.printStackTrace();
            }
    }

    /** reads the stream to its end on a thread of its own, printing each line */
    private static void drain(final BufferedReader in) {
            // One reader thread per stream, so stdout and stderr are consumed independently.
            Thread t = new Thread() {
                    @Override
                    public void run() {
                            try {
                                    String line;
                                    while ((line = in.readLine()) != null)
                                            System.out.println(line);
                            } catch (Exception ex) {
                                    ex.printStackTrace();
                            }
                    }
            };
            // Daemon threads, so these readers never keep the JVM alive once the other threads
            // have ended.
            t.setDaemon(true);
            t.start();
    }
}
