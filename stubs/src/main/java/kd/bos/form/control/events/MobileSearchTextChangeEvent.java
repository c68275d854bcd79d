// Stand-in for the host platform: text typed into a mobile search (source: the control).
package kd.bos.form.control.events;

import java.util.EventObject;

public class MobileSearchTextChangeEvent extends EventObject {
	private final String text;
	public MobileSearchTextChangeEvent(Object source, String text) { super(source); this.text = text; }
	public String getText() { return text; }
}
