package pt.bratevex.alratro.users.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * The preferences of one user in the ALRATRO applications: the profile the user works in
 * ("candidatos", "docentes", "funcionarios" or "alunos") and the codes that link the account to
 * the ALRATRO data, as text: "cd_lectivo" and "cd_candidato" (a candidate), "id_individuo" (the
 * person), "cd_funcionario" (a teacher or staff member) and "cd_curso" and "cd_aluno" (a student).
 */
public class NetpaPreferences {

	public static final String LECTIVO = "cd_lectivo";
	public static final String CANDIDATO = "cd_candidato";
	public static final String INDIVIDUO = "id_individuo";
	public static final String FUNCIONARIO = "cd_funcionario";
	public static final String CURSO = "cd_curso";
	public static final String ALUNO = "cd_aluno";
	static final List<String> KEYS = Arrays.asList(LECTIVO, CANDIDATO, INDIVIDUO, FUNCIONARIO, CURSO, ALUNO);

	private final String user;
	private String profile;
	private final Map<String, String> attributes = new HashMap<String, String>();

	NetpaPreferences(String user, String profile) {
		this.user = user;
		this.profile = profile;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getUser() {
		return user;
	}

	String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public boolean isCandidato() {
		return "candidatos".equals(profile);
	}

	public boolean isDocente() {
		return "docentes".equals(profile);
	}

	public boolean isFuncionario() {
		return "funcionarios".equals(profile);
	}

	public boolean isAluno() {
		return "alunos".equals(profile);
	}

	public String getCodeLectivo() {
		return attributes.get(LECTIVO);
	}

	public String getCodeCandidato() {
		return attributes.get(CANDIDATO);
	}

	public String getCodeFuncionario() {
		return attributes.get(FUNCIONARIO);
	}

	public String getCodeCurso() {
		return attributes.get(CURSO);
	}

	public String getCodeAluno() {
		return attributes.get(ALUNO);
	}

	/** The person's id (NetpaUserPreferences takes it from the account's candidate where the account has none). */
	public String getCodeIndividuo() throws NetpaUserPreferencesException {
		return attributes.get(INDIVIDUO);
	}

	/** The candidates (of every school year) of the account's person; empty when no person is known. */
	public List<Candidatos> getListaCandidatos() throws NetpaUserPreferencesException {
		String individuo = getCodeIndividuo();
		if (individuo == null)
			return new ArrayList<Candidatos>();
		try {
			return Candidatos.getDataSetInstance().query().equals(Candidatos.FK().individuo().IDINDIVIDUO(), individuo).asList();
		} catch (DataSetException e) {
			throw new NetpaUserPreferencesException(e);
		}
	}

	/** The links of the account's person to entities (ENTIDADE_INDIVIDUO); empty when no person is known. */
	public List<EntidadeIndividuo> getListaEntidadeIndividuo() throws NetpaUserPreferencesException {
		String individuo = getCodeIndividuo();
		if (individuo == null)
			return new ArrayList<EntidadeIndividuo>();
		try {
			return ALRATROFactory.dataSet(EntidadeIndividuo.class).query().equals("individuo.idIndividuo", individuo).asList();
		} catch (DataSetException e) {
			throw new NetpaUserPreferencesException(e);
		}
	}
}
