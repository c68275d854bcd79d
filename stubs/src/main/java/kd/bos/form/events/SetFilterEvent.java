// Stand-in for the host platform: lets a plugin set the order of a list.
package kd.bos.form.events;

public class SetFilterEvent {
	private String orderBy;
	public void setOrderBy(String o) { orderBy = o; }
	public String getOrderBy() { return orderBy; }
}
