/* Stand-in for the DIF framework's grid AJAX answers (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * The AJAX answer of a grid: {"total": N, "rows": [...]}, or the outcome of a REST action on a record.
 */
public interface IJSONResponseGrid extends IJSONResponse {
}
