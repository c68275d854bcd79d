// Stand-in for the host platform: a list of the rows of an entity.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
	private final List<CreateListDataProviderListener> providerListeners = new ArrayList<>();
	private final List<SetFilterListener> filterListeners = new ArrayList<>();
	private final List<ListRowClickListener> rowListeners = new ArrayList<>();
	private DynamicObjectCollection rows = new DynamicObjectCollection();
	private String entityId;
	private QFilter filter;
	private FilterParameter parameter;
	private ListSelectedRow selected;
	public void setEntityId(String e) { entityId = e; }
	public void addCreateListDataProviderListener(CreateListDataProviderListener l) { add(providerListeners, l); }
	public void addSetFilterListener(SetFilterListener l) { add(filterListeners, l); }
	public void addListRowClickListener(ListRowClickListener l) { add(rowListeners, l); }
	public void setFilter(QFilter f) { filter = f; }
	public void setQueryFilterParameter(FilterParameter p) { parameter = p; }
	public ListSelectedRow getCurrentSelectedRowInfo() { return selected; }
	// Loads the rows (the first 1000) through the provider the listeners give.
	public void refresh() {
		if (entityId == null) {
			return;
		}
		BeforeCreateListDataProviderArgs a = new BeforeCreateListDataProviderArgs();
		for (CreateListDataProviderListener l : List.copyOf(providerListeners)) {
			l.createListDataProvider(a);
		}
		ListDataProvider p = a.getListDataProvider() == null ? new ListDataProvider() : a.getListDataProvider();
		SetFilterEvent e = new SetFilterEvent();
		for (SetFilterListener l : List.copyOf(filterListeners)) {
			l.setFilter(e);
		}
		List<QFilter> fs = new ArrayList<>();
		if (filter != null) {
			fs.add(filter);
		}
		if (parameter != null) {
			fs.addAll(parameter.getQFilters());
		}
		p.init(entityId, fs, e.getOrderBy());
		// This stub loads at most 1000 rows in one call and drops the rest, whereas the platform's
		// list fetches further pages as the user scrolls.
		rows = p.getData(0, 1000);
	}
	// Host: the rows shown.
	public DynamicObjectCollection getRows() { return rows; }
	// Host: the user selects a row.
	public void selectRow(int row) { selected = new ListSelectedRow(rows.get(row).getPkValue()); }
	// Host: the user clicks a row (it gets selected).
	public void clickRow(int row) {
		selectRow(row);
		for (ListRowClickListener l : List.copyOf(rowListeners)) {
			l.listRowClick(new ListRowClickEvent(this, selected));
		}
	}
}
