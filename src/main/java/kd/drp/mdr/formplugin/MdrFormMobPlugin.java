/*
 * Base class that gives mobile form plugins short access to their view and model: show-parameter
 * custom params, field values, F7 primary keys, control visibility and F7 listeners. All the owner
 * and customer accessors go through the fields named owner and customer. It also keeps a lazily
 * built UnitFormHandler per plugin instance, and the triggerChangeEvent flag, which is reset after
 * every property change.
 */
package kd.drp.mdr.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Base of the mobile form plugins: custom params, field and F7 helpers, visibility, listeners. */
public abstract class MdrFormMobPlugin extends AbstractFormPlugin {

	// Cleared by plugins to ignore the change events of their own setValue calls; true again once
	// the change that reached the plugin is handled.
	protected boolean triggerChangeEvent = true;

	/**
	 * Created on first use, so a plugin that never needs base units never queries them; its cache
	 * lives as long as this plugin.
	 */
	private UnitFormHandler unitFormHandler;

	@Override
	public void afterPropertyChanged(PropertyChangedArgs e) {
		// Subclasses that override this must call super, or the flag stays cleared.
		triggerChangeEvent = true;
	}

	/**
	 * Empty hook for mobile search text changes, for subclasses to override.
	 */
	public void click(MobileSearchTextChangeEvent e) {
	}

	public Object getParameter(String key) {
		return getView().getFormShowParameter().getCustomParam(key);
	}

	public Object getValue(String key) {
		return getModel().getValue(key);
	}

	public Object getValue(String key, int row) {
		return getModel().getValue(key, row);
	}

	public void setValue(String key, Object value) {
		getModel().setValue(key, value);
	}

	public void setValue(String key, Object value, int row) {
		getModel().setValue(key, value, row);
	}

	public String getTextFieldValue(String key) {
		Object value = getValue(key);
		// Null reads as the empty string, so callers never get null.
		return value == null ? "" : value.toString();
	}

	public Object getF7PKValue(String key) {
		Object value = getValue(key);
		// An F7 field holds a DynamicObject, and its primary key is returned; any other value,
		// null included, is returned as is.
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}

	public void setF7Value(String key, Object pk) {
		// The key is passed to setValue unchanged.
		setValue(key, pk);
	}

	public Object getOwnerF7PKValue() {
		return getF7PKValue("owner");
	}

	public Object getCustomerF7PKValue() {
		return getF7PKValue("customer");
	}

	public Object getOwnerF7Value() {
		return getValue("owner");
	}

	public Object getCustomerF7Value() {
		return getValue("customer");
	}

	public void setOwnerF7Value(Object pk) {
		setF7Value("owner", pk);
	}

	public void setCustomerF7Value(Object pk) {
		setF7Value("customer", pk);
	}

	public void setVisible(String... keys) {
		getView().setVisible(Boolean.TRUE, keys);
	}

	public void setDisVisible(String... keys) {
		getView().setVisible(Boolean.FALSE, keys);
	}

	public void addF7Listener(BeforeF7SelectListener listener, String... keys) {
		for (String key : keys) {
			// Every key must name a BasedataEdit control; any other control type fails the cast.
			BasedataEdit edit = getControl(key);
			edit.addBeforeF7SelectListener(listener);
		}
	}

	public int getCurrentRowIndex(String entryKey) {
		return getModel().getEntryCurrentRowIndex(entryKey);
	}

	public String getKeyFromEvent(EventObject e) {
		// The event source must be a Control, or the cast fails.
		return ((Control) e.getSource()).getKey();
	}

	public UnitFormHandler getUnitFormHandler() {
		if (unitFormHandler == null) {
			unitFormHandler = new UnitFormHandler();
		}
		return unitFormHandler;
	}

	/** Closes this page, and the index page that opened it when its form id is source. */
	public void logout(String source) {
		// The parent is read before this view closes.
		IFormView parent = getView().getParentView();
		getView().close();
		// Only the direct parent is checked; if source is null or differs from the parent's form
		// id, the parent stays open.
		if (parent != null && source != null && source.equals(parent.getFormShowParameter().getFormId())) {
			parent.close();
		}
	}
}
