// Stand-in for the host platform: loads the rows of a list from the database.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
	private String listEntity;
	private List<QFilter> listFilters = new ArrayList<>();
	private String listOrderBy;
	// Host: what to load.
	public void init(String entity, List<QFilter> filters, String orderBy) {
		listEntity = entity;
		listFilters = filters;
		listOrderBy = orderBy;
	}
	public List<QFilter> getQFilters() { return new ArrayList<>(listFilters); }
	public DynamicObjectCollection getData(int start, int limit) {
		List<DynamicObject> all = MemoryDatabase.query(listEntity, getQFilters().toArray(new QFilter[0]), listOrderBy, 0);
		DynamicObjectCollection page = new DynamicObjectCollection();
		page.addAll(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
		return page;
	}
}
