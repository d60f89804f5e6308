/* Stand-in for the DIF framework's business error (the framework itself is not available). */
package pt.bratevex.dif.exception;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.log.LogLevel;

public class BusinessException extends Exception implements IContextException {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> exceptionContext = new LinkedHashMap<String, Object>();

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	/** Adds the stage, the user and the session the error came up in. */
	public BusinessException addToExceptionContext(IDIFContext context) {
		if (context != null) {
			addToExceptionContext("Stage", context.getStage());
			addToExceptionContext("User", context.getUserID());
			if (context.getSession() != null)
				addToExceptionContext("Session", context.getSession().getSessionID());
		}
		return this;
	}

	public BusinessException addToExceptionContext(String name, Object value) {
		exceptionContext.put(name, value);
		return this;
	}

	public void log(LogLevel level) {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append(": ").append(getMessage());
		for (Map.Entry<String, Object> entry : exceptionContext.entrySet())
			text.append("\n\t").append(entry.getKey()).append(": ").append(entry.getValue());
		if (getCause() != null)
			text.append("\n\tCause: ").append(getCause());

		if (level == LogLevel.ERROR)
			DIFLogger.getLogger().error(text);
		else
			DIFLogger.getLogger().warn(text);
	}
}
