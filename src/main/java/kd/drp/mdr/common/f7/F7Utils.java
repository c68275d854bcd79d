/*
 * Appends one filter to the event's custom filter list, so repeated calls accumulate filters
 * instead of replacing them.
 */
package kd.drp.mdr.common.f7;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;

/** Helpers for F7 (base data) selection. */
public class F7Utils {

	/** Adds a filter to the rows the F7 offers. */
	public static void addF7Filter(BeforeF7SelectEvent e, QFilter filter) {
		e.getCustomQFilters().add(filter);
	}
}
