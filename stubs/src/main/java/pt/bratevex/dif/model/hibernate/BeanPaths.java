/* Stand-in for the DIF framework's Hibernate data sets (the framework itself is not available). */
package pt.bratevex.dif.model.hibernate;

import java.lang.reflect.Field;

import pt.bratevex.dif.model.dataset.ValueConverter;

/**
 * Fills a bean's dotted property paths, creating the related beans on the way.
 */
final class BeanPaths {

	private BeanPaths() {}

	static <B> B newInstance(Class<B> beanClass) {
		try {
			return beanClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + beanClass.getSimpleName(), e);
		}
	}

	private static Field field(Class<?> beanClass, String property) {
		for (Class<?> c = beanClass; c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(property)) {
					f.setAccessible(true);
					return f;
				}
		throw new IllegalArgumentException("No property " + property + " in " + beanClass.getSimpleName());
	}

	/** Sets the value at the path (on the beans' fields). A null value leaves the related beans on the way uncreated. */
	static void setPath(Object bean, String path, Object value) {
		try {
			int dot = path.indexOf('.');
			if (dot < 0) {
				Field f = field(bean.getClass(), path);
				f.set(bean, ValueConverter.convert(value, f.getType()));
				return;
			}
			if (value == null)
				return;
			Field f = field(bean.getClass(), path.substring(0, dot));
			Object child = f.get(bean);
			if (child == null) {
				child = newInstance(f.getType());
				f.set(bean, child);
			}
			setPath(child, path.substring(dot + 1), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot set " + path, e);
		}
	}
}
