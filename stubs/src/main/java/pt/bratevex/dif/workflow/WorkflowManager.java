/* Stand-in for the DIF framework's workflow manager (the framework itself is not available). */
package pt.bratevex.dif.workflow;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Runs the workflows written in code ({@link AbstractWorkflowDefinition}): keeps each workflow and its states as
 * records (the host registers the definitions it finds when it starts; a definition is also registered when it is
 * first used), creates instances in the initial state and reads them back by id.
 */
public class WorkflowManager {

	private static final WorkflowManager INSTANCE = new WorkflowManager();

	private final Map<String, AbstractWorkflowDefinition> definitions = new ConcurrentHashMap<String, AbstractWorkflowDefinition>();

	public static WorkflowManager getInstance() {
		return INSTANCE;
	}

	private AbstractWorkflowDefinition definition(String className) throws WorkflowException {
		AbstractWorkflowDefinition definition = definitions.get(className);
		if (definition == null) {
			try {
				definition = (AbstractWorkflowDefinition) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new WorkflowException("Cannot create workflow definition " + className, e);
			}
			definition.define();
			definitions.put(className, definition);
		}
		return definition;
	}

	/** Writes the record of the workflow and of its states where they are missing; answers the workflow's record. */
	public synchronized Workflow registerWorkflow(Class<? extends AbstractWorkflowDefinition> workflowClass) throws WorkflowException {
		AbstractWorkflowDefinition definition = definition(workflowClass.getName());
		try {
			return ALRATROFactory.executeTaskSameTransaction(null, beans -> {
				Workflow workflow = activeWorkflow(definition);
				if (workflow == null) {
					workflow = new Workflow();
					workflow.setBusinessClassId(definition.getBusinessClassId());
					workflow.setClassName(workflowClass.getName());
					workflow.setName(definition.getName());
					workflow.setIsActive(true);
					workflow = Workflow.getDataSetInstance().insert(workflow);
				}
				for (AbstractWorkflowDefinition.State state : definition.getStates())
					if (getStateRecord(workflow.getId(), state.getKeyword()) == null) {
						WorkflowState record = new WorkflowState();
						record.setWorkflow(workflow);
						record.setKeyword(state.getKeyword());
						record.setName(state.getName());
						record.setNameTranslation(state.getNameTranslation());
						record.setStageId(state.getStageID());
						record.setIsInitial(state.isInitial());
						record.setIsFinal(state.isFinal());
						WorkflowState.getDataSetInstance().insert(record);
					}
				return workflow;
			});
		} catch (WorkflowException e) {
			throw e;
		} catch (Exception e) {
			throw new WorkflowException("Cannot register workflow " + definition.getBusinessClassId(), e);
		}
	}

	private static Workflow activeWorkflow(AbstractWorkflowDefinition definition) throws DataSetException {
		return Workflow.getDataSetInstance().query().equals("businessClassId", definition.getBusinessClassId()).equals("isActive", "true")
				.singleValue();
	}

	/** The record of the workflow's state with that keyword, or null. */
	public WorkflowState getStateRecord(Long workflowID, String keyword) throws DataSetException {
		return WorkflowState.getDataSetInstance().query().equals(WorkflowState.FK().workflow().ID(), workflowID.toString())
				.equals("keyword", keyword).singleValue();
	}

	public WorkflowAPIInstance newWorkflowInstance(Class<? extends AbstractWorkflowDefinition> workflowClass, WorkflowExecutionContext context,
			String businessObjectID, boolean commit)
			throws ConfigurationException, WorkflowException, DataSetException, IdentityManagerException {
		return newWorkflowInstance(workflowClass, context, businessObjectID, commit, false);
	}

	/**
	 * A new instance of the workflow for the business object, in the initial state, made by the context's user. It
	 * joins the transaction open on the session (or commits by itself); with commit, that transaction is committed too.
	 * With validateAccess the context's user must hold one of the workflow's profiles in the new instance.
	 */
	public WorkflowAPIInstance newWorkflowInstance(Class<? extends AbstractWorkflowDefinition> workflowClass, WorkflowExecutionContext context,
			String businessObjectID, boolean commit, boolean validateAccess)
			throws ConfigurationException, WorkflowException, DataSetException, IdentityManagerException {
		Workflow workflow = registerWorkflow(workflowClass);
		AbstractWorkflowDefinition definition = definition(workflowClass.getName());
		WorkflowState initial = getStateRecord(workflow.getId(), definition.getInitialState().getKeyword());
		WorkflowAPIInstance instance;
		try {
			instance = ALRATROFactory.executeTaskSameTransaction(null, beans -> {
				WorkflowInstance record = new WorkflowInstance();
				record.setWorkflow(workflow);
				record.setWorkflowState(initial);
				record.setBusinessObjectId(businessObjectID);
				record.setCreatorUserId(context == null ? null : context.getUserID());
				record.setCreationDate(new Date());
				record.setStateChangeDate(record.getCreationDate());
				WorkflowAPIInstance created = new WorkflowAPIInstance(definition, WorkflowInstance.getDataSetInstance().insert(record));
				if (validateAccess && !created.canAccess(context))
					throw new WorkflowException("No access to a new instance of workflow " + definition.getBusinessClassId());
				return created;
			});
		} catch (ConfigurationException | WorkflowException | DataSetException e) {
			throw e;
		} catch (Exception e) {
			throw new WorkflowException("Cannot create an instance of workflow " + definition.getBusinessClassId(), e);
		}
		if (commit && ALRATROFactory.getSession(null).getTransaction().isActive())
			ALRATROFactory.getSession(null).getTransaction().commit();
		return instance;
	}

	/** The instance with that id, or null. */
	public WorkflowAPIInstance getWorkflowInstance(Long workflowInstanceID) throws DataSetException, WorkflowException {
		WorkflowInstance record = workflowInstanceID == null ? null : WorkflowInstance.getDataSetInstance().get(workflowInstanceID);
		if (record == null)
			return null;
		Workflow workflow = HibernateUtil.getOrLazyLoad(record.getWorkflow());
		return new WorkflowAPIInstance(definition(workflow.getClassName()), record);
	}

	/** The instance with that id, or null, read in the request of the context. */
	public WorkflowAPIInstance getWorkflowInstance(Long workflowInstanceID, IDIFContext context)
			throws DataSetException, WorkflowException, ConfigurationException {
		return getWorkflowInstance(workflowInstanceID);
	}

	/**
	 * Runs the workflow action of a form submit: the request carries the action's encrypted name in
	 * "_formsubmitworkflowstateactionid" and the instance it was shown for in "workflowInstanceId" (nothing is run when
	 * either is missing). The action must leave the instance's state and be allowed to the context's user.
	 */
	public void executeSubmittedAction(IDIFContext context)
			throws DataSetException, WorkflowException, ConfigurationException, pt.bratevex.utils.crypto.exeption.CryptoException {
		Object actionID = context.getRequest().getParameter("_formsubmitworkflowstateactionid");
		Object instanceID = context.getRequest().getParameter("workflowInstanceId");
		if (actionID == null || actionID.toString().trim().isEmpty() || instanceID == null || instanceID.toString().trim().isEmpty())
			return;
		WorkflowAPIInstance instance = getWorkflowInstance(Long.valueOf(instanceID.toString().trim()), context);
		if (instance == null)
			throw new WorkflowException("No workflow instance " + instanceID);
		instance.executeAction(new WorkflowExecutionContext(context),
				pt.bratevex.dif.utils.encryption.DIFEncryptator.getEncryptator().decrypt(actionID.toString()));
	}
}
