// Stand-in for the host platform: a shown mobile form (view, model and plugins from forms.properties) and the user's actions on it.
package kd.bos.mvc.form;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Supplier;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.CarouselFigure;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.MobileSearch;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class MobileFormView implements IFormView, IClientViewProxy {
	private static Properties forms;
	private final FormShowParameter param;
	private final MobileFormView parent;
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final FormDataModel model = new FormDataModel(plugins);
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final Map<String, String> cache = new HashMap<>();
	private final Map<String, Boolean> visible = new HashMap<>(), enabled = new HashMap<>();
	private final List<String> messages = new ArrayList<>();
	private final List<FormShowParameter> shown = new ArrayList<>();
	private final List<MobileFormView> children = new ArrayList<>();
	private final List<Object[]> clientCalls = new ArrayList<>();
	private ConfirmCallBackListener confirm;
	private Object returnData;
	private boolean closed;

	private MobileFormView(FormShowParameter param, MobileFormView parent) {
		this.param = param;
		this.parent = parent;
	}

	// Host entry point: opens a root form.
	public static MobileFormView open(String formId, Map<String, Object> customParams) {
		FormShowParameter p = new MobileFormShowParameter();
		p.setFormId(formId);
		if (customParams != null) {
			p.setCustomParams(customParams);
		}
		return show(p, null);
	}

	private static MobileFormView show(FormShowParameter p, MobileFormView parent) {
		MobileFormView v = new MobileFormView(p, parent);
		if (parent != null) {
			parent.children.add(v);
		}
		v.build();
		EventObject e = new EventObject(v);
		v.each(x -> x.initialize());
		v.each(x -> x.registerListener(e));
		BizDataEventArgs b = new BizDataEventArgs();
		v.each(x -> x.createNewData(b));
		v.each(x -> x.afterCreateNewData(e));
		v.each(x -> x.afterBindData(e));
		v.reload();
		return v;
	}

	private static synchronized Properties forms() {
		if (forms == null) {
			forms = new Properties();
			try (InputStreamReader r = new InputStreamReader(MobileFormView.class.getResourceAsStream("/forms.properties"), StandardCharsets.UTF_8)) {
				forms.load(r);
			} catch (Exception e) {
				throw new IllegalStateException("forms.properties", e);
			}
		}
		return forms;
	}

	private static List<String> list(String s) {
		return s == null || s.isBlank() ? List.of() : Arrays.asList(s.trim().split("\\s*,\\s*"));
	}

	private void build() {
		String f = param.getFormId();
		Properties m = forms();
		for (String k : new TreeSet<>(m.stringPropertyNames())) {
			if (k.startsWith(f + ".entry.")) {
				fields(m, m.getProperty(k), k.substring(f.length() + 7));
			}
		}
		fields(m, m.getProperty(f + ".fields"), null);
		for (String c : list(m.getProperty(f + ".controls"))) {
			String[] s = c.split(":");
			ctl(s[0], s[1], s.length > 2 ? s[2] : null);
		}
		if (param instanceof MobileListShowParameter lp) {
			if (!(controls.get("billlistap") instanceof BillList)) {
				ctl("billlistap", "BillList", null);
			}
			BillList b = getControl("billlistap");
			b.setEntityId(lp.getBillFormId());
			if (lp.getListFilterParameter() != null) {
				b.setFilter(lp.getListFilterParameter().getFilter());
			}
		}
		for (String c : list(m.getProperty(f + ".plugins"))) {
			try {
				AbstractFormPlugin x = (AbstractFormPlugin) Class.forName(c).getConstructor().newInstance();
				x.setView(this);
				plugins.add(x);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void fields(Properties m, String spec, String entry) {
		if (entry != null) {
			ctl(entry, "CardEntry", null);
		}
		for (String s : list(spec)) {
			String[] a = s.split(":");
			String type = a.length > 1 ? a[1] : "text";
			model.addField(a[0], type, entry, m.getProperty(param.getFormId() + ".default." + a[0]));
			if (FormDataModel.isRef(type)) {
				ctl(a[0], "BasedataEdit", null);
			}
		}
	}

	private Control ctl(String key, String type, String entity) {
		Control c = switch (type) {
		case "Label" -> new Label();
		case "Image" -> new Image();
		case "BillList" -> new BillList();
		case "MobileSearch" -> new MobileSearch();
		case "CardEntry" -> new CardEntry();
		case "ComboEdit" -> new ComboEdit();
		case "CarouselFigure" -> new CarouselFigure();
		case "BasedataEdit" -> new BasedataEdit();
		default -> new Control();
		};
		c.setKey(key);
		if (c instanceof BillList b) {
			b.setEntityId(entity);
		}
		controls.put(key, c);
		return c;
	}

	private void each(Consumer<AbstractFormPlugin> c) {
		for (AbstractFormPlugin x : List.copyOf(plugins)) {
			c.accept(x);
		}
	}

	private void reload() {
		for (Control c : List.copyOf(controls.values())) {
			if (c instanceof BillList b) {
				b.refresh();
			}
		}
	}

	// A user action: a KDBizException is shown as an error message.
	private <R> R act(Supplier<R> s) {
		try {
			return s.get();
		} catch (KDBizException e) {
			messages.add("error: " + e.getMessage());
			return null;
		}
	}

	private void run(Runnable r) {
		act(() -> {
			r.run();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		Control c = controls.get(key);
		return (T) (c != null ? c : ctl(key, "", null));
	}

	public void showForm(FormShowParameter p) {
		shown.add(p);
		show(p, this);
	}

	public void close() {
		each(x -> x.beforeClosed(new BeforeClosedEvent()));
		closed = true;
		if (parent != null) {
			parent.children.remove(this);
		}
		CloseCallBack cb = param.getCloseCallBack();
		if (cb != null) {
			((AbstractFormPlugin) cb.getOwner()).closedCallBack(new ClosedCallBackEvent(cb.getActionId(), returnData));
		}
	}

	public FormShowParameter getFormShowParameter() { return param; }
	public void returnDataToParent(Object data) { returnData = data; }
	public void showConfirm(String msg, MessageBoxOptions o, ConfirmTypes t, ConfirmCallBackListener l) {
		messages.add("confirm: " + msg);
		confirm = l;
	}
	/**
	 * Only refresh does anything in this stub, and it reloads the lists; on the platform this runs
	 * whatever operation the form defines under that key.
	 */
	public void invokeOperation(String operation) {
		if ("refresh".equals(operation)) {
			reload();
		}
	}
	public void setEnable(Boolean enable, String... keys) {
		for (String k : keys) {
			enabled.put(k, enable);
		}
	}
	public void setVisible(Boolean show, String... keys) {
		for (String k : keys) {
			visible.put(k, show);
		}
	}
	public void showErrorNotification(String msg) { messages.add("error: " + msg); }
	public void showSuccessNotification(String msg) { messages.add("success: " + msg); }
	public void showTipNotification(String msg) { messages.add("tip: " + msg); }
	public Object getService(Class<?> c) {
		return c.isInstance(this) ? this : null;
	}
	public IFormView getParentView() { return parent; }
	public IDataModel getModel() { return model; }
	/**
	 * Empty in this stub; on the platform it sends the pending changes of the given view to that
	 * view's client page.
	 */
	public void sendFormAction(IFormView view) {}
	public void updateView() {
		each(x -> x.afterBindData(new EventObject(this)));
		reload();
	}
	public MobileFormView getView(String pageId) {
		for (MobileFormView c : children) {
			if (c.getPageId().equals(pageId)) {
				return c;
			}
		}
		return null;
	}
	public String getPageId() { return param.getPageId(); }
	public void invokeControlMethod(String key, String method, Object... args) { clientCalls.add(new Object[] { key, method, args }); }

	// Host: the page cache the plugins share.
	public IPageCache getPageCache() {
		return new IPageCache() {
			public String get(String k) { return cache.get(k); }
			public void put(String k, String v) { cache.put(k, v); }
		};
	}

	// Host readers.
	public List<String> getMessages() { return messages; }
	public List<FormShowParameter> getShownForms() { return shown; }
	public List<MobileFormView> getChildren() { return children; }
	public boolean isClosed() { return closed; }
	public Object getReturnData() { return returnData; }
	public boolean isVisible(String key) { return visible.getOrDefault(key, true); }
	public boolean isEnabled(String key) { return enabled.getOrDefault(key, true); }
	public List<Object[]> getClientCalls() { return clientCalls; }

	// Host: user actions.
	public void click(String key) { run(() -> getControl(key).click()); }
	public void search(String key, String text) { run(() -> ((MobileSearch) getControl(key)).search(text)); }
	public void clickListRow(String listKey, int row) { run(() -> ((BillList) getControl(listKey)).clickRow(row)); }
	public void selectListRow(String listKey, int row) { run(() -> ((BillList) getControl(listKey)).selectRow(row)); }
	public void focusEntryRow(String entryKey, int row) { model.setEntryCurrentRowIndex(entryKey, row); }
	public void clickEntryRow(String entryKey, int row) {
		focusEntryRow(entryKey, row);
		run(() -> ((CardEntry) getControl(entryKey)).clickRow(row));
	}
	public void edit(String field, Object value) { run(() -> model.setValue(field, value)); }

	// Opens a field's F7: the rows it offers, or null when cancelled.
	public DynamicObjectCollection f7(String field) {
		return act(() -> {
			FormDataModel.Prop p = model.prop(field);
			BeforeF7SelectEvent e = new BeforeF7SelectEvent(getControl(field), p);
			((BasedataEdit) getControl(field)).beforeF7Select(e);
			if (e.isCancel()) {
				return null;
			}
			DynamicObjectCollection rows = new DynamicObjectCollection();
			rows.addAll(MemoryDatabase.query(p.type, e.getCustomQFilters().toArray(new QFilter[0]), null, 0));
			return rows;
		});
	}

	public void answerConfirm(MessageBoxResult result) {
		ConfirmCallBackListener l = confirm;
		confirm = null;
		run(() -> ((AbstractFormPlugin) l.getOwner()).confirmCallBack(new MessageBoxClosedEvent(l.getCallBackId(), result)));
	}
}
