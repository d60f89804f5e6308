/* Stand-in for the DIF framework's registration confirmation stage (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.registration;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.presentation.registration.RegistrationPool;

/**
 * Confirms a pending registration (the link of its mail): the user is created and the registration's follow-up stage
 * shown, if it has one.
 */
@StageDefinition(id = "RegistrationConfirmationStage", name = "Registration confirmation")
@DispatcherMode(authenticate = false, authorize = false)
public class RegistrationConfirmationStage {

	@Context
	protected IDIFContext context;

	@Parameter
	protected String confirmationID;

	@Execute
	public void execute() throws Exception {
		RegistrationAction action = RegistrationPool.getPool().confirm(confirmationID);
		context.addStageResult("confirmed", action != null);
		if (action != null && action.getFollowupStage() != null)
			context.redirectTo(action.getFollowupStage());
	}
}
