// Stand-in for the host platform: the data model of a form, its fields from the form metadata.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormDataModel implements IDataModel {
	// A field: type text, combo, decimal, int, date, raw (a name the metadata lacks) or the referenced entity.
	static class Prop implements IDataEntityProperty {
		final String name, type, entry, def;
		Prop(String name, String type, String entry, String def) {
			this.name = name;
			this.type = type;
			this.entry = entry;
			this.def = def;
		}
		public String getName() { return name; }
	}
	private final Map<String, Prop> props = new HashMap<>();
	private final Map<String, Object> head = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> entries = new HashMap<>();
	private final Map<String, Integer> current = new HashMap<>();
	private final List<AbstractFormPlugin> plugins;
	private int depth;

	FormDataModel(List<AbstractFormPlugin> plugins) { this.plugins = plugins; }

	static boolean isRef(String type) {
		return !List.of("text", "combo", "decimal", "int", "date", "raw").contains(type);
	}

	void addField(String name, String type, String entry, String def) {
		Prop p = new Prop(name, type, entry, def);
		props.put(name, p);
		if (entry == null) {
			head.put(name, norm(p, def));
		} else {
			entries.putIfAbsent(entry, new ArrayList<>());
		}
	}

	Prop prop(String name) {
		return props.computeIfAbsent(name, n -> new Prop(n, "raw", null, null));
	}

	private static Object norm(Prop p, Object v) {
		switch (p.type) {
		case "text":
		case "combo":
			return v == null ? "" : v.toString();
		case "decimal":
			return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? v : new BigDecimal(v.toString());
		case "int":
			return v == null ? 0 : v instanceof Number n ? n.intValue() : Integer.valueOf(v.toString());
		case "date":
		case "raw":
			return v;
		default:
			Object id = v instanceof DynamicObject d ? d.getPkValue() : v;
			return id == null || "0".equals(id.toString()) ? null : BusinessDataServiceHelper.loadSingle(id, p.type);
		}
	}

	// What a change is judged on: references by id, decimals by value.
	private static Object key(Object v) {
		return v instanceof DynamicObject d ? String.valueOf(d.getPkValue()) : v instanceof BigDecimal b ? b.stripTrailingZeros().toPlainString() : v;
	}

	private Map<String, Object> row(Prop p, int i) {
		if (p.entry == null) {
			return head;
		}
		List<Map<String, Object>> rows = entries.get(p.entry);
		return i >= 0 && i < rows.size() ? rows.get(i) : null;
	}

	private int currentRow(String name) {
		Prop p = prop(name);
		return p.entry == null ? 0 : getEntryCurrentRowIndex(p.entry);
	}

	public Object getValue(String name) { return getValue(name, currentRow(name)); }

	public Object getValue(String name, int row) {
		Map<String, Object> r = row(prop(name), row);
		return r == null ? null : r.get(name);
	}

	public void setValue(String name, Object value) { setValue(name, value, currentRow(name)); }

	// Raises propertyChanged when the value changes; afterPropertyChanged once the outermost change is handled.
	public void setValue(String name, Object value, int row) {
		Prop p = prop(name);
		Map<String, Object> r = row(p, row);
		if (r == null) {
			return;
		}
		Object v = norm(p, value);
		if (Objects.equals(key(r.get(name)), key(v))) {
			return;
		}
		r.put(name, v);
		PropertyChangedArgs a = new PropertyChangedArgs(p);
		depth++;
		try {
			for (AbstractFormPlugin x : List.copyOf(plugins)) {
				x.propertyChanged(a);
			}
		} finally {
			depth--;
		}
		if (depth == 0) {
			for (AbstractFormPlugin x : List.copyOf(plugins)) {
				x.afterPropertyChanged(a);
			}
		}
	}

	public int createNewEntryRow(String entry) {
		Map<String, Object> r = new HashMap<>();
		for (Prop p : props.values()) {
			if (entry.equals(p.entry)) {
				r.put(p.name, norm(p, p.def));
			}
		}
		List<Map<String, Object>> rows = entries.get(entry);
		rows.add(r);
		return rows.size() - 1;
	}

	public int[] batchCreateNewEntryRow(String entry, int count) {
		int[] a = new int[count];
		for (int i = 0; i < count; i++) {
			a[i] = createNewEntryRow(entry);
		}
		return a;
	}

	public void deleteEntryData(String entry) {
		entries.get(entry).clear();
		current.remove(entry);
	}

	// The focused row (the first one until another is focused); -1 when the entry is empty.
	public int getEntryCurrentRowIndex(String entry) {
		return entries.get(entry).isEmpty() ? -1 : current.getOrDefault(entry, 0);
	}

	// Host: focuses a row.
	public void setEntryCurrentRowIndex(String entry, int row) { current.put(entry, row); }

	// Host: the number of rows of an entry.
	public int getEntryRowCount(String entry) { return entries.get(entry).size(); }
}
