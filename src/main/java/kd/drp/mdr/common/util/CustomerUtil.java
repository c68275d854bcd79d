/*
 * Answers owner-customer questions from mdr_authorize: which owners serve a customer, whether a
 * pair is authorised, and the pair's row. isAuthRelation is a non-null check on getAuthBizInfo.
 */
package kd.drp.mdr.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Owner-customer authorisations (mdr_authorize). */
public class CustomerUtil {

	/** The owners authorised to supply the customer; never null. */
	public static List<Object> getAuthOwnerIDs(Object customer) {
		List<Object> ids = new ArrayList<>();
		// A null customer returns the empty list without querying.
		if (customer == null) {
			return ids;
		}
		// Rows come ordered by id, so the owners keep that order, and an owner that appears in two
		// rows is listed twice.
		for (DynamicObject row : QueryServiceHelper.query("mdr_authorize", "id,owner",
				new QFilter("customer", "=", customer).toArray(), "id", 0)) {
			ids.add(row.get("owner"));
		}
		return ids;
	}

	public static boolean isAuthRelation(Object owner, Object customer) {
		return getAuthBizInfo(owner, customer) != null;
	}

	/** The authorisation row; its parentinvtype says how stock shows. Null when none. */
	public static DynamicObject getAuthBizInfo(Object owner, Object customer) {
		return QueryServiceHelper.queryOne("mdr_authorize", "id,owner,customer,parentinvtype",
				new QFilter("owner", "=", owner).and("customer", "=", customer).toArray());
	}
}
