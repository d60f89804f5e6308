/* Stand-in for the DIF framework's wizard view (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

/**
 * One step of a wizard: the stage that draws it, its title and description, and whether it is shown, enabled and
 * reachable from the wizard's index.
 */
public class WizardStepItem {

	private final String title;

	private final String description;

	private final String stageID;

	private final boolean visible;

	private final boolean enabled;

	private final boolean accessibleFromIndex;

	public WizardStepItem(String title, String description, String stageID, boolean visible, boolean enabled,
			boolean accessibleFromIndex) {
		this.title = title;
		this.description = description;
		this.stageID = stageID;
		this.visible = visible;
		this.enabled = enabled;
		this.accessibleFromIndex = accessibleFromIndex;
	}

	public String getStageID() {
		return stageID;
	}

	@Override
	public String toString() {
		return stageID + " (" + title + ": " + description + (visible ? "" : ", hidden") + (enabled ? "" : ", disabled")
				+ (accessibleFromIndex ? "" : ", not in the index") + ")";
	}

	public String getStageId() {
		return stageID;
	}
}
