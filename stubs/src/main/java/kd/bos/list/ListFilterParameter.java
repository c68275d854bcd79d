// Stand-in for the host platform: the filter of a list page.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
	private QFilter filter;
	public void setFilter(QFilter f) { filter = f; }
	public QFilter getFilter() { return filter; }
}
