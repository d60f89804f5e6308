package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * The candidate behind the session's user. The user's preferences name the candidate by the
 * managed attributes "cd_lectivo" and "cd_candidato" (the key of CANDIDATOS); a session that
 * impersonates a candidate (ALRATROImpersonate) gets that candidate instead.
 */
public class CandidatoUser {

	private final IDIFContext context;
	private Candidatos candidato;

	public CandidatoUser(IDIFContext context) {
		this.context = context;
	}

	/** The session's user, or null when nobody is logged in. */
	public IDIFUser getUser() {
		return context.getSession().getUser();
	}

	/** The candidate's row, or null for a user that is not linked to a candidate yet. */
	public Candidatos getCandidato() throws NetpaUserPreferencesException {
		if (candidato == null) {
			try {
				Object impersonated = context.getSession().getAttribute(ALRATROImpersonate.IMPERSONATED_CANDIDATE);
				if (impersonated != null) {
					candidato = Candidatos.getDataSetInstance().query().equals("idCandidato", impersonated.toString()).singleValue();
				} else {
					NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
					if (preferences != null && preferences.getCodeLectivo() != null && preferences.getCodeCandidato() != null) {
						candidato = Candidatos.getDataSetInstance().query().equals(Candidatos.FK().id().CODELECTIVO(), preferences.getCodeLectivo())
								.equals(Candidatos.FK().id().CODECANDIDATO(), preferences.getCodeCandidato()).singleValue();
					}
				}
			} catch (DataSetException e) {
				throw new NetpaUserPreferencesException(e);
			}
		}
		return candidato;
	}

	public void setCandidato(Candidatos candidato) {
		this.candidato = candidato;
	}

	/**
	 * Drops the candidate read before (and an impersonated one), so that the next read takes the
	 * candidate the user's preferences name now: the one a caller has just chosen, or none after
	 * the caller cleared them for a new application.
	 */
	public void newUser(IDIFContext context) throws NetpaUserPreferencesException {
		candidato = null;
		context.getSession().getAttributes().remove(ALRATROImpersonate.IMPERSONATED_CANDIDATE);
	}
}
