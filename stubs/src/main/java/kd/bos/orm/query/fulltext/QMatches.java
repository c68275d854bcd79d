// Stand-in for the host platform: full-text filters (any field contains any value, ignoring case).
package kd.bos.orm.query.fulltext;

import kd.bos.orm.query.QFilter;

public class QMatches {
	public static QFilter ftlike(String[] values, String[] fields) {
		return new QFilter(String.join(",", fields), "ftlike", values);
	}

	public static QFilter match(String[] values, String[] fields) {
		return new QFilter(String.join(",", fields), "match", values);
	}
}
