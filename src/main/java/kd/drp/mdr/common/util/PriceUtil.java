/*
 * Prices a quantity from one mdr_itemprice row matched on all five keys.
 */
package kd.drp.mdr.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Item prices (mdr_itemprice). */
public class PriceUtil {

	/** The price of qty under the price row of owner, customer, item, unit and attribute; null when none. */
	public static BigDecimal getItemPrice(Object owner, Object customer, Object item, Object unit, Object attr, BigDecimal qty) {
		QFilter filter = new QFilter("owner", "=", owner).and("customer", "=", customer).and("item", "=", item)
				.and("unit", "=", unit).and("attr", "=", attr == null ? 0L : attr);
		DynamicObject row = QueryServiceHelper.queryOne("mdr_itemprice", "price", filter.toArray());
		// Example: price 2.50 and qty 4 give 10.00, so the result is the line amount and not the
		// unit price; a null qty throws.
		return row == null ? null : row.getBigDecimal("price").multiply(qty);
	}
}
