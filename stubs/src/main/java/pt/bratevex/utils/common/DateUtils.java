/* Stand-in for the maker's common utility library date helpers (the library itself is not available). */
package pt.bratevex.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text. A simple date is a day, written dd-MM-yyyy; a date with its time is written dd-MM-yyyy HH:mm:ss.
 */
public class DateUtils {

	private static final String SIMPLE_DATE_FORMAT = "dd-MM-yyyy";
	private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		return format;
	}

	public static String simpleDateToString(Date date) {
		return date == null ? null : format(SIMPLE_DATE_FORMAT).format(date);
	}

	public static String dateToString(Date date) {
		return date == null ? null : format(DATE_FORMAT).format(date);
	}

	public static Date stringToSimpleDate(String text) throws ParseException {
		return text == null ? null : format(SIMPLE_DATE_FORMAT).parse(text.trim());
	}
}
