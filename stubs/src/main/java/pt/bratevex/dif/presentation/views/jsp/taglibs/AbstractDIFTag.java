/* Stand-in for the DIF framework's base of the view tags (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

import java.util.Map;

import pt.bratevex.dif.controller.DIFDispatcher;
import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;

/**
 * The base of the view tags, with the services every tag reaches: the messages of the framework's own entities, the
 * HTML generator and the HTTP controller settings.
 */
public abstract class AbstractDIFTag {

	/** The messages of one entity. */
	public static class EntityMessages {

		/** The entity's messages in a language. No texts are shipped with the stand-in: a key answers itself. */
		public Map<String, String> getMessages(String language) {
			return new DIFDispatcher.Messages();
		}
	}

	/** Finds the messages of the framework's entities. */
	public static class MessageManager {

		public EntityMessages collectEntityMessagesFromRepository(Class<?> entityClass) {
			return new EntityMessages();
		}
	}

	/** Writes the HTML of the common view elements. */
	public static class WebUIHTMLGenerator {

		/** A message box of a type (info, warn, error) and size around the message. */
		public StringBuffer getMessageBox(String type, String message, String size, String title) {
			StringBuffer html = new StringBuffer();
			html.append("<div class=\"messageBox ").append(type).append(size == null ? "" : " " + size).append("\">");
			if (title != null)
				html.append("<p class=\"title\">").append(title).append("</p>");
			html.append("<p>").append(message).append("</p></div>");
			return html;
		}

		/** A download link to a URL, with its title and an optional description under it. */
		public String getDownload(String id, String url, String title, String description, String cssClass, String icon,
				String target, boolean newLine, String onClick) {
			StringBuilder html = new StringBuilder();
			html.append("<a id=\"").append(id).append("\" href=\"").append(url).append('"');
			if (cssClass != null)
				html.append(" class=\"").append(cssClass).append('"');
			if (target != null)
				html.append(" target=\"").append(target).append('"');
			if (onClick != null)
				html.append(" onclick=\"").append(onClick).append('"');
			html.append('>');
			if (icon != null)
				html.append("<img src=\"").append(icon).append("\"/>");
			html.append(title).append("</a>");
			if (description != null)
				html.append(newLine ? "<br/>" : " ").append("<span class=\"description\">").append(description).append("</span>");
			return html.toString();
		}
	}

	private static final MessageManager MESSAGE_MANAGER = new MessageManager();

	private static final WebUIHTMLGenerator HTML_GENERATOR = new WebUIHTMLGenerator();

	public static MessageManager getMessageManager() {
		return MESSAGE_MANAGER;
	}

	public static WebUIHTMLGenerator getWebUIHTMLGenerator() {
		return HTML_GENERATOR;
	}

	public static HTTPControllerConfiguration getHttpControllerConfig() {
		return HTTPControllerConfiguration.getInstance();
	}
}
