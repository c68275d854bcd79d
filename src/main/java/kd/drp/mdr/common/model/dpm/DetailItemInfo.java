/*
 * Holds the item, unit and attribute of one promotion item-entry row; only the item is readable,
 * and without an equals override a set keeps rows that are equal in value.
 */
package kd.drp.mdr.common.model.dpm;

/** An item (with unit and attribute) in a promotion's range. */
public class DetailItemInfo {

	private final Object itemid;
	private final Object unitid;
	private final Object attrid;

	public DetailItemInfo(Object itemid, Object unitid, Object attrid) {
		this.itemid = itemid;
		this.unitid = unitid;
		this.attrid = attrid;
	}

	public Object getItemid() {
		return itemid;
	}
}
