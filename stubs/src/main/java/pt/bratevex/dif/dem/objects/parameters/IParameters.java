/* Stand-in for the DIF framework's parameters of a stage (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

import pt.bratevex.dif.exception.objects.ParameterException;

public interface IParameters {

	IParameters getStageParameters();

	IEditableParameter getParameter(String id);

	/** Adds a parameter of the given definition type (built from its id) to the stage. */
	IEditableParameter addStageParameter(Class<? extends ParameterDefinition> type, String id, ParameterScope scope, String defaultValue,
			String constraints) throws ParameterException;
}
