/* Stand-in for the DIF framework's view of the HTTP request a stage event runs for (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The request as the browser sent it, before the framework read it: the request attribute "originalRequest" of a stage
 * event. The host serves HTTP without a servlet container, so only the parameters (by the names sent) can be read.
 */
public final class OriginalHttpRequest {

	public static final String ATTRIBUTE = "originalRequest";

	private OriginalHttpRequest() {
	}

	public static HttpServletRequest of(Map<String, Object> parameters) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> {
					if ("getParameter".equals(method.getName())) {
						Object value = parameters.get(args[0]);
						return value == null ? null : value.toString();
					}
					if ("equals".equals(method.getName()))
						return proxy == args[0];
					if ("hashCode".equals(method.getName()))
						return System.identityHashCode(proxy);
					if ("toString".equals(method.getName()))
						return "HTTP request " + parameters.keySet();
					throw new UnsupportedOperationException(method.getName() + " of the original request");
				});
	}
}
