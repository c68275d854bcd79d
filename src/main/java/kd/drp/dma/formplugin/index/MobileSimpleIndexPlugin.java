/*
 * Drives a mobile home page that counts the current customer and owner's purchase orders by status
 * and opens filtered order lists or a shopping cart. On new data, customer and owner are first
 * filled from the user's channels and then the counts load. Counts reload after binding and
 * whenever customer or owner changes. Every order list is filtered by the current owner and
 * customer, plus either a status list picked by the clicked label or a filter picked by the order
 * filter type field. The owner and customer pickers are limited to IDs from the customer and user
 * utilities.
 */
package kd.drp.dma.formplugin.index;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.f7.F7Utils;
import kd.drp.mdr.common.status.SaleOrderStatus;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

/*
 * 移动端简易首页：展示订单数量统计，跳转订单列表和购物车
 */
public class MobileSimpleIndexPlugin extends MdrFormMobPlugin implements BeforeF7SelectListener {

	/**
	 * Keys of the four count labels and the cart control; each is both a click key and the
	 * selector passed to showSaleOrderList.
	 */
	private static final String SUBMITED = "submited";
	private static final String DISPATCHED = "dispatched";
	private static final String TOBEDELIVERY = "tobedelivery";
	private static final String TOBERECEIVE = "tobereceive";
	private static final String GOTOSHOPPINGCART = "gotoshoppingcart";
	/**
	 * Field key and its option values; orderFilterTypeChange turns each value into a list filter.
	 */
	public static final String ORDER_FILTER_TYPE = "orderfiltertype";
	public static final String OFT_ALLORDER = "all_order";
	public static final String OFT_UNPAIDORDER = "unpaidorder";
	public static final String OFT_UNRECEIVEORDER = "unreceiveorder";
	public static final String OFT_UNSHIPORDER = "unshipoder";
	public static final String OFT_SUBMITORDER = "submitorder";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// initCustomer must run before loadOrderInfo so the count query uses the customer and
		// owner it chose.
		initCustomer();
		loadOrderInfo();

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		loadOrderInfo();
	}

	/**
	 * Groups dpa_purorder rows of the current customer and owner by orderstatus and counts each
	 * group, then writes the counts to the four labels. Statuses outside the switch are ignored,
	 * and a status with no rows shows 0. Status D is added to both the to-be-delivered and
	 * to-be-received labels: with C=2, D=1 and E=3 they show 3 and 4.
	 */
	private void loadOrderInfo() {
		Object customer = getCustomerF7PKValue();
		Object owner = getOwnerF7PKValue();
		ORM orm = ORM.create();
		QFilter filter = new QFilter("customer", "=", customer).and("owner", "=", owner);

		// try-with-resources closes the grouped DataSet once the counts are read.
		try (DataSet orderSet = orm.queryDataSet(this.getClass().getName(), "dpa_purorder", "orderstatus",
				new QFilter[] { filter }).groupBy(new String[] { "orderstatus" }).count().finish()) {
			Iterator<Row> iterator = orderSet.iterator();
			BigDecimal submited = BigDecimal.ZERO;
			BigDecimal dispatched = BigDecimal.ZERO;
			BigDecimal tobedelivery = BigDecimal.ZERO;
			BigDecimal tobereceive = BigDecimal.ZERO;
			BigDecimal partTobedelivery = BigDecimal.ZERO;
			while (iterator.hasNext()) {
				Row row = iterator.next();
				String orderstatus = (String) row.get("orderstatus");
				BigDecimal ordercount = row.getBigDecimal("count");
				switch (orderstatus) {
				case "B":
					submited = ordercount;
					break;
				case "L":
					dispatched = ordercount;
					break;
				case "C":
					tobedelivery = ordercount;
					break;
				case "D":
					partTobedelivery = ordercount;
					break;
				case "E":
					tobereceive = ordercount;
				}

			}
			((Label) this.getControl(SUBMITED)).setText(submited.toString());
			((Label) this.getControl(DISPATCHED)).setText(dispatched.toString());
			((Label) this.getControl(TOBEDELIVERY)).setText(tobedelivery.add(partTobedelivery).toString());
			((Label) this.getControl(TOBERECEIVE)).setText(tobereceive.add(partTobedelivery).toString());
		}
	}

	/**
	 * Picks the first of the user's customers that has at least one authorized owner, and sets
	 * that customer with its first owner. If the user has no customers, or none of them has
	 * owners, the customer, owner and warehouse fields are disabled and one of two errors is
	 * shown.
	 */
	private void initCustomer() {
		List<Object> customerIds = UserUtil.getOwnerIDs();
		if (customerIds == null || customerIds.size() == 0) {
			getView().setEnable(Boolean.FALSE, new String[] { "customer", "owner", "warehouse" });
			getView().showErrorNotification(ResManager.loadKDString("当前用户没有所属渠道，无法使用微商城",
					"MobileSimpleIndexPlugin_0", "drp-dma-formplugin", new Object[0]));
			return;
		}

		boolean isMatch = false;
		for (Object customerId : customerIds) {
			List<Object> ownerids = CustomerUtil.getAuthOwnerIDs(customerId);
			if (ownerids == null || ownerids.size() == 0) {
				continue;
			}
			getModel().setValue("customer", customerId);
			getModel().setValue("owner", ownerids.get(0));
			isMatch = true;
			break;
		}
		if (!isMatch) {
			getView().setEnable(Boolean.FALSE, new String[] { "customer", "owner", "warehouse" });
			getView().showErrorNotification(ResManager.loadKDString("当前用户是企业用户不可以订货，如需代客下单请使用销售助手",
					"MobileSimpleIndexPlugin_1", "drp-dma-formplugin", new Object[0]));
		}
	}

	/**
	 * Runs after the customer changes and sets the first authorized owner. On an empty list the
	 * owner stays null, as propertyChanged cleared it just before.
	 */
	private void initOwnerValue() {
		List<Object> ownerIds = getOwnerIDs();
		if (ownerIds.isEmpty()) {
			getView().showErrorNotification(ResManager.loadKDString("企业用户，不能要货！请切换渠道",
					"MobileSimpleIndexPlugin_2", "drp-dma-formplugin", new Object[0]));
			return;
		}
		getModel().setValue("owner", ownerIds.get(0));
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Routes clicks on these keys to click() and owner/customer picker opening to
		// beforeF7Select.
		addClickListeners(new String[] { SUBMITED, DISPATCHED, TOBEDELIVERY, TOBERECEIVE, GOTOSHOPPINGCART });
		addF7Listener(this, new String[] { "owner", "customer" });
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Handling runs only while the inherited triggerChangeEvent flag is true. It is cleared
		// first, so any propertyChanged raised by the setValue calls below returns at once unless
		// the flag is set again elsewhere.
		if (!triggerChangeEvent) {
			return;
		}
		triggerChangeEvent = false;
		String key = e.getProperty().getName();
		switch (key) {
		case "customer":// 进销存客户
			// Clearing the owner first means a previous customer's owner is not kept when the new
			// customer has no authorized owners.
			getModel().setValue("owner", null); // 渠道商
			initOwnerValue();
			loadOrderInfo();
			break;
		// 渠道商
		case "owner":
			loadOrderInfo();
			break;
		case ORDER_FILTER_TYPE:
			orderFilterTypeChange(e);
			break;
		default:
			break;
		}

	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
		switch (key) {
		// 渠道商
		case "owner":
			// The owner picker shows only owners authorized for the current customer; the customer
			// picker shows only the user's own customers.
			F7Utils.addF7Filter(e, getOwnerFilter());
			break;
		// 进销存客户
		case "customer":
			F7Utils.addF7Filter(e, getCustomerFilter());
			break;
		default:
			break;

		}
	}

	/*
	 * 渠道商：已授权关系的渠道商. 条件：当前客户的授权渠道商
	 */

	private QFilter getOwnerFilter() {
		List<Object> ownerIds = getOwnerIDs();
		return new QFilter("id", "in", ownerIds);
	}

	/**
	 * Returns the current customer's authorized owners. When the list is empty it shows an error
	 * but still returns the list, so getOwnerFilter then builds an "in" filter over no IDs.
	 */
	private List<Object> getOwnerIDs() {
		List<Object> ownerids = CustomerUtil.getAuthOwnerIDs(getCustomerF7PKValue());
		if (ownerids.isEmpty()) {
			getView().showErrorNotification(ResManager.loadKDString("企业用户，不能要货！请切换渠道",
					"MobileSimpleIndexPlugin_2", "drp-dma-formplugin", new Object[0]));
		}
		return ownerids;
	}

	private QFilter getCustomerFilter() {
		List<Object> custids = UserUtil.getOwnerIDs();
		return new QFilter("id", "in", custids);
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// Each count label opens the list for the same statuses it counts; the cart control opens
		// the cart.
		switch (key) {
		case SUBMITED:
		case DISPATCHED:
		case TOBEDELIVERY:
		case TOBERECEIVE:
			showSaleOrderList(key);
			break;
		case GOTOSHOPPINGCART:
			goToShoppingCart();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a floating mobile list of dpa_purorder. The key picks the statuses, and partial
	 * delivery goes into both the to-be-delivered and to-be-received lists, matching the label
	 * counts. Any other key, such as the empty string, adds no status filter and lists every order
	 * of the customer and owner.
	 */
	private void showSaleOrderList(String key) {
		MobileListShowParameter parameter = new MobileListShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		parameter.setFormId("bos_moblist");

		parameter.setBillFormId("dpa_purorder");
		List<String> orderstatus = new ArrayList<String>();
		switch (key) {
		case SUBMITED:
			orderstatus.add(SaleOrderStatus.SUBMITTED.getFlagStr());
			break;
		case DISPATCHED:
			orderstatus.add(SaleOrderStatus.DISPATCHED.getFlagStr());
			break;
		case TOBEDELIVERY:
			orderstatus.add(SaleOrderStatus.PENDING_DELIVERY.getFlagStr());
			orderstatus.add(SaleOrderStatus.PART_DELIVERY.getFlagStr());
			break;
		case TOBERECEIVE:
			orderstatus.add(SaleOrderStatus.WAITING_RECEIVER.getFlagStr());
			orderstatus.add(SaleOrderStatus.PART_DELIVERY.getFlagStr());

		default:
			break;
		}
		// 只显示当前渠道商和客户的单据
		QFilter f = new QFilter("owner", "=", getOwnerF7PKValue());
		f.and("customer", "=", getCustomerF7PKValue());
		// The list is never null here, so only the size check matters: it skips the status filter
		// when no status was added.
		if (orderstatus != null && orderstatus.size() != 0) {
			f.and(new QFilter("orderstatus", "in", orderstatus));
		}
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		listFilterParameter.setFilter(f);
		parameter.setListFilterParameter(listFilterParameter);
		this.getView().showForm(parameter);
	}
	
	//订单过滤条件变化
	protected void orderFilterTypeChange(PropertyChangedArgs e) {

		// An empty or unknown value falls to default and opens nothing.
		String filterType = this.getValue(ORDER_FILTER_TYPE).toString();
		switch (filterType) {
		case OFT_ALLORDER:
			showSaleOrderList("");
			break;
		case OFT_SUBMITORDER:
			showSaleOrderList(SUBMITED);
			break;
		case OFT_UNPAIDORDER:
			// Unpaid means paystatus "A". The next two filters use the same status pairs as the
			// to-be-received and to-be-delivered labels.
			showSaleOrderList(new QFilter("paystatus", "=", "A"));
			break;
		case OFT_UNRECEIVEORDER:
			showSaleOrderList(new QFilter("orderstatus", "in", new String[] { "E", "D" }));
			break;
		case OFT_UNSHIPORDER:
			showSaleOrderList(new QFilter("orderstatus", "in", new String[] { "C", "D" }));
			break;
		default:
			break;
		}
	
		// Resets the field to empty once the list is open, with the flag cleared first. An empty
		// value would in any case fall to the default branch.
		triggerChangeEvent = false;
		this.setValue(ORDER_FILTER_TYPE,"");
	
	}
	
	/**
	 * Same list as the key-based overload, but it takes a ready-made filter and ANDs it with owner
	 * and customer. A null filter shows all orders of that pair.
	 */
	private void showSaleOrderList(QFilter filter) {
		MobileListShowParameter parameter = new MobileListShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		parameter.setFormId("bos_moblist");
	
		parameter.setBillFormId("dpa_purorder");
		// 只显示当前渠道商和客户的单据
		QFilter f = new QFilter("owner", "=", getOwnerF7PKValue());
		f.and("customer", "=", getCustomerF7PKValue());
		 if(filter != null) {
		 f.and(filter);
		 }
		
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		listFilterParameter.setFilter(f);
		parameter.setListFilterParameter(listFilterParameter);
		this.getView().showForm(parameter);
	
	}

	/*
	 * 跳转到购物车
	 */
	protected void goToShoppingCart() {
		// Passes the current customer and owner IDs to the cart form as the custom params
		// customerid and ownerid.
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		Map<String, Object> map = new HashMap<>();
		map.put("customerid", getCustomerF7PKValue());
		map.put("ownerid", getOwnerF7PKValue());
		parameter.setCustomParams(map);
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		parameter.setFormId("dma_shoppingcart_moblist");
		getView().showForm(parameter);
	}

}
