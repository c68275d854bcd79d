/*
 * Maps each order status to the one-letter flag stored for it, which getFlagStr reads back.
 */
package kd.drp.mdr.common.status;

/** Order status codes. */
public enum SaleOrderStatus {
	SUBMITTED("B"), DISPATCHED("L"), PENDING_DELIVERY("C"), PART_DELIVERY("D"), WAITING_RECEIVER("E");

	private final String flag;

	SaleOrderStatus(String flag) {
		this.flag = flag;
	}

	public String getFlagStr() {
		return flag;
	}
}
