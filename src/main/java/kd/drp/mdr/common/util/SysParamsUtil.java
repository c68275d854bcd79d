/*
 * Reads boolean flags from the mdr_sysparam row, queried anew with no filter on each call.
 */
package kd.drp.mdr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** System parameters (mdr_sysparam); an unset flag is false. */
public class SysParamsUtil {

	public static boolean isMergeCartSameItem() {
		return isSet("mergecartsameitem");
	}

	public static boolean isUseWareHouseRule() {
		return isSet("usewarehouserule");
	}

	private static boolean isSet(String param) {
		DynamicObject row = QueryServiceHelper.queryOne("mdr_sysparam", param, new QFilter[0]);
		// Only the text 1 counts as set; a missing row or any other value reads as false.
		return row != null && "1".equals(row.getString(param));
	}
}
