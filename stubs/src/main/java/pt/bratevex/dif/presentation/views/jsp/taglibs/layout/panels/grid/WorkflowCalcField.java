/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * A column with the state of the workflow instance whose id an attribute of the record holds: the state's name, its
 * translation for a language other than Portuguese where there is one; empty without an instance. The other options
 * say how the view draws the state, its actions and history (links, titles, styles); they don't change the text.
 */
public class WorkflowCalcField extends AbstractCalcField {

	private final String workflowInstanceIDAttribute;

	private final String language;

	private final Map<String, String> states = new HashMap<String, String>();

	public WorkflowCalcField(String workflowInstanceIDAttribute, String workflowInstanceStageID, boolean showState,
			boolean showActions, String language, boolean showHistory, boolean showComments, boolean showDates,
			String stateTitle, String actionsTitle, String historyTitle, boolean actionsAsButtons, boolean readonly,
			boolean compact) {
		this.workflowInstanceIDAttribute = workflowInstanceIDAttribute;
		this.language = language;
	}

	@Override
	public String getOrderByField() {
		return workflowInstanceIDAttribute;
	}

	private String state(String instanceID) {
		if (!states.containsKey(instanceID)) {
			String name = "";
			try {
				WorkflowAPIInstance instance = WorkflowManager.getInstance().getWorkflowInstance(Long.valueOf(instanceID));
				WorkflowState state = instance == null ? null : instance.getState().getStateRecord();
				if (state != null)
					name = language != null && !"PT".equalsIgnoreCase(language) && StringUtils.isNotBlank(state.getNameTranslation())
							? state.getNameTranslation() : StringUtils.defaultString(state.getName());
			} catch (DataSetException | WorkflowException | NumberFormatException e) {
				// the state can't be read: the column shows nothing
			}
			states.put(instanceID, name);
		}
		return states.get(instanceID);
	}

	/** Reads the states of the records' instances at once. */
	@Override
	public void prepareData(List<IBeanAttributes> results) {
		for (IBeanAttributes result : results) {
			String instanceID = result.getAttributeAsString(workflowInstanceIDAttribute);
			if (instanceID != null)
				state(instanceID);
		}
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String instanceID = getAttributeAsString(record, workflowInstanceIDAttribute);
		return instanceID == null ? "" : state(instanceID);
	}
}
