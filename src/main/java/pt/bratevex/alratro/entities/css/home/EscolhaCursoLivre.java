/*
 * Backs the stage where a user picks a course edition and starts an application for it. On
 * execute, a request that names an edition, or a course that can be resolved to one, becomes a new
 * Candidatura row and CandidaturaWorkflow instance within one transaction, and the user is sent to
 * that workflow's stage. Execute then collects the school years that have periods for the
 * configured regime and chooses a default anoLetivo. The AJAX grid lists the editions for that
 * year, and each row's action link comes from EscolhaCursoLivreActionCalcField.
 */
package pt.bratevex.alratro.entities.css.home;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.utils.TransactionExecuter;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.WorkflowInstanceStage;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.model.storedprocs.css.CSSStoredProcedures;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "EscolhaCursoLivre", service = "cssnethomeservice")
@View( target = "cssnet/EscolhaCursoLivre.jsp" )
@Callback
public class EscolhaCursoLivre {

    /**
     * Flag value compared against the activo, publico and ativo columns in the queries below.
     */
    private final static String S = "S";
	
	/**
	 * School year code taken from the request. Execute overwrites it with its default pick
	 * whenever the regime yields at least one year, and the AJAX grid returns nothing while it is
	 * blank.
	 */
	@Parameter(preventSQLInjection = true)
	protected String anoLetivo;
	
	@Parameter
	protected Long edicaoId;
	
	@Parameter
	protected Long cursoId;
	
    @Context
    protected IDIFContext context;

	@Parameter
	protected String isPublic;
	
	/**
	 * Distinct year codes from the configured regime's periods, in first-seen order. The field
	 * stays null until execute finds a regime, and getListaAnosLetivos treats null as an empty
	 * list.
	 */
	protected List<String> anosLectivos;
	
    @InjectMessages
    protected Map<String, String> messages;
    
    /**
     * Set only when the configured regime code matches a TableRegCand row that is both active and
     * public. While it is null, execute skips year selection.
     */
    protected Long regimeCandidatura;
    
    @InjectALRATRO
    protected ISIGESInstance alratro;
    
    /**
     * Inserts a Candidatura for the edition and year, starts a CandidaturaWorkflow keyed by the
     * new row's id, links the workflow back onto the row and updates it, all inside one
     * transaction. Returns the workflow instance id, or null when edicaoId is null or any step
     * throws.
     */
    public Long criarCandidaturaCursoLivre(Long edicaoId, String tableLetivoId) throws DataSetException {
    	Long workflowInstanceId = null;
		if(edicaoId != null) {
			try {
				workflowInstanceId = ALRATROFactory.executeTaskSameTransaction(null, new TransactionExecuter<Long>() {
					
					@Override
					public Long executeLogic(IBeanAttributes... transactionParameters) throws Exception {
						
						Candidatura candidatura = new Candidatura();
						candidatura.setCursoCandEdicaoProxyFromId(edicaoId);
						candidatura.setDateCandidatura(new Date());
						candidatura.setPessoal(0L);
						candidatura.setTableLectivoProxyFromId(tableLetivoId);
		
						// The insert must come first, because the workflow is keyed by
						// candidatura.getId(), which only exists after the insert.
						candidatura = Candidatura.getDataSetInstance().insert(candidatura);
						
						WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().newWorkflowInstance(CandidaturaWorkflow.class, 
				    			new WorkflowExecutionContext (context), candidatura.getId().toString(), false);
						
						candidatura.setWorkflowInstanceInstanceFromId(workflowInstance.getWorkflowInstanceID());
						// A logged-in user is stored as creator. An anonymous session instead
						// appends the workflow id to a comma-separated session attribute: with no
						// attribute and id 41 it becomes "41", and a later id 57 makes it "41,57".
						if(context.getSession().isLogged() == true) {
							candidatura.setCreatedByUser(context.getUserID());
						}
						else {
							String allowedWorkflowIds = StringUtils.toStringOrNull(context.getSession().getAttributes().get("WORKFLOWCANDIDATURAANONIMO"));
							
							if(allowedWorkflowIds == null)
								allowedWorkflowIds = "";
							else
								allowedWorkflowIds += ",";
							
							context.getSession().getAttributes().put("WORKFLOWCANDIDATURAANONIMO", allowedWorkflowIds + workflowInstance.getWorkflowInstanceID().toString());
						}
						
						// This second write persists the workflow link and any creator set after
						// the insert.
						candidatura = (Candidatura) Candidatura.getDataSetInstance().update(candidatura);
						
						return workflowInstance.getWorkflowInstanceID();
						
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return workflowInstanceId;
    }
	
	@Execute
    public void execute() throws 
    			DataSetException, 
    			ConfigurationException, 
    			ALRATROException, 
    			MissingContextException, 
    			RuleGroupException, SQLException {
		
		// Runs only when the request names an edition or a course. An edition id wins, and the
		// course id is used only when no edition is given.
		if(edicaoId != null || cursoId != null) {			
			if(cursoId != null && edicaoId == null) {
				// If the course resolves to no edition, a warning is queued, no application is
				// created, and the page still goes on to year selection.
				this.edicaoId = getLastAvailableEdicaoCurso(cursoId);
				if(this.edicaoId == null) {
					context.addResultMessage("warn", messages.get("erroAoCriarCandidatura"), messages.get("nenhumaEdicaoDisponivelCurso"), true, true);
				}
			}
			
			if(edicaoId != null) {
				
				Long workflowInstanceId = criarCandidaturaCursoLivre(edicaoId, anoLetivo);
				
				// On failure, a public entry is redirected to the home stage, while other callers
				// stay here with the warning.
				if(workflowInstanceId == null) {
					context.addResultMessage("warn", messages.get("erroAoCriarCandidatura"), messages.get("erroAoCriarCandidaturaDesc"), true, true);
					
					if(Boolean.parseBoolean(isPublic))
						context.redirectTo("difhomestage");
					
				}
				else {
					// Request parameters are cleared, so the redirect passes only
					// workflowInstanceID explicitly.
					context.getRequest().getParameters().clear();
					context.redirectTo(WorkflowInstanceStage.class.getSimpleName(), "workflowInstanceID", workflowInstanceId.toString());
				}
			}
		}
		
		// Year selection runs after the creation branch whatever its outcome, including after a
		// redirect call.
		getConfigRegimeCandidaturaCursoLivre();

		if (this.regimeCandidatura != null) {
			String anoAtual = getAnoLetivoAtual();
			List<PeriodosCandidatura> periodos = RegimeCandidaturaActivos.getInstance().getCacheLista();
			this.anosLectivos = new ArrayList<String>();
			// Adds each year code once, keeping the order of the cached period list and
			// considering only periods of the selected regime.
			for (PeriodosCandidatura periodo : periodos) {
				if (periodo.getTableRegCand().getCodeRegCand().equals(this.regimeCandidatura)
						&& !this.anosLectivos.contains(periodo.getTableLectivo().getCodeLectivo())) {
					this.anosLectivos.add(periodo.getTableLectivo().getCodeLectivo());
				}
			}
			// Default year: the single code if there is only one. Otherwise the current school
			// year if it is listed, else the last code collected. For example, codes A, B with
			// current year C picks B.
			if (!this.anosLectivos.isEmpty()) {
				if (this.anosLectivos.size() == 1) {
					this.anoLetivo = this.anosLectivos.get(0);
				} else {
					if (anoAtual != null && this.anosLectivos.contains(anoAtual)) {
						this.anoLetivo = anoAtual;
					} else {
						this.anoLetivo = this.anosLectivos.get(this.anosLectivos.size() - 1);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the code of the current TableLectivo given by CSERules, or null when the rule yields
	 * no result.
	 */
	public String getAnoLetivoAtual() throws MissingContextException, RuleGroupException, DataSetException {
		RuleResult<TableLectivo> anoLetivoAtual = CSERules.getInstance(alratro).getAnoLectivoActual();
		if (anoLetivoAtual.getResult() != null) {
			return (anoLetivoAtual.getResult()).getCodeLectivo();
		} else {
			return null;
		}
	}

	/**
	 * The configured code is copied into the field only after the lookup confirms a matching
	 * regime that is active and public; otherwise the field keeps its prior value.
	 */
	private void getConfigRegimeCandidaturaCursoLivre() throws ConfigurationException, DataSetException {
		Long regimeCandidatura = CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();
		if (regimeCandidatura != null) {
			TableRegCand regime = TableRegCand.getDataSetInstance().query().equals("codeRegCand", regimeCandidatura.toString()).equals("activo", S).
					equals("publico", S).singleValue();
			if (regime != null) {
				this.regimeCandidatura = regime.getCodeRegCand();
			}
		}
	}
	
	/**
	 * Builds the edition grid for anoLetivo, returning null when anoLetivo is blank or matches no
	 * TableLectivo. Editions are joined to their course-institution link, course and institution.
	 * They are limited to public courses, active links, and rows the two database functions accept
	 * for the fixed regime and year.
	 */
	@OnAJAX("cursosCandidaturaLivre")
	public IJSONResponse getCursosCandidaturaLivre() throws	DataSetException,
															ConfigurationException,
															NetpaUserPreferencesException {
		if(StringUtils.isNotBlank(anoLetivo)) {
			TableLectivo tableLectivo = TableLectivo.getDataSetInstance().query().equals("codeLectivo", anoLetivo).singleValue();
			if (tableLectivo == null)
				return null;
			
			Long regimeFixoCursoLivre = pt.bratevex.alratro.config.CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();
			
			JSONResponseDataSetGrid<CursoCandEdicao> response = new JSONResponseDataSetGrid<CursoCandEdicao>(CursoCandEdicao.getDataSetInstance());
			response.addFields(CursoCandEdicao.Fields.values());
			
			response.setDistinct(false);
			response.addField(CursoCandEdicao.FK().cursoInstituic().id().CODEINSTITUIC());
			response.addField(CursoCandEdicao.FK().cursoInstituic().id().CODECURSO());
			response.addJoin(CursoCandEdicao.FK().cursoInstituic(), JoinType.NORMAL);
			
			response.addField(CursoCandEdicao.FK().cursoInstituic().cursoCand().NAMECURSO());
			response.addJoin(CursoCandEdicao.FK().cursoInstituic().cursoCand(), JoinType.NORMAL);
			
			response.addField(CursoCandEdicao.FK().cursoInstituic().tableInstituic().CODEINSTITUIC());
			response.addField(CursoCandEdicao.FK().cursoInstituic().tableInstituic().DESCINSTITUIC());
			response.addJoin(CursoCandEdicao.FK().cursoInstituic().tableInstituic(), JoinType.NORMAL);
			
			// The left outer join keeps editions with no entity, which the entity filters below
			// admit through IS NULL.
			response.addJoin(CursoCandEdicao.FK().tableEntidades(), JoinType.LEFT_OUTER_JOIN);
			
			// Adds the per-row action column whose links are built from the injected messages.
			response.addCalculatedField("candidaturas", new EscolhaCursoLivreActionCalcField(this.messages));

			response.addFilter(new Filter(CursoCandEdicao.FK().cursoInstituic().cursoCand().PUBLICO(), FilterType.EQUALS, S));
			response.addFilter(new Filter(CursoCandEdicao.FK().cursoInstituic().ACTIVO(), FilterType.EQUALS, S));	

			NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
			
			// When preferences list entity links, the user's current associations are gathered:
			// active, started by today, and ending today or later or open-ended. Editions pass if
			// their entity is among those codes or they have none. Without such preferences, only
			// editions with no entity are shown.
			if(preferences != null && !preferences.getListaEntidadeIndividuo().isEmpty()) {
				Query<EntidadeIndividuo> query = EntidadeIndividuo.getDataSetInstance().query()
																  .equals(EntidadeIndividuo.FK().individuo().IDINDIVIDUO(), preferences.getCodeIndividuo())
																  .equals("ativo", S);
				
				query.addFilter(new Filter("dateInicio", FilterType.LESSER_OR_EQUALS_THAN, DateUtils.simpleDateToString(new Date())));
				
				((FilterSet)query.filterSet(ConditionOperator.OR))
									.isNull("dateFim")
									.graterOrEqualsThan("dateFim", DateUtils.simpleDateToString(new Date()));
				
				List<EntidadeIndividuo> associacoes = query.asList();
				
				String nodeIDs = CollectionUtils.listToCommaSeparatedString(associacoes, EntidadeIndividuo.FK().tableEntidades().CODEENTIDAD());
				
				response.addFilterSet(ConditionOperator.OR).in(CursoCandEdicao.FK().tableEntidades().CODEENTIDAD(), nodeIDs)
						 									.isNull(CursoCandEdicao.FK().tableEntidades().CODEENTIDAD());
			}
			else {
				response.addFilter(new Filter(CursoCandEdicao.FK().tableEntidades().CODEENTIDAD(), FilterType.IS_NULL));
			}
			
			// Braced placeholders are bound to the named columns, with edicao mapped to the id
			// field. The regime and year code are concatenated straight into the SQL text of the
			// second filter.
			response.addFilter(new FilterExtendedSQL("('S' = MANU_CSS.DEVOLVE_CURSO_E_CURSO_LIVRE({codeCurso}))", "codeCurso", CursoCandEdicao.FK().cursoInstituic().id().CODECURSO()));
			response.addFilter(new FilterExtendedSQL("('S' = MANU_CSS.CURSO_DISPONIVEL_CANDIDATURA({codeCurso},"
							+ regimeFixoCursoLivre + "," + tableLectivo.getCodeLectivo() + ", {codeInstituic}, {edicao}))", "codeCurso",  
							CursoCandEdicao.FK().cursoInstituic().id().CODECURSO(), "codeInstituic", CursoCandEdicao.FK().cursoInstituic().tableInstituic().CODEINSTITUIC(),
							"edicao", "id"));
			
			response.setHandleRESTActions(true, false, false, false);
				
			// Rows default to ascending course name.
			response.addDefaultSort(new Sort(SortMode.ASCENDING, CursoCandEdicao.FK().cursoInstituic().cursoCand().NAMECURSO()));
			return response;
		}
	
		return null;
	}
	
	/**
	 * Returns the edition of the first period of this course in the current school year whose
	 * course the stored procedure accepts for that period's year and institution and that has an
	 * edition. If no periods exist, it checks availability without year or institution and takes
	 * the course's edition with the highest id. Returns null when no regime is configured or
	 * nothing qualifies.
	 */
	private Long getLastAvailableEdicaoCurso(Long cursoId) throws DataSetException, ConfigurationException, SQLException, MissingContextException, RuleGroupException {
		Long edicaoID = null;
		Long codeRegime = CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();
		if(cursoId != null && codeRegime != null) {			
				List<PeriodosCandidatura> periodos = PeriodosCandidatura.getDataSetInstance().query()
						.addJoin(PeriodosCandidatura.FK().cursoCandEdicao(), JoinType.LEFT_OUTER_JOIN)
						.addJoin(PeriodosCandidatura.FK().cursoCand(), JoinType.LEFT_OUTER_JOIN)
						.addJoin(PeriodosCandidatura.FK().tableLectivo(), JoinType.LEFT_OUTER_JOIN)
						.equals(PeriodosCandidatura.FK().cursoCand().CODECURSO(), cursoId.toString())
						.equals(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), getAnoLetivoAtual())
						.asList();
				
				if( periodos != null ) {
					// A transaction is opened so its Hibernate session can be handed to the stored
					// procedure calls below.
					ALRATROFactory.openTransaction(null);
					Session session = ALRATROFactory.getSession(null);
					if( periodos.size() > 0 ) {
						for (PeriodosCandidatura periodo : periodos) {
							if (CSSStoredProcedures.cursoDisponivelParaCandidatura(session, cursoId, codeRegime, periodo.getTableLectivoId(), periodo.getTableInstituicId(), null)) {
								// Available periods without an edition are skipped, so the loop
								// moves on to the next period.
								if(periodo.getCursoCandEdicaoId() != null) {
									edicaoID = periodo.getCursoCandEdicaoId();
									break;
								}
							}
						}
					} else {
						// Sem períodos, verifica a disponibilidade do curso sem ano letivo nem instituição
						if(CSSStoredProcedures.cursoDisponivelParaCandidatura(session, cursoId, codeRegime, null, null, null)) {
							// Obter última edição
							CursoCandEdicao edicao = CursoCandEdicao.getDataSetInstance().query()
									.addJoin(CursoCandEdicao.FK().cursoInstituic(), JoinType.LEFT_OUTER_JOIN)
									.addJoin(CursoCandEdicao.FK().cursoInstituic().cursoCand(), JoinType.LEFT_OUTER_JOIN)
									.equals(CursoCandEdicao.FK().cursoInstituic().cursoCand().CODECURSO(), cursoId.toString())
									.sortBy("id", SortMode.DESCENDING)
									.singleValue();
							if (edicao != null)
								edicaoID = edicao.getId();
						}
					}
				}
			
		}
		return edicaoID;
	}
	
	/**
	 * Pairs each collected year code with its description from the stored procedure, for the year
	 * selector.
	 */
	public List<Option<String>> getListaAnosLetivos() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		if (this.anosLectivos != null) {
			for (String ano : this.anosLectivos) {
				result.add(new Option<String>(ano, ALRATROStoredProcedures.getAnoLectivoDescription(ano)));
			}
		}
		return result;
	}

}
