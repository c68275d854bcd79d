/*
 * Fills an entry grid with the promotions that apply to the owner and customer passed as form
 * parameters, each with its name, start time, end time and remaining limit quantity. The page
 * cache keeps the last owner/customer pair under CUSTOMERKEY and a match-result key under
 * PROMOTIONKEY. A new pair runs a fresh match, and the same pair reloads the earlier result by its
 * key.
 */
package kd.drp.dma.formplugin.mine;

import java.util.EventObject;
import java.util.Set;
import java.util.UUID;

import kd.bos.entity.datamodel.IDataModel;
import kd.drp.mdr.common.model.dpm.UsablePromotionResult;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;
import kd.drp.mdr.servicehelper.PromotionServiceHelper;

/**
 * 商品活动
 *
 */
public class MyPromotionEventMobPlugin extends MdrFormMobPlugin {

    public static final String CUSTOMERKEY="customerkey";
    public static final String PROMOTIONKEY="promotionkey";
    private static final String ENTRYENTITY= "entryentity";
    private static final String POLICYNAME= "policyname";
    private static final String STARTTIME="starttime";
    private static final String ENDTIME="endtime";
    private static final String LIMITQTY="limitqty";


    @Override
    public void afterCreateNewData(EventObject e) {
        loadList();
    }

    /**
     * 加载促销列表
     */
    private void loadList()
    {
        Object customerId=this.getParameter("customerid");
        Object ownerId=this.getParameter("ownerid");
        Set<UsablePromotionResult> promotioninfos =null;
        // Example: owner 100 and customer 200 give "100_200". A missing parameter shows up as
        // "null" in the key.
        String key=String.format("%s_%s", ownerId,customerId);
        String customerkey=this.getPageCache().get(CUSTOMERKEY);
        // A fresh match runs on first load or whenever the owner/customer pair differs from the
        // cached one.
        if(customerkey==null || key.compareTo(customerkey)!=0)
        {
            // A new 32-character hex key with no dashes. It is stored before matching so that
            // later loads can find the result.
            String cachekey= UUID.randomUUID().toString().replace("-", "");
            this.getPageCache().put(PROMOTIONKEY,cachekey);
            promotioninfos=PromotionServiceHelper.matchPromotion(cachekey,ownerId,customerId, true, new String[]{ "C" });
            this.getPageCache().put(CUSTOMERKEY, key);
        }else
        {
            // Same pair as before: the stored key fetches the results saved by the earlier match.
            promotioninfos =PromotionServiceHelper.getUsablePromotionResult(this.getPageCache().get(PROMOTIONKEY));
        }
        IDataModel model=this.getModel();
        // Old rows are removed so the grid holds exactly the current result set.
        model.deleteEntryData(ENTRYENTITY);
        int i=0;
        for(UsablePromotionResult data:promotioninfos){
            model.createNewEntryRow(ENTRYENTITY);
            model.setValue(POLICYNAME,data.getName(),i);
            model.setValue(STARTTIME,data.getstarttime(),i);
            model.setValue(ENDTIME,data.getendtime(),i);
            model.setValue(LIMITQTY,data.getLeftLimitqty(),i);
            i++;
        }
    }

}
