/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Converts filter and attribute values (mostly the text a user or a caller gives) to the Java type of the attribute.
 */
public final class ValueConverter {

	private static final String[] DATE_PATTERNS = {"dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm", "dd-MM-yyyy",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy"};

	private ValueConverter() {}

	public static String formatDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
		return new SimpleDateFormat(midnight ? "dd-MM-yyyy" : "dd-MM-yyyy HH:mm:ss").format(date);
	}

	public static Date parseDate(String text) {
		for (String pattern : DATE_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				if (text.length() == pattern.replace("'", "").length())
					return format.parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		throw new IllegalArgumentException("Not a date: " + text);
	}

	/** The values of an IN list: a collection, an array, or a comma separated text. */
	public static List<Object> toList(Object value) {
		List<Object> result = new ArrayList<Object>();
		if (value == null)
			return result;
		if (value instanceof Collection)
			result.addAll((Collection<?>) value);
		else if (value instanceof Object[])
			result.addAll(Arrays.asList((Object[]) value));
		else if (value instanceof String) {
			for (String part : ((String) value).split(","))
				if (!part.trim().isEmpty())
					result.add(part.trim());
		} else
			result.add(value);
		return result;
	}

	public static Object convert(Object value, Class<?> target) {
		if (value == null || target == null || target == Object.class)
			return value;
		if (target.isPrimitive())
			target = wrapper(target);
		if (target.isInstance(value)) {
			if (target == Date.class && value instanceof java.sql.Timestamp)
				return new Date(((Date) value).getTime());
			return value;
		}
		if (target == String.class)
			return value instanceof Date ? formatDate((Date) value) : value.toString();
		if (Date.class.isAssignableFrom(target)) {
			Date date = value instanceof Date ? (Date) value : value instanceof Number ? new Date(((Number) value).longValue())
					: parseDate(value.toString().trim());
			if (target == java.sql.Timestamp.class)
				return new java.sql.Timestamp(date.getTime());
			if (target == java.sql.Date.class)
				return new java.sql.Date(date.getTime());
			return date;
		}
		if (target == Character.class) {
			String text = value.toString();
			return text.isEmpty() ? null : text.charAt(0);
		}
		if (target == Boolean.class) {
			String text = value.toString().trim();
			return "S".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text) || "1".equals(text) || "Y".equalsIgnoreCase(text);
		}
		if (Number.class.isAssignableFrom(target)) {
			if (value instanceof Boolean)
				value = ((Boolean) value) ? 1 : 0;
			String text = value.toString().trim();
			if (text.isEmpty())
				return null;
			BigDecimal number = new BigDecimal(text);
			if (target == Long.class)
				return number.longValueExact();
			if (target == Integer.class)
				return number.intValueExact();
			if (target == Short.class)
				return number.shortValueExact();
			if (target == Byte.class)
				return number.byteValueExact();
			if (target == Double.class)
				return number.doubleValue();
			if (target == Float.class)
				return number.floatValue();
			if (target == BigInteger.class)
				return number.toBigIntegerExact();
			return number;
		}
		throw new IllegalArgumentException("Cannot convert " + value.getClass().getSimpleName() + " to " + target.getSimpleName());
	}

	private static Class<?> wrapper(Class<?> primitive) {
		if (primitive == long.class)
			return Long.class;
		if (primitive == int.class)
			return Integer.class;
		if (primitive == short.class)
			return Short.class;
		if (primitive == byte.class)
			return Byte.class;
		if (primitive == double.class)
			return Double.class;
		if (primitive == float.class)
			return Float.class;
		if (primitive == boolean.class)
			return Boolean.class;
		if (primitive == char.class)
			return Character.class;
		return primitive;
	}
}
