/* Stand-in for the DIF framework's view document contributions (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

/**
 * Something a view component adds to the page it is drawn in (scripts, styles).
 */
public interface IDocumentContribution {
}
