/* Stand-in for the maker's common utility library collection helpers (the library itself is not available). */
package pt.bratevex.utils.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/** The elements' text joined by the separator. Null elements are left out. */
	public static String listToSeparatedString(List<?> list, String separator) {
		StringBuilder result = new StringBuilder();
		if (list != null) {
			for (Object element : list) {
				if (element == null)
					continue;
				if (result.length() > 0)
					result.append(separator);
				result.append(element);
			}
		}
		return result.toString();
	}

	/** The elements' text joined by commas, as an SQL or filter IN list ("1,2,3"). Null elements are left out. */
	public static String listToCommaSeparatedString(List<?> list) {
		return listToSeparatedString(list, ",");
	}

	/** The given attribute (a dotted path) of each bean, joined by commas. Null values are left out. */
	public static String listToCommaSeparatedString(List<?> beans, String attributeName) {
		List<String> values = new ArrayList<String>();
		if (beans != null)
			for (Object bean : beans)
				values.add(bean == null ? null : ((IBeanAttributes) bean).getAttributeAsString(attributeName));
		return listToCommaSeparatedString(values);
	}

	/** The comma separated parts of the text, trimmed. No text gives an empty list. */
	public static List<String> toListFromCommaSeparatedString(String text) {
		List<String> result = new ArrayList<String>();
		if (text != null && !text.trim().isEmpty())
			for (String part : text.split(","))
				result.add(part.trim());
		return result;
	}

	/** A map, in the given order, of alternate keys and values: toMap("k1", "v1", "k2", "v2"). */
	public static Map<String, String> toMap(String... keysAndValues) {
		if (keysAndValues.length % 2 != 0)
			throw new IllegalArgumentException("Keys and values must come in pairs");
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			result.put(keysAndValues[i], keysAndValues[i + 1]);
		return result;
	}
}
