/*
 * Runs a two-tab mobile index, with an order tab and a mine tab, and opens the order tab once new
 * data is created. The template base does the switching: initMenuBar registers each bar button
 * with its keys, getLinkFormModel gives the form a button opens, and refreshChildPage updates a
 * child page that is already open.
 */
package kd.drp.dma.formplugin.index;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.form.MobileFormView;
import kd.drp.mdr.mobile.formplugin.MdrFormIndexMobTemplate;
import kd.drp.mdr.mobile.model.FormModel;

public class DMASimpleIndex extends MdrFormIndexMobTemplate  {

	
	public static final String MINE = "mine";
	public static final String SIMPLE_INDEX = "simpleindex";
	
	public static final String MINE_BAR_BUTTON = "mbaritemap_myaccount";
	public static final String SIMPLE_INDEX_BAR_BUTTON = "mbaritemap_order";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The order tab is the landing tab.
		this.clickMenuBarButtons(SIMPLE_INDEX_BAR_BUTTON);
	}
	
	
	@Override
	protected void initMenuBar() {
		 registerMenuBarButton(SIMPLE_INDEX_BAR_BUTTON,"mbaritemap_order_s", SIMPLE_INDEX);
		 registerMenuBarButton(MINE_BAR_BUTTON,"mbaritemap_myaccount_s", MINE);
	}
	
	@Override
	protected FormModel getLinkFormModel(String button) {
		FormModel model = null;
		switch (button) {
			case MINE_BAR_BUTTON :
				model = new FormModel("dma_mobmine",ResManager.loadKDString("我的", "DMASimpleIndex_0", "drp-dma-formplugin", new Object[0]),"5");
				// The mine page gets the current owner and customer ids and a source tag naming
				// this simple index.
				model.addCustomParam("ownerid",this.getOwnerF7PKValue());
				model.addCustomParam("customerid",this.getCustomerF7PKValue());
				model.addCustomParam("source","mdr_simplemobindex");
				break;
			case SIMPLE_INDEX_BAR_BUTTON:
				// The order tab opens no child form: the view is refreshed and, falling through to
				// default, null is returned.
				this.getView().updateView();
			default:
				break;
		}
		return model;
	}
	
	@Override
	protected void refreshChildPage(MobileFormView view,String key) {
		
		switch (key) {
		case MINE_BAR_BUTTON :
			// Only the mine child is refreshed here, before the base handling.
			view.updateView();
			break;
		default:
			break;
		}
		super.refreshChildPage(view, key);
	}
}
