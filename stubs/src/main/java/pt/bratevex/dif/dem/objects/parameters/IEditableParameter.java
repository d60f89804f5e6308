/* Stand-in for the DIF framework's editable parameter definition (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

public interface IEditableParameter {

	String getId();

	boolean isRequired();

	void setRequired(boolean required);
}
