/* Stand-in for the DIF framework's parameter rule actions (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.rules;

public enum ParameterRuleAction {
	DISABLE, HIDE
}
