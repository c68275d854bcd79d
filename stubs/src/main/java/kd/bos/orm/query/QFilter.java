// Stand-in for the host platform: a query condition, evaluated on rows.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private static final String NUM = "-?\\d+(\\.\\d+)?";
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property.trim();
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	// Host-internal: whether the row passes this filter and all those and-ed to it.
	public boolean test(DynamicObject row) {
		return holds(row) && ands.stream().allMatch(f -> f.test(row));
	}

	// Host-internal: whether this filter or an and-ed one names the entry (first path segment).
	public boolean uses(String entry) {
		for (String p : property.split(",")) {
			if (p.trim().equals(entry) || p.trim().startsWith(entry + ".")) {
				return true;
			}
		}
		return ands.stream().anyMatch(f -> f.uses(entry));
	}

	// Host-internal: the order of two values, nulls first.
	public static int compare(Object a, Object b) {
		Integer c = cmp(a, b);
		return c != null ? c : a == null ? (b == null ? 0 : -1) : 1;
	}

	private boolean holds(DynamicObject row) {
		if (cp.equals("ftlike") || cp.equals("match")) {
			for (String f : property.split(",")) {
				for (Object v : row.pathValues(f.trim())) {
					for (Object s : items(value)) {
						if (v != null && s != null && v.toString().toLowerCase().contains(s.toString().toLowerCase())) {
							return true;
						}
					}
				}
			}
			return false;
		}
		List<Object> vs = property.matches(NUM) ? List.of(new BigDecimal(property)) : row.pathValues(property);
		return vs.stream().anyMatch(this::holds);
	}

	private boolean holds(Object v) {
		switch (cp) {
		case "in":
			return items(value).stream().anyMatch(x -> eq(v, x));
		case "not in":
			return items(value).stream().noneMatch(x -> eq(v, x));
		case "=":
			return eq(v, value);
		case "!=":
		case "<>":
			return !eq(v, value);
		}
		Integer c = cmp(v, value);
		if (c == null) {
			return false;
		}
		switch (cp) {
		case ">":
			return c > 0;
		case ">=":
			return c >= 0;
		case "<":
			return c < 0;
		case "<=":
			return c <= 0;
		}
		throw new IllegalArgumentException("operator " + cp);
	}

	private static Collection<?> items(Object v) {
		if (v instanceof Collection<?> c) {
			return c;
		}
		List<Object> l = new ArrayList<>();
		if (v != null && v.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(v); i++) {
				l.add(Array.get(v, i));
			}
		} else {
			l.add(v);
		}
		return l;
	}

	private static boolean eq(Object a, Object b) {
		Integer c = cmp(a, b);
		return c != null && c == 0;
	}

	// Numbers as numbers (also against a numeric string), a row as its id, dates as dates, else strings; null: no order.
	private static Integer cmp(Object a, Object b) {
		a = a instanceof DynamicObject d ? d.getPkValue() : a;
		b = b instanceof DynamicObject d ? d.getPkValue() : b;
		if (a == null || b == null) {
			return null;
		}
		BigDecimal x = dec(a), y = dec(b);
		if ((a instanceof Number || b instanceof Number) && x != null && y != null) {
			return x.compareTo(y);
		}
		if (a instanceof Date p && b instanceof Date q) {
			return p.compareTo(q);
		}
		return a.toString().compareTo(b.toString());
	}

	private static BigDecimal dec(Object o) {
		return o instanceof Number || o.toString().matches(NUM) ? new BigDecimal(o.toString()) : null;
	}
}
