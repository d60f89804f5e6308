/* Stand-in for the DIF framework's wizard stage base (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.entities.wizard;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameters;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.ICustomFormManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The base of the stages that are the steps of a wizard. Each step is a stage of the wizard's definition; its number
 * is its place among the steps, from 1, or from 2 when the wizard has an index page (step 1). A request moves through
 * the wizard with the parameter {@value #NAV_ACTION}: "next" or "finish" submit the step first (no navigation when it
 * leaves parameter errors), "previous" goes back, "goto" goes to the step {@value #NAV_TO_STEP}, "cancel" cancels. A
 * request without one enters the step. A step is only reached when it is accessible and enabled.
 */
public abstract class AbstractWizardStage implements IStageInstance {

	public static final String NAV_ACTION = "_wiz_nav_action";

	public static final String NAV_TO_STEP = "_wiz_nav_tostep";

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	@InjectParameters
	protected IParameters parameters;

	private WizardDefinition wizardDefinition;

	/** Fills the wizard's definition: its name, texts and steps. */
	protected abstract WizardDefinition initializeWizardDefinition(WizardDefinition definition) throws ConfigurationException;

	public WizardDefinition getWizardDefinition() throws ConfigurationException {
		if (wizardDefinition == null)
			wizardDefinition = initializeWizardDefinition(new WizardDefinition());
		return wizardDefinition;
	}

	public IDIFContext getContext() {
		return context;
	}

	public String getID() {
		return context.getStage();
	}

	public IParameters getParameters() {
		return parameters;
	}

	protected boolean hasIndexStep() throws ConfigurationException {
		return getWizardDefinition().isHasIndexPage();
	}

	private List<WizardStepItem> getSteps() throws ConfigurationException {
		return getWizardDefinition().getItems();
	}

	/** The number of a step's stage (0 when the wizard has no such step). */
	private int getStepNumber(String stageID) throws ConfigurationException {
		List<WizardStepItem> steps = getSteps();
		for (int i = 0; i < steps.size(); i++)
			if (steps.get(i).getStageID().equalsIgnoreCase(stageID))
				return i + (hasIndexStep() ? 2 : 1);
		return 0;
	}

	private WizardStepItem getStep(int stepNumber) throws ConfigurationException {
		int index = stepNumber - (hasIndexStep() ? 2 : 1);
		return index < 0 || index >= getSteps().size() ? null : getSteps().get(index);
	}

	/** The step this stage is. */
	public WizardStepItem getActiveStep() throws ConfigurationException {
		return getStep(getCurrentStep());
	}

	public int getCurrentStep() throws ConfigurationException {
		return getStepNumber(context.getStage());
	}

	private int getLastStep() throws ConfigurationException {
		return getSteps().size() + (hasIndexStep() ? 1 : 0);
	}

	/** A step may be reached when it is one of the wizard's. */
	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {
		return getStep(stepNumber) != null;
	}

	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {
		return getStep(stepNumber) != null;
	}

	/** The wizard may be finished once its last step may be reached. */
	protected boolean canFinish() throws ConfigurationException {
		return isStepAccessible(getLastStep());
	}

	protected boolean canCancel() {
		return true;
	}

	/** Called when the step is entered; answers the view to show, or null for the stage's own. */
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

	/** Called when the step is submitted; parameter errors it adds keep the wizard on the step. */
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

	protected ViewObject cancel(IDIFContext context, int currentStep) {
		return null;
	}

	protected ViewObject finish(IDIFContext context, int currentStep) throws ConfigurationException {
		return null;
	}

	/** The customization of a stage's form for a business configuration. */
	public ICustomFormDefinition getCustomFormDefinition(IDIFContext context, String stageID, String formID, String configID) {
		return DIFIoCRegistry.getRegistry().getImplementation(ICustomFormManager.class).getConfiguration(stageID, formID, configID);
	}

	/** Runs the step: the navigation the request asks for, or the step's entry. */
	@Execute
	public ViewObject executeWizardStep() throws Exception {
		int current = getCurrentStep();
		Object action = context.getRequest().getParameter(NAV_ACTION);
		String navigation = action == null ? "" : action.toString().trim().toLowerCase();
		switch (navigation) {
			case "next":
			case "finish": {
				ViewObject view = wizardStepSubmit(context, current);
				if (errors.hasErrors() || context.hasRedirection())
					return view;
				if ("finish".equals(navigation))
					return canFinish() ? finish(context, current) : view;
				return goTo(current + 1, 1, view);
			}
			case "previous":
				return goTo(current - 1, -1, null);
			case "goto": {
				Object target = context.getRequest().getParameter(NAV_TO_STEP);
				return target == null ? null : goTo(Integer.parseInt(target.toString().trim()), 0, null);
			}
			case "cancel":
				return canCancel() ? cancel(context, current) : null;
			default:
				return wizardStepEnter(context, current);
		}
	}

	/** Redirects to the step, or (with a direction) to the nearest reachable step that way; answers the view. */
	private ViewObject goTo(int stepNumber, int direction, ViewObject view) throws ConfigurationException {
		for (int step = stepNumber; getStep(step) != null; step += direction) {
			if (isStepAccessible(step) && isStepEnabled(step)) {
				context.redirectTo(getStep(step).getStageID());
				return view;
			}
			if (direction == 0)
				break;
		}
		return view;
	}
}
