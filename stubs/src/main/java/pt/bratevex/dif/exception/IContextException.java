/* Stand-in for the DIF framework's exception that carries context details (the framework itself is not available). */
package pt.bratevex.dif.exception;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.log.LogLevel;

/**
 * An exception that collects named details of the situation it was raised in, and logs itself with them.
 */
public interface IContextException {

	IContextException addToExceptionContext(IDIFContext context);

	IContextException addToExceptionContext(String name, Object value);

	void log(LogLevel level);
}
