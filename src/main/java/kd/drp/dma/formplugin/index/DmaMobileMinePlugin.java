/*
 * Backs a mobile "mine" page. When new data is created, it shows the current user's name, phone
 * and photo, and copies the owner, customer and warehouse page parameters into their fields. After
 * data binding, and again whenever the owner or customer field changes, it counts sale orders by
 * status and fills the unpaid, pre-collection, rebate and loan labels for that owner and customer
 * pair. Clicks either write an order filter type into the parent view or open a sub page that
 * receives the same owner and customer ids, so the pair must be set before those handlers run.
 */
package kd.drp.dma.formplugin.index;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mdr.common.util.BalanceUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;
import kd.drp.mdr.mobile.MobileControlUtils;
import kd.drp.mdr.mobile.model.FormModel;

public class DmaMobileMinePlugin extends MdrFormMobPlugin {
    // 用户头像
    protected final static String USERPHOTO = "userphoto";
    // 用户名称
    protected final static String USERNAME = "username";
    // 用户电话
    protected final static String USERTEL = "usertel";
    // 客服电话
    protected final static String CUSTOMERSERVICETEL = "customservicetel";
    // 我的钱包
    protected final static String MYBALANCE = "mybalance";
    // 我的返利
    protected final static String MYREBATE = "myrebate";
    // 我的信用
    protected final static String MYCREDIT = "mycredit";
    // 我的库存
    protected final static String MYSTORE = "mystore";
    // 促销信息
    protected final static String PROMOTIONINFO = "promotioninfo";
    // 月结支付
    protected final static String MYKDPAY = "mykdpay";
    // 我的地址
    protected final static String MYADDRESS = "myaddress";
    // 我的票据
    protected final static String MYRECEIPT = "myreceipt";
    // 我的企业
    protected final static String MYCOMPANY = "mycompany";
    // 消息接收设置
    protected final static String CONFIGURATION = "configuration";
    // 关于
    protected final static String ABOUT = "about";
    // 退出登录
    protected final static String LOGOUT = "logout";
    // 切换身份
    protected final static String SWITCH = "switch";

    /**
     * Besides naming controls, the five order keys are the filter type values that clickOrder
     * writes into the parent view.
     */
    public static final String MORE_ORDER = "all_order";
    public static final String OFT_UNPAIDORDER = "unpaidorder";
    public static final String OFT_UNRECEIVEORDER = "unreceiveorder";
    public static final String OFT_UNSHIPORDER = "unshipoder";
    public static final String OFT_SUBMITORDER = "submitorder";
    public static final String REBATE_AMOUNT = "rebateamount";
    public static final String LABEL_REBATE_AMOUNT = "rebateamountlabel";
    public static final String LABEL_REBATE_AMOUNT_FLEX = "rebateamountflex";
    public static final String UNPAID_AMOUNT = "unpaidamount";
    public static final String LABEL_UNPAID_AMOUNT = "unpaidamountlabel";
    public static final String LABEL_UNPAID_AMOUNT_FLEX = "unpaidamountflex";
    public static final String PRE_COLLECTION = "precollection";
    public static final String LABEL_PRE_COLLECTION = "precollectionlabel";
    public static final String LABEL_PRE_COLLECTION_FLEX = "precollectionlabelflex";
    public static final String LOAN_BALANCE = "loanbalance";
    public static final String LABEL_LOAN_BALANCE = "loanbalancelabel";
    public static final String LABEL_LOAN_BALANCE_FLEX = "loanbalanceflex";
    public static final String OWNERID = "ownerid";
    public static final String CUSTOMERID = "customerid";
    public static final String WAREHOUSEID = "warehouseid";
    private static final String DMAFORMPLUGIN = "drp-dma-formplugin";
    private static final String DMAMOBILEMINEPLUGIN_0 = "DmaMobileMinePlugin_0";
    public static final String AMOUNTTOBEPID = "amounttobepaid";
    public static final String CUSTOMER = "customer";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each amount tile registers its value, label and flex container, so a tap anywhere on the
        // tile reaches click, where all three keys share one case.
        addClickListeners(MYBALANCE, MYREBATE, MYCREDIT, MYSTORE, PROMOTIONINFO, MYKDPAY, MYADDRESS, MYRECEIPT,
                MYCOMPANY, CONFIGURATION, ABOUT, LOGOUT, SWITCH, MORE_ORDER, OFT_UNPAIDORDER, OFT_UNRECEIVEORDER,
                OFT_UNSHIPORDER, OFT_SUBMITORDER,
                REBATE_AMOUNT, LABEL_REBATE_AMOUNT, LABEL_REBATE_AMOUNT_FLEX,
                PRE_COLLECTION, LABEL_PRE_COLLECTION, LABEL_PRE_COLLECTION_FLEX,
                LOAN_BALANCE, LABEL_LOAN_BALANCE, LABEL_LOAN_BALANCE_FLEX,
                UNPAID_AMOUNT, LABEL_UNPAID_AMOUNT, LABEL_UNPAID_AMOUNT_FLEX);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // User info depends only on the logged-in user, so it is filled before the owner and
        // customer parameters are applied.
        initUserInfo();

        // 获取参数
        setOwnerF7Value(this.getParameter(OWNERID));
        setCustomerF7Value(this.getParameter(CUSTOMERID));
        setF7Value("warehouse", this.getParameter(WAREHOUSEID));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //初始化订单
        initOrderInfo();
        // 初始化账户信息
        initAccount();
    }

    protected void initUserInfo() {
        Long userId = UserServiceHelper.getCurrentUserId();
        // 设置用户相关信息
        initUserPhoto(userId);
        Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(userId);
        MobileControlUtils.LabelSetValue(this.getControl(USERNAME), userInfo.get("name").toString());
        MobileControlUtils.LabelSetValue(this.getControl(USERTEL), userInfo.get("phone").toString());
    }

    protected void initUserPhoto(Long userId) {
        QFilter filter = new QFilter("id", "=", userId);
        // Reads only the picture field of the current user's bos_user record and hands the stored
        // value to the image control as its URL.
        DynamicObject result = QueryServiceHelper.queryOne("bos_user", "picturefield", filter.toArray());
        String userPhoto = (String) result.get("picturefield");
        Image userphoto = this.getControl(USERPHOTO);
        userphoto.setUrl(userPhoto);
    }

    protected void initOrderInfo() {
        // Each call runs its own count query and writes the result into the label whose key is the
        // filter type.
        setOrderCount(OFT_SUBMITORDER);
        setOrderCount(OFT_UNPAIDORDER);
        setOrderCount(OFT_UNRECEIVEORDER);
        setOrderCount(OFT_UNSHIPORDER);

    }

    protected void initAccount() {
        Object ownerid = getOwnerF7PKValue();
        Object customerid = getCustomerF7PKValue();

        // Every label is first reset to zero, so a cleared owner or customer cannot leave figures
        // from the previous pair on screen; the loan label is never set above "可用 0" in this
        // class.
        MobileControlUtils.LabelSetValue(this.getControl(UNPAID_AMOUNT), "0");
        MobileControlUtils.LabelSetValue(this.getControl(PRE_COLLECTION),
                ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + 0);
        MobileControlUtils.LabelSetValue(this.getControl(REBATE_AMOUNT),
                ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + 0);
        MobileControlUtils.LabelSetValue(this.getControl(LOAN_BALANCE),
                ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + 0);


        // Real amounts are queried only when both ids are present; otherwise the zero values above
        // stay.
        if (ownerid != null && customerid != null) {
            // Two decimals with thousands grouping, so 1234.5 displays as "1,234.50" and 0 as
            // "0.00".
            DecimalFormat amountFormat = new DecimalFormat("#,##0.00");
            // 未支付金额
            MobileControlUtils.LabelSetValue(this.getControl(UNPAID_AMOUNT), "" + amountFormat.format(countUpaidOrder()));
            //预收款
            MobileControlUtils.LabelSetValue(this.getControl(PRE_COLLECTION),
                    ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + 0);
            // With no balance record the pre-collection label keeps "可用 0"; otherwise it shows the
            // usable amount.
            DynamicObject balanceinfo = BalanceUtil.getBalanceInfo(ownerid, customerid, true);
            if (balanceinfo != null) {
                MobileControlUtils.LabelSetValue(this.getControl(PRE_COLLECTION),
                        ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + amountFormat.format(balanceinfo.getBigDecimal("usable")));
            }

            // 返利信息
            MobileControlUtils.LabelSetValue(this.getControl(REBATE_AMOUNT),
                    ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + 0);
            // Any exception from the remote rebate call or from formatting its result is caught,
            // which leaves the rebate label at "可用 0" and shows an error notification instead of
            // failing the page.
            try {
                Object rebateAmount = DispatchServiceHelper.invokeBizService("drp", "drm", "RebateService",
                        "getAccountBalance4Customer", new Object[]{ownerid, customerid});
                MobileControlUtils.LabelSetValue(this.getControl(REBATE_AMOUNT),
                        ResManager.loadKDString("可用 ", DMAMOBILEMINEPLUGIN_0, DMAFORMPLUGIN) + amountFormat.format(rebateAmount));
            } catch (Exception e) {
                this.getView().showErrorNotification(ResManager.loadKDString("返利服务暂不可用，请稍后重试", "DmaMobileMinePlugin_1", DMAFORMPLUGIN));
            }

        }
    }

    /**
     * Sums amounttobepaid over sale orders for the current owner and customer whose paystatus is
     * "A" and whose amount is above zero, grouped by customer. The filter fixes a single customer,
     * so there is at most one group, and the loop keeps its sum. For example, orders of 100 and
     * 50.25 give 150.25. With no matching orders the result stays BigDecimal.ZERO.
     */
    private BigDecimal countUpaidOrder() {
        //合计
        BigDecimal amounttobepaid = BigDecimal.ZERO;
        QFilter filter = new QFilter("paystatus", "=", "A")
                .and("amounttobepaid", ">", 0)
                .and("owner", "=", this.getOwnerF7PKValue())
                .and("customer", "=", this.getCustomerF7PKValue());
        ORM orm = ORM.create();
        String queryField = "customer,amounttobepaid";
        // The try-with-resources closes the grouped DataSet even when reading a row fails.
        try (DataSet saleInfo = orm.queryDataSet(this.getClass().getName(), "bbc_saleorder", queryField, filter.toArray()).groupBy(new String[]{"customer"}).sum("amounttobepaid").finish();) {
            while (saleInfo.hasNext()) {
                Row row = saleInfo.next();
                //统计查询结果
                amounttobepaid = (BigDecimal) row.get("amounttobepaid");
            }
        }
        return amounttobepaid;

    }

    /**
     * Turns a filter type into a status condition, restricts it to the current owner and customer,
     * counts matching bbc_saleorder rows through the "MDR" route, and writes the count into the
     * control keyed by filterType.
     */
    private int setOrderCount(String filterType) {
        QFilter filter = null;

        switch (filterType) {
            case OFT_SUBMITORDER:
                filter = new QFilter("orderstatus", "=", "B");
                break;
            case OFT_UNPAIDORDER:
                filter = new QFilter("paystatus", "=", "A");
                break;
            case OFT_UNRECEIVEORDER:
                // Status "D" appears in both this list and the unshipped list, so an order in that
                // status is counted under both labels.
                filter = new QFilter("orderstatus", "in", new String[]{"E", "D"});
                break;
            case OFT_UNSHIPORDER:
                filter = new QFilter("orderstatus", "in", new String[]{"C", "D"});
                break;
            default:
                break;
        }

        // An unknown filter type leaves filter null, so only the owner and customer conditions
        // apply and every order of that pair is counted.
        if (filter == null) {
            filter = new QFilter("owner", "=", this.getOwnerF7PKValue());
        } else {
            filter.and(new QFilter("owner", "=", this.getOwnerF7PKValue()));
        }
        filter.and(new QFilter("customer", "=", this.getCustomerF7PKValue()));
        ORM orm = ORM.create();
        int count = orm.count("MDR", "bbc_saleorder", filter.toArray());
        MobileControlUtils.LabelSetValue(this.getControl(filterType), count + "");
        return count;
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is cast to Control so its key can choose the action.
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // Registered keys without a case here, such as MYBALANCE or ABOUT, reach the default
        // branch and do nothing further in this method.
        switch (key) {
            case LOGOUT:
                //退出登录
                String source = (String) this.getParameter("source");
                // The "source" page parameter is passed to logout unchanged and may be null.
                this.logout(source);
                break;
            case SWITCH:
                //切换身份
                MobileFormShowParameter parameter = new MobileFormShowParameter();
                // Opens mdr_mobileindex as a floating form on top of this page to switch identity.
                parameter.getOpenStyle().setShowType(ShowType.Floating);
                parameter.setFormId("mdr_mobileindex");
                this.getView().showForm(parameter);
                break;
            case MYSTORE:
                //我的库存
                clickMyStore(evt);
                break;
            case PROMOTIONINFO:
                //促销活动
                clickPromotionInfo(evt);
                break;
            case MYADDRESS:
                //我的地址
                clickMyAdress(evt);
                break;
            case MYRECEIPT:
                clickMyReceipt(evt);
                break;
            case MORE_ORDER:
            case OFT_SUBMITORDER:
            case OFT_UNPAIDORDER:
            case OFT_UNRECEIVEORDER:
            case OFT_UNSHIPORDER:
                //查看订单
                clickOrder(evt, key);
                break;
            // Tapping the unpaid amount tile opens the same list as the unpaid order counter.
            case UNPAID_AMOUNT:
            case LABEL_UNPAID_AMOUNT:
            case LABEL_UNPAID_AMOUNT_FLEX:
                //查看订单
                clickOrder(evt, OFT_UNPAIDORDER);
                break;
            case PRE_COLLECTION:
            case LABEL_PRE_COLLECTION:
            case LABEL_PRE_COLLECTION_FLEX:
                //我的钱包-我的预收款
                clickMyBalance(evt);
                break;
            case LOAN_BALANCE:
            case LABEL_LOAN_BALANCE:
            case LABEL_LOAN_BALANCE_FLEX:
                //我的钱包-我的贷款余额
                clickLoanBalance(evt);
                break;
            case REBATE_AMOUNT:
            case LABEL_REBATE_AMOUNT:
            case LABEL_REBATE_AMOUNT_FLEX:
                //我的钱包-我的返利
                clickMyRebateAmount(evt);
                break;
            default:
                break;
        }

    }

    /**
     * The filter type is written into the parent model's orderfiltertype field, and sendFormAction
     * then pushes that change to the parent view. The value is written only when a parent view
     * exists.
     */
    protected void clickOrder(EventObject evt, String key) {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.getModel().setValue("orderfiltertype", key);
        }
        this.getView().sendFormAction(parentView);
    }

    protected void clickMyBalance(EventObject evt) {
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("ownerid", this.getOwnerF7PKValue());
        customParams.put("customerid", this.getCustomerF7PKValue());
        // The owner and customer ids go along as custom parameters, so the balance page is scoped
        // to the same pair shown here.
        FormModel model = new FormModel("dma_mybalance", ResManager.loadKDString("我的预收款余额", "DmaMobileMinePlugin_2", DMAFORMPLUGIN), "5", false, customParams);
        model.showPage(this);
    }

    protected void clickMyRebateAmount(EventObject evt) {
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("ownerid", this.getOwnerF7PKValue());
        customParams.put("customerid", this.getCustomerF7PKValue());
        FormModel model = new FormModel("drm_myrebateaccount", ResManager.loadKDString("我的返利余额", "DmaMobileMinePlugin_3", DMAFORMPLUGIN), "5", false, customParams);
        model.showPage(this);
    }

    protected void clickLoanBalance(EventObject evt) {
        // Loan balance opens no page and only shows a tip notification.
        this.getView().showTipNotification(ResManager.loadKDString("您暂未开通贷款功能", "DmaMobileMinePlugin_4", DMAFORMPLUGIN));
    }

    protected void clickMyReceipt(EventObject evt) {
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("ownerid", this.getOwnerF7PKValue());
        customParams.put("customerid", this.getCustomerF7PKValue());
        // The iscustomer flag is sent only when isCustomer returns true, which is always the case
        // in this class.
        if(isCustomer()) {
            customParams.put("iscustomer", "true");
        }
        FormModel model = new FormModel("mdr_myreceipt_mobile", ResManager.loadKDString("我的开票信息", "DmaMobileMinePlugin_5", DMAFORMPLUGIN), "5", false, customParams);
        model.showPage(this);
    }

    protected void clickMyAdress(EventObject evt) {
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("ownerid", this.getOwnerF7PKValue());
        customParams.put("customerid", this.getCustomerF7PKValue());
        if(isCustomer()) {
            customParams.put("iscustomer", "true");
        }
        FormModel model = new FormModel("mdr_myaddress_mob", ResManager.loadKDString("我的收货地址", "DmaMobileMinePlugin_6", DMAFORMPLUGIN), "5", false, customParams);
        model.showPage(this);
    }

    protected void clickMyStore(EventObject evt) {
        HashMap<String, Object> customParams = new HashMap<>();
        customParams.put("ownerid", this.getOwnerF7PKValue());
        customParams.put("customerid", this.getCustomerF7PKValue());
        FormModel model = new FormModel("mdr_mystore_mob", ResManager.loadKDString("我的库存", "DmaMobileMinePlugin_7", DMAFORMPLUGIN), "5", false, customParams);
        model.showPage(this);
    }

    protected void clickPromotionInfo(EventObject evt) {
        HashMap<String, Object> customParams = new HashMap<>();
        customParams.put("ownerid", this.getOwnerF7PKValue());
        customParams.put("customerid", this.getCustomerF7PKValue());
        // Like the other sub pages, the promotion list receives the current owner and customer
        // ids.
        FormModel model = new FormModel("dma_promotionevent_mobile", "促销活动", "5", false, customParams);
        model.showPage(this);
    }

    /**
     * 是否客户，默认为客户
     */
    protected boolean isCustomer() {
        // Subclasses can override this to return false, which stops the address and receipt pages
        // from receiving the iscustomer flag.
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only a change to owner or customer refreshes the order counts and account labels,
        // because both depend on that pair.
        String key = e.getProperty().getName();
        switch (key) {
            case "owner":
            case "customer":
                //初始化账户信息
                initOrderInfo();
                initAccount();
                break;
            default:
                break;
        }
    }
}
