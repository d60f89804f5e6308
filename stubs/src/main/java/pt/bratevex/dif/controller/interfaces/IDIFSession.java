/* Stand-in for the DIF framework's user session contract (the framework itself is not available). */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.DIFUserInSession;

public interface IDIFSession {

	String getSessionID();

	String getLanguage();

	void setLanguage(String language);

	DIFUserInSession getUser();

	void setUser(DIFUserInSession user);

	boolean isLogged();

	Object getAttribute(String id);

	String getAttributeAsString(String id);

	void addAttribute(String id, Object value);

	Map<String, Object> getAttributes();
}
