// Stand-in for the host platform: an item of a combo box.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
	private final String value;
	/**
	 * This stub drops the caption, while the platform item keeps it.
	 */
	public ComboItem(LocaleString caption, String value) { this.value = value; }
	public String getValue() { return value; }
}
