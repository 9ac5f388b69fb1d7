/*
 * Stand-in for com.basistech.rlp.RLPContext of Basis Technology's RLP SDK, which no registry
 * serves: process() reads a file and finds its tokens (with part of speech and lemma, from
 * Stanford CoreNLP's tokenizer, POS tagger and morphology) and its named entities (Stanford
 * NER), which the result accessors hand out.
 */
package com.basistech.rlp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.basistech.util.LanguageCode;

import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.process.Morphology;
import standin.Ner;
import standin.Pos;

public class RLPContext {
	ContextParameters params;
	Properties properties = new Properties();
	List<TokenData> tokens = new ArrayList<TokenData>();
	List<NamedEntityData> entities = new ArrayList<NamedEntityData>();

	RLPContext(ContextParameters params) {
		this.params = params;
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	public void process(String inputFile, String mimeType, LanguageCode lc) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(inputFile)), StandardCharsets.UTF_8);
		Morphology morphology = new Morphology();
		tokens.clear();
		for (List<CoreLabel> sentence : Pos.sentences(text)) {
			List<String> tags = Pos.tags(sentence);
			for (int i = 0; i < sentence.size(); i++) {
				TokenData t = new TokenData();
				t.text = sentence.get(i).word();
				t.pos = tags.get(i);
				t.lemma = morphology.lemma(t.text, t.pos);
				tokens.add(t);
			}
		}
		entities.clear();
		for (Ner.Entity e : Ner.entities(text)) {
			NamedEntityData d = new NamedEntityData();
			d.text = e.text;
			d.type = RLPNENameMap.type(e.type);
			entities.add(d);
		}
	}

	public void close() {
	}
}
