/*
 * Immutable check outcome built only through the two factories; returnTrue carries no message, so
 * getMsg is null on success.
 */
package kd.drp.mdr.common.model;

/** Result of a check: success, or failure with a message. */
public class CheckResult {

	private final boolean success;
	private final String msg;

	private CheckResult(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public static CheckResult returnTrue() {
		return new CheckResult(true, null);
	}

	public static CheckResult returnFalse(String msg) {
		return new CheckResult(false, msg);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
