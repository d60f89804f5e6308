/* Stand-in for the DIF framework's server processes (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Map;

/**
 * The work of a server process; it reports its progress and outcome through the worker.
 */
public interface IServerProcessExecutor {

	void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language);
}
