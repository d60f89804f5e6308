package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * The student behind the session's user: the ALUNOS row that the user's attributes "cd_curso" and
 * "cd_aluno" name.
 */
public class AlunoUser {

	private final IDIFContext context;

	public AlunoUser(IDIFContext context) {
		this.context = context;
	}

	/** The student's row, or null for a user that is not a student. */
	public Alunos getAluno() throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		if (preferences == null || preferences.getCodeCurso() == null || preferences.getCodeAluno() == null)
			return null;
		try {
			return Alunos.getDataSetInstance().query().equals("id.codeCurso", preferences.getCodeCurso())
					.equals("id.codeAluno", preferences.getCodeAluno()).singleValue();
		} catch (DataSetException e) {
			throw new NetpaUserPreferencesException(e);
		}
	}
}
