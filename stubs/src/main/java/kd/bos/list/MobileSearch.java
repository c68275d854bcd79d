// Stand-in for the host platform: a mobile search box.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {
	private final List<MobileSearchTextChangeListener> listeners = new ArrayList<>();
	public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener l) { add(listeners, l); }
	// Host: the user searches for text.
	public void search(String text) {
		for (MobileSearchTextChangeListener l : List.copyOf(listeners)) {
			l.click(new MobileSearchTextChangeEvent(this, text));
		}
	}
}
