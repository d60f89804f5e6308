package pt.bratevex.alratro.rgpd;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;

/**
 * The ALRATRO's data protection consents of a person.
 */
public class ConsentsALRATRO {

	/** The consent to use the person's own (personal) e-mail. */
	public static final String USO_MAIL_PESSOAL = "individuoUsoMailPessoal";

	/**
	 * The e-mail address the person allows to be used: the personal one where the person consented to its use, else
	 * the institutional one; null when there is none.
	 */
	public static String getAllowedEmailForIndividuo(Individuo individuo) throws RGPDException {
		if (individuo == null)
			return null;
		if (StringUtils.isNotBlank(individuo.getEmail()) && individuo.getIdIndividuo() != null
				&& RGPDManager.getInstance().hasGivenConsentToUserByBusinessID(individuo.getIdIndividuo().toString(), USO_MAIL_PESSOAL))
			return individuo.getEmail();
		return StringUtils.isNotBlank(individuo.getEmailInst()) ? individuo.getEmailInst() : null;
	}
}
