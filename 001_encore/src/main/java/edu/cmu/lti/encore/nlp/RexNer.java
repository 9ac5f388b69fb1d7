/*
 * Runs the Basis Technology RLP engine over one input file and writes a UTF-8 result file. The
 * result is either base linguistics (tokens with part of speech, lemma and compound parts) or
 * named entities. main parses the arguments and picks the language; run builds the RLP environment
 * and context, processes the file and hands the context to one of the two handlers, which walk its
 * results. For English, main then builds a tab-separated .nlist beside the input from the entity
 * columns. For any other code it passes the output, language and key to an external trv2.exe.
 */
package edu.cmu.lti.encore.nlp;

import com.basistech.rlp.ContextParameters;
import com.basistech.rlp.EnvironmentParameters;
import com.basistech.rlp.NamedEntityData;
import com.basistech.rlp.NamedEntityIteratorResultAccess;
import com.basistech.rlp.RLPContext;
import com.basistech.rlp.RLPEnvironment;
import com.basistech.rlp.RLPNENameMap;
import com.basistech.rlp.TokenData;
import com.basistech.rlp.TokenIteratorResultAccess;
import com.basistech.util.LanguageCode;
import com.basistech.util.Pathnames;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.text.ChoiceFormat;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;

public class RexNer {

	public static void main(String[] args) throws Exception {

		if (args.length < 4) {
			System.err
					.println("Usage: must call with 4 args: btRoot inputFile job (bl or rex) outputFile");
			System.exit(1);
		}

		String btRoot = args[0];
		String inputFile = args[1];
		// Any third argument other than "bl" (case ignored) selects entity extraction.
		boolean bl = args[2].equalsIgnoreCase("bl");
		String outputFile = args[3];
		String language = "en";
		String googleKey = "";
		// Language and key are read only when both are given; with exactly five arguments the
		// fifth is ignored and English is used.
		if (args.length >= 6) {
			language = args[4];
			googleKey = args[5];
		}
		// An unknown code falls back to English for RLP, but main still takes the external-program
		// branch for it, since only "en" is handled in process.
		LanguageCode lc = LanguageCode.ENGLISH;
		if (language.equals("fr")) {
			lc = LanguageCode.FRENCH;
		}
		if (language.equals("ar")) {
			lc = LanguageCode.ARABIC;
		}
		if (language.equals("ur")) {
			lc = LanguageCode.URDU;
		}
		if (language.equals("ru")) {
			lc = LanguageCode.RUSSIAN;
		}
		if (language.equals("es")) {
			lc = LanguageCode.SPANISH;
		}
		new RexNer().run(btRoot, inputFile, bl, outputFile, lc);

		if (language.equals("en") == true) {

			// skip the header line and keep entity and type columns
			String neList = FileUtils.readFileToString(new File(outputFile));
			Writer w3 = new FileWriter(new File(inputFile + ".nlist"));
			// The split assumes the three tab-separated columns handleEntities writes, so a line
			// "Paris\t<source>\tLOCATION" becomes "Paris\tLOCATION".
			String[] neArr = neList.split("\n");
			for (int i = 1; i < neArr.length; i++) {

				String[] parts = neArr[i].trim().split("\\t");
				String xmlMention = parts[0] + "\t" + parts[2] + "\n";
				w3.write(xmlMention);
			}
			w3.close();
		} else {
			ProcessBuilder pb = new ProcessBuilder("trv2.exe", outputFile,
					inputFile + ".nlist", language, googleKey);
			// Merging stderr into stdout lets one reader drain both, and waitFor is reached only
			// after that stream ends.
			pb.redirectErrorStream(true);
			Process pr = pb.start();

			// drain the process output so it does not block
			BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String line = null;
			while ((line = input.readLine()) != null) {
				System.out.println(line);
			}

			int exitVal = pr.waitFor();
			System.out.println("Exited with error code " + exitVal);
		}

	}

	/**
	 * ChoiceFormat picks by lower bound: channel 0 prints "WARN:", 1 prints "ERROR:", 2 or higher
	 * prints "INFO:". Channel 1 with "bad file" gives "ERROR: bad file" with no line break added.
	 */
	class LogCallback implements RLPEnvironment.LogCallback {
		public void message(int channel, String message) {
			MessageFormat form = new MessageFormat("{0} {1}");
			ChoiceFormat numFormat = new ChoiceFormat("0#WARN:|1#ERROR:|2#INFO:");
			form.setFormatByArgumentIndex(0, numFormat);
			System.err.print(form.format(new Object[] { new Integer(channel), message }));
		}
	}

	void run(String btRoot, String inputFile, boolean bl, String outputFile,
			LanguageCode lc) throws Exception {

		// The root is set before the environment is built, because the environment definition and
		// the bl context both sit under btRoot.
		Pathnames.setBTRootDirectory(btRoot);

		EnvironmentParameters envParams = new EnvironmentParameters();
		// Any value of BT_RLP_LOG_LEVEL turns on this callback at level "error"; the variable's
		// own value is not read.
		if (System.getenv("BT_RLP_LOG_LEVEL") != null) {
			envParams.setLogLevel("error");
			envParams.setLogCallback(new LogCallback());
		}

		String environmentPath = btRoot + "/rlp/etc/rlp-environment.xml";

		envParams.setEnvironmentDefinition(new File(environmentPath));
		RLPEnvironment rlpEnv = new RLPEnvironment(envParams);
		rlpEnv.initialize();
		ContextParameters contextParam = new ContextParameters();
		String contextPath;
		if (bl) {
			contextPath = btRoot + "/rlp/samples/etc/rlp-bl-context.xml";
		} else {
			// This context path is relative, so it resolves against the working directory rather
			// than btRoot.
			contextPath = "models/rlp-ne-context.xml";
		}
		contextParam.setContextDefinition(new File(contextPath));
		RLPContext rlpContext = rlpEnv.getContext(contextParam);
		rlpContext.setProperty("com.basistech.rexmlw.skip", "true");

		System.out.println("Running BasisTech REX NER on " + inputFile);
		// process analyzes the whole file before either handler reads results from the same
		// context.
		rlpContext.process(inputFile, null, lc);
		FileOutputStream fos = new FileOutputStream(outputFile);
		// Autoflush is on, and the output is UTF-8 whatever the platform default.
		PrintStream out = new PrintStream(fos, true, "UTF-8");
		if (bl) {
			handleBaseLinguistics(rlpContext, out);
		} else {
			handleEntities(rlpContext, out);
		}
		out.close();
		System.out.println("See results in " + outputFile);
		// The context is closed before the environment that created it.
		rlpContext.close();
		rlpEnv.close();

	}

	void handleBaseLinguistics(RLPContext context, PrintStream out) {
		TokenIteratorResultAccess tokenResultAccess = new TokenIteratorResultAccess(context);

		TokenData tokenData = new TokenData();
		// One TokenData is reused; next refills it and returns false when tokens run out. Optional
		// fields are appended only when non-null, giving lines such as "Token: ran\tPOS:
		// ...\tLemma: run".
		while (tokenResultAccess.next(tokenData)) {
			StringBuffer entry = new StringBuffer("Token: " + tokenData.getText());
			if (tokenData.getPartOfSpeech() != null) {
				entry.append("\tPOS: " + tokenData.getPartOfSpeech());
			}
			if (tokenData.getLemma() != null) {
				entry.append("\tLemma: " + tokenData.getLemma());
			}
			if (tokenData.getCompoundComponents() != null) {
				String[] elements = tokenData.getCompoundComponents();
				entry.append("\tCompound Components:");
				for (int j = 0; j < elements.length; j++) {
					entry.append(" " + elements[j]);
				}

			}

			out.println(entry.toString());
		}
	}

	void handleEntities(RLPContext context, PrintStream out) {
		NamedEntityIteratorResultAccess neResultAccess = new NamedEntityIteratorResultAccess(context);
		neResultAccess.setEnforceConsistentType(true);

		NamedEntityData ned = new NamedEntityData();
		// main skips exactly this header row when it builds the English .nlist.
		out.println("Entity\tSource\tType");
		while (neResultAccess.next(ned)) {
			String normalizedNE = ned.getNormalizedNamedEntity();
			String NESource = RLPNENameMap.toSourceString(ned.getSource());
			String typeName = RLPNENameMap.toString(ned.getType());
			out.println(normalizedNE + "\t" + NESource + "\t" + typeName);
		}
	}
}
