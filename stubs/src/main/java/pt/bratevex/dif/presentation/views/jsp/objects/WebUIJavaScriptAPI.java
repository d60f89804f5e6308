/* Stand-in for the DIF framework's client script engine of the views (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.WebUIModeDescriptor;

/**
 * The client script API of one application's pages.
 */
public class WebUIJavaScriptAPI {

	private final String applicationID;

	private WebUIJavaScriptAPI(String applicationID) {
		this.applicationID = applicationID;
	}

	public static WebUIJavaScriptAPI getApplicationAPI(String applicationID) {
		return new WebUIJavaScriptAPI(applicationID);
	}

	/** The implementation in use; this stand-in has one. */
	public WebUIJavaScriptAPI getAPIImpl() {
		return this;
	}

	/** The script that starts the client engine in the given mode, once per page. */
	public List<IDocumentContribution> getJSEngineInitContribution(WebUIModeDescriptor mode) {
		JavaScriptDocumentContribution init = new JavaScriptDocumentContribution("jsEngineInit_" + applicationID);
		init.setScope(ScriptletScope.HEAD);
		init.addJavaScriptSnippet("var difApplication = {id: '" + applicationID + "', language: '" + mode.getLanguage()
				+ "', responsive: " + mode.isResponsive() + "};");
		List<IDocumentContribution> result = new ArrayList<IDocumentContribution>();
		result.add(init);
		return result;
	}
}
