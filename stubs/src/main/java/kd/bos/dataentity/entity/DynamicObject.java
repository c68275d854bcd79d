// Stand-in for the host platform: a data row, values by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	// A reference gives the referenced row (null when empty or missing), an entry its rows.
	public Object get(String name) {
		Object v = values.get(name);
		if (type == null || v instanceof DynamicObject) {
			return v;
		}
		if (v == null && type.getEntries().containsKey(name)) {
			values.put(name, v = new DynamicObjectCollection());
		}
		String ref = type.getRefEntity(name);
		if (ref == null || v == null) {
			return v;
		}
		// This stub keeps a reference as an id and looks it up in the in-memory store on every
		// read, whereas the platform's DynamicObject holds the referenced row it loaded with the
		// object.
		List<DynamicObject> rows = MemoryDatabase.query(ref, new QFilter("id", "=", v).toArray(), null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// Host-internal: the stored value (a reference as its id).
	public Object raw(String name) {
		Object v = values.get(name);
		return v instanceof DynamicObject d && type != null && type.getRefEntity(name) != null ? d.getPkValue() : v;
	}

	// Host-internal: the values a dotted path reaches (raw at its end; entry rows fan out).
	public List<Object> pathValues(String path) {
		List<Object> out = new ArrayList<>();
		walk(this, path, out);
		return out;
	}

	private static void walk(Object o, String path, List<Object> out) {
		if (o instanceof Collection<?> c) {
			c.forEach(x -> walk(x, path, out));
		} else if (!(o instanceof DynamicObject d)) {
			out.add(null);
		} else if (path.indexOf('.') < 0 || d.values.containsKey(path)) {
			out.add(d.raw(path));
		} else {
			int i = path.indexOf('.');
			walk(d.get(path.substring(0, i)), path.substring(i + 1), out);
		}
	}

	// Host-internal: a deep copy.
	public DynamicObject copy() {
		DynamicObject c = new DynamicObject(type);
		values.forEach((k, v) -> c.values.put(k, v instanceof DynamicObject d ? d.copy()
				: v instanceof DynamicObjectCollection l ? l.stream().map(DynamicObject::copy).collect(Collectors.toCollection(DynamicObjectCollection::new)) : v));
		return c;
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public BigDecimal getBigDecimal(String name) {
		Object v = raw(name);
		return v == null || "".equals(v) ? null : v instanceof BigDecimal b ? b : new BigDecimal(v.toString());
	}

	public boolean getBoolean(String name) {
		String s = String.valueOf(raw(name));
		return s.equals("1") || s.equals("true");
	}

	public String getString(String name) {
		Object v = raw(name);
		return v == null ? null : v.toString();
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	public Object getPkValue() {
		return get("id");
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
