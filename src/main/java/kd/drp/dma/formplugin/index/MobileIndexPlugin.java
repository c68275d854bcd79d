/*
 * Drives a mobile storefront home page that shows either a paged item list (all, new, promotion or
 * search results) or a ranked card list of top items (hot sale or bought again), plus an ad
 * carousel and the latest notice title. On a new page the customer is set first, then the owner,
 * because the owner default is looked up from the customer's authorised owners; the chosen tab is
 * kept in the itemlisttype field, and a change to it, the customer, the owner or the warehouse
 * reloads the view through loadData. Each list page passes through a custom data provider that
 * writes price, promotion and stock text onto the rows. The page cache holds the promotion context
 * key and the owner_customer key it was built for, and the context is removed when the page
 * closes. Adding to the cart opens a modal chooser whose returned values either increase a
 * matching cart record or create a new one.
 */
package kd.drp.dma.formplugin.index;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.CarouselFigure;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.fulltext.QMatches;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.drp.mdr.common.itemcontrol.ItemSaleControlUtil;
import kd.drp.mdr.common.model.dpm.DetailItemInfo;
import kd.drp.mdr.common.model.dpm.UsablePromotionResult;
import kd.drp.mdr.common.util.CustomerUtil;
import kd.drp.mdr.common.util.ItemAttrUtil;
import kd.drp.mdr.common.util.ItemStoreUtil;
import kd.drp.mdr.common.util.PriceUtil;
import kd.drp.mdr.common.util.SysParamsUtil;
import kd.drp.mdr.common.util.UserUtil;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;
import kd.drp.mdr.mobile.ShowPageUtils;
import kd.drp.mdr.mobile.model.FormModel;
import kd.drp.mdr.servicehelper.PromotionServiceHelper;

public class MobileIndexPlugin extends MdrFormMobPlugin
		implements RowClickEventListener, ListRowClickListener, MobileSearchTextChangeListener, CreateListDataProviderListener {
	
	/**
	 * Used only by itemNum to log when the item count field is empty.
	 */
	private static final Log LOGGER = LogFactory.getLog(MobileIndexPlugin.class);
	
	/**
	 * Quantity of one passed to the price lookups, so every price shown is a unit price.
	 */
	public static final BigDecimal ONE = new BigDecimal(1);
	public static final BigDecimal ZERO = BigDecimal.ZERO;
	
	public static final String SEARCH = "search";
	public static final String SEARCH_HINT = "searchhint";
	public static final String BILLLLISTAP = "billlistap";
	public static final String ADDTOSHOPPINGCART = "addtoshoppingcart";
	public static final String TOP_SALE_FLEX = "topsale";
	public static final String ITEM_LIST_FLEX = "itemlist";
	public static final String ITEMCLASS = "itemclass";
	public static final String ITEM_LIST_TYPE = "itemlisttype";
	public static final String ALLITEM = "allitem";
	public static final String NEWITEM = "newitem";
	public static final String HOTSALE = "hotsale";
	public static final String PROMOTION = "promotion";
	public static final String BUYAGAIN = "buyagain";
	public static final String SEARCH_RESULT = "searchresult";
	public static final String NOTICE_BUTTON = "notice";
	
	/**
	 * Lower and upper bounds that itemNum clamps the configured top-list length to.
	 */
	public static final int MINITEMNUM = 10;
	public static final int MAXITEMNUM = 50;
	
	public static final String OWNERID = "ownerid";
	public static final String CUSTOMERID = "customerid";
	
	public static final String CUSTOMER = "customer";
	public static final String CUSTOMERKEY = "customerkey";
	public static final String PROMOTIONKEY = "promotionkey";
	
	/**
	 * Set once afterCreateNewData has already loaded data, so that afterBindData on the same new
	 * page does not load it a second time.
	 */
	private boolean isAfterCreateNewData;
	
	/**
	 * Keys of the top-sale card entry and of the fields in each of its rows, filled by addTopItem.
	 */
	public static final String TOP_SALE_ITEM_LIST = "topsaleitem";
	public static final String TOP_SALE_RANK = "topsalerank";
	public static final String TOP_ITEM_PIC = "topitempic";
	public static final String TOP_ITEM_STORE_INFO = "topitemstoreinfo";
	public static final String TOP_ITEM_NUMBER = "topitemnumber";
	public static final String TOP_ITEM_PRICE = "topprice";
	public static final String TOP_ITEM_UNIT = "topunit";
	public static final String TOP_ITEM_SALES = "topitemsales";
	public static final String TOP_ADD_SHOPPINGCART = "topaddtoshoppingcart";
	
	@Override
	public void initialize() {
		super.initialize();
		// Registering the provider here, before any list refresh, means even the first page of the
		// list is enriched by createListDataProvider.
		BillList itemlist = getControl(BILLLLISTAP);
		itemlist.addCreateListDataProviderListener(this);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(ADDTOSHOPPINGCART,TOP_ADD_SHOPPINGCART,ITEMCLASS,NEWITEM,PROMOTION,BUYAGAIN,HOTSALE,ALLITEM,NOTICE_BUTTON);
		MobileSearch serach = getView().getControl(SEARCH);
		serach.addMobileSearchTextChangeListener(this);
		
		BillList billList = getView().getControl(BILLLLISTAP);
		billList.addListRowClickListener(this);
		
		CardEntry topSale = getView().getControl(TOP_SALE_ITEM_LIST);
		topSale.addRowClickListener(this);
	}

	@Override
	public void click(MobileSearchTextChangeEvent e) {
		super.click(e);
		// The typed text goes straight to reLoadItem; an empty or blank text leaves the current
		// list unchanged.
		Object context =e.getText();
		reLoadItem(context);
		
	}
	private void reLoadItem(Object context) {
		String searchText = context.toString();
		// Only non-blank text rebuilds the list, so clearing the search box does not reset the
		// list to a tab.
		if(searchText!=null&&!"".equals(searchText.trim())) {
			BillList itemlist = getControl(BILLLLISTAP);
			
			// 设置搜索过滤条件
			List<QFilter> tbFilters = new ArrayList<QFilter>();
			// Full-text fuzzy match across the number, name and search key columns; unlike
			// loadItem, no owner-customer authorisation check is made before these filters are
			// applied.
			tbFilters.add(QMatches.ftlike(new String[] {searchText}, new String[] {"number,name,searchkey"}));//全文模糊检索
			tbFilters.add(new QFilter("isonsell", QCP.equals, "1"));
			// Adds the sale-control filter for the current owner and customer, built with the page
			// cache passed in.
			tbFilters.add(ItemSaleControlUtil.getItemFilterUsePageCache(getOwnerF7PKValue(), getCustomerF7PKValue(), getPageCache()));
			
			// 将过滤条件加入过滤参数对象，并将过滤参数对象设置给单据列表
			FilterParameter filterParameter = new FilterParameter();
			filterParameter.setQFilters(tbFilters);
			itemlist.setQueryFilterParameter(filterParameter);
			itemlist.addCreateListDataProviderListener(this);
			
			itemlist.refresh();
			Label searchHint = getControl(SEARCH_HINT);
			searchHint.setText(String.format(ResManager.loadKDString("以下是 \"%s\" 的搜索结果", "MobileIndexPlugin_0", "drp-dma-formplugin"), searchText));
			
			// Switching the tab field to the search result value lets loadData show the list and
			// the hint and hide the top-sale block; the all-items button is shown so the user can
			// go back to the full list.
			setValue(ITEM_LIST_TYPE, SEARCH_RESULT);
			
			setVisible(ALLITEM);
			setVisible(ITEM_LIST_FLEX);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		
		// Order matters: initOwnerValue reads the customer set by initCustomerValue to find a
		// default owner, and loadData needs both.
		initCustomerValue();
		initOwnerValue();
		loadData();
		this.isAfterCreateNewData = true;
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Carousel and notice are refreshed on every bind, while the item data loads here only
		// when afterCreateNewData has not already loaded it.
		initCarouselFigure();
		initNotification();
		if (!isAfterCreateNewData) {
			loadData();
		}
	}
	
	private void initCarouselFigure() {
		ORM orm = ORM.create();
		// Only the first ad column record found for the current owner is used; when there is none,
		// the carousel keeps whatever it had.
		QFilter filter = new QFilter("owner", "=", getOwnerF7PKValue());
		DynamicObject ad = orm.queryOne("mdr_adcolumn", new QFilter[] { filter });
		 
		if (ad == null) {
			return;
		}
		
		CarouselFigure carousel = getControl("carousel");
		List<String> urls =new ArrayList<String>();
		DynamicObjectCollection doc = ad.getDynamicObjectCollection("adentry");
        for (DynamicObject dynamicObject : doc) {
            // Entries without a picture are skipped, so the array sent to the client can be
            // shorter than the entry collection.
            if (dynamicObject.get("entrypicture") != null) {
            	urls.add(UrlService.getImageFullUrl("") + dynamicObject.getString("entrypicture"));
            }            
        }

        String[] arr=new String[urls.size()];
        IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        // The URL array is pushed to the client control through its updatecarousel method, not
        // through the data model.
        proxy.invokeControlMethod(carousel.getKey(), "updatecarousel", new Object[] {urls.toArray(arr)});
	}
	
	private void initNotification() {
		Label header = getControl("headerinfo");
		
		// Status B notices addressed to any of the current user's owners; the owner ids are
		// compared as strings.
		QFilter filters = new QFilter("status", "=", 'B')
				.and("ownerentity.ownerid", "in", UserUtil.getOwnerIDs().stream().map(id -> id.toString()).collect(Collectors.toList()));
	 
		// Sorting by createtime descending with a limit of one returns only the newest notice.
		DynamicObjectCollection message = QueryServiceHelper.query("mdr_notice_sendview", "id,title", filters.toArray(), "createtime desc", 1);
	 
		// With no matching notice the header shows a localised no-messages text instead of staying
		// blank.
		if (message == null || message.size() == 0) {
			header.setText(ResManager.loadKDString("暂无消息", "MobileIndexPlugin_1", "drp-dma-formplugin"));
			return;
		}
		
		DynamicObject entity = message.get(0);
		header.setText(entity.getString("title"));
		
	}
	private void initCustomerValue() {
		// A customerid passed by the opening form wins; otherwise the value from
		// UserUtil.getDefaultOwnerID is used as the customer.
		Object customerId = getParameter(CUSTOMERID);
		
		if (customerId == null) {
			customerId = UserUtil.getDefaultOwnerID();
		} 
		
		getModel().setValue(CUSTOMER, customerId);
	}
	
	private void initOwnerValue() {
		Object ownerid = this.getParameter(OWNERID);
		// Without an ownerid parameter, the first owner authorised for the customer is chosen, and
		// 0L when there is none, so the owner field is always written.
		if(ownerid==null) {
			//查询客户所有的供货渠道列表
			List<Object> ownerIds = CustomerUtil.getAuthOwnerIDs(getCustomerF7PKValue());
			if(ownerIds!=null&&!ownerIds.isEmpty()) {
				ownerid =ownerIds.get(0);
			}else {
				ownerid =0L;
			}
		}
		getModel().setValue("owner", ownerid);
	}
	
	/**
	 * Opens the item details form as a floating page, passing the item through the custom
	 * parameter named item.
	 */
	private void goToItemInfo(Object item) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		parameter.setFormId("mdr_item_details_mob");
		parameter.setCustomParam("item", item);
		
		this.getView().showForm(parameter);
	}
	
	public void propertyChanged(PropertyChangedArgs e){
		String key = e.getProperty().getName();
		// A change of customer, owner, warehouse (whose stock the list shows) or tab reloads both
		// the list and the carousel, since both depend on the owner.
		switch(key) {
		case CUSTOMER:
		case "owner":
		case "warehouse":
		case ITEM_LIST_TYPE:
			loadData();
			initCarouselFigure();
			break;
		}
	}
	
	//加载数据
	private void loadData() {
		setDisVisible(SEARCH_HINT);
		// Hiding the search hint first means only the search result branch below ends up showing
		// it.
		String itemListType = getTextFieldValue(ITEM_LIST_TYPE);
		/**
		 * 处理各个过滤的情况
		 */
		switch(itemListType) {
		case ALLITEM:
		case NEWITEM:
		case PROMOTION:
			loadItem(itemListType);
			break;
		case HOTSALE:
		case BUYAGAIN:
			loadTopItem(itemListType);
			break;
		case SEARCH_RESULT:
			setVisible(ITEM_LIST_FLEX);
			setVisible(SEARCH_HINT);
			setDisVisible(TOP_SALE_FLEX);
			break;
		default:
			break;
		}
	}
	
	private void loadItem(String itemListType) {
		setVisible(ITEM_LIST_FLEX);
		setDisVisible(TOP_SALE_FLEX);
		Object ownerId = getOwnerF7PKValue();
		Object customerId = getCustomerF7PKValue();
		//过滤条件
		List<QFilter> tbFilters = new ArrayList<>();
		BillList itemlist = getControl(BILLLLISTAP);
		// 动态排序
		itemlist.addSetFilterListener(new SetFilterListener() {
			@Override
			public void setFilter(SetFilterEvent e) {
				e.setOrderBy("serialnumber desc,selltime desc");
			}
		});
		final FilterParameter filterParameter = new FilterParameter();
		//供货渠道与要货渠道无授权关系时不显示物料
		if (ownerId == null || customerId == null || !CustomerUtil.isAuthRelation(ownerId, customerId)) {
			tbFilters.add(new QFilter("1", "!=", "1"));
		} else {
			tbFilters.add(ItemSaleControlUtil.getItemFilterUsePageCache(ownerId, customerId, getPageCache()));
			tbFilters.add(new QFilter("isonsell", "=", "1"));
			/**
			 * 其他的过滤条件
			 */
			switch(itemListType) {
			case NEWITEM:
				tbFilters.add(new QFilter("newsell", "=", "1"));
				break;
			case PROMOTION:
				tbFilters.add(new QFilter("ispromotional", "=", "1"));
				break;
			}
		}
		// 将过滤条件加入过滤参数对象，并将过滤参数对象设置给单据列表
		filterParameter.setQFilters(tbFilters);
		itemlist.setQueryFilterParameter(filterParameter);
		itemlist.addCreateListDataProviderListener(this);
		
		itemlist.refresh();
	}
	
	@Override
	public void createListDataProvider(BeforeCreateListDataProviderArgs e) {
		// Each page the list requests is read by the standard provider and then enriched in place
		// with price, promotion and stock text before it is returned.
		e.setListDataProvider(new ListDataProvider() {
			public DynamicObjectCollection getData(int start, int limit) {
				final DynamicObjectCollection rows = super.getData(start, limit);
				if (rows.isEmpty()) {
					return rows;
				}
				
				Object ownerid = getOwnerF7PKValue();
				Object customerid = getCustomerF7PKValue();
				
				Set<UsablePromotionResult> promotioninfos = null;
				String itemListType = getTextFieldValue(ITEM_LIST_TYPE);
				// Promotion lookups happen only on the promotion tab and only when both owner and
				// customer are set; on other tabs promotioninfos stays null and no promotion text
				// is written.
				if(ownerid!=null&&customerid!=null&&itemListType.compareTo(PROMOTION)==0) {
					// Key of the pair the cached promotion context was built for, for example
					// owner 100 and customer 200 give "100_200".
					String key = String.format("%s_%s", ownerid,customerid);
					String customerkey = getPageCache().get(CUSTOMERKEY);
					// Same pair as last time: reuse the cached results. A different pair: drop the
					// old context, store it under a new 32-character UUID key and record the new
					// pair.
					if(customerkey!=null&&key.compareTo(customerkey)==0) {
						promotioninfos = PromotionServiceHelper.getUsablePromotionResult(getPageCache().get(PROMOTIONKEY));
					}else {
						PromotionServiceHelper.removePromotionContextFromCache(getPageCache().get(PROMOTIONKEY));//兼容更换了客户，未及时清除原来的缓存
						String cachekey = UUID.randomUUID().toString().replace("-", "");
						getPageCache().put(PROMOTIONKEY, cachekey);
						// The last two arguments are passed as they stand; the returned set is
						// what getPromotionDetatils later scans for each row's item.
						promotioninfos = PromotionServiceHelper.matchAndExecutePromotion(cachekey, ownerid, customerid, true, new String[] {"C"});
						getPageCache().put(CUSTOMERKEY, key);
					}
				}
				
				Object warehouseId = getF7PKValue("warehouse");
				//查询字段的库存信息
				
				Set<Object> itemIds = new HashSet<Object>(rows.size());
				for (DynamicObject row : rows) {
					itemIds.add(row.get("id"));
				}
				// 获取当前物料的所有数量单位转换信息
				getUnitFormHandler().batchLoad(itemIds);
				// 读取前端维护库存配置
				DynamicObject authBizInfo = CustomerUtil.getAuthBizInfo(ownerid,customerid);
				// 供应商维护库存模式
				String parentinvtype = authBizInfo.getString("parentinvtype");
				// 查询库存
				String hasStore = "";
				Map<String, DynamicObject> itemstores = new HashMap<String, DynamicObject>();
				// When parentinvtype is "0" no stock query is made and every row gets an empty
				// stock text.
				if (!("0".equals(parentinvtype))) {
					DynamicObjectCollection store = ItemStoreUtil.queryItemsStoreInfoSum(ownerid,itemIds, warehouseId, true);
					// 整理库存信息
					for (DynamicObject dyObject : store) {
						// Stock rows are indexed by "item_unit" so each list row can find the
						// stock for its own item in its sale unit.
						itemstores.put(
								String.format("%s_%s", dyObject.getString("item"),dyObject.getString("measureunit")), dyObject);
					}
				}
				// 回写价格、促销、库存信息
				for (int i = 0; i < rows.size(); i++) {
					DynamicObject row = rows.get(i);
					Object itempk = row.get("id");//物料id
					Object unitId = row.getDynamicObject("saleunit").get("id");//销售单位id
					// 获取物料默认属性
					Object attrid = ItemAttrUtil.getDefaultAttrId(itempk);
					//获取单位基价
					BigDecimal itemprice = BigDecimal.ZERO;
					if(ownerid!=null&&customerid!=null) {
						// Unit price for quantity one in the row's sale unit and default
						// attribute; a null price falls back to zero.
						itemprice = PriceUtil.getItemPrice(ownerid, customerid, itempk, unitId, attrid, ONE);
						if(itemprice==null) {
							itemprice = BigDecimal.ZERO;
						}
						if(itemListType.compareTo(PROMOTION)==0) {
							row.set("promotioninfo", getPromotionDetatils(new DetailItemInfo(itempk,unitId,attrid), promotioninfos));
						}
					}
					//单据列表显示基价
					row.set("easnum", itemprice.stripTrailingZeros().toPlainString());
                    
					// 设置有货情况
					if ("0".equals(parentinvtype)) {
						hasStore = "";
					} else {
						// Rows default to the out-of-stock text and change only when a stock row
						// exists with usable quantity above zero.
						hasStore = "无货";
						DynamicObject itemstore = itemstores.get(String.format("%s_%s", itempk, unitId));
						if (itemstore!=null) {
						    BigDecimal usableQty = itemstore.getBigDecimal("usableqty");
						    if (usableQty.compareTo(ZERO) > 0) {
						        // Mode "1" shows only an in-stock text; any other mode other than
						        // "0" also shows the quantity, for example 12.50 becomes
						        // "有货（库存12.5）".
						        if ("1".equals(parentinvtype)) {
						            hasStore = "有货";
						        } else {
						            hasStore = new StringBuffer("有货（库存").append(usableQty.stripTrailingZeros().toPlainString()).append("）").toString();
						        }
						    }
						}
					}
					row.set("storeinfo", hasStore);
					
				}
				return rows;
			}
			
		});
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Removes the promotion context stored under the page's promotion key so it does not
		// outlive the page.
		PromotionServiceHelper.removePromotionContextFromCache(getPageCache().get(PROMOTIONKEY));
	}
	
	/**
	 * Builds the promotion text for one item: for each promotion whose item range contains the
	 * item, compared by id string, it appends the name, start and end dates in yyyy/MM/dd, and the
	 * remaining limit quantity when it is above zero.
	 */
	private String getPromotionDetatils(DetailItemInfo iteminfo,Set<UsablePromotionResult> promotioninfos) {
		if(promotioninfos==null) {
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		Set<DetailItemInfo> itemranges = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		int i=0;
		for(UsablePromotionResult usablePromotionResult : promotioninfos) {
			itemranges = usablePromotionResult.getItemRanges();
			// Promotions without an item range cannot match and are skipped.
			if(itemranges==null) {
				continue;
			}
			for(DetailItemInfo detailItemInfo : itemranges) {
				if(detailItemInfo.getItemid().toString().compareTo(iteminfo.getItemid().toString())==0) {
					// At most three promotions are listed; a fourth match appends "..." and
					// returns, so with four matches A, B, C, D the text holds A, B, C and then
					// "...".
					if(i>2) {
						stringBuilder.append("...");
						return stringBuilder.toString();
					}
					stringBuilder.append(String.format("%s：",usablePromotionResult.getName()));
					stringBuilder.append(String.format("%s-%s，", simpleDateFormat.format(usablePromotionResult.getstarttime()),simpleDateFormat.format(usablePromotionResult.getendtime())));
					if(usablePromotionResult.getLeftLimitqty()!=null&&usablePromotionResult.getLeftLimitqty().compareTo(BigDecimal.ZERO)>0) {
						stringBuilder.append(String.format("剩余数量：%s\n", usablePromotionResult.getLeftLimitqty()));
					}
					i=i+1;
					// Leaving the inner loop after the first match counts each promotion once,
					// even if its range lists the item more than once.
					break;
				}
			}
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 获取订单日期过滤条件
	 */
	protected QFilter getOrderDateFilter(QFilter filter) {
		Date date = new Date();
		// 开始日期
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar clamps the day when the earlier month is shorter, for example the 31st moves
		// back to the 30th of a 30-day month.
		cal.add(Calendar.MONTH, -3);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date beginDate = cal.getTime();
		
		// 建立日历对象	
		// 结束日期
		cal = Calendar.getInstance();
		cal.setTime(date);
		
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		Date endDate = cal.getTime();
		
		// 开始日期
		if (beginDate != null) {
			filter.and("orderdate", QCP.large_equals, beginDate);
		}
		
		// 结束日期
		if (endDate != null) {
			filter.and("orderdate", QCP.less_equals, endDate);
		}
		
		return filter;
	}
	
	/**
	 * Returns the configured top-list length clamped to 10..50: an empty field gives 10, 5 gives
	 * 10, 80 gives 50 and 30 stays 30.
	 */
	protected int itemNum() {
		if(this.getModel().getValue("itemnum") == null) {
			LOGGER.info("itemnum: " + this.getModel().getValue("itemnum"));
			return MINITEMNUM;
		}
			
		// The field value is cast to BigDecimal and truncated by intValue, so 12.9 becomes 12.
		int num = ((BigDecimal)this.getModel().getValue("itemnum")).intValue();
		
		if(num < MINITEMNUM) {
			num = MINITEMNUM;
		} else if(num > MAXITEMNUM) {
			num = MAXITEMNUM;
		}
		
		return num;
	}
	
	private void loadTopItem(String itemListType) {
		setDisVisible(ITEM_LIST_FLEX);
		setVisible(TOP_SALE_FLEX);
	
		// Old rows are cleared first, so without an owner or customer the top list is simply left
		// empty.
		getModel().deleteEntryData(TOP_SALE_ITEM_LIST);
		
		Object ownerId = getOwnerF7PKValue();
		Object customerId = getCustomerF7PKValue();
		if (ownerId == null || customerId == null) {
			//ignore
			return ;
		}
	
		// The 1 = 1 filter is a neutral start for chaining the date range and the owner or
		// customer condition.
		QFilter filter = getOrderDateFilter(new QFilter("1", QCP.equals, 1));
		String introduction ="";
		// Hot sale ranks all orders of the current owner; buy again ranks only the current
		// customer's orders.
		switch(itemListType) {
		case HOTSALE:
			filter.and(new QFilter("owner", QCP.equals, ownerId));
			introduction = ResManager.loadKDString("热销 ", "MobileIndexPlugin_2", "drp-dma-formplugin");
			break;
		case BUYAGAIN:
			filter.and(new QFilter("customer", QCP.equals, customerId));
			introduction = ResManager.loadKDString("已购 ", "MobileIndexPlugin_3", "drp-dma-formplugin");
			break;
		}
		// 销售订单根据物料进行汇总计算数量，并按照从大到向小进行排序
		ORM orm = ORM.create();
		String queryField = "itementry.item as itemid,itementry.alterbaseqty as qty,itementry.item.isonsell";
		int itemNum = itemNum();
		
		try (DataSet dataset = orm.queryDataSet(getClass().getName(), "bbc_saleorder", queryField, filter.toArray())
				.groupBy(new String[] { "itemid", "itementry.item.isonsell"}).sum("qty").finish().orderBy(new String[] { "qty desc" }).limit(0, itemNum * 2)) {
			// size starts at 1 and grows after each added item; with itemNum 10 the tenth item
			// makes it 11 and the loop stops.
			int size = 1;
			while (dataset.hasNext()) {
				Row row = dataset.next();
				String isonsell = (String) row.get("itementry.item.isonsell");
				if (isonsell != null && "1".equals(isonsell)) {
					Object item = row.get("itemid");
					BigDecimal sales = (BigDecimal) row.get("qty");
					
					// The sales label is the tab prefix plus the summed quantity without trailing
					// zeros, for example "热销 120 "; addTopItem appends the unit name.
					addTopItem(item, introduction + sales.stripTrailingZeros().toPlainString() + " "); 
				
					if (++size > itemNum) {
						break;
					}
				}
			}
		}
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
    	// Clicking a list row starts the add-to-cart flow for that row's item.
    	Object itempk = listSelectedRow.getPrimaryKeyValue();//获取物料主键
    	this.addToShoppingCart(itempk);
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {
		int row = evt.getRow();	
		// The item field of the card row holds the item as a DynamicObject, so its primary key is
		// what goes to the cart.
		Object topItemPk = getModel().getValue(TOP_ITEM_NUMBER, row);
		if (topItemPk != null) {
			this.addToShoppingCart(((DynamicObject)topItemPk).getPkValue());
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control)evt.getSource();
		String key = control.getKey();
		switch(key) {
		case ADDTOSHOPPINGCART: {
			// Both cart buttons stop with an error when no owner is selected; addToShoppingCart
			// still checks owner and customer again.
			if(this.getModel().getValue("owner")==null) {
    			this.getView().showErrorNotification(ResManager.loadKDString("供货渠道不能为空", "MobileIndexPlugin_4", "drp-dma-formplugin"));
    			return;
    		}
			
			BillList itemList = this.getControl(BILLLLISTAP);
			// Uses the list's current selected row, so the button acts on the row the user last
			// tapped.
			ListSelectedRow iteminfo = itemList.getCurrentSelectedRowInfo();
			Object itempk= iteminfo.getPrimaryKeyValue();
			
			this.addToShoppingCart(itempk);
			break;
		}
		case TOP_ADD_SHOPPINGCART:{
			if(this.getModel().getValue("owner")==null) {
    			this.getView().showErrorNotification(ResManager.loadKDString("供货渠道不能为空", "MobileIndexPlugin_4", "drp-dma-formplugin"));
    			return;
    		}
			int index = this.getModel().getEntryCurrentRowIndex(TOP_SALE_ITEM_LIST);
			Object topItemPk = getModel().getValue(TOP_ITEM_NUMBER, index);
			if (topItemPk != null) {
				this.addToShoppingCart(((DynamicObject)topItemPk).getPkValue());
			}
			break;
		}
		/**
		 * 处理每个tab页，显示全部，或者加载数据。
		 */
		case NEWITEM:
		case HOTSALE:
		case PROMOTION:
		case BUYAGAIN:
			setVisible(ALLITEM);
			setValue(ITEM_LIST_TYPE, key);
			break;
		case ALLITEM:
			setDisVisible(ALLITEM);
			setValue(ITEM_LIST_TYPE, key);
			break;
		case NOTICE_BUTTON:
			goToNotice();
			break;
		}
	}
	
	/**
	 * Opens the notice list with the dma_notice template through ShowPageUtils; the numeric
	 * argument is passed as it stands.
	 */
	protected void goToNotice() {
		FormModel formModel = new FormModel("mdr_notice_sendview", ResManager.loadKDString("通知列表", "MobileIndexPlugin_5", "drp-dma-formplugin"), "10");
		formModel.setTemplateId("dma_notice");
		ShowPageUtils.showPage(formModel, this);
	}
	
	private void addToShoppingCart(Object itempk) {
		Object ownerId = getOwnerF7PKValue();
		Object customerId = getCustomerF7PKValue();
		
		// The chooser needs both owner and customer; without them only an error notification is
		// shown.
		if(ownerId==null||customerId==null) {
			this.getView().showErrorNotification(ResManager.loadKDString("请先选择要货渠道及供货渠道", "MobileIndexPlugin_6", "drp-dma-formplugin"));
			return;
		}
		
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(OWNERID, ownerId);
		params.put(CUSTOMERID, customerId);
		params.put("itemid", itempk);
		
		parameter.setCustomParams(params);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("mdr_mobchooseitemattr");
		// The ADDTOSHOPPINGCART action id routes the chooser's result back to closedCallBack.
		parameter.setCloseCallBack(new CloseCallBack(this, ADDTOSHOPPINGCART));
		this.getView().showForm(parameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);  
 
        String key = e.getActionId();
        
        switch(key) {
        case ADDTOSHOPPINGCART:
        	Map<String, Object> param = (Map<String, Object>)e.getReturnData();
        	
        	// Null return data means the chooser closed without a choice, so nothing is written to
        	// the cart.
        	if (param == null) {
        		return;
        	}
        	
        	addToShoppingCartCallBack(param);
        
        	break;
        }
	}
	
	private void addToShoppingCartCallBack(Map<String, Object> param) {
     
    	//合并启用状态下，判断是否已经添加的购物车，已添加数量累加
    	boolean isMergeCartSameItem = SysParamsUtil.isMergeCartSameItem();
    	boolean isAddToShoppingCart =false;
    	if(isMergeCartSameItem) {
    		QFilter filter = new QFilter("item", QCP.equals, param.get("itemid"));
    		// This filter maps customerid to owner and ownerid to customer, the same way the new
    		// record below is filled, so merge lookups find lines this method created.
    		filter.and("owner", QCP.equals, param.get("customerid")); 
    		filter.and("customer", QCP.equals, param.get("ownerid")); 
    		filter.and("user", QCP.equals, UserUtil.getUserID()); 
    		filter.and("unit", QCP.equals, param.get("unitid"));
    		// A missing attribute or assist unit is compared as 0, the value those empty fields
    		// are expected to hold.
    		filter.and("assistattr", QCP.equals,  param.get("assistattrid")==null?0:param.get("assistattrid"));
    		filter.and("assistunit", QCP.equals, param.get("assistunitid")==null?0:param.get("assistunitid"));
    		filter.and("ispurchasing", QCP.equals,  Character.valueOf('0'));
    		DynamicObject[] newDynamicObject = BusinessDataServiceHelper.load("mdr_shopping_cart", "id,item,owner,customer,unit,assistattr,assistunit,price,assistqty,qty,createdate", filter.toArray());
    		if(newDynamicObject!=null&&newDynamicObject.length>0) {
    			for(DynamicObject cartItem : newDynamicObject) {
    				BigDecimal price = cartItem.getBigDecimal("price");
    				// Only a line with an equal price is merged; compareTo ignores scale, so 10.0
    				// matches 10.00. Lines with other prices are left alone and a new line is
    				// created.
    				if(price.compareTo((BigDecimal)param.get("price"))==0) {
    					isAddToShoppingCart =true;
    					BigDecimal qty = cartItem.getBigDecimal("qty");
        				BigDecimal assistqty = cartItem.getBigDecimal("assistqty");
        				// Assist quantity is added only when the chooser returned one; quantity is
        				// always added, and the date is set to now.
        				if(param.get("assistqty")!=null) {
        					cartItem.set("assistqty", assistqty.add((BigDecimal)param.get("assistqty")));
        				}
        				cartItem.set("qty", qty.add((BigDecimal)param.get("qty")));
        				cartItem.set("createdate", new Date());
        				SaveServiceHelper.save(cartItem.getDataEntityType(), new Object[] {cartItem});
        				break;
    				}
    			}
    		}
    	}
    	// Reached when merging is off or no line with the same price was found.
    	if(!isAddToShoppingCart) {
    		DynamicObject cartItem = BusinessDataServiceHelper.newDynamicObject("mdr_shopping_cart");
			cartItem.set("owner", param.get("customerid"));
			cartItem.set("item", param.get("itemid"));
			cartItem.set("unit", param.get("unitid"));
			cartItem.set("price", param.get("price"));
			cartItem.set("qty", param.get("qty"));
			cartItem.set("assistattr", param.get("assistattrid"));
			cartItem.set("assistunit", param.get("assistunitid"));
			cartItem.set("assistqty", param.get("assistqty"));
			cartItem.set("createdate", new Date());
			cartItem.set("customer", param.get("ownerid"));
			cartItem.set("user", UserUtil.getUserID());
			cartItem.set("ispurchasing",0);
			SaveServiceHelper.save(cartItem.getDataEntityType(), new Object[] {cartItem});
    	}
    	// The same success notification is shown whether a line was merged or created.
    	this.getView().showSuccessNotification(ResManager.loadKDString("添加购物车成功", "MobileIndexPlugin_7", "drp-dma-formplugin"));
	}
	
	/**
	 * Appends one ranked row to the top-sale card entry: base unit, default attribute and unit
	 * price for quantity one, then rank, picture, price, unit and sales text.
	 */
	public void addTopItem(Object itemPk, String sales) {
		Object unitId = getUnitFormHandler().getBaseUnitId(itemPk);
		Object attrid = ItemAttrUtil.getDefaultAttrId(itemPk);
		//获取基本单位基价
		BigDecimal itemprice = PriceUtil.getItemPrice(getOwnerF7PKValue(), getCustomerF7PKValue(), itemPk, unitId, attrid, ONE);
		
		IDataModel model = getModel();
		
		int index = model.createNewEntryRow(TOP_SALE_ITEM_LIST);
		
		model.setValue(TOP_ITEM_NUMBER, itemPk, index);
		DynamicObject iteminfo = (DynamicObject)getValue(TOP_ITEM_NUMBER, index);
		// The new row index is zero-based, so rank is index plus one and the first row shows rank
		// 1.
		Integer rank = index + 1;
		model.setValue(TOP_SALE_RANK, rank, index);
		
		// The picture is set only when the item field resolved to an item record.
		if (iteminfo != null) {
			model.setValue(TOP_ITEM_PIC, iteminfo.get("thumbnail"), index);
		}
		
		model.setValue(TOP_ITEM_PRICE, itemprice, index);
		model.setValue(TOP_ITEM_UNIT, unitId, index);
		
		DynamicObject unit = (DynamicObject) model.getValue(TOP_ITEM_UNIT, index);
		// Completes the sales text from loadTopItem with the unit's name, for example "热销 120 "
		// followed by the unit name.
		model.setValue(TOP_ITEM_SALES,	sales + unit.get("name"), index);
	}


}
