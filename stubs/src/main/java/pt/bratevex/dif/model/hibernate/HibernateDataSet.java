/* Stand-in for the DIF framework's Hibernate data sets (the framework itself is not available). */
package pt.bratevex.dif.model.hibernate;

import java.io.Serializable;
import java.util.function.Supplier;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.ComponentType;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.ValueConverter;

/**
 * The data set of one mapped entity class. The session comes from the supplier on every use, so a data set kept in a
 * static field always works on the calling thread's session. Changes join the session's open transaction; with none
 * open, each change commits on its own.
 */
public class HibernateDataSet<T> implements IDataSet<T> {

	private final Class<T> entityClass;

	private final Supplier<? extends Session> sessionSupplier;

	public HibernateDataSet(Class<T> entityClass, Supplier<? extends Session> sessionSupplier) {
		this.entityClass = entityClass;
		this.sessionSupplier = sessionSupplier;
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	public Session getSession() {
		return sessionSupplier.get();
	}

	EntityPersister getPersister() {
		return HibernateQuery.persister(getSession(), entityClass.getName());
	}

	@Override
	public Query<T> query() {
		return new HibernateQuery<T>(this);
	}

	/** Converts an id given as text, number, or another bean with the same properties, to the identifier type. */
	Serializable toIdentifier(Object id) throws DataSetException {
		Type idType = getPersister().getIdentifierType();
		if (id == null || idType.getReturnedClass().isInstance(id))
			return (Serializable) id;
		if (idType instanceof ComponentType) {
			ComponentType component = (ComponentType) idType;
			Object[] values = HibernateQuery.componentValues(component, id);
			Object result = component.instantiate(org.hibernate.EntityMode.POJO);
			component.setPropertyValues(result, values, org.hibernate.EntityMode.POJO);
			return (Serializable) result;
		}
		try {
			return (Serializable) ValueConverter.convert(id, idType.getReturnedClass());
		} catch (RuntimeException e) {
			throw new DataSetException("Bad id " + id + " for " + entityClass.getSimpleName(), e);
		}
	}

	/** The record with the id, or null; as the project's callers use it, no checked exception (a bad id is an IllegalArgumentException). */
	@Override
	public T get(Object id) {
		if (id == null)
			return null;
		try {
			return getSession().get(entityClass, toIdentifier(id));
		} catch (DataSetException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private interface Change<R> {

		R run(Session session);
	}

	private <R> R change(Change<R> change) {
		Session session = getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			R result = change.run(session);
			session.flush();
			if (own != null)
				own.commit();
			return result;
		} catch (RuntimeException e) {
			if (own != null && own.isActive())
				own.rollback();
			throw e;
		}
	}

	@Override
	public T insert(T bean) {
		return change(session -> {
			session.save(bean);
			return bean;
		});
	}

	@Override
	public T update(T bean) {
		return change(session -> session.contains(bean) ? bean : entityClass.cast(session.merge(bean)));
	}

	@Override
	public void delete(T bean) {
		change(session -> {
			session.delete(session.contains(bean) ? bean : session.merge(bean));
			return null;
		});
	}
}
