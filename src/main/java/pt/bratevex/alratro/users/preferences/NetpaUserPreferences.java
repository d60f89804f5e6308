package pt.bratevex.alratro.users.preferences;

import java.util.Arrays;
import java.util.Map;

import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * Reads and saves the preferences of the session's user. They are built from the user's
 * attributes (the codes; the person, when the account has none, from its candidate) and user
 * preference "profile" (else the user's profile, else the first of its groups that is a profile),
 * and kept in the session until refreshed.
 */
public class NetpaUserPreferences {

	private static final String SESSION_ATTRIBUTE = "NetpaUserPreferences";
	private static final String PROFILE = "profile";

	/** The preferences of the session's user, or null when nobody is logged in. */
	public static NetpaPreferences getUserPreferences(IDIFContext context) throws NetpaUserPreferencesException {
		IDIFUser user = context.getSession().getUser();
		if (user == null)
			return null;
		NetpaPreferences preferences = (NetpaPreferences) context.getSession().getAttribute(SESSION_ATTRIBUTE);
		if (preferences == null || !user.getID().equals(preferences.getUser())) {
			String profile = user.getUserPreference(PROFILE) != null ? user.getUserPreference(PROFILE) : user.getProfileID();
			try {
				for (String group : Arrays.asList("candidatos", "docentes", "funcionarios", "alunos"))
					if (profile == null && user.getGroupIDs().contains(group))
						profile = group;
			} catch (IdentityManagerException e) {
				throw new NetpaUserPreferencesException(e);
			}
			preferences = new NetpaPreferences(user.getID(), profile);
			for (String key : NetpaPreferences.KEYS)
				if (user.getAttribute(key) != null)
					preferences.getAttributes().put(key, user.getAttribute(key).toString());
			if (preferences.getCodeIndividuo() == null && preferences.getCodeLectivo() != null && preferences.getCodeCandidato() != null)
				preferences.getAttributes().put(NetpaPreferences.INDIVIDUO, individuoDoCandidato(preferences));
			context.getSession().addAttribute(SESSION_ATTRIBUTE, preferences);
		}
		return preferences;
	}

	private static String individuoDoCandidato(NetpaPreferences preferences) throws NetpaUserPreferencesException {
		try {
			Candidatos candidato = Candidatos.getDataSetInstance().query().equals(Candidatos.FK().id().CODELECTIVO(), preferences.getCodeLectivo())
					.equals(Candidatos.FK().id().CODECANDIDATO(), preferences.getCodeCandidato()).singleValue();
			return candidato == null || candidato.getIndividuoId() == null ? null : candidato.getIndividuoId().toString();
		} catch (DataSetException e) {
			throw new NetpaUserPreferencesException(e);
		}
	}

	/** Keeps the preferences for the session and stores them on the user. */
	public static void saveUserPreferences(IDIFContext context, NetpaPreferences preferences) throws NetpaUserPreferencesException {
		IDIFUser user = context.getSession().getUser();
		if (user == null)
			throw new NetpaUserPreferencesException("No user in session");
		try {
			for (Map.Entry<String, String> attribute : preferences.getAttributes().entrySet())
				if (attribute.getValue() == null)
					user.removeAttribute(attribute.getKey());
				else
					user.setAttribute(attribute.getKey(), attribute.getValue());
		} catch (InternalFrameworkException e) {
			throw new NetpaUserPreferencesException(e);
		}
		user.setUserPreference(PROFILE, preferences.getProfile());
		context.getSession().addAttribute(SESSION_ATTRIBUTE, preferences);
	}

	/** Drops the session's copy, so the next read takes the user's current data. */
	public static void refresh(IDIFContext context) {
		context.getSession().getAttributes().remove(SESSION_ATTRIBUTE);
	}
}
