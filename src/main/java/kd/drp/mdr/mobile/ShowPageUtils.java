/*
 * Turns a FormModel into a show parameter and opens it: type FORM becomes a mobile form, and any
 * other type a mobile list of the bills of the model's form. showPage floats the page over the
 * plugin's view, while MdrFormIndexMobTemplate places the same kind of parameter in a container.
 */
package kd.drp.mdr.mobile;

import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.mobile.model.FormModel;

/** Builds and shows the page a FormModel describes. */
public class ShowPageUtils {

	/** Shows the page floating over the plugin's view. */
	public static void showPage(FormModel model, AbstractFormPlugin plugin) {
		FormShowParameter parameter = getShowParameter(model, null);
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		plugin.getView().showForm(parameter);
	}

	/** The show parameter of the page; listFilter (may be null) filters a list page. */
	public static FormShowParameter getShowParameter(FormModel model, QFilter listFilter) {
		FormShowParameter parameter;
		if (FormModel.FORM.equals(model.getShowType())) {
			parameter = new MobileFormShowParameter();
			parameter.setFormId(model.getFormId());
		} else {
			MobileListShowParameter list = new MobileListShowParameter();
			// Type 10 lists through the model's template form; any other non-form type, such as 4,
			// uses bos_moblist.
			list.setFormId(FormModel.TEMPLATE_LIST.equals(model.getShowType()) ? model.getTemplateId() : "bos_moblist");
			list.setBillFormId(model.getFormId());
			// Only list pages take the filter; for a form page listFilter is ignored.
			if (listFilter != null) {
				ListFilterParameter filterParameter = new ListFilterParameter();
				filterParameter.setFilter(listFilter);
				list.setListFilterParameter(filterParameter);
			}
			parameter = list;
		}
		// The model's own map is handed over, not a copy.
		parameter.setCustomParams(model.getCustomParams());
		return parameter;
	}
}
