// Stand-in for the host platform: click on a list row.
package kd.bos.list.events;

import java.util.EventObject;
import kd.bos.entity.datamodel.ListSelectedRow;

public class ListRowClickEvent extends EventObject {
	private final ListSelectedRow row;
	public ListRowClickEvent(Object source, ListSelectedRow row) { super(source); this.row = row; }
	public ListSelectedRow getCurrentListSelectedRow() { return row; }
}
