/*
 * Renders dot-language text to an image file by running a Graphviz program as a child process.
 * getInstance hands out one lazily created client, and its dot and neato calls differ only in the
 * program name they pass to draw.
 */
package edu.cmu.lti.tools.visualize.graphviz;

import edu.cmu.lti.util.file.FFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Draws graphs in the dot language into image files with Graphviz's dot and neato programs. */
public class GraphvizService {
	public interface IClient {
		/** lays out with dot; with bWait the call returns once the image is written */
		void dot(String graph, boolean bWait, Tags.EOutFormat format, String file);

		void neato(String graph, boolean bWait, Tags.EOutFormat format, String file);
	}

	private static IClient client = null;

	public static IClient getInstance() {
		if (client == null) client = new IClient() {
			public void dot(String graph, boolean bWait, Tags.EOutFormat format, String file) {
				draw("dot", graph, bWait, format, file);
			}

			public void neato(String graph, boolean bWait, Tags.EOutFormat format, String file) {
				draw("neato", graph, bWait, format, file);
			}
		};
		return client;
	}

	private static void draw(String program, String graph, boolean bWait, Tags.EOutFormat format,
			String file) {
		// The folder is made first so the program can create the file; getAbsoluteFile gives a
		// bare file name a parent.
		FFile.mkdirs(new File(file).getAbsoluteFile().getParent());
		try {
			Process p = new ProcessBuilder(program, "-T" + format, "-o", file)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			// Closing the stream ends the program's input, so it stops waiting for more graph
			// text.
			try (OutputStream os = p.getOutputStream()) {
				os.write(graph.getBytes(StandardCharsets.UTF_8));
			}
			// Without bWait the exit status is never checked, and the image may still be unwritten
			// when draw returns.
			if (bWait && p.waitFor() != 0)
				System.err.println(program + " failed on " + file);
		} catch (IOException e) {
			System.err.println("cannot run " + program + ": " + e.getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can see the wait was cut short.
			Thread.currentThread().interrupt();
		}
	}
}
