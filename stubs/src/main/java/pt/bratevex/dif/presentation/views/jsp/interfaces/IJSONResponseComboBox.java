/* Stand-in for the DIF framework's combo box AJAX answers (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.interfaces;

import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * The AJAX answer of a combo box: its options as a list of {key, value}.
 */
public interface IJSONResponseComboBox extends IJSONResponse {
}
