/*
 * Stage behind the online application login page. The initial execute and a login submit that
 * passed validation both go through redirectionProcess, which reconciles the session with the
 * regime held in the session-scoped parameter and then forwards the user. A logged-in user who
 * asks for a regime other than the one in their application session is logged out and shown a
 * warning. With nobody logged in, a regime that accepts applications without registration gets an
 * anonymous user placed in the session. Logged-in users without the "candidatos" profile or group
 * are not forwarded; the view shows a warning instead.
 */
package pt.bratevex.alratro.entities.css.home;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.InjectAuthenticationError;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.IContextException;
import pt.bratevex.dif.exception.controller.ControllerException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.log.LogLevel;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.AnonymousUser;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Candidaturas Online", service = "csshomeservice")
@View(target = "cssnet/identification.jsp")
public class CSSHomeIdentification {

	@InjectCandidato
	protected CandidatoUser candidato;

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	@Inject
	protected IIdentityManager identityManager;

	/**
	 * Session scope keeps the regime chosen on an earlier request until the login form is
	 * submitted.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long regimeCandidaturaId;

	@InjectAuthenticationError
	ControllerException authenticationError;

	@InjectMessages
	Map<String, String> messages;

	@Parameter(id = "_pass", constraints = "required", linkToForm = "login")
	String password;

	@InjectALRATRO
	ISIGESInstance alratro;

	@Parameter(id = "_user", constraints = "required", linkToForm = "login")
	String username;

	/**
	 * Set by redirectionProcess for logged-in users outside the candidate profile and group; read
	 * by the view.
	 */
	boolean warning = false;

	@OnSubmit("login")
	public void autenticacao() throws IdentityManagerException, HibernateException, ALRATROException,
			MissingContextException, RuleGroupException, DataSetException, ConfigurationException {

		// Forwards only when the required username and password passed validation and
		// authentication reported no error; otherwise the page shows getErrorMessage.
		if (!errors.hasErrors() && authenticationError == null) {
			redirectionProcess();
		}
	}

	@Execute
	public void execute() throws IdentityManagerException, HibernateException, ALRATROException, MissingContextException,
			RuleGroupException, DataSetException, ConfigurationException {

		// Runs on every display, so a user who is already logged in is forwarded without
		// submitting the form.
		redirectionProcess();
	}

	public String getErrorMessage() {

		// An authentication error takes precedence over the request's "errordescriptor" attribute.
		if (authenticationError != null) {
			return authenticationError.getMessage();
		}

		Object error = context.getRequest().getAttribute("errordescriptor");

		if (error == null) {
			return null;
		}

		return error.toString();
	}

	public Boolean getIdentityManagerReadOnly() throws IdentityManagerException {

		return identityManager.isReadOnly();
	}

	public String getRegime() {

		String desc = "";

		if (getRegimeCandidaturaId() != null) {

			// Opens and commits its own transaction around the read. Returns "" when no regime is
			// in session or the id is not found.
			alratro.getSession().beginTransaction();
			TableRegCand regime = alratro.getCSS().getTableRegCandDataSet().get(getRegimeCandidaturaId());
			alratro.getSession().getTransaction().commit();

			if (regime != null) {
				desc = regime.getDescRegCand();
			}
		}

		return desc;
	}

	public Long getRegimeCandidaturaId() {

		return regimeCandidaturaId;
	}

	public String getRegistration() {

		return HTTPControllerConfiguration.getInstance().getRegistrationStageID();
	}

	public String getRegistrationStage() throws ConfigurationException {

		// "simple" selects the plain registration stage; any other value, null included, selects
		// the CSS-specific one.
		if ("simple".equals(CSSConfiguration.getInstance().getRegistrationForm())) {
			return "registrationinputstage";
		} else {
			return "cssregistrationinputstage";
		}
	}

	public CandidatoUser getUser() {

		return candidato;
	}

	public boolean isWarning() {

		return warning;
	}

	@SuppressWarnings("unchecked")
	private void redirectionProcess() throws IdentityManagerException, HibernateException, ALRATROException,
			MissingContextException, RuleGroupException, DataSetException, ConfigurationException {

		// Read first because the regime comparison below needs the current application session; it
		// may be null.
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		// Caso esteja logado como Candidato e queira entrar num regime diferente
		// do atual, obrigatoriamente terá de realizar Logout
		if (context.getSession().isLogged() && regimeCandidaturaId != null && candidaturaSession != null
				&& candidaturaSession.getRegimeCandidaturaId() != null
				&& !regimeCandidaturaId.equals(candidaturaSession.getRegimeCandidaturaId())) {
			// The exception is built only to log the user and both regimes at WARN; it is not
			// thrown.
			IContextException businessError = new BusinessException(
					"Entrou com regime diferente do que esta logado! Terminar sessão anterior!")
					.addToExceptionContext(context)
					.addToExceptionContext("User in session", context.getSession().getUser().getID())
					.addToExceptionContext("Regime atual", candidaturaSession.getRegimeCandidaturaId())
					.addToExceptionContext("Regime pedido", regimeCandidaturaId);
			businessError.log(LogLevel.WARN);
			context
					.addResultMessage("warn", messages.get("newRegimeChange"), messages.get("newRegimeChangeBody"),
							true);
			 ((ISessionManager) DIFIoCRegistry.getRegistry().getImplementation(ISessionManager.class)).logOut(context.getSession().getSessionID());
			// After the session manager logout, also clears the user held by the context session.
			context.getSession().setUser(null);
		}

		// Caso o regime escolhido para candidatura não necessite de registo
		// (Candidaturas sem registo)
		if (!context.getSession().isLogged() && regimeCandidaturaId != null) {
			// Only regimes reported as active are considered; an unknown or inactive id leaves the
			// session without a user.
			TableRegCand regimeCand = RegimeCandidaturaActivos.getInstance().getRegimeCandidaturaActivo(
					regimeCandidaturaId);
			if (regimeCand != null) {
				// "S" marks a regime open without registration; the anonymous user set here is
				// then handled by the logged-in block below.
				if ("S".equals(regimeCand.getCandSemRegisto())) {
					context.getSession().setUser(AnonymousUser.user());
				}
			}
		}

		if (context.getSession().isLogged()) {
			// Passing requires either the profile "candidatos" or membership in the "candidatos"
			// group; with neither, the user stays on this page with the warning.
			if (!"candidatos".equals(candidato.getUser().getProfileID())
					&& !candidato.getUser().getGroupIDs().contains("candidatos")) {
				warning = true;
			} else {
				// Fetched again because the user may have changed above, through the logout or the
				// anonymous user.
				candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

				if (regimeCandidaturaId != null) {
					// An unfinished course choice goes to the course wizard, carrying the regime
					// id. A finished choice still being filled in goes to the documents step, and
					// anything else goes to the status page.
					if (!candidaturaSession.candidatoTerminouCandidatura()) {
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("regimecandidaturaid", regimeCandidaturaId);
						context.redirectTo("wizard_escolha_cursos", parameters);
					} else {
						if (candidaturaSession.getCandidaturaEmPreenchimento()) {
							context.redirectTo("wizard_documentos_candidato");
						} else {
							context.redirectTo("estadoCandidatura");
						}
					}
				} else {
					// A logged-in candidate with no regime chosen goes to the home stage.
					context.redirectTo("csshome");
				}
			}
		}
	}
}
