/* Stand-in for the DIF framework's IoC registry (the framework itself is not available): implementations by type and id. */
package pt.bratevex.dif.ioc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DIFIoCRegistry {

	private static final DIFIoCRegistry REGISTRY = new DIFIoCRegistry();

	private static class Entry {
		Class<?> implementation;
		Object instance;
		boolean singleton;
	}

	private final Map<Class<?>, Map<String, Entry>> bindings = new ConcurrentHashMap<Class<?>, Map<String, Entry>>();

	public static DIFIoCRegistry getRegistry() {
		return REGISTRY;
	}

	public synchronized void register(Class<?> type, String id, Class<?> implementation, boolean singleton) {
		Entry entry = new Entry();
		entry.implementation = implementation;
		entry.singleton = singleton;
		bindings.computeIfAbsent(type, t -> new LinkedHashMap<String, Entry>()).put(id == null ? "" : id, entry);
	}

	/** Binds an object made elsewhere (the host's own managers). */
	public synchronized void registerInstance(Class<?> type, String id, Object instance) {
		Entry entry = new Entry();
		entry.implementation = instance.getClass();
		entry.instance = instance;
		entry.singleton = true;
		bindings.computeIfAbsent(type, t -> new LinkedHashMap<String, Entry>()).put(id == null ? "" : id, entry);
	}

	public synchronized void unregister(Class<?> type, String id) {
		Map<String, Entry> entries = bindings.get(type);
		if (entries != null)
			entries.remove(id == null ? "" : id);
	}

	/** The implementation bound without id, or else the first one bound; null when there is none. */
	public synchronized <T> T getImplementation(Class<T> type) {
		Map<String, Entry> entries = bindings.get(type);
		if (entries == null || entries.isEmpty())
			return null;
		Entry entry = entries.containsKey("") ? entries.get("") : entries.values().iterator().next();
		return type.cast(instance(entry));
	}

	public synchronized <T> T getImplementation(Class<T> type, String id) {
		Map<String, Entry> entries = bindings.get(type);
		Entry entry = entries == null ? null : entries.get(id);
		return entry == null ? null : type.cast(instance(entry));
	}

	public synchronized <T> List<T> getImplementations(Class<T> type) {
		List<T> result = new ArrayList<T>();
		Map<String, Entry> entries = bindings.get(type);
		if (entries != null)
			for (Entry entry : entries.values())
				result.add(type.cast(instance(entry)));
		return result;
	}

	private Object instance(Entry entry) {
		if (entry.instance != null)
			return entry.instance;
		try {
			Object object = entry.implementation.getDeclaredConstructor().newInstance();
			if (entry.singleton)
				entry.instance = object;
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + entry.implementation.getName(), e);
		}
	}
}
