/* Stand-in for the DIF framework's pool of mails to send (the framework itself is not available). */
package pt.bratevex.dif.persistentactions.pool.mail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailAction;

/**
 * Sends mails to an outbox: the host has no mail server, so each mail is logged and kept in memory.
 */
public class MailPersistentPool {

	private static final MailPersistentPool POOL = new MailPersistentPool();

	private final List<MailAction> outbox = Collections.synchronizedList(new ArrayList<MailAction>());

	public static MailPersistentPool getPool() {
		return POOL;
	}

	/** Sends the mail (to the outbox) and answers it. */
	public MailAction addAction(MailAction mail) {
		outbox.add(mail);
		DIFLogger.getLogger().info("Mail sent to the outbox: " + mail + "\n" + mail.getBody());
		return mail;
	}

	/** Sends the mail at once, as {@link #addAction(MailAction)}: the outbox never has to wait. */
	public MailAction addActionWaitIfEmpty(MailAction mail) {
		return addAction(mail);
	}

	/** The mails sent so far. */
	public List<MailAction> getOutbox() {
		return outbox;
	}
}
