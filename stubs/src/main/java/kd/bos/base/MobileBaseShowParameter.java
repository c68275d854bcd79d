// Stand-in for the host platform: parameter to show a mobile base-data form.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class MobileBaseShowParameter extends FormShowParameter {
	private Object pkId;
	public void setPkId(Object id) { pkId = id; }
	public Object getPkId() { return pkId; }
}
