/*
 * Shows one month of approved receiving records for an owner and customer in three mobile lists:
 * all records, incoming ones with a non-negative amount, and outgoing ones with a negative amount.
 * Owner, customer, year and month come from the custom parameters of the page's show parameter, as
 * MyBalanceMobPlugin passes them when a month row is tapped. Each list gets its own data provider,
 * and every provider appends the shared filter, so all three lists use the same owner, customer,
 * receiving types, status and month range.
 */
package kd.drp.dma.formplugin.mine;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;

public class MonthBalanceMobPlugin extends MdrFormMobPlugin {

	private static final String ALLLIST="alllist";
	private static final String INLIST="inlist";
	private static final String OUTLIST="outlist";
	
	
	/**
	 * Replaces the data provider of each of the three lists; every provider keeps the filters from
	 * the base provider and appends its own.
	 */
	public void createNewData(BizDataEventArgs args) {
        super.createNewData(args);
        BillList alllist=this.getView().getControl(ALLLIST);
        alllist.addCreateListDataProviderListener(new CreateListDataProviderListener() {

            public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
            	args.setListDataProvider(new ListDataProvider() {

            		public List<QFilter> getQFilters() {
                        List<QFilter> filters = super.getQFilters();
                        
                        filters.add(getCommonFilter());
                        return filters;
                    }
                });
            }
        });
        BillList inlist=this.getView().getControl(INLIST);
        inlist.addCreateListDataProviderListener(new CreateListDataProviderListener() {

            public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
            	args.setListDataProvider(new ListDataProvider() {

            		public List<QFilter> getQFilters() {
                        List<QFilter> filters = super.getQFilters();
                        
                        filters.add(getCommonFilter());
                        // Zero amounts count as incoming, while the outgoing list takes only
                        // strictly negative amounts, so the incoming and outgoing lists never
                        // overlap.
                        filters.add(new QFilter("amount", ">=", BigDecimal.ZERO));
                        return filters;
                    }
                });
            }
        });
        BillList outlist=this.getView().getControl(OUTLIST);
        outlist.addCreateListDataProviderListener(new CreateListDataProviderListener() {

            public void createListDataProvider(BeforeCreateListDataProviderArgs args) {
            	args.setListDataProvider(new ListDataProvider() {

            		public List<QFilter> getQFilters() {
                        List<QFilter> filters = super.getQFilters();
                        filters.add(getCommonFilter());
                        filters.add(new QFilter("amount", "<", BigDecimal.ZERO));
                        return filters;
                    }
                });
            }
        });
	}
	
    private QFilter getCommonFilter() {
        // These are the same receiving types, owner, customer and status C conditions as the
        // yearly query in MyBalanceMobPlugin, so the detail lists select from the records that
        // page sums per month.
        QFilter filter = new QFilter("receivingtype", "in", new String[]{"0", "1", "4", "5", "6"});
        filter.and("owner", "=", this.getOwnerID());
        filter.and("contactscustomer", "=", this.getCustomerID());
        filter.and("status", "=", 'C');
        filter.and(this.getDateFilter());
        return filter;
    }
	
	private Object getCustomerID() {
        return this.getView().getFormShowParameter().getCustomParam("customerid");
    }

	private Object getOwnerID() {
        return this.getView().getFormShowParameter().getCustomParam("ownerid");
    }
	
	
    /**
     * Builds a half-open range for one month: from day 1 at 00:00:00 up to, but not including, day
     * 1 of the next month.
     */
    private QFilter getDateFilter() {
        // The year and month parameters must be present and numeric: a missing one throws
        // NullPointerException on toString, and non-numeric text throws NumberFormatException.
        int year = Integer.parseInt(this.getView().getFormShowParameter().getCustomParam("year").toString());
        int month = Integer.parseInt(this.getView().getFormShowParameter().getCustomParam("month").toString());
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so month 3 is stored as 2. The following sets clear the
        // time of day carried over from the current instant.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        QFilter datefilter = new QFilter("approvetime", ">=", c.getTime());
        // Adding one month rolls over the year when needed: for month 12 the upper bound becomes
        // day 1 of January of the following year.
        c.add(Calendar.MONTH, 1);
        datefilter.and(new QFilter("approvetime", "<", c.getTime()));
        return datefilter;
    }
	
	
	
}
