// Stand-in for the host platform: the in-memory database, rows per entity loaded from CSV files.
package kd.bos.orm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class MemoryDatabase {
	private static final Map<String, DynamicObjectType> TYPES = new LinkedHashMap<>();
	private static final Map<String, Map<Long, DynamicObject>> DATA = new HashMap<>();
	private static final Map<String, Long> SEQ = new HashMap<>();

	static {
		Properties p = new Properties();
		try (InputStream in = MemoryDatabase.class.getResourceAsStream("/entities.properties")) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String k : new TreeSet<>(p.stringPropertyNames())) { // an entity sorts before its entries
			DynamicObjectType t = new DynamicObjectType(k);
			t.getFields().put("id", "long");
			for (String f : p.getProperty(k).split(",")) {
				String[] s = f.trim().split(":");
				if (!s[0].isEmpty()) {
					t.getFields().put(s[0], s.length > 1 ? s[1] : "text");
				}
			}
			int i = k.indexOf('.');
			if (i < 0) {
				TYPES.put(k, t);
			} else {
				TYPES.get(k.substring(0, i)).getEntries().put(k.substring(i + 1), t);
			}
		}
	}

	private MemoryDatabase() {
	}

	public static void load(Path folder) {
		DATA.clear();
		SEQ.clear();
		for (DynamicObjectType t : TYPES.values()) {
			Map<Long, DynamicObject> rows = table(t.getName());
			List<String[]> l = csv(folder.resolve(t.getName() + ".csv"));
			for (int r = 1; r < l.size(); r++) {
				DynamicObject d = row(t, l.get(0), l.get(r));
				rows.put((Long) d.raw("id"), d);
			}
			t.getEntries().forEach((e, et) -> {
				List<String[]> el = csv(folder.resolve(t.getName() + "." + e + ".csv"));
				for (int r = 1; r < el.size(); r++) {
					Object parent = typed("long", el.get(r)[Arrays.asList(el.get(0)).indexOf("parent")]);
					rows.get(parent).getDynamicObjectCollection(e).add(row(et, el.get(0), el.get(r)));
				}
			});
		}
	}

	public static DynamicObjectType type(String entity) {
		DynamicObjectType t = TYPES.get(entity);
		if (t == null) {
			throw new IllegalArgumentException("unknown entity " + entity);
		}
		return t;
	}

	// Full rows (copies) passing every non-null filter; entries match when any entry row does.
	public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int top) {
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject d : table(entity).values()) {
			if (passes(d, filters)) {
				rows.add(d);
			}
		}
		sort(rows, orderBy);
		List<DynamicObject> out = new ArrayList<>();
		rows.stream().limit(top > 0 ? top : Long.MAX_VALUE).forEach(d -> out.add(d.copy()));
		return out;
	}

	// Host-internal: plain rows of the selected fields ("a.b as x"; references as ids), one per entry row
	// when the fields or filters name an entry.
	public static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		DynamicObjectType t = type(entity);
		String[] specs = fields.split(",");
		String entry = null;
		for (String e : t.getEntries().keySet()) {
			boolean used = filters != null && Arrays.stream(filters).anyMatch(f -> f != null && f.uses(e));
			for (String s : specs) {
				String p = s.trim().split("\\s+")[0];
				used |= p.equals(e) || p.startsWith(e + ".");
			}
			if (used) {
				entry = e;
				break;
			}
		}
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject h : table(entity).values()) {
			if (entry == null) {
				rows.add(h);
				continue;
			}
			for (DynamicObject e : h.getDynamicObjectCollection(entry)) {
				DynamicObject f = h.copy();
				f.set(entry, e);
				rows.add(f);
			}
		}
		rows.removeIf(d -> !passes(d, filters));
		sort(rows, orderBy);
		DynamicObjectCollection out = new DynamicObjectCollection();
		for (DynamicObject d : rows.subList(0, top > 0 ? Math.min(top, rows.size()) : rows.size())) {
			DynamicObject p = new DynamicObject(null);
			for (String s : specs) {
				String[] a = s.trim().split("(?i)\\s+as\\s+");
				p.set(a[a.length - 1].trim(), first(d, a[0].trim()));
			}
			out.add(p);
		}
		return out;
	}

	// Insert (id null/0: next id) or update by id; values normalised to the declared types.
	public static Object save(DynamicObject row) {
		DynamicObjectType t = row.getDataEntityType();
		DynamicObject s = norm(t, row);
		t.getEntries().forEach((e, et) -> {
			DynamicObjectCollection c = new DynamicObjectCollection();
			if (row.raw(e) instanceof DynamicObjectCollection src) {
				src.forEach(x -> c.add(norm(et, x)));
			}
			s.set(e, c);
		});
		table(t.getName()).put((Long) s.raw("id"), s);
		return s.raw("id");
	}

	public static void delete(String entity, Object id) {
		table(entity).remove(typed("long", id));
	}

	// Host-internal: sorts rows by "f desc, g" (paths allowed).
	public static void sort(List<DynamicObject> rows, String orderBy) {
		if (orderBy == null || orderBy.isBlank()) {
			return;
		}
		Comparator<DynamicObject> c = (a, b) -> 0;
		for (String s : orderBy.split(",")) {
			String[] p = s.trim().split("\\s+");
			Comparator<DynamicObject> k = (a, b) -> QFilter.compare(first(a, p[0]), first(b, p[0]));
			c = c.thenComparing(p.length > 1 && p[1].equalsIgnoreCase("desc") ? k.reversed() : k);
		}
		rows.sort(c);
	}

	private static Object first(DynamicObject d, String path) {
		List<Object> v = d.pathValues(path);
		return v.isEmpty() ? null : v.get(0);
	}

	private static boolean passes(DynamicObject d, QFilter[] filters) {
		return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(d));
	}

	private static Map<Long, DynamicObject> table(String entity) {
		return DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	private static DynamicObject norm(DynamicObjectType t, DynamicObject row) {
		DynamicObject s = new DynamicObject(t);
		t.getFields().forEach((f, ft) -> s.set(f, typed(ft, row.raw(f))));
		track(t.getName(), s);
		row.set("id", s.raw("id"));
		return s;
	}

	private static DynamicObject row(DynamicObjectType t, String[] header, String[] cells) {
		DynamicObject d = new DynamicObject(t);
		List<String> h = Arrays.asList(header);
		t.getFields().forEach((f, ft) -> {
			int i = h.indexOf(f);
			d.set(f, typed(ft, i >= 0 && i < cells.length ? cells[i].trim() : null));
		});
		track(t.getName(), d);
		return d;
	}

	// Gives a row without id the next one of its table.
	private static void track(String table, DynamicObject d) {
		long id = (Long) d.raw("id");
		if (id == 0) {
			d.set("id", SEQ.merge(table, 1L, Long::sum));
		} else {
			SEQ.merge(table, id, Math::max);
		}
	}

	private static List<String[]> csv(Path p) {
		try {
			List<String[]> l = new ArrayList<>();
			if (Files.exists(p)) {
				Files.readAllLines(p, StandardCharsets.UTF_8).stream().filter(s -> !s.isBlank()).forEach(s -> l.add(s.split(",", -1)));
			}
			return l;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Object typed(String type, Object v) {
		v = v instanceof DynamicObject d ? d.getPkValue() : v;
		if ("".equals(v) && !type.equals("text")) {
			v = null;
		}
		switch (type) {
		case "text":
			return v == null ? "" : v instanceof Boolean b ? (b ? "1" : "0") : v.toString();
		case "date":
			return v == null || v instanceof Date ? v : date(v.toString());
		case "decimal":
			return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
		case "int":
			return v == null ? 0 : new BigDecimal(v.toString()).intValue();
		default: // long and references
			return v == null ? 0L : new BigDecimal(v.toString()).longValue();
		}
	}

	// yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, today, today-N, today+N
	private static Date date(String s) {
		if (s.startsWith("today")) {
			LocalDate d = LocalDate.now().plusDays(s.length() > 5 ? Integer.parseInt(s.substring(5)) : 0);
			return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
		}
		try {
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
