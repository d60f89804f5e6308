/* Stand-in for the DIF framework's error for a stage reached out of its business flow (the framework itself is not available). */
package pt.bratevex.dif.exception.controller;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.BusinessException;

public class BusinessFlowException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public BusinessFlowException(String message, IDIFContext context) {
		super(message);
		addToExceptionContext(context);
	}
}
