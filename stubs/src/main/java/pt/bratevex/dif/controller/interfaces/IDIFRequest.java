/* Stand-in for the DIF framework's request contract (the framework itself is not available). */
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.DIFClient;
import pt.bratevex.dif.controller.objects.RESTAction;

public interface IDIFRequest {

	String getStage();

	Object getParameter(String id);

	Map<String, Object> getParameters();

	void addParameter(String id, Object value);

	Object getAttribute(String id);

	Map<String, Object> getAttributes();

	void addAttribute(String id, Object value);

	RESTAction getRestAction();

	IDIFSession getSession();

	/** The browser that sent the request. */
	DIFClient getClient();
}
