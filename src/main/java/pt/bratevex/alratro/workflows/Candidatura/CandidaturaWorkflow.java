package pt.bratevex.alratro.workflows.Candidatura;

import java.util.Date;

import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.profiles.AnonimoProfile;
import pt.bratevex.alratro.workflows.Candidatura.profiles.BackOfficeProfile;
import pt.bratevex.alratro.workflows.Candidatura.profiles.DonoCandidaturaProfile;
import pt.bratevex.alratro.workflows.Candidatura.profiles.EntidadeProfile;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.workflow.AbstractWorkflowDefinition;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowAction;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The workflow of an application (Candidatura) filled in through the stages of service workflowcandidaturaservice:
 * the type of application and its paying entity, its candidates, the personal data and its fees, one state each, in
 * that order. It is started by EscolhaCursoLivre for the new application (keyed by its id), and for each person of a
 * group application (keyed by the person's id) when the application reaches the personal data; its owner, the anonymous
 * visitor who started it, the entity it is made by or for and the back office may see it.
 */
public class CandidaturaWorkflow extends AbstractWorkflowDefinition {

	/** Session attribute with the ids (comma separated) of the instances an anonymous visitor started. */
	public static final String INSTANCIAS_ANONIMO = "WORKFLOWCANDIDATURAANONIMO";

	private static final String TIPO_CANDIDATURA = "TIPO_CANDIDATURA";
	private static final String CANDIDATOS = "CANDIDATOS";
	private static final String DADOS_PESSOAIS = "DADOS_PESSOAIS";
	private static final String EMOLUMENTOS = "EMOLUMENTOS";

	@Override
	public Class<?> getBusinessObjectClass() {
		return Candidatura.class;
	}

	@Override
	protected void defineWorkflow() {
		addState(TIPO_CANDIDATURA, "Tipo de candidatura e entidade", "Type of application and entity", "EscolhaTipoCandidatura", true, false);
		addState(CANDIDATOS, "Candidatos da candidatura", "Candidates of the application", "CandidatosDaCandidatura", false, false);
		addState(DADOS_PESSOAIS, "Dados pessoais do candidato", "Personal data of the candidate", "DadosPessoaisCandidato", false, false);
		addState(EMOLUMENTOS, "Emolumentos da candidatura", "Fees of the application", "EmolumentosCandidatura", false, false);

		addAction(new WorkflowAction("Seguinte", TIPO_CANDIDATURA, CANDIDATOS));
		addAction(new WorkflowAction("Seguinte", CANDIDATOS, DADOS_PESSOAIS));
		addAction(new WorkflowAction("Seguinte", DADOS_PESSOAIS, EMOLUMENTOS));
		addAction(new WorkflowAction("Anterior", CANDIDATOS, TIPO_CANDIDATURA));
		addAction(new WorkflowAction("Anterior", DADOS_PESSOAIS, CANDIDATOS));
		addAction(new WorkflowAction("Anterior", EMOLUMENTOS, DADOS_PESSOAIS));

		addProfile(DonoCandidaturaProfile.class);
		addProfile(AnonimoProfile.class);
		addProfile(EntidadeProfile.class);
		addProfile(BackOfficeProfile.class);
	}

	/** A person's own instance (the one the application person names) is about that person; any other, the application. */
	@Override
	public Object getBusinessObject(WorkflowAPIInstance instance, String businessObjectID) throws DataSetException {
		CandidaturaPessoa pessoa = CandidaturaPessoa.getInstance(Long.valueOf(businessObjectID));
		if (pessoa != null && instance.getWorkflowInstanceID().equals(pessoa.getWorkflowInstanceId()))
			return pessoa;
		return super.getBusinessObject(instance, businessObjectID);
	}

	/**
	 * When an application goes on from its candidates to the personal data, each of its persons (a group
	 * application's) without an instance gets one of its own, at the personal data.
	 */
	@Override
	protected void onStateChanged(WorkflowAPIInstance instance, WorkflowExecutionContext context, WorkflowState from, WorkflowState to,
			WorkflowAction action) throws WorkflowException {
		try {
			if (action == null || !CANDIDATOS.equals(action.getFromState()) || !DADOS_PESSOAIS.equals(to.getKeyword())
					|| !(instance.getBusinessObject() instanceof Candidatura))
				return;
			for (CandidaturaPessoa pessoa : CandidaturaPessoa.getDataSetInstance().query()
					.equals(CandidaturaPessoa.FK().candidatura().ID(), ((Candidatura) instance.getBusinessObject()).getId().toString())
					.isNull("workflowInstanceId").asList()) {
				WorkflowAPIInstance propria = WorkflowManager.getInstance().newWorkflowInstance(CandidaturaWorkflow.class, context,
						pessoa.getId().toString(), false);
				pessoa.setWorkflowInstanceId(propria.getWorkflowInstanceID());
				CandidaturaPessoa.getDataSetInstance().update(pessoa);
				propria.changeState(context, to, null, null, null);
			}
		} catch (DataSetException | ConfigurationException | IdentityManagerException e) {
			throw new WorkflowException("Cannot start the instances of the application's persons", e);
		}
	}

	/** The application of an instance: its business object, or the application of the person it is about. */
	public static Candidatura getCandidatura(WorkflowAPIInstance instance) throws DataSetException, WorkflowException {
		Object businessObject = instance == null ? null : instance.getBusinessObject();
		if (businessObject instanceof CandidaturaPessoa)
			return ((CandidaturaPessoa) businessObject).getCandidatura();
		return businessObject instanceof Candidatura ? (Candidatura) businessObject : null;
	}

	/** The preferences of the context's user, or null when nobody is logged in. */
	public static NetpaPreferences getPreferences(IDIFContext context) throws WorkflowException {
		try {
			return context == null || !context.getSession().isLogged() ? null : NetpaUserPreferences.getUserPreferences(context);
		} catch (NetpaUserPreferencesException e) {
			throw new WorkflowException("Cannot read the user's preferences", e);
		}
	}

	/** The preferences of the workflow context's user, or null when nobody is logged in. */
	public static NetpaPreferences getPreferences(WorkflowExecutionContext context) throws WorkflowException {
		return context == null ? null : getPreferences(context.getDIFContext());
	}

	/**
	 * The entity the context's user is an active responsible of today (the first, by entity code; of that entity when
	 * one is given), or null.
	 */
	public static TableEntidades getEntidadeResponsavel(IDIFContext context, Long codeEntidade) throws DataSetException, WorkflowException {
		NetpaPreferences preferences = getPreferences(context);
		String individuo;
		try {
			individuo = preferences == null ? null : preferences.getCodeIndividuo();
		} catch (NetpaUserPreferencesException e) {
			throw new WorkflowException("Cannot read the user's individual", e);
		}
		if (individuo == null)
			return null;
		String hoje = DateUtils.simpleDateToString(new Date());
		Query<EntidadeIndividuo> query = EntidadeIndividuo.getDataSetInstance().query()
				.equals(EntidadeIndividuo.FK().individuo().IDINDIVIDUO(), individuo)
				.equals("ativo", "S")
				.equals("responsavel", "S")
				.lesserOrEqualsThan("dateInicio", hoje);
		query.filterSet(ConditionOperator.OR).isNull("dateFim").graterOrEqualsThan("dateFim", hoje);
		if (codeEntidade != null)
			query.equals(EntidadeIndividuo.FK().tableEntidades().CODEENTIDAD(), codeEntidade.toString());
		query.sortBy(EntidadeIndividuo.FK().tableEntidades().CODEENTIDAD());
		EntidadeIndividuo associacao = query.singleValue();
		return associacao == null ? null : associacao.getTableEntidades();
	}
}
