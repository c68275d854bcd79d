/*
 * Shows the owner's balance with a customer on a mobile page. The top shows usable, balance and
 * occupied amounts. Below, each month of the chosen year has a row with incoming, outgoing and
 * month-end balance figures built from approved receiving records. The year picker offers the
 * current year and the two before it, and changing it rebuilds the month rows. Rows run backwards
 * from the latest month, and each row's balance is derived from the row above it, so the rows are
 * filled in index order. Tapping the vector control opens the month detail page for the current
 * row.
 */
package kd.drp.dma.formplugin.mine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.util.BalanceUtil;
import kd.drp.mdr.common.util.DateUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

public class MyBalanceMobPlugin extends MdrFormMobPlugin {

	private static final String YEAR = "year";
	private static final String BACK="back";
	private static final String USABLEAMOUNT="usableamount";
	private static final String BALANCEAMOUNT="balanceamount";
	private static final String PREPAIDAMOUNT="prepaidamount";
	private static final String ENTRYENTITY="entryentity";
	private static final String ENTRYMONTH="entrymonth";
	private static final String ENTRYYEAR="entryyear";
	private static final String ENTRYBALANCE="entrybalance";
	private static final String INAMOUNT="inamount";
	private static final String OUTAMOUNT="outamount";
	private static final String VECTOR="vector";
	
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // initHeadInfo and initYear must run before refreshMonthEntry, which reads the year field
        // and copies the balance field into the first month row.
        this.initHeadInfo();
        this.initYear();
        this.refreshMonthEntry();
    }
    
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{VECTOR , BACK});
    }
    
    public void click(EventObject evt) {
        super.click(evt);
        Control c=(Control)evt.getSource();
        if(VECTOR.equals(c.getKey())) {
        	showMonthDetail();
        }
        if(BACK.equals(c.getKey())) {
        	this.getView().close();
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
    	// Picking another year rebuilds the monthly rows for that year.
    	if(YEAR.equals(e.getProperty().getName())) {
    		this.refreshMonthEntry();
    	}
    }

	private void showMonthDetail() {
		int index=this.getCurrentRowIndex(ENTRYENTITY);
		String monthstr=(String)this.getValue(ENTRYMONTH, index);
		// Strips the one-character suffix added in refreshMonthEntry, so a label made of 3 plus
		// the suffix becomes 3, the month number the detail page parses.
		monthstr=monthstr.substring(0, monthstr.length()-1);
		FormShowParameter param=new FormShowParameter();
		param.setFormId("dma_monthbalance");
		param.setCustomParam("ownerid", this.getOwnerID());
		param.setCustomParam("customerid", this.getCustomerID());
		param.setCustomParam(YEAR, (String)this.getValue(YEAR));
		param.setCustomParam("month", monthstr);
		param.getOpenStyle().setShowType(ShowType.Floating);
		this.getView().showForm(param);
	}

	private void initHeadInfo() {
		DynamicObject balanceinfo = BalanceUtil.getBalanceInfo(this.getOwnerID(), this.getCustomerID(),  true);
		this.setValue(USABLEAMOUNT, balanceinfo.getBigDecimal("usable"));
		this.setValue(BALANCEAMOUNT, balanceinfo.getBigDecimal("balance"));
		this.setValue(PREPAIDAMOUNT, balanceinfo.getBigDecimal("occupied"));
	}
	
	private void initYear() {
		Calendar c = Calendar.getInstance();
		int toyear = c.get(Calendar.YEAR);
		this.setValue(YEAR, toyear);
        ComboEdit ce = this.getControl(YEAR);
        List<ComboItem> list = new ArrayList<>();
        ComboItem co1 = new ComboItem(new LocaleString(String.valueOf(toyear)), String.valueOf(toyear));
        ComboItem co2 = new ComboItem(new LocaleString(String.valueOf(toyear-1)), String.valueOf(toyear-1));
        ComboItem co3 = new ComboItem(new LocaleString(String.valueOf(toyear-2)), String.valueOf(toyear-2));
        list.add(co1);
        list.add(co2);
        list.add(co3);
        ce.setComboItems(list);
	}

	private void refreshMonthEntry() { //加载月份
		this.getModel().deleteEntryData(ENTRYENTITY);
		String year=(String)this.getValue(YEAR);
		// For the current year, only months up to now get rows; in month 5, for example, entryno
		// is 5. Earlier years get all 12 months.
		int entryno=12;
		if(this.isToYear(year)) {
			entryno=this.getToMonth();
		}
		int[] indexes=this.getModel().batchCreateNewEntryRow(ENTRYENTITY, entryno);
    	ORM orm =ORM.create();
        // Receipts are split by sign, with zero counted as incoming, and each part is then summed
        // per approval month.
        try(DataSet dataset=orm.queryDataSet(this.getClass().getName(), "mdr_money_receivingbill", "amount,approvetime", builderQFilter(year).toArray());DataSet posdataset=dataset.filter("amount >= 0").select("MONTH(approvetime) as month,amount");DataSet negdataset=dataset.filter("amount < 0").select("MONTH(approvetime) as month,amount")){
        	try(DataSet posgroupset =posdataset.groupBy(new String[]{"month"}).sum("amount","amount").finish();DataSet neggroupset=negdataset.groupBy(new String[]{"month"}).sum("amount","amount").finish()) {
        		while (neggroupset.hasNext()) {
        			Row row=neggroupset.next();
        			// Rows are in descending month order, so month m lands at index entryno - m.
        			// With entryno 5, month 5 goes to row 0 and month 1 to row 4.
        			this.setValue(OUTAMOUNT, row.getBigDecimal("amount"), entryno - row.getInteger("month"));
        		}
        		while (posgroupset.hasNext()) {
        			Row row=posgroupset.next();
        			this.setValue(INAMOUNT, row.getBigDecimal("amount"), entryno - row.getInteger("month"));
        		}
        	}
		}
        
        for(int i:indexes) {//查询月份
        	// The reverse mapping gives row i the month number entryno - i followed by the
        	// localized month suffix.
        	this.setValue(ENTRYMONTH, entryno-i+ResManager.loadKDString("月","MyBalanceMobPlugin_0","drp-dma-formplugin",new Object[] {}), i);
        	this.setValue(ENTRYYEAR, year, i);
        	// Rows are visited in ascending index order, so row i-1 already holds its balance when
        	// geMonthBalance reads it for row i.
        	this.setValue(ENTRYBALANCE, this.geMonthBalance(i), i);
        }
	}

	
	private BigDecimal geMonthBalance(int i) {
		// Row 0 takes the current balance from the header. Each later row, one month earlier,
		// takes the previous row's balance minus that row's incoming and outgoing sums. Outgoing
		// sums are negative, so subtracting them adds that money back. For example, a balance of
		// 100 with incoming 30 and outgoing -20 in row 0 gives 100 - 30 + 20 = 90 for row 1.
		BigDecimal amount=(BigDecimal) this.getValue(BALANCEAMOUNT);
		if(i!=0) {
			BigDecimal beforeMonthAmount=(BigDecimal) this.getValue(ENTRYBALANCE, i-1);
			BigDecimal beforeMonthInAmount=(BigDecimal) this.getValue(INAMOUNT, i-1);
			BigDecimal beforeMonthOutAmount=(BigDecimal) this.getValue(OUTAMOUNT, i-1);
			amount=beforeMonthAmount.subtract(beforeMonthInAmount).subtract(beforeMonthOutAmount);
		}
		return amount;
	}

	private QFilter builderQFilter(String year) {
		 QFilter filter = new QFilter("receivingtype", "in", new String[]{"0", "1", "4", "5", "6"});
	     filter.and("owner", "=", this.getOwnerID());
	     filter.and("contactscustomer", "=", this.getCustomerID());
	     filter.and("status", "=", 'C');
	     // The lower bound is the first second of the year. Past years also get an upper bound at
	     // the last second of the year, while the current year has no upper bound.
	     filter.and(new QFilter("approvetime", ">=", DateUtil.formatDate(year+"-01-01 00:00:00","yyyy-MM-dd HH:mm:ss")));
	     if(!this.isToYear(year)) {
	    	 filter.and(new QFilter("approvetime", "<=", DateUtil.formatDate(year+"-12-31 23:59:59","yyyy-MM-dd HH:mm:ss")));
	     }
	     return filter;
	}

	private boolean isToYear(String year) {
		Calendar c = Calendar.getInstance();
		Integer toyear = c.get(Calendar.YEAR);
		// Integer.valueOf throws NumberFormatException for a non-numeric year.
		return toyear.equals(Integer.valueOf(year));
	}

	private int getToMonth() {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so one is added to give 1 to 12.
		return c.get(Calendar.MONTH)+1;
	}

	private Object getCustomerID() {
        return this.getView().getFormShowParameter().getCustomParam("customerid");
    }

	private Object getOwnerID() {
        return this.getView().getFormShowParameter().getCustomParam("ownerid");
    }
}
