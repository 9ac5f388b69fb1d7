/*
 * Stand-in for edu.illinois.cs.cogcomp.lbj.coref.io.loaders.DocFromTextLoader of the Illinois coreference package, which no registry serves:
 * loads a Doc from plain text: its words, POS tags and mentions from Stanford CoreNLP's deterministic coreference (standin.Coref).
 */
package edu.illinois.cs.cogcomp.lbj.coref.io.loaders;

import edu.illinois.cs.cogcomp.lbj.coref.decoders.MentionDecoder;
import edu.illinois.cs.cogcomp.lbj.coref.ir.Mention;
import edu.illinois.cs.cogcomp.lbj.coref.ir.docs.Doc;
import edu.illinois.cs.cogcomp.lbj.coref.learned.MTypePredictor;
import edu.stanford.nlp.ling.CoreLabel;
import java.util.List;
import standin.Coref;

public class DocFromTextLoader extends DocLoader {
	public MentionDecoder mentions;
	public MTypePredictor typer;

	public DocFromTextLoader(MentionDecoder mentions, MTypePredictor typer) {
		this.mentions = mentions;
		this.typer = typer;
	}

	@Override
	public Doc loadDoc(String text) {
		Coref.Text t = Coref.resolve(text);
		Doc doc = new Doc();
		for (List<CoreLabel> s : t.tokens)
			for (CoreLabel w : s) {
				doc.words.add(w.word());
				doc.pos.add(w.tag());
			}
		for (Coref.Mention cm : t.mentions) {
			List<CoreLabel> s = t.tokens.get(cm.sentNum);
			Mention head = new Mention(s.get(cm.head).word(), cm.type, cm.ner, cm.sentNum, null);
			doc.mentions.add(new Mention(cm.text, cm.type, cm.ner, cm.sentNum, head));
			doc.mentions.get(doc.mentions.size() - 1).chain = cm.chain;
		}
		return doc;
	}
}
