// Stand-in for the host platform: extra filters of a list.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class FilterParameter {
	private List<QFilter> qFilters = new ArrayList<>();
	public void setQFilters(List<QFilter> l) { qFilters = l; }
	public List<QFilter> getQFilters() { return qFilters; }
}
