package edu.cmu.lti.util.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * File helpers that report a failure and go on: a reader or writer that cannot be opened is
 * null, and a failed read or write prints its error.
 */
public class FFile {
	public static BufferedReader newReader(String fn) {
		try {
			return new BufferedReader(new FileReader(fn));
		} catch (IOException e) {
			System.err.println("cannot read " + fn);
			return null;
		}
	}

	public static BufferedWriter newWriter(String fn) {
		return newWriter(fn, false);
	}

	public static BufferedWriter newWriter(String fn, boolean bAppend) {
		try {
			// The absolute file gives a bare name its folder; missing folders are made so a new
			// folder can be written into.
			mkdirs(new File(fn).getAbsoluteFile().getParent());
			return new BufferedWriter(new FileWriter(fn, bAppend));
		} catch (IOException e) {
			System.err.println("cannot write " + fn);
			return null;
		}
	}

	/** the next line, or null at the end or on an error */
	public static String readLine(BufferedReader br) {
		try {
			// An I/O error ends reading just as the end of the file does.
			return br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void write(BufferedWriter bw, String s) {
		try {
			bw.write(s);
			// Each write is flushed, so the file holds everything written so far even if it is
			// never closed.
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void write(BufferedWriter bw, String format, Object... args) {
		write(bw, String.format(format, args));
	}

	public static void close(Closeable c) {
		try {
			// Accepts null, so a reader or writer that failed to open can be passed.
			if (c != null) c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveString(String fn, String s) {
		BufferedWriter bw = newWriter(fn);
		// The open failure has already been reported; nothing is written.
		if (bw == null) return;
		write(bw, s);
		close(bw);
	}

	public static void appendToFile(String s, String fn) {
		BufferedWriter bw = newWriter(fn, true);
		if (bw == null) return;
		write(bw, s);
		close(bw);
	}

	public static boolean exist(String fn) {
		return new File(fn).exists();
	}

	public static void mkdirs(String folder) {
		// A failure to make the folders is not reported here; it shows when the file is opened.
		if (folder != null) new File(folder).mkdirs();
	}

	/** the last part of a path */
	public static String getFileName(String fn) {
		return new File(fn).getName();
	}

	/** the object serialized in the file, or null when it cannot be read */
	public static Object loadObject(String fn) {
		// The stream is closed on failure as well.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fn))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// A missing file, bad data or an unknown class all give null.
			System.err.println("cannot load " + fn + ": " + e);
			return null;
		}
	}
}
