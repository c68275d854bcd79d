// Stand-in for the host platform: an F7 list is about to open; listeners filter or cancel it.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
	private final IDataEntityProperty property;
	private final List<QFilter> customQFilters = new ArrayList<>();
	private boolean cancel;
	public BeforeF7SelectEvent(Object source, IDataEntityProperty property) { super(source); this.property = property; }
	public IDataEntityProperty getProperty() { return property; }
	public void setCancel(boolean c) { cancel = c; }
	public boolean isCancel() { return cancel; }
	public List<QFilter> getCustomQFilters() { return customQFilters; }
}
