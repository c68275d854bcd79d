/*
 * Looks up an item's defaultattr in mdr_item.
 */
package kd.drp.mdr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Item attributes. */
public class ItemAttrUtil {

	/** The item's default attribute, 0 when none. */
	public static Object getDefaultAttrId(Object item) {
		DynamicObject row = QueryServiceHelper.queryOne("mdr_item", "defaultattr", new QFilter("id", "=", item).toArray());
		// An unknown item gives 0L; a row that is found returns its column as stored.
		return row == null ? 0L : row.get("defaultattr");
	}
}
