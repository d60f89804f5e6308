/* Stand-in for the DIF framework's parameter error (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.List;

public class ParameterError {

	private final String message;
	private final ParameterErrorType type;
	private List<String> errorIDs;

	public ParameterError(String message, ParameterErrorType type) {
		this.message = message;
		this.type = type;
	}

	public String getMessage() { return message; }
	public ParameterErrorType getType() { return type; }
	public List<String> getErrorIDs() { return errorIDs; }
	public void setErrorIDs(List<String> errorIDs) { this.errorIDs = errorIDs; }
}
