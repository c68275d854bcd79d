// Stand-in for the host platform: formatting of a list cell.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
	private final Object rowData;
	private Object formatValue;
	public PackageDataEvent(Object column, Object rowData) { super(column); this.rowData = rowData; }
	public Object getRowData() { return rowData; }
	public void setFormatValue(Object v) { formatValue = v; }
	public Object getFormatValue() { return formatValue; }
}
