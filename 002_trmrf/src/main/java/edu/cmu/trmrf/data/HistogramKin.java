/*
 * Builds per-line histograms of entity attributes (section, sex and an age band) for entity ids
 * listed in tab-separated or HTML-table text, writing one summary line per input record to the
 * input file name plus ".out". run loads the attribute table into vvA first, and every other path
 * depends on that table being present. Each reader method calls clear before parsing a line, so
 * the three shared histogram vectors always describe a single record. addEntity is the one place
 * that maps an entity id to histogram bins.
 */
package edu.cmu.trmrf.data;

import edu.cmu.lti.algorithm.container.VecVecI;
import edu.cmu.lti.algorithm.container.VectorI;
import edu.cmu.lti.util.file.FFile;
import edu.cmu.lti.util.system.FSystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistogramKin {
	int iGend = 3, iAge = 4, iSec = 8;
	/**
	 * Bin counts fix the accepted ranges: section values 1..4, gender values 1..2, and three age
	 * bands.
	 */
	VectorI vhSec = new VectorI(4), vhGend = new VectorI(2), vhAge = new VectorI(3);
	
	private void clear(){
		vhSec.setAll(0);
		vhGend.setAll(0);
		vhAge.setAll(0);
	}
	
	/**
	 * Looks up row e of the attribute table; section and gender are stored 1-based and shifted to
	 * 0-based bins, while age is bucketed as under 15 -> 0, 15..44 -> 1, 45 and over -> 2, so age
	 * 30 lands in bin 1.
	 */
	private void addEntity(int e){
		VectorI vi = vvA.get(e);
		int sec = vi.get(iSec)-1;
		int gend = vi.get(iGend)-1;
		int age = vi.get(iAge);
		if(age>=45){
			age = 2;
		}else if(age<15){
			age = 0;
		}else{
			age = 1;
		}
		vhGend.plusOn(gend, 1);
		vhSec.plusOn(sec, 1);
		vhAge.plusOn(age, 1);
	}
	
	private void print(BufferedReader br){
		
	}
	
	/**
	 * Reads the record label from the second tab column and the entity list from the third, where
	 * entries are separated by the literal text "[1.00]"; each entry's first character is dropped
	 * before the rest is parsed as an entity id.
	 */
	public void runAttr(String fn){
		BufferedReader br = FFile.newReader(fn);
		BufferedWriter bw = FFile.newWriter(fn+".out");
		String line = null;
		while((line=FFile.readLine(br))!=null){
			clear();
			String[] v = line.split("\t");
			for(String e: v[2].split("\\[1\\.00\\]")){
				addEntity(Integer.parseInt(e.substring(1)));
			}
			FFile.write(bw, "%s\tsection=%s, sex=%s, age=%s\n", v[1], vhSec.toString(),vhGend.toString(),vhAge.toString());
		}
		FFile.close(br);
		FFile.close(bw);
	}
	
	Pattern paHVs = Pattern.compile("<tr>\t\t<td><a href=.*>(.*)</a></td>\t<td>(\\d*)</td>\t<td>(\\d*)</td>\t<td>(\\d*)</td>\t<td>(.*)<td></tr>");
	/**
	 * Only lines beginning with a table-row link are parsed; the first such row that fails the
	 * full pattern stops the whole loop, and the output keeps whatever rows were written before
	 * it.
	 */
	public void runHVs(String fn){
		BufferedReader br = FFile.newReader(fn);
		BufferedWriter bw = FFile.newWriter(fn+".out");
		String line = null;
		while((line=FFile.readLine(br))!=null){
			clear();
			//[1]http://en.wikipedia.org/wiki/%22Weird_Al%22_Yankovic%27s_Greatest_Hits	7	
			//				216	6			0,1,7,8,10,11
			if(!line.startsWith("<tr>\t\t<td><a href")) continue;
				
			Matcher ma = paHVs.matcher(line);
			if(!ma.matches()){
				System.err.print("pattern not matched");
				break;
			}
			
			String H = ma.group(1);
			String nE = ma.group(2);//number of entities
			String nP = ma.group(3);//number of postive relations
			String nN = ma.group(4);//number of nagative relations
			String ent = ma.group(5);
			
			// Entities arrive as ", "-separated tokens, each one with a single leading character
			// in front of the numeric id.
			for(String e: ent.split(", ")){
				addEntity(Integer.parseInt(e.substring(1)));
			}
			FFile.write(bw, "%s\t%s\t%s\t%s\t%s\t%s\n", H, nE, nP+"+"+nN, vhSec.toString(),vhGend.toString(),vhAge.toString());
		}
		FFile.close(br);
		FFile.close(bw);		
	}
	
	public void runDbg1(String fn){
		BufferedReader br = FFile.newReader(fn);
		BufferedWriter bw = FFile.newWriter(fn+".out");
		String line = null;
		while((line=FFile.readLine(br))!=null){
			clear();
			// Tab-indented lines are detail rows and produce no output.
			if(line.startsWith("\t")) continue;
			
			// A header line and the line after it are copied through unchanged, which keeps the
			// column header above the rows that follow.
			if(line.startsWith("id\t")){
				FFile.write(bw, line+"\n");
				FFile.write(bw, FFile.readLine(br)+"\n");
				continue;
			}
			
			if(!line.startsWith("dObj=")) continue;
			
			String[] v = line.split("\t");
			for(String e: v[3].substring(1, v[3].length()-1).split(",")){
				addEntity(Integer.parseInt(e.substring(1)));
			}
			FFile.write(bw, "%s\t%s\t%s\t%s\t%s\t%s\n", v[0], v[1], v[2], vhSec.toString(),vhGend.toString(),vhAge.toString());
		}
		FFile.close(br);
		FFile.close(bw);		
	}
	
	public void runDbg(String fn){
		BufferedReader br = FFile.newReader(fn);
		BufferedWriter bw = FFile.newWriter(fn+".out");
		String line = null;
		while((line=FFile.readLine(br))!=null){
			clear();
			if(line.startsWith("\t")) continue;//helem
			
			if(line.startsWith("id\t")){
				FFile.write(bw, line+"\n");
				FFile.write(bw, FFile.readLine(br)+"\n");
				continue;
			}
			
			if(!line.startsWith("dObj=")) continue;
			
			String[] v = line.split("\t");
			// The fourth column is wrapped in one bracket character at each end; those are
			// stripped, and the comma-separated tokens each lose one leading character before
			// parsing.
			for(String e: v[3].substring(1, v[3].length()-1).split(",")){
				addEntity(Integer.parseInt(e.substring(1)));
			}
			FFile.write(bw, "%s\t%s\t%s\t%s\t%s\t%s\n", v[0], v[1], v[2], vhSec.toString(),vhGend.toString(),vhAge.toString());
		}
		FFile.close(br);
		FFile.close(bw);		
	}
	
	public static void usage(){
		FSystem.die("usage: exe D|A file");		
	}
	
	VecVecI vvA = new VecVecI();

	/**
	 * Only the first character of task selects the mode, so "A" or "Attr" both run the attribute
	 * reader; the attribute table is read from a fixed relative path in the working directory.
	 */
	public void run(String task, String fn){
		vvA.loadFile("kin.attributes");
		if(task.charAt(0)=='A'){
			runAttr(fn);
		}else if(task.charAt(0)=='D'){
			runDbg(fn);
		}else{
			usage();
		}
	}

	public static void main(String[] args) {
		if(args.length!=2) usage();
		
		new HistogramKin().run(args[0], args[1]);
	}

}
