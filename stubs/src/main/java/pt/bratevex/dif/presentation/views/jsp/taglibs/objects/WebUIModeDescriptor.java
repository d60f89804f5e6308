/* Stand-in for the DIF framework's view mode description (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * The user interface mode a page is drawn in: the session's language and whether the layout is responsive.
 */
public class WebUIModeDescriptor {

	private final String language;

	private final boolean responsive;

	public WebUIModeDescriptor(IDIFSession session, boolean responsive) {
		this.language = session == null ? null : session.getLanguage();
		this.responsive = responsive;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isResponsive() {
		return responsive;
	}
}
