package edu.cmu.lti.encore.nlp;

import edu.cmu.lti.encore.util.ReadWriteTextFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Base of the front ends that send a document's text to a named-entity web service. */
public class BaseNer {

	public String getText(File file) throws Exception {
		return ReadWriteTextFile.getContents(file);
	}

	/**
	 * Posts the form fields to the url and returns the reply's body, or "ERROR" when the service
	 * cannot be reached or answers with an error status.
	 */
	public String httpPost(String url, String[] names, String[] values) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				// Fields go in array order. values must be at least as long as names; a shorter
				// array ends in the catch and gives "ERROR".
				if (i > 0) form.append('&');
				form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(values[i], "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream os = con.getOutputStream()) {
				os.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Only 200 counts as success; other 2xx codes give "ERROR" too, and no error body is
			// read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return "ERROR";
			try (InputStream is = con.getInputStream()) {
				return new String(is.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			System.err.println("post to " + url + ": " + e);
			return "ERROR";
		}
	}
}
