// Stand-in for the host platform: listener asked before a list loads.
package kd.bos.form.events;

public interface SetFilterListener {
	void setFilter(SetFilterEvent e);
}
