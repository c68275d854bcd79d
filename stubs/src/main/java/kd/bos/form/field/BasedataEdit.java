// Stand-in for the host platform: the control of a base-data field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
	private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
	public void addBeforeF7SelectListener(BeforeF7SelectListener l) { add(f7Listeners, l); }
	// Host: the user opens the F7 list.
	public void beforeF7Select(BeforeF7SelectEvent e) {
		for (BeforeF7SelectListener l : List.copyOf(f7Listeners)) {
			l.beforeF7Select(e);
		}
	}
}
