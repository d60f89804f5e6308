/* Stand-in for the DIF framework's parameter constraint base (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.constraints;

/**
 * A constraint on a parameter's value, configured from its declaration (the text after "name=", or null).
 */
public abstract class AbstractParameterConstraint {

	public abstract void configureConstraint(String value);
}
