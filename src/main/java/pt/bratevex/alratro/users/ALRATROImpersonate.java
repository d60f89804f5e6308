package pt.bratevex.alratro.users;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Lets a session act as a given candidate (a back-office or entity user following a candidate's
 * application). The candidate is named by its unique id (ID_CANDIDATO); CandidatoUser answers that
 * candidate while the session holds it.
 */
public class ALRATROImpersonate {

	static final String IMPERSONATED_CANDIDATE = "ALRATROImpersonatedCandidate";

	public static void impersonateCandidate(IDIFSession session, Long idCandidato) {
		session.addAttribute(IMPERSONATED_CANDIDATE, idCandidato);
	}

	public static Boolean isImpersonatedCandidate(IDIFSession session) {
		return session.getAttribute(IMPERSONATED_CANDIDATE) != null;
	}
}
