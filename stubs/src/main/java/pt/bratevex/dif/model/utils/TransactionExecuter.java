/* Stand-in for the DIF framework's unit of work run inside one transaction (the framework itself is not available). */
package pt.bratevex.dif.model.utils;

import pt.bratevex.utils.common.IBeanAttributes;

public interface TransactionExecuter<T> {

	T executeLogic(IBeanAttributes... beans) throws Exception;
}
