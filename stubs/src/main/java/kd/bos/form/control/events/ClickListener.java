// Stand-in for the host platform: listener of control clicks.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
	void click(EventObject evt);
}
