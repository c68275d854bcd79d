/*
 * Calls the price, promotion, sale-control, authorisation, balance and channel helpers directly,
 * without forms. Before each test the example data is reloaded and user 1 signed in, so the
 * promotion and control rows saved in one test are gone in the next.
 */
package kd.drp.mdr;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mdr.common.itemcontrol.ItemSaleControlUtil;
import kd.drp.mdr.common.model.dpm.DetailItemInfo;
import kd.drp.mdr.common.model.dpm.UsablePromotionResult;
import kd.drp.mdr.common.util.BalanceUtil;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.PriceUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.servicehelper.PromotionServiceHelper;

/** The rules the pages rest on: prices, promotions, sale control, authorisation, balances, channels. */
class ProductRulesTest {

	@BeforeEach
	void load() {
		MemoryDatabase.load(Paths.get("example/data"));
		UserServiceHelper.signIn(1L);
	}

	@Test
	void priceIsThatOfTheExactRowTimesTheQuantityElseNull() {
		// The price row of 12.5 times 3 gives 37.5. Unit 2, a fifth argument of 5, or the pair 203
		// and 1002 has no exact row, so each returns null.
		assertEquals(0, new BigDecimal("37.5").compareTo(PriceUtil.getItemPrice(101L, 201L, 1001L, 1L, 0L, new BigDecimal(3))));
		assertNull(PriceUtil.getItemPrice(101L, 201L, 1001L, 2L, 0L, BigDecimal.ONE));
		assertNull(PriceUtil.getItemPrice(101L, 201L, 1001L, 1L, 5L, BigDecimal.ONE));
		assertNull(PriceUtil.getItemPrice(101L, 203L, 1002L, 1L, 0L, BigDecimal.ONE));
	}

	@Test
	void promotionsMatchOwnerKindValidityAndCustomerAndStayCachedUnderTheirKey() {
		// Each match is kept under its key. Kind C gives Spring Sale plus a customer-specific
		// promotion, kind A gives Member Day, and owner 102 gives nothing.
		assertEquals(Arrays.asList("Spring Sale", "East Special"), names(PromotionServiceHelper.matchPromotion("k1", 101L, 201L, true, new String[] { "C" })));
		assertEquals(Arrays.asList("Spring Sale", "West Special"), names(PromotionServiceHelper.matchPromotion("k2", 101L, 202L, true, new String[] { "C" })));
		assertEquals(Arrays.asList("Member Day"), names(PromotionServiceHelper.matchPromotion("k3", 101L, 201L, true, new String[] { "A" })));
		assertTrue(PromotionServiceHelper.matchPromotion("k4", 102L, 201L, true, new String[] { "C" }).isEmpty());
		// Matching alone leaves item ranges null, and the result can be read back under k1 without
		// matching again.
		assertNull(PromotionServiceHelper.getUsablePromotionResult("k1").iterator().next().getItemRanges());
		assertEquals(Arrays.asList("Spring Sale", "East Special"), names(PromotionServiceHelper.getUsablePromotionResult("k1")));

		// Matching and executing fills the ranges: East Special covers items 1002 and 1003 and has
		// a remaining limit of 0.
		Set<UsablePromotionResult> executed = PromotionServiceHelper.matchAndExecutePromotion("k5", 101L, 201L, true, new String[] { "C" });
		UsablePromotionResult east = executed.stream().filter(r -> r.getName().equals("East Special")).findFirst().get();
		assertEquals(Arrays.asList(1002L, 1003L), east.getItemRanges().stream().map(DetailItemInfo::getItemid).sorted().collect(Collectors.toList()));
		assertEquals(0, BigDecimal.ZERO.compareTo(east.getLeftLimitqty()));
		PromotionServiceHelper.removePromotionContextFromCache("k5");
		// A null key is accepted without throwing, and k5 is empty once it has been removed.
		PromotionServiceHelper.removePromotionContextFromCache(null);
		assertTrue(PromotionServiceHelper.getUsablePromotionResult("k5").isEmpty());

		// The end day counts in full: a promotion ending today is kept, one that ended yesterday is not.
		for (int end = -1; end <= 0; end++) {
			DynamicObject promotion = BusinessDataServiceHelper.newDynamicObject("mdr_promotion");
			promotion.set("name", end == 0 ? "Last Day" : "Ended Yesterday");
			promotion.set("owner", 101L);
			promotion.set("kind", "A");
			promotion.set("starttime", Date.from(LocalDate.now().plusDays(end - 3).atStartOfDay(ZoneId.systemDefault()).toInstant()));
			promotion.set("endtime", Date.from(LocalDate.now().plusDays(end).atStartOfDay(ZoneId.systemDefault()).toInstant()));
			SaveServiceHelper.save(promotion.getDataEntityType(), new Object[] { promotion });
		}
		assertEquals(Arrays.asList("Member Day", "Last Day"), names(PromotionServiceHelper.matchPromotion("k6", 101L, 201L, false, new String[] { "A" })));
	}

	@Test
	void saleControlLeavesOutThePairsItemsAndAsksTheDatabaseOncePerPage() {
		Map<String, String> map = new HashMap<>();
		// A page cache backed by a map lets the test clear it and watch whether the database is
		// asked again.
		IPageCache cache = new IPageCache() {
			public String get(String key) { return map.get(key); }
			public void put(String key, String value) { map.put(key, value); }
		};
		// Sale control leaves four items for customer 201 and five for 202.
		assertEquals(Arrays.asList(1001L, 1002L, 1003L, 1004L), items(ItemSaleControlUtil.getItemFilterUsePageCache(101L, 201L, cache)));
		assertEquals(5, items(ItemSaleControlUtil.getItemFilterUsePageCache(101L, 202L, cache)).size());
		DynamicObject control = BusinessDataServiceHelper.newDynamicObject("mdr_itemsalecontrol");
		control.set("owner", 101L);
		control.set("customer", 201L);
		control.set("item", 1001L);
		SaveServiceHelper.save(control.getDataEntityType(), new Object[] { control });
		// The new control row does not show while the cached filter for the pair is reused; once
		// the map is cleared, the database is asked again and item 1001 drops out.
		assertEquals(4, items(ItemSaleControlUtil.getItemFilterUsePageCache(101L, 201L, cache)).size());
		map.clear();
		assertEquals(3, items(ItemSaleControlUtil.getItemFilterUsePageCache(101L, 201L, cache)).size());
	}

	@Test
	void authorisationBalancesAndChannelsComeFromThePairsRows() {
		// Customer 202 is authorised under owner 101, while 101 used as a customer has no owners.
		assertEquals(Arrays.asList(101L), CustomerUtil.getAuthOwnerIDs(202L));
		assertTrue(CustomerUtil.getAuthOwnerIDs(101L).isEmpty());
		assertTrue(CustomerUtil.isAuthRelation(101L, 201L));
		assertFalse(CustomerUtil.isAuthRelation(102L, 201L));
		assertEquals("1", CustomerUtil.getAuthBizInfo(101L, 202L).getString("parentinvtype"));
		assertEquals(0, new BigDecimal(3800).compareTo(BalanceUtil.getBalanceInfo(101L, 201L, true).getBigDecimal("usable")));
		// The pair 101 and 202 has no balance row, so the result is null instead of zero.
		assertNull(BalanceUtil.getBalanceInfo(101L, 202L, true));
		// User 1's channels are 201 and 202, with 201 as default; user 3 has none, and the default
		// is null.
		assertEquals(Arrays.asList(201L, 202L), UserUtil.getOwnerIDs());
		assertEquals(201L, UserUtil.getDefaultOwnerID());
		UserServiceHelper.signIn(3L);
		assertTrue(UserUtil.getOwnerIDs().isEmpty());
		assertNull(UserUtil.getDefaultOwnerID());
	}

	private static List<String> names(Set<UsablePromotionResult> results) {
		return results.stream().map(UsablePromotionResult::getName).collect(Collectors.toList());
	}

	/**
	 * Runs the filter against mdr_item and returns the ids in query order.
	 */
	private static List<Object> items(QFilter filter) {
		return QueryServiceHelper.query("mdr_item", "id", new QFilter[] { filter }).stream().map(r -> r.get("id")).collect(Collectors.toList());
	}
}
