package pt.bratevex.alratro.users.preferences;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * A single sign-on hand-over of a user to the student portal: the link carries the user, the
 * person and the student's course and number in one encrypted token.
 */
public class NetpaSSO {

	private final String application;
	private final String user;
	private final Long individuo;
	private final Long codeCurso;
	private final Long codeAluno;
	private String redirectTo;

	public NetpaSSO(String application, String user, Long individuo, Long codeCurso, Long codeAluno) {
		this.application = application;
		this.user = user;
		this.individuo = individuo;
		this.codeCurso = codeCurso;
		this.codeAluno = codeAluno;
	}

	public void setRedirectTo(String redirectTo) {
		this.redirectTo = redirectTo;
	}

	/**
	 * The portal's link with the token, or the error message given when the portal's address is not
	 * configured or the token can't be made.
	 */
	public String processSSOAuthorization(String netpaURL, String errorMessage) {
		if (netpaURL == null || netpaURL.trim().isEmpty())
			return errorMessage;
		try {
			String token = DIFEncryptator.getEncryptator().encrypt(application + ";" + user + ";" + individuo + ";" + codeCurso + ";" + codeAluno);
			return netpaURL + (netpaURL.contains("?") ? "&" : "?") + "sso=" + URLEncoder.encode(token, StandardCharsets.UTF_8)
					+ (redirectTo == null ? "" : "&redirect=" + URLEncoder.encode(redirectTo, StandardCharsets.UTF_8));
		} catch (CryptoException e) {
			return errorMessage + e.getMessage();
		}
	}
}
