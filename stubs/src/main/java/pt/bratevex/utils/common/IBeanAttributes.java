/* Stand-in for the maker's common utilities library (bean attribute access interface); the library itself is not available. */
package pt.bratevex.utils.common;

/**
 * A bean whose attributes can be read and written by name. Names may be dotted paths into related beans.
 */
public interface IBeanAttributes {

	Object getAttribute(String attributeName);

	String getAttributeAsString(String attributeName);

	void setAttribute(String attributeName, Object attributeValue);
}
