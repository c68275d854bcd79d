// Stand-in for the host platform: a result set of rows.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends AutoCloseable, Iterable<Row> {
	boolean hasNext();

	Row next();

	Iterator<Row> iterator();

	@Override
	void close();

	// "<field> <op> <number>"
	DataSet filter(String expression);

	// "f, g as x, MONTH(d) as m"
	DataSet select(String fields);

	GroupBy groupBy(String[] fields);

	// "f desc", "g"
	DataSet orderBy(String[] fields);

	DataSet limit(int start, int count);
}
