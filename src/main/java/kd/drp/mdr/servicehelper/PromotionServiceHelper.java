/*
 * Matches promotions by querying mdr_promotion for the owner and kinds within the validity window,
 * then keeps the rows for the given customer or for all customers. The two public match methods
 * differ only in whether item ranges are loaded. Results can be stored in a static map under a
 * caller's key, read back with getUsablePromotionResult and dropped with
 * removePromotionContextFromCache, so the caller manages how long a key lives.
 */
package kd.drp.mdr.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.common.model.dpm.DetailItemInfo;
import kd.drp.mdr.common.model.dpm.UsablePromotionResult;

/** Promotions (mdr_promotion) of an owner valid now (the end day counts in full) for a customer; results kept under a caller's key. */
public class PromotionServiceHelper {

	/**
	 * Shared by all callers and threads; entries stay until they are removed.
	 */
	private static final Map<String, Set<UsablePromotionResult>> CONTEXTS = new ConcurrentHashMap<>();

	/** The promotions of those kinds, without item ranges; kept under key when keepContext. */
	public static Set<UsablePromotionResult> matchPromotion(String key, Object owner, Object customer, boolean keepContext, String[] kinds) {
		return match(key, owner, customer, keepContext, kinds, false);
	}

	/** As matchPromotion, with each promotion's item ranges. */
	public static Set<UsablePromotionResult> matchAndExecutePromotion(String key, Object owner, Object customer, boolean keepContext, String[] kinds) {
		return match(key, owner, customer, keepContext, kinds, true);
	}

	public static Set<UsablePromotionResult> getUsablePromotionResult(String key) {
		// An unknown or null key gives a new empty set, never null, and that set is not stored.
		Set<UsablePromotionResult> result = key == null ? null : CONTEXTS.get(key);
		return result == null ? new LinkedHashSet<>() : result;
	}

	public static void removePromotionContextFromCache(String key) {
		if (key != null) {
			CONTEXTS.remove(key);
		}
	}

	private static Set<UsablePromotionResult> match(String key, Object owner, Object customer, boolean keepContext, String[] kinds, boolean withItems) {
		Date now = new Date();
		// The start must not be after now, and the end must be on or after today's midnight in the
		// system zone, so a promotion ending at 00:00 today still matches for the rest of the day.
		QFilter filter = new QFilter("owner", "=", owner).and("kind", "in", kinds)
				.and("starttime", "<=", now).and("endtime", ">=", Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()));
		Set<UsablePromotionResult> result = new LinkedHashSet<>();
		for (DynamicObject promotion : QueryServiceHelper.query("mdr_promotion",
				"id,name,customer,starttime,endtime,leftlimitqty", filter.toArray(), "id", 0)) {
			// Customer 0: for all customers.
			String promotionCustomer = String.valueOf(promotion.get("customer"));
			// Example: customer 7 matches rows with customer 7 or 0; ids are compared as text.
			if (!"0".equals(promotionCustomer) && !promotionCustomer.equals(String.valueOf(customer))) {
				continue;
			}
			result.add(new UsablePromotionResult(promotion.getString("name"), (Date) promotion.get("starttime"),
					(Date) promotion.get("endtime"), promotion.getBigDecimal("leftlimitqty"),
					withItems ? getItemRanges(promotion.get("id")) : null));
		}
		if (keepContext) {
			// keepContext needs a non-null key, since the map rejects null keys; an earlier result
			// under the same key is replaced.
			CONTEXTS.put(key, result);
		}
		return result;
	}

	private static Set<DetailItemInfo> getItemRanges(Object promotion) {
		Set<DetailItemInfo> items = new LinkedHashSet<>();
		// Each query row is one item entry read through the itementry aliases, so a promotion gets
		// one DetailItemInfo per entry row.
		for (DynamicObject entry : QueryServiceHelper.query("mdr_promotion",
				"itementry.item as item,itementry.unit as unit,itementry.attr as attr", new QFilter("id", "=", promotion).toArray())) {
			items.add(new DetailItemInfo(entry.get("item"), entry.get("unit"), entry.get("attr")));
		}
		return items;
	}
}
