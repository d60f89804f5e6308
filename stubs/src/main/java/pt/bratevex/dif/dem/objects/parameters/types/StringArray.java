/* Stand-in for the DIF framework's parameter type of several texts (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.types;

import java.util.ArrayList;

/**
 * The value of a parameter that holds several texts (a multiple choice of a form).
 */
public class StringArray extends ArrayList<String> {

	private static final long serialVersionUID = 1L;
}
