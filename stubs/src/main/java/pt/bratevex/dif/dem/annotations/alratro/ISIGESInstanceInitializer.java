/* Stand-in for the DIF framework's hook that hands stages an ALRATRO instance (the framework itself is not available). */
package pt.bratevex.dif.dem.annotations.alratro;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.alratro.model.ISIGESInstance;

public interface ISIGESInstanceInitializer {

	ISIGESInstance getALRATROInstance(IDIFSession session);

	/** The host's hook at the end of each request. */
	default void requestEnded(boolean failed) {
	}
}
