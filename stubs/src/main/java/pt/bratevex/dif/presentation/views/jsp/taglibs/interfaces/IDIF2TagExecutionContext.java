/* Stand-in for the DIF framework's view tag execution context (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

/**
 * What a view tag knows of the page it is drawn in.
 */
public interface IDIF2TagExecutionContext {

	/** Whether the page is drawn in the responsive (small screen) layout. */
	boolean isResponsiveUIMode();
}
