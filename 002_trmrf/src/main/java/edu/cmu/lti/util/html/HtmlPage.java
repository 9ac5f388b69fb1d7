package edu.cmu.lti.util.html;

import edu.cmu.lti.util.file.FFile;

import java.io.BufferedWriter;

/**
 * One HTML page of a report, written into its folder as it is built: tables are added row by row
 * from tab-separated text, and pages and files beside it are named after its title.
 */
public class HtmlPage {
	public String title;
	public String folder;
	/** the page's path from the folder of the page that links to it */
	public String relativePath;
	private BufferedWriter bw;
	private boolean bInTable = false;

	public HtmlPage(String title, String folder) {
		// A page made this way is linked from its own folder, so its path is just its file name.
		this(title, folder, title + ".html");
	}

	private HtmlPage(String title, String folder, String relativePath) {
		this.title = title;
		this.folder = folder;
		this.relativePath = relativePath;
		// The file is opened at construction and written as the page is built; only close ends the
		// page.
		bw = FFile.newWriter(folder + "/" + title + ".html");
		write("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>\n");
	}

	private void write(String s) {
		FFile.write(bw, s);
	}

	public void addString(String s) {
		write(s);
	}

	public void addCode(String s) {
		write(s + "\n");
	}

	public void addPre(String s) {
		write("<pre>" + s + "</pre>\n");
	}

	public void addLink(String text, String url) {
		write(FHtml.addHref(text, url) + "<br>\n");
	}

	/** starts a table; the header's columns are separated by tabs */
	public void newTable(String caption, String header) {
		// An open table is ended first, so tables never nest.
		endTable();
		write("<h3>" + caption + "</h3>\n<table border=\"1\" cellspacing=\"0\">\n<tr><th>"
			+ header.replace("\t", "</th><th>") + "</th></tr>\n");
		bInTable = true;
	}

	public void addRow(String row) {
		addRow(row, "");
	}

	/** a row of tab-separated cells, with attributes for the row such as FHtml.backGround */
	public void addRow(String row, String attributes) {
		// The tabs left between cells are only whitespace in the HTML.
		write("<tr" + attributes + ">\t\t<td>" + row.replace("\t", "</td>\t<td>") + "</td></tr>\n");
	}

	public void endTable() {
		if (bInTable) write("</table>\n");
		bInTable = false;
	}

	/** a new page titled this title plus the suffix, in the same folder, linked from here */
	public HtmlPage extPage(String suffix) {
		HtmlPage th = new HtmlPage(title + suffix, folder);
		addLink(th.title, th.relativePath);
		return th;
	}

	/** like extPage, in a subfolder */
	public HtmlPage extPageFolder(String suffix, String subfolder) {
		HtmlPage th = new HtmlPage(title + suffix, folder + "/" + subfolder,
			subfolder + "/" + title + suffix + ".html");
		addLink(th.title, th.relativePath);
		return th;
	}

	/** a writer of the file titled this title plus the suffix, in the same folder */
	public BufferedWriter extFile(String suffix) {
		// The suffix carries any extension, e.g. title run and suffix .txt give run.txt.
		return FFile.newWriter(folder + "/" + title + suffix);
	}

	public void close() {
		// The open table is ended before the body.
		endTable();
		write("</body></html>\n");
		FFile.close(bw);
	}
}
