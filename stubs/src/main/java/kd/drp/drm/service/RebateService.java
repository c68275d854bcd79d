// Stand-in for the drm app's rebate service: rebate account balances from drm_rebateaccount.
package kd.drp.drm.service;

import java.math.BigDecimal;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RebateService {
	// Sum of the balances of the pair's accounts; null when the pair has none.
	public static BigDecimal getAccountBalance4Customer(Object owner, Object customer) {
		BigDecimal sum = null;
		for (DynamicObject r : QueryServiceHelper.query("drm_rebateaccount", "balance", new QFilter("owner", "=", owner).and("customer", "=", customer).toArray())) {
			sum = (sum == null ? BigDecimal.ZERO : sum).add(r.getBigDecimal("balance"));
		}
		return sum;
	}
}
