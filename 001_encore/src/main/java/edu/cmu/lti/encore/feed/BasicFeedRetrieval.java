package edu.cmu.lti.encore.feed;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jsoup.Jsoup;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Retrieves the RSS and Atom feeds of a feed list (one URL a line) and writes each item's title
 * and text as a text file.
 */
public class BasicFeedRetrieval {
	private String feedListFile;
	private List<String> feedUrls = new ArrayList<String>();
	private List<byte[]> feeds = new ArrayList<byte[]>();
	/** title and text of each item, in feed order */
	private List<String[]> items = new ArrayList<String[]>();

	public BasicFeedRetrieval(String feedListFile) {
		this.feedListFile = feedListFile;
	}

	/** reads the feed URLs; blank lines and lines starting with '#' are skipped */
	public void loadFeeds() {
		try {
			// readAllLines decodes UTF-8 and reads the whole file before any URL is added, so a
			// read failure leaves the URL list as it was and only prints a message.
			for (String line : Files.readAllLines(Paths.get(feedListFile))) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) feedUrls.add(line);
			}
		} catch (Exception e) {
			System.out.println("Error reading feed list: " + feedListFile);
		}
	}

	/** downloads each feed; a feed that cannot be had is reported and left out */
	public void getFeeds() {
		for (String url : feedUrls) {
			try (InputStream is = new URL(url).openStream()) {
				// Each feed is held whole in memory. A feed that fails is not added, so feeds and
				// feedUrls need not line up by index.
				feeds.add(is.readAllBytes());
				System.out.println("Feed: " + url);
			} catch (Exception e) {
				System.out.println("Error getting feed: " + url + " " + e);
			}
		}
	}

	/** takes the items of RSS feeds and the entries of Atom feeds, their HTML made plain text */
	public void parseFeeds() {
		for (byte[] feed : feeds) {
			try {
				org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new java.io.ByteArrayInputStream(feed));
				NodeList nl = doc.getElementsByTagName("item");
				// Entries are looked for only when there are no items, so a feed with any RSS item
				// is read as RSS alone.
				if (nl.getLength() == 0) nl = doc.getElementsByTagName("entry");
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element) nl.item(i);
					// The text is the first non-empty of description, summary and content. An item
					// with none of them gets an empty text.
					String text = child(item, "description");
					if (text.isEmpty()) text = child(item, "summary");
					if (text.isEmpty()) text = child(item, "content");
					// getTextContent has already decoded the XML escapes, so escaped HTML comes
					// here as markup for Jsoup to strip.
					items.add(new String[] { plain(child(item, "title")), plain(text) });
				}
			} catch (Exception e) {
				// A feed that does not parse is reported and skipped. The remaining feeds are
				// still parsed.
				System.out.println("Error parsing feed: " + e);
			}
		}
	}

	/**
	 * This searches all descendants, not only direct children, and takes the first in document
	 * order. An absent tag gives "".
	 */
	private static String child(Element e, String tag) {
		NodeList nl = e.getElementsByTagName(tag);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
	}

	private static String plain(String html) {
		return Jsoup.parse(html).text();
	}

	/** writes item1.txt, item2.txt, ... into the folder: the title, a blank line, the text */
	public void outputFeeds(String folder) {
		new File(folder).mkdirs();
		for (int i = 0; i < items.size(); i++) {
			// Numbers run across all feeds from 1. A rerun into the same folder overwrites the
			// files with the same numbers and leaves higher-numbered files in place.
			try (Writer w = new FileWriter(new File(folder, "item" + (i + 1) + ".txt"), StandardCharsets.UTF_8)) {
				w.write(items.get(i)[0] + "\n\n" + items.get(i)[1] + "\n");
			} catch (Exception e) {
				System.out.println("Error writing item " + (i + 1) + ": " + e);
			}
		}
	}
}
