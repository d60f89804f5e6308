/* Stand-in for the DIF framework's form view tag (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.form;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes.AbstractRelations;

/**
 * A form of a view.
 */
public final class Form {

	private Form() {}

	/** Whether the request posted a value for the attribute (its name, or formName + name, in any case). */
	private static boolean posted(IDIFContext context, String formName, String attribute) {
		for (String name : context.getRequest().getParameters().keySet())
			if (name.equalsIgnoreCase(attribute) || name.equalsIgnoreCase(formName + attribute)
					|| name.equalsIgnoreCase(attribute.replace('.', '_')) || name.equalsIgnoreCase(formName + attribute.replace('.', '_')))
				return true;
		return false;
	}

	private static void merge(Object target, Object source, IDIFContext context, String formName, String prefix)
			throws IntrospectionException, IllegalAccessException, InvocationTargetException {
		if (target == null || source == null)
			return;
		// beans loaded lazily are copied from and onto the entities their proxies stand for
		target = HibernateUtil.getOrLazyLoad(target);
		source = HibernateUtil.getOrLazyLoad(source);
		for (PropertyDescriptor property : Introspector.getBeanInfo(target.getClass(), Object.class).getPropertyDescriptors())
			if (property.getReadMethod() != null && property.getWriteMethod() != null && posted(context, formName, prefix + property.getName())) {
				property.getReadMethod().setAccessible(true);
				property.getWriteMethod().invoke(target, property.getReadMethod().invoke(source));
			}
	}

	/**
	 * Copies onto the target bean the attributes of the source bean (the form's bean) that the form posted, with
	 * those of the given relations (relation.attribute); the target is answered.
	 */
	public static Object mergeBean(Object target, Object source, IDIFContext context, String formName, AbstractRelations[] relations)
			throws IntrospectionException, IllegalAccessException, InvocationTargetException {
		merge(target, source, context, formName, "");
		if (relations != null)
			for (AbstractRelations relation : relations) {
				String path = relation.path();
				Object targetRelated = target, sourceRelated = source;
				for (String step : path.split("\\.")) {
					targetRelated = read(targetRelated, step);
					sourceRelated = read(sourceRelated, step);
				}
				merge(targetRelated, sourceRelated, context, formName, path + ".");
			}
		return target;
	}

	private static Object read(Object bean, String property) throws IntrospectionException, IllegalAccessException, InvocationTargetException {
		if (bean == null)
			return null;
		for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors())
			if (descriptor.getName().equals(property) && descriptor.getReadMethod() != null)
				return descriptor.getReadMethod().invoke(bean);
		return null;
	}
}
