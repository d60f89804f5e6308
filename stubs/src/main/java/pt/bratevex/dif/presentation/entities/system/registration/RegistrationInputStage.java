/* Stand-in for the DIF framework's registration stage base (the framework itself is not available). */
package pt.bratevex.dif.presentation.entities.system.registration;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.presentation.registration.RegistrationPool;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The framework's registration stage, and the base of the project's: the form "registration" asks for a username, a
 * password (twice), a name and an e-mail. Submitted without errors, it runs the {@link #buildRegistrationAction()
 * registration action} (the user is created) and goes on to the follow-up stage, whose parameters come as
 * "name:value,name:value".
 */
@StageDefinition(id = "RegistrationInputStage", name = "Registration")
@DispatcherMode(authorize = false)
public class RegistrationInputStage {

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	@Parameter(linkToForm = "registration", constraints = "required,maxsize=100")
	protected String username;

	@Parameter(linkToForm = "registration", constraints = "required")
	protected String password;

	@Parameter(linkToForm = "registration", constraints = "required")
	protected String passwordConfirmation;

	@Parameter(linkToForm = "registration", constraints = "required,maxsize=200")
	protected String name;

	@Parameter(linkToForm = "registration", constraints = "required,email")
	protected String email;

	@Parameter
	protected String followupStage;

	@Parameter
	protected String followupStageParameters;

	@Init
	public void initialization() throws ConfigurationException {
		if (followupStageParameters == null)
			followupStageParameters = "";
		context.addStageResult("disclaimer", RegistrationConfiguration.getInstance().getDisclaimer());
	}

	/** The registration of the submitted user. */
	protected RegistrationAction buildRegistrationAction() {
		return new RegistrationAction(context.getLanguage(), username, password, name, email);
	}

	@OnSubmitValidationLogic("registration")
	public void validateRegistration() throws IdentityManagerException, pt.bratevex.dif.exception.objects.ParameterException {
		IIdentityManager identityManager = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);
		if (username != null && (identityManager.userExists(username) || RegistrationPool.userExists(username)))
			errors.addParameterError("username", new ParameterError("The username is taken", ParameterErrorType.VALIDATOR));
		if (password != null && !password.equals(passwordConfirmation))
			errors.addParameterError("passwordConfirmation", new ParameterError("The passwords differ", ParameterErrorType.VALIDATOR));
	}

	@OnSubmit("registration")
	public void register() throws Exception {
		if (errors.hasErrors())
			return;
		buildRegistrationAction().doExecute();
		context.addStageResult("registered", true);
		if (followupStage != null && !followupStage.trim().isEmpty()) {
			Map<String, Object> parameters = new HashMap<String, Object>();
			for (String pair : followupStageParameters.split(","))
				if (pair.contains(":"))
					parameters.put(pair.substring(0, pair.indexOf(':')).trim(), pair.substring(pair.indexOf(':') + 1).trim());
			context.redirectTo(followupStage, parameters);
		}
	}
}
