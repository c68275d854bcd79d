/*
 * Immutable result of one promotion match, built by PromotionServiceHelper with the promotion's
 * name, validity window, left limit quantity and optional item ranges. It has no equals override,
 * so a set of these never merges two results.
 */
package kd.drp.mdr.common.model.dpm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

/** A promotion usable by an owner and customer now. */
public class UsablePromotionResult {

	private final String name;
	private final Date starttime;
	private final Date endtime;
	private final BigDecimal leftLimitqty;
	private final Set<DetailItemInfo> itemRanges;

	/**
	 * The item range set is stored as given, not copied.
	 */
	public UsablePromotionResult(String name, Date starttime, Date endtime, BigDecimal leftLimitqty, Set<DetailItemInfo> itemRanges) {
		this.name = name;
		this.starttime = starttime;
		this.endtime = endtime;
		this.leftLimitqty = leftLimitqty;
		this.itemRanges = itemRanges;
	}

	public String getName() {
		return name;
	}

	public Date getstarttime() {
		return starttime;
	}

	public Date getendtime() {
		return endtime;
	}

	public BigDecimal getLeftLimitqty() {
		return leftLimitqty;
	}

	/** The items the promotion covers; null when matched without item ranges. */
	public Set<DetailItemInfo> getItemRanges() {
		return itemRanges;
	}
}
