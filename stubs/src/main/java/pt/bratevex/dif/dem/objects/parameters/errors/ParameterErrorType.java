/* Stand-in for the DIF framework's kinds of parameter error (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.errors;

public enum ParameterErrorType {
	MISSING, CONSTRAINT, VALIDATOR, OTHER
}
