/* Stand-in for the DIF framework's error description (the framework itself is not available). */
package pt.bratevex.dif.model.utils;

public class ErrorDescription {

	private final String title;

	private final String message;

	public ErrorDescription(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
