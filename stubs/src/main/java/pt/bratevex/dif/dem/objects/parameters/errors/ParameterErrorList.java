/* Stand-in for the DIF framework's errors of one parameter (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;

public class ParameterErrorList {

	private final IEditableParameter parameter;
	private final List<ParameterError> errorList = new ArrayList<ParameterError>();

	public ParameterErrorList(IEditableParameter parameter) {
		this.parameter = parameter;
	}

	public IEditableParameter getParameter() { return parameter; }
	public List<ParameterError> getErrorList() { return errorList; }
}
