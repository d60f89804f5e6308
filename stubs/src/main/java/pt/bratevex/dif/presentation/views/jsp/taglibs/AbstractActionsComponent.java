/* Stand-in for the DIF framework's actions view component (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs;

/**
 * The base of the view tags that draw a list of actions; its messages ("help", ...) belong to it.
 */
public abstract class AbstractActionsComponent extends AbstractDIFTag {
}
