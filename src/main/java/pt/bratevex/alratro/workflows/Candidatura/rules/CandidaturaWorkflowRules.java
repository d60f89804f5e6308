package pt.bratevex.alratro.workflows.Candidatura.rules;

import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;

/**
 * The rules of an application's workflow (CandidaturaWorkflow): the candidate an application or one of its persons
 * stands for.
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
