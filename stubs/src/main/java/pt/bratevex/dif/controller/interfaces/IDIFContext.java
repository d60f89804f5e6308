/* Stand-in for the DIF framework's stage execution context (the framework itself is not available). */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IStageInstance;

public interface IDIFContext {

	IDIFSession getSession();

	IDIFRequest getRequest();

	IDIFRequest getMainRequest();

	String getLanguage();

	String getStage();

	String getUserID();

	IStageInstance getStageInstance();

	/** The stage whose customization a form of this stage uses, or null when it uses its own. */
	String getFormCustomizerStageIDAlias(String formID);

	void redirectTo(String stageID);

	void redirectTo(String stageID, Map<String, Object> parameters);

	void redirectTo(String stageID, String parameters);

	void redirectTo(String stageID, String parameterName, String parameterValue);

	boolean hasRedirection();

	Map<String, Object> getRedirectionParameters();

	void setPreventPreviousSubmitOnRedirection();

	void addStageResult(String id, Object value);

	Map<String, Object> getStageResults();

	void addResultMessage(String type, String title, String description);

	void addResultMessage(String type, String title, String description, boolean popup);

	void addResultMessage(String type, String title, String description, boolean popup, boolean modal);
}
