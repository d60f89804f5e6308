package pt.bratevex.alratro.entities.css.candidatura;

import org.hibernate.HibernateException;

import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.exception.controller.InvalidAccessException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Base of the stages of an application's workflow (CandidaturaWorkflow, service workflowcandidaturaservice): the
 * workflow instance the request is about (parameter workflowInstanceId), the application (Candidatura) or application
 * person (CandidaturaPessoa) it is kept for, and the session user's place in it. Only those who hold one of the
 * workflow's profiles in the instance get in.
 */
public abstract class AbstractCandidaturaWorkflowStage {

	@InjectALRATRO
	protected ISIGESInstance alratro;

	@Context
	protected IDIFContext context;

	@Parameter
	protected Long workflowInstanceId;

	private WorkflowAPIInstance workflowAPIInstance;

	/** The application of the instance: its business object, or the application of the person it is about. */
	public Candidatura getCandidatura() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		return CandidaturaWorkflow.getCandidatura(getWorkflowAPIInstance());
	}

	/** The person the instance is about, or null when it is about the whole application. */
	public CandidaturaPessoa getCandidaturaPessoa() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		Object businessObject = getWorkflowAPIInstance().getBusinessObject();
		return businessObject instanceof CandidaturaPessoa ? (CandidaturaPessoa) businessObject : null;
	}

	public IDIFContext getContext() {
		return context;
	}

	/** The entity the session's user is an active responsible of, or null. */
	public TableEntidades getEntidadeUser() throws DataSetException, WorkflowException {
		return CandidaturaWorkflow.getEntidadeResponsavel(context, null);
	}

	/**
	 * The individual the candidate's data belong to: the person's, when the instance is about a person of the
	 * application; else the one of the user who created the application (none for an anonymous one).
	 */
	public Long getIdIndividuo() throws DataSetException, ConfigurationException, WorkflowException, CryptoException, IdentityManagerException,
			NetpaUserPreferencesException {
		CandidaturaPessoa candidaturaPessoa = getCandidaturaPessoa();
		if (candidaturaPessoa != null)
			return candidaturaPessoa.getIndividuoId();
		Candidatura candidatura = getCandidatura();
		if (candidatura == null || candidatura.getCreatedByUser() == null)
			return null;
		if (candidatura.getCreatedByUser().equals(context.getUserID())) {
			String individuo = NetpaUserPreferences.getUserPreferences(context).getCodeIndividuo();
			return individuo == null ? null : Long.valueOf(individuo);
		}
		IDIFUser user = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getUser(candidatura.getCreatedByUser());
		Object individuo = user == null ? null : user.getAttribute("id_individuo");
		return individuo == null ? null : Long.valueOf(individuo.toString());
	}

	/** True when the session's user is an active responsible of an entity. */
	public boolean getIsEntidade() throws DataSetException, WorkflowException {
		return getEntidadeUser() != null;
	}

	/** True when the instance is in a final state: nothing of it may change any more. */
	public boolean getReadonly() throws DataSetException, ConfigurationException, WorkflowException, IdentityManagerException, CryptoException {
		return getWorkflowAPIInstance().isFinal();
	}

	/** The workflow instance of the request. */
	public WorkflowAPIInstance getWorkflowAPIInstance() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		if (workflowAPIInstance == null) {
			if (workflowInstanceId == null)
				throw new WorkflowException("No workflow instance");
			workflowAPIInstance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId, context);
			if (workflowAPIInstance == null)
				throw new WorkflowException("No workflow instance " + workflowInstanceId);
		}
		return workflowAPIInstance;
	}

	@Init
	public void init() throws HibernateException, DataSetException, ConfigurationException, WorkflowException, IdentityManagerException,
			InvalidAccessException, CryptoException {
		if (!getWorkflowAPIInstance().canAccess(new WorkflowExecutionContext(context)))
			throw new InvalidAccessException("No access to workflow instance " + workflowInstanceId);
	}

	/** True when the instance is about the whole application (not one of its persons). */
	public boolean isCandidatura() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		return getWorkflowAPIInstance().getBusinessObject() instanceof Candidatura;
	}

	/** True when the application is personal (the candidate applies for himself). */
	public boolean isCandidaturaPessoal() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		Candidatura candidatura = getCandidatura();
		return candidatura != null && Long.valueOf(1L).equals(candidatura.getPessoal());
	}

	/**
	 * Only with a NetPA address configured: the individual of the candidate's data, when it is a student or a staff
	 * member of the ALRATRO (its data then come from there); else null.
	 */
	protected Individuo validateAlratroIndividuo() throws DataSetException, ConfigurationException, WorkflowException, CryptoException,
			IdentityManagerException, NetpaUserPreferencesException {
		if (StringUtils.isBlank(CSSConfiguration.getInstance().getNetpaUrl()))
			return null;
		Long idIndividuo = getIdIndividuo();
		Individuo individuo = idIndividuo == null || idIndividuo.equals(0L) ? null : Individuo.getInstance(idIndividuo);
		return individuo != null && (!individuo.getFuncionarioses().isEmpty() || !individuo.getAlunoses().isEmpty()) ? individuo : null;
	}
}
