/*
 * Stand-in for arkref.data.EntityGraph of ARKref, which no registry serves: the entities of a
 * document, each the mentions of one coreference chain, numbered in the order they first appear.
 */
package arkref.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityGraph {
	public static class Entity {
		public String id;
		List<Mention> mentions = new ArrayList<Mention>();

		/** the mentions in the order of the text */
		public List<Mention> sortedMentions() {
			return mentions;
		}
	}

	Map<Mention, Entity> entities = new LinkedHashMap<Mention, Entity>();

	/** adds mention m to the entity that starts with mention first */
	public void add(Mention first, Mention m) {
		Entity e = entities.computeIfAbsent(first, k -> new Entity());
		if (e.id == null) e.id = "E" + entities.size();
		e.mentions.add(m);
	}

	public List<Entity> sortedEntities() {
		return new ArrayList<Entity>(entities.values());
	}
}
