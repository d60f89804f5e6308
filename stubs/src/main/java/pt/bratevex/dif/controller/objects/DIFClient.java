/* Stand-in for the DIF framework's client of a request (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * The browser that sent a request, with what the host knows of it as attributes. This host knows its browsers only by
 * their session cookie, so a client has no attributes (e.g. no "ClientRemoteAddress").
 */
public class DIFClient {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Object getAttribute(String id) {
		return attributes.get(id);
	}
}
