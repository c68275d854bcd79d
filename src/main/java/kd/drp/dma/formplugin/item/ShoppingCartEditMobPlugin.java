/*
 * Handles the mobile shopping-cart page for ordering. It presets the warehouse from a page
 * parameter. When the user orders, it collects the owner's and customer's valid cart rows and
 * opens the mobile purchase order form with their ids. Ordering relies on initBaseInfo having
 * filled the warehouse field, because goToOrder forwards that field's value to the order form.
 */
package kd.drp.dma.formplugin.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.mobile.formplugin.MdrShoppingCartMobTemplate;

public class ShoppingCartEditMobPlugin extends MdrShoppingCartMobTemplate {

    protected int getIsPurchasing() {
        return 0;
    }

    protected void initBaseInfo() {
        super.initBaseInfo();
        // The page's warehouseid parameter becomes the value of the warehouse field, which
        // goToOrder later reads and passes on.
        setF7Value("warehouse", getParameter("warehouseid"));
    }
    
    protected void goToOrder() { // 下单
        Object ownerid = getOwnerF7PKValue();
        Object customerid = getCustomerF7PKValue();
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("customerid", customerid);
        customParam.put("ownerid", ownerid);
        customParam.put("warehouseid", getF7PKValue("warehouse"));
        List<Object> cartList = new ArrayList<>();
        QFilter filter = getShoppingCartFilter(ownerid, customerid);
        // Only rows with a positive quantity whose item is enabled count, and only their ids are
        // fetched.
        filter.and("qty", ">", 0);
        filter.and("item.enable", "=", '1'); //商品生效
        DynamicObjectCollection cartCollection = QueryServiceHelper.query("mdr_shopping_cart", "id", filter.toArray()); 
        for (DynamicObject cart : cartCollection) {
            cartList.add(cart.get("id"));
        }
        // With at least one id, the order form opens as a floating page in add-new mode. It
        // receives the ids, the amount from orderAmountAndTotalCount, and the owner, customer and
        // warehouse. Its close comes back here under the callback key dpa_purorder_mob.
        if (cartList.size() > 0) {
            Object amount = this.orderAmountAndTotalCount(ownerid);
            customParam.put("amount", amount);
            customParam.put("cartList", cartList);
            MobileBillShowParameter parameter = new MobileBillShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setFormId("dpa_purorder_mob");
            parameter.setStatus(OperationStatus.ADDNEW);
            parameter.setCustomParams(customParam);
            parameter.setCloseCallBack(new CloseCallBack(this, "dpa_purorder_mob"));
            this.getView().showForm(parameter);
            return;
        }
        // An empty cart, or one whose rows are all filtered out, stops the action with a business
        // exception instead of opening an empty order.
        throw new KDBizException(ResManager.loadKDString("购物车中没有商品或商品已失效。", "ShoppingCartEditMobPlugin_0", "drp-dma-formplugin", new Object[0]));
    }
}
