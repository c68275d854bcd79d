// Stand-in for the host platform: a shown form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	<T extends Control> T getControl(String key);
	void showForm(FormShowParameter p);
	void close();
	FormShowParameter getFormShowParameter();
	void returnDataToParent(Object data);
	void showConfirm(String msg, MessageBoxOptions o, ConfirmTypes t, ConfirmCallBackListener l);
	void invokeOperation(String operation);
	void setEnable(Boolean enable, String... keys);
	void setVisible(Boolean visible, String... keys);
	void showErrorNotification(String msg);
	void showSuccessNotification(String msg);
	void showTipNotification(String msg);
	Object getService(Class<?> c);
	IFormView getParentView();
	IDataModel getModel();
	void sendFormAction(IFormView view);
	void updateView();
	IFormView getView(String pageId);
	String getPageId();
}
