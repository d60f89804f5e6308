/* Stand-in for the DIF framework's request: the stage, its parameters and attributes (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFRequestImpl implements IDIFRequest {

	private final String stage;
	private final IDIFSession session;
	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private RESTAction restAction;
	private final DIFClient client = new DIFClient();

	public DIFRequestImpl(String stage, IDIFSession session, Map<String, Object> parameters) {
		this.stage = stage;
		this.session = session;
		if (parameters != null)
			for (Map.Entry<String, Object> entry : parameters.entrySet())
				this.parameters.put(entry.getKey().toLowerCase(), entry.getValue());
	}

	public String getStage() { return stage; }

	/** Parameter names are matched without case, as the framework does. */
	public Object getParameter(String id) { return parameters.get(id.toLowerCase()); }
	public Map<String, Object> getParameters() { return parameters; }
	public void addParameter(String id, Object value) { parameters.put(id.toLowerCase(), value); }
	public Object getAttribute(String id) { return attributes.get(id); }
	public Map<String, Object> getAttributes() { return attributes; }
	public void addAttribute(String id, Object value) { attributes.put(id, value); }
	public RESTAction getRestAction() { return restAction; }
	public void setRestAction(RESTAction restAction) { this.restAction = restAction; }
	public IDIFSession getSession() { return session; }

	public DIFClient getClient() { return client; }
}
