/* Stand-in for the DIF framework's answer to a grid's REST action (the framework itself is not available). */
package pt.bratevex.dif.presentation.restfull;

/**
 * The outcome of an insert, update, delete or read of one record: success, an error message, and the record.
 */
public class RESTfullResponse<T> {

	private final boolean success;

	private final String message;

	private final T data;

	public RESTfullResponse(boolean success, T data) {
		this(null, success, data);
	}

	public RESTfullResponse(String message, boolean success, T data) {
		this.message = message;
		this.success = success;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
