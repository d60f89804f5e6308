/*
 * Backs a back-office page that lists the candidates of one course, edition and academic year, and
 * lets staff or teaching users change a candidate's status. The execute step checks login, role
 * and the required session filters, and sends the user to bohome if any check fails. Otherwise it
 * loads the course. The "candidatos" AJAX call builds an Oracle query from the session filters and
 * returns a grid. Each row's ID is the hyphen-joined key that the submit handlers split, authorise
 * and pass to CSSBOCommonActions. The remaining getters supply labels, combo options and
 * configuration flags to the JSP view.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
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
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccoesCandidatosCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Candidatos", service = "boservice")
@View(target = "cssnet/bo/CandidatosCurso.jsp")
@Callback
public class CandidatosCurso {

	/**
	 * Static, so one cached configuration is shared by every instance of this stage; getConfigCSS
	 * loads it on first use, and nothing in this class reloads it.
	 */
	static ConfigCss configCss = null;

	@Context
	protected IDIFContext context;

	/**
	 * Filter fields linked to the "filtros" form are session-scoped, so a value stays applied on
	 * later requests until the form changes it.
	 */
	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Date dataFim;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Date dataInicio;

	@InjectDocente
	protected DocenteUser docente;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected String filtroIdentificacao;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Boolean filtroInscritoCurso;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long filtroNIF;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected String filtroNome;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long filtroRegCand;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long filtroSituacao;

	/**
	 * Inserted inside single quotes in the SQL of getCandidatos and getFiltrofasesAcesso; execute
	 * requires it to be non-null.
	 */
	@Parameter(scope = ParameterScope.SESSION, preventSQLInjection = true)
	protected String filtroanolectivo;

	/**
	 * Course, institution and registration-regime parameters are not bound to the filtros form;
	 * execute redirects to bohome when any of them is null.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long filtrocurso;

	/**
	 * Restricts P.EDICAO_ID in getCandidatos and selects the edition in getDescFiltroEdicao;
	 * execute does not check it, so it must be non-null before the grid query runs.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long filtroedicao;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long filtrofase;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long filtroinstituicao;

	/**
	 * Copied into filtroRegCand on every execute, so it replaces any regime chosen on the filtros
	 * form.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long filtroregcandidatura;

	/**
	 * The five action ids below carry a grid row's ID (or IDCANDIDATO) value, whose parts are
	 * joined by hyphens.
	 */
	@Parameter(linkToForm = "formExcluirCursoProcessoSeriacao")
	protected String idExcluirCursoProcessoSeriacao;

	@Parameter(linkToForm = "formIncluirCursoProcessoSeriacao")
	protected String idIncluirCursoProcessoSeriacao;

	@Parameter(linkToForm = "formMarcarComoAptoParaSeriacao")
	protected String idMarcarComoAptoParaSeriacao;

	@Parameter(linkToForm = "formMarcarComoNaoAptoParaSeriacao")
	protected String idMarcarComoNaoAptoParaSeriacao;

	@Parameter(linkToForm = "formReporSituacao")
	protected String idReporSituacao;

	@InjectMessages
	Map<String, String> messages;

	@InjectALRATRO
	ISIGESInstance alratro;

	/**
	 * Cached per instance: set by execute and reused by getCurso.
	 */
	private CursoCand curso;

	private CursoCandEdicao edicao;

	/**
	 * Tri-state cache: null means the configuration has not been read yet; see getMediaPorCursos.
	 */
	private Boolean mediaPorCursos;

	@OnSubmit("formExcluirCursoProcessoSeriacao")
	public void excluirCursoProcessoSeriacao() throws DataSetException {

		if (idExcluirCursoProcessoSeriacao != null) {
			// Parts follow the order of the ID column in getCandidatos: "L-7-3-12-2" gives year
			// "L", candidate "7", institution "3", course "12", edition "2".
			String[] ids = idExcluirCursoProcessoSeriacao.split("-");
			String cLetivo = ids[0];
			String cCandidato = ids[1];
			// Checks that the candidate belongs to a course this user may act on, using the
			// session year, institution and course; if not, it returns without changing anything.
			if (!CSSBOCommonActions.getInstance(alratro).getCandidatoPertenceAoCursoAutorizado(context, docente, filtroanolectivo,
					filtroinstituicao, filtrocurso, cLetivo, cCandidato))
				return;
			String cInstituicao = ids[2];
			String cCurso = ids[3];
			String cEdicao = ids[4];
			// Course situation "3" is the value that the grid's DS_SIT_CURSO column shows as
			// 'Excluído'.
			CSSBOCommonActions.getInstance(alratro).mudarSituacaoCurso(cLetivo, cCandidato, cInstituicao, cCurso,
					cEdicao, "3");
		}
	}

	/**
	 * Runs only for a logged-in session. validAccess chains the checks so that a later check is
	 * skipped once an earlier one has redirected.
	 */
	@Execute
	protected void execute() throws IdentityManagerException, DataSetException, HibernateException,
			NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException,
			RuleGroupException, MissingContextException {

		if (context.getSession().isLogged()) {
			Boolean validAccess = true;

			// Users whose preferences mark them as neither docente nor funcionario are sent to
			// bohome.
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente()
					&& !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
				validAccess = false;
				context.redirectTo("bohome");
			}

			if (validAccess) {
				// The year, course, institution and regime session filters must all be set;
				// getCandidatos and the description getters call toString on them.
				if (filtroanolectivo == null || filtrocurso == null || filtroinstituicao == null
						|| filtroregcandidatura == null) {
					validAccess = false;
					context.redirectTo("bohome");
				}
			}

			if (validAccess) {
				if (this.getIsUserDocente()) {
					// Docente users must pass getEJuriCurso for this year, institution and course
					// with their staff code; on failure a warning message is queued before the
					// redirect.
					if (!CSSRules.getInstance(alratro).getEJuriCurso(filtroanolectivo,
							filtroinstituicao.toString(), filtrocurso.toString(), "", docente.getDocente()
									.getCodeFuncionario().toString(), true)) {
						context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"),
								messages.get("avisoAcessoDocente"), true);
						validAccess = false;
						context.redirectTo("bohome");
					}
				}

				// Runs inside the outer validAccess branch, so the course is loaded even when the
				// docente check above has just redirected.
				this.curso = alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString())
						.singleValue();

				// Seeds the grid's regime filter from the session regime, so every execute resets
				// it.
				filtroRegCand = filtroregcandidatura;
			}
		}
	}

	@OnAJAX("candidatos")
	public IJSONResponse getCandidatos() throws DataSetException, IdentityManagerException,
			NetpaUserPreferencesException, InternalFrameworkException, ConfigurationException, ALRATROException,
			RuleGroupException, MissingContextException {

		// Column names handed to the grid; they must match the SQL aliases below, and faseCalc is
		// the calculated field added later.
		String[] fields = { "ID", "IDCANDIDATO", "CODEFASE", "DESCFASE", "ANOLECTIVO", "faseCalc", "CODIGO", "NOME",
				"DATA", "IDENTIFICACAO", "NIF", "CODESITUACAO", "DESCSITUACAO", "ORDEM", "MEDIACLASS", "MEDIA",
				"OBSERVACOES", "CD_ADMITIDO", "CD_SIT_CURSO", "DS_SIT_CURSO", "EMAIL_INST" };

		StringBuffer sql = new StringBuffer();
		// Builds the composite ID as year-candidate-institution-course-edition, the same order the
		// submit handlers split.
		sql.append(" SELECT C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ||'-'|| P.CD_INSTITUIC ||'-'||\n");
		sql.append("        P.CD_CURSO ||'-'|| P.EDICAO_ID ID,\n");
		sql.append("        C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO IDCANDIDATO,\n");
		sql.append("        C.CD_LECTIVO ANOLECTIVO, C.CD_CANDIDATO CODIGO, C.NM_COMPLETO NOME, C.EMAIL_INST,\n");
		sql.append("        MANU_CSS.DEVOLVE_ORDEM(P.CD_LECTIVO, P.CD_CANDIDATO,\n");
		sql.append("                               P.CD_CURSO, P.CD_INSTITUIC, P.EDICAO_ID, P.UCI) ORDEM,\n");
		sql.append("        C.IDENTIFICACAO, C.NR_CONTRIBUINTE NIF, C.OBSERVACOES, C.DT_CANDIDATURA DATA,\n");
		sql.append("        C.CD_SITUACAO CODESITUACAO, MANU_CSS.DEVOLVE_DS_SITUACAO(C.CD_SITUACAO) DESCSITUACAO,\n");
		sql.append("        C.CD_COND_ACESSO CODEFASE, MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO) DESCFASE,\n");
		sql.append("        P.CD_ADMITIDO, P.CD_SITUACAO CD_SIT_CURSO,\n");
		// Maps a course situation that is null or 1 to 'Incluído' and 3 to 'Excluído'; any other
		// value leaves DS_SIT_CURSO null.
		sql.append("        CASE\n");
		sql.append("          WHEN P.CD_SITUACAO IS NULL OR P.CD_SITUACAO = 1 THEN 'Incluído'\n");
		sql.append("          WHEN P.CD_SITUACAO = 3                          THEN 'Excluído'\n");
		sql.append("        END DS_SIT_CURSO,\n");
		// With per-course averages enabled, MEDIACLASS and MEDIA come from PRIORIDADE; otherwise
		// they come from the candidate-level columns of VWCANDIDATOS.
		if (this.getMediaPorCursos()) {
			sql.append("    P.NR_MEDIA MEDIACLASS, P.NR_MNOTA MEDIA\n");
		} else {
			sql.append("    C.NR_MEDIA_CLASS MEDIACLASS, C.NR_MEDIA_SERIACAO MEDIA\n");
		}
		// Comma-joined tables with the join conditions in the WHERE clause; each candidate gives
		// one row per matching PRIORIDADE row.
		sql.append(" FROM   VWCANDIDATOS C, PRIORIDADE P, TBSITUACAO S\n");
		sql.append(" WHERE  C.CD_LECTIVO   = P.CD_LECTIVO\n");
		sql.append(" AND    C.CD_CANDIDATO = P.CD_CANDIDATO\n");
		sql.append(" AND    C.CD_SITUACAO  = S.CD_SITUACAO\n");
		// Candidates in situation 10 never appear in this grid.
		sql.append(" AND    C.CD_SITUACAO NOT IN (10)\n");

		// Docente users see only situations whose PUBLICO is 'S'; other users also see 'F'.
		// getFiltroSituacoes and getFiltrofasesAcesso apply the same rule.
		if (this.getIsUserDocente()) {
			sql.append("AND    S.PUBLICO      = 'S'\n");
		} else {
			sql.append("AND    S.PUBLICO IN ('F', 'S')\n");
		}

		sql.append(" AND    C.CD_LECTIVO   = '" + this.filtroanolectivo + "'\n");

		if (this.filtroRegCand != null) {
			sql.append(" AND C.CD_REG_CAND = " + this.filtroRegCand.toString() + "\n");
		}

		// Institution, course and edition are always applied, and each value must be non-null
		// because toString is called on it.
		sql.append(" AND    P.CD_INSTITUIC = " + this.filtroinstituicao.toString() + "\n");
		sql.append(" AND    P.CD_CURSO     = " + this.filtrocurso.toString() + "\n");
		sql.append(" AND    P.EDICAO_ID    = " + this.filtroedicao.toString() + "\n");

		// With both dates, the candidacy date is truncated to the day and compared with BETWEEN.
		// With one date only, the untruncated timestamp is compared with >= or <= against midnight
		// of that day.
		if (this.dataInicio != null && this.dataFim != null) {
			sql.append(" and trunc(C.DT_CANDIDATURA, 'DD') between to_date('"
					+ DateUtils.simpleDateToString(this.dataInicio) + "', 'dd-mm-yyyy') and to_date('"
					+ DateUtils.simpleDateToString(this.dataFim) + "', 'dd-mm-yyyy')\n");
		} else if (this.dataInicio != null) {
			sql.append(" and C.DT_CANDIDATURA  >= to_date('" + DateUtils.simpleDateToString(this.dataInicio)
					+ "', 'dd-mm-yyyy')\n");
		} else if (this.dataFim != null) {
			sql.append(" and C.DT_CANDIDATURA  <= to_date('" + DateUtils.simpleDateToString(this.dataFim)
					+ "', 'dd-mm-yyyy')\n");
		}

		// -1 stands for "no access phase" and matches the NVL(C.CD_COND_ACESSO, -1) codes that the
		// fases combo returns; any other non-null value is matched exactly.
		if (new Long(-1).equals(this.filtrofase)) {
			sql.append(" AND   C.CD_COND_ACESSO IS NULL\n");
		} else if (this.filtrofase != null) {
			sql.append(" AND   C.CD_COND_ACESSO = " + this.filtrofase + "\n");
		}

		// Only an explicit TRUE adds this condition; null and FALSE leave enrolment unrestricted.
		if (Boolean.TRUE.equals(this.filtroInscritoCurso)) {
			sql.append(" AND   C.INSC_CURSO_ATRIB = 'S'\n");
		}

		// The query is wrapped in an SQLDataSet on the Hibernate session; the RuleResult only
		// wraps it as successful and is unwrapped on the next line.
		SQLDataSet result = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
		RuleResult<SQLDataSet> resultDS = new RuleResult<SQLDataSet>(true, result);
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(
				resultDS.getResult(), fields);

		// The edit permission is computed once per request and passed to every row's actions
		// column. A null regime or a user with no docente record is passed as an empty string.
		response.addCalculatedField(
				"accoesCalc",
				new AccoesCandidatosCalc(
						messages,
						alratro,
						filtrocurso,
						filtroinstituicao,
						CSSRules.getInstance(alratro).getPodeAlterarDadosCurso(filtroanolectivo,
								filtroinstituicao.toString(), filtrocurso.toString(),
								filtroRegCand == null ? "" : filtroRegCand.toString(),
								docente.getDocente() == null ? "" : docente.getDocente().getCodeFuncionario().toString(),
								getIsUserDocente(), ""),
						getIsUserDocente()));
		// The actions column is rendered in the grid but left out of exports.
		response.getFieldsToExcludeFromExport().add("accoesCalc");

		// Filters added to the response act on the dataset fields rather than in the SQL text; an
		// all-digit value such as "123" matches CODIGO with LIKE, while "abc" matches NOME.
		if (StringUtils.isNotBlank(this.filtroNome)) {
			if (StringUtils.isNumeric(this.filtroNome)) {
				response.addFilter(new Filter("CODIGO", FilterType.LIKE, this.filtroNome));
			} else {
				response.addFilter(new Filter("NOME", FilterType.LIKE, this.filtroNome));
			}
		}
		if (this.filtroIdentificacao != null) {
			response.addFilter(new Filter("IDENTIFICACAO", FilterType.EQUALS, this.filtroIdentificacao));
		}
		if (this.filtroNIF != null) {
			response.addFilter(new Filter("NIF", FilterType.EQUALS, this.filtroNIF.toString()));
		}
		if (this.filtroSituacao != null) {
			response.addFilter(new Filter("CODESITUACAO", FilterType.EQUALS, this.filtroSituacao.toString()));
		}
		// Shows "-" in faseCalc when a candidate has no phase description.
		response.addCalculatedField("faseCalc", new NVL("DESCFASE", "-"));
		// Rows are sorted by phase code first, then by name.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "CODEFASE"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "NOME"));

		return response;
	}

	/**
	 * Builds the full grid response again and asks it for the raw row count.
	 */
	public Long getCandidatosTotal() throws DataSetException, InternalFrameworkException, ALRATROException,
			RuleGroupException, ConfigurationException, NetpaUserPreferencesException, MissingContextException,
			IdentityManagerException {
		return getCandidatos().getRawDataCount(context);
	}

	/**
	 * Loads the static cache on first use; every instance and session afterwards shares the same
	 * object.
	 */
	public ConfigCss getConfigCSS() throws DataSetException {

		if (configCss == null) {
			configCss = ALRATROConfigs.getConfigCSS();
		}

		return configCss;
	}

	/**
	 * Reuses the course loaded by execute and queries it again only when that step has not set it.
	 */
	public CursoCand getCurso() throws DataSetException {
		if (curso == null) {
			curso = alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString())
					.singleValue();
		}
		return curso;
	}

	public String getDescFiltroAnoLectivo() {
		return ALRATROStoredProcedures.getAnoLectivoDescription(this.filtroanolectivo);
	}

	public String getDescFiltroCurso() throws DataSetException {
		// Formats as name followed by the code in parentheses, for example "Name (12)".
		return getCurso().getNameCurso() + " (" + getCurso().getCodeCurso().toString() + ")";
	}

	/**
	 * Looks the edition up by its id as a string; it shows the name when there is one and the
	 * number otherwise.
	 */
	public String getDescFiltroEdicao() throws DataSetException {
		edicao = CursoCandEdicao.getDataSetInstance().get(String.valueOf(filtroedicao));
		if (StringUtils.isNotBlank(edicao.getNome())) {
			return edicao.getNome();
		} else {
			return edicao.getNumero().toString();
		}
	}

	public String getDescFiltroInstituicao() throws DataSetException {
		return alratro.getALRATRO().getTableInstituicDataSet().query()
				.equals("codeInstituic", filtroinstituicao.toString()).singleValue().getDescInstituic();
	}

	public String getDescSituacaoARepor() throws ConfigurationException {
		return CSSBOCommonActions.getInstance(alratro).getDescSituacaoARepor();
	}

	/**
	 * Lists public, active regimes ordered by code. For docente users it keeps only regimes linked
	 * through jury records to this year, the user's staff code and the session course.
	 */
	public List<Option<String>> getFiltroRegimesCandidatura() throws DataSetException, HibernateException,
			IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException,
			ConfigurationException {

		Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();
		query.equals("publico", "S");
		query.equals("activo", "S");

		if (this.getIsUserDocente()) {
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(),
					FilterType.EQUALS, this.filtroanolectivo));
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(),
					FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));

			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().cursoInstituic().id().CODECURSO(),
					FilterType.EQUALS, filtrocurso.toString()));
		}

		query.sortBy("codeRegCand");

		// LinkedHashMap keeps the sorted query order in the returned options.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableRegCand regCand : query.asList()) {
			map.put(regCand.getCodeRegCand().toString(), regCand.getDescRegCand());
		}

		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, map).getResult());
	}

	/**
	 * Situation options follow the same PUBLICO visibility rule as the grid query, so a user can
	 * filter only by situations they can see.
	 */
	public List<Option<String>> getFiltroSituacoes() throws DataSetException, HibernateException,
			IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {

		Query<TableSituacao> query = alratro.getCSS().getTableSituacaoDataSet().query();
		if (this.getIsUserDocente()) {
			query.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
		} else {
			query.addFilter(new Filter("publico", FilterType.IN, "F,S"));
		}

		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableSituacao situacao : query.asList()) {
			map.put(situacao.getCodeSituacao().toString(), situacao.getDescSituacao());
		}

		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, map).getResult());
	}

	/**
	 * Fills the phase combo with the distinct phases of candidates for the session year,
	 * institution, course and optional regime. It does not use the edition, date, name or other
	 * grid filters.
	 */
	@OnAJAX("fases")
	public IJSONResponse getFiltrofasesAcesso() throws DataSetException, HibernateException,
			IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {
		JSONResponseComboBox result = new JSONResponseComboBox();
		StringBuffer query = new StringBuffer();

		query.append("SELECT DISTINCT\n");
		// A null phase becomes code -1, which getCandidatos turns back into an IS NULL condition.
		query.append("       NVL (C.CD_COND_ACESSO, -1) CODEFASE,\n");
		query.append("       MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO) DESCFASE\n");
		query.append("FROM   VWCANDIDATOS C, PRIORIDADE P, TBSITUACAO S\n");
		query.append("WHERE  C.CD_LECTIVO   = P.CD_LECTIVO\n");
		query.append("AND    C.CD_CANDIDATO = P.CD_CANDIDATO\n");
		query.append("AND    C.CD_SITUACAO  = S.CD_SITUACAO\n");

		if (this.getIsUserDocente()) {
			query.append("AND    S.PUBLICO      = 'S'\n");
		} else {
			query.append("AND    S.PUBLICO IN ('F', 'S')\n");
		}

		// Ends with a space rather than a newline, which is enough to keep the next AND apart from
		// the quoted year.
		query.append("AND    C.CD_LECTIVO   = '" + this.filtroanolectivo + "' ");

		if (this.filtroRegCand != null) {
			query.append("AND C.CD_REG_CAND = " + this.filtroRegCand.toString() + "\n");
		}

		query.append("AND    P.CD_INSTITUIC = " + this.filtroinstituicao.toString() + "\n");
		query.append("AND    P.CD_CURSO     = " + this.filtrocurso.toString() + "\n");

		query.append("ORDER BY CODEFASE");

		SQLDataSet sqlDS = new SQLDataSet(alratro.getSession(), query.toString(), SQLDialect.ORACLE);
		Map<String, String> map = new LinkedHashMap<String, String>();

		for (GenericBeanAttributes generic : sqlDS.query().asList()) {
			// A phase with an empty description is labelled with the "semFase" message.
			map.put(generic.getAttributeAsString("CODEFASE"),
					StringUtils.isEmpty(generic.getAttributeAsString("DESCFASE")) ? messages.get("semFase") : generic
							.getAttributeAsString("DESCFASE"));
		}
		result.setRecords(map);

		return result;
	}

	/**
	 * Returns true only when a course filter is set, the course is found and its UCI flag is "S".
	 */
	public boolean getIsUci() {
		if (this.filtrocurso != null) {
			CursoCand curso = CursoCand.getInstance(this.filtrocurso);
			if (curso != null) {
				return "S".equals(curso.getUci());
			}
		}
		return false;
	}

	/**
	 * Reads the user preferences again on each call; execute, the queries and the option lists all
	 * branch on it.
	 */
	public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException,
			ConfigurationException {
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	/**
	 * Reads the configuration once per instance; a missing configuration counts as false, and
	 * otherwise only "S" enables per-course averages.
	 */
	public Boolean getMediaPorCursos() throws DataSetException {

		if (this.mediaPorCursos == null) {
			ConfigCss cfgcss = this.getConfigCSS();

			if (cfgcss == null) {
				this.mediaPorCursos = false;
			} else {
				this.mediaPorCursos = "S".equals(cfgcss.getUtilizarNotasPorCurso());
			}
		}

		return mediaPorCursos;
	}

	/**
	 * Reads ALRATROConfigs directly on each call instead of the static cache.
	 */
	public Boolean getMostraEstadoCurso() throws DataSetException {
		return "S".equals(ALRATROConfigs.getConfigCSS().getAtivarSitPrioridade());
	}

	@OnSubmit("formIncluirCursoProcessoSeriacao")
	public void incluirCursoProcessoSeriacao() throws DataSetException {

		if (idIncluirCursoProcessoSeriacao != null) {
			String[] ids = idIncluirCursoProcessoSeriacao.split("-");
			String cLetivo = ids[0];
			String cCandidato = ids[1];
			if (!CSSBOCommonActions.getInstance(alratro).getCandidatoPertenceAoCursoAutorizado(context, docente, filtroanolectivo,
					filtroinstituicao, filtrocurso, cLetivo, cCandidato))
				return;
			String cInstituicao = ids[2];
			String cCurso = ids[3];
			String cEdicao = ids[4];
			// Course situation "1" is what the grid shows as 'Incluído', so this undoes the
			// exclusion handler.
			CSSBOCommonActions.getInstance(alratro).mudarSituacaoCurso(cLetivo, cCandidato, cInstituicao, cCurso,
					cEdicao, "1");
		}
	}

	/**
	 * Unlike the inclusion and exclusion handlers, only the year and candidate parts are read, and
	 * the change applies to the candidate's overall situation.
	 */
	@OnSubmit("formMarcarComoAptoParaSeriacao")
	public void marcarComoAptoParaSeriacao() throws DataSetException {

		if (idMarcarComoAptoParaSeriacao != null) {
			String[] ids = idMarcarComoAptoParaSeriacao.split("-");
			String cLetivo = ids[0];
			String cCandidato = ids[1];
			if (!CSSBOCommonActions.getInstance(alratro).getCandidatoPertenceAoCursoAutorizado(context, docente, filtroanolectivo,
					filtroinstituicao, filtrocurso, cLetivo, cCandidato))
				return;
			// Candidate situation "1"; the not-apt handler below sets "3".
			CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(cLetivo, cCandidato, "1");
		}
	}

	@OnSubmit("formMarcarComoNaoAptoParaSeriacao")
	public void marcarComoNaoAptoParaSeriacao() throws DataSetException {

		if (idMarcarComoNaoAptoParaSeriacao != null) {
			String[] ids = idMarcarComoNaoAptoParaSeriacao.split("-");
			String cLetivo = ids[0];
			String cCandidato = ids[1];
			if (!CSSBOCommonActions.getInstance(alratro).getCandidatoPertenceAoCursoAutorizado(context, docente, filtroanolectivo,
					filtroinstituicao, filtrocurso, cLetivo, cCandidato))
				return;
			CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(cLetivo, cCandidato, "3");
		}
	}

	/**
	 * Sets the candidate back to the situation configured in CSSConfiguration;
	 * getDescSituacaoARepor supplies its label to the view.
	 */
	@OnSubmit("formReporSituacao")
	public void reporSituacao() throws DataSetException, ConfigurationException {

		if (idReporSituacao != null) {
			String[] ids = idReporSituacao.split("-");
			String cLetivo = ids[0];
			String cCandidato = ids[1];
			// Applies the same authorisation check as the other handlers before the situation
			// changes.
			if (!CSSBOCommonActions.getInstance(alratro).getCandidatoPertenceAoCursoAutorizado(context, docente, filtroanolectivo,
					filtroinstituicao, filtrocurso, cLetivo, cCandidato))
				return;
			CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(cLetivo, cCandidato,
					CSSConfiguration.getInstance().getSituacaoARepor());
		}
	}
}
