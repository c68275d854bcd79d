/*
 * Lists the delivery addresses of the customer named in the customerid parameter and lets the user
 * add, edit or delete them, or pick one when the page is opened as a selector. Adding and editing
 * open the mobile address form. Deleting asks for confirmation first. Both paths end by refreshing
 * the list: the form through its close callback, deletion directly. When the isf7 parameter is
 * set, tapping a row hands its primary key back to the calling page and closes this one.
 */
package kd.drp.dma.formplugin.mine;

import java.util.EventObject;

import kd.bos.base.MobileBaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.drp.mdr.common.util.OperationUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

public class MyAddressMobPlugin extends MdrFormMobPlugin implements CreateListDataProviderListener, ListRowClickListener{

	private static final String BILLLISTAP="billlistap";
	private static final String ADDADDRESS="addaddress";
	private static final String EDIT="edit";
	private static final String DELETE="delete";
	private static final String SELECT="select";
	
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        BillList billList = this.getControl(BILLLISTAP);
        // Only addresses whose customer equals the customerid parameter are shown. The refresh
        // then reloads the list with this filter and with the provider registered below.
        QFilter filter = new QFilter("customer", "=", this.getParameter("customerid"));
        billList.setFilter(filter);
        billList.addCreateListDataProviderListener(this);
        billList.addListRowClickListener(this);
        billList.refresh();
    }
	
    public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            // The number column is reused as a label. Rows flagged isdefault show the localized
            // default-address text and all other rows an empty string, so the stored number is not
            // displayed in this list.
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.isEmpty()) {
                    return rows;
                }
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    boolean isDefault=row.getBoolean("isdefault");
                    if(isDefault) {
                    	row.set("number", ResManager.loadKDString("默认地址","MyAddressMobPlugin_0","drp-dma-formplugin",new Object[] {}));
                    }else {
                    	row.set("number", "");
                    }
                }
                return rows;
            }
        });
    }

    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{ADDADDRESS,EDIT,DELETE,SELECT});
        BillList billList = this.getControl(BILLLISTAP);
        billList.addListRowClickListener(this);
    }

	public void listRowClick(ListRowClickEvent evt) { //选择选项
    	ListSelectedRow row = evt.getCurrentListSelectedRow();
    	// Row taps do nothing unless the page was opened with an isf7 parameter. In that case the
    	// row's primary key is returned to the parent and the page closes.
    	if(this.getParameter("isf7")!=null) { //选择
    		Object id=row.getPrimaryKeyValue();
    		this.getView().returnDataToParent(id);
    		this.getView().close();
    	}
    }
    
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        BillList billList = this.getControl(BILLLISTAP);
    	String key=control.getKey();
    	// Edit and delete act on the row selected in the list, so a row must be selected first.
    	if ((EDIT.equals(key) || DELETE.equals(key)) && billList.getCurrentSelectedRowInfo() == null) {
    		this.getView().showErrorNotification(ResManager.loadKDString("请先选择收货地址！", "MyAddressMobPlugin_2", "drp-dma-formplugin", new Object[0]));
    		return;
    	}
    	switch (key) {
    		case ADDADDRESS:
    			// A null key tells showAddress to open the address form without a record key.
    			this.showAddress(null);
    			break;
    		case EDIT:
    			this.showAddress(billList.getCurrentSelectedRowInfo().getPrimaryKeyValue());
    			break;	
    		case DELETE:
    			// The callback id is the DELETE key, which confirmCallBack compares against the
    			// literal delete.
    			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(DELETE, this);
    			this.getView().showConfirm(ResManager.loadKDString("确认删除此条收货地址？", "MyAddressMobPlugin_1","drp-dma-formplugin" , new Object[0]),
    					MessageBoxOptions.YesNo, ConfirmTypes.Wait, confirmCallBacks);
    			break;	
		}
    }
    
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if ("delete".equals(messageBoxClosedEvent.getCallBackId())) {
            // Any answer other than Yes leaves the address untouched.
            if (!messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                return;
            }
            this.delete();
        }
    }

	private void delete() {
        BillList billList = this.getControl(BILLLISTAP);
        // The selected row was checked in click before the confirmation was shown. The address is
        // loaded by that key, removed through its delete operation, and the list is then
        // refreshed.
        Object pkid=billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject data= BusinessDataServiceHelper.loadSingle(pkid, "mdr_customer_address");
        OperationUtil.invokeOperation(data, "delete");
	    this.getView().invokeOperation("refresh");
	}

	private void showAddress(Object pkid) {
		MobileBaseShowParameter parameter = new  MobileBaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setFormId("mdr_customer_address_mob");
        // Closing the address form raises closedCallBack with the action id refresh, which reloads
        // this list.
        parameter.setCloseCallBack(new CloseCallBack(this, "refresh"));
        parameter.setCustomParam("customerid", this.getParameter("customerid"));
        if(this.getParameter("iscustomer")!=null) {//表示从客户详情过来的地址维护
        	parameter.setCustomParam("iscustomer", this.getParameter("iscustomer"));
        }
        // The key is set only when editing; adding passes null and leaves it unset.
        if(pkid!=null) {
        	parameter.setPkId(pkid);
        }
        this.getView().showForm(parameter);	
	}
	
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String key = e.getActionId();
        // Only the refresh action id is handled here; other close events get only the base class
        // handling.
        switch (key) {
            case "refresh":
                this.getView().invokeOperation("refresh");
                break;
        }
    }
    
	
}
