/*
 * Workflow stage that manages the people (CandidaturaPessoa rows) attached to one candidatura. It
 * offers a REST grid to list, add, edit and delete them, lookups of matching Individuo records
 * that the user may link to them, and a background import of people from a spreadsheet.
 * getObrigaNIF reads a configuration switch that decides whether people are deduplicated by fiscal
 * country plus NIF or by email. Four HashSets held in the session cache the keys already
 * registered, both among this candidatura's pessoas and among existing Candidatos. The grid GET
 * rebuilds them, inserts and the import add to them, and execute and deletes clear them. The
 * import needs the file to be submitted first, which stores it in the session for the worker to
 * read.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.constraints.AbstractParameterConstraint;
import pt.bratevex.dif.dem.objects.parameters.constraints.impl.ParameterConstraintEmailImpl;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.WorkflowInstanceStage;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSimplified;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.postgrad.config.calc.DescFlagCalcField;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.profiles.BackOfficeProfile;
import pt.bratevex.alratro.workflows.Candidatura.profiles.EntidadeProfile;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;
import pt.bratevex.utils.documents.excel.ExcelDirectDocumentImpl;

/**
 * Most handlers scope their data to the candidatura returned by getCandidatura and to the workflow
 * instance from getWorkflowAPIInstance, both inherited from the base stage.
 */
@StageDefinition(id = "CandidatosDaCandidatura", name = "Candidatos da Candidatura", service = "workflowcandidaturaservice")
@View(target = "cssnet/CandidatosDaCandidatura.jsp")
public class CandidatosDaCandidatura extends AbstractCandidaturaWorkflowStage {

	/**
	 * Session keys for the registered-key sets: the CANDPESSOA keys hold the emails or
	 * ISO-plus-NIF keys of this candidatura's pessoas, and the CANDIDATOS keys hold those of
	 * existing Candidatos rows for the same cursoCandEdicao and tableLectivo. cleanSessionCaches
	 * resets all four.
	 */
	private static final String EMAILS_CANDIDATOS_EXISTENTES_SESSION = "EMAILS_CANDIDATOS_EXISTENTES_SESSION";
	private static final String EMAILS_CANDPESSOA_EXISTENTES_SESSION = "EMAILS_CANDPESSOA_EXISTENTES_SESSION";
	/**
	 * Session key under which the import stores its rejected rows as a ListDataSet, later served
	 * by errosDeImportacaoAJAX.
	 */
	private static final String ERROS_DE_IMPORT_CANDIDATOS_SESSION = "ERROS_DE_IMPORT_CANDIDATOS_SESSION";
	/**
	 * Session key that names the background import worker; importaExcel copies the request
	 * parameters only while no worker is registered under it.
	 */
	private static final String IMPORTAR_EXCEL_WORKER = "importaExcel";
	private static final String NIFS_CANDIDATOS_EXISTENTES_SESSION = "NIFS_CANDIDATOS_EXISTENTES_SESSION";
	private static final String NIFS_CANDPESSOA_EXISTENTES_SESSION = "NIFS_CANDPESSOA_EXISTENTES_SESSION";
	/**
	 * Template offered by getImportExcelTemplate; the import reads its columns by position, 0 nome
	 * through 6 idInstituicao.
	 */
	private static final String TEMPLATE_MODELO_IMPORTACAO = "cssnet/template_modelo_importacao.xls";

	/**
	 * Id of the CandidaturaPessoa targeted by escolhaIndividuos and escolherIndividuoAjax; when
	 * null the first returns null and the second builds a new pessoa.
	 */
	@Parameter
	public Long candidaturaPessoaId;

	/**
	 * Id of the Individuo the user picked; escolherIndividuoAjax returns false without saving
	 * while it is null.
	 */
	@Parameter
	public Long individuoEscolhido;

	/**
	 * Holds "N" or "E" as offered by getTipoCandidato; the dependent rule attaches a HIDE action
	 * on the listed form fields to the value "N".
	 */
	@Parameter(linkToForm = "candidaturaForm", constraints = "required")
	@Rules(@Rule(ruleId = "dependent", action = ParameterRuleAction.HIDE, 
			parameters = "candidaturaFormnome,candidaturaFormemail,candidaturaFormnif,"
					+ "candidaturaFormidentificacao,candidaturaFormsexo,candidaturaFormidInstituicao",
					value = "N"))
    protected String candidatoExistente;

    /**
     * Form bean for the pessoa being edited; nome is required on top of the bean's own rules.
     */
    @ParameterBean(linkToForm = "candidaturaForm", additionalRequiredFields = { "nome" })
   	protected CandidaturaPessoa candidaturaForm;     
    
    @Parameter(constraints = "required", linkToForm = "candidaturaForm")
   	protected String candidaturaFormIndividuo;

  
    /**
     * The REST validation in getCandidaturaPessoas reports a malformed email under this
     * parameter's name.
     */
    @Parameter(constraints = "email,required", linkToForm = "candidaturaForm")
   	protected String candidaturaFormemail;
    
    /**
     * Uploaded spreadsheet; submitImportacaoProcessosForm copies it into the session, where the
     * import worker reads it.
     */
    @Parameter(linkToForm = "importarResultadosForm", constraints = "maxfilesize=10240,required")
	protected DocumentRepositoryEntry importExcel;

    /**
     * Labels, link texts and error texts used throughout, including the motivo values of rejected
     * import rows.
     */
    @InjectMessages
   	protected Map<String, String> messages;
    
    /**
     * Errors for candidaturaFormemail and candidaturaFormnif are added here by the REST validation
     * in getCandidaturaPessoas.
     */
    @InjectParameterErrors
   	protected ParameterErrors parameterErrors;

    /**
     * Sets the four email and NIF sets to null so that their next readers rebuild them from the
     * database; the stored import error list is left untouched.
     */
    public void cleanSessionCaches() {
    	context.getSession().getAttributes().put(EMAILS_CANDPESSOA_EXISTENTES_SESSION, null);
    	context.getSession().getAttributes().put(EMAILS_CANDIDATOS_EXISTENTES_SESSION, null);
    	context.getSession().getAttributes().put(NIFS_CANDPESSOA_EXISTENTES_SESSION, null);
    	context.getSession().getAttributes().put(NIFS_CANDIDATOS_EXISTENTES_SESSION, null);
    }

    /**
     * Links the individuo to the pessoa, copies its identity data over and saves the pessoa,
     * inserting it when it has no id yet and updating it otherwise. The email prefers emailInst
     * and falls back to email, so an individuo with both gives the pessoa its emailInst. Nothing
     * happens when either argument is null.
     */
    private void copyDataFromIndividuo(Individuo individuo,	CandidaturaPessoa candidaturaPessoa) throws DataSetException {
		if (individuo != null && candidaturaPessoa != null) {
			candidaturaPessoa.setIndividuo(individuo);
			candidaturaPessoa.setNome(individuo.getNome());
			candidaturaPessoa.setEmail(StringUtils.nvl(individuo.getEmailInst(), individuo.getEmail()));
			candidaturaPessoa.setNif(individuo.getNumberContribuinte());
			candidaturaPessoa.setIdentificacao(individuo.getIdentificacao());
			candidaturaPessoa.setIdInstituicao(individuo.getIdInstituicao());
			if (candidaturaPessoa.getId() == null) {
				CandidaturaPessoa.getDataSetInstance().insert(candidaturaPessoa);
			} else {
				CandidaturaPessoa.getDataSetInstance().update(candidaturaPessoa);
			}
		}
	}

	@CustomParameters
	protected void customizeParameters(IParameters parameters) throws Exception {
		if (getObrigaNIF()) {
			((IEditableParameter) parameters.getStageParameters().getParameter("candidaturaFormnif")).setRequired(true);
			((IEditableParameter) parameters.getStageParameters().getParameter("candidaturaFormcodePaisFiscal")).setRequired(true);
		}
	}

    @OnAJAX("errosDeImportacao")
	public IJSONResponse errosDeImportacaoAJAX() {
    	// Serves the rows rejected by the last import. The field list mirrors the attributes
    	// importaExcel sets on each error bean; codePaisFiscal is only set on duplicate rows in
    	// NIF mode.
    	JSONResponseDataSetGrid response = new JSONResponseDataSetGrid( (ListDataSet) context.getSession().getAttribute(ERROS_DE_IMPORT_CANDIDATOS_SESSION) );
    	response.setFields(new String[] {"id", "nome", "email","codePaisFiscal","nif","motivo"});
    	return response;
    }

	@Execute
	public void execute() throws Exception {
		cleanSessionCaches();
	}

	public boolean getCanChooseIndividuos() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		// True when the current user passes either the entidade or the back-office profile check
		// on the stage's current workflow instance.
		WorkflowAPIInstance workflowAPIInstance = getWorkflowAPIInstance();
		WorkflowExecutionContext workflowContext = new WorkflowExecutionContext(context);

		return new EntidadeProfile().validateProfile(workflowAPIInstance, workflowContext) ||
				new BackOfficeProfile().validateProfile(workflowAPIInstance, workflowContext);
	}

    @OnAJAX("candidaturaPessoas")
	public IJSONResponse getCandidaturaPessoas() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, ALRATROException, ConfigurationException, WorkflowException, CryptoException, ParameterException {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final JSONResponseDataSetGrid<CandidaturaPessoa> response = new JSONResponseDataSetGrid<CandidaturaPessoa>((IDataSet) CandidaturaPessoa.getDataSetInstance());
		response.addFields(CandidaturaPessoa.Fields.values());
		response.addField(CandidaturaPessoa.FK().individuo().IDINDIVIDUO());
		response.addField(CandidaturaPessoa.FK().individuo().NOME());
		// The left outer join keeps pessoas without a linked individuo in the grid.
		response.addJoin(CandidaturaPessoa.FK().individuo(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(CandidaturaPessoa.FK().candidatura(), JoinType.NORMAL);
		
		// Per-row action links; getActions reads the state that prepareData fills for the whole
		// page of results.
		response.addCalculatedField("actions", new AbstractActionCalcField() {

			// Maps the pessoa id, as text, to whether any Individuo could be chosen for it.
			HashMap<String,Boolean> candidaturaPessoaIndividuoMap = new HashMap<String, Boolean>();
			// Set to true once any row's workflow instance passes a profile check and never reset,
			// so the dadosPessoais link then shows for every row that has a workflow instance.
			boolean podeAcederDadosPessoais = false;

			@Override
			protected List<String> getActions(Object record) throws ConfigurationException {
				CandidaturaPessoa candidaturaPessoa = (CandidaturaPessoa) record;
				List<String> list = new ArrayList<String>();
				try {
					// The escolherIndividuo link appears only when editing is allowed, the pessoa
					// has no individuo yet and prepareData found at least one candidate; a missing
					// map entry counts as false.
					if (!getReadonly() && 
							candidaturaPessoa.getIndividuoId() == null && 
							candidaturaPessoaIndividuoMap.getOrDefault(candidaturaPessoa.getId().toString(), false).booleanValue()) {
						String actionText = "<img align=\"left\" src=\"img/spacer.gif\" class=\"inlineWarn iconImage marginright10\">" + messages.get("escolherIndividuo");
						list.add(TagLibUtils.getLink("javascript:escolhaIndividuos(" + candidaturaPessoa.getId() + ");", "escolherIndividuo", actionText, actionText,null, (String)null, true));
					}
					// Opens the WorkflowInstanceStage of the pessoa's own workflow instance in a
					// new window.
					if (candidaturaPessoa.getWorkflowInstanceId() != null && podeAcederDadosPessoais) {
						list.add(TagLibUtils.getLink(
								TagLibUtils.getStageLinkWithParameters(WorkflowInstanceStage.class.getSimpleName(),
										"workflowinstanceid=" + candidaturaPessoa.getWorkflowInstanceId()),
								null, messages.get("dadosPessoais"), messages.get("dadosPessoais"), null, null, "_blank", false));
					}
					return list;
				} catch (DataSetException | WorkflowException | IdentityManagerException | CryptoException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public int getTotalVisibleActions(Object record) {
				// Room for two links, the most getActions can return.
				return 2;
			}

			@Override
			public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
				EntidadeProfile entidadeProfile = new EntidadeProfile();
				BackOfficeProfile backOfficeProfile = new BackOfficeProfile();
				WorkflowExecutionContext workflowExecutionContext = new WorkflowExecutionContext(getContext());
				try {
					for (IBeanAttributes result : results) {
						String workflowInstanceID = result.getAttributeAsString(CandidaturaPessoa.FK().workflowInstance().ID());
						String candidaturaPessoaID = result.getAttributeAsString("id");
						String email = result.getAttributeAsString("email");
						String nome = result.getAttributeAsString("nome");
						String identificacao = result.getAttributeAsString("identificacao");
						String nif = result.getAttributeAsString("nif");
						String paisFiscal = result.getAttributeAsString("codePaisFiscal");

						// Profile checks run only for rows that carry a workflow instance.
						if (StringUtils.isNotBlank(workflowInstanceID)) {
							WorkflowAPIInstance workflowInstance = WorkflowManager.getInstance().getWorkflowInstance(Long.valueOf(workflowInstanceID));
							if (entidadeProfile.validateProfile(workflowInstance, workflowExecutionContext) || 
									backOfficeProfile.validateProfile(workflowInstance, workflowExecutionContext)) {
								this.podeAcederDadosPessoais = true;
							}
						}

						final Query<Individuo> query = getCommonIndividuos().getQuery(CandidatosDaCandidatura.this.context);
						if (getObrigaNIF()) {
							query.equals(Individuo.FK().tableNacionaByCdPaisFiscal().CODENACIONA(), paisFiscal);
							query.equals("numberContribuinte", nif);
						} else {
							query.filterSet(ConditionOperator.OR).
								equals("emailInst", email).
								equals("email", email).
								equals("identificacao", identificacao);
						}
						query.sortBy("idIndividuo", SortMode.DESCENDING);
						final long individuosToChooseFrom = query.count();

						this.candidaturaPessoaIndividuoMap.put(candidaturaPessoaID, individuosToChooseFrom > 0);
					}

					// The base preparation runs after the map is complete.
					super.prepareData(results);

				} catch (DataSetException | WorkflowException | CryptoException e) {
					throw new RuntimeException(e);
				}
			}
		});
		
		// Tells the client whether the row already has an individuo, as the strings "true" or
		// "false".
		response.addCalculatedFieldSimplified("pessoaComIndividuo", new ICalcFieldSimplified<CandidaturaPessoa>() {
			@Override
			public String getValue(CandidaturaPessoa record) throws ConfigurationException {
				return record.getIndividuoId() == null ? "false" : "true";
			}
		});

		response.setHandleRESTActions(true, true, true, true);

		// Restricts the grid to the current candidatura and gives new rows that candidatura, so a
		// posted insert lands in it.
		response.addFilter(new Filter(CandidaturaPessoa.FK().candidatura().ID(), FilterType.EQUALS, getCandidatura().getId().toString()));
		response.addDefaultValueForNewRecords(CandidaturaPessoa.FK().candidatura().ID(), getCandidatura().getId().toString());
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));

		// On insert or update the posted JSON body is read into a map, possibly rewritten, and
		// that map is passed to the RESTful executor.
		if (getContext().getRequest().getRestAction().isInsert() || getContext().getRequest().getRestAction().isUpdate()) {
			Map<String, String> fields = response.getBeanAttributesFromJSONRequestBody(getContext());
			
			String id = fields.get("id");
			
			String errorMessage = null;
			String idIndividuo = fields.get(CandidaturaPessoa.FK().individuo().IDINDIVIDUO());
			String identificacao = fields.get("identificacao");
			String email = fields.get("email");
			Long codePaisFiscal = fields.get("codePaisFiscal") != null ? Long.valueOf(fields.get("codePaisFiscal")) : null;
			String nif = fields.get("nif");
			
			// getIndividuoToCopyDataFrom decides the order: posted idIndividuo first, then a
			// unique identificacao match, then a unique NIF match.
			Individuo individuoToCopyFrom = getIndividuoToCopyDataFrom(idIndividuo != null ? Long.valueOf(idIndividuo) : null, identificacao, nif);
			
			if (individuoToCopyFrom != null) {
				// Data from the resolved individuo replaces the posted values, so the saved pessoa
				// mirrors the individuo.
				fields.put("nome", individuoToCopyFrom.getNameCompleto());
				fields.put("sexo", individuoToCopyFrom.getSexo().toString());
				fields.put("identificacao", individuoToCopyFrom.getIdentificacao());
				fields.put("nif", StringUtils.toStringOrNull(individuoToCopyFrom.getNumberContribuinte()));
				// The country is copied only when the individuo has one; the association is loaded
				// through HibernateUtil before its code is read.
				if (individuoToCopyFrom.getTableNacionaByCdPaisFiscal() != null)
					fields.put("codePaisFiscal", StringUtils.toStringOrNull(((TableNaciona) HibernateUtil.getOrLazyLoad(individuoToCopyFrom.getTableNacionaByCdPaisFiscal())).getCodeNaciona()));
				fields.put("idInstituicao", StringUtils.toStringOrNull(individuoToCopyFrom.getIdInstituicao()));
				fields.put("email", StringUtils.nvl(individuoToCopyFrom.getEmailInst(), individuoToCopyFrom.getEmail()));
				// The foreign key goes under two keys. The underscore form keeps the posted
				// idIndividuo, which is null when the match came from identificacao or NIF. The
				// dotted form gets the resolved individuo's id.
				fields.put(StringUtils.replace(CandidaturaPessoa.FK().individuo().IDINDIVIDUO(), ".", "_"), idIndividuo);
				fields.put(CandidaturaPessoa.FK().individuo().IDINDIVIDUO(), StringUtils.toStringOrNull(individuoToCopyFrom.getIdIndividuo()));
			} else {
				// With no matching individuo the posted values are checked, starting with the
				// email against the Java regex of the framework's email constraint.
				if (StringUtils.isNotBlank(email)) {
					ParameterConstraintEmailImpl emailContraint = new ParameterConstraintEmailImpl();
					emailContraint.configureConstraint(null);
					if (!email.matches(emailContraint.getRegexJava())) {						
						// The text comes from the constraint's message repository in the request
						// language, with the value placeholder replaced by the email.
						errorMessage =  AbstractDIFTag.getMessageManager()
								.collectEntityMessagesFromRepository(AbstractParameterConstraint.class).getMessages(this.context.getLanguage())
								.get("ParameterConstraintEmailImpl.message");
						errorMessage = TemplateUtils.parseTemplateLine(errorMessage, CollectionUtils.toMap("value", email));
						
						parameterErrors.addParameterError("candidaturaFormemail", new ParameterError(errorMessage, ParameterErrorType.CONSTRAINT));
					}
				}
				if (getObrigaNIF()) {
					//para nif já escrito de antes, vamos buscar o nif e pais fiscal para validar
					if (id!=null) {
						CandidaturaPessoa candidaturaPessoa = CandidaturaPessoa.getInstance(Long.valueOf(id));
						if (candidaturaPessoa!=null) {
							if (codePaisFiscal == null) codePaisFiscal = candidaturaPessoa.getCodePaisFiscal();
							if (StringUtils.isBlank(nif)) nif = candidaturaPessoa.getNif();
						}
					}
					// validateContribuinte runs on the combined NIF and country; a false result
					// records valnifInvalido on the NIF field and blocks the save.
					if (!ALRATROStoredProcedures.validateContribuinte(nif, codePaisFiscal)) {
						errorMessage = messages.get("valnifInvalido");
						parameterErrors.addParameterError("candidaturaFormnif", new ParameterError(errorMessage, ParameterErrorType.CONSTRAINT));
					}
				}
			}
			
			// A failed check sets errorMessage, and the save is replaced by a failed
			// RESTfullResponse carrying it; when both checks fail, the NIF message is the one
			// returned.
			if (StringUtils.isBlank(errorMessage)) {
				// Only rows with a non-blank email are saved; with a blank email no action
				// response is set in this branch.
				if (StringUtils.isNotBlank(fields.get("email"))) {
					if (getContext().getRequest().getRestAction().isInsert()) {
						// On insert the new email and NIF key enter the session sets before the
						// executor inserts, so a later import treats them as already registered.
						updateEmailsExistentesSingle(fields.get("email"), false);
						updateNIFsExistentesSingle(fields.get("nif"), fields.get("codePaisFiscal"), false);
						response.setActionResponse(response.getRESTfulExecutor().insert(fields));
					} else if (getContext().getRequest().getRestAction().isUpdate()) {
						response.setActionResponse(response.getRESTfulExecutor().update(id, fields));
					}
				}
			} else {
				response.setActionResponse(new RESTfullResponse(errorMessage,false,null));
			}
		} else if (getContext().getRequest().getRestAction() == RESTAction.GET) {
			// The NIF set is rebuilt when missing or when the grid's raw count differs from its
			// size. Keys are ISO code plus NIF: fiscal country ISO "PT" with NIF "123456789" gives
			// "PT123456789". Pessoas without a country or a NIF are left out, and an empty set is
			// not stored.
			if (getObrigaNIF()) {
				@SuppressWarnings("unchecked")
				HashSet<String> nifsJaRegistados = (HashSet<String>) getContext().getSession().getAttributes().get(NIFS_CANDPESSOA_EXISTENTES_SESSION);
				if (nifsJaRegistados == null || response.getRawDataCount(getContext()).longValue() != nifsJaRegistados.size() ) {
					nifsJaRegistados = new HashSet<>();					
					for (CandidaturaPessoa c: response.getRawData(getContext()).getResults()) {
						if (c.getCodePaisFiscal() != null && StringUtils.isNotBlank(c.getNif())) {
							String iso = getISOFromCodeNaciona(StringUtils.toStringOrNull(c.getCodePaisFiscal()));
							nifsJaRegistados.add(iso + c.getNif());
						}
					}
					if (!nifsJaRegistados.isEmpty())  getContext().getSession().getAttributes().put(NIFS_CANDPESSOA_EXISTENTES_SESSION, nifsJaRegistados);
				}
			} else {
				@SuppressWarnings("unchecked")
				HashSet<String> emailsJaRegistados = (HashSet<String>) getContext().getSession().getAttributes().get(EMAILS_CANDPESSOA_EXISTENTES_SESSION);
				// Same refresh for emails in email mode. Example: 3 pessoas in the grid against 2
				// cached emails triggers a rebuild.
				if (emailsJaRegistados == null || response.getRawDataCount(getContext()).longValue() != emailsJaRegistados.size() ) {
					emailsJaRegistados = new HashSet<>();					
					for (CandidaturaPessoa c: response.getRawData(getContext()).getResults()) {
						emailsJaRegistados.add(c.getEmail());
					}
					if (!emailsJaRegistados.isEmpty())  getContext().getSession().getAttributes().put(EMAILS_CANDPESSOA_EXISTENTES_SESSION, emailsJaRegistados);
				}
			}
		} else if (getContext().getRequest().getRestAction().isDelete()) {
			//se estou a apagar tenho que limpar o mesmo da lista de NIF/emails existentes em session
			updateEmailsExistentesSingle((String) response.getBeanAttributesFromJSONRequestBody(getContext()).get("email"), true);
			// On delete the removed row's values come from the JSON body;
			// updateNIFsExistentesSingle then clears all four caches.
			updateNIFsExistentesSingle((String) response.getBeanAttributesFromJSONRequestBody(getContext()).get("nif"),  (String) response.getBeanAttributesFromJSONRequestBody(getContext()).get("codePaisFiscal"), true);
		}

		return response;
	}

	/**
	 * Base Individuo grid that the individuo lookups here build on. It keeps only individuos whose
	 * id is in getIndividuosEntidade, minus those already linked to this candidatura. The fiscal
	 * country code and ISO come through a left outer join, so individuos without a fiscal country
	 * remain.
	 */
	public JSONResponseDataSetGrid<Individuo> getCommonIndividuos() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		JSONResponseDataSetGrid<Individuo> response = new JSONResponseDataSetGrid<Individuo>((IDataSet) Individuo.getDataSetInstance());
		response.addFields(Individuo.Fields.values());
		response.addField(Individuo.FK().tableNacionaByCdPaisFiscal().CODENACIONA());
		response.addField(Individuo.FK().tableNacionaByCdPaisFiscal().ISO());
		response.addJoin(Individuo.FK().tableNacionaByCdPaisFiscal(), JoinType.LEFT_OUTER_JOIN);

		// The IN filter receives the comma-separated id text as built; for back-office users that
		// text is empty.
		response.addFilter(new Filter("idIndividuo", FilterType.IN, this.getIndividuosEntidade()));
		String individuosCandidatura = this.getIndividuosCandidatura();
		// The NOT_IN filter is added only when at least one individuo is already linked.
		if (StringUtils.isNotBlank(individuosCandidatura)) {
			response.addFilter(new Filter("idIndividuo", FilterType.NOT_IN, individuosCandidatura));
		}
		return response;
	}

	@OnAJAX("escolhaIndividuos")
	public IJSONResponse getEscolhaIndividuos() throws HibernateException, DataSetException, ConfigurationException, WorkflowException, CryptoException {
		if (candidaturaPessoaId != null) {
			CandidaturaPessoa candidaturaPessoa = CandidaturaPessoa.getInstance(candidaturaPessoaId);
			if (candidaturaPessoa != null) {
				JSONResponseDataSetGrid<Individuo> response = this.getCommonIndividuos();
				
				if (getObrigaNIF() && candidaturaPessoa.getNif() != null && candidaturaPessoa.getCodePaisFiscal() != null) {
					response.addFilter(new Filter("numberContribuinte", FilterType.EQUALS, candidaturaPessoa.getNif()));
					response.addFilter(new Filter(Individuo.FK().tableNacionaByCdPaisFiscal().CODENACIONA(), FilterType.EQUALS, candidaturaPessoa.getCodePaisFiscal().toString()));
				} else {
					response.addFilterSet(ConditionOperator.OR).
						equals("emailInst", candidaturaPessoa.getEmail()).
						equals("email", candidaturaPessoa.getEmail()).
						equals("identificacao", candidaturaPessoa.getIdentificacao());
				}

				response.setHandleRESTActions(true, true, true, true);
				
				return response;
			}
		}
		return null;
	}

	@OnAJAX("escolherIndividuoAjax")
	public boolean getEscolherIndividuoAjax() throws HibernateException, DataSetException, ConfigurationException, WorkflowException, CryptoException {
		if (individuoEscolhido != null) {
			Candidatura candidatura = getCandidatura();
			CandidaturaPessoa candidaturaPessoa = candidaturaPessoaId != null ? 
					CandidaturaPessoa.getInstance(candidaturaPessoaId) : 
					new CandidaturaPessoa();
			if (candidaturaPessoa.getId() != null && (candidatura == null || candidaturaPessoa.getCandidatura() == null
					|| !candidatura.getId().equals(candidaturaPessoa.getCandidatura().getId()))) {
				return false;
			}
			Query<Individuo> query = getCommonIndividuos().getQuery(context);
			query.equals("idIndividuo", individuoEscolhido.toString());
			if (query.count() == 0) {
				return false;
			}
			candidaturaPessoa.setCandidatura(candidatura);
			copyDataFromIndividuo(Individuo.getInstance(individuoEscolhido), candidaturaPessoa);
			return true;
		}
		return false;
	}

	/**
	 * Maps a country code to its ISO code for the NIF keys; a blank code, or one not found in
	 * TableNaciona, yields "PT".
	 */
	private String getISOFromCodeNaciona(String codeNaciona) throws DataSetException {
		String iso = "PT";
		if (StringUtils.isNotBlank(codeNaciona)) {
			TableNaciona tableNaciona = TableNaciona.getDataSetInstance().query().equals("codeNaciona", codeNaciona).singleValue();
			if (tableNaciona != null)  iso = tableNaciona.getIso();
		}
		return iso;
	}

	@OnAJAX("idiomas")
	public IJSONResponse getIdiomas() throws DataSetException {
		JSONResponseDataSetGrid<TableNaciona> response = new JSONResponseDataSetGrid<TableNaciona>((IDataSet) TableNaciona.getDataSetInstance());
	    response.addFields(TableNaciona.Fields.values());
	    response.addFilter(new Filter("iso", FilterType.IS_NOT_NULL));
	    response.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
	    response.addCalculatedField("descFlag", new DescFlagCalcField());
	    response.setHandleRESTActions(true, false, false, false, null);
	    return response;
	}

	/**
	 * Download link to the import template, labelled with descarregarModelo.
	 */
	public String getImportExcelTemplate() throws InternalFrameworkException {
        return TagLibUtils.getLink(TEMPLATE_MODELO_IMPORTACAO, null, messages.get("descarregarModelo"), null, null, null);
    }

	/**
	 * Overload that uses the pessoa's own individuo id, identificacao and NIF.
	 */
	private Individuo getIndividuoToCopyDataFrom(CandidaturaPessoa candidaturaPessoa) throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		return this.getIndividuoToCopyDataFrom(candidaturaPessoa.getIndividuoId(), candidaturaPessoa.getIdentificacao(), candidaturaPessoa.getNif());
	}

	/**
	 * Resolves at most one individuo. It tries the id first, accepting any individuo without the
	 * entidade limit, then identificacao, then NIF, the last two searched only among
	 * getIndividuosEntidade. A search that finds several individuos counts as no match: with two
	 * individuos sharing identificacao "123", the NIF is tried next. Returns null when no step
	 * gives a unique result.
	 */
	private Individuo getIndividuoToCopyDataFrom(Long idIndividuo, String identificacao, String nif) throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		Individuo individuoToCopyFrom = null;
		if (idIndividuo != null) {
			individuoToCopyFrom = Individuo.getInstance(idIndividuo);
		}
		if (individuoToCopyFrom == null && StringUtils.isNotBlank(identificacao)) {
			List<Individuo> individuos = Individuo.getDataSetInstance().query()
					.equals("identificacao", identificacao)
					.addFilter(new Filter("idIndividuo", FilterType.IN, this.getIndividuosEntidade()))
					.sortBy("idIndividuo", SortMode.DESCENDING)
					.asList();
			if (individuos.size() == 1) individuoToCopyFrom = individuos.get(0);
		}
		if (individuoToCopyFrom == null && StringUtils.isNotBlank(nif)) {
			Query<Individuo> query = Individuo.getDataSetInstance().query();
			query.addFilter(new Filter("idIndividuo", FilterType.IN, this.getIndividuosEntidade()))
					.equals("numberContribuinte", nif);
			query.sortBy("idIndividuo", SortMode.DESCENDING);
			List<Individuo> individuos = query.asList();
			if (individuos.size() == 1) individuoToCopyFrom = individuos.get(0);
		}
		return individuoToCopyFrom;
	}


	@OnAJAX("individuos")
	public IJSONResponse getIndividuos() throws HibernateException, DataSetException, ConfigurationException, WorkflowException, CryptoException {
		JSONResponseDataSetGrid<Individuo> response = this.getCommonIndividuos();
		response.setHandleRESTActions(true, true, true, true);
		return response;
	}

	/**
	 * Obter itens atuais da candidatura
	 * @throws DataSetException
	 */
	public String getIndividuosCandidatura() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		String result = "";
		Candidatura candidatura = this.getCandidatura();
		if (candidatura != null) {
			List<CandidaturaPessoa> candidaturaPessoas = CandidaturaPessoa.getDataSetInstance().query().
					addJoin(CandidaturaPessoa.FK().individuo(), JoinType.NORMAL).
					equals(CandidaturaPessoa.FK().candidatura().ID(), candidatura.getId().toString()).
					asList();
			if (!candidaturaPessoas.isEmpty()) {
				result += CollectionUtils.listToCommaSeparatedString(candidaturaPessoas, CandidaturaPessoa.FK().individuo().IDINDIVIDUO());
			}
		}
		return result;
	}

	/**
	 * Obter Colaboradores (individuos colaboradores na tabelas individuos_entidades) que estejam associados a entidade
	 * da candidatura e tambem individuos alunos de cursos na entidade "Alunos" atualmente matriculados nos cursos 
	 * dadas as datas
	 * @throws DataSetException
	 */
	public String getIndividuosEntidade() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		String result = "";
		Candidatura candidatura = getCandidatura();
		// Back-office users skip the whole lookup.
		if (candidatura != null && !new BackOfficeProfile().validateProfile(getWorkflowAPIInstance(), new WorkflowExecutionContext(context))) {
			Long entidadeId = candidatura.getTableEntidadesId();
			if (entidadeId != null) {
				Query<EntidadeIndividuo> query = EntidadeIndividuo.getDataSetInstance().query().
						equals("ativo", "S").		
						equals(EntidadeIndividuo.FK().tableEntidades().CODEENTIDAD(), entidadeId.toString()).
			        lesserOrEqualsThan("dateInicio", DateUtils.simpleDateToString(new Date()));

				query.filterSet(ConditionOperator.OR).
			        graterOrEqualsThan("dateFim", DateUtils.simpleDateToString(new Date())).
			        isNull("dateFim");

				List<EntidadeIndividuo> colaboradores = query.asList();
				if (!colaboradores.isEmpty()) {
					result = CollectionUtils.listToCommaSeparatedString(colaboradores, EntidadeIndividuo.FK().individuo().IDINDIVIDUO());
				}
			}
			
			if (entidadeId != null) {
				Query<HistEntidades> histEntidadesQuery = HistEntidades.getDataSetInstance().query()
						.addJoin(HistEntidades.FK().histalun().alunos(), JoinType.NORMAL)
						.addJoin(HistEntidades.FK().histalun().alunos().individuo(), JoinType.NORMAL)
						.equals(HistEntidades.FK().tableEntidades().CODEENTIDAD(), entidadeId.toString())
						.lesserOrEqualsThan("dateInicio", DateUtils.simpleDateToString(new Date()));
			
						histEntidadesQuery.filterSet(ConditionOperator.OR)
						.graterOrEqualsThan("dateFim", DateUtils.simpleDateToString(new Date()))
						.isNull("dateFim");
						
					List<HistEntidades> histEntidades = histEntidadesQuery.asList();
					if (!histEntidades.isEmpty()) {
						// A comma is added only when earlier parts exist, so "1,2" plus "3" gives
						// "1,2,3", and an empty start gives just "3".
						if (StringUtils.isNotBlank(result)) {
							result = result + ",";
						}
						result = result + CollectionUtils.listToCommaSeparatedString(histEntidades,HistEntidades.FK().histalun().alunos().individuo().IDINDIVIDUO());
					}
			}
			
			if (entidadeId != null) {
				Query<CandEntidade> candEntidadesQuery = CandEntidade.getDataSetInstance().query()
						.addJoin(CandEntidade.FK().candidatos(), JoinType.NORMAL)
						.addJoin(CandEntidade.FK().candidatos().individuo(), JoinType.NORMAL)
						.equals(CandEntidade.FK().tableEntidades().CODEENTIDAD(), entidadeId.toString())
						.lesserOrEqualsThan("dateInicio", DateUtils.simpleDateToString(new Date()));

				candEntidadesQuery.filterSet(ConditionOperator.OR).
				graterOrEqualsThan("dateFim", DateUtils.simpleDateToString(new Date())).
				isNull("dateFim");

				List<CandEntidade> candEntidades = candEntidadesQuery.asList();
				if (!candEntidades.isEmpty()) {
					if (StringUtils.isNotBlank(result)) {
						result = result + ",";
					}
					result = result + CollectionUtils.listToCommaSeparatedString(candEntidades,CandEntidade.FK().candidatos().individuo().IDINDIVIDUO());
				}
			}
			
		}
		return result;
	}

	public boolean getObrigaNIF() throws ConfigurationException {
		// NIF mode is on exactly when the configured username creation type is "NIF". It switches
		// validation, caches and import matching from email to fiscal country plus NIF.
		return "NIF".equals(CSSConfiguration.getInstance().getTipoCriacaoNomeUtilizador());
	}

	@OnAJAX("sexo")
	public IJSONResponse getSexos() {
		// The codes M and F, with localized labels, are the same sexo values the import accepts in
		// column 2.
		JSONResponseComboBox response = new JSONResponseComboBox();
	    response.setRecords(CollectionUtils.toMap(
	    		"M", messages.get("masculino"),
	    		"F", messages.get("feminino")));
	    return response;
	}

	public boolean getShowIndividuosExistentes() throws DataSetException, ConfigurationException, WorkflowException, CryptoException {
		// Same two profile checks as getCanChooseIndividuos, but run against the workflow instance
		// stored on the candidatura rather than the stage's current one.
		BackOfficeProfile backOfficeProfile = new BackOfficeProfile();
		EntidadeProfile entidadeProfile = new EntidadeProfile();
        WorkflowExecutionContext workflowContext = new WorkflowExecutionContext(context);
		WorkflowManager workflowManager = WorkflowManager.getInstance();

		WorkflowAPIInstance workflowInstance = workflowManager.getWorkflowInstance(getCandidatura().getWorkflowInstanceId());

        boolean isBO = backOfficeProfile.validateProfile(workflowInstance, workflowContext);
        boolean isEntidade = entidadeProfile.validateProfile(workflowInstance, workflowContext);

		return isBO || isEntidade;
	}

	public List<Option<String>> getTipoCandidato() {
		// The values N and E feed the candidatoExistente choice.
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("N", messages.get("novo")));
		result.add(new Option<String>("E", messages.get("existente")));
		return result;
	}


	@OnAJAX("processoImportacaoInstanciasAJAX")
	public ServerProcessResult importaExcel() throws HibernateException {

		Map<String, Object> paramsForProcess = new HashMap<>();

		if (context.getSession().getAttribute(IMPORTAR_EXCEL_WORKER) == null) {
			paramsForProcess.putAll(context.getRequest().getParameters());
			paramsForProcess.put("importExcel", context.getSession().getAttribute("importExcel"));
		}

		return GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {

				@Override
				public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {

					// Number of rows saved, reported as candidatosImportados.
					int candidatosImportados = 0;
					DocumentRepositoryEntry targetExcelFile = null;
					ExcelDirectDocumentImpl excelDocument = null;

					try {

						worker.setActionDescription(messages.get("actionLerFicheiro"));

						// The file placed in the session by submitImportacaoProcessosForm; without
						// it the process fails with erroObterFicheiroImport.
						targetExcelFile = (DocumentRepositoryEntry) params.get("importExcel");

						if (targetExcelFile == null )
							throw new BusinessException(messages.get("erroObterFicheiroImport"));

						ByteArrayInputStream byteArrayInputStrem = new ByteArrayInputStream(targetExcelFile.getBytes());
						// The second argument is true for any mime type other than "xlsx",
						// compared case-insensitively.
						excelDocument = new ExcelDirectDocumentImpl(byteArrayInputStrem, !(targetExcelFile.getMimeType().equalsIgnoreCase("xlsx")));
						List<String[]> dataList = excelDocument.getData(0, 0, 900000000, 0, 100);

						// The data list only sizes the progress bar; the header row is subtracted
						// from the total.
						worker.setTotal(dataList.size() - 1);

						Candidatura candidatura = null;
						WorkflowAPIInstance workflowAPIInstance =getWorkflowAPIInstance();

						// The business object is either the candidatura itself or a pessoa that
						// points to it; with any other object, candidatura stays null and no rows
						// are processed.
						if(workflowAPIInstance.getBusinessObject() instanceof Candidatura)
							 candidatura = (Candidatura)workflowAPIInstance.getBusinessObject();
						else if(workflowAPIInstance.getBusinessObject() instanceof CandidaturaPessoa) {
							CandidaturaPessoa candidaturaPessoa = (CandidaturaPessoa)workflowAPIInstance.getBusinessObject();
							candidatura = candidaturaPessoa.getCandidatura();
						}

						if(candidatura != null) {
							// The pessoa key sets taken from the session are changed in place
							// during the import, so each imported row counts as registered for
							// later rows. When a set is absent, a fresh empty set is used and it
							// is not stored.
							HashSet<String> nifsExistentesCandPessoa = (HashSet<String>) context.getSession().getAttribute(NIFS_CANDPESSOA_EXISTENTES_SESSION);
							HashSet<String> emailsExistentesCandPessoa = (HashSet<String>) context.getSession().getAttribute(EMAILS_CANDPESSOA_EXISTENTES_SESSION);
							if (emailsExistentesCandPessoa == null)	emailsExistentesCandPessoa = new HashSet<>();
							if (nifsExistentesCandPessoa == null) nifsExistentesCandPessoa = new HashSet<>();

							HashSet<String> emailsExistentesCandidatos = (HashSet<String>) context.getSession().getAttribute(EMAILS_CANDIDATOS_EXISTENTES_SESSION);
							HashSet<String> nifsExistentesCandidatos = (HashSet<String>) context.getSession().getAttribute(NIFS_CANDIDATOS_EXISTENTES_SESSION);

							//um novo retrato dos candidatos desta candidatura, para a lista de emails/nifs já registados nesta candidatura
							Query<Candidatos> dadosCandidatos = Candidatos.getDataSetInstance().query()
								.addField(Candidatos.FK().individuo().NUMBERCONTRIBUINTE())
								.addField(Candidatos.FK().individuo().tableNacionaByCdPaisFiscal().CODENACIONA())
								.addField(Candidatos.FK().individuo().EMAIL())
								.addField(Candidatos.FK().individuo().EMAILINST())
								.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL)
								.addJoin(Candidatos.FK().individuo().tableNacionaByCdPaisFiscal(), JoinType.LEFT_OUTER_JOIN)
								.equals(Candidatos.FK().candidatura().cursoCandEdicao().ID(), StringUtils.toStringOrNull(candidatura.getCursoCandEdicaoId()))
								.equals(Candidatos.FK().id().CODELECTIVO(), candidatura.getTableLectivoId());

							// The Candidatos key set for the active mode is rebuilt and stored
							// when missing, or when its size differs from the number of Candidatos
							// matching the candidatura's cursoCandEdicaoId and tableLectivoId.
							if (getObrigaNIF()) {
								if (nifsExistentesCandidatos == null || dadosCandidatos.count() != nifsExistentesCandidatos.size()) {
									nifsExistentesCandidatos = new HashSet<>();
									for (Candidatos c : dadosCandidatos.asList()) {
										// Candidatos whose individuo lacks a fiscal country or a
										// NIF are left out of the set.
										if (c.getIndividuo().getTableNacionaByCdPaisFiscal() != null && c.getIndividuo().getTableNacionaByCdPaisFiscal().getCodeNaciona() != null && StringUtils.isNotBlank(c.getIndividuo().getNumberContribuinte())) {
											String iso = getISOFromCodeNaciona(c.getIndividuo().getTableNacionaByCdPaisFiscal().getCodeNaciona().toString());
											nifsExistentesCandidatos.add(iso + c.getIndividuo().getNumberContribuinte());
										}
									}
									context.getSession().getAttributes().put(NIFS_CANDIDATOS_EXISTENTES_SESSION, nifsExistentesCandidatos);
								}
							} else {
								if (emailsExistentesCandidatos == null || dadosCandidatos.count() != emailsExistentesCandidatos.size()) {
									emailsExistentesCandidatos = new HashSet<>();
									for (Candidatos c : dadosCandidatos.asList()) {
										// Each candidato contributes one key, preferring email
										// over emailInst.
										if (c.getIndividuo().getEmail() != null)
											emailsExistentesCandidatos.add(c.getIndividuo().getEmail());
										else if (c.getIndividuo().getEmailInst() != null)
											emailsExistentesCandidatos.add(c.getIndividuo().getEmailInst());
									}
									context.getSession().getAttributes().put(EMAILS_CANDIDATOS_EXISTENTES_SESSION, emailsExistentesCandidatos);
								}

							}
							worker.setActionDescription(messages.get("actionLerDadosFicheiro"));
							// Rows are read through POI from the first sheet.
							Sheet sheet = excelDocument.getWorkBook().getSheetAt(0);
							List<GenericBeanAttributes> importsInvalidos = new ArrayList<GenericBeanAttributes>();
							int contaRegistosIgnorados = 0;
							for (Row row : sheet) {
								// Row 0 is the header.
								if (row.getRowNum() > 0) {
									boolean hasNome = false, hasEmail = false, hasNIF = false, hasCodePostal = false;
									CandidaturaPessoa candidaturaPessoa = new CandidaturaPessoa();
									candidaturaPessoa.setCandidatura(candidatura);

									// Columns go by position: 0 nome, 1 email, 2 sexo (only "M" or
									// "F"), 3 identificacao, 4 fiscal country ISO, 5 NIF, 6
									// idInstituicao. The loop stops after the first cell past
									// column 6.
									for(Cell cell : row) {
										switch (cell.getColumnIndex()) {
											case 0:
												String nome = cell.getStringCellValue();
												if(StringUtils.isNotBlank(nome)) {
													candidaturaPessoa.setNome(nome);
													hasNome = true;
												}
												break;
											case 1:
												String email = cell.getStringCellValue();
												if(StringUtils.isNotBlank(email)) {
													candidaturaPessoa.setEmail(email);
													hasEmail = true;
												}

												break;
											case 2:
												String sexo = cell.getStringCellValue();
												if(StringUtils.isNotBlank(sexo) && ( "M".equals(sexo) || "F".equals(sexo)))
													candidaturaPessoa.setSexo(sexo);
												break;
											case 3:
												if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
													// Numeric cells are written without exponent and
													// with ".0" removed, so 12345.0 becomes "12345".
													String identificacao = BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString().replace(".0", "");
													if(StringUtils.isNotBlank(identificacao))
														candidaturaPessoa.setIdentificacao(identificacao);
												} else {
													String identificacao = cell.getStringCellValue();
													if(StringUtils.isNotBlank(identificacao))
														candidaturaPessoa.setIdentificacao(identificacao);
												}
												break;
											case 4:
												String iso = cell.getStringCellValue();
												// A blank ISO cell sets codePaisFiscal to 1 and
												// counts as having a country. A non-blank ISO not
												// found in TableNaciona leaves the flag false, so in
												// NIF mode the row is skipped.
												if(StringUtils.isBlank(iso)) {
													candidaturaPessoa.setCodePaisFiscal(1L);
													hasCodePostal = true;
												} else {
													TableNaciona tableNaciona = TableNaciona.getDataSetInstance().query().equals("iso", iso).singleValue();
													if (tableNaciona != null) {
														candidaturaPessoa.setCodePaisFiscal(tableNaciona.getCodeNaciona());
														hasCodePostal = true;
													}
												}
												break;
											case 5:
												String nif = cell.getCellType() == Cell.CELL_TYPE_NUMERIC ? BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString().replace(".0", "") : cell.getStringCellValue();
												if(StringUtils.isNotBlank(nif)) {
													candidaturaPessoa.setNif(nif);
													hasNIF = true;
												}
												break;
											case 6:
												// stripTrailingZeros drops the decimal part, so
												// 12345.0 gives "12345".
												String idInstitucional = cell.getCellType() == Cell.CELL_TYPE_NUMERIC ? BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString() : cell.getStringCellValue();
												candidaturaPessoa.setIdInstituicao(StringUtils.toStringOrNull(idInstitucional));
												break;
											default:
												break;
										}
										if (cell.getColumnIndex() > 6) break;
									}
									
									// In NIF mode a row is processed only when it has both a known
									// country and a NIF; in email mode it needs nome and email.
									// Other rows are passed over without an error entry.
									if (getObrigaNIF()) {
										//confirmar se temos nif e codigo postal
										if (hasCodePostal && hasNIF) {
											try {
												String iso = getISOFromCodeNaciona(StringUtils.toStringOrNull(candidaturaPessoa.getCodePaisFiscal()));
												// Duplicate check on ISO plus NIF against both sets.
												// A hit adds an error row with a sequential id (1,
												// 2, …) and skips the row; motivo is
												// jaPossuiCandidatura when the Candidatos set
												// matched and jaEstaImportado otherwise.
												boolean candidatosTemRegisto = nifsExistentesCandidatos.contains(iso + candidaturaPessoa.getNif());
												boolean candpessoaTemRegisto = nifsExistentesCandPessoa.contains(iso + candidaturaPessoa.getNif());

												if (candidatosTemRegisto || candpessoaTemRegisto) {
													//maximo id de error = total de erros contados
													GenericBeanAttributes bean = new GenericBeanAttributes();
													++contaRegistosIgnorados;
													bean.setAttribute("id", contaRegistosIgnorados);
													bean.setAttribute("nome", candidaturaPessoa.getNome());
													bean.setAttribute("email", candidaturaPessoa.getEmail());
													bean.setAttribute("codePaisFiscal", iso);
													bean.setAttribute("nif", candidaturaPessoa.getNif());
													bean.setAttribute("motivo", candidatosTemRegisto ? messages.get("jaPossuiCandidatura") : messages.get("jaEstaImportado"));

													if (candidatosTemRegisto) {
														bean.setAttribute("motivo", messages.get("jaPossuiCandidatura"));
													} else {
														bean.setAttribute("motivo", messages.get("jaEstaImportado"));
													}

													importsInvalidos.add(bean);
													continue;
												}

												iso = getISOFromCodeNaciona(candidaturaPessoa.getCodePaisFiscal().toString());

												// A matching individuo missing its NIF or fiscal
												// country gets them from the row and is saved before
												// its data is copied onto the pessoa. Without a
												// match the pessoa is inserted with the row's
												// values. In both cases the key joins the set, so a
												// later row with the same NIF counts as already
												// imported.
												Individuo individuo = getIndividuoToCopyDataFrom(candidaturaPessoa);
												if (individuo != null) {
													boolean updateIndividuo = false;
													if (individuo.getNumberContribuinte() == null) {
														individuo.setNumberContribuinte(candidaturaPessoa.getNif());
														updateIndividuo = true;
													}
													if (individuo.getTableNacionaByCdPaisFiscal() == null || ((TableNaciona) HibernateUtil.getOrLazyLoad(individuo.getTableNacionaByCdPaisFiscal())).getCodeNaciona() == null) {
														individuo.setTableNacionaByCdPaisFiscalProxyFromId(candidaturaPessoa.getCodePaisFiscal());
														updateIndividuo = true;
													}
													if (updateIndividuo) {
														individuo = (Individuo) Individuo.getDataSetInstance().update(individuo);
													}
													copyDataFromIndividuo(individuo, candidaturaPessoa);
													//adicionar o nif à lista de nifs (nif/pais) registadas em candidaturas pessoa de forma a não repetir se houver mais linhas com o mesmo nif
													nifsExistentesCandPessoa.add(iso + candidaturaPessoa.getNif());
												} else {
													CandidaturaPessoa.getDataSetInstance().insert(candidaturaPessoa);
													//adicionar o nif à lista de nifs (nif/pais) registadas em candidaturas pessoa de forma a não repetir se houver mais linhas com o mesmo nif
													nifsExistentesCandPessoa.add(iso + candidaturaPessoa.getNif());
												}

												candidatosImportados++;

											} catch (HibernateException e) {
												e.printStackTrace();
												GenericBeanAttributes bean = new GenericBeanAttributes();
												++contaRegistosIgnorados;
												bean.setAttribute("id", contaRegistosIgnorados);
												bean.setAttribute("nome", candidaturaPessoa.getNome());
												bean.setAttribute("email", candidaturaPessoa.getEmail());
												bean.setAttribute("nif", candidaturaPessoa.getNif());
												bean.setAttribute("motivo", e.getMessage());
												importsInvalidos.add(bean);
											}
										}
									} else if (hasNome && hasEmail) {
										try {
											//verificar se o email já está registado
											boolean candidatosTemRegisto = emailsExistentesCandidatos.contains(candidaturaPessoa.getEmail());
											boolean candpessoaTemRegisto = emailsExistentesCandPessoa.contains(candidaturaPessoa.getEmail());

											if (candidatosTemRegisto || candpessoaTemRegisto) {
												//maximo id de error = total de erros contados
												GenericBeanAttributes bean = new GenericBeanAttributes();
												++contaRegistosIgnorados;
												bean.setAttribute("id", contaRegistosIgnorados);
												bean.setAttribute("nome", candidaturaPessoa.getNome());
												bean.setAttribute("email", candidaturaPessoa.getEmail());
												bean.setAttribute("motivo", candidatosTemRegisto ? "J\u00e1 possui candidatura" : "J\u00e1 se encontra importado");

												if (candidatosTemRegisto) {
													bean.setAttribute("motivo", messages.get("jaPossuiCandidatura"));
												} else {
													bean.setAttribute("motivo", messages.get("jaEstaImportado"));
												}

												importsInvalidos.add(bean);
												continue;
											}

											Individuo individuo = getIndividuoToCopyDataFrom(candidaturaPessoa);
											if (individuo != null) {
												// The individuo's email is filled from the row only
												// when it is empty. The set then receives the
												// individuo's email, which differs from the row's
												// when the individuo already had one.
												if (individuo.getEmail() == null) {
													individuo.setEmail(candidaturaPessoa.getEmail());
													individuo = (Individuo) Individuo.getDataSetInstance().update(individuo);
												}
												copyDataFromIndividuo(individuo, candidaturaPessoa);
												emailsExistentesCandPessoa.add(individuo.getEmail());
											} else {
												CandidaturaPessoa.getDataSetInstance().insert(candidaturaPessoa);
												emailsExistentesCandPessoa.add(candidaturaPessoa.getEmail());
											}

											candidatosImportados++;

										} catch (HibernateException e) {
											e.printStackTrace();
											GenericBeanAttributes bean = new GenericBeanAttributes();
											++contaRegistosIgnorados;
											bean.setAttribute("id", contaRegistosIgnorados);
											bean.setAttribute("nome", candidaturaPessoa.getNome());
											bean.setAttribute("email", candidaturaPessoa.getEmail());
											bean.setAttribute("motivo", e.getMessage());
											importsInvalidos.add(bean);
										}
									}
								}
								worker.incrementCurrent();
							}

							// Rejected rows are stored as a ListDataSet keyed by id for
							// errosDeImportacaoAJAX, and their count is reported as
							// registosIgnorados.
							context.getSession().getAttributes().put(ERROS_DE_IMPORT_CANDIDATOS_SESSION,  new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "id", importsInvalidos));
							worker.getResult().getProps().put("registosIgnorados", String.valueOf(contaRegistosIgnorados));
						}
						// Also reached when no candidatura was found, in which case zero imported
						// rows are reported.
						worker.setProcessEnded();
						worker.getResult().getProps().put("candidatosImportados", String.valueOf(candidatosImportados));

					} catch (Exception e) {
						// Any other exception marks the process as failed, with its message in the
						// log.
						e.printStackTrace();
						worker.addLogLine(e.getMessage());
						worker.setProcessFailed();
					} finally {
						// The uploaded file always leaves the session here, so a new import needs
						// a new upload.
						context.getSession().getAttributes().remove("importExcel");
					}
				}
			}, context.getSession(), IMPORTAR_EXCEL_WORKER, paramsForProcess, true).getResultAndCleanupAfterFinish();
	}

	@OnAJAXSubmit("importarResultadosForm")
	public void submitImportacaoProcessosForm() throws Exception {
		// importaExcel reads the file from the session, so this submit must happen before the
		// import starts.
		context.getSession().addAttribute("importExcel", importExcel);
	}

	/**
	 * Adds or removes one email in the session set of this candidatura's pessoas; nothing happens
	 * when that set isn't cached or the email is blank.
	 */
	private void updateEmailsExistentesSingle(String email, boolean toDelete) {
		@SuppressWarnings("unchecked")
		HashSet<String> emailsJaRegistados = (HashSet<String>) getContext().getSession().getAttributes().get(EMAILS_CANDPESSOA_EXISTENTES_SESSION);
		if (emailsJaRegistados != null && StringUtils.isNotBlank(email)) {
			if (toDelete) {
				emailsJaRegistados.remove(email);
			} else {
				emailsJaRegistados.add(email);
			}
		}
	}

	/**
	 * Adds ISO plus NIF to the cached NIF set when the set exists and both values are present;
	 * callers pass codePaisFiscal as the codePostal argument. With toDelete it then clears all
	 * four caches, so the next GET rebuilds them from the database.
	 */
	private void updateNIFsExistentesSingle(String NIF, String codePostal, boolean toDelete) throws DataSetException{
		@SuppressWarnings("unchecked")
		HashSet<String> nifsJaRegistados = (HashSet<String>) getContext().getSession().getAttributes().get(NIFS_CANDPESSOA_EXISTENTES_SESSION);

		if (nifsJaRegistados != null && StringUtils.isNotBlank(NIF) && StringUtils.isNotBlank(codePostal)) {
			String iso = getISOFromCodeNaciona(codePostal);
			nifsJaRegistados.add(iso + NIF);
		}
		
		if (toDelete)
			cleanSessionCaches();
	}

}
