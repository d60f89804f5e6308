/* Stand-in for the DIF framework's parameters of a stage (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

public interface IParameters {

	IParameters getStageParameters();

	IEditableParameter getParameter(String id);
}
