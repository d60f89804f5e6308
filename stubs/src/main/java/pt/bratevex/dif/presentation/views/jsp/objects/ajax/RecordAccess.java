/* Stand-in for the DIF framework's AJAX answers: how they read and write the records of a data set (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.EntityMode;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.id.Assigned;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.ComponentType;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.ValueConverter;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Reads and writes the records of a data set by attribute name: their ids as text, the attributes a grid shows by
 * default, and new values given as text.
 */
final class RecordAccess {

	private RecordAccess() {}

	static EntityPersister persister(Session session, Class<?> entityClass) {
		return ((SessionFactoryImplementor) session.getSessionFactory()).getMetamodel().entityPersister(entityClass.getName());
	}

	/** The attribute holding the records' ids. */
	static String idAttribute(IDataSet<?> dataSet) {
		if (dataSet instanceof HibernateDataSet) {
			HibernateDataSet<?> hibernate = (HibernateDataSet<?>) dataSet;
			return persister(hibernate.getSession(), hibernate.getEntityClass()).getIdentifierPropertyName();
		}
		if (dataSet instanceof ListDataSet)
			return ((ListDataSet<?>) dataSet).getIdAttribute();
		return "id";
	}

	/** Whether new records get their ids from the data set (a generator), not from the request. */
	static boolean idGenerated(IDataSet<?> dataSet) {
		if (!(dataSet instanceof HibernateDataSet))
			return false;
		HibernateDataSet<?> hibernate = (HibernateDataSet<?>) dataSet;
		EntityPersister persister = persister(hibernate.getSession(), hibernate.getEntityClass());
		return !(persister.getIdentifierGenerator() instanceof Assigned) || persister.getIdentifierType() instanceof ComponentType;
	}

	/** A record's id as text; a composite id gives its values in the order of their names, joined by ":". */
	static String idAsText(IDataSet<?> dataSet, Object record) {
		Object id = AbstractBeanAttributes.readPath(record, idAttribute(dataSet));
		if (id != null && dataSet instanceof HibernateDataSet) {
			HibernateDataSet<?> hibernate = (HibernateDataSet<?>) dataSet;
			Type type = persister(hibernate.getSession(), hibernate.getEntityClass()).getIdentifierType();
			if (type instanceof ComponentType) {
				ComponentType component = (ComponentType) type;
				String[] names = component.getPropertyNames();
				String[] sorted = names.clone();
				Arrays.sort(sorted);
				Object[] values = component.getPropertyValues(id, EntityMode.POJO);
				List<String> parts = new ArrayList<String>();
				for (String name : sorted)
					parts.add(AbstractBeanAttributes.asString(values[Arrays.asList(names).indexOf(name)]));
				return String.join(":", parts);
			}
		}
		return AbstractBeanAttributes.asString(id);
	}

	private static boolean isPlain(Class<?> type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class || type.isEnum();
	}

	/** The attributes a grid shows when it is given none: the plain values of a record. */
	static List<String> defaultAttributes(IDataSet<?> dataSet, Object record) throws DataSetException {
		List<String> names = new ArrayList<String>();
		if (record instanceof GenericBeanAttributes) {
			names.addAll(((GenericBeanAttributes) record).getAttributeNames());
			return names;
		}
		if (dataSet instanceof HibernateDataSet) {
			HibernateDataSet<?> hibernate = (HibernateDataSet<?>) dataSet;
			EntityPersister persister = persister(hibernate.getSession(), hibernate.getEntityClass());
			names.add(persister.getIdentifierPropertyName());
			for (int i = 0; i < persister.getPropertyNames().length; i++)
				if (!persister.getPropertyTypes()[i].isAssociationType())
					names.add(persister.getPropertyNames()[i]);
			return names;
		}
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(record.getClass(), Object.class).getPropertyDescriptors())
				if (property.getReadMethod() != null && isPlain(property.getPropertyType()))
					names.add(property.getName());
		} catch (IntrospectionException e) {
			throw new DataSetException("Cannot read the attributes of " + record.getClass().getSimpleName(), e);
		}
		return names;
	}

	/** A new record of the data set. */
	static <T> T newRecord(IDataSet<T> dataSet) throws DataSetException {
		Class<T> type = dataSet instanceof HibernateDataSet ? ((HibernateDataSet<T>) dataSet).getEntityClass()
				: dataSet instanceof ListDataSet ? ((ListDataSet<T>) dataSet).getBeanClass() : null;
		if (type == null)
			throw new DataSetException("Records can't be added to this data set");
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DataSetException("Cannot create a " + type.getSimpleName(), e);
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value instanceof String && ((String) value).isEmpty() && type != String.class)
			return null;
		return ValueConverter.convert(value, type);
	}

	private static Method accessor(Class<?> type, String name, int parameters) {
		for (Method method : type.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == parameters)
				return method;
		return null;
	}

	private static String capitalized(String property) {
		return Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}

	/**
	 * Sets an attribute (a dotted path) of a record to a value given as text. Of an entity's relation only the
	 * related record can be set, by its id ("relation.idAttribute"); a composite id is filled in place.
	 */
	static void assign(IDataSet<?> dataSet, Object record, String path, Object value) throws DataSetException {
		try {
			if (!(dataSet instanceof HibernateDataSet)) {
				if (record instanceof IBeanAttributes)
					((IBeanAttributes) record).setAttribute(path, value);
				else
					assignPlain(record, path, value);
				return;
			}
			HibernateDataSet<?> hibernate = (HibernateDataSet<?>) dataSet;
			EntityPersister persister = persister(hibernate.getSession(), record.getClass());
			int dot = path.indexOf('.');
			String head = dot < 0 ? path : path.substring(0, dot);
			Type type = persister.getPropertyType(head);
			if (type instanceof EntityType && dot > 0) {
				SessionFactoryImplementor factory = (SessionFactoryImplementor) hibernate.getSession().getSessionFactory();
				EntityPersister related = factory.getMetamodel()
						.entityPersister(((EntityType) type).getAssociatedEntityName(factory));
				if (!path.substring(dot + 1).equals(related.getIdentifierPropertyName()))
					return;
				Object relatedRecord = null;
				if (value != null && !value.toString().isEmpty())
					relatedRecord = new HibernateDataSet<Object>((Class<Object>) related.getMappedClass(), hibernate::getSession).get(value);
				Method setter = accessor(record.getClass(), "set" + capitalized(head), 1);
				// an entity without a setter for the relation: Hibernate sets its mapped property
				if (setter == null)
					persister.setPropertyValue(record, persister.getEntityMetamodel().getPropertyIndex(head), relatedRecord);
				else
					setter.invoke(record, relatedRecord);
			} else if (!type.isAssociationType())
				assignPlain(record, path, value);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DataSetException("Cannot set " + path + " to " + value + ": " + e.getMessage(), e);
		}
	}

	/** Sets a property path of plain beans, creating the beans on the way. */
	private static void assignPlain(Object bean, String path, Object value) throws ReflectiveOperationException {
		int dot = path.indexOf('.');
		String head = dot < 0 ? path : path.substring(0, dot);
		Method setter = accessor(bean.getClass(), "set" + capitalized(head), 1);
		if (setter == null)
			throw new IllegalArgumentException("No attribute " + head + " in " + bean.getClass().getSimpleName());
		if (dot < 0) {
			setter.invoke(bean, convert(value, setter.getParameterTypes()[0]));
			return;
		}
		Method getter = accessor(bean.getClass(), "get" + capitalized(head), 0);
		Object child = getter == null ? null : getter.invoke(bean);
		if (child == null) {
			child = setter.getParameterTypes()[0].getDeclaredConstructor().newInstance();
			setter.invoke(bean, child);
		}
		assignPlain(child, path.substring(dot + 1), value);
	}

	/** Whether the records of a data set have the attribute (a dotted path through their relations); other data sets' records are taken to. */
	static boolean hasAttribute(IDataSet<?> dataSet, String path) {
		if (!(dataSet instanceof HibernateDataSet))
			return true;
		HibernateDataSet<?> hibernate = (HibernateDataSet<?>) dataSet;
		SessionFactoryImplementor factory = (SessionFactoryImplementor) hibernate.getSession().getSessionFactory();
		EntityPersister current = persister(hibernate.getSession(), hibernate.getEntityClass());
		String property = "";
		for (String segment : path.split("\\.")) {
			property = property.isEmpty() ? segment : property + "." + segment;
			Type type;
			try {
				type = current.getPropertyType(property);
			} catch (RuntimeException e) {
				return false;
			}
			if (type.isAssociationType()) {
				current = factory.getMetamodel().entityPersister(((org.hibernate.type.AssociationType) type).getAssociatedEntityName(factory));
				property = "";
			}
		}
		return true;
	}
}
