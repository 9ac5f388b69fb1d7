package edu.cmu.lti.encore.weps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

import org.htmlparser.beans.StringBean;
import org.jsoup.Jsoup;

public class Htm2Text {

	// Converts an HTML file to plain text using Jsoup
	public static File Jsoup(File file) throws Exception {
		// Every "html" in the absolute path is replaced with "txt", including directory names; a
		// path without "html", such as a .htm page, gets ".txt" appended.
		File txtfile = new File(file.getAbsolutePath().replace("html", "txt"));
		if (txtfile.equals(file)) txtfile = new File(file.getAbsolutePath() + ".txt");
		Writer w = new FileWriter(txtfile);
		BufferedReader ifh = new BufferedReader(new FileReader(file));
		String line = "";
		String hdoc = "";
		while ((line = ifh.readLine()) != null) {
			// Lines are joined without newlines, so words across line breaks may run together.
			hdoc += line;
		}
		ifh.close();
		String text = Jsoup.parse(hdoc).text();
		w.write(text);
		w.close();
		return txtfile;
	}

	public static File HtmlParser(File file) throws Exception {

		File txtfile = new File(file.getAbsolutePath().replace("html", "txt"));
		if (txtfile.equals(file)) txtfile = new File(file.getAbsolutePath() + ".txt");

		// An existing text file is treated as a cache and returned without conversion.
		if (txtfile.exists()) {
			System.out.println("Html: " + file + " found");
			return txtfile;
		} else {
			System.out.println("Html: " + file + " fresh");

			String content = "";
			StringBean stringBean = new StringBean();
			stringBean.setURL(file.getAbsolutePath());
			content = stringBean.getStrings();

			// A long run of question marks in the extracted text makes this fall back to Jsoup.
			if (content.contains("?????????????????"))
				return Jsoup(file);

			Writer w = new FileWriter(txtfile);
			w.write(content);
			w.close();

			return txtfile;
		}
	}
}
