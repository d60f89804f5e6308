/* Stand-in for the DIF framework's mail types (the framework itself is not available). */
package pt.bratevex.dif.utils.mail;

/**
 * How a mail's body is written.
 */
public enum MailType {
	TEXT,
	HTML
}
