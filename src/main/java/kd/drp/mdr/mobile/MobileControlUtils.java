/*
 * Wraps two control updates: setting a label's text, and replacing a bill list's query filters
 * before reloading it.
 */
package kd.drp.mdr.mobile;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

/** Small helpers on mobile controls. */
public class MobileControlUtils {

	public static void LabelSetValue(Label label, String text) {
		label.setText(text);
	}

	/** Filters the list by the non-null filters given (none when all are null) and reloads it. */
	public static void BillListRefresh(BillList list, QFilter[] filters) {
		List<QFilter> applied = new ArrayList<>();
		// Null entries are dropped, so an array of only nulls leaves the list unfiltered; the
		// array itself must not be null.
		for (QFilter filter : filters) {
			if (filter != null) {
				applied.add(filter);
			}
		}
		FilterParameter parameter = new FilterParameter();
		parameter.setQFilters(applied);
		// The filters are set before refresh so that the reload uses them.
		list.setQueryFilterParameter(parameter);
		list.refresh();
	}
}
