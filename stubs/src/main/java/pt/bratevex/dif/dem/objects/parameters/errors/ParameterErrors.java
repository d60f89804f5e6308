/* Stand-in for the DIF framework's parameter errors of a stage request (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.dem.objects.parameters.ParameterDefinition;
import pt.bratevex.dif.exception.objects.ParameterException;

public class ParameterErrors {

	private final Map<String, ParameterErrorList> errors = new LinkedHashMap<String, ParameterErrorList>();

	/** Refuses an error without its parameter or without the error itself. */
	public void addParameterError(String parameterID, ParameterError error) throws ParameterException {
		if (parameterID == null || error == null)
			throw new ParameterException("A parameter error needs its parameter and the error");
		errors.computeIfAbsent(key(parameterID), id -> new ParameterErrorList(new ParameterDefinition(id))).getErrorList().add(error);
	}

	public boolean hasErrors() { return !errors.isEmpty(); }
	public ParameterErrorList getErrorsForParameter(String parameterID) { return errors.get(key(parameterID)); }
	public Map<String, ParameterErrorList> getAllParameterErrors() { return errors; }
	public void discardErrors(String parameterID) { errors.remove(key(parameterID)); }
	public void discardAllErrors() { errors.clear(); }

	/** Parameter ids are matched without case: the key an error of the parameter is kept under. */
	private String key(String parameterID) {
		for (String id : errors.keySet())
			if (id.equalsIgnoreCase(parameterID))
				return id;
		return parameterID;
	}
}
