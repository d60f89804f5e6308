/*
 * Backs the applicant's application-status page. On each request, execute() loads the applicant
 * either from a workflow instance or from the CandidaturaSession tied to the web context, then
 * acts on the action parameter. That action either formalizes the application (checking wizard
 * steps, calling a stored procedure and storing a PDF proof in the document repository) or exports
 * it and finishes the applicant's credit-transfer requests. Many public getters are read by the
 * view and derive flags and texts from the same CandidaturaSession, stored procedures and dataset
 * queries. Several of them cache results in instance fields, in web-session attributes or in the
 * static configCss, which execute() clears first. Work runs on the alratro Hibernate session, and
 * several helpers open a transaction only when none is active and commit only what they opened.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.security.managers.ISessionManager;
import pt.bratevex.dif.dem.annotations.Application;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IApplication;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.dem.managers.impl.model.data.Complaint;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.dem.managers.impl.model.data.Workflow;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.objects.LicenseEditionType;
import pt.bratevex.dif.ecommerce.ECommerceGeneralConfigurations;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.controller.BusinessFlowException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.DIFSingleTransactionManager;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.entities.system.complaints.ComplaintsService;
import pt.bratevex.dif.presentation.entities.system.complaints.api.AbstractComplaintBusinessProcess;
import pt.bratevex.dif.presentation.entities.system.complaints.api.ComplaintRules;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.TitleDescriptionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.WorkflowCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.AnonymousUser;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.home.CandidaturasExistentes;
import pt.bratevex.alratro.entities.cxanet.facturasnet.ListarDocumentosFacturacao;
import pt.bratevex.alratro.entities.degree.creditacaouc.workflows.PedidoCreditacao.PedidoCreditacaoWorkflow;
import pt.bratevex.alratro.entities.degree.rules.DeGreeCreditacaoUCAlunosConfiguration;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.AlunosId;
import pt.bratevex.alratro.model.data.cse.Cursos;
import pt.bratevex.alratro.model.data.cse.HistPeriodos;
import pt.bratevex.alratro.model.data.cse.HistPeriodosId;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.cse.Inscri;
import pt.bratevex.alratro.model.data.cse.InscriId;
import pt.bratevex.alratro.model.data.cse.Plandisc;
import pt.bratevex.alratro.model.data.cse.UcExternas;
import pt.bratevex.alratro.model.data.css.CandAlunos;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.alratro.model.data.css.CfgExpCand;
import pt.bratevex.alratro.model.data.css.ComprovativoCand;
import pt.bratevex.alratro.model.data.css.ComprovativoCandId;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.HistFaseCand;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.TableAcesso;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.degree.PedidoCredItem;
import pt.bratevex.alratro.model.data.degree.PedidoCredItemUc;
import pt.bratevex.alratro.model.data.degree.PedidoCreditacao;
import pt.bratevex.alratro.model.data.documentos.Requerimento;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.model.data.alratro.TableHabilitacoes;
import pt.bratevex.alratro.model.data.web_projeto.Protocolo;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.model.rules.degree.EstadoItemsPedidoCreditacao;
import pt.bratevex.alratro.model.rules.documentos.config.DocumentosConfiguration;
import pt.bratevex.alratro.model.storedprocs.css.CSSStoredProcedures;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.ALRATROImpersonate;
import pt.bratevex.alratro.users.preferences.NetpaSSO;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.rules.CandidaturaWorkflowRules;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name = "Estado Candidaturas Online", service = "candidaturaservice")
@View(target = "cssnet/EstadoCandidatura.jsp")
@Callback
public class EstadoCandidatura {

	/**
	 * Web-session attribute key under which getNumberContaCorrente keeps the account number, so
	 * the current-account query runs once per web session.
	 */
	public static final String    CONTACORRENTE_ID                   = "ContaCorrenteCandidato";

	/**
	 * Web-session attribute key: getNovaFaseAcesso stores the chosen PeriodosCandidatura here and
	 * alterarFaseAcesso reads it back, so a phase change depends on getNovaFaseAcesso having run
	 * earlier in the same web session.
	 */
	public static final String    NOVA_FASE_ACESSO                   = "novaFaseAcesso";

	/**
	 * Used as a stage-result name and as the prefix of the per-applicant user-preference key,
	 * shaped as showTourConcluir-<lectivo>-<candidato>.
	 */
	public static final String    SHOW_TOUR_CONCLUIR                 = "showTourConcluir";

	/**
	 * Value of the action parameter that makes execute try to formalize the application.
	 */
	private static final String   CONCLUIR                           = "C";

	/**
	 * Value of the action parameter that makes execute export the application and then finish its
	 * credit-transfer requests.
	 */
	private static final String   EXPORTAR                           = "E";

	/**
	 * Compared with the configured export destination in processRedirectionToNetpa to choose the
	 * SSO redirect target.
	 */
	private static final String   SIANET_REDIRECTION                 = "sianet";

	/**
	 * Compared with the getImprimeEmolumentos configuration; any other value makes both emolument
	 * getters answer "N" without querying.
	 */
	private static final String   SIM                                = "S";

	/**
	 * Resolved once when the class loads; getModoPagamentoDisponivel uses it to look up the
	 * payments service.
	 */
	@SuppressWarnings("unchecked")
    private static final IDEMManager  demManager                     = DIFIoCRegistry.getRegistry().getImplementation(
                                                                             IDEMManager.class);

	/**
	 * Static, so it is shared by every instance; execute sets it to null at the start of each
	 * request so getConfigCSS reloads the configuration.
	 */
	static ConfigCss              configCss                          = null;

	/**
	 * Injected applicant user; it is passed with the context to CandidaturaBusiness to obtain the
	 * CandidaturaSession, and its data is replaced when the page runs inside a workflow.
	 */
	@InjectCandidato
	protected CandidatoUser       candidato;

	/**
	 * Encoded applicant id; when present, init decodes it to a Long and impersonates that
	 * applicant in the web session.
	 */
	@Parameter
	protected String              candidatoId;

	@Context
	protected IDIFContext         context;

	/**
	 * Any non-null value makes execute call alterarFaseAcesso instead of the normal flow; the
	 * value itself is not read.
	 */
	@Parameter
	protected String              faseAcesso;

	/** Mensagem sobre o botao de formalizar candidatura */
	protected String              messageFormalizarCandidatura       = null;

	/**
	 * Localized texts looked up by key for result messages, warnings and default labels.
	 */
	@InjectMessages
	protected Map<String, String> messages;

	/** Mostrar formalizacao de concursos especiais */
	protected Boolean             mostraFormalizarCandidatura        = false;

	protected String              pagamentosOnlineConfigurationId;

	/** Reclamacao form properties */
	@Parameter(linkToForm = "reclamarForm", constraints = "required", preventSQLInjection = true)
	protected String              reclamarDescription;

	/**
	 * Bound to reclamarForm together with reclamarDescription; both are required and are passed to
	 * registerComplaint in submitReclamar.
	 */
	@Parameter(linkToForm = "reclamarForm", constraints = "required", preventSQLInjection = true)
	protected String              reclamarTitle;

	/**
	 * Selects the operation in execute (CONCLUIR or EXPORTAR); execute clears it after handling so
	 * it does not stay set on the instance.
	 */
	@Parameter
	String                        action;

	/**
	 * Its name is passed to the reports as the "instituicao" parameter.
	 */
	@Application
	IApplication                  application;

	/**
	 * Source of the e-commerce payments dataset queried by getPaymentPending.
	 */
	@Inject
	IECommerceService             eCommerceService;

	@Inject
	ISessionManager               sessionManager;

	/**
	 * Entry point to the datasets and to the Hibernate session whose transactions the methods here
	 * open, commit and roll back.
	 */
	@InjectALRATRO
	ISIGESInstance                alratro;

	/**
	 * Export configuration row, loaded lazily by getCfgExpCand and reused for the life of the
	 * instance.
	 */
	private CfgExpCand            cfgExpCand                         = null;

	/**
	 * Cached answer of getImprimirEmolumentoCursos; null means not computed yet. It is set to "N"
	 * before the stored procedure runs, so a failed call leaves "N" in place for later calls on
	 * this instance.
	 */
	private String                emolumentosCursos                  = null;

	/**
	 * Cached aggregate answer of getImprimirEmolumentoPreRequisitos, with the same
	 * null-means-not-computed rule and the same "N" preset.
	 */
	private String                emolumentospreReq                  = null;

	/**
	 * Workflow state calculator built on the first getProtocoloState call from the whole protocol
	 * list, then reused for each row.
	 */
	private WorkflowCalcField     workFlowInstanceCalcFieldCache     = null;

	/**
	 * Moves the applicant to the access phase stored by getNovaFaseAcesso. When configuration asks
	 * for a new record, it builds a fresh CandidaturaSession and user that keep only the
	 * Individuo. Otherwise it resets and saves the current application. On success it sets a
	 * session flag and redirects to cssnethome. On any exception it prints the error, rolls back a
	 * transaction it opened, and returns without redirecting.
	 */
	private void alterarFaseAcesso() {
        // Remembers whether a transaction was already open, so the catch block rolls back only a
        // transaction that began inside this method.
        boolean wasActive = alratro.getSession().getTransaction().isActive();
        try {
            // Only the exact value "S" creates a new record; null or any other value reuses the
            // current application.
            Boolean criarCandidatoNovaFase = "S".equals(getConfigCSS().getCriaFichaNovaFase());
            // The Individuo and the qualification code are captured from the current session
            // before it may be replaced, because the new CandidaturaSession starts empty.
            Individuo individuo = getCandidaturaSession().getCandidatoData().getIndividuo();
            Long habilitacao = null;
            if (getCandidaturaSession().getCandidatoData().getTableHabilitacoes() != null) {
                habilitacao = getCandidaturaSession().getCandidatoData().getTableHabilitacoes().getCodeHabilitacao();
            }
            CandidaturaSession candidaturaSession = getCandidaturaSession();
            if (criarCandidatoNovaFase) {
                // The new session is built with null as its second argument, and candidato.newUser
                // resets the injected user, so only the Individuo set just below carries over.
                candidaturaSession = new CandidaturaSession(context.getSession(), null);
                candidato.newUser(context);
                candidaturaSession.getCandidatoData().setIndividuo(individuo);
            }
            // If no period was stored under NOVA_FASE_ACESSO, the next line fails on null; the
            // catch block then ends the method with no redirect.
            PeriodosCandidatura periodoCandidatura = (PeriodosCandidatura) context.getSession().getAttribute(NOVA_FASE_ACESSO);
            candidaturaSession.setRegimeCandidaturaId(periodoCandidatura.getTableRegCand().getCodeRegCand());
            candidaturaSession.getCandidatoData().setTableAcesso(periodoCandidatura.getTableAcesso());
            // The previous qualification is reloaded by code inside a short transaction that is
            // committed right after the lookup.
            if (habilitacao != null) { // se existe habilitacao carregar habilitacao do candidato anterior
                alratro.getALRATRO().getTableHabilitacoesDataSet().getSession().beginTransaction();
                TableHabilitacoes tableHabilitacoes = alratro.getALRATRO().getTableHabilitacoesDataSet().get(habilitacao);
                candidaturaSession.getCandidatoData().setTableHabilitacoes(tableHabilitacoes);
                alratro.getSession().getTransaction().commit();
            }
            if (!criarCandidatoNovaFase) {
                //apagar a situação do candidato para permitir o preenchimento da candidatura
                candidaturaSession.resetCandidatoSituacao();
                candidaturaSession.saveCandidatura(individuo != null);
            } else {
                // In the new-record case nothing is saved here; the new session object is stored
                // in the web session under the CandidaturaSession key instead.
                context.getSession().addAttribute("CandidaturaSession", candidaturaSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rolls back only when no transaction was open on entry and one is open now.
            if (!wasActive && alratro.getSession().getTransaction().isActive()) {
                alratro.getSession().getTransaction().rollback();
            }
            return;
        }
        // Reached only on success, because the catch block returns early.
        context.getSession().addAttribute("CandidaturaNovaFase", true);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("faseAcesso", null);
        parameters.put("redirectNovaFase", "true");
        context.redirectTo("cssnethome", parameters);
    }

	/**
	 * Credits the approved curricular units of one credit-transfer request into the student's
	 * enrollment. For each unit it ensures a hist_periodos row, inserts the enrollment through
	 * CSERules, and writes evaluation values straight into vwinscri with SQL on the session's JDBC
	 * connection. It then links the unit item to the new enrollment and records an UcExternas row.
	 * Problems are returned as message strings rather than thrown, so an empty list means every
	 * unit went through. It runs inside the caller's transaction.
	 */
	private List<String> aprovarPedidoCreditacaoCandidato(PedidoCreditacao pedido) {
        Session session = alratro.getSession();
        List<String> errors = new ArrayList<String>();
        try {
            List<PedidoCredItemUc> ucsList = new ArrayList<PedidoCredItemUc>();
            // Loads every item of this request with its unit rows and item type joined, filtering
            // on the request id as text.
            List<PedidoCredItem> itemList = PedidoCredItem.getDataSetInstance()//
                    .query()//
                    .addJoin(PedidoCredItem.FK().pedidoCredItemUcs(), JoinType.LEFT_OUTER_JOIN)//
                    .addJoin(PedidoCredItem.FK().pedidoCredItemUcs().pedidoCredItem(), JoinType.LEFT_OUTER_JOIN)//
                    .addJoin(PedidoCredItem.FK().pedidoCredItemUcs().pedidoCredItem().tipoPedidoCredItem(),//
                            JoinType.LEFT_OUTER_JOIN)//
                    .equals(PedidoCredItem.FK().pedidoCreditacao().ID(), pedido.getId().toString())//
                    .asList();
            for (PedidoCredItem item : itemList) {
                // Only items that have at least one unit and whose state equals the APROVADO id as
                // text add units to the list.
                if (!item.getPedidoCredItemUcs().isEmpty()//
                        && item.getEstado().equals(EstadoItemsPedidoCreditacao.APROVADO.getId().toString())) {
                    for (PedidoCredItemUc pedidoCredItemUc : item.getPedidoCredItemUcs()) {
                        // When the item type demands a grade ("S") and the unit has none, a
                        // message is recorded for that unit, but the unit is still queued and
                        // processed below.
                        if ("S".equals(item.getTipoPedidoCredItem().getObrigaNota()) && pedidoCredItemUc.getNota() == null) {
                            errors.add("Existem unidades curriculares de destino sem nota preenchida.");
                        }
                        // contains keeps a unit from being queued twice when it is reached more
                        // than once; it relies on PedidoCredItemUc equality.
                        if (!ucsList.contains(pedidoCredItemUc)) {
                            ucsList.add(pedidoCredItemUc);
                        }
                    }
                }
            }
            if (!ucsList.isEmpty()) {//se existe alguma uc para inserir prosseguir
                // Year, course and student come from the request itself, not from the applicant
                // session.
                String anoLetivo = pedido.getTableLectivoId();
                Long codeCurso = pedido.getAlunos().getId().getCodeCurso();
                Long codeAluno = pedido.getAlunos().getId().getCodeAluno();
                //obter historico do aluno para o lectivo do pedido
                Histalun historicoAluno = Histalun.getDataSetInstance().query()//
                        .addJoin(Histalun.FK().ramos(), JoinType.NORMAL)//para obter o ramos
                        .addJoin(Histalun.FK().ramos().planos(), JoinType.NORMAL)//para ir buscar a especialidade
                        .addJoin(Histalun.FK().planoEspecial(), JoinType.NORMAL)//para titulo da ue
                        .equals(Histalun.FK().id().CODECURSO(), codeCurso.toString())//
                        .equals(Histalun.FK().id().CODEALUNO(), codeAluno.toString())//
                        .equals(Histalun.FK().tableLectivo().CODELECTIVO(), anoLetivo)//
                        .singleValue();
                // Each queued unit goes through the same sequence: plan lookup, period row,
                // enrollment insert, evaluation update, linking and external record.
                for (PedidoCredItemUc uc : ucsList) {
                    // A unit that carries a group id is handled as an optional unit, which chooses
                    // the first inserirInscricao call below.
                    boolean isUCOpcao = uc.getTableGruposId() != null;
                    // Finds the plan discipline in the course and plan of the student's branch.
                    // The branch filter accepts the student's branch or branch 0. The discipline
                    // matched is the unit's mother discipline when it has one, otherwise its own
                    // discipline.
                    Plandisc plandisc = Plandisc.getDataSetInstance()//
                            .query()//
                            .equals(Plandisc.FK().id().CODECURSO(),
                                    String.valueOf(historicoAluno.getRamos().getId().getCodeCurso()))//
                            .equals(Plandisc.FK().id().CODEPLANO(),
                                    String.valueOf(historicoAluno.getRamos().getId().getCodePlano()))//
                            .in(Plandisc.FK().id().CODERAMO(), historicoAluno.getRamos().getId().getCodeRamo().toString() + ",0")//
                            .equals(Plandisc.FK().tableDiscip().CODEDISCIP(),
                                    uc.getTableDiscipByCdDisMaeId() != null ? uc.getTableDiscipByCdDisMaeId().toString() : uc
                                            .getTableDiscipByCdDiscipId().toString())//
                            .singleValue();//vai pegar no ramo do historico, para obter a duração

                    // Duration codes come comma-separated, and only the first is used in every key
                    // below; for example "S1,S2" gives the list [S1, S2] and S1 is used.
                    String duracao = plandisc.getCodeDurInscricao();
                    List<String> duracoes = CollectionUtils.toListFromCommaSeparatedString(duracao);

                    // Looks for the periods-history row of this student, course, first duration
                    // and year; a null result leads to inserting one.
                    HistPeriodos histPeriodos = HistPeriodos.getDataSetInstance().query()//
                            .equals(HistPeriodos.FK().id().CODEALUNO(), codeAluno.toString())//
                            .equals(HistPeriodos.FK().id().CODECURSO(), codeCurso.toString())//
                            .equals(HistPeriodos.FK().id().CODEDURACAO(), duracoes.get(0))//
                            .equals(HistPeriodos.FK().id().CODELECTIVO(), anoLetivo)//
                            .singleValue();
                    //se não existe registo em hist_periodos cria novo registo
                    if (histPeriodos == null) {
                        // The new row uses the same four key values as the lookup and is attached
                        // to the student's history row.
                        HistPeriodos histPeriodoAInserir = new HistPeriodos();
                        HistPeriodosId histPeriodosId = new HistPeriodosId();

                        histPeriodosId.setCodeLectivo(anoLetivo);
                        histPeriodosId.setCodeAluno(codeAluno);
                        histPeriodosId.setCodeCurso(codeCurso);
                        histPeriodosId.setCodeDuracao(duracoes.get(0));
                        histPeriodoAInserir.setId(histPeriodosId);
                        histPeriodoAInserir.setHistalun(historicoAluno);
                        HistPeriodos.getDataSetInstance().insert(histPeriodoAInserir);
                    }

                    // Optional units pass the mother discipline, the group and their own
                    // discipline. Regular units pass only their own discipline with null group and
                    // mother. Both pass the course and plan from the history and the branch from
                    // the plan discipline.
                    RuleResult<Boolean> resultInsercaoInscricao = null;
                    if (isUCOpcao) {
                        resultInsercaoInscricao = CSERules.getInstance(alratro).inserirInscricao(anoLetivo, duracoes.get(0),
                                codeCurso, codeAluno, uc.getTableDiscipByCdDisMaeId(), uc.getTableGruposId(),
                                uc.getTableDiscipByCdDiscipId(), null, historicoAluno.getRamos().getId().getCodeCurso(),
                                historicoAluno.getRamos().getId().getCodePlano(), plandisc.getRamos().getId().getCodeRamo(),
                                false, true, "N", false, null);

                    } else {
                        resultInsercaoInscricao = CSERules.getInstance(alratro).inserirInscricao(anoLetivo, duracoes.get(0),
                                codeCurso, codeAluno, uc.getTableDiscipByCdDiscipId(), null, null, null,
                                historicoAluno.getRamos().getId().getCodeCurso(), historicoAluno.getRamos().getId().getCodePlano(),
                                plandisc.getRamos().getId().getCodeRamo(), false, true, "N", false, null);
                    }
                    // A failed insertion records the rule's exception message and skips the
                    // evaluation update, the linking and the external record for this unit.
                    if (!resultInsercaoInscricao.isSuccess()) {
                        errors.add(resultInsercaoInscricao.getException().getMessage());
                        continue;
                    }
                    //atualizar inscricao
                    InscriId id = new InscriId();
                    id.setCodeAluno(codeAluno);
                    id.setCodeCurso(codeCurso);
                    id.setCodeDiscip(uc.getTableDiscipByCdDiscipId());
                    id.setCodeDuracao(duracoes.get(0));
                    id.setCodeLectivo(anoLetivo);
                    Inscri inscri = Inscri.getInstance(id);
                    //atualizar UC
                    uc.setData(new java.util.Date());
                    // Both default to the SQL literal NULL. They come from the item type's
                    // evaluation epoch when set, or else from a configured "group:moment" string
                    // split at the colon, so "1:2" gives epoca 1 and momento 2.
                    String epoca = "NULL";
                    String momento = "NULL";

                    if (uc.getPedidoCredItem().getTipoPedidoCredItem().getTableEpoava() != null) {
                        epoca = uc.getPedidoCredItem().getTipoPedidoCredItem().getTableEpoava().getId().getCodeGruAva().toString();
                        momento =
                                uc.getPedidoCredItem().getTipoPedidoCredItem().getTableEpoava().getId().getCodeAvalia().toString();
                    } else if (DeGreeCreditacaoUCAlunosConfiguration.getInstance().getEpocaAvaliacao() != null) {
                        String temp = DeGreeCreditacaoUCAlunosConfiguration.getInstance().getEpocaAvaliacao();
                        epoca = temp.split(":")[0];
                        momento = temp.split(":")[1];
                    }
                    // atualiza diretamente na bd os valores da avaliação da inscrição
                    StringBuffer buffer = new StringBuffer();
                    // Builds the UPDATE as text; each value is appended as a SQL literal, with
                    // NULL written out when absent.
                    buffer.append("update vwinscri\n");
                    buffer.append("set    cd_status      = 2\n");
                    buffer.append("      ,cd_tipo_origem = 'E'\n");
                    buffer.append("      ,protegido = 'S'\n");
                    // Enrollment type comes from the item type, else from the configured default,
                    // else stays NULL.
                    String tipoInscricao = "NULL";

                    if (uc.getPedidoCredItem().getTipoPedidoCredItem().getTableTipinsId() != null) {
                        tipoInscricao = uc.getPedidoCredItem().getTipoPedidoCredItem().getTableTipinsId().toString();
                    } else if (DeGreeCreditacaoUCAlunosConfiguration.getInstance().getTipoInscricao() != null) {
                        tipoInscricao = DeGreeCreditacaoUCAlunosConfiguration.getInstance().getTipoInscricao().toString();
                    }
                    buffer.append("      ,cd_tip_ins     = " + tipoInscricao + "\n");
                    buffer.append("      ,cd_tipdis     = " + uc.getTableTipdisId() + "\n");
                    buffer.append("      ,nr_not_fin     = " + (uc.getNota() != null ? uc.getNota() : "NULL") + "\n");
                    // The date is formatted by DateUtils.simpleDateToString and parsed with the
                    // DD/MM/YYYY mask, so that helper's output must follow that mask.
                    buffer
                            .append("      ,dt_fim_ins     = "
                                    + (uc.getData() != null ? "to_date('" + DateUtils.simpleDateToString(uc.getData())
                                            + "','DD/MM/YYYY')" : "NULL") + "\n");
                    buffer.append("      ,nr_cre_eur     = " + (uc.getEcts() != null ? uc.getEcts() : "NULL") + "\n");
                    buffer
                            .append("      ,cd_qualita     = "
                                    + (uc.getTableQualita() != null ? uc.getTableQualitaId() : "NULL") + "\n");
                    buffer.append("      ,cd_gru_ava      = " + epoca + "\n");
                    buffer.append("      ,cd_avalia_ava   = " + momento + "\n");
                    // The EECC columns are set only when the unit has a non-blank EECC value.
                    if (StringUtils.isNotBlank(uc.getEecc())) {
                        buffer.append("      ,cd_dis_eecc     = 'E'\n");
                        buffer.append("      ,dt_dis_eecc     = trunc(sysdate)\n");
                        // escapar plicas do valor literal
                        buffer.append("      ,nr_dis_eecc     = '" + uc.getEecc().replace("'", "''") + "'\n");
                        buffer.append("      ,cd_eecc_man     = 'S'\n");
                        buffer.append("      ,cd_eecc_man_usr = user\n");
                    }
                    // The row is picked by the same five values used for the InscriId above.
                    buffer.append("where  cd_curso   = " + codeCurso + "\n");
                    buffer.append("and    cd_aluno   = " + codeAluno + "\n");
                    buffer.append("and    cd_discip  = " + uc.getTableDiscipByCdDiscipId() + "\n");
                    buffer.append("and    cd_lectivo = '" + anoLetivo + "'\n");
                    buffer.append("and    cd_duracao = '" + duracoes.get(0) + "'\n");
                    // Uses the JDBC connection behind the Hibernate session, so the statement
                    // joins the session's current transaction.
                    Connection hibernateConnection = ((org.hibernate.engine.spi.SessionImplementor) session).connection();
                    try (Statement statement = hibernateConnection.createStatement()) {
                        statement.execute(buffer.toString());
                        // Flushes the session after the raw update.
                        session.flush();
                    } catch (SQLException e) {
                        // A SQL failure is recorded as a message, but the unit is still linked and
                        // its external record still inserted.
                        errors.add("Ocorreu um erro a atualizar a inscrição com os valores da avaliação." + e.getMessage());
                    }

                    // ligar item de inserção ao registo da inscricao criada
                    uc.setInscriRegId(inscri.getRegisterId());
                    // atualiza itens de UC
                    PedidoCredItemUc.getDataSetInstance().update(uc);

                    //inserir em ucs externas
                    UcExternas ucExterna = new UcExternas();
                    // setCodeASCur is called twice; the later call, with the request item's origin
                    // value, replaces the one from the student's history.
                    ucExterna.setDescricao(uc.getPedidoCredItem().getDescricao());
                    ucExterna.setCodeASCur(historicoAluno.getCodeASCur());
                    ucExterna.setDateAvalia(uc.getData());
                    ucExterna.setNumberCreEur(uc.getEcts());
                    if (uc.getNota() != null) {
                        ucExterna.setNumberNota(uc.getNota());
                    }
                    ucExterna.setNumberDisEecc(uc.getEecc());
                    ucExterna.setTableQualita(uc.getTableQualita());
                    ucExterna.setIdInscriDst(uc.getInscriRegId());
                    ucExterna.setCodeASCur(uc.getPedidoCredItem().getOrigemASCur());
                    ucExterna.setTableInstProv(uc.getPedidoCredItem().getTableInstProv());
                    ucExterna.setDateCriacao(new java.util.Date());
                    // The registration mode and type are fixed marker values for every external
                    // record written here.
                    ucExterna.setModoRegisto("A");
                    ucExterna.setTipo("CREDITACAO_EXTERNA");
                    UcExternas.getDataSetInstance().insert(ucExterna);
                }
            } else {
                // A request with no approved units produces a single message and changes nothing.
                errors.add("Não existem UCs associadas ao pedido.");
            }
        } catch (DataSetException | MissingContextException | RuleGroupException | ConfigurationException e) {
            errors.add("Ocorreu um erro na creditação das disciplinas" + e.getMessage());
        }
        return errors;
    }

	/**
	 * Builds the application proof PDF from the configured template and stores it in the document
	 * repository. It records the document id in ComprovativoCand, keyed by candidate, year and
	 * type "C", and returns that id. Everything runs in a transaction opened here: a report
	 * failure deletes any existing link and returns null after committing, while any other
	 * exception rolls back and is rethrown.
	 */
	private String buildComprovativoCandidatura() throws HibernateException, ALRATROException, DocumentRepositoryException,
	        ConfigurationException, DataSetException {
		String result = null;
		DocumentResponseReportImpl documentResponse = new DocumentResponseReportImpl("comprovativoCandidatura",
		        ReportExportFormat.PDF);
		Map<String, Object> props = new HashMap<String, Object>();
		DIFLogger.getLogger().debug("getCandidaturaSession: " + getCandidaturaSession());
		DIFLogger.getLogger().debug("getCandidaturaSession().getCandidatoData(): " + getCandidaturaSession().getCandidatoData());
		DIFLogger.getLogger().debug(
		        "getCandidaturaSession().getCandidatoData().getId(): " + getCandidaturaSession().getCandidatoData().getId());
		// Report parameters identify the applicant by year and candidate code; the language is
		// sent upper-case as LANGUAGE and lower-case as the report Locale.
		props.put("anoLectivo", getCandidaturaSession().getCandidatoData().getId().getCodeLectivo());
		props.put("codeCandidato", Long.toString(getCandidaturaSession().getCandidatoData().getId().getCodeCandidato()));
		props.put("instituicao", application.getName());
		props.put("LANGUAGE", context.getLanguage().toUpperCase());
		props.put("REPORT_LOCALE", new Locale(context.getLanguage().toLowerCase()));
		documentResponse.getReport().setTemplatePath(CSSConfiguration.getInstance().getComprovativoTemplate());
		documentResponse.getReport().setParameters(props);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// The transaction opens before the lookup so the report reads through the same session
		// connection inside it.
		alratro.getSession().beginTransaction();
		try {

		ComprovativoCandId id = new ComprovativoCandId();

		id.setCodeCandidato(getCandidaturaSession().getCandidatoData().getId().getCodeCandidato());
		id.setCodeLectivo(getCandidaturaSession().getCandidatoData().getId().getCodeLectivo());
		id.setTipoComprovativo("C");
		// An existing row means the proof was built before; it is updated to point at the new
		// document instead of inserted.
		ComprovativoCand comprovativoCand = alratro.getCSS().getComprovativoCandDataSet().get(id);

		try {

			// The report is compiled and then filled straight from the session's JDBC connection
			// into the in-memory stream.
			documentResponse.getReport().compileReport();
			documentResponse.getReport().generateReport(alratro.getSession().connection(), outputStream);

			IDocumentRepositoryManager repositoryManager = DIFIoCRegistry.getRegistry().getImplementation(
			        IDocumentRepositoryManager.class);
			DocumentRepositoryEntry document = new DocumentRepositoryEntry();

			document.setBytes(outputStream.toByteArray());
			document.setMimeType(ReportExportFormat.PDF.toString());
			document.setCreationDate(Calendar.getInstance().getTime());
			document.setCreatorID("CSSnet " + context.getSession().getUser().getID());
			document.setDescription("Comprovativo Candidatura do candidato "
			        + getCandidaturaSession().getCandidatoData().getId().getCodeCandidato() + " ("
			        + getCandidaturaSession().getCandidatoData().getId().getCodeLectivo() + ")");
			// The file name and name add the export format's extension to
			// "comprovativoCandidatura".
			document.setFileName("comprovativoCandidatura" + documentResponse.getReport().getExportFormat().getFileExtension());
			document.setName("comprovativoCandidatura" + documentResponse.getReport().getExportFormat().getFileExtension());
			// The repository returns the stored entry, whose id becomes the returned value and the
			// id saved in ComprovativoCand.
			document = repositoryManager.addDocument(document, context);
			result = document.getId().toString();
			if (comprovativoCand == null) {
				comprovativoCand = new ComprovativoCand();
				comprovativoCand.setId(id);
				comprovativoCand.setIdDocumento(result);
				try {
					alratro.getCSS().getComprovativoCandDataSet().insert(comprovativoCand);
				} catch (ConstraintViolationException e) {

					// o registo foi entretanto gravado noutra sessao
					comprovativoCand = alratro.getCSS().getComprovativoCandDataSet().get(id);
					comprovativoCand.setIdDocumento(result);
					alratro.getCSS().getComprovativoCandDataSet().update(comprovativoCand);
				}
			} else {
				comprovativoCand.setIdDocumento(result);
				alratro.getCSS().getComprovativoCandDataSet().update(comprovativoCand);
			}
		} catch (ReportingException e) {
			// On a report failure the existing link row is deleted, so getComprovativoDocumentId
			// will try to build the proof again next time; result stays null.
			e.printStackTrace();
			if (comprovativoCand != null) {
				comprovativoCand.setIdDocumento(null);
				alratro.getCSS().getComprovativoCandDataSet().delete(comprovativoCand);
			}
		}

		alratro.getSession().getTransaction().commit();
		} catch (Exception e) {
			// Rolls back only when the transaction is still open, then rethrows the same exception
			// to the caller.
			if (alratro.getSession().getTransaction().isActive()) {
				alratro.getSession().getTransaction().rollback();
			}
			throw e;
		}

		outputStream = null;

		return result;
	}

	/**
	 * Runs on every request. Inside a workflow it only loads the applicant from the workflow's
	 * business object. Otherwise it redirects home when there is no applicant id, changes phase
	 * when faseAcesso is set, or runs the requested action and publishes the tour, requests and
	 * complaints stage results. In every path it finally shows any errorHandlerMessage request
	 * attribute as an error.
	 */
	@Execute
	public void execute() throws Exception {
		// Clears the static configuration cache so this request reads current configuration
		// through getConfigCSS.
		configCss = null;

		if (isInsideWorkflow()) {
			setCandidatoDataFromCandidaturaWorkflow();
		} else {
			// existe candidato?
			if (getCandidaturaSession().getCandidatoData().getId() == null) {
				context.redirectTo("cssnethome");
			} else if (faseAcesso != null) {
				// alterar fase de acesso
				alterarFaseAcesso();
			} else {

				// The tour flag is computed only on a plain load with no action. It needs the
				// preference unset, the application still being filled, a non-anonymous user and
				// at least one course priority.
				if (this.action == null) {
					boolean showTourConcluir = false;

					if (getShowTourConcluir() && getCandidaturaEmPreenchimento() && !getIsAnonymousUser()
					        && getMostraFormalizarCandidaturaNotAnonimous()) {
						showTourConcluir = true;
					}

					context.addStageResult(SHOW_TOUR_CONCLUIR, showTourConcluir);
				}

				// Formalization is skipped when the situation code is 2.
				if (CONCLUIR.equals(this.action) && getCandidaturaSession().getSituacao() != 2) {

					boolean formalizarCandidatura = true;

					// Checks run in a fixed order: courses, personal data, prerequisites, then
					// documents when configuration requires them. The first failure adds its
					// warning and blocks formalization.
					if (!getCandidaturaSession().validaWizardEscolhaCursos()) {
						context.addResultMessage("warn", messages.get("mensagemErroHeader"), messages.get("mensagemErroCursos"));
						formalizarCandidatura = false;
					} else if (!getCandidaturaSession().validaWizardDadosPessoais(true, false)) {
						context.addResultMessage("warn", messages.get("mensagemErroHeader"),
						        messages.get("mensagemErroDadosPessoais"));
						formalizarCandidatura = false;
					} else if (CandidaturaBusiness.getPreRequisitosByTema(context, candidato, alratro)) {
						context.addResultMessage("warn", messages.get("mensagemErroHeader"), messages.get("mensagemErroRequisitos"));
						formalizarCandidatura = false;
					} else if (CSSConfiguration.getInstance()
					        .getFormalizarCandidaturaComTodosDocumentosObrigatoriosEntregues()
					        && !getCandidaturaSession().validaWizardDocumentos()) {
						context.addResultMessage("warn", messages.get("mensagemErroHeader"), messages.get("mensagemErroDocumentos"));
						formalizarCandidatura = false;
					} else {
						/*
						 * validar o percurso académico, se ativo para o regime
						 */
						try {
							// The academic path is checked only when active for the regime; a
							// ParameterException is printed and formalization goes ahead.
							if (getCandidaturaSession().isPercursoAcademicoActiveForRegime()
							        && !getCandidaturaSession().validaWizardPercursoAcademico()) {
								context.addResultMessage("warn", messages.get("mensagemErroHeader"),
								        messages.get("mensagemErroPercursoAcademico"));
								formalizarCandidatura = false;
							}
						} catch (ParameterException e) {
							e.printStackTrace();
						}
					}

					if (formalizarCandidatura) {
						processarCandidatura();
					}
				}

				// Export runs before finishing the credit requests because
				// finalizarPedidosCreditacao needs the CandAlunos link row that export creates;
				// without it, that method does nothing.
				if (EXPORTAR.equals(this.action)) {
					exportarCandidatura();
					finalizarPedidosCreditacao();
				}

				/*
				 * reset ao action
				 */
				this.action = null;

				// Asks the framework not to resubmit the previous form when the page is
				// redirected, so the action does not run twice.
				context.setPreventPreviousSubmitOnRedirection();

				processMostraFormalizacaoConcursosEspeciais();

				// Requests are offered only when both configurations allow them, the situation is
				// known and not 10, and the documents application is registered with the PREMIUM
				// edition.
				if (DocumentosConfiguration.getInstance().getRequerimentosActivos()
				        && CSSConfiguration.getInstance().getPodePedirRequerimentos()
				        && getCandidaturaSession().getSituacao() != null
				        && getCandidaturaSession().getSituacao().longValue() != 10L
				        && LicenseEditionType.PREMIUM.equals(((IRegistrationManager) DIFIoCRegistry.getRegistry().getImplementation(
				                IRegistrationManager.class)).getApplicationEdition("documentosnet"))) {

					// Counts the requests already filed for this applicant's year and candidate
					// code.
					Query<Requerimento> query = Requerimento.getDataSetInstance().query();

					query.equals(Requerimento.FK().candidatos().id().CODELECTIVO(), getCandidaturaSession().getCandidatoData().getId()
					        .getCodeLectivo());
					query.equals(Requerimento.FK().candidatos().id().CODECANDIDATO(), getCandidaturaSession().getCandidatoData().getId()
					        .getCodeCandidato().toString());

					context.addStageResult("totalRequerimentos", query.count());
					context.addStageResult("canPedirRequerimentos", true);
				}

				// Complaint results are published only when the complaints service is registered.
				if (((IRegistrationManager) DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class))
				        .isServiceRegistered(ComplaintsService.class.getSimpleName())) {
					// Counts this user's complaints on this application, matched by its id and the
					// "CSS:Candidatura" process type.
					Query<Complaint> query = Complaint.getDataSetInstance().query();
					query.equals("creatorUserId", context.getUserID());
					query.equals("businessProcessInstanceId", getCandidaturaSession().getCandidatoData().getAttributeAsString("id"));
					query.equals("businessProcessTypeId", "CSS:Candidatura");
					Long total = query.count();
					boolean canReclamar = CSSRules.getInstance(alratro).canReclamar(getCandidaturaSession().getCandidatoData());

					context.addStageResult("totalReclamacoes", total);
					context.addStageResult("canReclamar", canReclamar);
					// Complaints can be viewed when a new one may be filed or at least one already
					// exists.
					context.addStageResult("canVerReclamacoes", canReclamar || total.compareTo(0l) > 0);
				}
			}
		}

		// A message left by an error handler in the request attributes is shown whatever path ran
		// above.
		Object errorHandlerMessage = context.getRequest().getAttribute("errorHandlerMessage");

		if (errorHandlerMessage != null) {
			context.addResultMessage("error", messages.get("erro"), errorHandlerMessage.toString(), true, true);
		}
	}

	/**
	 * Exports the application through CSSRules inside a transaction on the situation dataset's
	 * session. It shows the outcome and reloads the CandidaturaSession before committing. On
	 * success it also publishes netparedirectionurlauto, the value of isRedirectionToNetpaActive.
	 */
	private void exportarCandidatura() throws Exception {
		Session session = alratro.getCSS().getTableSituacaoDataSet().getSession();
		session.beginTransaction();

		RuleResult<String> result = CSSRules.getInstance(alratro).exportarCandidatura(alratro.getSession(),
		        getCandidaturaSession().getCandidatoData().getId().getCodeCandidato(),
		        getCandidaturaSession().getCandidatoData().getId().getCodeLectivo());

		if (result.isSuccess()) {
			context.addResultMessage("info", messages.get("mensagemErroHeader"), result.getResult(), true, true);
			// checking if there's a Netpa Redirection active
			context.addStageResult("netparedirectionurlauto", isRedirectionToNetpaActive());
		} else {
			String message = result.getResult();
			if (result.getException() != null) {
				// When the rule carries an exception, its text is replaced by the translation of
				// that exception into the context language.
				message = HibernateUtil.getMessage(result.getException(), context.getLanguage()).getMessage();
			}
			// nvl turns a null message into an empty string, so only the problemaFormalizar text
			// is shown.
			context.addResultMessage("warn", messages.get("mensagemErroHeader"),
			        StringUtils.nvl(message, "") + messages.get("problemaFormalizar"), true, true);
		}
		CandidaturaBusiness.reloadCandidaturaSession(context);
		session.getTransaction().commit();
	}

	/**
     * Método invocado aquando da exportação do candidato para finalizar os seus
     * pedidos de creditação de ucs (se houver): cria o workflow de cada pedido,
     * aprova-o e credita as UCs aprovadas na inscrição do aluno.
     */
    private void finalizarPedidosCreditacao() throws Exception {
        // The commit and rollback below go through this session's transaction, which is opened by
        // ALRATROFactory.openTransaction.
        Session session = alratro.getSession();
        ALRATROFactory.openTransaction(null);
        try {
        // No link row means the applicant was not exported; the method then only commits.
        CandAlunos candAluno = getCandAlunoExportado();
        if (candAluno != null) {
            Long codeAluno = candAluno.getAlunosId().getCodeAluno();
            Long codeCurso = candAluno.getAlunosId().getCodeCurso();
            String codeLetivo = getCandidaturaSession().getCandidatoData().getId().getCodeLectivo();
            Long codeCandidato = getCandidaturaSession().getCandidatoData().getId().getCodeCandidato();
            // Only requests with no workflow instance are picked, so a request that already got an
            // instance on an earlier export is not taken again.
            List<PedidoCreditacao> pedidosCreditacaoCandidato = PedidoCreditacao.getDataSetInstance()//
                    .query()//
                    .equals(PedidoCreditacao.FK().candidatos().id().CODELECTIVO(), codeLetivo)//
                    .equals(PedidoCreditacao.FK().candidatos().id().CODECANDIDATO(), codeCandidato.toString())//
                    .addJoin(PedidoCreditacao.FK().candidatos(), JoinType.NORMAL)//
                    .isNull("workflowInstanceId")//
                    .asList();
            if (!pedidosCreditacaoCandidato.isEmpty()) {//se existe pedido de creditacao para o candidato

                // The active credit-transfer workflow and its PEDIDO_APROVADO state are looked up
                // once for all requests; with no active workflow the state lookup fails, and the
                // catch rolls back and rethrows.
                Workflow activeWorkflow = Workflow.getDataSetInstance().query()//
                        .equals("businessClassId", "pedidoCreditacaoWorkflow")//
                        .equals("isActive", "true")//
                        .singleValue();
                WorkflowState stateAprovado = WorkflowState.getDataSetInstance().query()//
                        .equals(WorkflowState.FK().workflow().ID(), activeWorkflow.getId().toString())//
                        .equals("keyword", "PEDIDO_APROVADO")//
                        .singleValue();
                // The first pass gives each request a workflow instance, moves it to the approved
                // state and saves the instance id. A request whose instance comes back null keeps
                // no id, but the second pass still processes it.
                for (PedidoCreditacao pedidoCreditacao : pedidosCreditacaoCandidato) {
                    WorkflowExecutionContext workflowContext = new WorkflowExecutionContext(context);
                    // setting the dependencies in business object and accompanying attributes, in this case for Aluno
                    pedidoCreditacao.setAlunosInstanceFromId(new AlunosId(codeCurso, codeAluno));
                    //workflow submission + report state
                    WorkflowAPIInstance workflowInstance = (WorkflowAPIInstance) WorkflowManager.getInstance()//
                            .newWorkflowInstance(PedidoCreditacaoWorkflow.class, workflowContext, pedidoCreditacao.getId()
                                    .toString(), false, false);

                    //set the workflow instance id
                    if (workflowInstance != null) {
                        pedidoCreditacao.setWorkflowInstanceId(workflowInstance.getWorkflowInstanceID());
                        workflowInstance.changeState(workflowContext, stateAprovado, null,
                                "creditação de candidatos", "accreditation of candidates");
                        pedidoCreditacao = (PedidoCreditacao) PedidoCreditacao.getDataSetInstance().update(pedidoCreditacao);
                    }
                }
                // The second pass credits units for each request; any exception becomes a message,
                // so one failing request does not stop the others.
                List<String> errors = new ArrayList<String>();
                for (PedidoCreditacao pedidoCreditacao : pedidosCreditacaoCandidato) {
                    try {
                        errors.addAll(aprovarPedidoCreditacaoCandidato(pedidoCreditacao));
                    } catch (Exception e) {
                        errors.add("Ocorreu um erro na creditação das disciplinas" + e.getMessage());
                    }
                }
                if (errors.isEmpty()) {
                    context.addResultMessage("info", messages.get("informacao"), messages.get("pedidoCreditacaoFinalizado"),
                            true, true);
                } else {
                    // All collected messages are joined with HTML line breaks into a single
                    // warning.
                    context.addResultMessage("warn", messages.get("errosPedidoCreditacao"),
                            CollectionUtils.listToSeparatedString(errors, "<br/>"), true, true);
                }
            }
        }
        // The commit happens only after both passes, so an exception while creating workflows
        // undoes every change of this run.
        session.getTransaction().commit();
        } catch (Exception e) {
            if (session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw e;
        }
    }

    /**
     * Invoked by JSP
     */
    public String getAnonymousUserWarningMessageContent() {

        // Loads the warning template in the session language and fills the ${email}, ${sairURL}
        // and ${dadosPessoaisURL} placeholders. Any failure, including a null email
        // (String.replace rejects null), yields an empty string.
        try {
            String result = TemplateUtils.getTemplateContent(CSSConfiguration.getInstance()
                    .getAnonymousUserWarningMessageFilePath(), context.getSession().getLanguage(), null)
                    .toString();

            result =
                    result.replace("${email}",
                            getCandidaturaSession().getCandidatoData().getIndividuo().getEmail());
            result = result.replace("${sairURL}", TagLibUtils.getStageLinkWithParameters("difhomestage", "logoutparam=true"));
            result =
                    result.replace("${dadosPessoaisURL}",
                            TagLibUtils.getStageLinkWithParameters("wizard_dados_pessoais", "#emailConfirmacao"));

            return result;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * finalizarPedidosCreditacao treats a null result as "not exported yet".
     */
    public CandAlunos getCandAlunoExportado() throws ConfigurationException, ALRATROException, DataSetException {
        return getCandAlunoExportadoQuery().singleValue();
    }

    /**
     * Matches the applicant's year and candidate code with normal joins to the student's
     * individual and course, so link rows lacking either are not returned. getDadosAluno shares
     * this query.
     */
    private Query<CandAlunos> getCandAlunoExportadoQuery() throws ALRATROException, ConfigurationException, DataSetException {
        CandidaturaSession candidaturaSession = getCandidaturaSession();
        Query<CandAlunos> qexportado = alratro.getCSS().getCandAlunosDataSet().query()//
                .equals(CandAlunos.FK().id().CODELECTIVO(), candidaturaSession.getCandidatoData().getId().getCodeLectivo())//
                .equals(CandAlunos.FK().id().CODECANDIDATO(),
                        Long.toString(candidaturaSession.getCandidatoData().getId().getCodeCandidato()))//
                .addJoin(CandAlunos.FK().alunos().individuo(), JoinType.NORMAL) //
                .addJoin(CandAlunos.FK().alunos().cursos(), JoinType.NORMAL);
        return qexportado;
    }

	public Boolean getCandidatoImpersonated() {
		return ALRATROImpersonate.isImpersonatedCandidate(context.getSession());
	}

	/**
	 * Answers false while the application is still being filled. Otherwise a stored procedure
	 * decides; an exception is printed, rolled back and leaves false. A true answer also needs
	 * getNovaFaseAcesso to find a phase, and that call stores the period in the web session for
	 * alterarFaseAcesso.
	 */
	public Boolean getCandidatoPodeAlterarFase() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {
		Boolean wasActive = alratro.getSession().getTransaction().isActive();
		Boolean result = false;

		if (!getCandidaturaEmPreenchimento()) {
			// The transaction is opened and committed here only when none was open on entry.
			if (!wasActive) {
				alratro.getSession().beginTransaction();
			}

			try {
				result =
				        CSSStoredProcedures.candidatoPodeAlterarFase(alratro.getSession(), getCandidaturaSession()
				                .getCandidatoData().getId().getCodeLectivo(), getCandidaturaSession().getCandidatoData().getId()
				                .getCodeCandidato());
				if (!wasActive) {
					alratro.getSession().getTransaction().commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				alratro.getSession().getTransaction().rollback();
			}

			if (result) {
				result = getNovaFaseAcesso() != null;
			}
		}

		return result;
	}

	public Boolean getCandidaturaEmEdicao() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidaturaEmEdicao();
	}

	public Boolean getCandidaturaEmPreenchimento() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidaturaEmPreenchimento();
	}

	public Boolean getCandidaturaHasEdicao() throws ConfigurationException, ALRATROException {
		return getCandidaturaSession().getCandidaturaHasEdicao();
	}

	/**
	 * Most methods here reach the applicant's data through this call instead of holding the
	 * session in a field.
	 */
	public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato);
	}

	public Boolean getCandidaturaUCI() throws ConfigurationException, ALRATROException {
		return getCandidaturaSession().getIsCandidaturaUCI();
	}

	/**
	 * Loads the first export configuration row once; a null result is not cached, so each call
	 * queries again while no row exists.
	 */
	private CfgExpCand getCfgExpCand() throws DataSetException {

		if (cfgExpCand == null) {
			cfgExpCand = CfgExpCand.getDataSetInstance().query().singleValue();
		}

		return cfgExpCand;
	}

	public String getCodeCursoNull() {
		return null;
	}

	public Long getCodeSituacao() throws HibernateException, ALRATROException, ConfigurationException {
		return getCandidaturaSession().getSituacao();
	}

	/**
	 * Returns the stored proof document id, building the PDF on the first request. The lookup
	 * transaction is committed before building, because buildComprovativoCandidatura opens its
	 * own. An existing row with a null document id returns null without rebuilding.
	 */
	public String getComprovativoDocumentId() throws HibernateException, BusinessFlowException, DocumentRepositoryException,
	        ALRATROException, ConfigurationException, DataSetException {
		ComprovativoCandId id = new ComprovativoCandId();

		id.setCodeCandidato(getCandidaturaSession().getCandidatoData().getId().getCodeCandidato());
		id.setCodeLectivo(getCandidaturaSession().getCandidatoData().getId().getCodeLectivo());
		id.setTipoComprovativo("C");

		alratro.getSession().beginTransaction();

		ComprovativoCand comprovativoCand = alratro.getCSS().getComprovativoCandDataSet().get(id);

		alratro.getSession().getTransaction().commit();

		String result;

		if (comprovativoCand == null) {
			result = buildComprovativoCandidatura();
		} else {
			result = comprovativoCand.getIdDocumento();
		}

		return result;
	}

	/**
	 * Fills the emolument report for the applicant in the session inside a short transaction and
	 * returns it ready for download. tipoIdOrigem selects which emoluments the report lists. It
	 * throws BusinessFlowException when the session holds no applicant id.
	 */
	private DocumentResponseReportImpl getComprovativoEmolumentos(IDIFContext context, Long tipoIdOrigem)
	        throws HibernateException, ReportingException, BusinessFlowException, ALRATROException, ConfigurationException {
		if (getCandidaturaSession().getCandidatoData().getId() == null) {
			throw new BusinessFlowException("Não existe candidato em sessão!", context);
		}

		DocumentResponseReportImpl response = new DocumentResponseReportImpl("ListaEmolumentos", ReportExportFormat.PDF);
		Map<String, Object> props = new HashMap<String, Object>();

		props.put("anoLectivo", getCandidaturaSession().getCandidatoData().getId().getCodeLectivo());
		props.put("codeCandidato", Long.toString(getCandidaturaSession().getCandidatoData().getId().getCodeCandidato()));
		props.put("instituicao", application.getName());
		props.put("tipoIdOrigem", tipoIdOrigem.toString());

		response.getReport().setTemplatePath(CSSConfiguration.getInstance().getComprovativoEmolumentos());
		response.getReport().setParameters(props);

		alratro.getSession().beginTransaction();

		response.getReport().compileReport();
		response.getReport().fillReportFromConnection(alratro.getSession().connection());

		alratro.getSession().getTransaction().commit();

		return response;
	}

	/**
	 * Download handler for the course emoluments report; passes the course origin type to
	 * getComprovativoEmolumentos.
	 */
	@OnDocument("comprovativoEmolumentosCursos")
	public IDocumentResponse getComprovativoEmolumentosCursos(IDIFContext context) throws HibernateException, ReportingException,
	        BusinessFlowException, ALRATROException, ConfigurationException {
		DocumentResponseReportImpl response = getComprovativoEmolumentos(context, CandidaturaConstantes.TIPO_ID_ORIGEM_CURSO);

		return response;
	}

	/**
	 * Download handler for the prerequisite emoluments report; passes the prerequisite origin type
	 * to getComprovativoEmolumentos.
	 */
	@OnDocument("comprovativoEmolumentosPreRequisitos")
	public IDocumentResponse getComprovativoEmolumentosPreRequisitos(IDIFContext context) throws HibernateException,
	        ReportingException, BusinessFlowException, ALRATROException, ConfigurationException {
		DocumentResponseReportImpl response =
		        getComprovativoEmolumentos(context, CandidaturaConstantes.TIPO_ID_ORIGEM_PRE_REQUISITO);

		return response;
	}

	/**
	 * Lazily fills the static cache that execute clears at the start of each request.
	 */
	public ConfigCss getConfigCSS() throws DataSetException {
		if (configCss == null) {
			configCss = ALRATROConfigs.getConfigCSS();
		}
		return configCss;
	}

	/**
	 * Returns an HTML fragment with course name and code and the student's full name and number,
	 * such as <br/>Course (12)<br/>Name (345)<br/>. It returns null when the applicant has no link
	 * row.
	 */
	public String getDadosAluno() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {
		String result = null;

		Query<CandAlunos> qexportado = getCandAlunoExportadoQuery();
		if (qexportado.count() > 0) {
			CandAlunos candAlunos = qexportado.singleValue();
			Cursos cursos = candAlunos.getAlunos().getCursos();

			result =
			        "<br/>" + cursos.getNameCurso() + " (" + cursos.getCodeCurso().toString() + ")<br/>"
			                + candAlunos.getAlunos().getIndividuo().getNameCompleto() + " (" + candAlunos.getId().getCodeAluno()
			                + ")<br/>";
		}

		return result;
	}

	/**
	 * Like the other template getters here, it reads a configured template in the session language
	 * and returns an empty string on any failure.
	 */
	public String getDescNaoExistemNovasFase() {
		try {
			return TemplateUtils.getTemplateContent(//
			        CSSConfiguration.getInstance().getMessageDescNaoExistemNovasFases(),//
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public List<DocCand> getDocumentosCandidato() throws HibernateException, ALRATROException, ConfigurationException,
	        MissingContextException, RuleGroupException, DataSetException {
		// The applicant's documents, with descriptions translated into the session language.
		return getCandidaturaSession().loadDocumentosCandidatoTranslated(getCandidaturaSession().getDocumentosCandidato(),
		        context.getSession().getLanguage());
	}

	/**
	 * Serves the applicant documents grid only when the page runs inside a workflow. It resolves
	 * the workflow's business object, a Candidatura or CandidaturaPessoa, to its Candidatos. It
	 * then returns a DocCand grid filtered to that applicant with REST actions enabled. Any other
	 * case, including an unknown business object or no applicant, returns null.
	 */
	@OnAJAX("documentosCandidato")
    public IJSONResponseGrid getDocumentosCandidatoAjax() throws HibernateException, ALRATROException, DataSetException,
            IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ConfigurationException,
            MissingContextException, RuleGroupException, WorkflowException, CryptoException {
        if (isInsideWorkflow()) {
            // Request parameter keys are looked up in lower case, hence the toLowerCase on the
            // name.
            String workflowInstanceId =
                    StringUtils.toStringOrNull(context.getMainRequest().getParameters()
                            .get("workflowInstanceId".toLowerCase()));
            if (StringUtils.isNotBlank(workflowInstanceId)) {
                WorkflowAPIInstance workflowAPIInstance = (WorkflowAPIInstance) WorkflowManager.getInstance()
                        .getWorkflowInstance(Long.valueOf(workflowInstanceId));
                Candidatura candidatura = null;
                CandidaturaPessoa candidaturaPessoa = null;
                boolean isCandidatura = false;
                boolean isCandidaturaPessoa = false;
                CandidaturaWorkflowRules rules = CandidaturaWorkflowRules.getInstance();

                // A CandidaturaPessoa leads to its Candidatura; isCandidatura then chooses which
                // CandidaturaWorkflowRules call finds the applicant.
                if (workflowAPIInstance.getBusinessObject() instanceof Candidatura) {
                    candidatura = (Candidatura) workflowAPIInstance.getBusinessObject();
                    isCandidatura = true;
                } else if (workflowAPIInstance.getBusinessObject() instanceof CandidaturaPessoa) {
                    candidaturaPessoa = (CandidaturaPessoa) workflowAPIInstance.getBusinessObject();
                    candidatura = (Candidatura) candidaturaPessoa.getCandidatura();
                    isCandidaturaPessoa = true;
                }
                Candidatos candidato = null;
                if (candidatura != null) {
                    if (isCandidatura) {
                        candidato = rules.getCandidatoFromCandidatura(candidatura, null);
                    } else {
                        candidato = rules.getCandidatoFromCandidaturaPessoa(candidaturaPessoa);
                    }
                    if (candidato != null) {

                        JSONResponseDataSetGrid<DocCand> response = new JSONResponseDataSetGrid<DocCand>(
                                DocCand.getDataSetInstance());
                        // Set Distinct properties on response
                        response.setDistinct(true);

                        // Besides the DocCand columns, the grid returns the id path, the mandatory
                        // flag and the document type's code, description and descriptive text.
                        response.addFields(DocCand.Fields.values());
                        response.addField(DocCand.FK().id().path());
                        response.addField(DocCand.FK().docEntregar().OBRIGATORIO());
                        response.addField(DocCand.FK().docEntregar().tableDocCand().CODEDOCUMENTO());
                        response.addField(DocCand.FK().docEntregar().tableDocCand().DESCDOCUMENTO());
                        response.addField(DocCand.FK().docEntregar().tableDocCand().DESCRITIVO());

                        response.addJoin(DocCand.FK().docEntregar(), JoinType.NORMAL);
                        response.addJoin(DocCand.FK().docEntregar().tableDocCand(), JoinType.NORMAL);

                        // The calculated column combines the document description and descriptive
                        // text for display.
                        response.addCalculatedField("descriptionCalc", //
                                new TitleDescriptionCalcField(//
                                        DocCand.FK().docEntregar().tableDocCand().DESCDOCUMENTO(),//
                                        DocCand.FK().docEntregar().tableDocCand().DESCRITIVO(),//
                                        false));

                        response.addFilter(new Filter(DocCand.FK().id().CODELECTIVO(), FilterType.EQUALS, candidato
                                .getId().getCodeLectivo()));
                        response.addFilter(new Filter(DocCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, candidato
                                .getId().getCodeCandidato().toString()));

                        // Descending order on entregue lists "S" rows before "N" rows whatever
                        // sort the user picks; description order applies only by default.
                        response.addMandatorySort(new Sort(SortMode.DESCENDING, "entregue"));
                        response.addDefaultSort(new Sort(SortMode.ASCENDING,
                                DocCand.FK().docEntregar().tableDocCand().DESCDOCUMENTO()));

                        // Handle restful actions
                        response.setHandleRESTActions(true, true, true, true);

                        // On an update, entregue follows the document link: a null idDocumento
                        // writes "N" and any value writes "S". It is set only when the JSON body
                        // includes idDocumento.
                        if (context.getRequest().getRestAction().isUpdate()) {
                            Map<String, String> fields = response.getBeanAttributesFromJSONRequestBody(context);
                            // updating column entregue
                            if (fields.containsKey("idDocumento")) {
                                if (fields.get("idDocumento") == null) {
                                    fields.put("entregue", "N");
                                } else {
                                    fields.put("entregue", "S");
                                }
                            }
                        }
                        return response;
                    }
                }
            }
        }
        return null;
    }

	/**
	 * Returns the protocol's workflow state keyword with underscores turned into spaces, so
	 * PEDIDO_APROVADO reads "PEDIDO APROVADO". It returns an empty string when the protocol or its
	 * workflow instance is missing.
	 */
	public String getEstadoProtocolo(Long protocolosIndividuoID) throws DataSetException, WorkflowException, ConfigurationException {
		ProtocolosIndividuo protocolosIndividuo = ProtocolosIndividuo.getDataSetInstance().get(protocolosIndividuoID.toString());

		if (protocolosIndividuo != null && protocolosIndividuo.getWorkflowInstanceId() != null) {
			return WorkflowManager.getInstance().getWorkflowInstance(protocolosIndividuo.getWorkflowInstanceId(), context)
			        .getState().getStateRecord().getKeyword().replace("_", " ");

		} else {
			return "";
		}
	}

	public String getFaturaDocumentId() throws HibernateException, BusinessFlowException, DocumentRepositoryException, ALRATROException,
	        ConfigurationException, DataSetException {
		String result = "";

		return result;
	}

	/**
	 * Builds a link to the CandidaturasExistentes stage carrying the year, the candidate code and
	 * redirectTo=ListarDocumentosFacturacao, so that stage can open the billing documents for this
	 * applicant.
	 */
	public String getFaturacaoEletronicaLink() throws ConfigurationException, ALRATROException {
		Candidatos candidatos = getCandidaturaSession().getCandidatoData();

		String params = "codeLetivo=" + candidatos.getId().getCodeLectivo();
		params +=
		        "&codeCandidato=" + candidatos.getId().getCodeCandidato();
		params +=
		        "&redirectTo=" + ListarDocumentosFacturacao.class.getSimpleName();

		String url = TagLibUtils.getStageLinkWithParameters(CandidaturasExistentes.class.getSimpleName(), params);

		return url;
	}

	public Boolean getHasApplicationId() throws Exception {
		if (getCandidaturaSession().getCandidaturaId() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True as soon as one document has a repository id.
	 */
	public Boolean getHasDocumentosCandidatura() throws HibernateException, ALRATROException, ConfigurationException,
	        MissingContextException, RuleGroupException, DataSetException {
		for (DocCand doc : getDocumentosCandidato()) {
			if (doc.getIdDocumento() != null) {
				return true;
			}
		}

		return false;
	}

	public Boolean getHasProtocolos() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		return getProtocolos().size() != 0;
	}

	public Boolean getHasWorkflowInstanceId() throws Exception {
		if (getCandidaturaSession().getCandidaturaWorkflowInstanceId() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Computed once per instance by a stored procedure for the session user's applicant, inside a
	 * transaction opened only when none was active. Any failure is wrapped in ALRATROException.
	 */
	public String getImprimirEmolumentoCursos() throws HibernateException, ALRATROException, SQLException, ConfigurationException {
		if (SIM.equals(CSSConfiguration.getInstance().getImprimeEmolumentos())) {

			if (emolumentosCursos == null) {
				emolumentosCursos = "N";

				boolean wasActive = alratro.getSession().getTransaction().isActive();
				if (!wasActive) {
					alratro.getSession().beginTransaction();
				}

				try {
					emolumentosCursos =
					        CSSStoredProcedures.existemPagamentosCurso(alratro.getSession(), candidato.getCandidato().getId()
					                .getCodeLectivo(), candidato.getCandidato().getId().getCodeCandidato());
					if (!wasActive) {
						alratro.getSession().getTransaction().commit();
					}
				} catch (Exception e) {
					throw new ALRATROException(e);
				}
			}

			return emolumentosCursos;
		} else {
			return "N";
		}
	}

	/**
	 * Calls the stored procedure for each prerequisite of the applicant and keeps the strongest
	 * answer. "D" wins and stops the loop, "P" is kept otherwise, and the preset "N" stays when
	 * neither appears. For example, answers P, N, D give D, and P, N give P. Later calls return
	 * the cached value.
	 */
	public String getImprimirEmolumentoPreRequisitos() throws HibernateException, ALRATROException, SQLException, ConfigurationException {
		if (SIM.equals(CSSConfiguration.getInstance().getImprimeEmolumentos())) {

			if (emolumentospreReq == null) {
				emolumentospreReq = "N";

				boolean wasActive = alratro.getSession().getTransaction().isActive();
				if (!wasActive) {
					alratro.getSession().beginTransaction();
				}

				try {
					Query<PreReqCand> query = alratro.getCSS().getPreReqCandDataSet().query();

					// filtrar pelo candidato em sessao
					query =
					        query.addFilter(new Filter("candidatos.id.codeLectivo", FilterType.EQUALS,
					                candidato.getCandidato().getId().getCodeLectivo()));
					query =
					        query.addFilter(new Filter("candidatos.id.codeCandidato", FilterType.EQUALS,
					                candidato.getCandidato().getId().getCodeCandidato().toString()));

					List<PreReqCand> preReqsCand = query.asList();

					for (PreReqCand preReqCand : preReqsCand) {

						String existEmolumentos =
						        CSSStoredProcedures.existemPagamentosPreRequisitos(alratro.getSession(), candidato.getCandidato()
						                .getId().getCodeLectivo(), candidato.getCandidato().getId().getCodeCandidato(),
						                preReqCand.getTablePreRequisitos().getCodePreReq());

						if ("D".equals(existEmolumentos)) {
							emolumentospreReq = "D";

							break;

						}
						if ("P".equals(existEmolumentos)) {
							emolumentospreReq = "P";
						}

					}

					if (!wasActive) {
						alratro.getSession().getTransaction().commit();
					}
					return emolumentospreReq;
				} catch (Exception e) {
					throw new ALRATROException(e);
				}
			}

		} else {
			return "N";
		}

		return emolumentospreReq;

	}

	public boolean getIsAnonymousUser() {
		return AnonymousUser.isAnonymousInSession(context.getSession());
	}

	public Boolean getIsEscolhaLocalExameAvailable() throws ConfigurationException {
		return CSSConfiguration.getInstance().getEscolhaLocalExame();
	}

	public Boolean getIsEscolhaRegimeFrequenciaAvailable() throws ConfigurationException {
		return CSSConfiguration.getInstance().getEscolhaRegimeFrequencia();
	}

	/**
	 * Unlike isInsideWorkflow, this falls back to the current request when there is no main
	 * request and needs a non-blank workflow id, not just the key.
	 */
	public boolean getIsInsideWorkflow() {
		IDIFRequest request = context.getMainRequest() == null ? context.getRequest() : context.getMainRequest();
		return StringUtils.isNotBlank(StringUtils.toStringOrNull(request.getParameters().get(
		        "workflowInstanceId".toLowerCase())));
	}

	public String getMessageFormalizarCandidatura() {
		return messageFormalizarCandidatura;
	}

	public void setMessageFormalizarCandidatura(String messageFormalizarCandidatura) {
		this.messageFormalizarCandidatura = messageFormalizarCandidatura;
	}

	/**
	 * Online payment counts as available only when configuration enables it and the
	 * PagamentosService is registered.
	 */
	public boolean getModoPagamentoDisponivel() throws ConfigurationException {
		boolean result;

		result = CXAConfiguration.getInstance().getPagamentosOnlineAtivo();
		if (result) {
			IService service = demManager.getService("PagamentosService");

			result = service.isRegistered();
		}

		return result;
	}

	public Boolean getMostraFormalizarCandidatura() {
		return mostraFormalizarCandidatura;
	}

	public void setMostraFormalizarCandidatura(Boolean mostraFormalizarCandidatura) {
		this.mostraFormalizarCandidatura = mostraFormalizarCandidatura;
	}

	/**
	 * Reloads the session and checks for at least one course priority; if that throws, it falls
	 * back to counting Prioridade rows for the applicant.
	 */
	public Boolean getMostraFormalizarCandidaturaNotAnonimous() throws HibernateException, ALRATROException, DataSetException,
	        BusinessException, ConfigurationException {
		try {
			CandidaturaBusiness.reloadCandidaturaSession(context);
			return !getCandidaturaSession().getCandidatoData().getPrioridades().isEmpty();
		} catch (Exception e) {
			Long countPrioridades = alratro.getCSS().getPrioridadeDataSet().query()
			        .equals(Prioridade.FK().id().CODELECTIVO(), getCandidaturaSession().getCandidatoData().getId().getCodeLectivo())
			        .equals(Prioridade.FK().id().CODECANDIDATO(), getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString())
			        .count();

			return countPrioridades != 0;
		}
	}

	/**
	 * Finds a phase the applicant may still move to in the same year. It lists every phase the
	 * individual already used, from the phase history and from each Candidatos record of the year.
	 * It then keeps periods of the same year and regime that are open today and not already used.
	 * The highest access code is chosen and its period stored in the web session. It returns null
	 * when the applicant has no current phase or no period qualifies.
	 */
	public TableAcesso getNovaFaseAcesso() throws HibernateException, DataSetException, ALRATROException, ConfigurationException {
		TableAcesso acesso = null;
		if (getCandidaturaSession().getCandidatoData().getTableAcesso() != null) {
			String histFasesSepComma = "";
			Query<HistFaseCand> histFaseCandQuery = alratro.getCSS().getHistFaseCandDataSet().query();
			histFaseCandQuery.setDistinct(true);
			histFaseCandQuery.addField("codeFaseCand");
			histFaseCandQuery.addFilter(new Filter(HistFaseCand.FK().candidatos().id().CODELECTIVO(), FilterType.EQUALS,
			        getCandidaturaSession().getCandidatoData().getId().getCodeLectivo()));
			histFaseCandQuery.addFilter(new Filter(HistFaseCand.FK().candidatos().individuo().IDINDIVIDUO(), FilterType.EQUALS,
			        getCandidaturaSession().getCandidatoData().getIndividuo().getIdIndividuo() + ""));
			for (HistFaseCand histFaseCand : histFaseCandQuery.asList()) {
				// Builds a comma list; for used phases 1 and 3 it becomes "1,3," and the trailing
				// comma is cut below to give "1,3".
				histFasesSepComma += histFaseCand.getCodeFaseCand() + ",";
			}

			Query<Candidatos> queryCandidatos = alratro.getCSS().getCandidatosDataSet().query();
			queryCandidatos.addFilter(new Filter(Candidatos.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS,
			        getCandidaturaSession().getCandidatoData().getId().getCodeLectivo()));
			queryCandidatos.addFilter(new Filter(Candidatos.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS,
			        getCandidaturaSession().getCandidatoData().getIndividuo().getIdIndividuo() + ""));
			for (Candidatos candidato : queryCandidatos.asList()) {
				if (candidato.getTableAcesso() != null)
					histFasesSepComma += candidato.getTableAcesso().getCodeAcesso() + ",";
			}

			if (StringUtils.isNotEmpty(histFasesSepComma)) {
				histFasesSepComma = histFasesSepComma.substring(0, histFasesSepComma.length() - 1);
			}

			Query<PeriodosCandidatura> periodoCandidaturaQuery = alratro.getCSS().getPeriodosCandidaturaDataSet().query();
			periodoCandidaturaQuery.addJoin(PeriodosCandidatura.FK().tableAcesso(), JoinType.NORMAL);
			periodoCandidaturaQuery.addFilter(new Filter(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(),
			        FilterType.EQUALS, getCandidaturaSession().getCandidatoData().getTableLectivo().getCodeLectivo()));
			// Raw SQL filter comparing today's date with the period's start and end columns.
			periodoCandidaturaQuery.addFilter(new Filter(FilterType.SQL, " TRUNC(SYSDATE) BETWEEN DT_INICIO AND DT_FIM "));
			periodoCandidaturaQuery.addFilter(new Filter(PeriodosCandidatura.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS,
			        getCandidaturaSession().getCandidatoData().getTableRegCand().getCodeRegCand() + ""));
			periodoCandidaturaQuery.addFilter(new Filter(PeriodosCandidatura.FK().tableAcesso().CODEACESSO(), FilterType.NOT_EQUALS,
			        getCandidaturaSession().getCandidatoData().getTableAcesso().getCodeAcesso() + ""));

			if (StringUtils.isNotEmpty(histFasesSepComma))
				periodoCandidaturaQuery.addFilter(new Filter(PeriodosCandidatura.FK().tableAcesso().CODEACESSO(), FilterType.NOT_IN,
				        histFasesSepComma));

			periodoCandidaturaQuery.sortBy(PeriodosCandidatura.FK().tableAcesso().CODEACESSO(), SortMode.ASCENDING);

			List<PeriodosCandidatura> periodosCandidatura = periodoCandidaturaQuery.asList();
			if (periodosCandidatura.size() != 0) {
				// The list is sorted ascending by access code, so the last element has the highest
				// code.
				PeriodosCandidatura periodoCandidatura = periodosCandidatura.get(periodosCandidatura.size() - 1);
				acesso = periodoCandidatura.getTableAcesso();
				context.getSession().addAttribute(NOVA_FASE_ACESSO, periodoCandidatura);
			}
		}
		return acesso;
	}

	/**
	 * Reads the applicant's current-account number once and keeps it in the web session under
	 * CONTACORRENTE_ID for later calls.
	 */
	public Long getNumberContaCorrente() throws HibernateException, NetpaUserPreferencesException, DataSetException, ALRATROException,
	        ConfigurationException {
		Object contaCorrente = context.getSession().getAttribute(CONTACORRENTE_ID);

		if (contaCorrente == null) {
			Query<Contascorrentes> query = alratro.getCXA().getContascorrentesDataSet().query();
			query.equals("candidatos.id.codeLectivo", candidato.getCandidato().getId()
			        .getCodeLectivo());
			query.equals("candidatos.id.codeCandidato", candidato.getCandidato().getId()
			        .getCodeCandidato().toString());
			contaCorrente = query.singleValue().getNumberConta();
			context.getSession().addAttribute(CONTACORRENTE_ID, contaCorrente);
		}

		return (Long) contaCorrente;
	}

	public ECommerceGeneralConfigurations getPaymentConfig() throws ConfigurationException {
		return ECommerceGeneralConfigurations.getInstance();
	}

	/**
	 * True when a payment in status "W" has a business id matching the account number wrapped in
	 * hyphens, for example "-123-" for account 123. The listed checked exceptions are printed and
	 * give false.
	 */
	public boolean getPaymentPending() {
		try {
			Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();

			query.equals("status", "W");
			query.addFilter(new Filter("businessId", FilterType.LIKE, "-" + getNumberContaCorrente() + "-"));

			return query.singleValue() != null;
		} catch (DataSetException e) {
			e.printStackTrace();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (NetpaUserPreferencesException e) {
			e.printStackTrace();
		} catch (ALRATROException e) {
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		return false;
	}

	public Boolean getPermiteAssociacaoEntidadesPagadoras() throws ConfigurationException {
		// Payer entities can be associated only when configuration allows it, the user is not
		// anonymous and the page is not inside a workflow.
		return PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras()
		        && !AnonymousUser.isAnonymousInSession(context.getSession()) && !isInsideWorkflow();
	}

	public boolean getPermitePedidoCreditacaoUC() throws NetpaUserPreferencesException, ALRATROException, ConfigurationException {
		return false;
	}

	public boolean getPodeAcederDocumentos() throws ALRATROException, ConfigurationException {
		return getCandidaturaSession().getSituacaoPermiteAcessoDocumentos();
	}

	public boolean getPodeConsultarFaturacaoEletronica() throws HibernateException, ConfigurationException, ALRATROException {
		IRegistrationManager registrationManager = DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class);
		Candidatos candidato = getCandidaturaSession().getCandidatoData();

		return registrationManager.isServiceRegistered("FacturasService") && candidato != null;
	}

	/**
	 * Printing needs both the session flag and the stored situation code to show the application
	 * is no longer being filled.
	 */
	public boolean getPodeImprimirComprovativoCandidatura() throws ALRATROException, HibernateException, ConfigurationException {
		return !getCandidaturaEmPreenchimento()//
		        && !getCandidaturaSession().getCandidatoData()//
		                .getTableSituacao().getCodeSituacao().equals(CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO);
	}

	/**
	 * Enrollment is offered when the application is concluded, CSE export is active and the
	 * applicant is not yet exported. When ranking results are published in mode "M", the
	 * applicant's dispResSeriacao must also be "S". A configuration failure gives false.
	 */
	public Boolean getPodeMatricularCandidato() throws HibernateException, ALRATROException, ConfigurationException, DataSetException,
	        MissingContextException, RuleGroupException {
		Boolean result =
		        CandidaturaBusiness.getCandidaturaSession(context, candidato).isCandidaturaConcluidaEExportacaoCSEAtiva()
		                && !getSituacaoExportado();

		if (result) {
			ConfigCss confCSS = null;

			try {
				confCSS = ALRATROConfigs.getConfigCSS();

				if ("M".equals(confCSS.getModoPubResSeriacao())) {
					result = "S".equals(candidato.getCandidato().getDispResSeriacao());
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	public Boolean getPreRequisitos() throws ConfigurationException, MissingContextException, RuleGroupException {
		boolean existPreRequisitos = false;
		List<PreReqCand> preRequCandList = getPreRequisitosCandidato();
		if (!preRequCandList.isEmpty()){
			existPreRequisitos = true;
		}

		return existPreRequisitos;
	}

	/**
	 * True only when there is at least one prerequisite and every one has the PRE_REQUISITO_APTO
	 * status; an empty list gives false.
	 */
	public Boolean getPreRequisitosAptos() throws ConfigurationException, MissingContextException, RuleGroupException {
		boolean existPreRequisitosAptos = true;
		List<PreReqCand> preReqCandList = getPreRequisitosCandidato();

		if (!preReqCandList.isEmpty()) {
			for (PreReqCand preReqCand : preReqCandList) {
				if (!preReqCand.getTableStatusPr().getCodeStatusPr().equals(CandidaturaConstantes.PRE_REQUISITO_APTO)) {
					existPreRequisitosAptos = false;
					break;
				}
			}
		} else{
			existPreRequisitosAptos = false;
		}
		return existPreRequisitosAptos;
	}

	/**
	 * Loads the applicant's prerequisites through CSSRules, opening and committing a transaction
	 * only when none was active. Hibernate and ALRATRO failures are printed and leave an empty
	 * list.
	 */
	private List<PreReqCand> getPreRequisitosCandidato() throws ConfigurationException, MissingContextException, RuleGroupException {
		List<PreReqCand> preReqCand = new ArrayList<>();
		Session session = alratro.getCSS().getPreReqCandDataSet().getSession();

		boolean wasActive = session.getTransaction().isActive();
		if (!wasActive){
			session.beginTransaction();
		}

		try {
			preReqCand = CSSRules.getInstance(alratro).getPreRequisitosCandidatoByCurso(getCandidaturaSession().getCandidatoData().getId()
					.getCodeLectivo(), getCandidaturaSession().getCandidatoData().getId().getCodeCandidato(), null);
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (ALRATROException e) {
			e.printStackTrace();
		}
		if (!wasActive){
			session.getTransaction().commit();
		}
		return preReqCand;
	}

	/**
	 * Uses the linked protocol's description, else the individual's new-protocol description, else
	 * the NameNotAvailable message.
	 */
	public String getProtocolDesc(ProtocolosIndividuo protocolosIndividuo) throws DataSetException {
		if (protocolosIndividuo.getProtocoloId() != null) {
			return StringUtils.capitalize(Protocolo.getDataSetInstance().get(protocolosIndividuo.getProtocoloId().toString())
			        .getDescricao());
		} else if (StringUtils.isNotBlank(protocolosIndividuo.getDescNovoProtocolo())) {
			return StringUtils.capitalize(protocolosIndividuo.getDescNovoProtocolo());
		}

		return messages.get("NameNotAvailable");
	}

	/**
	 * The first call prepares the calculator with every protocol of the applicant at once; later
	 * calls only read values. replaceFirst drops a dot right after the first space, so "A .B"
	 * becomes "A B" and "A B" stays the same.
	 */
	public String getProtocoloState(ProtocolosIndividuo protocolosIndividuo) throws ConfigurationException, DataSetException,
	        ALRATROException {
		if (workFlowInstanceCalcFieldCache == null) {
			workFlowInstanceCalcFieldCache =
			        new WorkflowCalcField("workflowInstanceId", null, true, false, context.getLanguage(),
			                false, false, false, null, null, null, false, false, false);

			workFlowInstanceCalcFieldCache.setShowInGrid(false);

			List<IBeanAttributes> list = new ArrayList<IBeanAttributes>();

			for (ProtocolosIndividuo protocolo : getProtocolos()) {
				list.add(protocolo);
			}

			workFlowInstanceCalcFieldCache.prepareData(list);
		}

		return workFlowInstanceCalcFieldCache.getValue(protocolosIndividuo, null).replaceFirst(" \\.| ", " ");
	}

	/**
	 * Protocols of the applicant's candidate code in the applicant's year, with the individual
	 * joined when present.
	 */
	public List<ProtocolosIndividuo> getProtocolos() throws HibernateException, ALRATROException, ConfigurationException,
	        DataSetException {
		return ProtocolosIndividuo
		        .getDataSetInstance()
		        .query()
		        .addJoin(ProtocolosIndividuo.FK().individuo(), JoinType.LEFT_OUTER_JOIN)
		        .addFilter(
		                new Filter("codeCandidato", FilterType.EQUALS, getCandidaturaSession().getCandidatoData().getId()
		                        .getCodeCandidato().toString()))
		        .addFilter(
		                new Filter(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, getCandidaturaSession()
		                        .getCandidatoData().getTableLectivo().getCodeLectivo())).asList();
	}

	/**
	 * True until setShowTourConcluirDone stores the preference key
	 * showTourConcluir-<lectivo>-<candidato> for the user.
	 */
	private Boolean getShowTourConcluir() throws ConfigurationException, ALRATROException, InternalFrameworkException {
		String s =
		        SHOW_TOUR_CONCLUIR + "-" + getCandidaturaSession().getCandidatoData().getId().getCodeLectivo() + "-"
		                + getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString();

		return context.getSession().getUser().getUserPreference(s) == null;
	}

	/**
	 * Exported when the session's export situation equals the current situation. With no export
	 * situation configured, any link row counts as exported. With a configured but different
	 * situation, the answer is false.
	 */
	public Boolean getSituacaoExportado() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {
		CandidaturaSession candidaturaSession = getCandidaturaSession();

		Long situacaoExportado = candidaturaSession.getSituacaoExportado();
		Long codeSituacao = candidaturaSession.getSituacao();

		boolean exportado = false;

		if (situacaoExportado != null && situacaoExportado.equals(codeSituacao)) {
			exportado = true;
		} else if (situacaoExportado == null) {
			Candidatos candidatoData = candidaturaSession.getCandidatoData();
			if (candidatoData != null) {
				Query<CandAlunos> qexportado = alratro.getCSS().getCandAlunosDataSet().query()//
				        .equals(CandAlunos.FK().id().CODELECTIVO(), candidaturaSession.getCandidatoData().getId().getCodeLectivo())//
				        .equals(CandAlunos.FK().id().CODECANDIDATO(),
				                Long.toString(candidaturaSession.getCandidatoData().getId().getCodeCandidato()));
				if (qexportado.count() > 0) {
					exportado = true;
				}

			}
		}

		return exportado;
	}

	/**
	 * Maps the situation to a message style. Editing or codes 1 and 2 give info. Code 4 gives ok
	 * when the situation may be shown, else info. Codes 3, 5, 7, 8 and 9 give error. Any other
	 * code gives warn.
	 */
	public String getSituacaoStatus() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		String result = "";
		CandidaturaSession candidaturaSession = getCandidaturaSession();
		Long codeSituacao = candidaturaSession.getSituacao();

		if (candidaturaSession.getCandidaturaEmEdicao() || codeSituacao.longValue() == 1L
		        || codeSituacao.longValue() == 2L) {
			result = "info";
		} else {
			if (codeSituacao.longValue() == 4L) {
				if (candidaturaSession.getShowSituacao()) {
					result = "ok";
				} else {
					result = "info";
				}
			} else {
				if (codeSituacao == 3 || codeSituacao == 5 || codeSituacao == 7 || codeSituacao == 8 || codeSituacao == 9) {
					result = "error";
				} else {
					result = "warn";
				}
			}
		}
		return result;
	}

	public String getStatusDescApto() {
		try {
			return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getMessageStatusDescApto(),
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getStatusDescConcluido() {
		try {
			return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getMessageStatusDescConcluido(),
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getStatusDescExportado() {
		try {
			return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getMessageStatusDescExportado(),
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getStatusDescSuplente() {
		try {
			return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getMessageStatusDescSup(),
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getStatusFormalizada() {
		try {
			return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getMessageStatusFormalizada(),
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The stored procedure's answer for the applicant's year and candidate code, queried on each
	 * call.
	 */
	public Boolean getTemEmolumentosEmDivida() throws ALRATROException, ConfigurationException, DataSetException {
		return CSSStoredProcedures.temEmolumentosEmDivida(alratro.getSession(), getCandidaturaSession().getCandidatoData().getId()
		        .getCodeLectivo(), getCandidaturaSession().getCandidatoData().getId().getCodeCandidato());
	}

	public String getWarningMessageContent() {
		try {
			return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getWarningMessageFilePath(),
			        context.getSession().getLanguage(), null).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the workflow id only when the main request's stage is WorkflowInstanceStage,
	 * ignoring case, and carries the lower-case workflowinstanceid parameter; otherwise null.
	 */
	public String getWorkflowInstanceId() {
		if (context.getMainRequest() != null && StringUtils.isNotBlank(context.getMainRequest().getStage())
		        && "WorkflowInstanceStage".equalsIgnoreCase(context.getMainRequest().getStage())
		        && context.getMainRequest().getParameters().containsKey("workflowInstanceId".toLowerCase())) {
			return StringUtils.toStringOrNull(context.getMainRequest().getParameters()
			        .get("workflowInstanceId".toLowerCase()));
		} else {
			return null;
		}
	}

	/**
	 * Runs from the stage's Init hook; with an encoded candidatoId it decodes the number and
	 * impersonates that applicant in the web session.
	 */
	@Init
	public void init() throws Exception {
		if (candidatoId != null) {
			Long candidatoImpersonate = DIFEncryptator.decodeToLong(candidatoId);
			ALRATROImpersonate.impersonateCandidate(context.getSession(), candidatoImpersonate);
		}
	}

	/**
	 * Only the parameter key has to be present, even with an empty value;
	 * setCandidatoDataFromCandidaturaWorkflow then checks for a non-blank id.
	 */
	public boolean isInsideWorkflow() {
		if ((context.getMainRequest() != null)//
		        && StringUtils.isNotBlank(context.getMainRequest().getStage())//
		        && context.getMainRequest().getParameters().containsKey("workflowInstanceId".toLowerCase())) {
			return true;
		}
		return false;
	}

	// check if there is a redirection active for Netpa
	public boolean isRedirectionToNetpaActive() throws Exception {
		boolean direccionarNetpa =
		        getCfgExpCand() != null && "S".equalsIgnoreCase(getCfgExpCand().getDispNetpaAposExp());

		if (direccionarNetpa) {
			Set<Prioridade> listPrioridades = getCandidaturaSession().getCandidatoData().getPrioridades();
			CursoCand cursoAdmitido = null;

			for (Prioridade prioridade : listPrioridades) {
				// When several priorities qualify, the last one met in the set's iteration order
				// decides the course.
				if ("N".equals(prioridade.getUci()) && "S".equals(prioridade.getCodeAdmitido().toString())) {
					cursoAdmitido = prioridade.getCursoInstituic().getCursoCand();
				}
			}

			if (cursoAdmitido != null) {
				direccionarNetpa = "N".equals(cursoAdmitido.getCursoUci());

				if (direccionarNetpa && !"N,A".equals(getCfgExpCand().getDispNetpaAposExpCursos())) {

					direccionarNetpa =
					        "N".equals(getCfgExpCand().getDispNetpaAposExpCursos())
					                && "N".equals(cursoAdmitido.getAdmissaoAutomatica())
					                || "A".equals(getCfgExpCand().getDispNetpaAposExpCursos())
					                && "S".equals(cursoAdmitido.getAdmissaoAutomatica());
				}
			} else {
				direccionarNetpa = false;
			}
		}

		return direccionarNetpa && getCandidaturaSession() != null && getSituacaoExportado();
	}

	/**
	 * Acts only while the application is pending formalization. When formalization periods exist
	 * for the applicant's year, regime and phase, and the applicant has at least one priority, it
	 * shows the formalization button. The message comes from the first period, or the default text
	 * when that period has none. Errors are printed and a transaction opened here is rolled back.
	 */
	public void processMostraFormalizacaoConcursosEspeciais() throws ALRATROException, HibernateException, ConfigurationException {
		if (CandidaturaConstantes.CANDIDATURA_PENDENTE_FORMALIZACAO.equals(getCandidaturaSession().getSituacao())) {
			Long regimeCandidatura = getCandidaturaSession().getRegimeCandidaturaId();
			TableAcesso tableAcesso = getCandidaturaSession().getCandidatoData().getTableAcesso();
			Long codigoAcesso = null;

			if (tableAcesso != null) {
				codigoAcesso = tableAcesso.getCodeAcesso();
			}

			Session alratroSession = alratro.getSession();
			boolean wasActive = alratroSession.getTransaction().isActive();

			if (!wasActive) {
				alratroSession.beginTransaction();
			}

			try {
				List<PeriodosCandidatura> periodosCandidatura =
				        CSSRules.getInstance(alratro).getPeriodosCandidaturaFormalizarCandidatura(
				                getCandidaturaSession().getCandidatoData().getId().getCodeLectivo(),
				                getCandidaturaSession().getCandidatoData().getId().getCodeCandidato(), regimeCandidatura,
				                codigoAcesso);

				if (periodosCandidatura.size() > 0) {

					// o candidato tem de ter prioridades
					if (!getCandidaturaSession().getCandidatoData().getPrioridades().isEmpty()) {

						if (periodosCandidatura.get(0).getMsgForm() == null) {
							setMessageFormalizarCandidatura(messages.get("mensagemFormalizacao"));
						} else {
							setMessageFormalizarCandidatura(periodosCandidatura.get(0).getMsgForm());
						}
						setMostraFormalizarCandidatura(true);
					}
				}

				if (!wasActive) {
					alratroSession.getTransaction().commit();
				}

			} catch (Exception e) {
				e.printStackTrace();

				if (!wasActive) {
					alratroSession.getTransaction().rollback();
				}
			}
		}
	}

	/**
	 * AJAX handler returning the SSO authorization link for the exported student, or null when
	 * redirection is not active. It targets SIANET_REDIRECTION when the export configuration names
	 * it and passes a configuration-problem message for failures.
	 */
	@OnAJAX("processRedirectionToNetpa")
	public String processRedirectionToNetpa() throws Exception {

		String result = null;

		if (isRedirectionToNetpaActive()) {
			Query<CandAlunos> candAlunosQuery = CandAlunos.getDataSetInstance().query();

			candAlunosQuery.equals(CandAlunos.FK().candidatos().id().CODELECTIVO(),
			        getCandidaturaSession().getCandidatoData().getId().getCodeLectivo());
			candAlunosQuery.equals(CandAlunos.FK().candidatos().id().CODECANDIDATO(),
			        getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString());
			candAlunosQuery.addJoin(CandAlunos.FK().alunos(), JoinType.NORMAL);

			// Finds the link row through the applicant's year and candidate code, with the student
			// joined, to get course and student numbers for the SSO object.
			CandAlunos candAluno = candAlunosQuery.singleValue();

			// create Netpa SSO object
			NetpaSSO netpaSSO =
			        new NetpaSSO("cssnet", context.getSession().getUser().getID(), getCandidaturaSession().getCandidatoData()
			                .getIndividuoId(), candAluno.getAlunos().getId().getCodeCurso(),
			                candAluno.getAlunos().getId().getCodeAluno());

			// set destination
			String tipoExportacao = getCfgExpCand().getDestinoNetpa();

			if (tipoExportacao.equals(SIANET_REDIRECTION)) {
				netpaSSO.setRedirectTo(SIANET_REDIRECTION);
			}

			// retrieve authorization link
			result =
			        netpaSSO.processSSOAuthorization(CSSConfiguration.getInstance().getNetpaUrl(),
			                messages.get("problemaNaConfiguracaoSIAnet") + "<br/><b/>");
		}

		return result;
	}

	/**
	 * Formalizes the application with a stored procedure inside a transaction on the situation
	 * dataset's session. A null answer or one containing "INFO" counts as success; INFO texts are
	 * shown without the marker, and any other text becomes a warning. After reloading the session
	 * and committing, the proof PDF is built only on success, after the commit because
	 * buildComprovativoCandidatura opens its own transaction.
	 */
	private void processarCandidatura() throws HibernateException, SQLException, ALRATROException, DocumentRepositoryException,
	        ConfigurationException, DataSetException {
		Session session = alratro.getCSS().getTableSituacaoDataSet().getSession();
		session.beginTransaction();

		String result =
		        CSSStoredProcedures.processarCandidatura(alratro.getSession(), getCandidaturaSession().getCandidatoData().getId()
		                .getCodeCandidato(), getCandidaturaSession().getCandidatoData().getId().getCodeLectivo(),
		                CSSConfiguration.getInstance().getFormalizarCandidaturaComTodosDocumentosObrigatoriosEntregues());

		if (result != null) {
			if (result.contains("INFO")) {
				context.addResultMessage("info", messages.get("informacao"), StringUtils.replace(result, "INFO", ""));
				result = null;
			} else {
				context.addResultMessage("warn", messages.get("mensagemErroHeader"), result + messages.get("problemaFormalizar"));
			}
		}

		CandidaturaBusiness.reloadCandidaturaSession(context);
		session.getTransaction().commit();

		if (result == null) {
			buildComprovativoCandidatura();
		}
	}

	/**
	 * Resolves the Candidatos behind the workflow's business object, a Candidatura or
	 * CandidaturaPessoa, and reloads it with its related data joined. The result is set on the
	 * injected user and on the CandidaturaSession. Any failure is printed and rolled back, so the
	 * page keeps the data it had.
	 */
	private void setCandidatoDataFromCandidaturaWorkflow() throws DataSetException, ConfigurationException, WorkflowException,
	        MissingContextException, RuleGroupException, IdentityManagerException, ALRATROException {
		String workflowInstanceId =
		        StringUtils.toStringOrNull(context.getMainRequest().getParameters()
		                .get("workflowInstanceId".toLowerCase()));
		if (StringUtils.isNotBlank(workflowInstanceId)) {
			WorkflowAPIInstance workflowAPIInstance = (WorkflowAPIInstance) WorkflowManager.getInstance().getWorkflowInstance(
			        Long.valueOf(workflowInstanceId));
			Candidatura candidatura = null;
			CandidaturaPessoa candidaturaPessoa = null;
			boolean isCandidatura = false;
			CandidaturaWorkflowRules rules = CandidaturaWorkflowRules.getInstance();

			if (workflowAPIInstance.getBusinessObject() instanceof Candidatura) {
				candidatura = (Candidatura) workflowAPIInstance.getBusinessObject();
				isCandidatura = true;
			} else if (workflowAPIInstance.getBusinessObject() instanceof CandidaturaPessoa) {
				candidaturaPessoa = (CandidaturaPessoa) workflowAPIInstance.getBusinessObject();
				candidatura = (Candidatura) candidaturaPessoa.getCandidatura();
			}

			Candidatos candidato = null;
			if (candidatura != null) {
				if (isCandidatura) {
					candidato = rules.getCandidatoFromCandidatura(candidatura, null);
				} else {
					candidato = rules.getCandidatoFromCandidaturaPessoa(candidaturaPessoa);
				}
			}
			if (candidato != null) {
				DIFSingleTransactionManager tm = HibernateUtil.getTransactionManager(ALRATROFactory.getSession(null));
				try {
					Query<Candidatos> queryCandidato = Candidatos.getDataSetInstance().query();
					// Filters on the full composite id path using the id's string form.
					queryCandidato.addFilter(new Filter(Candidatos.FK().id().path(), FilterType.EQUALS, candidato.getId()
					        .getIdAsString()));

					// Normal joins require individual, regime, situation and frequency regime to
					// exist; the other relations are optional and fetched when present.
					queryCandidato.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL);
					queryCandidato.addJoin(Candidatos.FK().candidatura(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().prioridades(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().prioridades().cursoInstituic(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().prioridades().cursoInstituic().cursoCand(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().tableInstProvByCdInstHabAnt(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().tableHabilitacoes(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().tableCursosProv(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().tableNaciona(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().tableRegCand(), JoinType.NORMAL);
					queryCandidato.addJoin(Candidatos.FK().tableAcesso(), JoinType.LEFT_OUTER_JOIN);
					queryCandidato.addJoin(Candidatos.FK().tableSituacao(), JoinType.NORMAL);
					queryCandidato.addJoin(Candidatos.FK().tableRegimeFreq(), JoinType.NORMAL);
					queryCandidato.addJoin(Candidatos.FK().tableLocalexame(), JoinType.LEFT_OUTER_JOIN);

					Candidatos candidatoFromWorkflow = queryCandidato.singleValue();
					this.candidato.setCandidato(candidatoFromWorkflow);

					//set candidato data to candidatura session
					CandidaturaSession candidaturaSession = getCandidaturaSession();
					candidaturaSession.setCandidatoData(candidatoFromWorkflow);
					tm.commit();
				} catch (Exception e) {
					e.printStackTrace();
					tm.rollback();
				}
			}
		}
	}

	/**
	 * AJAX handler storing "true" under the applicant's tour preference key, so
	 * getShowTourConcluir turns false from then on; returns null.
	 */
	@OnAJAX("setShowTourConcluirDone")
	public String setShowTourConcluirDone() throws InternalFrameworkException, ConfigurationException, ALRATROException {
		String s =
		        SHOW_TOUR_CONCLUIR + "-" + getCandidaturaSession().getCandidatoData().getId().getCodeLectivo() + "-"
		                + getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString();
		context.getSession().getUser().setUserPreference(s, "true");
		return null;
	}

	/**
	 * Builds a complaint process for the applicant in session and registers it with the form's
	 * title and description. It returns true whenever registerComplaint does not throw; exceptions
	 * reach the framework.
	 */
	@OnAJAXSubmit("reclamarForm")
	public boolean submitReclamar() throws MissingContextException, RuleGroupException, ConfigurationException, ALRATROException,
	        DataSetException, WorkflowException {
		AbstractComplaintBusinessProcess<Candidatos> complaintProcess =
		        new ComplaintCSSCandidatura().init(getCandidaturaSession().getCandidatoData());

		ComplaintRules.getInstance().registerComplaint(complaintProcess, context, reclamarTitle, reclamarDescription);

		return true;
	}
}
