package pt.bratevex.alratro.workflows.Candidatura.rules;

import org.hibernate.Session;

import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.PrioridadeId;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;

/**
 * The rules of an application's workflow (CandidaturaWorkflow): the candidate an application or one of its persons
 * stands for, the course it applies to, and the user account that follows it.
 */
public class CandidaturaWorkflowRules {

	private static final CandidaturaWorkflowRules INSTANCE = new CandidaturaWorkflowRules();

	public static CandidaturaWorkflowRules getInstance() {
		return INSTANCE;
	}

	/**
	 * The candidate of the application (of that individual, when one is given; the latest, when there are several).
	 * With none yet, a new candidate (not saved) of the application's school year for the individual (a new one when
	 * none is given).
	 */
	public Candidatos getCandidatoFromCandidatura(Candidatura candidatura, Long idIndividuo) throws DataSetException {
		return getCandidato(candidatura, idIndividuo);
	}

	/** The candidate of the application person's individual in its application; a new one (not saved) while none. */
	public Candidatos getCandidatoFromCandidaturaPessoa(CandidaturaPessoa candidaturaPessoa) throws DataSetException {
		Long idIndividuo = candidaturaPessoa.getIndividuoId();
		if (idIndividuo == null)
			return novoCandidato(candidaturaPessoa.getCandidatura(), null);
		return getCandidato(candidaturaPessoa.getCandidatura(), idIndividuo);
	}

	/**
	 * The candidate applies to the course of the application's edition: its priority for that course, institution and
	 * edition, after those it has (nothing when it has it already). The same for a single application and for a person
	 * of a group application.
	 */
	public void criarPrioridadeCandidato(String codeLectivo, Long codeCandidato, Long codeCurso, Long codeInstituic, Long edicaoId, Session session,
			boolean isSingleCandidatura) {
		PrioridadeId id = new PrioridadeId(codeLectivo, codeCandidato, codeCurso, codeInstituic, edicaoId);
		if (codeCandidato == null || codeCurso == null || codeInstituic == null || session.get(Prioridade.class, id) != null)
			return;
		Long prioridades = (Long) session.createQuery("select count(*) from Prioridade p where p.id.codeLectivo = :lectivo and p.id.codeCandidato = :candidato")
				.setParameter("lectivo", codeLectivo).setParameter("candidato", codeCandidato).uniqueResult();
		Prioridade prioridade = new Prioridade();
		prioridade.setId(id);
		prioridade.setCodeOrdem(prioridades + 1);
		boolean transaction = !session.getTransaction().isActive();
		if (transaction)
			session.beginTransaction();
		session.save(prioridade);
		if (transaction)
			session.getTransaction().commit();
	}

	/**
	 * The user account follows the candidate: its school year, candidate code and person become the account's, and
	 * the session's copy of the preferences is dropped when the account is the session's.
	 */
	public void refreshUserPreferences(IDIFUser user, Candidatos candidato, IDIFContext context) throws InternalFrameworkException {
		user.setAttribute(NetpaPreferences.LECTIVO, candidato.getId().getCodeLectivo());
		user.setAttribute(NetpaPreferences.CANDIDATO, candidato.getId().getCodeCandidato().toString());
		if (candidato.getIndividuoId() != null)
			user.setAttribute(NetpaPreferences.INDIVIDUO, candidato.getIndividuoId().toString());
		if (context != null && context.getSession().getUser() != null && user.getID().equals(context.getSession().getUser().getID()))
			NetpaUserPreferences.refresh(context);
	}

	private Candidatos getCandidato(Candidatura candidatura, Long idIndividuo) throws DataSetException {
		Query<Candidatos> query = Candidatos.getDataSetInstance().query().equals(Candidatos.FK().candidatura().ID(), candidatura.getId().toString());
		if (idIndividuo != null)
			query.equals(Candidatos.FK().individuo().IDINDIVIDUO(), idIndividuo.toString());
		Candidatos candidato = query.sortBy(Candidatos.FK().id().CODECANDIDATO(), SortMode.DESCENDING).singleValue();
		return candidato != null ? candidato : novoCandidato(candidatura, idIndividuo);
	}

	private Candidatos novoCandidato(Candidatura candidatura, Long idIndividuo) throws DataSetException {
		Candidatos candidato = new Candidatos();
		candidato.setId(new CandidatosId(candidatura.getTableLectivoId(), null));
		candidato.setCandidatura(candidatura);
		Individuo individuo = idIndividuo == null ? null : Individuo.getInstance(idIndividuo);
		candidato.setIndividuo(individuo != null ? individuo : new Individuo());
		return candidato;
	}
}
