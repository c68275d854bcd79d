// Stand-in for the host platform: base of form plugins: the view binding and the lifecycle and event hooks.
package kd.bos.form.plugin;

import java.util.EventObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.mvc.form.MobileFormView;

public abstract class AbstractFormPlugin implements ClickListener {
	private IFormView view;
	public void setView(IFormView view) { this.view = view; }
	public IFormView getView() { return view; }
	public IDataModel getModel() { return view.getModel(); }
	public <T extends Control> T getControl(String key) { return view.getControl(key); }
	/**
	 * This stub reaches the page cache only through a MobileFormView and fails with a
	 * ClassCastException on any other view, unlike the platform, where a plugin on any form gets
	 * its page cache.
	 */
	public IPageCache getPageCache() { return ((MobileFormView) view).getPageCache(); }
	public void addClickListeners(String... keys) {
		for (String k : keys) {
			getControl(k).addClickListener(this);
		}
	}
	public void initialize() {}
	public void registerListener(EventObject e) {}
	public void createNewData(BizDataEventArgs e) {}
	public void afterCreateNewData(EventObject e) {}
	public void afterBindData(EventObject e) {}
	public void beforeClosed(BeforeClosedEvent e) {}
	public void click(EventObject e) {}
	public void closedCallBack(ClosedCallBackEvent e) {}
	public void confirmCallBack(MessageBoxClosedEvent e) {}
	public void propertyChanged(PropertyChangedArgs e) {}
	// Once an outermost change and all the changes it set off are handled.
	public void afterPropertyChanged(PropertyChangedArgs e) {}
}
