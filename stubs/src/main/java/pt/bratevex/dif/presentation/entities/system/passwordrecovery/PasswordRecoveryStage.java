/*
 * Stand-in for the DIF framework's password recovery stage (the framework itself is not available). Password
 * recovery is a sign-in service, which is not rebuilt: the stage answers that no recovery is offered here.
 */
package pt.bratevex.dif.presentation.entities.system.passwordrecovery;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;

@StageDefinition(id = "passwordrecoverystage", name = "Password recovery")
@DispatcherMode(authenticate = false, authorize = false)
public class PasswordRecoveryStage {

	@Context
	protected IDIFContext context;

	@Execute
	public void execute() {
		context.addStageResult("recoveryAvailable", false);
	}
}
