/* Stand-in for the DIF framework's parameter scopes (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

public enum ParameterScope {
	REQUEST, SESSION, GLOBAL_REQUEST
}
