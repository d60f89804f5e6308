/* Stand-in for the DIF framework's bean attribute base class (the framework itself is not available). */
package pt.bratevex.dif.model.utils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import pt.bratevex.dif.model.dataset.ValueConverter;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

/**
 * Reads and writes a bean's properties by name through its getters and setters. A dotted name walks into related
 * beans. Names with no property (calculated or SQL expression fields) are kept in a map beside the bean.
 */
public abstract class AbstractBeanAttributes implements IBeanAttributes, Serializable {

	private static final long serialVersionUID = 1L;

	private transient Map<String, Object> extraAttributes;

	/** Reads a dotted property path from any bean. */
	public static Object readPath(Object bean, String path) {
		// a path through a collection of records goes on through its first record
		if (bean instanceof java.util.Collection)
			bean = ((java.util.Collection<?>) bean).isEmpty() ? null : ((java.util.Collection<?>) bean).iterator().next();
		if (bean == null || path == null)
			return null;
		if (bean instanceof IBeanAttributes)
			return ((IBeanAttributes) bean).getAttribute(path);
		int dot = path.indexOf('.');
		Object value = readProperty(bean, dot < 0 ? path : path.substring(0, dot));
		return dot < 0 ? value : readPath(value, path.substring(dot + 1));
	}

	static Method findGetter(Class<?> beanClass, String property) {
		String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (String prefix : new String[] {"get", "is"}) {
			try {
				Method m = beanClass.getMethod(prefix + cap);
				if (m.getParameterCount() == 0)
					return m;
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}

	static Method findSetter(Class<?> beanClass, String property) {
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : beanClass.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == 1)
				return m;
		return null;
	}

	static Object readProperty(Object bean, String property) {
		Method getter = findGetter(bean.getClass(), property);
		if (getter == null)
			throw new IllegalArgumentException("No attribute " + property + " in " + bean.getClass().getSimpleName());
		try {
			return getter.invoke(bean);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot read " + property + ": " + e.getCause(), e);
		}
	}

	/** Formats a value the way attributes are shown as text: dates as dd-MM-yyyy, others by toString. */
	public static String asString(Object value) {
		if (value == null)
			return null;
		if (value instanceof Date)
			return ValueConverter.formatDate((Date) value);
		return value.toString();
	}

	protected Map<String, Object> getExtraAttributes() {
		if (extraAttributes == null)
			extraAttributes = new CaseInsensitiveHashMap<Object>();
		return extraAttributes;
	}

	@Override
	public Object getAttribute(String attributeName) {
		if (attributeName == null)
			return null;
		if (extraAttributes != null && extraAttributes.containsKey(attributeName))
			return extraAttributes.get(attributeName);
		int dot = attributeName.indexOf('.');
		String head = dot < 0 ? attributeName : attributeName.substring(0, dot);
		if (findGetter(getClass(), head) == null)
			return null;
		Object value = readProperty(this, head);
		return dot < 0 ? value : readPath(value, attributeName.substring(dot + 1));
	}

	@Override
	public String getAttributeAsString(String attributeName) {
		return asString(getAttribute(attributeName));
	}

	/** Sets an attribute from its text, converted to the attribute's type. */
	public void setAttributeFromString(String attributeName, String value) {
		setAttribute(attributeName, value);
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		int dot = attributeName.indexOf('.');
		if (dot > 0) {
			Object parent = getAttribute(attributeName.substring(0, dot));
			if (parent instanceof IBeanAttributes) {
				((IBeanAttributes) parent).setAttribute(attributeName.substring(dot + 1), attributeValue);
				return;
			}
		}
		Method setter = dot < 0 ? findSetter(getClass(), attributeName) : null;
		if (setter == null) {
			getExtraAttributes().put(attributeName, attributeValue);
			return;
		}
		try {
			setter.invoke(this, ValueConverter.convert(attributeValue, setter.getParameterTypes()[0]));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot write " + attributeName + ": " + e.getCause(), e);
		}
	}
}
