/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

/**
 * A set of beans that can be queried, read by id and changed.
 */
public interface IDataSet<T> {

	Query<T> query();

	/** The bean with the given id (the id's own object, or its text), or null. */
	T get(Object id) throws DataSetException;

	T insert(T bean) throws DataSetException;

	T update(T bean) throws DataSetException;

	void delete(T bean) throws DataSetException;
}
