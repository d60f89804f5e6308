/* Stand-in for the DIF framework's user session: attributes, language and user kept in memory (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFSessionImpl implements IDIFSession {

	private final String sessionID;
	private String language = "pt";
	private DIFUserInSession user;
	/** Null values are kept (stages clear an attribute by putting null in it). */
	private final Map<String, Object> attributes = java.util.Collections.synchronizedMap(new java.util.HashMap<String, Object>());

	public DIFSessionImpl(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() { return sessionID; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public DIFUserInSession getUser() { return user; }
	public void setUser(DIFUserInSession user) { this.user = user; }
	public boolean isLogged() { return user != null; }
	public Object getAttribute(String id) { return attributes.get(id); }

	public String getAttributeAsString(String id) {
		Object value = attributes.get(id);
		return value == null ? null : value.toString();
	}

	public void addAttribute(String id, Object value) {
		if (value == null)
			attributes.remove(id);
		else
			attributes.put(id, value);
	}

	public Map<String, Object> getAttributes() { return attributes; }
}
