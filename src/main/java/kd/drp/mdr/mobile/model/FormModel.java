/*
 * Describes a page for ShowPageUtils to open: the form id, a page type code, custom params and,
 * for the template list type, a template form id. The same object can be shown directly with
 * showPage or handed to the index template, which places it in a container.
 */
package kd.drp.mdr.mobile.model;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.drp.mdr.mobile.ShowPageUtils;

/**
 * A page to show: form id, page type ("5" a form, "4" a list of the form's bills, "10" such a
 * list through the template form), custom params.
 */
public class FormModel {

	public static final String FORM = "5";
	public static final String TEMPLATE_LIST = "10";

	private final String formId;
	private final String showType;
	/**
	 * A fresh map for each model; getCustomParams returns this map itself, so callers can change
	 * it.
	 */
	private final Map<String, Object> customParams = new HashMap<>();
	/**
	 * Read only for type 10, and null unless set.
	 */
	private String templateId;

	// The caption is not shown by the mobile pages.
	public FormModel(String formId, String caption, String showType) {
		this.formId = formId;
		this.showType = showType;
	}

	// isModal: false at every caller; the page floats over the caller.
	public FormModel(String formId, String caption, String showType, boolean isModal, Map<String, Object> customParams) {
		this(formId, caption, showType);
		// The given map's entries are copied in, so later changes to that map do not affect this
		// model; a null map throws.
		this.customParams.putAll(customParams);
	}

	public String getFormId() {
		return formId;
	}

	public String getShowType() {
		return showType;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void addCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void showPage(AbstractFormPlugin plugin) {
		ShowPageUtils.showPage(this, plugin);
	}
}
