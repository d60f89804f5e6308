/* Stand-in for the DIF framework's client of a request (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * The browser that sent a request, with what the host knows of it as attributes (e.g. "ClientRemoteAddress").
 */
public class DIFClient {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public DIFClient(String remoteAddress) {
		if (remoteAddress != null)
			attributes.put("ClientRemoteAddress", remoteAddress);
	}

	public Object getAttribute(String id) {
		return attributes.get(id);
	}
}
