/*
 * Caches item base units under the string form of the item id. The cache is filled in bulk by
 * batchLoad, or one item at a time when getBaseUnitId misses.
 */
package kd.drp.mdr.formplugin;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Base units of items, read in batches and kept for the page. */
public class UnitFormHandler {

	private final Map<String, Object> baseUnits = new HashMap<>();

	public void batchLoad(Collection<Object> itemIds) {
		for (DynamicObject item : QueryServiceHelper.query("mdr_item", "id,baseunit",
				new QFilter("id", "in", itemIds).toArray())) {
			// String keys let Long 5 and Integer 5 share the entry "5".
			baseUnits.put(String.valueOf(item.get("id")), item.get("baseunit"));
		}
	}

	public Object getBaseUnitId(Object itemId) {
		String key = String.valueOf(itemId);
		// A miss loads that item; if mdr_item has no such row the key stays absent, so later calls
		// query again and return null.
		if (!baseUnits.containsKey(key)) {
			batchLoad(Collections.singleton(itemId));
		}
		return baseUnits.get(key);
	}
}
