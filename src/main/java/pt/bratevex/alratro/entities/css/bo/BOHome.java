/*
 * Backs a page that lists candidacy courses, filtered by academic year, institution and candidacy
 * regime held as session parameters. On each logged-in execute it calls redirectTo for users
 * outside the docentes and funcionarios groups and fills in a missing year or regime. The AJAX
 * grid and the regime combo then use those filters, and getIsUserDocente picks between a docente
 * path and a staff path. In the docente path, rows are limited to the docente's own jury
 * assignments. In the staff path, the grid goes through course contingents and the regime combo
 * lists every regime.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.config.CSSConfigurationAcessos;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccoesCursoCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.JurisCursos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Cursos de candidatura", service = "boservice")
@View(target = "cssnet/bo/boHome.jsp")
@Callback
public class BOHome {

	@Context
	protected IDIFContext context;
	
	@InjectDocente
	protected DocenteUser docente;
	
	/**
	 * Session scope keeps the chosen year across requests, so the defaults in execute only apply
	 * while the session holds no value.
	 */
	@Parameter(linkToForm="filtros", constraints="required", scope=ParameterScope.SESSION)
	protected String filtroAnoLectivo;
	
	@Parameter(linkToForm="filtros", scope=ParameterScope.SESSION)
	protected Long filtroInstituicao = null;
	
	@Parameter(linkToForm="filtros", constraints="required", scope=ParameterScope.SESSION)
	protected Long filtroRegCandidatura;

	@InjectFuncionario
	protected FuncionarioUser funcionario;
	
	/**
	 * Built lazily by getCSERules and reused for the life of this stage object.
	 */
	CSERules cseRules = null;
	
	@InjectMessages
	Map<String, String> messages;
	
	@InjectALRATRO
	ISIGESInstance alratro;
	
	@Execute
	protected void execute() throws IdentityManagerException, MissingContextException, DataSetException, RuleGroupException, HibernateException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {			

		if (context.getSession().isLogged()) {
			// Matches substrings of the group list's string form, so a group such as
			// "funcionariosAdministrativos" passes because it contains "funcionarios".
			if (!context.getSession().getUser().getGroupIDs().toString().contains("docentes") && !context.getSession().getUser().getGroupIDs().toString().contains("funcionarios")) { 
				context.redirectTo("difhomestage");
			}
			
			// Defaults to the current academic year code from the rules.
			if (filtroAnoLectivo == null) {
				filtroAnoLectivo = getCSERules().getAnoLectivoActual().getResult().getCodeLectivo();
			}
			
			if (filtroRegCandidatura == null) {
				// Non-docentes query all jury assignments unfiltered, so the default regime is
				// that of whichever row comes first.
				Query<JurisCursos> query = alratro.getCSS().getJurisCursosDataSet().query();
				if (getIsUserDocente()) {
					query.addFilter(new Filter(JurisCursos.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
					query.addFilter(new Filter(JurisCursos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
				}
				
				// With no matching row the regime stays null, and the grid then filters on "-1"
				// instead.
				if (query.asList().size() > 0) {
					filtroRegCandidatura = query.asList().get(0).getTableRegCand().getCodeRegCand();
				}
			}
		}
	}
	
	/**
	 * Creates the rules object from alratro on first use and returns the cached one afterwards.
	 */
	public CSERules getCSERules() throws MissingContextException, RuleGroupException {
		if (cseRules == null) {
			cseRules = CSERules.getInstance(alratro);
		}

		return cseRules;
	}

	@OnAJAX("cursosCandidatura")
	public IJSONResponse getCursosCandidatura() throws IdentityManagerException, HibernateException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		
		String[] fields = {
			CursoInstituic.FK().id().CODEINSTITUIC(),
			CursoInstituic.FK().tableInstituic().DESCINSTITUIC(),
			CursoInstituic.FK().id().CODECURSO(),
			CursoInstituic.FK().cursoCand().NAMECURSO(),
		};
		
		JSONResponseDataSetGrid<CursoInstituic> response = new JSONResponseDataSetGrid<CursoInstituic>(alratro.getCSS().getCursoInstituicDataSet(), fields);
		response.setHandleRESTActions(true, true, true, true, null);
		// Distinct keeps a course-institution pair to one row when it is reached through several
		// jury or contingent rows.
		response.setDistinct(true);

		response.addJoin(CursoInstituic.FK().tableInstituic(), JoinType.NORMAL);
		response.addJoin(CursoInstituic.FK().cursoCand(), JoinType.NORMAL);
		
		// Passes the current filters, the messages map, the profile code ("J" for docente, "F"
		// otherwise) and the access configuration to the calculated actions column. That column is
		// excluded from export on the next line.
		response.addCalculatedField("accoesCalc", new AccoesCursoCalc(messages,filtroAnoLectivo, filtroRegCandidatura, getIsUserDocente() ? "J" : "F", CSSConfigurationAcessos.getInstance()));
		response.getFieldsToExcludeFromExport().add("accoesCalc");

		// Only active, public courses appear in either path.
		response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));
		response.addFilter(new Filter(CursoInstituic.FK().cursoCand().PUBLICO(), FilterType.EQUALS, "S"));

		// Docente path: every filter goes through the course's jury assignments.
		if (getIsUserDocente()) {
			if (filtroAnoLectivo != null) {
				response.addFilter(
					new Filter(CursoInstituic.FK().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
			}
			
			if (filtroRegCandidatura != null) {
				response.addFilter(
					new Filter(CursoInstituic.FK().jurisCursoses().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroRegCandidatura.toString()));
			}
			else {
				// Without a regime, the filter uses "-1" rather than leaving the regime
				// unrestricted.
				response.addFilter(
					new Filter(CursoInstituic.FK().jurisCursoses().tableRegCand().CODEREGCAND(), FilterType.EQUALS, "-1"));
			}
			
			// Limits rows to juries of the logged docente, matched by the docente's funcionario
			// code.
			response.addFilter(new Filter(CursoInstituic.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS , docente.getDocente().getCodeFuncionario().toString()));
			response.addFilter(new Filter(CursoInstituic.FK().jurisCursoses().ACTIVO(), FilterType.EQUALS, "S"));
			// Jury period: the course's own dates, or the global configured period when the course has none
			response.addFilter(new Filter(FilterType.SQL,"(({alias}.DT_INICIO IS NOT NULL AND TRUNC(SYSDATE) BETWEEN {alias}.DT_INICIO AND {alias}.DT_FIM) OR\n"
				+ "({alias}.DT_INICIO IS NULL AND \n" 
				+ "0 < (SELECT COUNT(*) FROM CONFIG_CSS CFG WHERE TRUNC(SYSDATE) BETWEEN CFG.DT_INI_JURI AND CFG.DT_FIN_JURI)))"
				, CursoInstituic.FK().jurisCursoses()));
		}
		else {
			
			// Staff path: year and regime are matched through the course's contingents and their
			// regime associations, with no jury or date restriction.
			if (filtroAnoLectivo != null) {
				response.addFilter(new Filter(CursoInstituic.FK().contigCursos().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
			}

			if (filtroRegCandidatura != null) {
				response.addFilter(new Filter(CursoInstituic.FK().contigCursos().tableContigente().assocCtgRegCands().id().CODEREGCAND(), FilterType.EQUALS, filtroRegCandidatura.toString()));
			}
			else {
				response.addFilter(new Filter(CursoInstituic.FK().contigCursos().tableContigente().assocCtgRegCands().id().CODEREGCAND(), FilterType.EQUALS, "-1"));
			}
			
		}
		
		// A selected institution narrows the grid. For example, filtroInstituicao 3 adds
		// CODEINSTITUIC = "3", while -1 adds nothing.
		if (filtroInstituicao != null && !filtroInstituicao.equals(-1L)) {
			response.addFilter(new Filter(CursoInstituic.FK().id().CODEINSTITUIC(), FilterType.EQUALS, filtroInstituicao.toString()));
		}
		
		// Default ordering is by institution code, then by course code.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, CursoInstituic.FK().id().CODEINSTITUIC()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, CursoInstituic.FK().id().CODECURSO()));
		
		return response;
	}
	
	/**
	 * Year options come from the rules' sorted year map, converted directly to options.
	 */
	public List<Option<String>> getFiltroAnosLectivos() throws MissingContextException, DataSetException, RuleGroupException {
		return Option.mapToOptions(ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult());
	}
	
	/**
	 * Lists every institution in query order, since the LinkedHashMap keeps insertion order. The
	 * RuleResult wrapper only hands the same map back to mapToOptions.
	 */
	public List<Option<String>> getFiltroInstituicoes() throws DataSetException {
		Query<TableInstituic> query = alratro.getALRATRO().getTableInstituicDataSet().query();
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableInstituic instituic : query.asList()) {
			map.put(instituic.getCodeInstituic().toString(), instituic.getDescInstituic());
		}
		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, map).getResult());
	}
	
	/**
	 * Feeds the regime combo. Docentes see only regimes of their own juries in the selected year,
	 * and everyone else sees all regimes.
	 */
	@OnAJAX("RegimesCandidatura")
	public IJSONResponse getFiltroRegimesCandidatura() throws MissingContextException, DataSetException, RuleGroupException, HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		
		Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();
		
		if (getIsUserDocente()) {
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
		}
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableRegCand regCand : query.asList()) {
			map.put(regCand.getCodeRegCand().toString(), regCand.getDescRegCand());
		}
		result.setRecords(map);
		
		return result;
	}

	/**
	 * Both conditions must hold. A user in a "docentes" group whose preferences do not mark them
	 * as docente gets the staff path in the grid, the regime combo and the execute defaults.
	 */
	public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {
		return context.getSession().getUser().getGroupIDs().toString().contains("docentes") && NetpaUserPreferences.getUserPreferences(context).isDocente();
	}
}
