// Stand-in for the host platform: a combo box.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {
	private List<ComboItem> items = new ArrayList<>();
	public void setComboItems(List<ComboItem> l) { items = l; }
	public List<ComboItem> getComboItems() { return items; }
}
