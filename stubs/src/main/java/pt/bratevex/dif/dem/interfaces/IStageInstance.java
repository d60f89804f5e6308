/* Stand-in for the DIF framework's stage instance contract (the framework itself is not available). */
package pt.bratevex.dif.dem.interfaces;

import pt.bratevex.dif.dem.objects.parameters.IParameters;

/**
 * A stage object serving a request: its stage id and its parameters.
 */
public interface IStageInstance {

	String getID();

	IParameters getParameters();
}
