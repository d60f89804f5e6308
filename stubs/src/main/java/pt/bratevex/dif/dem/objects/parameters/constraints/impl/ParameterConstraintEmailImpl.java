/* Stand-in for the DIF framework's e-mail parameter constraint (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.constraints.impl;

import pt.bratevex.dif.dem.objects.parameters.constraints.AbstractParameterConstraint;

/**
 * The value must be an e-mail address: a local part, "@", and a domain with a dot, without spaces.
 */
public class ParameterConstraintEmailImpl extends AbstractParameterConstraint {

	private static final String REGEX = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

	@Override
	public void configureConstraint(String value) {
		// the e-mail constraint takes no value
	}

	/** The regular expression (Java syntax) an address must match. */
	public String getRegexJava() {
		return REGEX;
	}
}
