// Stand-in for the host platform: the card list of an entry.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class CardEntry extends Control {
	private final List<RowClickEventListener> rowListeners = new ArrayList<>();
	public void addRowClickListener(RowClickEventListener l) { add(rowListeners, l); }
	// Host: the user clicks a row.
	public void clickRow(int row) {
		for (RowClickEventListener l : List.copyOf(rowListeners)) {
			l.entryRowClick(new RowClickEvent(this, row));
		}
	}
}
