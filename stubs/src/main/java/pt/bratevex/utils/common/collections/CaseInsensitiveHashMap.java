/* Stand-in for the maker's common utilities library (map with case-insensitive String keys); the library itself is not available. */
package pt.bratevex.utils.common.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps insertion order; keys are matched without case. The key first stored keeps its spelling.
 */
public class CaseInsensitiveHashMap<V> extends LinkedHashMap<String, V> {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> keys = new java.util.HashMap<String, String>();

	private String stored(Object key) {
		if (key == null)
			return null;
		String found = keys.get(key.toString().toUpperCase());
		return found == null ? key.toString() : found;
	}

	@Override
	public V put(String key, V value) {
		String existing = stored(key);
		if (key != null && !keys.containsKey(key.toUpperCase()))
			keys.put(key.toUpperCase(), key);
		return super.put(existing, value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends V> m) {
		for (Map.Entry<? extends String, ? extends V> e : m.entrySet())
			put(e.getKey(), e.getValue());
	}

	@Override
	public V get(Object key) {
		return super.get(stored(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(stored(key));
	}

	@Override
	public V remove(Object key) {
		String existing = stored(key);
		if (key != null)
			keys.remove(key.toString().toUpperCase());
		return super.remove(existing);
	}

	@Override
	public void clear() {
		keys.clear();
		super.clear();
	}
}
