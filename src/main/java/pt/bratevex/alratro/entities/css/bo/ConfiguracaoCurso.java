/*
 * Backs a back-office stage page that configures one course for a given academic year,
 * institution, edition and registration regime. On each request, execute checks the login and the
 * five request filters, redirecting to "bohome" when a check fails, then loads the CursoCand and
 * copies filtroregcandidatura into both session-scoped regime filters. The "classificacoes" and
 * "vagas" AJAX handlers feed grids. The "inputclassificacoes" and "inputcontingentes" handlers
 * feed combo boxes with entries the course does not have yet. "adicionarClassificacao",
 * "adicionarVaga" and the "dadosCurso" submit write rows, each first passing podeAlterarCurso and
 * opening its own transaction only when none is active.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.math.BigDecimal;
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
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.flow.FlowActionResult;
import pt.bratevex.dif.rules.objects.flow.FlowActionResults;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.AssocNotLetReg;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.ContigCurso;
import pt.bratevex.alratro.model.data.css.ContigCursoId;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.CursoInstituicId;
import pt.bratevex.alratro.model.data.css.NotasCurso;
import pt.bratevex.alratro.model.data.css.NotasCursoId;
import pt.bratevex.alratro.model.data.css.TableContigente;
import pt.bratevex.alratro.model.data.css.TableNotas;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Configuração curso", service = "boservice")
@View(target = "cssnet/bo/ConfiguracaoCurso.jsp")
public class ConfiguracaoCurso {

	/**
	 * Static, so the ConfigCss loaded by getConfigCSS is shared by every instance of this stage
	 * and fetched again only while it is still null.
	 */
	static ConfigCss				configCss	= null;

	/**
	 * Code of a TableNotas row chosen in the add form, read with Long.parseLong by
	 * accaoAdicionarClassificacao. Text that is not a whole number throws NumberFormatException,
	 * which the DataSetException handler there does not catch.
	 */
	@Parameter(linkToForm = "addClassificacaoForm", constraints = "required")
	protected String				addClassificacao = null;

	/**
	 * Contingent code and the two vacancy counts below are each read with Long.parseLong when
	 * accaoAdicionarVaga builds the new ContigCurso row.
	 */
	@Parameter(linkToForm = "addVagaForm", constraints = "required")
	protected String				addContingente	= null;

	@Parameter(linkToForm = "addVagaForm", constraints = "required")
	protected String				addVagasnormais	= null;

	@Parameter(linkToForm = "addVagaForm", constraints = "required")
	protected String				addVagassuplementares	= null;

	@Context
	protected IDIFContext			context;

	@InjectDocente
	protected DocenteUser			docente;

	/**
	 * Session scope keeps the classification grid's regime across requests. execute overwrites it
	 * with filtroregcandidatura on every request that passes its checks.
	 */
	@Parameter(linkToForm = "classificacoesFiltros", scope = ParameterScope.SESSION)
	protected Long					filtroRegCandClass;

	/**
	 * Same rule as filtroRegCandClass, but for the vacancies grid and the contingent combo box.
	 */
	@Parameter(linkToForm = "vagasFiltros", scope = ParameterScope.SESSION)
	protected Long					filtroRegCandVagas;

	/**
	 * The five request filters identify the course being configured. execute redirects to "bohome"
	 * when any of them is null.
	 */
	@Parameter
	protected String				filtroanolectivo;
	@Parameter
	protected Long					filtrocurso;
	@Parameter
	protected Long					filtroedicao;
	@Parameter
	protected Long					filtroinstituicao;
	@Parameter
	protected Long					filtroregcandidatura;

	@InjectMessages
	Map<String, String>			messages;

	@InjectALRATRO
	ISIGESInstance					alratro;

	/**
	 * Set by execute and by accaoGravarDadosCurso. getDescFiltroCurso dereferences it, so it is
	 * only usable after execute has loaded it.
	 */
	private CursoCand					curso;
	/**
	 * Starts true so users who are not docentes are never shown as read-only. Only execute changes
	 * it, and only for docente users.
	 */
	private Boolean					juriPodeAlterarDados	= true;
	/**
	 * Null means not computed yet; getMediaPorCursos fills it on first use.
	 */
	private Boolean					mediaPorCursos;

	@OnAJAX("adicionarClassificacao")
	public String accaoAdicionarClassificacao() {
		// The permission check runs before any transaction is begun, so a refused call opens
		// nothing.
		if (!podeAlterarCurso()) {
			return "error";
		}

		FlowActionResult<NotasCurso> result = new FlowActionResult<NotasCurso>(FlowActionResults.SUCCESS);

		// Records whether a caller already holds an active transaction. This method begins and
		// commits only when it does not, leaving an outer transaction to its owner.
		boolean wasInTransaction = alratro.getSession().getTransaction() != null
				&& alratro.getSession().getTransaction().isActive();
		if (!wasInTransaction) {
			alratro.getSession().beginTransaction();
		}
		try {
			// Composite key of course, institution and grade code. For example, filtrocurso 12,
			// filtroinstituicao 3 and addClassificacao "7" give the key (12, 3, 7).
			NotasCursoId notasCursoId = new NotasCursoId(filtrocurso, filtroinstituicao, Long
					.parseLong(addClassificacao));

			// The empty TableNotas is replaced at once by the dataset lookup of the chosen grade
			// code.
			TableNotas tableNotas = new TableNotas();
			tableNotas = alratro.getCSS().getTableNotasDataSet().get(
					Long.parseLong(addClassificacao));

			TableInstituic tableInstituic = alratro.getALRATRO().getTableInstituicDataSet().get(filtroinstituicao);
			CursoCand cursoCand = alratro.getCSS().getCursoCandDataSet().get(filtrocurso);

			// The CursoInstituic pair is only built in memory here, to link the new NotasCurso to
			// its course and institution; it is not inserted.
			CursoInstituicId cursoInstituicId = new CursoInstituicId(filtrocurso.longValue(), filtroinstituicao);
			CursoInstituic cursoInstituic = new CursoInstituic(cursoInstituicId, cursoCand, tableInstituic);

			NotasCurso notasCurso = new NotasCurso();
			notasCurso.setId(notasCursoId);
			notasCurso.setCursoInstituic(cursoInstituic);
			notasCurso.setTableNotas(tableNotas);
			// Default code and coefficient are copied from the grade template, so the course row
			// starts with the template's values.
			notasCurso.setCodeDefault(tableNotas.getCodeDefault().toString());
			notasCurso.setNumberCoefici(tableNotas.getNumberCoefici());

			notasCurso = alratro.getCSS().getNotasCursoDataSet().insert(notasCurso);
			// The instance returned by update replaces the inserted one and is the value that
			// result carries.
			notasCurso = alratro.getCSS().getNotasCursoDataSet().update(notasCurso);
			result.setValue(notasCurso);

			// atribuir as classificacoes ao regime de seriacao
			Query<AssocNotLetReg> query = alratro.getCSS().getAssocNotLetRegDataSet().query();
			// Looks for an existing link of this grade to the academic year and the session's
			// classification regime.
			query.addFilter(new Filter(AssocNotLetReg.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS,
					filtroanolectivo));
			query.addFilter(new Filter(AssocNotLetReg.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS,
					filtroRegCandClass.toString()));
			query.addFilter(new Filter(AssocNotLetReg.FK().tableNotas().CODENOTA(), FilterType.EQUALS, addClassificacao));

			// The AssocNotLetReg link is inserted only when none exists, so adding the same grade
			// to another course in the same year and regime creates no duplicate. This link is
			// also what lets the grade appear in the classificacoes grid.
			if (query.count() == 0) {
				TableLectivo tableLectivo = new TableLectivo();
				tableLectivo = alratro.getCSE().getTableLectivoDataSet().get(filtroanolectivo);

				// The regime comes from the session-scoped classification filter, not from
				// filtroregcandidatura.
				TableRegCand tableRegCand = TableRegCand.getInstance(filtroRegCandClass);

				AssocNotLetReg assocNotLetReg = new AssocNotLetReg();
				assocNotLetReg.setTableLectivo(tableLectivo);
				assocNotLetReg.setTableRegCand(tableRegCand);
				assocNotLetReg.setTableNotas(tableNotas);

				assocNotLetReg = alratro.getCSS().getAssocNotLetRegDataSet().insert(assocNotLetReg);
			}

			if (!wasInTransaction) {
				alratro.getSession().getTransaction().commit();
			}

		} catch (DataSetException e) {
			// On a DataSetException the transaction is rolled back, result is marked FAILED with
			// the exception, and the AJAX call answers "error".
			alratro.getSession().getTransaction().rollback();
			result.setResult(FlowActionResults.FAILED);
			result.setException(e);
			return "error";
		}
		// Cleared only after a successful add; on error the chosen code stays set.
		addClassificacao = null;

		return "success";
	}

	@OnAJAX("adicionarVaga")
	public String accaoAdicionarVaga() {
		if (!podeAlterarCurso()) {
			return "error";
		}
		FlowActionResult<ContigCurso> result = new FlowActionResult<ContigCurso>(FlowActionResults.SUCCESS);

		boolean wasInTransaction = alratro.getSession().getTransaction() != null
				&& alratro.getSession().getTransaction().isActive();
		if (!wasInTransaction) {
			alratro.getSession().beginTransaction();
		}
		try {
			// Key of course, institution, year, edition and contingent. For example,
			// addContingente "4" yields codeContigente 4.
			ContigCursoId contigCursoId = new ContigCursoId();
			contigCursoId.setCodeCurso(filtrocurso);
			contigCursoId.setCodeInstituic(filtroinstituicao);
			contigCursoId.setCodeLectivo(filtroanolectivo);
			contigCursoId.setEdicaoId(filtroedicao);
			contigCursoId.setCodeContigente(Long.parseLong(addContingente));

			// outros objectos do contingente
			TableLectivo tableLectivo = alratro.getCSE().getTableLectivoDataSet().query().addFilter(
					new Filter("codeLectivo", FilterType.EQUALS, filtroanolectivo)).singleValue();
			TableInstituic tableInstituic = alratro.getALRATRO().getTableInstituicDataSet().get(filtroinstituicao);
			CursoCand cursoCand = alratro.getCSS().getCursoCandDataSet().get(filtrocurso);

			CursoInstituicId cursoInstituicId = new CursoInstituicId(filtrocurso.longValue(), filtroinstituicao);
			CursoInstituic cursoInstituic = new CursoInstituic(cursoInstituicId, cursoCand, tableInstituic);

			// The edition is looked up by the string form of filtroedicao through
			// CursoCandEdicao's own dataset.
			CursoCandEdicao cursoCandEdicao = CursoCandEdicao.getDataSetInstance().get(String.valueOf(filtroedicao));

			TableContigente tableContigente = new TableContigente();
			tableContigente = alratro.getCSS().getTableContigenteDataSet().get(
					Long.parseLong(addContingente));

			ContigCurso contigCurso = new ContigCurso();
			contigCurso.setId(contigCursoId);
			contigCurso.setTableContigente(tableContigente);
			contigCurso.setTableLectivo(tableLectivo);
			contigCurso.setCursoInstituic(cursoInstituic);
			contigCurso.setCursoCandEdicao(cursoCandEdicao);
			// Normal and supplementary vacancies come from the form, while both occupied counters
			// start at 0. For example, "30" and "5" store 30 and 5 places with none taken.
			contigCurso.setNumberVagas(Long.parseLong(addVagasnormais));
			contigCurso.setNumberVagOcup(0L);
			contigCurso.setNumberSuplem(Long.parseLong(addVagassuplementares));
			contigCurso.setNumberSupOcup(0L);
			// New rows always get "S" in contaVaga and dispCandCssnet; the vagas grid shows
			// contaVaga.
			contigCurso.setContaVaga("S");
			contigCurso.setDispCandCssnet("S");

			contigCurso = alratro.getCSS().getContigCursoDataSet().insert(contigCurso);
			result.setValue(contigCurso);

			if (!wasInTransaction) {
				alratro.getSession().getTransaction().commit();
			}
		} catch (DataSetException e) {
			alratro.getSession().getTransaction().rollback();
			result.setResult(FlowActionResults.FAILED);
			result.setException(e);
			return "error";
		}

		return "success";
	}

	@OnSubmit("dadosCurso")
	public void accaoGravarDadosCurso() throws DataSetException {

		boolean wasInTransaction = alratro.getSession().getTransaction() != null
				&& alratro.getSession().getTransaction().isActive();
		if (!wasInTransaction) {
			alratro.getSession().beginTransaction();
		}

		// The posted codecurso must equal filtrocurso and the user must pass podeAlterarCurso;
		// otherwise the method returns without writing.
		Long codeCurso = Long.parseLong(context.getRequest().getParameter("codecurso").toString());
		if (!codeCurso.equals(filtrocurso) || !podeAlterarCurso()) {
			return;
		}

		curso = alratro.getCSS().getCursoCandDataSet().get(codeCurso);
		// notaminima is parsed with the BigDecimal constructor, so "9.5" gives 9.5, while a comma
		// decimal such as "9,5" throws NumberFormatException.
		curso.setNumberIndice(new BigDecimal(context.getRequest().getParameter("notaminima").toString()));

		alratro.getCSS().getCursoCandDataSet().update(curso);

		if (!wasInTransaction) {
			alratro.getSession().getTransaction().commit();
		}
	}

	// A change to the course runs only for staff, and for a teacher only on a jury that may alter the course's data.
	private boolean podeAlterarCurso() {
		// Any exception, including a NullPointerException from a missing filter, yields false, so
		// the write handlers answer "error" or return without writing.
		try {
			if (!context.getSession().isLogged()) {
				return false;
			}
			if (getIsUserDocente()) {
				// The rules check gets the year, institution and course codes plus the docente's
				// funcionario code; the empty strings and true are passed as given.
				return CSSRules.getInstance(alratro).getPodeAlterarDadosCurso(filtroanolectivo, filtroinstituicao.toString(),
						filtrocurso.toString(), "", docente.getDocente().getCodeFuncionario().toString(), true, "");
			}
			// A user who is not a docente may change the course only if the preferences mark them
			// as funcionario.
			return NetpaUserPreferences.getUserPreferences(context).isFuncionario();
		} catch (Exception e) {
			return false;
		}
	}

	@Execute
	protected void execute() throws IdentityManagerException, DataSetException, HibernateException,
			NetpaUserPreferencesException, InternalFrameworkException, ALRATROException,
			ConfigurationException, RuleGroupException, MissingContextException {
		// When no one is logged in nothing runs, so curso stays null and the regime filters are
		// not seeded.
		if (context.getSession().isLogged()) {
			// validAccess carries a failed check forward, so later checks are skipped once a
			// redirect has been requested.
			Boolean validAccess = true;
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente()
					&& !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
				validAccess = false;
				context.redirectTo("bohome");
			}
			if (validAccess) {
				if (filtroanolectivo == null || filtrocurso == null || filtroinstituicao == null
						|| filtroedicao == null || filtroregcandidatura == null) {
					validAccess = false;
					context.redirectTo("bohome");
				}
			}
			if (validAccess) {
				if (getIsUserDocente()) {
					// A docente who is not on the jury for this year, institution and course gets
					// a warning message and is redirected.
					if (!CSSRules.getInstance(alratro).getEJuriCurso(filtroanolectivo,
							filtroinstituicao.toString(), filtrocurso.toString(), "",
							docente.getDocente().getCodeFuncionario().toString(), true)) {
						context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"),
								messages.get("avisoAcessoDocente"), true);
						validAccess = false;
						context.redirectTo("bohome");
					}
					// Computed for each docente who reaches this block; getJuriNaoPodeAlterarDados
					// exposes its negation to the view.
					juriPodeAlterarDados = CSSRules.getInstance(alratro).getPodeAlterarDadosCurso(filtroanolectivo,
							filtroinstituicao.toString(), filtrocurso.toString(), "", docente.getDocente()
									.getCodeFuncionario().toString(), true, "");
				}
				// The course is loaded by matching codeCurso against the string form of
				// filtrocurso, expecting a single row.
				curso = alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso",
						filtrocurso.toString()).singleValue();

				// Both grids start from the request's regime on each valid request; afterwards
				// each can change on its own through its filter form.
				filtroRegCandVagas = filtroregcandidatura;
				filtroRegCandClass = filtroregcandidatura;
			}
		}
	}

	@OnAJAX("classificacoes")
	public IJSONResponse getClassificacoes() {
		// Grid columns: grade code, grade description, the course's coefficient and the grade's
		// PROVAING flag.
		String[] fields = {
			NotasCurso.FK().tableNotas().CODENOTA(),
			NotasCurso.FK().tableNotas().DESCNOTA(),
			"numberCoefici",
			NotasCurso.FK().tableNotas().PROVAING()
		};
		JSONResponseDataSetGrid<NotasCurso> response = new JSONResponseDataSetGrid<NotasCurso>(alratro.getCSS()
				.getNotasCursoDataSet(), fields);

		response.setHandleRESTActions(true, true, true, true, null);
		response.addJoin(NotasCurso.FK().tableNotas(), JoinType.NORMAL);
		response.addFilter(new Filter(NotasCurso.FK().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao
				.toString()));
		response.addFilter(new Filter(NotasCurso.FK().id().CODECURSO(), FilterType.EQUALS, filtrocurso
				.toString()));
		// Only grades linked through AssocNotLetReg to this year and the session's classification
		// regime are listed, which is the link accaoAdicionarClassificacao creates.
		response.addFilter(new Filter(NotasCurso.FK().tableNotas().assocNotLetRegs().tableLectivo().CODELECTIVO(),
				FilterType.EQUALS, filtroanolectivo));
		response.addFilter(new Filter(NotasCurso.FK().tableNotas().assocNotLetRegs().tableRegCand().CODEREGCAND(),
				FilterType.EQUALS, filtroRegCandClass.toString()));
		// Grades whose dispJuri is "N" are left out of the grid.
		response.addFilter(new Filter(NotasCurso.FK().tableNotas().DISPJURI(), FilterType.NOT_EQUALS, "N"));
		// Maps PROVAING "S" and "N" to the localized "sim" and "nao" messages.
		response.addCalculatedField("provaIngressoCalc", new Decode(NotasCurso.FK().tableNotas()
				.PROVAING(), "S," + messages.get("sim") + ",N," + messages.get("nao")));
		// dispJuri "S" gives readonlyCalc false, and "L" or "N" give true. Since "N" rows are
		// filtered out above, only "L" rows end up read-only.
		response.addCalculatedField("readonlyCalc", new Decode(NotasCurso.FK().tableNotas().DISPJURI(),
				"S,false,L,true,N,true"));
		// Rows are sorted by grade code, ascending.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, NotasCurso.FK().id().CODENOTA()));
		return response;
	}

	public ConfigCss getConfigCSS() throws DataSetException {
		// Loaded lazily into the shared static field on first call.
		if (configCss == null) {
			configCss = ALRATROConfigs.getConfigCSS();
		}
		return configCss;
	}

	public CursoCand getCurso() {
		return curso;
	}

	/**
	 * @return the descFiltroAnoLectivo
	 */
	public String getDescFiltroAnoLectivo() {
		// Description of the academic year code, as returned by the stored procedure.
		return ALRATROStoredProcedures.getAnoLectivoDescription(filtroanolectivo);
	}

	public String getDescFiltroCurso() {
		// For example, a course named "Name" with code 12 gives "Name (12)". It needs curso to
		// have been set by execute.
		return curso.getNameCurso() + " (" + curso.getCodeCurso().toString() + ")";
	}

	public String getDescFiltroEdicao() throws DataSetException {
		CursoCandEdicao edicao = CursoCandEdicao.getDataSetInstance().get(String.valueOf(filtroedicao));
		// Uses the edition's name when it is not blank, and otherwise its number.
		if (StringUtils.isNotBlank(edicao.getNome())) {
			return edicao.getNome();
		} else {
			return edicao.getNumero().toString();
		}
	}

	public String getDescFiltroInstituicao() throws DataSetException {
		// Institution description looked up by code, expecting a single row.
		return alratro.getALRATRO().getTableInstituicDataSet().query().equals("codeInstituic",
				filtroinstituicao.toString()).singleValue().getDescInstituic();
	}

	public List<Option<String>> getFiltroRegimesCandidatura() throws DataSetException, HibernateException,
			IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException,
			ConfigurationException {
		Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();
		// Only regimes marked "S" in both publico and activo are offered.
		query.equals("publico", "S");
		query.equals("activo", "S");
		if (getIsUserDocente()) {
			// For docente users the list narrows to regimes linked through jurisCursoses to this
			// year and to the docente's funcionario code.
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(),
					FilterType.EQUALS, filtroanolectivo));
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(),
					FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
		}

		// LinkedHashMap keeps the query's order in the resulting options.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableRegCand regCand : query.asList()) {
			map.put(regCand.getCodeRegCand().toString(), regCand.getDescRegCand());
		}
		// The map is wrapped in a successful RuleResult and read back out before conversion to
		// options.
		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, map).getResult());
	}

	@OnAJAX("inputclassificacoes")
	public IJSONResponse getInputClassificacoes() throws DataSetException, HibernateException {
		JSONResponseComboBox result = new JSONResponseComboBox();

		// Without an institution filter, the combo box is returned with no records.
		if (filtroinstituicao != null) {
			// Collects the distinct grade codes already attached to this course and institution.
			Query<NotasCurso> queryNotasCurso = alratro.getCSS().getNotasCursoDataSet().query();
			queryNotasCurso.addFilter(new Filter(NotasCurso.FK().id().CODEINSTITUIC(), FilterType.EQUALS,
					filtroinstituicao.toString()));
			queryNotasCurso.addFilter(new Filter(NotasCurso.FK().id().CODECURSO(), FilterType.EQUALS,
					filtrocurso.toString()));
			queryNotasCurso.addField(NotasCurso.FK().tableNotas().CODENOTA());
			queryNotasCurso.setDistinct(true);

			// Joined into a comma-separated list, for example "3,7", for the NOT_IN filter below.
			String notasCurso = CollectionUtils.listToCommaSeparatedString(queryNotasCurso.asList(),
					NotasCurso.FK().tableNotas().CODENOTA());

			Query<TableNotas> queryNotas = alratro.getCSS().getTableNotasDataSet().query();
			queryNotas.addFilter(new Filter("dispJuri", FilterType.NOT_EQUALS, "N"));

			// NOT_IN is added only when the list is non-empty. So a course with no grades yet is
			// offered every grade whose dispJuri is not "N".
			if (StringUtils.isNotEmpty(notasCurso)) {
				queryNotas.addFilter(new Filter("codeNota", FilterType.NOT_IN, notasCurso));
			}

			Map<String, String> map = new LinkedHashMap<String, String>();

			for (TableNotas notas : queryNotas.asList()) {
				map.put(notas.getCodeNota().toString(), notas.getDescNota());
			}
			result.setRecords(map);
		}

		return result;
	}

	@OnAJAX("inputcontingentes")
	public IJSONResponse getInputContingentes() throws DataSetException, HibernateException {
		JSONResponseComboBox result = new JSONResponseComboBox();

		if (filtroinstituicao != null) {
			// Collects contingents already used by this course for the year, institution and
			// edition.
			Query<ContigCurso> queryContigCurso = alratro.getCSS().getContigCursoDataSet().query();
			queryContigCurso
					.addFilter(new Filter(ContigCurso.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS,
							filtroanolectivo));
			queryContigCurso.addFilter(new Filter(ContigCurso.FK().id().CODECURSO(), FilterType.EQUALS,
					filtrocurso.toString()));
			queryContigCurso.addFilter(new Filter(ContigCurso.FK().id().CODEINSTITUIC(), FilterType.EQUALS,
					filtroinstituicao.toString()));
			queryContigCurso.addFilter(new Filter(ContigCurso.FK().id().EDICAOID(), FilterType.EQUALS,
					filtroedicao.toString()));
			queryContigCurso.addField(ContigCurso.FK().tableContigente().CODECONTIGENTE());
			queryContigCurso.setDistinct(true);

			String contingentesCurso = CollectionUtils.listToCommaSeparatedString(queryContigCurso.asList(),
					ContigCurso.FK().tableContigente().CODECONTIGENTE());

			// Only contingents associated with the session's vacancies regime are offered.
			Query<TableContigente> queryContigentes = alratro.getCSS().getTableContigenteDataSet().query();
			queryContigentes.addFilter(new Filter(
					TableContigente.FK().assocCtgRegCands().tableRegCand().CODEREGCAND(), FilterType.EQUALS,
					filtroRegCandVagas.toString()));

			// As with grades, the exclusion applies only when the course already has contingents.
			if (StringUtils.isNotEmpty(contingentesCurso)) {
				queryContigentes
						.addFilter(new Filter("codeContigente", FilterType.NOT_IN, contingentesCurso));
			}

			Map<String, String> map = new LinkedHashMap<String, String>();

			for (TableContigente contigente : queryContigentes.asList()) {
				map.put(contigente.getCodeContigente().toString(), contigente.getDescContigente());
			}
			result.setRecords(map);
		}

		return result;
	}

	public boolean getIsUci() {
		if (filtrocurso != null) {
			// This local curso shadows the field and is loaded fresh from filtrocurso.
			CursoCand curso = CursoCand.getInstance(filtrocurso);
			if (curso != null) {
				// True only when the course's uci value is exactly "S"; a missing course or filter
				// gives false.
				return "S".equals(curso.getUci());
			}
		}
		return false;
	}

	public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException,
			ConfigurationException {
		// Preferences are read again on every call; the user's type is not cached.
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	public Boolean getJuriNaoPodeAlterarDados() {
		return !juriPodeAlterarDados;
	}

	public Boolean getMediaPorCursos() throws DataSetException {
		if (mediaPorCursos == null) {
			ConfigCss cfgcss = getConfigCSS();
			// A missing configuration counts as false; otherwise only "S" in utilizarNotasPorCurso
			// gives true.
			if (cfgcss == null) {
				mediaPorCursos = false;
			} else {
				mediaPorCursos = "S".equals(cfgcss.getUtilizarNotasPorCurso());
			}
		}
		return mediaPorCursos;
	}

	@OnAJAX("vagas")
	public IJSONResponse getVagas() {
		// Grid columns: contingent code and description, contaVaga, and the normal and
		// supplementary vacancy counts with their occupied figures.
		String[] fields = {
			ContigCurso.FK().tableContigente().CODECONTIGENTE(),
			ContigCurso.FK().tableContigente().DESCCONTIGENTE(),
			"contaVaga",
			"numberVagas",
			"numberVagOcup",
			"numberSuplem",
			"numberSupOcup"
		};
		JSONResponseDataSetGrid<ContigCurso> response = new JSONResponseDataSetGrid<ContigCurso>(alratro.getCSS()
				.getContigCursoDataSet(), fields);

		response.setHandleRESTActions(true, true, true, true, null);
		response.addJoin(ContigCurso.FK().tableContigente(), JoinType.NORMAL);
		response.addFilter(new Filter(ContigCurso.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS,
				filtroanolectivo));
		response.addFilter(new Filter(ContigCurso.FK().id().CODEINSTITUIC(), FilterType.EQUALS,
				filtroinstituicao.toString()));
		response.addFilter(new Filter(ContigCurso.FK().id().CODECURSO(), FilterType.EQUALS, filtrocurso
				.toString()));
		response.addFilter(new Filter(ContigCurso.FK().id().EDICAOID(), FilterType.EQUALS, filtroedicao
				.toString()));
		// Only contingents associated with the session's vacancies regime are shown, matching the
		// options in inputcontingentes.
		response.addFilter(new Filter(ContigCurso.FK().tableContigente().assocCtgRegCands().tableRegCand()
				.CODEREGCAND(), FilterType.EQUALS, filtroRegCandVagas.toString()));
		// Rows are sorted by contingent code, ascending.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, ContigCurso.FK().id().CODECONTIGENTE()));

		return response;
	}
}
