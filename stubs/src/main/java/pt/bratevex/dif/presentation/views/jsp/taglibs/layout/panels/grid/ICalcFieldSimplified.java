/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column computed from each record of a known type.
 */
public interface ICalcFieldSimplified<T> {

	String getValue(T record) throws ConfigurationException;
}
