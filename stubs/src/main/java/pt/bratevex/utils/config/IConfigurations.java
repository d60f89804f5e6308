/* Stand-in for the maker's configuration library contract (the library itself is not available). */
package pt.bratevex.utils.config;

public interface IConfigurations {

	<T> T readConfiguration(Class<T> type) throws ConfigurationException;

	void writeConfiguration(Object configuration) throws ConfigurationException;
}
