/* Stand-in for the DIF framework's registration mail (the framework itself is not available). */
package pt.bratevex.dif.presentation.registration;

import pt.bratevex.dif.utils.mail.MailAction;

/**
 * The mail that asks to confirm a pending registration (kept in the {@link RegistrationPool} under its id).
 */
public class RegistrationMailAction extends MailAction {

	private static final long serialVersionUID = 1L;

	private String registrationActionId;

	public String getRegistrationActionId() { return registrationActionId; }
	public void setRegistrationActionId(String registrationActionId) { this.registrationActionId = registrationActionId; }
}
