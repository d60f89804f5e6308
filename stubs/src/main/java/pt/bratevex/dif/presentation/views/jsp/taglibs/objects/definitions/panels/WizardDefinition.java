/* Stand-in for the DIF framework's wizard view (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;

/**
 * How a wizard is drawn: its name, texts, index and steps (one stage each).
 */
public class WizardDefinition {

	private String name;

	private String title;

	private String description;

	private boolean hasIndexPage;

	private String indexLayout;

	private boolean showIndex;

	private boolean showFutureStepsIndex;

	private boolean readonly;

	private List<WizardStepItem> items = new ArrayList<WizardStepItem>();

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHasIndexPage(boolean hasIndexPage) {
		this.hasIndexPage = hasIndexPage;
	}

	/** Where the index of the steps is drawn (top, left...). */
	public void setIndexLayout(String indexLayout) {
		this.indexLayout = indexLayout;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	public void setShowFutureStepsIndex(boolean showFutureStepsIndex) {
		this.showFutureStepsIndex = showFutureStepsIndex;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public void setItems(List<WizardStepItem> items) {
		this.items = items == null ? new ArrayList<WizardStepItem>() : items;
	}

	/** The link to the step a stage draws, or null when the wizard has no such step. */
	public String getNavigationURLToStep(String stageID) {
		for (WizardStepItem item : items)
			if (item.getStageID().equalsIgnoreCase(stageID))
				return TagLibUtils.getStageLinkWithParameters(item.getStageID(), null);
		return null;
	}

	@Override
	public String toString() {
		return name + " (" + title + ": " + description + "; index " + (hasIndexPage ? "page, " : "") + (showIndex ? indexLayout : "hidden")
				+ (showFutureStepsIndex ? " with future steps" : "") + (readonly ? "; read only" : "") + "): " + items;
	}

	public boolean isHasIndexPage() {
		return hasIndexPage;
	}

	public List<WizardStepItem> getItems() {
		return items;
	}
}
