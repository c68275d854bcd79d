/*
 * Reads one mdr_balance row for an owner and customer pair.
 */
package kd.drp.mdr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Balances (mdr_balance). */
public class BalanceUtil {

	/** The owner and customer's balance row (balance, occupied, usable); null when none. */
	public static DynamicObject getBalanceInfo(Object owner, Object customer, boolean flag) {
		// Only balance, occupied and usable are selected, so no other field is present on the
		// returned row.
		return QueryServiceHelper.queryOne("mdr_balance", "balance,occupied,usable",
				new QFilter("owner", "=", owner).and("customer", "=", customer).toArray());
	}
}
