package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * The teacher behind the session's user: the FUNCIONARIOS row that the user's attribute
 * "cd_funcionario" names.
 */
public class DocenteUser {

	private final IDIFContext context;

	public DocenteUser(IDIFContext context) {
		this.context = context;
	}

	/** The teacher's row, or null for a user that is not linked to one. */
	public Funcionarios getDocente() throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		if (preferences == null || preferences.getCodeFuncionario() == null)
			return null;
		try {
			return ALRATROFactory.dataSet(Funcionarios.class).get(preferences.getCodeFuncionario());
		} catch (IllegalArgumentException e) {
			throw new NetpaUserPreferencesException(e);
		}
	}
}
