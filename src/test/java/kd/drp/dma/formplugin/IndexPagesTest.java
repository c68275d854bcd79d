/*
 * Checks how the main index chooses a channel, how the chooser resets dependent fields, commits
 * and cancels, how the warehouse F7 behaves, how the bottom-bar tabs pass their parameters, and
 * how the simple index counts orders. Each test signs in through Pages, which reloads the example
 * data, so the system-parameter save in one test cannot affect the others. Users 1, 2 and 3 differ
 * in channels: user 2 has exactly one, user 1 has several, and user 3 has none.
 */
package kd.drp.dma.formplugin;

import static kd.drp.dma.formplugin.Pages.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The main index, the channel chooser, the bottom bar and the simple index. */
class IndexPagesTest {

	@Test
	void indexPicksTheOnlyChannelItselfElseOpensTheChooserInFirstTimeMode() {
		// User 2's only channel is customer 203 with owner 101, so the index skips the chooser and
		// opens home with that pair.
		signIn(2);
		MobileFormView index = open("mdr_mobileindex");
		assertNull(child(index, "dma_changecustomer"));
		MobileFormView home = child(index, "dma_homepage");
		assertEquals(203L, pk(home, "customer"));
		assertEquals(101L, pk(home, "owner"));

		// User 1 has more than one channel, so the chooser opens in first-time mode: cancel is
		// hidden, and customer 201 and owner 101 are filled in.
		signIn(1);
		index = open("mdr_mobileindex");
		assertNull(child(index, "dma_homepage"));
		MobileFormView chooser = child(index, "dma_changecustomer");
		assertFalse(chooser.isVisible("cancel"));
		assertEquals(201L, pk(chooser, "customer"));
		assertEquals(101L, pk(chooser, "owner"));

		// User 3 has no channel, so the customer field stays disabled and the chooser reports the
		// error.
		signIn(3);
		chooser = child(open("mdr_mobileindex"), "dma_changecustomer");
		assertFalse(chooser.isEnabled("customer"));
		assertTrue(chooser.getMessages().contains("error: 当前用户没有所属渠道，无法使用微商城"));
	}

	@Test
	void chooserCommitReturnsTheChoiceAndTheIndexOpensItsHomeTabWithIt() {
		signIn(1);
		MobileFormView index = open("mdr_mobileindex");
		MobileFormView chooser = child(index, "dma_changecustomer");
		// Choosing a customer fills its owner, 101 here.
		chooser.edit("customer", 202L);
		assertEquals(101L, pk(chooser, "owner"));
		// Each later change still resets what depends on it.
		chooser.edit("warehouse", 301L);
		// Clearing the owner clears the warehouse. Changing the customer, even back to the value
		// it had before, clears the warehouse again and fills in the owner again.
		chooser.edit("owner", null);
		assertNull(pk(chooser, "warehouse"));
		chooser.edit("warehouse", 301L);
		chooser.edit("customer", 201L);
		chooser.edit("customer", 202L);
		assertEquals(101L, pk(chooser, "owner"));
		assertNull(pk(chooser, "warehouse"));
		// Commit closes the chooser, hands customer 202 to the index and opens home with that
		// customer.
		chooser.click("commit");
		assertTrue(chooser.isClosed());
		assertEquals(202L, pk(index, "customer"));
		MobileFormView home = child(index, "dma_homepage");
		assertEquals(202L, pk(home, "customer"));
		assertEquals(Arrays.asList("13", "0", "0", "0"), column(home, "billlistap", "easnum"));
	}

	@Test
	void chooserRefusesACommitWithoutCustomerAndCancelClosesWithNothing() {
		signIn(1);
		// Opening the chooser directly with customerid and ownerid makes it start with that pair,
		// so clearing the customer is the only way to test a commit without one.
		MobileFormView chooser = open("dma_changecustomer", "customerid", 201L, "ownerid", 101L);
		chooser.edit("customer", null);
		chooser.click("commit");
		assertFalse(chooser.isClosed());
		assertTrue(chooser.getMessages().contains("error: 请先选择要货渠道！"));
		// Cancel closes the chooser with null return data, so the caller gets no choice.
		chooser.click("cancel");
		assertTrue(chooser.isClosed());
		assertNull(chooser.getReturnData());
	}

	@Test
	void warehouseF7WaitsForACustomerAndFollowsTheWarehouseRuleWhenOn() {
		signIn(1);
		// With no customer, the warehouse F7 returns null and shows the same error as commit.
		MobileFormView chooser = open("dma_changecustomer", "customerid", null, "ownerid", null);
		assertNull(chooser.f7("warehouse"));
		assertTrue(chooser.getMessages().contains("error: 请先选择要货渠道！"));
		chooser.edit("customer", 201L);
		// The customer F7 lists user 1's channels, 201 and 202.
		assertEquals(Arrays.asList(301L, 302L), ids(chooser.f7("warehouse")));
		assertEquals(Arrays.asList(201L, 202L), ids(chooser.f7("customer")));

		// Turning on usewarehouserule in system-parameter row 1 narrows the warehouse F7 to 302.
		// The chooser is reopened after the save so that the new form reads the new value.
		DynamicObject params = BusinessDataServiceHelper.loadSingle(1L, "mdr_sysparam");
		params.set("usewarehouserule", "1");
		SaveServiceHelper.save(params.getDataEntityType(), new Object[] { params });
		chooser = open("dma_changecustomer", "customerid", 201L, "ownerid", 101L);
		assertEquals(Arrays.asList(302L), ids(chooser.f7("warehouse")));
	}

	@Test
	void barTabsPassTheirParamsAndTheOrderTabListsOnlyThePairsOrders() {
		MobileFormView index = index();
		// The cart tab opens in the shoppingcart container and passes the committed pair, customer
		// 201 and owner 101.
		index.click("mbaritemap_shoppingcart");
		MobileFormView cart = child(index, "dma_shoppingcart_moblist");
		assertEquals(ShowType.InContainer, cart.getFormShowParameter().getOpenStyle().getShowType());
		assertEquals("shoppingcart", cart.getFormShowParameter().getOpenStyle().getTargetKey());
		assertEquals(201L, cart.getFormShowParameter().getCustomParam("customerid"));
		assertEquals(101L, cart.getFormShowParameter().getCustomParam("ownerid"));
		// The mine page gets the index's form id as source, so it knows which index opened it.
		index.click("mbaritemap_my");
		assertEquals("mdr_mobileindex", child(index, "dma_mobmine").getFormShowParameter().getCustomParam("source"));
		// The order tab shows its selected icon and hides the mine icon, then lists all six orders
		// of the pair in dpa_purorder.
		index.click("mbaritemap_order");
		assertTrue(index.isVisible("mbaritemap_order_s"));
		assertFalse(index.isVisible("mbaritemap_my_s"));
		MobileFormView orders = child(index, "bos_moblist");
		assertEquals("dpa_purorder", ((MobileListShowParameter) orders.getFormShowParameter()).getBillFormId());
		assertEquals(Arrays.asList("PO001", "PO002", "PO003", "PO004", "PO005", "PO006"), column(orders, "billlistap", "billno"));
	}

	@Test
	void anOrderTileOnTheMinePageShowsTheFilteredOrderTab() {
		MobileFormView index = index();
		index.click("mbaritemap_my");
		MobileFormView mine = child(index, "dma_mobmine");
		// The unpaid tile opens the order tab filtered to PO001 and PO004. Afterwards the index's
		// orderfiltertype is empty again, so the filter lasts for that one opening only.
		mine.click("unpaidorder");
		MobileFormView orders = child(index, "bos_moblist");
		assertEquals(Arrays.asList("PO001", "PO004"), column(orders, "billlistap", "billno"));
		assertEquals("", index.getModel().getValue("orderfiltertype"));
		// The submitted tile applies its own filter to the same list view, PO001 and PO002.
		mine.click("submitorder");
		assertEquals(Arrays.asList("PO001", "PO002"), column(orders, "billlistap", "billno"));
	}

	@Test
	void simpleIndexCountsOrdersPerStatusAndACountOpensItsOrders() {
		signIn(1);
		MobileFormView index = open("mdr_simplemobindex");
		// The four labels count the pair's orders by status. The expected order is submitted,
		// dispatched, to be delivered, to be received.
		assertEquals(Arrays.asList("2", "1", "2", "2"), Arrays.asList(text(index, "submited"), text(index, "dispatched"),
				text(index, "tobedelivery"), text(index, "tobereceive")));
		// Clicking a count opens the orders behind it, here the two that are to be delivered.
		index.click("tobedelivery");
		assertEquals(Arrays.asList("PO004", "PO005"), column(child(index, "bos_moblist"), "billlistap", "billno"));
		index.click("mbaritemap_myaccount");
		MobileFormView mine = child(index, "dma_mobmine");
		assertEquals("mdr_simplemobindex", mine.getFormShowParameter().getCustomParam("source"));
		mine.click("unpaidorder");
		// Tiles on the mine page opened from the simple index add a list under the index, so the
		// last child is read as the one just opened.
		List<MobileFormView> open = index.getChildren();
		assertEquals(Arrays.asList("PO001", "PO004"), column(open.get(open.size() - 1), "billlistap", "billno"));
		mine.click("unshipoder");
		assertEquals(Arrays.asList("PO004", "PO005"), column(open.get(open.size() - 1), "billlistap", "billno"));
		assertEquals("", index.getModel().getValue("orderfiltertype"));
		// Logout closes the mine page and the index that holds it.
		mine.click("logout");
		assertTrue(mine.isClosed());
		assertTrue(index.isClosed());
	}

	/**
	 * Collects the primary keys of the F7 rows in order, for comparison with expected ids.
	 */
	private static List<Object> ids(DynamicObjectCollection rows) {
		return rows.stream().map(DynamicObject::getPkValue).collect(java.util.stream.Collectors.toList());
	}
}
