package pt.bratevex.alratro;

/**
 * Error of the ALRATRO business layer. Besides the message it may carry a detail message meant for the user.
 */
public class ALRATROException extends Exception {

	private static final long serialVersionUID = 1L;

	private String detailMessage;

	public ALRATROException(String message) {
		super(message);
	}

	public ALRATROException(String message, String detailMessage) {
		super(message);
		this.detailMessage = detailMessage;
	}

	public ALRATROException(Throwable cause) {
		super(cause);
	}

	public String getDetailMessage() {
		return detailMessage;
	}
}
