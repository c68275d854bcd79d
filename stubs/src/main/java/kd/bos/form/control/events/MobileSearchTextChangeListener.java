// Stand-in for the host platform: listener of mobile search text.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {
	void click(MobileSearchTextChangeEvent e);
}
