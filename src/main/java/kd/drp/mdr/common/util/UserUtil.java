/*
 * Lists the signed-in user's channels from mdr_customeruser, whose customer column holds the
 * channel id. Both public lookups share one query ordered by id.
 */
package kd.drp.mdr.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/** The signed-in user and the channels (mdr_customer) it belongs to. */
public class UserUtil {

	public static Object getUserID() {
		return UserServiceHelper.getCurrentUserId();
	}

	/** The user's channels in the order of their relation rows; empty when none. */
	public static List<Object> getOwnerIDs() {
		List<Object> ids = new ArrayList<>();
		for (DynamicObject row : queryUserChannels()) {
			ids.add(row.get("customer"));
		}
		return ids;
	}

	/** The user's default channel, else the first one, else null. */
	public static Object getDefaultOwnerID() {
		DynamicObjectCollection rows = queryUserChannels();
		for (DynamicObject row : rows) {
			// The first row flagged 1 wins, so if two rows are defaults, the one with the lower id
			// is returned.
			if ("1".equals(row.getString("isdefault"))) {
				return row.get("customer");
			}
		}
		// With no default flag, the lowest-id channel is used; a user with no rows gets null.
		return rows.isEmpty() ? null : rows.get(0).get("customer");
	}

	private static DynamicObjectCollection queryUserChannels() {
		// The filter takes the current user id at call time, so results follow whoever is signed
		// in.
		return QueryServiceHelper.query("mdr_customeruser", "id,customer,isdefault",
				new QFilter("user", "=", getUserID()).toArray(), "id", 0);
	}
}
