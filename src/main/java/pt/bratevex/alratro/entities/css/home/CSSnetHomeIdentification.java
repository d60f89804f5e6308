/*
 * Serves the public entry and login page of the application flow and decides where a visitor goes
 * next. The plain execute and the login form submit both run the same redirect routine. The submit
 * runs it only when the form has no parameter errors and authentication did not fail. That routine
 * first logs out a session whose stored regime differs from the requested one, then may sign in an
 * anonymous user for regimes that allow applying without registration, and finally routes logged
 * users by profile and application state. Getters give the view the regime description, error
 * text, language flag and registration stage id.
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
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.log.LogLevel;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.AnonymousUser;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Candidaturas Online", service = "cssnethomeservice")
@View(target = "cssnet/identification.jsp")
public class CSSnetHomeIdentification {


	@InjectCandidato
	protected CandidatoUser candidato;

	/**
	 * Requests the course-unit path; it defaults to false, and when true a logged candidate is
	 * sent to the private home.
	 */
	@Parameter(defaultValue="false")
	protected Boolean candidaturaUCI;

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	@Inject
	protected IIdentityManager identityManager;

	/**
	 * Session-scoped, so the requested regime persists between requests and can be compared with
	 * the regime held by the candidate session.
	 */
	@Parameter(scope=ParameterScope.SESSION)
	protected Long regimeCandidaturaId;

	/**
	 * Set when login failed; a non-null value blocks redirection on submit and supplies the error
	 * message.
	 */
	@InjectAuthenticationError
	ControllerException authenticationError;

	@InjectMessages
	Map<String, String> messages;

	boolean novaCandidatura = false;

	/**
	 * Login credentials bound to the login form; both are required, so a missing value shows up in
	 * errors.
	 */
	@Parameter(id = "_pass", constraints = "required", linkToForm = "login")
	String password;

	@InjectALRATRO
	ISIGESInstance alratro;

	@Parameter(id = "_user", constraints = "required", linkToForm = "login")
	String username;

	boolean warning = false;

	@OnSubmit("login")
	public void autenticacao() throws IdentityManagerException, HibernateException, ALRATROException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {	
		if(!errors.hasErrors()){
			if(authenticationError == null){
				redirectionProcess();
			}
		}
	}

	@Execute
	public void execute() throws IdentityManagerException, HibernateException, ALRATROException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {
		redirectionProcess();
	}

	public boolean getCurrentLanguageIsPT() {
		// The comparison ignores case, so pt and PT both count.
		return "PT".equalsIgnoreCase(context.getSession().getLanguage());
	}

	public String getErrorMessage() {
		if (authenticationError != null) {
			return authenticationError.getMessage();
		}
		// Without an authentication error, this falls back to an errordescriptor request attribute
		// and returns null when neither exists.
		Object error = context.getRequest().getAttribute("errordescriptor");
		if ( error == null ) {
			return null;
		}

		return error.toString();
	}

	public Boolean getIdentityManagerReadOnly() throws IdentityManagerException {
		return identityManager.isReadOnly();
	}

	public String getRegime() throws  DataSetException {
		String desc = "";

		// Returns an empty string when no regime is selected or none is found for the id.
		if (getRegimeCandidaturaId() != null) {
			// The dataset lookup runs inside its own transaction, which is committed right after
			// the read.
			alratro.getSession().beginTransaction();
			TableRegCand regime = alratro.getCSS().getTableRegCandDataSet().get(getRegimeCandidaturaId());
			alratro.getSession().getTransaction().commit();
			if (regime != null) {
				if (getCurrentLanguageIsPT()) {
					desc = regime.getDescRegCand();
				}
				else {
					// For other languages, the English description comes from a database
					// translation function. The id is written into the query text, and the query
					// uses the Oracle dialect.
					StringBuffer sql = new StringBuffer();
					sql.append("select manu_alratro.devolve_traducao('CSS', 'T_TBREG_CAND', 'DS_REG_CAND', 'EN', cd_reg_cand, null, null, null, null) descricao\n");
					sql.append("from   tbreg_cand\n");
					sql.append("where  cd_reg_cand in ("+getRegimeCandidaturaId()+")\n");
					SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
					desc = ((GenericBeanAttributes) ds.query().singleValue()).getAttributeAsString("descricao");
				}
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
		// The value simple picks the generic registration stage id. Any other value, including
		// null, picks cssregistrationinputstage.
		if ("simple".equals(CSSConfiguration.getInstance().getRegistrationForm())){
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

	private void redirectionProcess() throws IdentityManagerException, HibernateException, ALRATROException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		// Step one: a logged user who asks for a different regime than the candidate session holds
		// is logged out, and a warning is both logged and shown. A matching or missing regime
		// leaves the session alone.
		if (context.getSession().isLogged() && regimeCandidaturaId != null 
				&& candidaturaSession != null
				&& candidaturaSession.getRegimeCandidaturaId() != null) {
			if (!regimeCandidaturaId.equals(candidaturaSession.getRegimeCandidaturaId())) {
				IContextException businessError = new BusinessException("Entrou com regime diferente do que esta logado! Terminar sessão anterior!")
						.addToExceptionContext(context)
						.addToExceptionContext("User in session", context.getSession().getUser().getID())
						.addToExceptionContext("Regime atual", candidaturaSession.getRegimeCandidaturaId())
						.addToExceptionContext("Regime pedido", regimeCandidaturaId);
				businessError.log(LogLevel.WARN);

				context.addResultMessage("warn", messages.get("newRegimeChange"), messages.get("newRegimeChangeBody"), true);

				//fazer logout do user atual
				ISessionManager sessionManager = (ISessionManager) DIFIoCRegistry.getRegistry().getImplementation(ISessionManager.class);
				sessionManager.logOut(context.getSession().getSessionID());
				// The session user is cleared as well, so the later steps run for the requested
				// regime without the old user.
				context.getSession().setUser(null);
			}
		}

		if (!context.getSession().isLogged() && regimeCandidaturaId != null) {

			// Step two: for an active regime flagged S for applying without registration, the
			// session gets the anonymous user. An inactive or unknown regime leaves a visitor who
			// is not logged on this page.
			TableRegCand regimeCand = RegimeCandidaturaActivos.getInstance().getRegimeCandidaturaActivo(regimeCandidaturaId);

			if (regimeCand != null) {
				if ("S".equals(regimeCand.getCandSemRegisto())) {
					context.getSession().setUser(AnonymousUser.user());
				}	
			}

		}

		if (context.getSession().isLogged()) {
			// Step three: a logged user counts as a candidate when either the profile or a group
			// is candidatos. Other users are sent to the private home with novaCandidatura set,
			// where they are added to that group.
			if (!"candidatos".equals(candidato.getUser().getProfileID()) && 
					!candidato.getUser().getGroupIDs().contains("candidatos") ){
				novaCandidatura = true;

				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("novaCandidatura", true);
				context.redirectTo(CSSnetHomePrivada.class.getSimpleName(), parameters);
			}
			else {

				// Read again because the earlier steps may have replaced the session user.
				candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

				// Routing order is the course-unit path first, then the requested regime, and
				// otherwise the cssnethome stage.
				if (candidaturaUCI) {

					context.redirectTo(CSSnetHomePrivada.class.getSimpleName());
				}
				else if (regimeCandidaturaId != null) {

					// An unfinished application goes to course choice with the regime id. A
					// finished one still being filled goes to documents, and any other goes to the
					// application status page.
					if (!candidaturaSession.isCandidatoTerminouCandidatura()) {
						Map<String, Object> parameters = new HashMap<String, Object>();

						parameters.put("regimecandidaturaid", regimeCandidaturaId);
						context.redirectTo("wizard_escolha_cursos", parameters);
					}
					else if (candidaturaSession.getCandidaturaEmPreenchimento()) {
						context.redirectTo("wizard_documentos_candidato");
					}
					else {
						context.redirectTo("estadoCandidatura");
					}		
				}
				else {

					context.redirectTo("cssnethome");
				}
			}
		}
	}

}
