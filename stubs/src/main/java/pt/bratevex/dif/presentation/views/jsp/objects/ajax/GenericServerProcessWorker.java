/* Stand-in for the DIF framework's server processes (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Runs a server process of a user session, once per id: asking for the process of an id already running (or finished
 * and not yet collected) gives that process. It runs in a thread of its own or in the calling request, and ends when
 * its work returns (as ended, unless it failed).
 */
public class GenericServerProcessWorker implements Runnable {

	private static final String SESSION_KEY = "serverProcess:";

	private final IServerProcessExecutor executor;

	private final IDIFSession session;

	private final String id;

	private final Map<String, Object> params;

	private final ServerProcessResult result = new ServerProcessResult();

	private GenericServerProcessWorker(IServerProcessExecutor executor, IDIFSession session, String id, Map<String, Object> params) {
		this.executor = executor;
		this.session = session;
		this.id = id;
		this.params = params == null ? new HashMap<String, Object>() : params;
	}

	public static GenericServerProcessWorker getInstance(IServerProcessExecutor executor, IDIFSession session, String id,
			Map<String, Object> params, boolean startInNewThread) {
		GenericServerProcessWorker worker;
		synchronized (session) {
			worker = (GenericServerProcessWorker) session.getAttribute(SESSION_KEY + id);
			if (worker != null)
				return worker;
			worker = new GenericServerProcessWorker(executor, session, id, params);
			session.addAttribute(SESSION_KEY + id, worker);
		}
		if (startInNewThread) {
			Thread thread = new Thread(worker, "server process " + id);
			thread.setDaemon(true);
			thread.start();
		} else
			worker.run();
		return worker;
	}

	@Override
	public void run() {
		try {
			executor.execute(this, Collections.unmodifiableMap(params), session.getLanguage());
		} catch (RuntimeException e) {
			result.addLogLine(String.valueOf(e.getMessage()));
			result.setState(ServerProcessResult.State.FAILED);
		}
		if (result.getState() == ServerProcessResult.State.RUNNING)
			result.setState(ServerProcessResult.State.ENDED);
	}

	public ServerProcessResult getResult() {
		return result;
	}

	/** The state of the process; a finished one is then forgotten, so the id can run again. */
	public ServerProcessResult getResultAndCleanupAfterFinish() {
		if (result.getState() != ServerProcessResult.State.RUNNING)
			synchronized (session) {
				if (session.getAttribute(SESSION_KEY + id) == this)
					session.getAttributes().remove(SESSION_KEY + id);
			}
		return result;
	}

	public void setActionDescription(String actionDescription) {
		result.setActionDescription(actionDescription);
	}

	public void setTotal(int total) {
		result.setTotal(total);
	}

	public void setCurrent(int current) {
		result.setCurrent(current);
	}

	public void incrementCurrent() {
		synchronized (result) {
			result.setCurrent(result.getCurrent() + 1);
		}
	}

	/** Reports what the process does and how far it got. */
	public void notify(String actionDescription, int current, int total) {
		result.setActionDescription(actionDescription);
		result.setCurrent(current);
		result.setTotal(total);
	}

	public void addLogLine(String line) {
		result.addLogLine(line);
	}

	public void setProcessEnded() {
		result.setState(ServerProcessResult.State.ENDED);
	}

	public void setProcessFailed() {
		result.setState(ServerProcessResult.State.FAILED);
	}
}
