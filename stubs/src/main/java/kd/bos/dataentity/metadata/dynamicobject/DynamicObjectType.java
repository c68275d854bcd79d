// Stand-in for the host platform: the metadata of an entity (or of an entry's rows).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DynamicObjectType {
	private static final Set<String> PLAIN = Set.of("text", "decimal", "int", "long", "date");
	private final String name;
	private final Map<String, String> fields = new LinkedHashMap<>();
	private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// Host-internal: field name -> type (text, decimal, int, long, date or a referenced entity).
	public Map<String, String> getFields() {
		return fields;
	}

	// Host-internal: entry name -> type of its rows.
	public Map<String, DynamicObjectType> getEntries() {
		return entries;
	}

	// Host-internal: the entity a reference field points to, else null.
	public String getRefEntity(String field) {
		String t = fields.get(field);
		return t == null || PLAIN.contains(t) ? null : t;
	}
}
