/*
 * Drives the mobile home page that the main index opens for user 1, and checks its item tabs,
 * search, top-seller ranking, carousel, header notice, add-to-cart merging and notice list. Every
 * test starts from home(), which goes through Pages.index, so each test reloads the example data
 * and signs in again, and saves made by one test never reach another. The helpers build the
 * attribute chooser's return (addChosen), read cart rows of item 1001 for owner 201 (cart) and
 * rebuild the date range that promotion text is expected to contain (span).
 */
package kd.drp.dma.formplugin;

import static kd.drp.dma.formplugin.Pages.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The home page: item tabs, search, top sellers, carousel, header notice, add to cart, notices. */
class HomePageTest {

	/**
	 * Returns the home form that the index opened after the chooser's commit; if the index has not
	 * opened it, child gives null and the first assertion throws.
	 */
	private static MobileFormView home() {
		return child(index(), "dma_homepage");
	}

	@Test
	void itemTabsShowPriceStockAndPromotionTextOnlyForAnAuthorisedPair() {
		MobileFormView home = home();
		// The default tab lists these three items in this order, and each stock cell gives either
		// an in-stock text with the usable quantity or an out-of-stock text.
		assertEquals(Arrays.asList("Green Tea", "Oolong Tea", "Black Coffee"), column(home, "billlistap", "name"));
		assertEquals(Arrays.asList("有货（库存8）", "无货", "有货（库存5）"), column(home, "billlistap", "storeinfo"));
		// The new-item tab narrows the list to one item and shows the allitem control, and the
		// later click on allitem hides it again.
		home.click("newitem");
		assertTrue(home.isVisible("allitem"));
		assertEquals(Arrays.asList("Green Tea"), column(home, "billlistap", "name"));
		home.click("promotion");
		List<Object> texts = column(home, "billlistap", "promotioninfo");
		assertEquals(Arrays.asList("Oolong Tea", "Black Coffee"), column(home, "billlistap", "name"));
		// Oolong Tea has two promotions and Black Coffee one. Each part is a name, its date span
		// and a separator, and a remaining quantity appears only for the promotion that has a
		// limit. For example, span(-10, 20) is the range from 10 days ago to 20 days ahead.
		assertEquals("Spring Sale：" + span(-10, 20) + "，剩余数量：100\nEast Special：" + span(-5, 5) + "，", texts.get(0));
		assertEquals("East Special：" + span(-5, 5) + "，", texts.get(1));
		home.click("allitem");
		assertFalse(home.isVisible("allitem"));
		// Owner 102 is not authorised for this customer, so the list empties instead of showing
		// prices and stock.
		home.edit("owner", 102L);
		assertTrue(column(home, "billlistap", "name").isEmpty());

		// The warehouse chosen in the chooser gives the stock from the first display on.
		DynamicObject store = BusinessDataServiceHelper.newDynamicObject("mdr_item_store");
		store.set("customer", 101L);
		store.set("item", 1001L);
		store.set("warehouse", 302L);
		store.set("measureunit", 1L);
		store.set("usableqty", 30);
		SaveServiceHelper.save(store.getDataEntityType(), new Object[] { store });
		// No signIn here: the index opens in the session and data left by home(), plus the stock
		// row saved above.
		MobileFormView index = open("mdr_mobileindex");
		MobileFormView chooser = child(index, "dma_changecustomer");
		chooser.edit("warehouse", 302L);
		chooser.click("commit");
		assertEquals("有货（库存30）", column(child(index, "dma_homepage"), "billlistap", "storeinfo").get(0));
		// Opened again as a change, a commit of another warehouse alone changes the stock shown.
		FormShowParameter change = index.getShownForms().get(0);
		change.getCustomParams().remove("isInit");
		index.showForm(change);
		chooser = child(index, "dma_changecustomer");
		chooser.edit("warehouse", 301L);
		chooser.click("commit");
		// Warehouse 301 gives back the 8 seen in the default list, which shows that the warehouse
		// alone decides the stock figure.
		assertEquals("有货（库存8）", column(child(index, "dma_homepage"), "billlistap", "storeinfo").get(0));
	}

	@Test
	void searchMatchesNameOrSearchKeyAndKeepsSaleControl() {
		MobileFormView home = home();
		// LVCHA is not in any item name, so Green Tea matches through its search key. The hint
		// label repeats the term, and itemlisttype switches to searchresult.
		home.search("search", "LVCHA");
		assertEquals(Arrays.asList("Green Tea"), column(home, "billlistap", "name"));
		assertEquals("以下是 \"LVCHA\" 的搜索结果", text(home, "searchhint"));
		assertEquals("searchresult", home.getModel().getValue("itemlisttype"));
		home.search("search", "milk");
		assertTrue(column(home, "billlistap", "name").isEmpty());
	}

	@Test
	void hotSaleAndBuyAgainRankItemsOnSaleByQuantity() {
		MobileFormView home = home();
		// The hot-sale tab hides the item list and fills the topsaleitem entry, ranked 1 to 3 by
		// quantity sold from highest to lowest (45, 25, 7).
		home.click("hotsale");
		assertFalse(home.isVisible("itemlist"));
		assertEquals(Arrays.asList(1, 2, 3), entry(home, "topsaleitem", "topsalerank"));
		assertEquals(Arrays.asList("热销 45 Piece", "热销 25 Piece", "热销 7 Piece"), entry(home, "topsaleitem", "topitemsales"));
		// compareTo is used so that the price 8 in row 2 matches whatever its scale is.
		assertEquals(0, new BigDecimal("8").compareTo((BigDecimal) home.getModel().getValue("topprice", 2)));
		// Buy-again ranks the same entry by the quantities already bought (25, 7, 5), not by
		// quantities sold.
		home.click("buyagain");
		assertEquals(Arrays.asList("已购 25 Piece", "已购 7 Piece", "已购 5 Piece"), entry(home, "topsaleitem", "topitemsales"));
	}

	@Test
	void carouselShowsTheOwnersAdsAndTheHeaderTheLatestNotice() {
		MobileFormView home = home();
		// The last client call is the carousel update. Index 1 holds the method name, and the
		// first element of the argument array at index 2 holds the owner's image paths.
		Object[] call = home.getClientCalls().get(home.getClientCalls().size() - 1);
		assertEquals("updatecarousel", call[1]);
		assertArrayEquals(new String[] { "http://localhost:8080/images/ad/banner1.png", "http://localhost:8080/images/ad/banner2.png" },
				(String[]) ((Object[]) call[2])[0]);
		assertEquals("Holiday schedule", text(home, "headerinfo"));
		// User 2 has no notice to show, so the header shows the empty-message text.
		signIn(2);
		assertEquals("暂无消息", text(child(open("mdr_mobileindex"), "dma_homepage"), "headerinfo"));
	}

	@Test
	void addToCartMergesWithARowOfTheSamePriceElseAddsARow() {
		MobileFormView home = home();
		// The first list row is Green Tea; the chooser that this opens is then answered as item
		// 1001 at 12.5.
		home.selectListRow("billlistap", 0);
		home.click("addtoshoppingcart");
		addChosen(home, "12.5");
		// Three pieces are added, yet there is still one row and it holds 5: the pieces merged
		// into a row of the same price that already held 2.
		assertEquals(1, cart("qty").size());
		assertEquals(5, ((BigDecimal) cart("qty").get(0)).intValue());
		home.click("hotsale");
		// The second top-sale row opens the attribute chooser for item 1001. Its price of 11
		// differs from the existing row, so a second row is added.
		home.clickEntryRow("topsaleitem", 1);
		assertEquals(1001L, child(home, "mdr_mobchooseitemattr").getFormShowParameter().getCustomParam("itemid"));
		addChosen(home, "11");
		assertEquals(2, cart("qty").size());
		assertTrue(home.getMessages().contains("success: 添加购物车成功"));
	}

	@Test
	void noticeListShowsEveryNoticeAndItsSearchFiltersByTitle() {
		MobileFormView home = home();
		home.click("notice");
		MobileFormView notices = child(home, "dma_notice");
		assertEquals(3, column(notices, "billlistap", "title").size());
		notices.search("noticesearch", "holiday");
		assertEquals(Arrays.asList("Holiday schedule"), column(notices, "billlistap", "title"));
		// A search term of only a space shows all three notices again, the same as no filter.
		notices.search("noticesearch", " ");
		assertEquals(3, column(notices, "billlistap", "title").size());
	}

	/** The attribute chooser (a form of another module) returns three pieces of item 1001. */
	private static void addChosen(MobileFormView home, String price) {
		// The chooser must have been opened by the click just before, or child gives null and this
		// throws.
		MobileFormView chooser = child(home, "mdr_mobchooseitemattr");
		Map<String, Object> chosen = new HashMap<>();
		chosen.put("itemid", 1001L);
		chosen.put("customerid", 201L);
		chosen.put("ownerid", 101L);
		chosen.put("unitid", 1L);
		chosen.put("price", new BigDecimal(price));
		chosen.put("qty", new BigDecimal(3));
		chooser.returnDataToParent(chosen);
		chooser.close();
	}

	/**
	 * The cart's owner field holds the customer id 201 here; the rows come back in query order.
	 */
	private static List<Object> cart(String field) {
		QFilter filter = new QFilter("item", "=", 1001L).and("owner", "=", 201L);
		return QueryServiceHelper.query("mdr_shopping_cart", field, filter.toArray()).stream()
				.map((DynamicObject row) -> row.get(field)).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Formats today plus from days and today plus to days as yyyy/MM/dd, joined by a hyphen. The
	 * second add moves by to minus from because the calendar has already moved; for example,
	 * span(-5, 5) moves by -5 and then by +10.
	 */
	private static String span(int from, int to) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, from);
		String start = format.format(c.getTime());
		c.add(Calendar.DATE, to - from);
		return start + "-" + format.format(c.getTime());
	}
}
