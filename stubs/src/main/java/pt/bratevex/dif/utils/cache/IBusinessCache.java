/* Stand-in for the DIF framework's business cache contract (the framework itself is not available). */
package pt.bratevex.dif.utils.cache;

public interface IBusinessCache {

	String getName();

	long getExpirationTime();

	boolean clearCache();
}
