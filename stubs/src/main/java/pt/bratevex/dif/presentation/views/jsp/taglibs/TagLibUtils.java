/* Stand-in for the DIF framework's view tag helpers (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

import java.lang.reflect.Field;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Builds the links and paths the views use. A stage is served at /&lt;stage id&gt;.
 */
public final class TagLibUtils {

	private TagLibUtils() {}

	public static String getImageFolderPath() {
		return "img/";
	}

	/** The link of a stage with its parameters (a query string, or an anchor starting with #). */
	public static String getStageLinkWithParameters(String stageID, String parameters) {
		String link = "/" + stageID;
		if (StringUtils.isBlank(parameters))
			return link;
		return link + (parameters.startsWith("#") ? "" : "?") + encryptParameters(stageID, parameters);
	}

	/** The query with the values of the stage's encrypted parameters (@Parameter(encrypt = true)) encrypted. */
	private static String encryptParameters(String stageID, String parameters) {
		DEMRegistryImpl.Entity stage = DEMRegistryImpl.getRegistry().getStage(stageID);
		if (stage == null || parameters.startsWith("#"))
			return parameters;
		StringBuilder query = new StringBuilder();
		for (String pair : parameters.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2 && encrypted(stage.getEntityClass(), parts[0]))
				try {
					pair = parts[0] + "=" + DIFEncryptator.getEncryptator().encrypt(parts[1]);
				} catch (CryptoException e) {
					throw new IllegalStateException("Cannot encrypt parameter " + parts[0], e);
				}
			query.append(query.length() == 0 ? "" : "&").append(pair);
		}
		return query.toString();
	}

	private static boolean encrypted(Class<?> stageClass, String parameterID) {
		for (Class<?> c = stageClass; c != null; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields()) {
				Parameter parameter = field.getAnnotation(Parameter.class);
				if (parameter != null && parameter.encrypt()
						&& parameterID.equalsIgnoreCase(parameter.id().isEmpty() ? field.getName() : parameter.id()))
					return true;
			}
		return false;
	}

	/** The link of a stage with its parameters, going to an anchor of the page when one is given. */
	public static String getStageLink(String stageID, String anchor, String parameters) {
		return getStageLinkWithParameters(stageID, parameters) + (StringUtils.isBlank(anchor) ? "" : "#" + anchor);
	}

	/**
	 * An HTML link. The attributes are written into the tag as they are (for example class="x"); the text is markup.
	 */
	public static String getLink(String url, String id, String text, String title, String attributes, String onClick) {
		return getLink(url, id, text, title, attributes, onClick, null, true);
	}

	public static String getLink(String url, String id, String text, String title, String attributes, String onClick,
			boolean textIsHTML) {
		return getLink(url, id, text, title, attributes, onClick, null, textIsHTML);
	}

	/** An HTML link opened in a target window; a text that is not markup is escaped. */
	public static String getLink(String url, String id, String text, String title, String attributes, String onClick,
			String target, boolean textIsHTML) {
		StringBuilder html = new StringBuilder("<a href=\"").append(url).append('"');
		if (StringUtils.isNotBlank(id))
			html.append(" id=\"").append(id).append('"');
		if (StringUtils.isNotBlank(title))
			html.append(" title=\"").append(StringEscapeUtils.escapeHtml(title)).append('"');
		if (StringUtils.isNotBlank(attributes))
			html.append(' ').append(attributes);
		if (StringUtils.isNotBlank(onClick))
			html.append(" onclick=\"").append(onClick).append('"');
		if (StringUtils.isNotBlank(target))
			html.append(" target=\"").append(target).append('"');
		html.append('>').append(text == null ? "" : textIsHTML ? text : StringEscapeUtils.escapeHtml(text)).append("</a>");
		return html.toString();
	}
}
