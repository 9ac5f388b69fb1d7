package edu.cmu.lti.encore.deprecated;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

/**
 * Keeps the rows of a tagged mention file that belong to one person's entity and writes them to
 * the input path + ".NE".
 */
public class NEFilter extends Sys 
{
    private String fullName;
    public NEFilter(String fName)
    {
        extension_regex = "\\.((BART)|(LBJ)|(ARK))\\z";
        fullName = fName;
    }
    
    @Override
    public void run(File iFile)
    {
        String class_id = "";
        String inputFile = iFile.getAbsolutePath();
        String firstName, lastName;
        // fullName must contain a space; a single word makes parts[1] throw. Only the first two
        // words are used.
        String[] parts = fullName.split(" ");
        firstName = parts[0];
        lastName = parts[1];
        String outputFile = inputFile + ".NE";
        File ftest = new File(outputFile);
        // Files that already have output are skipped, so a rerun only handles new inputs.
        if (ftest.exists()) //skip if already done
            return;
        try 
        {
            Scanner sc = new Scanner(new FileReader(inputFile));

            String inputLine;
            while (sc.hasNext()) 
            {
                inputLine = sc.nextLine();
                String[] row = inputLine.split("\t");
                if (row[0].contains(firstName) || row[0].contains(lastName)) 
                {
                    // Takes the first matching class id, then one with more "_"-separated parts. On
                    // a tie the one held is kept.
                    if (class_id.isEmpty() || row[1].split("_").length > class_id.split("_").length) 
                        class_id = row[1];
                }
            }
            sc.close();
            BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile)); 

            sc = new Scanner(new FileReader(inputFile));
            while (sc.hasNext()) 
            {
                inputLine = sc.nextLine();
                String[] row = inputLine.split("\t");
                boolean output = false;
                // A row without a second tab field, such as a blank line, is left out. Rows tagged
                // "null" are kept only when the mention is exactly the full name.
                if (row.length < 2)
                    continue;
                if (class_id.equals(row[1]))
                    output = true;
                else if (row[1].equals("null") && row[0].equals(fullName))
                    output = true;
                if (output)
                    bw.write(inputLine + "\n");
            }
            sc.close();
            bw.close();
            
        }
        // A partial output is removed, so a later run does the file again.
        catch (IOException e) {System.err.println(e.getMessage()); ftest.delete();}
    }
}
