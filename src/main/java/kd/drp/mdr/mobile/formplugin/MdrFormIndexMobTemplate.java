/*
 * Index page plugin whose subclasses register bottom-bar buttons in initMenuBar and say which page
 * each button opens. A click shows only the clicked button's selected mark. It then either
 * refreshes that button's child page, or opens the page inside the button's container and
 * remembers its page id in the page cache. Form child pages receive this page's owner and
 * customer; list child pages receive getListChildPageQFilter.
 */
package kd.drp.mdr.mobile.formplugin;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.MobileListShowParameter;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.formplugin.MdrFormMobPlugin;
import kd.drp.mdr.mobile.ShowPageUtils;
import kd.drp.mdr.mobile.model.FormModel;

/** Index page with a bottom bar of buttons; each shows its page in a container of this page. */
public abstract class MdrFormIndexMobTemplate extends MdrFormMobPlugin {

	/**
	 * Cache key example: button mbaritemap_my is stored under menubarpage_mbaritemap_my.
	 */
	private static final String PAGE_CACHE_PREFIX = "menubarpage_";

	// button -> {selected mark key, child page container key}
	private final Map<String, String[]> menuBarButtons = new LinkedHashMap<>();

	protected abstract void initMenuBar();

	protected abstract FormModel getLinkFormModel(String button);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Buttons must be registered before the listeners are added, since only registered keys
		// get click listeners.
		initMenuBar();
		addClickListeners(menuBarButtons.keySet().toArray(new String[0]));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if (menuBarButtons.containsKey(key)) {
			clickMenuBarButtons(key);
		}
	}

	protected void registerMenuBarButton(String button, String selectedButton, String childPageKey) {
		menuBarButtons.put(button, new String[] { selectedButton, childPageKey });
	}

	public void clickMenuBarButtons(String button) {
		for (Map.Entry<String, String[]> entry : menuBarButtons.entrySet()) {
			// The clicked button's mark is shown and every other registered mark is hidden.
			getView().setVisible(entry.getKey().equals(button), entry.getValue()[0]);
		}
		String cacheKey = PAGE_CACHE_PREFIX + button;
		String pageId = getPageCache().get(cacheKey);
		// A cached id whose view no longer exists gives null, so the page is opened anew.
		IFormView child = pageId == null ? null : getView().getView(pageId);
		if (child != null) {
			refreshChildPage((MobileFormView) child, button);
			return;
		}
		FormModel model = getLinkFormModel(button);
		// A null model from the subclass means the button only switches the marks.
		if (model == null) {
			return;
		}
		FormShowParameter parameter = ShowPageUtils.getShowParameter(model, getListChildPageQFilter(button));
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey(menuBarButtons.get(button)[1]);
		getView().showForm(parameter);
		// The page id is cached after showForm, so the next click on this button refreshes the
		// page instead of reopening it.
		getPageCache().put(cacheKey, parameter.getPageId());
		child = getView().getView(parameter.getPageId());
		// Only form pages get owner and customer; a list page already got its filter through the
		// parameter.
		if (FormModel.FORM.equals(model.getShowType()) && child != null) {
			setKeyChildModelValue(child.getModel(), button);
		}
	}

	/** A list page gets its filter again and reloads; a form page gets this page's values. */
	protected void refreshChildPage(MobileFormView view, String button) {
		if (view.getFormShowParameter() instanceof MobileListShowParameter) {
			BillList list = view.getControl("billlistap");
			list.setFilter(getListChildPageQFilter(button));
			list.refresh();
		} else {
			setKeyChildModelValue(view.getModel(), button);
		}
	}

	protected void setKeyChildModelValue(IDataModel model, String button) {
		model.setValue("owner", getOwnerF7PKValue());
		model.setValue("customer", getCustomerF7PKValue());
	}

	/**
	 * Null by default, so list child pages open and refresh unfiltered; subclasses override this
	 * per button.
	 */
	protected QFilter getListChildPageQFilter(String button) {
		return null;
	}
}
