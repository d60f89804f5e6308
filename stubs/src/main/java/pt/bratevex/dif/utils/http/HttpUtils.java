/* Stand-in for the DIF framework's HTTP helpers (the framework itself is not available). */
package pt.bratevex.dif.utils.http;

import java.net.URI;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * Addresses of the running program, taken from the URL the current request came in on. The host puts that URL
 * (scheme, host, port and path) in the request attribute {@link #REQUEST_URL_ATTRIBUTE}; without it both answers are
 * empty, which leaves links relative.
 */
public class HttpUtils {

	public static final String REQUEST_URL_ATTRIBUTE = "_requestURL";

	/** The URL of the current request, without its query. */
	public static String getRequestURL(IDIFContext context) {
		Object url = context.getRequest() == null ? null : context.getRequest().getAttribute(REQUEST_URL_ATTRIBUTE);
		if (url == null)
			return "";
		String text = url.toString();
		int query = text.indexOf('?');
		return query < 0 ? text : text.substring(0, query);
	}

	/** The root address of the program: scheme, host and port, with a closing slash. */
	public static String getBaseURL(IDIFContext context) {
		String requestURL = getRequestURL(context);
		if (requestURL.isEmpty())
			return "";
		URI uri = URI.create(requestURL);
		return uri.getScheme() + "://" + uri.getRawAuthority() + "/";
	}
}
