/* Stand-in for the DIF framework's flow action result (the framework itself is not available). */
package pt.bratevex.dif.rules.objects.flow;

/**
 * What a flow action answers: how it ended, the value it produced and, when it failed, why.
 */
public class FlowActionResult<T> {

	private FlowActionResults result;

	private T value;

	private Exception exception;

	public FlowActionResult(FlowActionResults result) {
		this.result = result;
	}

	public void setResult(FlowActionResults result) {
		this.result = result;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
