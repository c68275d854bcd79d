/*
 * Lists the invoice-information records (mdr_receipt) of the customer in the "customerid"
 * parameter and lets the user add, edit or delete them. Add and edit open mdr_receipt_mob as a
 * floating form, and the list refreshes when that form closes. Delete asks for confirmation, runs
 * the delete operation on the selected record, then refreshes. When the "isf7" parameter is
 * present, the page works as a picker: a row click returns that row's primary key to the parent
 * and closes. A custom data provider rewrites each row's remark from its default flag.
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

public class MyReceiptMobPlugin extends MdrFormMobPlugin implements CreateListDataProviderListener , ListRowClickListener {
    private static final String BILLLISTAP = "billlistap";
    private static final String ADDRECEIPT = "addreceipt";
    private static final String EDIT = "edit";
    private static final String DELETE = "delete";
    private static final String SELECT = "select";

    @Override
    public void afterBindData(EventObject e) {

        super.afterBindData(e);
        // The filter is set and the list refreshed after binding, so the first page shows only
        // this customer's records.
        BillList billList=this.getControl(BILLLISTAP);
        QFilter filter=new QFilter("customer","=",this.getParameter("customerid"));
        billList.setFilter(filter);
        billList.addCreateListDataProviderListener(this);
        billList.addListRowClickListener(this);
        billList.refresh();
    }

    @Override
    public void createListDataProvider(BeforeCreateListDataProviderArgs e) {
        // Wraps the default provider: rows are fetched by super.getData for the requested page and
        // then only their remark is changed.
        e.setListDataProvider(new ListDataProvider()
        {
            @Override
            public DynamicObjectCollection getData(int start, int limit)
            {
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.isEmpty()) {
                    return rows;
                } else {
                    for (int i=0;i<rows.size();i++)
                    {
                        DynamicObject row=rows.get(i);
                        // Default records show the default-invoice text in remark. All others get
                        // an empty remark, so any stored remark is never shown here.
                        boolean isDefault=row.getBoolean("default");
                        if(isDefault){
                            row.set("remark", ResManager.loadKDString("默认发票", "MyReceiptMobPlugin_0", "drp-dma-formplugin", new Object[0]));
                        }else {
                            row.set("remark","");
                        }

                    }
                    return rows;
                }
            }
        });

    }

    @Override
    public void registerListener(EventObject e) {
        String[] btnAry = new String[] { ADDRECEIPT, EDIT, DELETE, SELECT };
        this.addClickListeners(btnAry);
        BillList billList=this.getControl(BILLLISTAP);
        billList.addListRowClickListener(this);
    }
    @Override
    public void listRowClick(ListRowClickEvent e) {
        ListSelectedRow row = e.getCurrentListSelectedRow();
        // Without "isf7" a row click does nothing more than select the row.
        if (this.getParameter("isf7") != null) {
            // The primary key of the clicked row is the value handed back to the opening form.
            Object id = row.getPrimaryKeyValue();
            this.getView().returnDataToParent(id);
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        BillList billList = this.getControl(BILLLISTAP);
        String key=control.getKey();
        // Edit and delete act on the row selected in the list, so a row must be selected first.
        if ((EDIT.equals(key) || DELETE.equals(key)) && billList.getCurrentSelectedRowInfo() == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择开票信息！", "MyReceiptMobPlugin_2", "drp-dma-formplugin", new Object[0]));
            return;
        }
        switch (key){
            case ADDRECEIPT:
                // A null key opens the form empty for a new record.
                showReceipt(null);
                break;
            case EDIT:
                showReceipt(billList.getCurrentSelectedRowInfo().getPrimaryKeyValue());
                break;
            case DELETE:
                // The callback id "delete" is what confirmCallBack matches to know this dialog
                // closed.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("delete", this);
                this.getView().showConfirm(ResManager.loadKDString("确认删除此条开票信息？", "MyReceiptMobPlugin_1", "drp-dma-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, ConfirmTypes.Wait, confirmCallBacks);
                break;
        }
    }

    /**
     * 删除记录
     * @param e
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e){
        if ("delete".equals(e.getCallBackId())) {
            // Any answer other than Yes leaves the record untouched.
            if (!(e.getResult().equals(MessageBoxResult.Yes))) {
                return;
            }else {
                delete();
            }
        }
    }
    private void delete()
    {
        BillList billList=this.getControl(BILLLISTAP);
        // Reads the row still selected when the dialog closes. The check in click ensured a row
        // was selected at that time.
        Object pkid= billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject data= BusinessDataServiceHelper.loadSingle(pkid,"mdr_receipt");
        // The record is loaded in full and its delete operation is run, then the list refreshes to
        // drop the removed row.
        OperationUtil.invokeOperation(data,"delete");
        this.getView().invokeOperation("refresh");
    }

    private void showReceipt(Object pkid) {
        MobileBaseShowParameter parameter=new MobileBaseShowParameter();
        // Floating style opens the receipt form over this list instead of replacing it.
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setFormId("mdr_receipt_mob");
        // The action id "refresh" is handled in closedCallBack to reload this list.
        parameter.setCloseCallBack(new CloseCallBack(this,"refresh"));
        parameter.setCustomParam("customerid",this.getParameter("customerid"));
        // "iscustomer" is passed on only when this page received it.
        if(this.getParameter("iscustomer")!=null)
        {
            parameter.setCustomParam("iscustomer",this.getParameter("iscustomer"));
        }
        // Only edit supplies a key, so the form loads that record. Otherwise it starts a new one.
        if(pkid!=null)
        {
            parameter.setPkId(pkid);
        }
        this.getView().showForm(parameter);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String key=e.getActionId();
        // Only the "refresh" action is handled. Other action ids are ignored.
        switch (key){
            case "refresh":
                this.getView().invokeOperation("refresh");
                break;
        }
    }
}
