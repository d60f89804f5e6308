package pt.bratevex.alratro.entities.stages;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.stage.Context;

/**
 * Base of the ALRATRO stages: holds the request context that the host injects.
 */
public abstract class AbstractALRATROStage {

	@Context
	protected IDIFContext	context;

}
