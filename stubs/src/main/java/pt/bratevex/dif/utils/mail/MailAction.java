/* Stand-in for the DIF framework's mail action (the framework itself is not available). */
package pt.bratevex.dif.utils.mail;

import java.io.Serializable;

/**
 * A mail to send: to whom, its subject, body and body type.
 */
public class MailAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addressTo;
	private String subject;
	private String body;
	private MailType type = MailType.TEXT;

	public String getAddressTo() { return addressTo; }
	public void setAddressTo(String addressTo) { this.addressTo = addressTo; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public MailType getType() { return type; }
	public void setType(MailType type) { this.type = type; }

	@Override
	public String toString() {
		return "[" + type + "] to " + addressTo + ": " + subject;
	}
}
