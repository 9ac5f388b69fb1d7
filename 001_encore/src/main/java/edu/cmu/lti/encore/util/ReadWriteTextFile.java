package edu.cmu.lti.encore.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads a text file whole. */
public class ReadWriteTextFile {
	/** the file's text, read as UTF-8; bytes that are not UTF-8 read as replacement characters */
	public static String getContents(File file) throws IOException {
		// The whole file is read into memory at once. A missing file throws NoSuchFileException,
		// which is an IOException.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
