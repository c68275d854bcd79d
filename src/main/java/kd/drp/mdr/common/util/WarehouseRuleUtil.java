/*
 * Returns lists of warehouse ids: from mdr_warehouserule for an owner-customer pair, and from
 * mdr_warehouse for a channel. Both go through ids, which collects one field of every matching
 * row.
 */
package kd.drp.mdr.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Warehouses of channels and warehouse rules. */
public class WarehouseRuleUtil {

	/** The warehouses the warehouse rules give the owner and customer. */
	public static List<Object> getWarehouseList(Object owner, Object customer) {
		return ids("mdr_warehouserule", "warehouse", new QFilter("owner", "=", owner).and("customer", "=", customer));
	}

	/** The channel's warehouses. */
	public static List<Object> queryWarehouse(Object channel) {
		return ids("mdr_warehouse", "id", new QFilter("owner", "=", channel));
	}

	/**
	 * Rows come in query order with duplicates kept; no matches give an empty list.
	 */
	private static List<Object> ids(String entity, String field, QFilter filter) {
		List<Object> ids = new ArrayList<>();
		for (DynamicObject row : QueryServiceHelper.query(entity, field, filter.toArray())) {
			ids.add(row.get(field));
		}
		return ids;
	}
}
