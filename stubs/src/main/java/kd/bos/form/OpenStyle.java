// Stand-in for the host platform: how and where a form opens.
package kd.bos.form;

public class OpenStyle {
	private ShowType showType;
	private String targetKey;
	public void setShowType(ShowType t) { showType = t; }
	public ShowType getShowType() { return showType; }
	public void setTargetKey(String k) { targetKey = k; }
	public String getTargetKey() { return targetKey; }
}
