/*
 * Builds a filter that leaves out the items an owner-customer pair may not buy. It queries
 * mdr_itemsalecontrol once per pair and keeps the ids, comma-joined, in the page cache.
 */
package kd.drp.mdr.common.itemcontrol;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Items a customer may not buy from an owner (mdr_itemsalecontrol). */
public class ItemSaleControlUtil {

	/** A filter on item id leaving out the controlled items; their ids are kept in the page cache per pair. */
	public static QFilter getItemFilterUsePageCache(Object owner, Object customer, IPageCache pageCache) {
		// Key example: owner 5 and customer 9 give itemsalecontrol_5_9.
		String key = "itemsalecontrol_" + owner + "_" + customer;
		String cached = pageCache.get(key);
		if (cached == null) {
			StringBuilder ids = new StringBuilder();
			for (DynamicObject row : QueryServiceHelper.query("mdr_itemsalecontrol", "item",
					new QFilter("owner", "=", owner).and("customer", "=", customer).toArray())) {
				ids.append(row.get("item")).append(',');
			}
			// Ids 3 and 7 are cached as "3,7,". With no rows the empty string is cached, so the
			// query is not repeated; it splits into one empty piece that is skipped below, leaving
			// a not-in on an empty list.
			cached = ids.toString();
			pageCache.put(key, cached);
		}
		List<Long> ids = new ArrayList<>();
		for (String id : cached.split(",")) {
			if (!id.isEmpty()) {
				ids.add(Long.valueOf(id));
			}
		}
		return new QFilter("id", "not in", ids);
	}
}
