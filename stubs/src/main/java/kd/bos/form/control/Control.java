// Stand-in for the host platform: a control of a form, known by its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.form.control.events.ClickListener;

public class Control {
	private final List<ClickListener> clickListeners = new ArrayList<>();
	private String key;
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public void addClickListener(ClickListener l) { add(clickListeners, l); }
	// Host: the user clicks the control.
	public void click() {
		for (ClickListener l : List.copyOf(clickListeners)) {
			l.click(new EventObject(this));
		}
	}
	// Keeps each listener once.
	protected static <T> void add(List<T> list, T x) {
		if (!list.contains(x)) {
			list.add(x);
		}
	}
}
