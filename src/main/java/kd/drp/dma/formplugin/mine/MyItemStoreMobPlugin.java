/*
 * Shows a mobile list of item stock for the customers given in the "customerid" parameter. When
 * new data is created, loadList runs with no search text. Each search text change reruns it with
 * the typed text. loadList queries mdr_item_store, groups the rows by item picture, item id and
 * unit name, and sums qty and orderqty. It then rebuilds the entry grid, where available stock is
 * the summed qty minus the summed orderqty. accept uses the same subtraction on each packaged row
 * to format the customer, unit and quantity cells.
 */
package kd.drp.dma.formplugin.mine;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.list.MobileSearch;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.fulltext.QMatches;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

/**
 * 商品库存信息
 */
public class MyItemStoreMobPlugin extends MdrFormMobPlugin implements MobileSearchTextChangeListener , Consumer<PackageDataEvent> {
    private static final String SEARCH = "search";
    private static final String ENTRYENTITY = "entryentity";
    private static final String PICTURE = "picture";
    private static final String ITEM = "item";
    private static final String HASSTORE = "hasstore";
    private static final String STORE = "store";
    private static final String UNIT = "unit";

    /**
     * Keeps the last non-empty search text. An empty search does not reset it.
     */
    private String searchText="";
    @Override
    public void afterCreateNewData(EventObject e) {
        loadList("");
    }

    @Override
    public void registerListener(EventObject e) {
        MobileSearch serach=this.getView().getControl(SEARCH);
        if(serach!=null)
        {
            serach.addMobileSearchTextChangeListener(this);
        }
    }
    @Override
    public void accept(PackageDataEvent t) {
        ColumnDesc column= (ColumnDesc) t.getSource();
        DynamicObject row= (DynamicObject) t.getRowData();
        // Available quantity is qty minus orderqty with trailing zeros stripped. For example, 5.00
        // − 5.00 gives 0, so the row is treated as out of stock.
        BigDecimal usableqty=row.getBigDecimal("qty").subtract(row.getBigDecimal("orderqty")).stripTrailingZeros();
        String key=column.getFieldKey();
        // With zero or negative stock, the customer column shows the out-of-stock text, and the
        // unit and quantity columns are blanked.
        if(usableqty.compareTo(BigDecimal.ZERO)<=0){
            switch (key){
                case "customer.name":
                    t.setFormatValue(ResManager.loadKDString("无货", "MyItemStoreMobPlugin_0", "drp-dma-formplugin", new Object[0]));
                    break;
                case "measureunit.name":
                    t.setFormatValue("");
                    break;
                case "usableqty":
                    t.setFormatValue("");
                    break;
                default:
                    break;
            }
        }else
        {
            // With positive stock, the customer column shows the in-stock label, the quantity
            // column shows the plain number, and the unit keeps its own value.
            switch (key){
                case "customer.name":
                    t.setFormatValue(ResManager.loadKDString("有货：", "MyItemStoreMobPlugin_1", "drp-dma-formplugin", new Object[0]));
                    break;
                case "usableqty":
                    t.setFormatValue(usableqty.toPlainString());
                    break;
                default:
                    break;
            }

        }
    }
    @Override
    public void click(MobileSearchTextChangeEvent e) {
        String context=e.getText();
        loadList(context);
    }
    private void loadList(String context)
    {
        DynamicObjectCollection dataCollection=null;
        // "in" lets the customerid parameter be a single id or a collection of ids.
        QFilter filter=new QFilter("customer","in",this.getParameter("customerid"));
        // Null or empty text skips the full-text match, so every item of the customers is listed.
        if(context!=null && !context.isEmpty())
        {
            searchText=context;
            // One ftlike match over item number, name and search key, applied together with the
            // customer condition.
            filter.and(QMatches.ftlike(new String[]{searchText},new String[]{"item.number,item.name,item.searchkey"}));

        }
        //加载数据
        ORM orm = ORM.create();
        // Only the three grouping fields and the two sums remain after groupBy. The try block
        // closes the DataSet once its rows are copied into a plain collection.
        try (DataSet dataSet = orm
                .queryDataSet(this.getClass().getName(), "mdr_item_store",
                        "customer,item.thumbnail,item.id,usableqty,qty,orderqty,measureunit.name",
                        filter.toArray()).groupBy(new String[] { "item.thumbnail","item.id","measureunit.name" })
                .sum("qty", "sum_qty").sum("orderqty", "sum_orderqty").finish()) {
            dataCollection = orm.toPlainDynamicObjectCollection(dataSet);
        }
        IDataModel model=this.getModel();
        // Clears the old rows first, so a new search replaces the list instead of appending to it.
        model.deleteEntryData(ENTRYENTITY);
        // Rows are appended from index 0 after the clear, so i always equals the index of the row
        // just created.
        int i=0;
        for(DynamicObject data:dataCollection)
        {
            // Example: sum_qty 12.50 and sum_orderqty 2.50 give 10.00, which stripTrailingZeros
            // turns into 1E+1. toPlainString below prints this as "10".
            BigDecimal usableqty=data.getBigDecimal("sum_qty").subtract(data.getBigDecimal("sum_orderqty")).stripTrailingZeros();
            model.createNewEntryRow(ENTRYENTITY);
            model.setValue(PICTURE,data.get("item.thumbnail"),i);
            model.setValue(ITEM,data.get("item.id"),i);
            // Out-of-stock rows get only the status text. Unit and store stay empty.
            if(usableqty.compareTo(BigDecimal.ZERO)<=0){
                model.setValue(HASSTORE,ResManager.loadKDString("无货", "MyItemStoreMobPlugin_0", "drp-dma-formplugin", new Object[0]),i);
            }else
            {
                model.setValue(HASSTORE,ResManager.loadKDString("有货：", "MyItemStoreMobPlugin_1", "drp-dma-formplugin", new Object[0]),i);
                model.setValue(UNIT,data.get("measureunit.name"),i);
                model.setValue(STORE,usableqty.stripTrailingZeros().toPlainString(),i);
            }
            i++;
        }

    }
}
