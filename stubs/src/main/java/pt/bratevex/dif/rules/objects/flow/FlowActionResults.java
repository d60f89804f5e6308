/* Stand-in for the DIF framework's flow action outcomes (the framework itself is not available). */
package pt.bratevex.dif.rules.objects.flow;

/** How a flow action ended. */
public enum FlowActionResults {
	SUCCESS,
	FAILED
}
