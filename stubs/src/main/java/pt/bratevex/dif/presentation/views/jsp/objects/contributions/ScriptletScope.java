/* Stand-in for the DIF framework's view script placement (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

/** Where in the page a script contribution goes. */
public enum ScriptletScope {
	HEAD
}
