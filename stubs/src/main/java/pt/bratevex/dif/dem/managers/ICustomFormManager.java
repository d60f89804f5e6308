/* Stand-in for the DIF framework's custom form manager contract (the framework itself is not available). */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;

/**
 * Reads the customizations of the stages' forms.
 */
public interface ICustomFormManager {

	/** The customization of the stage's form for the business configuration (one without changes when none is kept). */
	ICustomFormDefinition getConfiguration(String stageID, String formName, String businessConfigurationID);
}
