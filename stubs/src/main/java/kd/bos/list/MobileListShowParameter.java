// Stand-in for the host platform: parameter to show a list of the bills of a form.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class MobileListShowParameter extends FormShowParameter {
	private String billFormId;
	private ListFilterParameter listFilterParameter;
	public void setBillFormId(String f) { billFormId = f; }
	public String getBillFormId() { return billFormId; }
	public void setListFilterParameter(ListFilterParameter p) { listFilterParameter = p; }
	public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
