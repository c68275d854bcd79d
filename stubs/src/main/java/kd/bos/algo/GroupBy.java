// Stand-in for the host platform: a DataSet being grouped (sums as BigDecimal, count column "count").
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class GroupBy {
	private final List<DynamicObject> rows;
	private final String[] keys;
	private final List<String[]> aggregates = new ArrayList<>(); // {field or null for count, column}

	GroupBy(List<DynamicObject> rows, String[] keys) {
		this.rows = rows;
		this.keys = keys;
	}

	public GroupBy sum(String field) {
		return sum(field, field);
	}

	public GroupBy sum(String field, String alias) {
		aggregates.add(new String[] { field, alias });
		return this;
	}

	public GroupBy count() {
		aggregates.add(new String[] { null, "count" });
		return this;
	}

	public DataSet finish() {
		Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
		for (DynamicObject r : rows) {
			List<Object> k = new ArrayList<>();
			for (String key : keys) {
				k.add(r.get(key));
			}
			DynamicObject g = groups.computeIfAbsent(k, x -> {
				DynamicObject n = new DynamicObject(null);
				for (int i = 0; i < keys.length; i++) {
					n.set(keys[i], x.get(i));
				}
				aggregates.forEach(a -> n.set(a[1], a[0] == null ? (Object) 0L : BigDecimal.ZERO));
				return n;
			});
			for (String[] a : aggregates) {
				BigDecimal v = a[0] == null ? null : r.getBigDecimal(a[0]);
				if (a[0] == null) {
					g.set(a[1], (Long) g.get(a[1]) + 1);
				} else if (v != null) {
					g.set(a[1], g.getBigDecimal(a[1]).add(v));
				}
			}
		}
		return new RowDataSet(new ArrayList<>(groups.values()));
	}
}
