/*
 * Runs the main mobile ordering index, with home, order, cart and mine tabs, all scoped to a
 * current customer, owner and warehouse. On creation it sets that pair directly when the user has
 * exactly one customer with exactly one authorized owner. Otherwise it opens the
 * dma_changecustomer form as a floating picker and applies what it returns in closedCallBack.
 * Child forms get the current ids as custom params, and the order list is filtered by status plus
 * owner and customer. Choosing a value in orderfiltertype switches to the order tab and then
 * empties the field.
 */
package kd.drp.dma.formplugin.index;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.mobile.formplugin.MdrFormIndexMobTemplate;
import kd.drp.mdr.mobile.model.FormModel;

public class DmaMobIndexPlugin extends MdrFormIndexMobTemplate {
	
	//工具条（下面）
	public static final String MTOOLBARAP = "mtoolbarap";
	public static final String MBARITEMAP_INDEX = "mbaritemap_index";
	public static final String MBARITEMAP_ORDER = "mbaritemap_order";
	public static final String MBARITEMAP_SHOPPINGCART = "mbaritemap_shoppingcart";
	public static final String MBARITEMAP_MESSAGE = "mbaritemap_message";
	public static final String MBARITEMAP_MY = "mbaritemap_my";
	//子窗口
	public static final String CUSTOMERCHANGE = "customerchange";

	
	public static final String HOMEPAGE = "homepage";
	public static final String ORDER = "order";
	public static final String ORDER_FILTER_TYPE = "orderfiltertype";
	public static final String OFT_ALLORDER = "allorder";
	public static final String OFT_UNPAIDORDER = "unpaidorder";
	public static final String OFT_UNRECEIVEORDER = "unreceiveorder";
	public static final String OFT_UNSHIPORDER = "unshipoder";
	public static final String OFT_SUBMITORDER = "submitorder";
	public static final String SHOPPING_CART = "shoppingcart";
	public static final String MINE = "mine";
	public static final String OWNERID = "ownerid";
	public static final String CUSTOMERID = "customerid";
	public static final String WAREHOUSEID = "warehouseid";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		this.initUserInfo();
	}
	
	/** 初始化用戶信息：客戶、供应渠道、仓库 */
	private void initUserInfo() {
		List<Object> customerids = UserUtil.getOwnerIDs();
		// Auto-selection needs exactly one customer and exactly one owner. E.g. one customer with
		// two owners still opens the picker, so the user chooses.
		if(customerids!=null && customerids.size()==1) {
			Object customerid = customerids.get(0);
			List<Object> ownerids = CustomerUtil.getAuthOwnerIDs(customerid);
			if(ownerids!=null && ownerids.size()==1) {
				Object ownerid = ownerids.get(0);
				this.setOwnerF7Value(ownerid);
				this.setCustomerF7Value(customerid);
				// The home tab is opened only after the ids are set, since its params read them.
				this.clickMenuBarButtons(MBARITEMAP_INDEX);
				return;
			}
		}
		// isInit makes the picker preselect a pair and hide its cancel button.
		this.changeCustomer(true);
	}
	
	private void changeCustomer(boolean isInit) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("customerid", this.getCustomerF7PKValue());
		map.put("ownerid", this.getOwnerF7PKValue());
		map.put("warehouseid", this.getF7PKValue("warehouse"));
		if(isInit) {
			map.put("isInit", "true");
		}
		parameter.setCustomParams(map);
		parameter.setFormId("dma_changecustomer");
		// The action id CUSTOMERCHANGE routes the picker's returned map to closedCallBack.
		parameter.setCloseCallBack(new CloseCallBack(this, CUSTOMERCHANGE));
		this.getPageCache().put("dma_changecustomerpage", parameter.getPageId());
		this.getView().showForm(parameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String key = e.getActionId();
		switch(key) {
		case CUSTOMERCHANGE:
			this.refreshChildPageOwner((Map<String,Object>) e.getReturnData());
			break;
		default:
			break;
		}
	}
	
	private void refreshChildPageOwner(Map<String,Object> param) {
		// Null return data leaves the current ids and tab unchanged.
		if(param == null) return;
		Object customerid = param.get("customerid");
		Object ownerid = param.get("ownerid");
		Object warehouseid = param.get("warehouseid");
		this.setCustomerF7Value(customerid);
		this.setOwnerF7Value(ownerid);
		this.setF7Value("warehouse", warehouseid);
		// Home is reopened so that it receives the new ids.
		this.clickMenuBarButtons(MBARITEMAP_INDEX);
	}


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		if (!triggerChangeEvent) {
			return;
		}
		String key = e.getProperty().getName();
		switch (key) {
			case ORDER_FILTER_TYPE:
				// The flag is cleared first, so emptying the field below does not run this branch
				// again.
				this.triggerChangeEvent = false;
				// The order tab is opened while the field still holds the chosen type, which
				// getListChildPageQFilter reads to build the filter; the field is emptied only
				// afterwards.
				this.clickMenuBarButtons(MBARITEMAP_ORDER);
				this.setValue(ORDER_FILTER_TYPE,"");
				break;
		default:
			break;
		}
	}

	@Override
	protected void initMenuBar() {
		registerMenuBarButton(MBARITEMAP_INDEX,"mbaritemap_index_s",HOMEPAGE);
		registerMenuBarButton(MBARITEMAP_ORDER,"mbaritemap_order_s",ORDER);
		registerMenuBarButton(MBARITEMAP_SHOPPINGCART,"mbaritemap_shoppingcart_s",SHOPPING_CART);
		registerMenuBarButton(MBARITEMAP_MY,"mbaritemap_my_s",MINE);
	}
	
	@Override
	protected FormModel getLinkFormModel(String button) {
		FormModel model = null;
		switch (button) {
			
			case MBARITEMAP_INDEX :
				model = new FormModel("dma_homepage",ResManager.loadKDString("首页", "DmaMobIndexPlugin_0", "drp-dma-formplugin", new Object[0]),"5");
				model.addCustomParam("customerid",this.getCustomerF7PKValue());
				model.addCustomParam("ownerid",this.getOwnerF7PKValue());
				model.addCustomParam("warehouseid",this.getF7PKValue("warehouse"));
				break;		
			case MBARITEMAP_ORDER:
				// The order tab gets no custom params; its rows are scoped through
				// getListChildPageQFilter instead.
				model = new FormModel("dpa_purorder",ResManager.loadKDString("要货申请单", "DmaMobIndexPlugin_1", "drp-dma-formplugin", new Object[0]),"4");
				break;
			case MBARITEMAP_SHOPPINGCART:
				model = new FormModel("dma_shoppingcart_moblist",ResManager.loadKDString("购物车列表", "DmaMobIndexPlugin_2", "drp-dma-formplugin", new Object[0]),"5");
				model.addCustomParam("customerid",this.getCustomerF7PKValue());
				model.addCustomParam("ownerid",this.getOwnerF7PKValue());
				model.addCustomParam("warehouseid",this.getF7PKValue("warehouse"));
				break;
			case MBARITEMAP_MY:
				model = new FormModel("dma_mobmine",ResManager.loadKDString("我的", "DmaMobIndexPlugin_3", "drp-dma-formplugin", new Object[0]),"5");
				model.addCustomParam("customerid",this.getCustomerF7PKValue());
				model.addCustomParam("ownerid",this.getOwnerF7PKValue());
				model.addCustomParam("warehouseid",this.getF7PKValue("warehouse"));
				model.addCustomParam("source","mdr_mobileindex");
				break;
		}
		return model;
	}
	
	
	@Override
	protected void refreshChildPage(MobileFormView view,String key) {
		
		switch (key) {
		case MBARITEMAP_SHOPPINGCART:
		case MBARITEMAP_MY:
			view.updateView();
			break;
		default:
			break;
		}
		super.refreshChildPage(view, key);
	}
	
	@Override
	protected void setKeyChildModelValue(IDataModel childmodel,String key) {
		super.setKeyChildModelValue(childmodel, key);
		// Children also get the warehouse, on top of what the base sets.
		childmodel.setValue("warehouse", this.getF7PKValue("warehouse"));
	}

	protected QFilter getListChildPageQFilter(String key) {
		
		QFilter filter = null;
		switch (key) {
			case MBARITEMAP_ORDER:
				// An empty filter type matches no case below and so gives the all-orders filter.
				String filterType = this.getValue(ORDER_FILTER_TYPE).toString();
				filter = getOrderFilter(filterType);
				break;
			default:
				break;
		}		
		return filter;
	}
	
	
	private QFilter getOrderFilter(String filterType) {
		
		// 1 = 1 is the all-orders filter, used for allorder, an empty value and any unlisted type.
		// Owner and customer are ANDed on in every case; e.g. unshipoder gives orderstatus in (C,
		// D), plus owner and customer equal to the current ids.
		QFilter filters = new QFilter("1", QCP.equals, 1);
		switch(filterType) {
			case OFT_SUBMITORDER:
				filters = new QFilter("orderstatus", QCP.equals, "B");
				break;
			case OFT_UNPAIDORDER:
				filters = new QFilter("paystatus", QCP.equals, "A");
				break;
			case OFT_UNRECEIVEORDER:
				filters = new QFilter("orderstatus", QCP.in , new String[] {"E","D"});
				break;
			case OFT_UNSHIPORDER:
				filters = new QFilter("orderstatus", QCP.in , new String[] {"C","D"});
				break;
		}
		filters.and(new QFilter("owner", QCP.equals, this.getOwnerF7PKValue()));
		filters.and(new QFilter("customer", QCP.equals, this.getCustomerF7PKValue()));
		return filters;
	}
}
