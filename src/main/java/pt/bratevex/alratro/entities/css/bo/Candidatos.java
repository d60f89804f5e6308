/*
 * Back-office stage that lists the candidates of one course, institution and academic year, and
 * lets a user change a candidate's situation. execute() runs first. It checks the session user's
 * groups, the session filters and, for docentes, their jurisdiction over the course, then loads
 * the course and copies the incoming regime into the form filter. getCandidatos() turns the same
 * session filters into Oracle SQL and returns a grid response with extra in-memory filters and
 * calculated columns. The remaining getters feed the view's headers and filter combos.
 * marcarComoAptoParaSeriacao() updates one candidate inside a transaction.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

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
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccoesCandidatosCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.JurisCursos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Candidatos", service = "boservice")
@View(target = "cssnet/bo/candidatos.jsp")
@Callback
public class Candidatos {

	/**
	 * Static, so it is shared by every instance of this stage once getConfigCSS() loads it.
	 */
	static ConfigCss configCss = null;
	/**
	 * The principal context object. It provides access to all of the application
	 * context objects.
	 */
	@Context
	protected IDIFContext                         context;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Date								  dataFim;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Date								  dataInicio;

	@InjectDocente
	protected DocenteUser docente;

	@Parameter(scope = ParameterScope.SESSION)
	protected String                              filtroanolectivo;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long                                filtrocurso;

	// filtros
	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long                                filtrofase;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected String                              filtroIdentificacao;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long                                filtroinstituicao;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long                                filtroNIF;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected String                              filtroNome;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long                                 filtroRegCand;
	
	@Parameter(scope = ParameterScope.SESSION)
	protected Long                                filtroregcandidatura;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long	                               filtroSituacao;

	@Parameter(linkToForm = "formMarcarComoAptoParaSeriacao")
	protected String                              idMarcarComoAptoParaSeriacao;

	/**
	 * The message utility is used to inject messages from the default i18n file
	 * associated with this class.
	 */
	@InjectMessages
	Map<String, String>                           messages;

	/**
	 * Access to ALRATRO.
	 */
	@InjectALRATRO
	ISIGESInstance                                alratro;

	/**
	 * Set by execute(), or lazily by getCurso() if execute() did not set it.
	 */
	private CursoCand curso;
	/**
	 * Cached per instance by getMediaPorCursos(); null means it has not been computed yet.
	 */
	private Boolean mediaPorCursos;

	// escapa as plicas para uso seguro dentro de um literal SQL
	private static String escapeSQLString(String value) {
		// Each single quote becomes two. For example O'Neil becomes O''Neil, so the quote stays
		// inside the '...' literal it is concatenated into. A null input returns null.
		return value == null ? null : value.replace("'", "''");
	}

	@Execute
	protected void execute() throws IdentityManagerException, DataSetException, HibernateException,
			NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {

		// A user who is not logged in gets no redirect and no setup.
		if (context.getSession().isLogged()) {
			
			Boolean validAccess = true;
			// The group check matches text in the string form of the group ID collection, so any
			// group whose ID contains "docentes" or "funcionarios" passes.
			if(!context.getSession().getUser().getGroupIDs().toString().contains("docentes") && !context.getSession().getUser().getGroupIDs().toString().contains("funcionarios")){
				validAccess = false;
				context.redirectTo("difhomestage");
			}
			
			// The SQL builders below call toString() on these values, so this redirect keeps them
			// from running with missing filters. redirectTo does not stop the method, which is why
			// validAccess guards the later steps.
			if (validAccess && (filtroanolectivo == null || filtrocurso == null || filtroinstituicao == null || filtroregcandidatura == null)) {
				validAccess = false;
				context.redirectTo("boHome");
			}
			
			if(validAccess) {
				// Only users in a docentes group whose preferences mark them as docente are
				// limited to courses they have jurisdiction over. For them, a JurisCursos row must
				// match the year, institution, course and their employee code.
				if(context.getSession().getUser().getGroupIDs().toString().contains("docentes") && NetpaUserPreferences.getUserPreferences(context).isDocente()){
					Query<JurisCursos> query = alratro.getCSS().getJurisCursosDataSet().query();
					query.addFilter(new Filter(JurisCursos.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
					query.addFilter(new Filter(JurisCursos.FK().cursoInstituic().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
					query.addFilter(new Filter(JurisCursos.FK().cursoInstituic().cursoCand().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
					query.addFilter(new Filter(JurisCursos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
					if(query.count() == 0) {
						context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"), messages.get("avisoAcessoDocente"), true);
						validAccess = false;
						context.redirectTo("difhomestage");
					}
				}
				// Loading the course here lets getCurso() and getDescFiltroCurso() reuse it
				// without another query.
				curso = (CursoCand) alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString()).singleValue();
				
				// Overwrites the form-linked regime filter with the regime passed to the stage
				// each time execute() runs.
				filtroRegCand = filtroregcandidatura;
			}
		}
	}

	@OnAJAX("candidatos")
	public IJSONResponse getCandidatos() throws DataSetException {
		// ordem de select dos campos de pesquisa
		String fields[] = { "ID", "IDCANDIDATO", "CODEFASE", "DESCFASE", "ANOLECTIVO", "faseCalc", "CODIGO", "NOME", "DATA", "IDENTIFICACAO", "NIF", "CODESITUACAO", "DESCSITUACAO", "ORDEM", "MEDIACLASS", "MEDIA", "OBSERVACOES" };
			
		
		StringBuffer sql = new StringBuffer();
		// ID joins year, candidate, institution and course with '-'. For example, year A1,
		// candidate 145, institution 2 and course 9 give "A1-145-2-9". IDCANDIDATO gives "A1-145",
		// the form that marcarComoAptoParaSeriacao() splits on '-'.
		sql.append(" SELECT C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ||'-'|| P.CD_INSTITUIC ||'-'|| P.CD_CURSO ID, ");
		sql.append("        C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO IDCANDIDATO, ");
		sql.append("        C.CD_LECTIVO ANOLECTIVO, C.CD_CANDIDATO CODIGO, C.NM_COMPLETO NOME,  P.CD_ORDEM AS ORDEM,");
		sql.append("        C.IDENTIFICACAO, C.NR_CONTRIBUINTE NIF, C.OBSERVACOES, ");
		sql.append("        C.DT_CANDIDATURA DATA, C.CD_SITUACAO CODESITUACAO, MANU_CSS.DEVOLVE_DS_SITUACAO(C.CD_SITUACAO) DESCSITUACAO, ");
		sql.append("        C.CD_COND_ACESSO CODEFASE, MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO) DESCFASE,");
		// When the configuration uses grades per course, the averages come from the PRIORIDADE row
		// of this course. Otherwise they come from the candidate-wide values in VWCANDIDATOS.
		if (getMediaPorCursos()) {
			sql.append("        P.NR_MEDIA MEDIACLASS, P.NR_MNOTA MEDIA ");
		} else {
			sql.append("        C.NR_MEDIA_CLASS MEDIACLASS, C.NR_MEDIA_SERIACAO MEDIA ");
		}
		sql.append(" FROM   VWCANDIDATOS C, PRIORIDADE P, TBSITUACAO S "); 
		sql.append(" WHERE  C.CD_LECTIVO   = P.CD_LECTIVO "); 
		sql.append(" AND    C.CD_CANDIDATO = P.CD_CANDIDATO "); 
		sql.append(" AND    C.CD_SITUACAO  = S.CD_SITUACAO "); 
		// Only candidates in situations flagged public are listed. getFiltroSituacoes() applies
		// the same flag to its options.
		sql.append(" AND    S.PUBLICO      = 'S' "); 
		// The year is a string, so it is quoted. The other filters are Long values, so toString()
		// yields only digits and they are appended unquoted.
		sql.append(" AND    C.CD_LECTIVO   = '" + escapeSQLString(filtroanolectivo) + "' ");
		if (filtroRegCand != null) {
			sql.append(" AND C.CD_REG_CAND = " + filtroRegCand.toString() + " ");
		}
		sql.append(" AND    P.CD_INSTITUIC = " + filtroinstituicao.toString() + " ");
		sql.append(" AND    P.CD_CURSO     = " + filtrocurso.toString() + " ");

		// With both dates, the candidacy date is cut to the day and compared inclusively. With one
		// date only, the raw timestamp is compared against midnight of that date.
		if (dataInicio != null && dataFim != null) {
			sql.append(" and trunc(C.DT_CANDIDATURA, 'DD') between to_date( '" + DateUtils.simpleDateToString(dataInicio) + "', 'dd-mm-yyyy') and to_date('"
					+ DateUtils.simpleDateToString(dataFim) + "', 'dd-mm-yyyy') ");
		} else if (dataInicio != null) {
			sql.append(" and C.DT_CANDIDATURA  >= to_date('" + DateUtils.simpleDateToString(dataInicio) + "', 'dd-mm-yyyy') ");
		} else if (dataFim != null) {
			sql.append(" and C.DT_CANDIDATURA  <= to_date('" + DateUtils.simpleDateToString(dataFim) + "', 'dd-mm-yyyy') ");
		}

		// -1 is the option that getFiltrofasesAcesso() gives to candidates without an access
		// condition, so it selects rows where CD_COND_ACESSO is null.
		if (new Long(-1L).equals(filtrofase)) {
			sql.append(" AND   C.CD_COND_ACESSO IS NULL");
		} else if (filtrofase != null) {
			sql.append(" AND   C.CD_COND_ACESSO = " + filtrofase + "\n");
		}
		

		SQLDataSet result = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
		RuleResult<SQLDataSet> resultDS = new RuleResult<SQLDataSet>(true, result);
		// The RuleResult is built as successful and unwrapped at once; the grid reads from the SQL
		// data set.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(resultDS.getResult(), fields);
		
		response.addCalculatedField("accoesCalc", new AccoesCandidatosCalc(messages, alratro, filtrocurso, filtroinstituicao));
		// The actions column appears in the grid but is left out of exports.
		response.getFieldsToExcludeFromExport().add("accoesCalc");
		
		// aplicar filtros se necessário
		if (filtroNome != null) {
			response.addFilter(new Filter("NOME", FilterType.LIKE, filtroNome));
		}

		if (filtroIdentificacao != null) {
			response.addFilter(new Filter("IDENTIFICACAO", FilterType.EQUALS, filtroIdentificacao));
		}
		
		if (filtroNIF != null) {
			response.addFilter(new Filter("NIF", FilterType.EQUALS, filtroNIF.toString()));
		}
		if (filtroSituacao != null) {
			response.addFilter(new Filter("CODESITUACAO", FilterType.EQUALS, filtroSituacao.toString()));
		}
		
		// Fills the faseCalc column listed in the fields array from DESCFASE, with "-" as the
		// other argument.
		response.addCalculatedField("faseCalc", new NVL("DESCFASE", "-"));
		
		// Default order: access-condition code first, then name within each code.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "CODEFASE"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "NOME"));
		return response;
	}

	
	/**
	 * Builds a fresh response, running the whole SQL setup again, and returns the row count of its
	 * data.
	 */
	public Long getCandidatosTotal() throws DataSetException {
		return getCandidatos().getRawDataCount(context);
	}

	/**
	 * Loads ConfigCss once, on the first call, and keeps it in the static field for all later
	 * calls.
	 */
	public ConfigCss getConfigCSS() throws DataSetException {
		if (configCss == null) {
			configCss = ConfigCss.getInstance();
		}

		return configCss;
	}

	public CursoCand getCurso() throws DataSetException {
		// Needs filtrocurso to be non-null; execute() redirects before that case when the stage is
		// entered normally.
		if (this.curso == null) {
			this.curso = (CursoCand) alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString()).singleValue();
		}
		return this.curso;
	}
	
	
	public String getDescFiltroAnoLectivo() {
		return ALRATROStoredProcedures.getAnoLectivoDescription(filtroanolectivo);
	}

	
	public String getDescFiltroCurso() throws DataSetException {
		// getCurso() is called twice, but only the first call can query, because the result is
		// cached.
		return getCurso().getNameCurso() + " (" + getCurso().getCodeCurso().toString() + ")";
	}
	
	public String getDescFiltroInstituicao() throws DataSetException {
		return  alratro.getALRATRO().getTableInstituicDataSet().query().equals("codeInstituic", filtroinstituicao.toString())
				.singleValue().getDescInstituic();
	}

	public List<Option<String>> getFiltroRegimesCandidatura() throws MissingContextException, DataSetException, RuleGroupException,
			HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		// Users in a docentes group see only regimes that have jurisdiction rows for the year,
		// their employee code and the course. Other users see every regime.
		Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();
		
		if(getIsUserDocente()) {
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
		}
		
		// A LinkedHashMap keeps the query order in the options. A repeated code keeps its first
		// position but takes the last description.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableRegCand regCand : query.asList()) {
			map.put(regCand.getCodeRegCand().toString(), regCand.getDescRegCand());
		}
		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, map).getResult());
	}

	public List<Option<String>> getFiltroSituacoes() throws MissingContextException, DataSetException, RuleGroupException,
			HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException {
		Query<TableSituacao> query = alratro.getCSS().getTableSituacaoDataSet().query();
		// Offers only public situations, the same ones that getCandidatos() can return.
		query.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
		
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableSituacao situacao : query.asList()) {
			map.put(situacao.getCodeSituacao().toString(), situacao.getDescSituacao());
		}
		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, map).getResult());
	}

	@OnAJAX("fases")
	public IJSONResponse getFiltrofasesAcesso() throws MissingContextException, DataSetException, RuleGroupException, HibernateException,
			IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException {

		JSONResponseComboBox result = new JSONResponseComboBox();
		
		StringBuffer query = new StringBuffer();
		// The base query and filters match getCandidatos(), without the date and phase filters, so
		// the combo lists only phases present among the course's public candidates. NVL maps a
		// missing access condition to -1, the value that getCandidatos() reads as "no phase".
		query.append(" SELECT DISTINCT\n ");
		query.append("       NVL (C.CD_COND_ACESSO, -1) CODEFASE,\n");
		query.append("       MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO) DESCFASE\n");
		query.append("  FROM VWCANDIDATOS C, PRIORIDADE P, TBSITUACAO S\n");
		query.append(" WHERE C.CD_LECTIVO = P.CD_LECTIVO\n");
		query.append("   AND C.CD_CANDIDATO = P.CD_CANDIDATO\n");
		query.append("   AND C.CD_SITUACAO = S.CD_SITUACAO\n");
		query.append("   AND S.PUBLICO = 'S'\n");
		query.append(" AND    C.CD_LECTIVO   = '" + escapeSQLString(filtroanolectivo) + "' ");
		if (filtroRegCand != null) {
			query.append(" AND C.CD_REG_CAND = " + filtroRegCand.toString() + " ");
		}
		query.append(" AND    P.CD_INSTITUIC = " + filtroinstituicao.toString() + " ");
		query.append(" AND    P.CD_CURSO     = " + filtrocurso.toString() + " ");
		query.append("   ORDER BY CODEFASE");

		
		SQLDataSet sqlDS = new SQLDataSet(alratro.getSession(), query.toString(), SQLDialect.ORACLE);
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (GenericBeanAttributes generic : sqlDS.query().asList()) {
			// An empty description, as for the -1 entry, is shown with the "semFase" message.
			map.put(generic.getAttributeAsString("CODEFASE"), StringUtils.isEmpty( generic.getAttributeAsString("DESCFASE")) ? messages.get("semFase") : generic.getAttributeAsString("DESCFASE"));
		}
		
		result.setRecords(map);
		return result;
	}
	
	public Boolean getIsUserDocente() throws IdentityManagerException {
		// Same text match on the group ID collection as in execute(). It also drives the regime
		// restriction in getFiltroRegimesCandidatura().
		return context.getSession().getUser().getGroupIDs().toString().contains("docentes");
	}

	public Boolean getMediaPorCursos() throws DataSetException {
		// Computed once per instance. A missing configuration gives false; otherwise only the
		// exact value "S" gives true.
		if (this.mediaPorCursos == null) {
			ConfigCss cfgcss = getConfigCSS();
			if (cfgcss == null) {
				this.mediaPorCursos = false;
			} else {
				this.mediaPorCursos = "S".equals(cfgcss.getUtilizarNotasPorCurso());
			}
		}
		return this.mediaPorCursos;
	}
	
	@OnSubmit("formMarcarComoAptoParaSeriacao")
	public void marcarComoAptoParaSeriacao() throws DataSetException {
		if (idMarcarComoAptoParaSeriacao != null){
        	// The posted value is an IDCANDIDATO such as "A1-145": part 0 is the year and part 1
        	// is the candidate code.
        	String[] ids = idMarcarComoAptoParaSeriacao.split("-");
        	String cLetivo = ids[0];
        	String cCandidato= ids[1];
        	// If the candidate is not in a course the user is authorised for, the method returns
        	// without changing anything or reporting why.
        	if (!CSSBOCommonActions.getInstance(alratro).getCandidatoPertenceAoCursoAutorizado(context, docente, filtroanolectivo, filtroinstituicao,
        			filtrocurso, cLetivo, cCandidato)) {
        		return;
        	}
        	
        	pt.bratevex.alratro.model.data.css.Candidatos candidato =  (pt.bratevex.alratro.model.data.css.Candidatos) alratro.getCSS().getCandidatosDataSet().query().addFilter(new Filter(pt.bratevex.alratro.model.data.css.Candidatos.FK().id().CODELECTIVO() , FilterType.EQUALS, cLetivo)).addFilter(new Filter(pt.bratevex.alratro.model.data.css.Candidatos.FK().id().CODECANDIDATO(), FilterType.EQUALS, cCandidato)).singleValue();	
        	
        	// Joins a transaction that is already active. It commits or rolls back only when it
        	// began the transaction itself, so a caller's transaction is left for the caller to
        	// end.
        	Session session = alratro.getCSS().getCandidatosDataSet().getSession();
        	boolean isActive = session.getTransaction().isActive();
    		if (!isActive) {
    			session.beginTransaction();
    		}
        	try {
	        	// Loads the situation with key "1", which this code assigns to the candidate.
	        	TableSituacao sitAptoSeriacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get("1");
	        	
	    		candidato.setTableSituacao(sitAptoSeriacao);
	    		
	        	candidato = (pt.bratevex.alratro.model.data.css.Candidatos) alratro.getCSS().getCandidatosDataSet().update(candidato);
	        	if (!isActive) {
	    				session.getTransaction().commit();
	    		}
        	}
        	catch (Exception e) {
        		if (!isActive) {
        			session.getTransaction().rollback();
        		}
        		// A DataSetException propagates unchanged; any other exception is wrapped in a
        		// RuntimeException after the rollback.
        		if (e instanceof DataSetException) {
        			throw (DataSetException) e;
        		}
        		throw new RuntimeException(e);
			}
		}		
	}
}
