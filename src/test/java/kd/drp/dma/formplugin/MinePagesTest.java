/*
 * Tests the mine page and the pages it opens: the cart's order step, promotions, monthly balances,
 * addresses, receipts and stock. YEAR and MONTH are fixed when the class loads, and several
 * expectations depend on the date of the run: how many months the balance shows, whether a
 * previous month exists, and where a date 400 days back falls. Most tests reach their page through
 * mine(index()), so each gets fresh example data for user 1 with customer 201 and owner 101.
 */
package kd.drp.dma.formplugin;

import static kd.drp.dma.formplugin.Pages.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Image;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.dma.formplugin.mine.MyItemStoreMobPlugin;

/** The "mine" page and the pages it opens: cart order, promotions, balances, addresses, receipts, stock. */
class MinePagesTest {

	/**
	 * MONTH is one-based because Calendar.MONTH counts from 0; for example, in March it is 3.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;

	/**
	 * Clicks the bottom-bar tab and returns the page it opened. The index must be in the state
	 * that Pages.index leaves it in.
	 */
	private static MobileFormView mine(MobileFormView index) {
		index.click("mbaritemap_my");
		return child(index, "dma_mobmine");
	}

	@Test
	void mineShowsUserCountsAndAmountsAndTellsWhenTheRebateServiceFails() {
		MobileFormView index = index();
		MobileFormView mine = mine(index);
		assertEquals("photo/lilei.png", mine.<Image>getControl("userphoto").getUrl());
		// The order is name, phone, four order counts, unpaid amount, prepayment, rebate and loan
		// balance. Amounts appear with two decimals and grouping, while a zero appears as a plain
		// 0.
		assertEquals(Arrays.asList("Li Lei", "13800000001", "1", "2", "2", "3", "750.50", "可用 3,800.00", "可用 450.50", "可用 0"),
				Arrays.asList(text(mine, "username"), text(mine, "usertel"), text(mine, "submitorder"), text(mine, "unpaidorder"),
						text(mine, "unreceiveorder"), text(mine, "unshipoder"), text(mine, "unpaidamount"),
						text(mine, "precollection"), text(mine, "rebateamount"), text(mine, "loanbalance")));
		assertTrue(mine.getMessages().isEmpty());
		// Customer 202 has an unpaid amount of 100, the rebate falls back to 0 and the page
		// reports that the rebate service failed.
		mine.edit("customer", 202L);
		assertEquals("100.00", text(mine, "unpaidamount"));
		assertEquals("可用 0", text(mine, "rebateamount"));
		assertTrue(mine.getMessages().contains("error: 返利服务暂不可用，请稍后重试"));
	}

	@Test
	void cartOrderSendsTheQualifyingRowsAndAmountElseShowsTheError() {
		MobileFormView index = index();
		index.click("mbaritemap_shoppingcart");
		MobileFormView cart = child(index, "dma_shoppingcart_moblist");
		// The cart lists rows 1 to 4, but gotoorder sends only rows 1 and 2 as cartList, with
		// their total of 55, to a new purchase order.
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), column(cart, "billlistap", "id"));
		cart.click("gotoorder");
		FormShowParameter order = cart.getShownForms().get(0);
		assertEquals("dpa_purorder_mob", order.getFormId());
		assertEquals(OperationStatus.ADDNEW, ((MobileBillShowParameter) order).getStatus());
		assertEquals(Arrays.asList(1L, 2L), order.getCustomParam("cartList"));
		assertEquals(0, new BigDecimal("55").compareTo((BigDecimal) order.getCustomParam("amount")));

		// Customer 203's cart has no row that qualifies, so nothing opens and an error is shown
		// instead.
		signIn(2);
		cart = open("dma_shoppingcart_moblist", "customerid", 203L, "ownerid", 101L);
		cart.click("gotoorder");
		assertTrue(cart.getShownForms().isEmpty());
		assertTrue(cart.getMessages().contains("error: 购物车中没有商品或商品已失效。"));
	}

	@Test
	void promotionsListThePairsValidPromotions() {
		MobileFormView mine = mine(index());
		mine.click("promotioninfo");
		MobileFormView promotions = child(mine, "dma_promotionevent_mobile");
		// These are the two promotions from the home page's Oolong Tea text, and the first has the
		// limit quantity of 100.
		assertEquals(Arrays.asList("Spring Sale", "East Special"), entry(promotions, "entryentity", "policyname"));
		assertEquals(0, new BigDecimal(100).compareTo((BigDecimal) promotions.getModel().getValue("limitqty", 0)));
	}

	@Test
	void myBalanceShowsMonthsWithInAndOutSumsAndOpensAMonth() {
		MobileFormView mine = mine(index());
		mine.click("precollection");
		MobileFormView balance = child(mine, "dma_mybalance");
		// The usable amount matches the 3,800 prepayment shown on the mine page.
		assertEquals(0, new BigDecimal(3800).compareTo((BigDecimal) balance.getModel().getValue("usableamount")));
		// The year combo offers the current year and the two before it, newest first.
		assertEquals(Arrays.asList(String.valueOf(YEAR), String.valueOf(YEAR - 1), String.valueOf(YEAR - 2)),
				balance.<ComboEdit>getControl("year").getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
		// The current year has one row per month so far, newest first, so row 0 is the current
		// month with its label.
		assertEquals(MONTH, entry(balance, "entryentity", "entrymonth").size());
		assertEquals(MONTH + "月", balance.getModel().getValue("entrymonth", 0));
		assertEquals(0, new BigDecimal(1300).compareTo((BigDecimal) balance.getModel().getValue("inamount", 0)));
		// Outflows are stored as negative sums.
		assertEquals(0, new BigDecimal(-200).compareTo((BigDecimal) balance.getModel().getValue("outamount", 0)));
		// Row 1 is the previous month and exists only after January. Its balance is 3,900.
		if (MONTH > 1) {
			assertEquals(0, new BigDecimal(3900).compareTo((BigDecimal) balance.getModel().getValue("entrybalance", 1)));
		}
		// Focusing row 0 before clicking vector sends that row's month, as strings, with the pair
		// to the month page.
		balance.focusEntryRow("entryentity", 0);
		balance.click("vector");
		Map<String, Object> params = balance.getShownForms().get(0).getCustomParams();
		assertEquals(Arrays.asList(101L, 201L, String.valueOf(YEAR), String.valueOf(MONTH)),
				Arrays.asList(params.get("ownerid"), params.get("customerid"), params.get("year"), params.get("month")));

		// A past year always shows all 12 months.
		balance.edit("year", String.valueOf(YEAR - 1));
		assertEquals(12, entry(balance, "entryentity", "entrymonth").size());
		// The expected in-sum of 500 holds only when the date 400 days before today falls in the
		// previous year; otherwise that year's in-sum is 0.
		Calendar old = Calendar.getInstance();
		old.add(Calendar.DATE, -400);
		BigDecimal in = BigDecimal.ZERO;
		for (Object amount : entry(balance, "entryentity", "inamount")) {
			in = in.add((BigDecimal) amount);
		}
		assertEquals(old.get(Calendar.YEAR) == YEAR - 1 ? 500 : 0, in.intValue());
	}

	@Test
	void monthListsSplitTheMonthsBillsBySign() {
		signIn(1);
		MobileFormView month = open("dma_monthbalance", "ownerid", 101L, "customerid", 201L, "year", String.valueOf(YEAR),
				"month", String.valueOf(MONTH));
		// The all list holds every bill of the month, and the in and out lists split them by the
		// sign of the amount.
		assertEquals(Arrays.asList("RB001", "RB002", "RB003"), column(month, "alllist", "billno"));
		assertEquals(Arrays.asList("RB001", "RB003"), column(month, "inlist", "billno"));
		assertEquals(Arrays.asList("RB002"), column(month, "outlist", "billno"));

		// A bill approved at midnight on the 1st is in its own month, not in the month before.
		Calendar first = Calendar.getInstance();
		// Calendar months count from 0, so MONTH - 1 gives midnight on the 1st of the current
		// month. Clearing the milliseconds makes the time fall exactly on the boundary.
		first.set(YEAR, MONTH - 1, 1, 0, 0, 0);
		first.set(Calendar.MILLISECOND, 0);
		DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("mdr_money_receivingbill");
		bill.set("billno", "RB007");
		bill.set("owner", 101L);
		bill.set("contactscustomer", 201L);
		bill.set("receivingtype", "0");
		bill.set("status", "C");
		// A positive amount puts the bill in the in list.
		bill.set("amount", BigDecimal.TEN);
		bill.set("approvetime", first.getTime());
		SaveServiceHelper.save(bill.getDataEntityType(), new Object[] { bill });
		month = open("dma_monthbalance", "ownerid", 101L, "customerid", 201L, "year", String.valueOf(YEAR),
				"month", String.valueOf(MONTH));
		assertEquals(Arrays.asList("RB001", "RB002", "RB003", "RB007"), column(month, "alllist", "billno"));
		assertEquals(Arrays.asList("RB001", "RB003", "RB007"), column(month, "inlist", "billno"));
		// Going one month back rolls the year over in January. That month's list is empty, so the
		// midnight bill is not counted before its own month.
		first.add(Calendar.MONTH, -1);
		month = open("dma_monthbalance", "ownerid", 101L, "customerid", 201L, "year", String.valueOf(first.get(Calendar.YEAR)),
				"month", String.valueOf(first.get(Calendar.MONTH) + 1));
		assertEquals(Arrays.asList(), column(month, "alllist", "billno"));
	}

	@Test
	void addressesAndReceiptsLabelTheDefaultDeleteAfterYesAndPickInF7Mode() {
		// The same checks run for addresses and for receipts, each with the column that carries
		// its default label.
		checkList("mdr_myaddress_mob", "mdr_customer_address", "number", "默认地址");
		checkList("mdr_myreceipt_mobile", "mdr_receipt", "remark", "默认发票");
	}

	private static void checkList(String form, String entity, String label, String defaultText) {
		// Each call builds its own index, so the example data is reloaded and the delete made for
		// addresses does not affect receipts.
		MobileFormView mine = mine(index());
		mine.click(form.startsWith("mdr_myaddress") ? "myaddress" : "myreceipt");
		MobileFormView list = child(mine, form);
		// Row 0 is the default, and the second row's label column is blank.
		assertEquals(Arrays.asList(defaultText, ""), column(list, "billlistap", label));
		// With no row selected, edit and delete ask for one and neither opens a form nor a confirm.
		list.click("edit");
		list.click("delete");
		assertTrue(list.getShownForms().isEmpty());
		assertEquals(2, list.getMessages().stream().filter(m -> m.startsWith("error: 请先选择")).count());
		// The second row has primary key 2, so edit opens that record.
		list.selectListRow("billlistap", 1);
		list.click("edit");
		assertEquals(2L, ((MobileBaseShowParameter) list.getShownForms().get(0)).getPkId());
		list.click("delete");
		// Answering No keeps both rows. Answering Yes removes the row from the list and the record
		// from the database.
		list.answerConfirm(MessageBoxResult.No);
		assertEquals(2, column(list, "billlistap", label).size());
		list.click("delete");
		list.answerConfirm(MessageBoxResult.Yes);
		assertEquals(Arrays.asList(defaultText), column(list, "billlistap", label));
		assertNull(BusinessDataServiceHelper.loadSingle(2L, entity));

		// With isf7 set, clicking a row closes the list and returns that row's key instead of
		// opening it.
		MobileFormView f7 = open(form, "customerid", 201L, "isf7", "true");
		f7.clickListRow("billlistap", 0);
		assertTrue(f7.isClosed());
		assertEquals(1L, f7.getReturnData());
	}

	@Test
	void myStockShowsUsableQuantitiesSearchesAndFormatsListCells() {
		MobileFormView mine = mine(index());
		mine.click("mystore");
		MobileFormView stock = child(mine, "mdr_mystore_mob");
		// An item with no stock shows the out-of-stock text and a blank quantity.
		assertEquals(Arrays.asList("有货：", "无货"), entry(stock, "entryentity", "hasstore"));
		assertEquals(Arrays.asList("15", ""), entry(stock, "entryentity", "store"));
		stock.search("search", "WULONG");
		assertEquals(Arrays.asList("无货"), entry(stock, "entryentity", "hasstore"));

		// The row has no entity type and is passed straight to the plugin's formatting, with no
		// form involved.
		DynamicObject row = new DynamicObject(null);
		row.set("qty", new BigDecimal("10.00"));
		row.set("orderqty", new BigDecimal(2));
		// The usable quantity is qty minus orderqty, 10.00 - 2, and it is shown as 8 without
		// trailing zeros.
		assertEquals("8", format(row, "usableqty"));
		assertEquals("有货：", format(row, "customer.name"));
		// With orderqty at 10 nothing is usable, so the customer.name column shows the
		// out-of-stock text.
		row.set("orderqty", new BigDecimal(10));
		assertEquals("无货", format(row, "customer.name"));
	}

	private static Object format(DynamicObject row, String column) {
		// A new plugin handles each event, so no state carries over between calls.
		PackageDataEvent event = new PackageDataEvent(new ColumnDesc(column), row);
		new MyItemStoreMobPlugin().accept(event);
		return event.getFormatValue();
	}
}
