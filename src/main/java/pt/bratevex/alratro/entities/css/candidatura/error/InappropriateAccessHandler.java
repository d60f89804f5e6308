/*
 * Error stage that the framework runs when a CSSInappropriateAccessException is raised in the
 * candidatura service, and only for authenticated and authorized users. Its execute method stores
 * a user-facing message on the request and then redirects to the EstadoCandidatura stage.
 */
package pt.bratevex.alratro.entities.css.candidatura.error;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.ExceptionHandler;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.presentation.stages.AbstractErrorHandler;

@StageDefinition(name = "Candidatura não está em edição", service = "candidaturaservice")
@ExceptionHandler(exceptions = { "pt.bratevex.alratro.entities.css.candidatura.error.CSSInappropriateAccessException" })
@DispatcherMode(authenticate = true, authorize = true)
public class InappropriateAccessHandler extends AbstractErrorHandler {

	@Context
	protected IDIFContext	context;

	@Execute
	protected void execute() {

		// The text carries HTML character entities for its accented letters rather than the raw
		// characters.
		context.getRequest().addAttribute("errorHandlerMessage", "A sua candidatura n&atilde;o se encontra em edi&ccedil;&atilde;o");
		context.redirectTo("EstadoCandidatura");
	}
}
