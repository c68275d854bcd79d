/*
 * Parses text with a new SimpleDateFormat on each call and turns a ParseException into an
 * unchecked IllegalArgumentException that keeps the same message and cause.
 */
package kd.drp.mdr.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Dates. */
public class DateUtil {

	/** The date the text gives under the pattern. */
	public static Date formatDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
