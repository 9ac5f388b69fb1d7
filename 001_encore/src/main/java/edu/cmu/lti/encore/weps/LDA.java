/*
 * Trains a MALLET topic model over the .txt documents in a directory and compares the topic mixes
 * it gives them. The constructor builds the pipe used by train, which tokenises, lowercases,
 * removes stopwords and maps tokens to features. train estimates the model only when the directory
 * has no topics.txt yet, writes per-document topic lines there, and puts each line into tDistro.
 * sim turns two such lines into vectors and returns their Jensen-Shannon divergence.
 */
package edu.cmu.lti.encore.weps;

import cc.mallet.pipe.CharSequence2TokenSequence;
import cc.mallet.pipe.Input2CharSequence;
import cc.mallet.pipe.Pipe;
import cc.mallet.pipe.SerialPipes;
import cc.mallet.pipe.TokenSequence2FeatureSequence;
import cc.mallet.pipe.TokenSequenceLowercase;
import cc.mallet.pipe.TokenSequenceRemoveStopwords;
import cc.mallet.pipe.iterator.FileIterator;
import cc.mallet.topics.ParallelTopicModel;
import cc.mallet.types.InstanceList;
import cc.mallet.util.Maths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import no.uib.cipr.matrix.DenseVector;

import org.apache.commons.io.FileUtils;

public class LDA {

	Pipe pipe = null;
	List<Pipe> pipeList = new ArrayList<Pipe>();
	InstanceList instanceList = null;
	ParallelTopicModel ldam = null;
	/**
	 * Sets both the number of topics in the model and the length of the vectors in sim.
	 */
	private int ldaTopics = 25;

	public LDA() {

		try {
			pipeList.add(new Input2CharSequence("UTF-8"));
			// A token is a run of letters, digits and underscores, or a run of punctuation.
			Pattern tokenPattern = Pattern.compile("[\\p{L}\\p{N}_]+|[\\p{P}]+");
			pipeList.add(new CharSequence2TokenSequence(tokenPattern));

			pipeList.add(new TokenSequenceLowercase());
			pipeList.add(new TokenSequenceRemoveStopwords(false, false));
			pipeList.add(new TokenSequence2FeatureSequence());

			pipe = new SerialPipes(pipeList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void train(File file, String wepsNameID,
			Map<String, String> tDistro) throws Exception {

		File tFile = new File(file.getAbsolutePath() + "/topics.txt");

		FileIterator fIt = new FileIterator(file, new TxtFilter(),
				FileIterator.LAST_DIRECTORY);
		List<File> fList = fIt.getFileArray();

		// A directory with fewer than seven documents adds nothing to tDistro.
		if (fList.size() < 7)
			return;

		// An existing topics.txt is reused as it stands, without retraining.
		if (!tFile.exists()) {
			instanceList = new InstanceList(pipe);
			instanceList.addThruPipe(fIt);
			ldam = new ParallelTopicModel(ldaTopics);
			ldam.addInstances(instanceList);
			ldam.estimate();
			ldam.printDocumentTopics(tFile);
		}


		String doc = FileUtils.readFileToString(tFile);
		List<String> dists = Arrays.asList(doc.split("[\n\r]"));
		for (int i = 0; i < fList.size(); i++) {
			// The first line of topics.txt is skipped as a header, so document i is on line i + 1;
			// this relies on the file order matching fList.
			String dLine = dists.get(i + 1);
			File f = fList.get(i);
			// Each document's parent directory name must parse as an integer; the key is the name
			// id, a colon, and that number.
			Integer docID = Integer.parseInt(f.getParentFile().getName());
			tDistro.put(wepsNameID+":"+docID.toString(), dLine); 

		}
	}

	class TxtFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// The topics.txt cache is not one of the documents.
			return file.toString().endsWith(".txt") && !file.getName().equals("topics.txt");
		}
	}
	
	public double sim(String line1, String line2) throws Exception {
		DenseVector v1 = new DenseVector(ldaTopics);
		DenseVector v2 = new DenseVector(ldaTopics);
		
		String[] parts1=line1.split("\\s+");
		// The first two fields are skipped, and the rest are read as topic/proportion pairs. For
		// example, "0 doc 3 0.5 7 0.2" sets v[3] to 0.5 and v[7] to 0.2, and unlisted topics stay
		// 0.
		for(int i=2;i<parts1.length;i+=2){
			v1.set(Integer.parseInt(parts1[i]), Double.parseDouble(parts1[i+1]));
		}
		
		String[] parts2=line2.split("\\s+");
		for(int i=2;i<parts2.length;i+=2){
			v2.set(Integer.parseInt(parts2[i]), Double.parseDouble(parts2[i+1]));
		}
		
		return Maths.jensenShannonDivergence(v1.getData(), v2.getData());
	}

}
