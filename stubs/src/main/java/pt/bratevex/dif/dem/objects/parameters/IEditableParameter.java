/* Stand-in for the DIF framework's editable parameter definition (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface IEditableParameter {

	String getId();

	boolean isRequired();

	void setRequired(boolean required);

	String getValueAsString(IDIFContext context);
}
