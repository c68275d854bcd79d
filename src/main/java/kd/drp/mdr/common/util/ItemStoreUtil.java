/*
 * Sums usable stock per item and unit from mdr_item_store through an ORM data set grouped on item
 * and measureunit.
 */
package kd.drp.mdr.common.util;

import java.util.Collection;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Stock (mdr_item_store). */
public class ItemStoreUtil {

	/** The owner's stock of the items (of the warehouse when given), summed per item and unit: item, measureunit, usableqty. */
	public static DynamicObjectCollection queryItemsStoreInfoSum(Object owner, Collection<Object> itemIds, Object warehouse, boolean flag) {
		// The owner is matched against the store's customer column. Example: two rows of item 1,
		// unit 2, with usable 3 and 4, yield one row with 7.
		QFilter filter = new QFilter("customer", "=", owner).and("item", "in", itemIds);
		// With no warehouse given, stock from all of the owner's warehouses is summed.
		if (warehouse != null) {
			filter.and("warehouse", "=", warehouse);
		}
		ORM orm = ORM.create();
		// try-with-resources closes the data set once it has been copied into a plain collection.
		try (DataSet store = orm.queryDataSet(ItemStoreUtil.class.getName(), "mdr_item_store", "item,measureunit,usableqty",
				filter.toArray()).groupBy(new String[] { "item", "measureunit" }).sum("usableqty").finish()) {
			return orm.toPlainDynamicObjectCollection(store);
		}
	}
}
