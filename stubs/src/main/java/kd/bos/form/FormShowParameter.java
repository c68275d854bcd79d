// Stand-in for the host platform: what to show: form id, custom params, open style, close callback.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FormShowParameter {
	private final String pageId = UUID.randomUUID().toString().replace("-", "");
	private final Map<String, Object> customParams = new HashMap<>();
	private final OpenStyle openStyle = new OpenStyle();
	private String formId;
	private CloseCallBack closeCallBack;
	public String getPageId() { return pageId; }
	public void setFormId(String f) { formId = f; }
	public String getFormId() { return formId; }
	public OpenStyle getOpenStyle() { return openStyle; }
	public void setCustomParam(String k, Object v) { customParams.put(k, v); }
	public void setCustomParams(Map<String, Object> m) { customParams.putAll(m); }
	public Object getCustomParam(String k) { return customParams.get(k); }
	public Map<String, Object> getCustomParams() { return customParams; }
	public void setCloseCallBack(CloseCallBack c) { closeCallBack = c; }
	public CloseCallBack getCloseCallBack() { return closeCallBack; }
}
