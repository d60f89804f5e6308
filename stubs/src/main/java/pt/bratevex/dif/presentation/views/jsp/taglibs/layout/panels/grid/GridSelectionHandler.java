/* Stand-in for the DIF framework's grid record selection (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * The records selected in one grid of a stage, by id, kept in the user's session.
 */
public class GridSelectionHandler {

	private final List<String> selectedIDs = new ArrayList<String>();

	private GridSelectionHandler() {}

	public static GridSelectionHandler getSelectionHandler(IDIFSession session, String stageID, String gridID) {
		String key = "gridSelection:" + String.valueOf(stageID).toLowerCase() + ":" + gridID.toLowerCase();
		GridSelectionHandler handler = (GridSelectionHandler) session.getAttribute(key);
		if (handler == null) {
			handler = new GridSelectionHandler();
			session.addAttribute(key, handler);
		}
		return handler;
	}

	public void clearSelection(IDIFContext context) {
		selectedIDs.clear();
	}

	public void addToSelection(Object recordID) {
		String id = String.valueOf(recordID);
		if (recordID != null && !selectedIDs.contains(id))
			selectedIDs.add(id);
	}

	public List<String> getSelectedRecordsIDList() {
		return new ArrayList<String>(selectedIDs);
	}
}
