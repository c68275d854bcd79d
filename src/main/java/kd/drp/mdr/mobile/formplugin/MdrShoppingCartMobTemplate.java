/*
 * Shopping cart page plugin. When new data is created, the page's owner and customer come from the
 * ownerid and customerid custom params. The cart bill list is filtered by them, the signed-in user
 * and the purchasing flag. The filter is set after binding and reapplied, with a refresh, whenever
 * owner or customer changes; the list also reloads when the purchase order page closes. Subclasses
 * supply the purchasing flag and the gotoorder action.
 */
package kd.drp.mdr.mobile.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

/** Shopping cart page: the signed-in user's cart rows of the page's owner and customer. */
public abstract class MdrShoppingCartMobTemplate extends MdrFormMobPlugin {

	private static final String BILLLISTAP = "billlistap";
	private static final String GOTOORDER = "gotoorder";
	private static final String PURORDER = "dpa_purorder_mob";

	protected abstract int getIsPurchasing();

	protected abstract void goToOrder();

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(GOTOORDER);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		initBaseInfo();
	}

	protected void initBaseInfo() {
		setOwnerF7Value(getParameter("ownerid"));
		setCustomerF7Value(getParameter("customerid"));
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setListFilter();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		if ("owner".equals(key) || "customer".equals(key)) {
			// Any change of owner or customer rebuilds the filter before refreshing, so the list
			// never reloads with the old pair.
			setListFilter().refresh();
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if (GOTOORDER.equals(((Control) evt.getSource()).getKey())) {
			goToOrder();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// Only the callback with action id dpa_purorder_mob reloads the list; other closes leave
		// it as is.
		if (PURORDER.equals(e.getActionId())) {
			BillList list = getControl(BILLLISTAP);
			list.refresh();
		}
	}

	private BillList setListFilter() {
		BillList list = getControl(BILLLISTAP);
		list.setFilter(getShoppingCartFilter(getOwnerF7PKValue(), getCustomerF7PKValue()));
		return list;
	}

	/** A new filter each call. The cart's owner holds the customer id and its customer the owner id. */
	public QFilter getShoppingCartFilter(Object owner, Object customer) {
		// Example: page owner 10 and customer 20 match cart rows with owner 20 and customer 10.
		return new QFilter("owner", "=", customer).and("customer", "=", owner)
				.and("user", "=", UserUtil.getUserID())
				.and("ispurchasing", "=", String.valueOf(getIsPurchasing()));
	}

	/** Sum of price x qty of the cart rows an order of this owner takes. */
	public Object orderAmountAndTotalCount(Object owner) {
		// Only rows with a positive qty and an enabled item count.
		QFilter filter = getShoppingCartFilter(owner, getCustomerF7PKValue()).and("qty", ">", 0)
				.and("item.enable", "=", "1");
		BigDecimal amount = BigDecimal.ZERO;
		for (DynamicObject row : QueryServiceHelper.query("mdr_shopping_cart", "price,qty", filter.toArray())) {
			// Example: rows of 2.00 x 3 and 1.50 x 2 sum to 9.00; no rows give zero.
			amount = amount.add(row.getBigDecimal("price").multiply(row.getBigDecimal("qty")));
		}
		return amount;
	}
}
