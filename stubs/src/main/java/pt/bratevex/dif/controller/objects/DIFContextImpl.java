/* Stand-in for the DIF framework's stage execution context: collects the stage's results, messages and redirection (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.interfaces.IStageInstance;

public class DIFContextImpl implements IDIFContext {

	private final IDIFRequest request;
	private final IDIFRequest mainRequest;
	private String redirectTo;
	private Map<String, Object> redirectionParameters = new HashMap<String, Object>();
	private final Map<String, Object> stageResults = new LinkedHashMap<String, Object>();
	private final List<Map<String, Object>> resultMessages = new ArrayList<Map<String, Object>>();
	private boolean preventPreviousSubmit;
	private IStageInstance stageInstance;

	public DIFContextImpl(IDIFRequest request, IDIFRequest mainRequest, Map<String, Object> redirectionParameters) {
		this.request = request;
		this.mainRequest = mainRequest;
		if (redirectionParameters != null)
			this.redirectionParameters = redirectionParameters;
	}

	public IDIFSession getSession() { return request.getSession(); }
	public IDIFRequest getRequest() { return request; }
	public IDIFRequest getMainRequest() { return mainRequest; }
	public String getLanguage() { return getSession().getLanguage(); }
	public String getStage() { return request.getStage(); }
	public IStageInstance getStageInstance() { return stageInstance; }
	public void setStageInstance(IStageInstance stageInstance) { this.stageInstance = stageInstance; }
	public String getFormCustomizerStageIDAlias(String formID) { return null; }

	public String getUserID() { return getSession().getUser() == null ? null : getSession().getUser().getID(); }

	public void redirectTo(String stageID) {
		redirectTo(stageID, new HashMap<String, Object>());
	}

	public void redirectTo(String stageID, Map<String, Object> parameters) {
		this.redirectTo = stageID;
		this.redirectionParameters = parameters == null ? new HashMap<String, Object>() : parameters;
	}

	/** Parameters as "a=1&b=2". */
	public void redirectTo(String stageID, String parameters) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (parameters != null)
			for (String pair : parameters.split("&"))
				if (pair.contains("="))
					map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		redirectTo(stageID, map);
	}

	public void redirectTo(String stageID, String parameterName, String parameterValue) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(parameterName, parameterValue);
		redirectTo(stageID, map);
	}

	public boolean hasRedirection() { return redirectTo != null; }
	public String getRedirectTo() { return redirectTo; }
	public Map<String, Object> getRedirectionParameters() { return redirectionParameters; }
	public void setPreventPreviousSubmitOnRedirection() { preventPreviousSubmit = true; }
	public boolean isPreventPreviousSubmitOnRedirection() { return preventPreviousSubmit; }
	public void addStageResult(String id, Object value) { stageResults.put(id, value); }
	public Map<String, Object> getStageResults() { return stageResults; }

	public void addResultMessage(String type, String title, String description) {
		addResultMessage(type, title, description, false, false);
	}

	public void addResultMessage(String type, String title, String description, boolean popup) {
		addResultMessage(type, title, description, popup, false);
	}

	public void addResultMessage(String type, String title, String description, boolean popup, boolean modal) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("type", type);
		message.put("title", title);
		message.put("description", description);
		resultMessages.add(message);
	}

	public List<Map<String, Object>> getResultMessages() { return resultMessages; }
}
