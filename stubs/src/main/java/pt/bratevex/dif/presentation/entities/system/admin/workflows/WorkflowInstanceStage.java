/* Stand-in for the DIF framework's workflow instance stage (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.admin.workflows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.exception.controller.InvalidAccessException;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowAction;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;

/**
 * Shows a workflow instance to those who hold one of its workflow's profiles: its state, the stage of that state
 * (whose requests have this stage's request as main request) and the actions the user may run. A request that carries
 * an action's encrypted id in {@value #ACTION_PARAMETER} runs that action first.
 */
@StageDefinition(id = "WorkflowInstanceStage", name = "Workflow instance")
public class WorkflowInstanceStage {

	public static final String ACTION_PARAMETER = "_formsubmitworkflowstateactionid";

	@Context
	protected IDIFContext context;

	@Parameter
	protected Long workflowInstanceId;

	@Execute
	public void execute() throws Exception {
		WorkflowAPIInstance instance = WorkflowManager.getInstance().getWorkflowInstance(workflowInstanceId, context);
		if (instance == null)
			throw new WorkflowException("No workflow instance " + workflowInstanceId);
		WorkflowExecutionContext workflowContext = new WorkflowExecutionContext(context);
		if (!instance.canAccess(workflowContext))
			throw new InvalidAccessException("No access to workflow instance " + workflowInstanceId);

		Object actionID = context.getRequest().getParameter(ACTION_PARAMETER);
		if (actionID != null && !actionID.toString().trim().isEmpty())
			instance.executeAction(workflowContext, DIFEncryptator.getEncryptator().decrypt(actionID.toString()));

		WorkflowState state = instance.getState().getStateRecord();
		List<Map<String, String>> actions = new ArrayList<Map<String, String>>();
		for (WorkflowAction action : instance.getAvailableActions(workflowContext, true)) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("id", DIFEncryptator.getEncryptator().encrypt(action.getName()));
			item.put("name", action.getName());
			actions.add(item);
		}
		context.addStageResult("workflowInstanceId", workflowInstanceId);
		context.addStageResult("workflow", instance.getDefinition().getBusinessClassId());
		context.addStageResult("state", state.getKeyword());
		context.addStageResult("stateName", "PT".equalsIgnoreCase(context.getLanguage()) ? state.getName() : state.getNameTranslation());
		context.addStageResult("isFinal", state.isIsFinal());
		context.addStageResult("stateStage", state.getStageId());
		context.addStageResult("actions", actions);
	}
}
