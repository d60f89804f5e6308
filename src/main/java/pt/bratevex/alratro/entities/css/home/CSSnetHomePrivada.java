/*
 * Acts as the private home of the application flow. Execute uses request flags and whether the
 * user is logged to choose which application path to open; otherwise the view renders with
 * availability getters and tooltips. For a logged user, it first clears the stored application
 * session and candidate preferences, makes sure the user is in the candidatos group and rebuilds
 * the candidate, so each path starts from fresh state. New course applications, course-unit
 * applications and free courses open for logged users only when their availability check passes.
 * Users who are not logged are sent to regime choice, identification, free course choice or the
 * framework home.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "CSSnetHomePrivada", service = "cssnethomeservice")
@View(target = "cssnet/CSSnetHomePrivada.jsp")
@Callback
public class CSSnetHomePrivada {

	/**
	 * Defaults to true; the course-unit path opens only while this is true.
	 */
	@Parameter(defaultValue="true")
	protected Boolean UCIsAvailable;

	@Context
	protected IDIFContext context;

	@InjectCandidato
	protected CandidatoUser candidato;

	@Parameter
	protected Boolean candidaturaCursoLivre;

	@Parameter
	protected Boolean candidaturaUCI;

	/**
	 * Taken from the IoC registry when the stage is constructed, not injected.
	 */
	protected IIdentityManager identityManager = (IIdentityManager) DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);

	@InjectMessages
	protected Map<String, String> messages;

	@Parameter
	protected Boolean novaCandidatura;

	@InjectALRATRO
	protected ISIGESInstance alratro;

	@Execute
	public void execute() throws  NetpaUserPreferencesException, ConfigurationException, ALRATROException, DataSetException, IdentityManagerException {

		if (context.getSession().isLogged()) {

			NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
			Map<String, Object> parameters = new HashMap<String, Object>();

			RegimeCandidaturaActivos regimeCandidaturaActivos = RegimeCandidaturaActivos.getInstance();

			// The stored application session and the cd_candidato and cd_lectivo preferences are
			// cleared before the candidate session is fetched again below.
			context.getSession().addAttribute("CandidaturaSession", null);
			preferences.getAttributes().put("cd_candidato", null);
			preferences.getAttributes().put("cd_lectivo", null);

			// Logged users outside the candidatos group are added to it and the user is refreshed,
			// so the group check in the identification stage passes on later visits.
			if (!context.getSession().getUser().getGroupIDs().contains("candidatos")) {
				identityManager.addUserToGroup(context.getSession().getUser().getID(), "candidatos");
				context.getSession().getUser().refresh();
			}

			candidato.newUser(context);

			CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

			// associate the user's individual record with the candidate data
			if(StringUtils.isNotBlank(preferences.getCodeIndividuo())){
				// A non-numeric individual code makes Long.valueOf throw NumberFormatException; an
				// unknown code leaves the candidate data unchanged.
				Individuo individuo = Individuo.getInstance(Long.valueOf(preferences.getCodeIndividuo()));
				if(individuo != null){
					candidaturaSession.getCandidatoData().setIndividuo(individuo);
				}
			}

			// Only the first matching flag is handled. A logged user with none of the flags set,
			// or whose chosen path is unavailable, gets no redirect and sees this page.
			if (Boolean.TRUE.equals(novaCandidatura) && context.getSession().isLogged() && getIsCandidaturaCursoPossible()) {

				candidaturaSession.setCandidaturaUCI(false);
				candidaturaSession.resetEscolhaCursos();

				//codigo para so ter um regime de candidatura activo
				if (regimeCandidaturaActivos.getTotalRegimesActivos() == 1) {
					// With exactly one active regime, regime choice is skipped and its code goes
					// straight to course choice. With zero or several, the user picks a regime,
					// with change and novaCandidaturaRedirect set.
					parameters.put("regimecandidaturaid", regimeCandidaturaActivos.getListaCodigoRegimesActivos().get(0));
					context.redirectTo("wizard_escolha_cursos", parameters);
				}
				else {
					
					parameters.put("change", true);
					parameters.put("novaCandidaturaRedirect", true);
					context.redirectTo(EscolhaRegimes.class.getSimpleName(), parameters);
				}
			}	
			else if (Boolean.TRUE.equals(candidaturaUCI) && UCIsAvailable && context.getSession().isLogged() 
					&& getIsCandidaturaUCIPossible()
					&& context.getStageResults().get("cannotEnterWizardCand") == null) {
				
				// Reached only when UCIsAvailable is true, the course-unit path is possible and no
				// cannotEnterWizardCand stage result exists. The regime is then fixed to the
				// configured course-unit regime.
				candidaturaSession.setCandidaturaUCI(true);
				candidaturaSession.resetEscolhaCursos();
				candidaturaSession.setRegimeCandidaturaId(CSSConfiguration.getInstance().getRegimeUCIs());
				context.redirectTo("wizard_escolha_cursos_UCIs");
			}
			else if (Boolean.TRUE.equals(candidaturaCursoLivre) && getIsCandidaturaCursoLivrePossible()) {

				context.redirectTo(EscolhaCursoLivre.class.getSimpleName());
			}
		}
		else if (!context.getSession().isLogged() && Boolean.TRUE.equals(novaCandidatura)) {

			// Users who are not logged are routed by the same flags in the same order; the free
			// course path here opens without its availability check.
			context.redirectTo(EscolhaRegimes.class.getSimpleName());
		}
		else if (!context.getSession().isLogged() && Boolean.TRUE.equals(candidaturaUCI)) {

			Map<String, Object> parameters = new HashMap<String, Object>();

			parameters.put("novaCandidatura" ,true);
			// A course-unit request goes to identification first, passing novaCandidatura.
			context.redirectTo(CSSnetHomeIdentification.class.getSimpleName(), parameters);
		}
		else if (Boolean.TRUE.equals(candidaturaCursoLivre)) {
			context.redirectTo(EscolhaCursoLivre.class.getSimpleName());
		}
		else {
			context.redirectTo("difhomestage");
		}
	}

	public boolean getCandidaturasExistentes() throws NetpaUserPreferencesException, ConfigurationException {

		// True only when preferences exist and list at least one candidate.
		return NetpaUserPreferences.getUserPreferences(context) != null && NetpaUserPreferences.getUserPreferences(context).getListaCandidatos().size() != 0;
	}

	public boolean getIsCandidaturaCursoLivrePossible() throws ConfigurationException, DataSetException {

		boolean result = false;
		Long regimeCursosPorAnoCivil = CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();

		// Free courses are possible only when a regime is configured for them and that regime is
		// found with activo and publico both S.
		if (regimeCursosPorAnoCivil != null) {

			TableRegCand regime = TableRegCand.getDataSetInstance().query().equals("codeRegCand", regimeCursosPorAnoCivil.toString())
					.equals("activo", "S")
					.equals("publico", "S")
					.singleValue();

			if (regime != null) {
				result = true;
			}
		}

		return result;
	}

	public boolean getIsCandidaturaCursoPossible() throws DataSetException, ConfigurationException, ALRATROException {

		return CandidaturaBusiness.getIsCandidaturaCursoPossible(context, true);
	}

	public boolean getIsCandidaturaUCIPossible() throws ConfigurationException, DataSetException, ALRATROException {

		return CandidaturaBusiness.getIsCandidaturaUCIPossible(context, candidato, true);
	}

	public String getTooltipCurso() throws DataSetException, ConfigurationException, ALRATROException{

		// Each tooltip getter returns the tooltipNaoDisponivel message when its path is
		// unavailable, and null otherwise, so no tooltip shows.
		if (!getIsCandidaturaCursoPossible()) {
			return messages.get("tooltipNaoDisponivel");
		}
		else {
			return null;
		}
	}

	public String getTooltipCursoLivre() throws ConfigurationException, DataSetException, ALRATROException{

		if (!getIsCandidaturaCursoLivrePossible()) {
			return messages.get("tooltipNaoDisponivel");
		}
		else {
			return null;
		}
	}

	public String getTooltipUCI() throws ConfigurationException, DataSetException, ALRATROException{

		if (!getIsCandidaturaUCIPossible()) {
			return messages.get("tooltipNaoDisponivel");
		}
		else {
			return null;
		}
	}
}
