/* Stand-in for the DIF framework's server processes (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

/**
 * The state of a server process: running, ended or failed, what it is doing, how far it got, its log and the
 * properties it published. Answered to the AJAX request that polls the process.
 */
public class ServerProcessResult implements IJSONResponse {

	/** Where a process stands. */
	public enum State {
		RUNNING, ENDED, FAILED
	}

	private State state = State.RUNNING;

	private String actionDescription;

	private int current;

	private int total;

	private final List<String> log = new ArrayList<String>();

	private final Map<String, String> props = new LinkedHashMap<String, String>();

	synchronized State getState() {
		return state;
	}

	synchronized void setState(State state) {
		this.state = state;
	}

	synchronized void setActionDescription(String actionDescription) {
		this.actionDescription = actionDescription;
	}

	synchronized void setCurrent(int current) {
		this.current = current;
	}

	synchronized void setTotal(int total) {
		this.total = total;
	}

	synchronized int getCurrent() {
		return current;
	}

	synchronized void addLogLine(String line) {
		log.add(line);
	}

	/** The properties the process publishes for its callers. */
	public Map<String, String> getProps() {
		return props;
	}

	@Override
	public synchronized Object getResponse(IDIFContext context) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("state", state.name().toLowerCase());
		answer.put("actionDescription", actionDescription);
		answer.put("current", current);
		answer.put("total", total);
		answer.put("percent", total <= 0 ? (state == State.RUNNING ? 0 : 100) : Math.min(100, current * 100 / total));
		answer.put("log", new ArrayList<String>(log));
		synchronized (props) {
			answer.put("props", new LinkedHashMap<String, String>(props));
		}
		return answer;
	}
}
