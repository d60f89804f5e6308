/*
 * Stand-in for the maker's configuration library (the library itself is not available). A
 * configuration bean gets its defaults from @ConfigDefault on its getters, overridden from the
 * properties file that the setting "cssnet.config" names (keys "<ConfigID>.<property>"); writes
 * are kept in memory.
 */
package pt.bratevex.utils.config;

import java.beans.Introspector;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;

public class PropertiesConfigurations implements IConfigurations {

	private final Properties properties = new Properties();
	private final Map<String, String> written = new ConcurrentHashMap<String, String>();

	public PropertiesConfigurations(String fileName) throws IOException {
		if (fileName != null && !fileName.isEmpty())
			try (InputStream in = new FileInputStream(fileName)) {
				properties.load(in);
			}
	}

	public <T> T readConfiguration(Class<T> type) throws ConfigurationException {
		try {
			T bean = type.getDeclaredConstructor().newInstance();
			for (Method getter : type.getMethods()) {
				String property = propertyName(getter);
				if (property == null)
					continue;
				String key = key(type, property);
				ConfigDefault def = getter.getAnnotation(ConfigDefault.class);
				String value = written.containsKey(key) ? written.get(key)
						: properties.getProperty(key, def == null ? null : def.value());
				Method setter = setter(type, property, getter.getReturnType());
				if (value != null && setter != null)
					setter.invoke(bean, convert(value, getter.getReturnType()));
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new ConfigurationException(e);
		}
	}

	public void writeConfiguration(Object configuration) throws ConfigurationException {
		try {
			for (Method getter : configuration.getClass().getMethods()) {
				String property = propertyName(getter);
				if (property == null)
					continue;
				Object value = getter.invoke(configuration);
				String key = key(configuration.getClass(), property);
				if (value == null)
					written.remove(key);
				else
					written.put(key, value.toString());
			}
		} catch (ReflectiveOperationException e) {
			throw new ConfigurationException(e);
		}
	}

	private static String key(Class<?> type, String property) {
		ConfigID id = type.getAnnotation(ConfigID.class);
		return (id == null ? type.getSimpleName() : id.value()) + "." + property;
	}

	private static String propertyName(Method getter) {
		if (getter.getParameterCount() != 0 || getter.isAnnotationPresent(ConfigIgnore.class)
				|| java.lang.reflect.Modifier.isStatic(getter.getModifiers()) || getter.getDeclaringClass() == Object.class)
			return null;
		String name = getter.getName();
		if (name.startsWith("get") && name.length() > 3)
			return Introspector.decapitalize(name.substring(3));
		if (name.startsWith("is") && name.length() > 2)
			return Introspector.decapitalize(name.substring(2));
		return null;
	}

	private static Method setter(Class<?> type, String property, Class<?> valueType) {
		try {
			return type.getMethod("set" + Character.toUpperCase(property.charAt(0)) + property.substring(1), valueType);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Object convert(String value, Class<?> type) {
		if (type == String.class)
			return value;
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(value);
		if (value.isEmpty())
			return null;
		if (type == Long.class || type == long.class)
			return Long.valueOf(value);
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(value);
		if (type == Double.class || type == double.class)
			return Double.valueOf(value);
		return value;
	}
}
