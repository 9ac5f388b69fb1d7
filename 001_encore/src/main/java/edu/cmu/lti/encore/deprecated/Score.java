/*
 * Scores a document clustering against gold folders with B-cubed. loadFileName reads tab-separated
 * pairs of document paths, numbers each new path from 1, and takes its gold cluster from the
 * folder number after "JS". Each row is also stored as an edge, in file order. loadOutput reads
 * one score per line, and line k weights edge k in both directions of map. flood labels the
 * connected components of positive-weight edges, and Bcubed compares them with the gold folders.
 * run calls these four in this order, and each step needs the one before.
 */
package edu.cmu.lti.encore.deprecated;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Scanner;

public class Score implements Serializable
{
    /**
     * Maps a path to its id; ids run from 1 to nCounter, and index 0 of the arrays stays unused.
     */
    private Hashtable<String, Integer> hFile;
    /**
     * Indexed from 1: edges[k] holds the two ids of row k of the pairs file, which line k of the
     * output file scores.
     */
    private int edges[][];
    private int MAXEDGE = 10000;
    private int MAXNODE = 1000;
    private int nCounter = 0;
    private int eCounter = 0;
    private int fCounter = 0;
    private int folder[];
    private int output[];
    private int [][] map;

    public Score() {
        hFile = new Hashtable<String, Integer>();
        edges = new int[MAXEDGE][2];
        folder = new int[MAXNODE];
        output = new int[MAXNODE];
        map = new int[MAXNODE][MAXNODE];
    }
    
    public void loadFileName(String filename)
    {
        try
        {
            Scanner sc = new Scanner(new File(filename));
            String input;
            boolean bFolder[] = new boolean[MAXNODE];
            while(sc.hasNext())
            {                
                input = sc.nextLine();
                String row[] = input.split("\t");
                if( !hFile.containsKey(row[0]) )
                {
                    nCounter++;
                    hFile.put(row[0], new Integer(nCounter));
                    System.out.println(row[0]);
                    // Skips "JS" plus one more character, then keeps the text up to the next
                    // backslash. For example, "C:\data\JS\12\a.txt" gives "12\a.txt" and then
                    // "12".
                    String tFolder = row[0].substring(row[0].indexOf("JS")+3);
                    System.out.println(tFolder);
                    tFolder = tFolder.substring(0, tFolder.indexOf("\\"));
                    if(!bFolder[Integer.parseInt(tFolder)])
                    {
                        fCounter++;
                        bFolder[Integer.parseInt(tFolder)] = true;
                    }
                    System.out.println(row[0] + "\t" + nCounter);
                    // folder holds the gold cluster id of each document: its folder number.
                    folder[nCounter] = Integer.parseInt(tFolder);
                }
                if( !hFile.containsKey(row[1]))
                {
                    nCounter++;
                    hFile.put(row[1], new Integer(nCounter));
                    String tFolder = row[1].substring(row[1].indexOf("JS")+3);
                    tFolder = tFolder.substring(0, tFolder.indexOf("\\"));
                    if(!bFolder[Integer.parseInt(tFolder)])
                    {
                        fCounter++;
                        bFolder[Integer.parseInt(tFolder)] = true;
                    }
                    System.out.println(row[1] + "\t" + nCounter);
                    folder[nCounter] = Integer.parseInt(tFolder);
                }
                eCounter++;
                edges[eCounter][0] = hFile.get(row[0]);
                edges[eCounter][1] = hFile.get(row[1]);
                
            }
            sc.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void loadOutput(String filename)
    {
        try
        {
            Scanner sc = new Scanner(new File(filename));
            String input;
            int counter= 0;
            for(int i=0;i<MAXNODE;i++)
                for(int j=0;j<MAXNODE;j++)
                    map[i][j] = 0;
            
            while(sc.hasNext())
            {                
                counter++;
                input = sc.nextLine();
                // The score is truncated toward zero, so 0.9 gives 0 (no link in flood) and 1.0
                // gives 1 (a link).
                map[edges[counter][0]][edges[counter][1]] = (int) Double.parseDouble(input);
                map[edges[counter][1]][edges[counter][0]] = (int) Double.parseDouble(input);
            }
            sc.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs a breadth-first search from each unvisited id. queue uses positions 1..l, and h is the
     * head, so the loop ends when the head reaches the tail. Each component gets the next color
     * from 1, stored in output, and a document with no positive edge forms a cluster of its own.
     */
    public void flood()
    {
        boolean visited[] = new boolean[MAXNODE];
        for(int i=0;i<MAXNODE;i++)
            visited[i] = false;
        int color = 0;
        int h,l;
        for(int i=1;i<=nCounter;i++)
        {
            if(!visited[i])
            {
                color++;
                visited[i] = true;
                h = 0;
                l = 1;
                int [] queue = new int[MAXNODE];
                queue[1] = i; 
                
                do
                {
                    h++;
                    for(int j=1;j<=nCounter;j++)
                    {
                        if( !visited[j] && map[queue[h]][j] > 0)
                        {
                            l++;
                            queue[l] = j;
                            visited[j] = true;
                        }
                    }
                    
                }while(h<l);
                System.out.print(color+"\t");
                for(int j=1;j<=l;j++)
                {
                    System.out.print(queue[j] + " ");
                    output[queue[j]] = color;
                }
                System.out.println();
            }
        }
        System.out.println("DEB " + map[19][07]);
        for(int i=1;i<=nCounter;i++)
            System.out.println(i + " : " + output[i] + " - " + folder[i]);
    }
    
    /**
     * For each document, counts the documents in its output cluster (nOut), in its gold folder
     * (nGold) and in both (nCom), itself included. Example: with three documents all in folder 5
     * and output {1,2},{3}, doc 1 gives precision 1 and recall 2/3, doc 2 the same, and doc 3
     * gives 1 and 1/3. The averages are P=1 and R=5/9, so F1=10/14≈0.714.
     */
    public void Bcubed()
    {
        double pre = 0.0, rec = 0.0, f1 = 0.0;
        for(int i=1;i<=nCounter;i++)
        {
            int out = output[i];
            int gold = folder[i];
            int nOut = 0;
            int nGold = 0;
            int nCom = 0;
            for(int j=1;j<=nCounter;j++)
            {
                if(output[j] == out)
                    nOut++;
                if(folder[j] == gold)
                    nGold++;
                if(output[j] == out && folder[j] == gold)
                    nCom++;

            }
            System.out.println(i + " -- " + nCom +" v " + nOut + " v " + nGold);
            pre += ((double)nCom / nOut);
            rec += ((double)nCom / nGold);
        }
        // With no documents, nCounter is 0, so both averages are NaN and F1 is NaN as well.
        pre /= nCounter;
        rec /= nCounter;
        f1 = (pre + rec) == 0 ? 0 : ((2 * pre * rec)/(pre + rec));
        System.out.println("Precision: " + pre + " Recall: " + rec + " F1: " + f1);
    }
    
    public void run(String file1, String file2)
    {
        loadFileName(file1);
        loadOutput(file2);
        flood();
        Bcubed();
    }

    /**
     * args[0] is the tab-separated pairs file and args[1] the score file, one line per pair in the
     * same order.
     */
    public static void main(String[] args)
    {
        Score sc = new Score();
        if(args.length < 2)
        {
            System.out.println("Enter both arguments");
            return;
        }
        sc.run(args[0], args[1]);
    }
}
