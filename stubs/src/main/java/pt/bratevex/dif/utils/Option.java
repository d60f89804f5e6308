/* Stand-in for the DIF framework's option of a choice list (the framework itself is not available). */
package pt.bratevex.dif.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

/**
 * One choice of a list shown to the user: the key sent back, the value shown and an optional longer description.
 */
public class Option<T> {

	private final String key;
	private final T value;
	private String description;

	public Option(String key, T value) {
		this.key = key;
		this.value = value;
	}

	/** One option per bean, key and value read from the given attributes (dotted paths). */
	public static List<Option<String>> listToOptions(List<?> beans, String keyAttribute, String valueAttribute) {
		List<Option<String>> result = new ArrayList<Option<String>>();
		if (beans != null)
			for (Object bean : beans)
				result.add(new Option<String>(AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(bean, keyAttribute)),
						AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(bean, valueAttribute))));
		return result;
	}

	/** One option per entry, in the map's order. */
	public static List<Option<String>> mapToOptions(Map<String, String> map) {
		List<Option<String>> result = new ArrayList<Option<String>>();
		if (map != null)
			for (Map.Entry<String, String> entry : map.entrySet())
				result.add(new Option<String>(entry.getKey(), entry.getValue()));
		return result;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	/** Read by the view that shows the option. */
	public String getDescription() {
		return description;
	}

	public Option<T> setDescription(String description) {
		this.description = description;
		return this;
	}

	/** What the host's page answer shows for the option. */
	@Override
	public String toString() {
		return key + "=" + value;
	}
}
