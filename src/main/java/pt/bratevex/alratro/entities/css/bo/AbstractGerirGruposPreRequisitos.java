/*
 * Backs a back-office stage for the pre-requisite groups of candidate applications. execute checks
 * the logged user's role and defaults the academic-year filter to the current year. For teacher
 * users it also builds comma-separated course codes (cursosJuri) and group codes (gruposJuri) from
 * the teacher's active jury assignments. The filter fields and those lists then drive the view
 * getters, which query the CSS and ALRATRO data sets. The AJAX handlers return code-to-description
 * maps for combo boxes. execute should run before getters that read filtroAnoLectivo, curso or
 * cursosJuri.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.AssocGrupoCurso;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.JurisCursos;
import pt.bratevex.alratro.model.data.css.TableAcesso;
import pt.bratevex.alratro.model.data.css.TableGrupoPr;
import pt.bratevex.alratro.model.data.css.TablePreRequisitos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableStatusPr;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class AbstractGerirGruposPreRequisitos {

	/**
	 * Status codes for TableStatusPr rows; the apto and não apto codes are the keys passed to the
	 * status data set's get by the cached lookups further down.
	 */
	public static final String ESTADO_PRE_REQ_APTO = "2";

	public static final String ESTADO_PRE_REQ_A_PAGAMENTO = "4";

	public static final String ESTADO_PRE_REQ_NAO_APTO = "3";

	/**
	 * Static, so the first loaded value is shared by every instance and every ALRATRO instance.
	 */
	private static TableStatusPr estadoAptoPreRequisito = null;

	/**
	 * Filled on the first call to getEstadoNaoAptoPreRequisito and shared in the same way as
	 * estadoAptoPreRequisito.
	 */
	private static TableStatusPr estadoNaoAptoPreRequisito = null;

	/**
	 * Group whose pre-requisites are listed; getDescGrupo and getPreRequisitosGrupo call toString
	 * on it, so it must be set before either runs.
	 */
	@Parameter public Long codeGrupo;

	@Context protected IDIFContext context;

	/**
	 * For teachers, execute overwrites any incoming value with the teacher's jury course codes,
	 * e.g. "10,20", or "-1" when there are none.
	 */
	@Parameter protected String cursosJuri;

	@InjectDocente protected DocenteUser docente;

	/**
	 * When absent, execute sets it to the current academic year code, so later getters can use it
	 * without a null check.
	 */
	@Parameter(linkToForm = "filtros", preventSQLInjection = true) protected String filtroAnoLectivo;

	@Parameter protected Long filtroCurso;

	@Parameter protected Long filtroEdicao;

	@Parameter(linkToForm = "filtros") protected Long filtroFase;

	@Parameter(linkToForm = "filtros") protected Long filtroInstituicao;

	@Parameter(linkToForm = "filtros") protected String filtroNome;

	@Parameter(linkToForm = "filtros") protected Long filtroRegCandidatura;

	/**
	 * Comma-separated group codes linked to any course in cursosJuri; empty when no group matches.
	 */
	@Parameter protected String gruposJuri;

	/**
	 * Cache for getPreRequisitosGrupo; once filled, later filter changes on the same instance are
	 * not reflected.
	 */
	protected List<TablePreRequisitos> listaPreRequisitosGrupo = null;

	CSERules cseRules = null;

	@InjectMessages Map<String, String> messages;

	@InjectALRATRO ISIGESInstance alratro;

	/**
	 * Loaded by execute only when filtroCurso is set and access is still valid; getDescFiltroCurso
	 * reads it.
	 */
	private CursoCand curso;

	// Variavel utilizada para manter o estado do documente à data quanto à sua
	// permissão para alterar dados dos graus ou cursos.
	private Boolean juriPodeAlterarDados = true;

	public AbstractGerirGruposPreRequisitos() {

	}

	public void execute() throws DataSetException, IdentityManagerException, HibernateException,
		NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, MissingContextException,
		RuleGroupException, ConfigurationException {
		// Nothing is computed for anonymous sessions, so all the stage results below are then
		// missing.
		if (context.getSession().isLogged()) {
			Boolean validAccess = true;
			// Users who are neither teacher nor staff are redirected; validAccess false also stops
			// the course lookup further down.
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente()
				&& !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
				validAccess = false;
				DEMRegistryImpl.getStages();
				context.redirectTo("gerirgruposprerequisitos");
			}
			// Recorded before the default is applied, so the form shows only when the year was not
			// supplied by the request.
			context.addStageResult("showFilterForm", filtroAnoLectivo == null);
			if (filtroAnoLectivo == null) {
				filtroAnoLectivo = ((TableLectivo) getCSERules().getAnoLectivoActual().getResult()).getCodeLectivo();
			}
			// Still null here means the rules returned no current year, so there is nothing to
			// filter by and the user is sent home.
			if (validAccess && filtroAnoLectivo == null) {
				validAccess = false;
				context.redirectTo("boHome");
			}
			if (getIsUserDocente()) {
				// Collects the distinct course codes the logged teacher sits on a jury for,
				// narrowed by the same filters the page shows.
				Query<JurisCursos> query = alratro.getCSS().getJurisCursosDataSet().query();
				query.addField(JurisCursos.FK().cursoInstituic().cursoCand().CODECURSO());
				query.setDistinctEntities(true);
				if (filtroAnoLectivo != null) {
					query.addFilter(
						new Filter(JurisCursos.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
				}
				// -1 is the "all institutions" choice, so no institution filter is added for it.
				if (filtroInstituicao != null && filtroInstituicao != -1L) {
					query.addFilter(new Filter(JurisCursos.FK().cursoInstituic().tableInstituic().CODEINSTITUIC(),
						FilterType.EQUALS, filtroInstituicao.toString()));
				}
				if (filtroCurso != null) {
					query.addFilter(new Filter(JurisCursos.FK().cursoInstituic().cursoCand().CODECURSO(),
						FilterType.EQUALS, filtroCurso.toString()));
				}
				if (filtroRegCandidatura != null) {
					query.addFilter(new Filter(JurisCursos.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS,
						filtroRegCandidatura.toString()));
				}
				query.addFilter(new Filter("activo", FilterType.EQUALS, "S"));
				query.addFilter(new Filter(JurisCursos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS,
					docente.getDocente().getCodeFuncionario().toString()));
				// Keeps a jury row if today lies within its own dt_inicio..dt_fim window, or, when
				// it has no start date, if any config_css row has a jury period covering today.
				query.addFilter(new Filter(FilterType.SQL,
					"((dt_inicio is not null and trunc(sysdate) between dt_inicio and dt_fim) or\n"
						+ "(dt_inicio is null and\n"
						+ "0 < (select count(*) from config_css cfg where trunc(sysdate) between cfg.dt_ini_juri and cfg.dt_fin_juri)))"));
				cursosJuri = "";
				Boolean podeAlterarDados = false;
				// Example: rows for course 10 with altDados "N" and course 20 with "S" give
				// "10,20," and podeAlterarDados true; once true it stays true for the remaining
				// rows.
				for (JurisCursos jurisCurso : query.asList()) {
					cursosJuri += jurisCurso.getCursoInstituic().getId().getCodeCurso() + ",";
					if (!podeAlterarDados) {
						podeAlterarDados = "S".equals(jurisCurso.getAltDados());
					}
				}
				juriPodeAlterarDados = podeAlterarDados;

				// Drops the trailing comma left by the loop, so "10,20," becomes "10,20".
				if (StringUtils.isNotEmpty(cursosJuri)) {
					cursosJuri = cursosJuri.substring(0, cursosJuri.length() - 1);
				}

				// Finds the distinct groups associated with any of the jury courses.
				Query<AssocGrupoCurso> queryGruposJuri = alratro.getCSS().getAssocGrupoCursoDataSet().query();
				queryGruposJuri.setDistinct(true);
				queryGruposJuri.addField(AssocGrupoCurso.FK().id().CODEGRUPO());
				// An empty list is replaced with "-1" so the IN filter always receives a value;
				// that same "-1" is later published and reused by getPreRequisitosGrupo.
				if (StringUtils.isBlank(cursosJuri)) {
					cursosJuri = "-1";
				}
				queryGruposJuri.addFilter(new Filter(AssocGrupoCurso.FK().id().CODECURSO(), FilterType.IN, cursosJuri));
				gruposJuri = "";
				for (AssocGrupoCurso assocGrupoCurso : queryGruposJuri.asList()) {
					gruposJuri += assocGrupoCurso.getId().getCodeGrupo() + ",";
				}
				if (StringUtils.isNotEmpty(gruposJuri)) {
					gruposJuri = gruposJuri.substring(0, gruposJuri.length() - 1);
				}

				context.addStageResult("gruposJuri", gruposJuri);
				context.addStageResult("cursosJuri", cursosJuri);

				// count runs the same filtered jury query, so zero means the teacher has no active
				// jury for these filters; a warning is queued and access is refused.
				if (query.count() == 0) {
					context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"),
						messages.get("avisoAcessoDocente"), true);
					validAccess = false;
					context.redirectTo("bohome");
				}
			}
			// singleValue expects exactly one course row for the code.
			if (validAccess && filtroCurso != null) {
				curso = alratro.getCSS().getCursoCandDataSet().query()
					.equals("codeCurso", filtroCurso.toString()).singleValue();
			}
			// Publishes only the filters that have values, so the view can tell set filters from
			// unset ones.
			if (filtroAnoLectivo != null) {
				context.addStageResult("filtroAnoLectivo", filtroAnoLectivo);
			}
			if (filtroRegCandidatura != null) {
				context.addStageResult("filtroRegCandidatura", filtroRegCandidatura);
			}
			if (filtroInstituicao != null) {
				context.addStageResult("filtroInstituicao", filtroInstituicao);
			}
			if (filtroCurso != null) {
				context.addStageResult("filtroCurso", filtroCurso);
			}
		}

	}

	/**
	 * Lazily created once per instance and reused by later calls.
	 */
	public CSERules getCSERules() throws MissingContextException, RuleGroupException {
		if (cseRules == null) {
			cseRules = CSERules.getInstance(alratro);
		}
		return cseRules;
	}

	/**
	 * Resolved through a stored procedure from the year code set or defaulted by execute.
	 */
	public String getDescFiltroAnoLectivo() {
		return ALRATROStoredProcedures.getAnoLectivoDescription(filtroAnoLectivo);
	}

	/**
	 * Needs curso loaded by execute; the result reads like "Name (123)".
	 */
	public String getDescFiltroCurso() throws DataSetException {
		return curso.getNameCurso() + " (" + curso.getCodeCurso().toString() + ")";
	}

	/**
	 * Requires filtroInstituicao to be non-null; a -1 value is looked up like any other code.
	 */
	public String getDescFiltroInstituicao() throws DataSetException {
		return ((TableInstituic) alratro.getALRATRO().getTableInstituicDataSet().query()
			.equals("codeInstituic", filtroInstituicao.toString()).singleValue()).getDescInstituic();
	}

	public String getDescFiltroRegimeCandidatura() throws DataSetException {
		return ((TableRegCand) alratro.getCSS().getTableRegCandDataSet().query()
			.equals("codeRegCand", filtroRegCandidatura.toString()).singleValue()).getDescRegCand();
	}

	/**
	 * Looks up the group by primary key and formats it as "description (code)".
	 */
	public String getDescGrupo() throws DataSetException {
		TableGrupoPr tbGrupoPr = alratro.getCSS().getTableGrupoPrDataSet().get(codeGrupo.toString());
		return tbGrupoPr.getDescGrupoPr() + " (" + tbGrupoPr.getCodeGrupoPr() + ")";
	}

	/**
	 * After the first call the alratroInstance argument is ignored and the cached static value is
	 * returned.
	 */
	public TableStatusPr getEstadoAptoPreRequisito(ISIGESInstance alratroInstance) throws DataSetException {
		if (estadoAptoPreRequisito == null) {
			estadoAptoPreRequisito = alratroInstance.getCSS().getTableStatusPrDataSet().get(ESTADO_PRE_REQ_APTO);
		}
		return estadoAptoPreRequisito;
	}

	/**
	 * Like the apto lookup, the argument is used only on the first call; later calls return the
	 * cached row.
	 */
	protected TableStatusPr getEstadoNaoAptoPreRequisito(ISIGESInstance alratroInstance) throws DataSetException {
		if (estadoNaoAptoPreRequisito == null) {
			estadoNaoAptoPreRequisito = alratroInstance.getCSS().getTableStatusPrDataSet().get(ESTADO_PRE_REQ_NAO_APTO);
		}
		return estadoNaoAptoPreRequisito;
	}

	/**
	 * Lists every pre-requisite status; the LinkedHashMap keeps the query's row order in the combo
	 * box.
	 */
	@OnAJAX("estadosPreReq")
	public IJSONResponse getEstadoPreRequisitos() throws DataSetException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		Query<TableStatusPr> query = alratro.getCSS().getTableStatusPrDataSet().query();
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableStatusPr status : query.asList()) {
			map.put(status.getCodeStatusPr().toString(), status.getDescStatusPr());
		}
		result.setRecords(map);
		return result;
	}

	/**
	 * Fetches only the code and description columns, made distinct so each phase appears once.
	 */
	@OnAJAX("fases")
	public IJSONResponse getFases() throws DataSetException, HibernateException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		Query<TableAcesso> query = alratro.getCSS().getTableAcessoDataSet().query();
		query.setDistinct(true);
		query.addField("codeAcesso");
		query.addField("descAcesso");

		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableAcesso fase : query.asList()) {
			map.put(fase.getCodeAcesso().toString(), fase.getDescAcesso());
		}
		result.setRecords(map);
		return result;

	}

	/**
	 * Only institutions flagged public are offered; the map is wrapped in a successful RuleResult
	 * and read back out before being turned into options.
	 */
	public List<Option<String>> getFiltroInstituicoes() throws DataSetException {
		Query<TableInstituic> query = alratro.getALRATRO().getTableInstituicDataSet().query();
		query.equals("codePublico", "S");

		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableInstituic instituic : query.asList()) {
			map.put(instituic.getCodeInstituic().toString(), instituic.getDescInstituic());
		}
		return Option.mapToOptions((Map<String, String>) new RuleResult<Map<String, String>>(true, map).getResult());
	}

	/**
	 * Offers public, active regimes; for teachers it further keeps only regimes with a jury
	 * assignment for the selected year and this teacher.
	 */
	public List<Option<String>> getFiltroRegimesCandidatura() throws DataSetException, HibernateException,
		IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException,
		ConfigurationException {
		Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();

		query.equals("publico", "S");
		query.equals("activo", "S");

		if (getIsUserDocente()) {
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(),
				FilterType.EQUALS, filtroAnoLectivo));

			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(),
				FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
		}

		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableRegCand regCand : query.asList()) {
			map.put(regCand.getCodeRegCand().toString(), regCand.getDescRegCand());
		}
		return Option.mapToOptions((Map<String, String>) new RuleResult<Map<String, String>>(true, map).getResult());
	}

	/**
	 * Reads the role from the user preferences on each call, with no caching.
	 */
	public Boolean getIsUserDocente() throws NetpaUserPreferencesException, ConfigurationException {
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	/**
	 * Inverse of the flag set in execute; it stays false for non-teachers because the field starts
	 * as true.
	 */
	public Boolean getJuriNaoPodeAlterarDados() {
		return !juriPodeAlterarDados;
	}

	public List<TablePreRequisitos> getPreRequisitosGrupo() throws DataSetException, HibernateException,
		NetpaUserPreferencesException, ConfigurationException {
		// Built only on the first call; subsequent calls return the same list.
		if (listaPreRequisitosGrupo == null) {
			Query<TablePreRequisitos> queryPreReqGrupo = alratro.getCSS().getTablePreRequisitosDataSet().query();
			queryPreReqGrupo.setDistinct(true);
			queryPreReqGrupo.addField("codePreReq");
			queryPreReqGrupo.addField("descricao");
			queryPreReqGrupo.addField("descPreReq");
			queryPreReqGrupo.addField("permiteNota");

			queryPreReqGrupo.addFilter(new Filter(TablePreRequisitos.FK().assocPreReqGrupos().id().CODEGRUPO(),
				FilterType.EQUALS, codeGrupo.toString()));

			// Keeps pre-requisites whose group belongs to a regime with an application period in
			// the selected year; filtroAnoLectivo must be non-null here.
			queryPreReqGrupo.addFilter(new Filter(
				TablePreRequisitos.FK().assocPreReqGrupos().tableGrupoPr().assocGrupoRegCands().tableRegCand()
					.periodosCandidaturas().tableLectivo().CODELECTIVO(), FilterType.EQUALS,
				filtroAnoLectivo.toString()));

			// Only pre-requisites that accept a grade are listed.
			queryPreReqGrupo.addFilter(new Filter("permiteNota", FilterType.EQUALS, "S"));
			if (filtroCurso != null) {
				queryPreReqGrupo
					.addFilter(new Filter(TablePreRequisitos.FK().assocPreReqGrupos().tableGrupoPr().assocGrupoCursos()
						.cursoCand().CODECURSO(), FilterType.EQUALS, filtroCurso.toString()));
			}
			// As in execute, -1 means every institution and adds no filter.
			if (filtroInstituicao != null && filtroInstituicao != -1) {
				queryPreReqGrupo
					.addFilter(new Filter(TablePreRequisitos.FK().assocPreReqGrupos().tableGrupoPr().assocGrupoCursos()
						.cursoCand().cursoInstituics().id().CODEINSTITUIC(), FilterType.EQUALS,
						filtroInstituicao.toString()));
			}
			if (filtroRegCandidatura != null) {
				queryPreReqGrupo.addFilter(new Filter(TablePreRequisitos.FK().assocPreReqGrupos().tableGrupoPr()
					.assocGrupoRegCands().tableRegCand().CODEREGCAND(), FilterType.EQUALS,
					filtroRegCandidatura.toString()));
			}
			// Restricts teachers to groups whose regimes have juries on their courses, reusing the
			// cursosJuri list built by execute.
			if (getIsUserDocente()) {
				queryPreReqGrupo.addFilter(new Filter(
					TablePreRequisitos.FK().assocPreReqGrupos().tableGrupoPr().assocGrupoRegCands().tableRegCand()
						.jurisCursoses().cursoInstituic().id().CODECURSO(),
					FilterType.IN, cursosJuri));
			}

			listaPreRequisitosGrupo = queryPreReqGrupo.asList();
		}
		return listaPreRequisitosGrupo;
	}

}
