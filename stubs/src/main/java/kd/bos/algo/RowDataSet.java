// Stand-in for the host platform: a DataSet over a list of plain rows; its operations return new DataSets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class RowDataSet implements DataSet {
	private static final Pattern MONTH = Pattern.compile("(?i)MONTH\\((.+)\\)");
	private final List<DynamicObject> rows;
	private int next;

	public RowDataSet(List<DynamicObject> rows) {
		this.rows = rows;
	}

	// Host-internal: all rows.
	public List<DynamicObject> rows() {
		return rows;
	}

	public boolean hasNext() {
		return next < rows.size();
	}

	public Row next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return new Row(rows.get(next++));
	}

	public Iterator<Row> iterator() {
		return rows.subList(next, rows.size()).stream().map(Row::new).iterator();
	}

	/**
	 * Does nothing in this stub, while the platform DataSet frees its resources on close.
	 */
	public void close() {
	}

	/**
	 * This stub reads only one condition of three space-separated tokens, while the platform
	 * DataSet accepts fuller expressions.
	 */
	public DataSet filter(String expression) {
		String[] p = expression.trim().split("\\s+");
		QFilter f = new QFilter(p[0], p[1], p[2].replace("'", ""));
		return new RowDataSet(rows.stream().filter(f::test).toList());
	}

	public DataSet select(String fields) {
		List<DynamicObject> out = new ArrayList<>();
		for (DynamicObject r : rows) {
			DynamicObject n = new DynamicObject(null);
			for (String s : fields.split(",")) {
				String[] a = s.trim().split("(?i)\\s+as\\s+");
				Matcher m = MONTH.matcher(a[0].trim());
				Object v = r.get(m.matches() ? m.group(1).trim() : a[0].trim());
				if (m.matches() && v instanceof Date d) {
					Calendar c = Calendar.getInstance();
					c.setTime(d);
					v = c.get(Calendar.MONTH) + 1;
				}
				n.set(a[a.length - 1].trim(), v);
			}
			out.add(n);
		}
		return new RowDataSet(out);
	}

	public GroupBy groupBy(String[] fields) {
		return new GroupBy(rows, fields);
	}

	public DataSet orderBy(String[] fields) {
		List<DynamicObject> out = new ArrayList<>(rows);
		MemoryDatabase.sort(out, String.join(",", fields));
		return new RowDataSet(out);
	}

	public DataSet limit(int start, int count) {
		return new RowDataSet(rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())));
	}
}
