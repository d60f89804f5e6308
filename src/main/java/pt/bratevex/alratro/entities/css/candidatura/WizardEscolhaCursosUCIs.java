/*
 * A wizard step lets a candidate pick a UCI course along with its institution, exam location,
 * attendance regime and academic year. On entry it checks that the UCI regime from
 * CSSConfiguration is set and active, then pre-fills the fields from the candidature session;
 * otherwise it warns and redirects to the home stage. AJAX handlers feed the institution combo,
 * filtered by the session's regime and the chosen year, and the exam-location combo. Many getters
 * fetch the session through CandidaturaBusiness.getCandidaturaSession on each call rather than
 * caching it. Submit only records an error when no course was chosen.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseSQLDataSetComboBoxALRATROTranslation;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.home.RegimeCandidaturaActivos;
import pt.bratevex.alratro.model.data.cse.TableLocalexame;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.session.CursoOpcao;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "Escolha de Cursos de UCI",
		service = "candidaturaservice",
		id = "wizard_escolha_cursos_UCIs")
@View(target = "cssnet/WizardEscolhaCursosUCIs.jsp")
@Callback(CallbackType.SAVE_PARAMETERS)
public class WizardEscolhaCursosUCIs extends AbstractCandidaturaStep {
	
	/**
	 * Numeric copy of anoLetivoCandidatura, filled by Long.parseLong in initAnoLetivoCandidatura,
	 * which throws NumberFormatException for a non-numeric year code.
	 */
	@Parameter
	protected Long anoLetivo;
	
	@Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
	protected String anoLetivoCandidatura;
	
	/**
	 * Not a request parameter; it stays null until initAnoLetivoCandidatura builds it, so
	 * getAnoLetivoReadOnly and getListaAnosLetivos need that call first.
	 */
	protected List<String> anosLectivos;
	
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long cursoId;
		
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long instituicId;
	
	@Parameter(scope=ParameterScope.SESSION)
	protected Boolean isRedirect;
	
	@Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
	protected Long localExameId;

	@Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
	protected Long opcao1Instituicao;
	
	@Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
	protected String regimeFrequenciaId;
	
	protected Long regimeUCIs;

	public Long getAnoLetivo() {
		return anoLetivo;
	}
		
	public void setAnoLetivo(Long anoLetivo) {
		this.anoLetivo = anoLetivo;
	}
	
	public boolean getAnoLetivoReadOnly() throws NetpaUserPreferencesException, ALRATROException, ConfigurationException{
		
		// The year is locked when exactly one year is offered, e.g. anosLectivos = ["2023"], or
		// when the candidate already has a candidato record, whatever the list size.
		return (anosLectivos.size() == 1) || (candidato.getCandidato() != null);
	}

	@Override
	public CSSConfiguration getCSSConfiguration() throws ConfigurationException {
		return CSSConfiguration.getInstance();
	}
	
	public Boolean getCandidaturaMultiInstituicao()throws ConfigurationException {
		return CSSConfiguration.getInstance().getCandidaturaMultiInstituicao();
	}
	
	public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException{
		return CandidaturaBusiness.getCandidaturaSession(context, candidato);
	}
	
	@Override
	public boolean getCurrentLanguageIsPT ()  {
		// The comparison ignores case, so a session language of "pt" also counts as Portuguese.
		return "PT".equalsIgnoreCase(context.getSession().getLanguage());
	}
	
	public Long getCursoId() {
		return cursoId;
	}
	
	public void setCursoId(Long cursoId) {
		this.cursoId = cursoId;
	}
	
	public Long getInstituicId(){
		return instituicId;
	}
	
	public void setInstituicId(Long instituicId) {
		this.instituicId = instituicId;
	}
		
	@OnAJAX("instituicoes")	
	public IJSONResponse getInstituicoes() throws HibernateException, ALRATROException, DataSetException, ConfigurationException{
		
		// A non-blank year sent with the AJAX request replaces the bound value, so the combo
		// follows the year picked in the page; a blank value keeps the previous one.
		String temp = (String) context.getRequest().getParameters().get("anoletivocandidatura");
		if(StringUtils.isNotBlank(temp)) {
			anoLetivoCandidatura = temp;
		}
		
		// The regime comes from the candidature session, not from the configured UCI regime used
		// elsewhere in this step.
		Long regimeCand = CandidaturaBusiness.getCandidaturaSession(context, candidato).getRegimeCandidaturaId();
		List<TableInstituic> instituicoes = CandidaturaBusiness.getCandidaturaSession(context, candidato).getInstituicoesAvailableForRegimeCandidatura(regimeCand, anoLetivoCandidatura);
		String list = null;
		// Joins the institution codes with commas, with no leading comma on the first, e.g. codes
		// 3 and 7 give "3,7".
		for (TableInstituic instituicao : instituicoes) {
			if(list == null)
				list = instituicao.getCodeInstituic()+"";
			else
				list+=","+instituicao.getCodeInstituic();
		}
		// With no available institution, list stays null and the handler returns null instead of a
		// combo response.
		if(StringUtils.isNotBlank(list)){
			// Starts from the whole institution dataset shown by "descInstituic", and the IN
			// filter then cuts it to the codes gathered above.
			JSONResponseDataSetComboBox <TableInstituic> response = new JSONResponseDataSetComboBox<TableInstituic>(alratro.getALRATRO().getTableInstituicDataSet(), "descInstituic");
			response.addFilter(new Filter("codeInstituic", FilterType.IN, list));
			return response;
		}else
			return null;
	}
	
	public Boolean getIsCandidato() throws IdentityManagerException{
		
		Boolean result = false;
		
		if (candidato.getUser() != null)
		{
			result = candidato.getUser().getGroupIDs().contains("candidatos");			
		}
		
		return result;
	}
	
	public Boolean getIsEscolhaLocalExameAvailable() throws ConfigurationException {
		
		return getCSSConfiguration().getEscolhaLocalExame();		
	}
	
	public List<Option<String>> getListaAnosLetivos() {
		
		List<Option<String>> result = new ArrayList<Option<String>>();
		
		for (String ano : anosLectivos) {
			result.add(new Option<String>(ano, ALRATROStoredProcedures.getAnoLectivoDescription(ano)));
		}
		
		return result;
	}
	
	@OnAJAX("locaisexame")
	public IJSONResponse getLocaisExame(IDIFContext context) throws HibernateException, ALRATROException {
		
		// Fixed SQL with no request input; the column aliases match the codeLocal and descLocal
		// names passed to the combo response below.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CD_LOCAL AS codeLocal,\n");
		sql.append("       DS_LOCAL AS descLocal\n");
		sql.append("FROM   TBLOCALEXAME\n");
		sql.append("WHERE  CD_ACTIVO = 'S'\n");
		sql.append("AND    PUBLICO   = 'S'\n");
		
		// The session language is passed so the response can translate the location descriptions.
		JSONResponseSQLDataSetComboBoxALRATROTranslation<TableLocalexame> resp =
				new JSONResponseSQLDataSetComboBoxALRATROTranslation<TableLocalexame>(
						alratro.getSession(), sql.toString(), TableLocalexame.class, "codeLocal", "descLocal", context.getSession().getLanguage());
		
		return resp;
	}
	
	public String getNavigationURLToStepEscolhacursosUCIs() throws ConfigurationException{

		// Points to the step id "wizard_escolha_UCIs", which differs from this stage's own id.
		return getWizardDefinition().getNavigationURLToStep("wizard_escolha_UCIs");
	}
	
	/**
	 * Return the number of options allowed by candidate
	 * 
	 * @return
	 * @throws HibernateException 
	 * @throws ALRATROException 
	 * @throws ConfigurationException 
	 */
	public Long getNumeroOpcoesCurso() throws HibernateException, ALRATROException, ConfigurationException {

		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		return candidaturaSession.getMaxOpcoes();
	}
	
	/**
	 * Returns a list of fields to be used int he Ajax managing of the courses combo boxes
	 * 
	 * @return the ids in a comma separated manner
	 * @throws HibernateException 
	 * @throws ALRATROException 
	 * @throws ConfigurationException 
	 */
	public String getOpcoesInstituicoesComboFields() throws HibernateException, ALRATROException, ConfigurationException {
		// For a maximum of 2 options this builds "opcao1Instituicao,opcao2Instituicao"; for 0 it
		// stays empty. getNumeroOpcoesCurso, and so the session lookup, runs again on every loop
		// test.
		String idsCombo = "";
		for(int i = 1; i <= getNumeroOpcoesCurso(); i++)
			idsCombo += "opcao"+i+"Instituicao,";
		// Removes the trailing comma left by the last iteration.
		if(idsCombo.endsWith(","))
			idsCombo = idsCombo.substring(0,idsCombo.length()-1);
		return idsCombo;
	}
	
	public boolean getPermiteMultiCandCursoCandidato() throws DataSetException{
		
		// Only an exact uppercase "S" enables multiple candidatures per course.
		return ("S".equals(ALRATROConfigs.getConfigCSS().getPermiteMultiCandCurso()));
	}
	
	public Long getRegimeUCIs() {
		return regimeUCIs;
	}
	
	public void setRegimeUCIs(Long regimeUCIs) {
		this.regimeUCIs = regimeUCIs;
	}
	
	private void initAnoLetivoCandidatura() throws ALRATROException, ConfigurationException, DataSetException {
		
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		
		anosLectivos = new ArrayList<String>();
		
		List<PeriodosCandidatura> periodos = RegimeCandidaturaActivos.getInstance().getCacheLista();
		
		Long regCand = CSSConfiguration.getInstance().getRegimeUCIs();
		
		// When the candidate already has a year on record, it goes first in the list and becomes
		// the selected year.
		if (candidaturaSession != null && candidaturaSession.getCandidatoData() != null && 
				candidaturaSession.getCandidatoData().getTableLectivo() != null){
			// Anos letivos das ultimas candidaturas do candidato
			anoLetivoCandidatura = candidaturaSession.getCandidatoData().getTableLectivo().getCodeLectivo();
			anosLectivos.add(anoLetivoCandidatura);
			anoLetivo = Long.parseLong(anoLetivoCandidatura);
		}
		
		// Anos letivos com periodos de candidatura abertos
		for (PeriodosCandidatura periodo : periodos) {
			// Only periods of the configured UCI regime count.
			if (periodo.getTableRegCand().getCodeRegCand().equals(regCand)) {
				// A year is added once, and only if the regime and the period's institution offer
				// at least one course for it; two open periods for 2023 at different institutions
				// still add 2023 once.
				if (!anosLectivos.contains(periodo.getTableLectivo().getCodeLectivo()) &&
						CandidaturaBusiness.getListaCursosCandidatura(periodo.getTableLectivo().getCodeLectivo(), regCand, periodo.getTableInstituic().getCodeInstituic(), null).size() > 0) {
					anosLectivos.add(periodo.getTableLectivo().getCodeLectivo());
				}
			}
		}
		// A single offered year is selected automatically, even when the candidate has no year on
		// record.
		if (anosLectivos.size() == 1) {
			anoLetivoCandidatura = anosLectivos.get(0);
			anoLetivo = Long.parseLong(anoLetivoCandidatura);
		}
	}
	
	public void initParamsEscolhaCursosUCI() throws DataSetException, ConfigurationException, ALRATROException {
		
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		
		// Inicializar o ano letivo da candidatura
		this.initAnoLetivoCandidatura();
		
		// Drops any error already held for the year field once the year has been set here.
		errors.discardErrors("anoletivocandidatura");

		// The first chosen course flagged as UCI wins because of the break; with a single
		// institution the session's institution is used and opcao1Instituicao is left as it was.
		if(candidaturaSession.getCursosOpcao() != null && !candidaturaSession.getCursosOpcao().isEmpty()) {
			for (CursoOpcao curso : candidaturaSession.getCursosOpcao()) {
				if(curso.getCursoUci()){
					if(candidaturaSession.getInstituicaoUnica()){
						this.instituicId = candidaturaSession.getInstituicao().getCodeInstituic();
					}else{
						this.instituicId = curso.getCodeInstituicao();
						this.opcao1Instituicao = this.instituicId;
					}	
					this.cursoId = curso.getCodeCurso();
					break;
				}
			}			
		}else if(candidaturaSession.getInstituicaoUnica()){
			this.instituicId = candidaturaSession.getInstituicao().getCodeInstituic();
		}
	}

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		
		/* Load user preferences */
		NetpaUserPreferences.getUserPreferences(this.context);
		
		// An empty parameter map is passed with each redirect below.
		Map<String,Object> parameters = new HashMap<String, Object>();
		
		// Both the regime must be configured and RegimeCandidaturaActivos must report it active; a
		// missing regime skips the activity check.
		if ((CSSConfiguration.getInstance().getRegimeUCIs() != null) && 
				RegimeCandidaturaActivos.getInstance().isRegimeCandidaturaActive(CSSConfiguration.getInstance().getRegimeUCIs())){
			
			this.initParamsEscolhaCursosUCI();
			
			// Even when the regime is active, the step is left if CandidaturaBusiness reports no
			// UCIs available for this candidate.
			if (!CandidaturaBusiness.checkUCIsAvailable(context, candidato)) {
				this.context.addResultMessage("warn", messages.get("alerta"), messages.get("UCIsNaoDisponiveis"), true);
				this.context.redirectTo("difhomestage", parameters);
			}
		} else {
			this.context.addResultMessage("warn", messages.get("alerta"), messages.get("candidaturasUCINaoDisponiveis"), true);
			this.context.redirectTo("difhomestage", parameters);
		}

		// Runs in every case: redirectTo only records the redirect on the context and does not end
		// this method.
		return super.wizardStepEnter(context, currentStep);
	}

	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		
		// A missing course is the only check made here; any other values submitted are not checked
		// in this method.
		if (cursoId == null) {
			// No course chosen: register a parameter error and warn the user
			ParameterError parameterError = new ParameterError(messages.get("escolhaCursoTitle"), ParameterErrorType.OTHER);

			// Fields are pre-filled again so the step shows the candidate's current data alongside
			// the error.
			this.initParamsEscolhaCursosUCI();

			try {
				// The error is registered under "hiddenParam", not under cursoId; a
				// ParameterException is printed and the method still returns normally.
				this.errors.addParameterError("hiddenParam", parameterError);
				context.addResultMessage("warn", messages.get("escolhaCursoTitle"), messages.get("escolhaCursoBody"), true, true);
			} catch (ParameterException e) {
				e.printStackTrace();
			}
		}
		
		// Returns null whether or not a course was chosen.
		return null;
	}
	
}
