/*
 * Lets a mobile user pick the ordering customer, the supplying owner and an optional warehouse,
 * then hands the three ids back to the form that opened it. When opened with an isInit parameter
 * it preselects the first of the user's customers that has authorized owners; otherwise it shows
 * the ids passed in. The F7 listeners narrow each lookup: customers to the user's own ids, owners
 * to those authorized for the chosen customer, and warehouses by warehouse rule or by owner.
 * Changing the customer or the owner clears the fields below it, so the choice is filled in from
 * top to bottom.
 */
package kd.drp.dma.formplugin.index;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.f7.F7Utils;
import kd.drp.mdr.common.model.CheckResult;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.SysParamsUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.common.util.WarehouseRuleUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

import org.apache.commons.lang3.StringUtils;

public class CustomerChangeMobPlugin  extends MdrFormMobPlugin  implements BeforeF7SelectListener {
	
	// 提交按钮
	private static final String COMMIT = "commit";
	/**
	 * Cancel button key. It is hidden on the initial pick, so the user must commit a choice there.
	 */
	private static final String CANCEL = "cancel";
	
	// 页面级 缓存 key
	protected static final String CACHE_KEY_USEWAREHOUSERULE = "cache_key_usewarehouserule";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		// Only the presence of the parameter is tested, so any non-null value takes the init path,
		// such as the string "true" the index page sends.
		Object isInit = this.getParameter("isInit");
		if(isInit != null) {
			this.initCustomer();
			this.setDisVisible(new String[] {CANCEL});
		}else {
			// Outside init, the ids the opener passed in are shown as the current selection.
			this.getModel().setValue("customer", this.getParameter("customerid"));
			this.getModel().setValue("owner", this.getParameter("ownerid"));
			this.getModel().setValue("warehouse", this.getParameter("warehouseid"));
		}
	}
	
	//初始化客户
	private void initCustomer() {
		
		// The user's customer ids; the same list bounds the customer F7 filter.
		List<Object> customerids = UserUtil.getOwnerIDs();
		if(customerids == null || customerids.isEmpty()) {
			// With no customer, all three fields are locked and the error is shown, so nothing can
			// be chosen.
			this.getView().setEnable(Boolean.FALSE, new String[] {"customer","owner","warehouse"});
			this.getView().showErrorNotification(ResManager.loadKDString("当前用户没有所属渠道，无法使用微商城", "CustomerChangeMobPlugin_0", "drp-dma-formplugin", new Object[0]));
			return;
		}
		
		boolean isMatch = false;
		// Customers are tried in list order, and the first one with any authorized owner wins,
		// taking its first owner. E.g. ids [A, B], where A has no owners and B has [O1, O2],
		// selects B and O1.
		for(Object customerid:customerids) {
			List<Object> ownerids = CustomerUtil.getAuthOwnerIDs(customerid);
			if(ownerids != null && !ownerids.isEmpty()) {
				this.getModel().setValue("customer", customerid);
				this.getModel().setValue("owner", ownerids.get(0));
				isMatch = true;
				break;
			}		
		}
		
		// If no customer has an owner, the fields are locked the same way, with a different
		// message.
		if(!isMatch) {
			this.getView().setEnable(Boolean.FALSE, new String[] {"customer","owner","warehouse"});
			this.getView().showErrorNotification(ResManager.loadKDString("当前用户是企业用户不可以订货，如需代客下单请使用销售助手", "CustomerChangeMobPlugin_1", "drp-dma-formplugin", new Object[0]));
		}
	}

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[]{ COMMIT ,CANCEL});
		// The F7 lookups on these three fields are routed to beforeF7Select.
		this.addF7Listener(this, new String[]{"owner","customer","warehouse"});
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control)evt.getSource();
		String key = control.getKey();
		
		switch (key) {
		case  COMMIT:
		{
			// This form's own custom params map is reused as the return payload, so the params it
			// was opened with, including isInit, go back as well.
			Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
			
			Object customerid = this.getCustomerF7PKValue();
			if(customerid == null) {
				this.getView().showErrorNotification(ResManager.loadKDString("请先选择要货渠道！", "CustomerChangeMobPlugin_2", "drp-dma-formplugin", new Object[0]));
				return;
			}
			
			Object ownerid = this.getOwnerF7PKValue();
			if(ownerid == null) {
				this.getView().showErrorNotification(ResManager.loadKDString("请先选择供货渠道！", "CustomerChangeMobPlugin_3", "drp-dma-formplugin", new Object[0]));
				return;
			}
			
			// The warehouse is optional and is returned as is, even when it is null.
			Object warehouseid = this.getF7PKValue("warehouse");
			param.put("customerid", customerid);
			param.put("ownerid", ownerid);
			param.put("warehouseid", warehouseid);
			// The opener receives this map in its close callback.
			this.getView().returnDataToParent(param);
			this.getView().close();
		}
		break;
		case CANCEL:
			// Closes without return data, so the opener keeps its current values.
			this.getView().close();
			break;
		default:
			break;
		}		
	}
	
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String key = e.getProperty().getName();
		switch (key) {
			case "owner":
				F7Utils.addF7Filter(e, this.getOwnerFitler());
				break;
			case "customer":
				F7Utils.addF7Filter(e, this.getCustomerFitler());
				break;
			case "warehouse":
				// A warehouse list is offered only once both customer and owner are chosen;
				// otherwise the lookup is cancelled with the same messages commit uses.
				CheckResult re = this.checkCustomerBeforeSelect();
				if (re.isSuccess()) {
					F7Utils.addF7Filter(e, this.getWareHouseFilter());
				} else {
					this.getView().showErrorNotification(re.getMsg());
					e.setCancel(true);
				}
				break;
			default:
				break;
		}
	}
	
	private QFilter getOwnerFitler() {
		List<Object> ownerIds = this.getOwnerIDs();
		return new QFilter("id", QCP.in, ownerIds);
	}
	
	/**
	 * Shows the error when the customer has no authorized owners, but still returns the empty list
	 * for the filter.
	 */
	private List<Object> getOwnerIDs() {
		List<Object> ownerids = CustomerUtil.getAuthOwnerIDs(this.getCustomerF7PKValue());
		if(ownerids.isEmpty()) {
			this.getView().showErrorNotification(ResManager.loadKDString("企业用户，不能要货！请切换渠道", "CustomerChangeMobPlugin_4", "drp-dma-formplugin", new Object[0]));
		}
		return ownerids;
	}

	private QFilter getCustomerFitler() {
		return new QFilter("id", QCP.in, UserUtil.getOwnerIDs());
	}
		
	/**
	 * Rules are tried first. When rules are off, or they yield no warehouse for this owner and
	 * customer pair, the owner's own warehouses are used.
	 */
	private QFilter getWareHouseFilter() {
		
		if(!this.isUseWareHouseRule()) {
			return this.getWareFilterByCustomer(this.getOwnerF7PKValue());
		}
		
		List<Object> ids = WarehouseRuleUtil.getWarehouseList(this.getOwnerF7PKValue(), this.getCustomerF7PKValue());
		if(ids.isEmpty()) {
			return this.getWareFilterByCustomer(this.getOwnerF7PKValue());
		}
		
		return new QFilter("id", QCP.in, ids);
	}
	
	private QFilter getWareFilterByCustomer(Object customerId) {
		List<Object> list = WarehouseRuleUtil.queryWarehouse(customerId);
		if(list.isEmpty()) {
			// With no warehouses, an id-equals-0L filter is built instead of an in-clause over an
			// empty list.
			return new QFilter("id", QCP.equals, 0L);
		}
		return new QFilter("id", QCP.in, list);
		
	}
	
	/**
	 * 判斷是否啟用了倉庫規則
	 * **/
	protected boolean isUseWareHouseRule() {
		// The system parameter is read once per page and cached as the string "true" or "false";
		// an empty entry means it has not been read yet.
		IPageCache pc = this.getPageCache();
		String value = pc.get(CACHE_KEY_USEWAREHOUSERULE);
		if (StringUtils.isEmpty(value)) {
			Boolean useWareHouseRule = SysParamsUtil.isUseWareHouseRule();
			value = useWareHouseRule.toString();
			pc.put(CACHE_KEY_USEWAREHOUSERULE, value);
		}
		return Boolean.parseBoolean(value);
	}
	
	private CheckResult checkCustomerBeforeSelect() {
		if (this.getCustomerF7Value() == null) {
			return CheckResult.returnFalse(ResManager.loadKDString("请先选择要货渠道！", "CustomerChangeMobPlugin_2", "drp-dma-formplugin", new Object[0]));
		}

		if (this.getOwnerF7Value() == null) {
			return CheckResult.returnFalse(ResManager.loadKDString("请先选择供货渠道！", "CustomerChangeMobPlugin_3", "drp-dma-formplugin", new Object[0]));
		}
		return CheckResult.returnTrue();
	}
	
	public void propertyChanged(PropertyChangedArgs e) {
		if (!triggerChangeEvent) {
			return;
		}
		// The flag is cleared before the dependent fields are reset, so that setValue calls below,
		// if they raise change events, return early. Here it is set back to true only for other fields;
		// for customer and owner the base's afterPropertyChanged sets it back once the change is handled.
		triggerChangeEvent = false;
		String key = e.getProperty().getName();
		switch (key) {
			case "customer":
				// Owner and warehouse both depend on the customer, so both are cleared and the
				// first authorized owner is filled in again.
				this.getModel().setValue("owner", null);
				this.getModel().setValue("warehouse", null);
				this.setOwnerValue();
				break;
			case "owner":
				// A new owner invalidates the warehouse, because the warehouse list is built from
				// the owner.
				this.getModel().setValue("warehouse", null);
				break;
			default:
				triggerChangeEvent = true;
				break;
		}
	}
	
	private void setOwnerValue() {
		List<Object> ownerIds = CustomerUtil.getAuthOwnerIDs(this.getCustomerF7PKValue());
		// Unlike initCustomer, a customer without owners leaves the owner empty but does not lock
		// the fields.
		if(ownerIds == null || ownerIds.isEmpty()) {
			this.getView().showErrorNotification(ResManager.loadKDString("企业用户，不能要货！请切换渠道", "CustomerChangeMobPlugin_4", "drp-dma-formplugin", new Object[0]));
		}else {
			this.getModel().setValue("owner", ownerIds.get(0));
		}
		
	}

}
