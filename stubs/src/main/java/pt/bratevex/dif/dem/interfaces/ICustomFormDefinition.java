/* Stand-in for the DIF framework's custom form definition contract (the framework itself is not available). */
package pt.bratevex.dif.dem.interfaces;

import java.util.List;

/**
 * How a form of a stage is customized for a business configuration: the parameters left out of it and those made
 * required.
 */
public interface ICustomFormDefinition {

	String getStageID();

	String getFormName();

	String getBusinessConfigurationID();

	List<String> getExcludedParameters();

	boolean isFieldRequired(String parameterID);
}
