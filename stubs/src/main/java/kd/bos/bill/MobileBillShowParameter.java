// Stand-in for the host platform: parameter to show a mobile bill.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class MobileBillShowParameter extends FormShowParameter {
	private OperationStatus status;
	public void setStatus(OperationStatus s) { status = s; }
	public OperationStatus getStatus() { return status; }
}
