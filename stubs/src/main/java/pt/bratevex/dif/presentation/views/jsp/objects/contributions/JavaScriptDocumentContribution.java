/* Stand-in for the DIF framework's view script contributions (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

/**
 * A script a view component adds to its page, under an id the page takes once: snippets joined in the order added.
 */
public class JavaScriptDocumentContribution implements IDocumentContribution {

	private final String id;

	private final StringBuilder script = new StringBuilder();

	private ScriptletScope scope;

	public JavaScriptDocumentContribution(String id) {
		this.id = id;
	}

	public void setScope(ScriptletScope scope) {
		this.scope = scope;
	}

	public void addJavaScriptSnippet(String snippet) {
		if (script.length() > 0)
			script.append('\n');
		script.append(snippet);
	}

	@Override
	public String toString() {
		return "<script id=\"" + id + "\"" + (scope == null ? "" : " data-scope=\"" + scope.name().toLowerCase() + "\"") + ">\n"
				+ script + "\n</script>";
	}
}
