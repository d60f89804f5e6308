/*
 * Drives a back-office stage where staff or course jury members evaluate and rank the candidates
 * of one course, and manage credit requests tied to those candidates. execute() checks access
 * against the session filters (year, regime, institution, course, optional edition), resets the
 * cached candidate list and authorizes stored seriation documents. The candidates grid builds that
 * list from SQL, pivots one grade per column and keeps it in the session, where the grade,
 * observation and ordering edits and the seriation and reversal workers read it. A separate set of
 * grid endpoints lists credit requests, the plan UCs that can be attached to them and their origin
 * and destination UCs. getResultadoSeriacao renders the ranking as a PDF and can store it in the
 * document repository.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.model.utils.ErrorDescription;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.GenericServerProcessWorker;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IServerProcessExecutor;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler;
import pt.bratevex.dif.reporting.impl.jasperreports.DIFReportJasperImpl;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.config.CSSConfigurationAcessos;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccoesAvaliacaoCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.AvaliacaoSeriacaoGroupCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.InfoMediaCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.OrdemSeriacaoCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.OrdenarCandidatoSeriacaoCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.SituacaoUCICalc;
import pt.bratevex.alratro.entities.degree.rules.DeGreeCreditacaoUCAlunosConfiguration;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.Disopcao;
import pt.bratevex.alratro.model.data.cse.Plandisc;
import pt.bratevex.alratro.model.data.cse.TableDiscip;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.ContigCurso;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.NotasCand;
import pt.bratevex.alratro.model.data.css.NotasCandId;
import pt.bratevex.alratro.model.data.css.NotasCurso;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.ResultadoSeriacao;
import pt.bratevex.alratro.model.data.css.TableClassMedia;
import pt.bratevex.alratro.model.data.css.TableNotas;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.degree.PedidoCredItem;
import pt.bratevex.alratro.model.data.degree.PedidoCredItemUc;
import pt.bratevex.alratro.model.data.degree.PedidoCredItemUcOrigem;
import pt.bratevex.alratro.model.data.degree.PedidoCreditacao;
import pt.bratevex.alratro.model.data.degree.PeriodoCreditacao;
import pt.bratevex.alratro.model.data.degree.TipoPedidoCredItem;
import pt.bratevex.alratro.model.data.degree.TipoPedidoCreditacao;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.degree.EstadoItemsPedidoCreditacao;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.model.storedprocs.css.CSSStoredProcedures;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.reporting.ReportExportFormat;

@StageDefinition(name = "Avaliação de candidatos", service = "boservice")
@View(target = "cssnet/bo/AvaliacaoCandidatos.jsp")
public class AvaliacaoCandidatos {

  /**
   * One grade component of the evaluation, built by getClassificacoes and held entirely as
   * strings. codClassificacao becomes the suffix of the grid attribute "classificacao<code>",
   * ordClassificacao is the 1-based position in the list and percClassificacao is the coefficient
   * as text. getClassificacoes appends a final synthetic entry with code "-1", whose percentage is
   * the summed coefficient.
   */
  public class Classificacao {

    private String codClassificacao;
    private String descClassificacao;
    private String ordClassificacao;
    private String percClassificacao;
    private String provaIngresso;

    public String getCodClassificacao() {

      return codClassificacao;
    }

    public void setCodClassificacao(String codClassificacao) {

      this.codClassificacao = codClassificacao;
    }

    public String getDescClassificacao() {

      return descClassificacao;
    }

    public void setDescClassificacao(String descClassificacao) {

      this.descClassificacao = descClassificacao;
    }

    public String getOrdClassificacao() {

      return ordClassificacao;
    }

    public void setOrdClassificacao(String ordClassificacao) {

      this.ordClassificacao = ordClassificacao;
    }

    public String getPercClassificacao() {

      return percClassificacao;
    }

    public void setPercClassificacao(String percClassificacao) {

      this.percClassificacao = percClassificacao;
    }

    public String getProvaIngresso() {

      return provaIngresso;
    }

    public void setProvaIngresso(String provaIngresso) {

      this.provaIngresso = provaIngresso;
    }
  }

  /**
   * Vacancy summary for the filtered course, filled once by getVagasCurso. NotaMinima comes from
   * the course index, and both vacancy counts are sums over the counting contingents, stored as
   * strings.
   */
  public class DadosCurso {

    private String NotaMinima;
    private String vagasDisponiveis;
    private String vagasOcupadas;

    public String getNotaMinima() {

      return NotaMinima;
    }

    public void setNotaMinima(String notaMinima) {

      NotaMinima = notaMinima;
    }

    public String getVagasDisponiveis() {

      return vagasDisponiveis;
    }

    public void setVagasDisponiveis(String vagasDisponiveis) {

      this.vagasDisponiveis = vagasDisponiveis;
    }

    public String getVagasOcupadas() {

      return vagasOcupadas;
    }

    public void setVagasOcupadas(String vagasOcupadas) {

      this.vagasOcupadas = vagasOcupadas;
    }
  }

  /**
   * Prefix of the per-grade attributes in the candidate list. Grade code 12 becomes attribute
   * "classificacao12", and the PUT handler in getCandidatos strips the prefix again to recover
   * code 12 for the NotasCandId.
   */
  public static final String CLASSIFICACAO_FIELD_PREFIX = "classificacao";

  /**
   * Keys under which the seriation and reversal background workers are registered in the user's
   * session, so that repeated polling of the same AJAX call reaches the same running worker.
   */
  protected final static String EFETUAR_REVERTER_SERIACAO_CANDIDATOS = "efetuarReverterSericacaoCandidatosWorker";
  protected final static String EFETUAR_SERIACAO_CANDIDATOS = "efetuarSericacaoCandidatosWorker";

  /**
   * Session attribute that holds the pivoted ListDataSet of candidates. execute() sets it to null,
   * getCandidatosClassificacoes fills it, and both seriation workers and the reorder logic read
   * it, so the grid must have been loaded since execute for those actions to find candidates.
   */
  private static final String CLASSIFICACOES_CANDIDATOS = "classificacoes_candidatos";

  private static final String CONJUNTO_CLASSIFICACOES = "conjunto_classificacoes";
  /**
   * Static, so one value is shared by every instance and every session; getConfigCSS loads it on
   * first use and never reloads it.
   */
  static ConfigCss                   configCss              = null;
  /**
   * Session-scoped candidate key split on "-", of which getPedidos uses the second part as the
   * candidate code.
   */
  @Parameter(scope = ParameterScope.SESSION)
  public String                      candidatoId;

  /**
   * Cache for the credit request identified by pedidoId, filled lazily by getPedidoCreditacao and
   * reused by the UC endpoints within the same instance.
   */
  public PedidoCreditacao            pedido;

  @Parameter(scope = ParameterScope.SESSION)
  public Long                        pedidoId;

  /**
   * When TRUE, getCandidatosClassificacoes rebuilds the list from the database instead of reusing
   * the session copy; the PUT branch of getCandidatos sets it before reading the edited record
   * back.
   */
  @Parameter
  public Boolean                     refreshData;

  @Context
  protected IDIFContext              context;

  @InjectDocente
  protected DocenteUser              docente;
  /**
   * execute() redirects away unless year, course, institution and regime are all set; edition is
   * optional and every query applies it only when non-null.
   */
  @Parameter(
      scope = ParameterScope.SESSION)
  protected String                   filtroanolectivo;

  @Parameter(
      scope = ParameterScope.SESSION)
  protected Long                     filtrocandidato;
  @Parameter(
      scope = ParameterScope.SESSION)
  protected Long                     filtrocurso;
  @Parameter(scope = ParameterScope.SESSION)
  protected Long                     filtroedicao;
  @Parameter(
      scope = ParameterScope.SESSION)
  protected Long                     filtroinstituicao;
  @Parameter(
      scope = ParameterScope.SESSION)
  protected Long                     filtroregcandidatura;
  /**
   * "S" makes getResultadoSeriacao store the generated PDF, and it is reset to "N" after every
   * generation so that later downloads are not stored unless requested again.
   */
  @Parameter(scope = ParameterScope.SESSION)
  protected String                   gravarresultado;

  @Parameter(
      linkToForm = "formMarcarComoAptoParaSeriacao")
  protected String                   idMarcarComoAptoParaSeriacao;
  @Parameter(
      linkToForm = "formMarcarComoNaoAptoParaSeriacao")
  protected String                   idMarcarComoNaoAptoParaSeriacao;
  /**
   * Whether this and motivoExclusaoUCI are required is decided at request time by
   * customizeParameters from the configuration.
   */
  @Parameter(
      linkToForm = "excluirPrioridadeForm",
      preventSQLInjection = true)
  protected String                   motivoExclusaoCurso;
  @Parameter(
      linkToForm = "excluirUCIForm",
      preventSQLInjection = true)
  protected String                   motivoExclusaoUCI;

  @Parameter
  protected Long                     newRecordTipoID;

  @Parameter(
      linkToForm = "ucsGridOrigemDetails",
      constraints = "required")
  protected String                   nome;
  /**
   * This is the parameter error object. It will hold any parameter errors that
   * occur.
   */
  @InjectParameterErrors
  protected ParameterErrors          parameterErrors;

  @ParameterBean(linkToForm = "ucsGridOrigemDetails")
  protected PedidoCredItemUcOrigem pedidoCredItemUcOrigem;

  /**
   * Optional structure code that narrows the UCs grid; it is quote-escaped and compared against
   * ESTRUTURA_DISCIP in an outer query.
   */
  @Parameter(preventSQLInjection = true)
  protected String                   tipoEstrutura;

  @Parameter(
      linkToForm = "ucsGridOrigemForm",
      constraints = "required")
  protected String                   ucsGridOrigemFormnome;

  @InjectMessages
  Map<String, String>                messages;

  @InjectALRATRO
  ISIGESInstance                     alratro;

  /**
   * Loaded by execute() and by getResultadoSeriacao; getVagasCurso and getDescFiltroCurso
   * dereference it, so they need one of those to have run first.
   */
  private CursoCand                  curso;

  private IDocumentRepositoryManager documentRepository;

  /**
   * Per-instance cache of getClassificacoes, including the trailing total entry.
   */
  private List<Classificacao>        listaClassificacoes    = null;

  /**
   * Lazily derived from the CSS configuration by getMediaPorCursos; it selects which of the two
   * SQL shapes and average procedures are used throughout.
   */
  private Boolean                    mediaPorCursos;

  /**
   * Cache for getRegimeCandidatura, loaded by the regime filter on first access.
   */
  private TableRegCand               regCand                = null;

  /**
   * Cache for getVagasCurso, computed once per instance.
   */
  private DadosCurso                 vagas                  = null;

  /**
   * Attaches the UCs selected in the "ucs" grid to the first item of the current credit request
   * and returns an outcome key: "success", "limitDestino", "limitUCs" or "duplicateCodes". It
   * opens a transaction only when none is active and commits or rolls back only the one it opened,
   * so a caller's transaction stays in the caller's control. When the course has no CSE
   * counterpart nothing is inserted and "success" is returned.
   */
  @OnAJAX("adicionarUcsPedido")
  public String adicionarUcsPedido() throws DataSetException, ConfigurationException {

    String outcome = "success";

    boolean wasInTransaction = alratro.getSession().getTransaction() != null
        && alratro.getSession().getTransaction().isActive();

    if (!wasInTransaction) {
      alratro.getSession().beginTransaction();
    }

    CursoInstituic cursoInstituic = getCursoCSE();
    if (cursoInstituic != null) {

      Long codeCurso = cursoInstituic.getCursos().getCodeCurso();
      Long codePlano = cursoInstituic.getCodePlano();
      Long codeRamo = cursoInstituic.getCodeRamo();

      // Selected IDs are the ID_UCS values produced by getUCs: a plain "CD_DISCIP" for normal UCs,
      // or "CD_DISCIP|CD_DIS_MAE|CD_GRUPO" for option or modular ones.
      GridSelectionHandler selectionHandler = GridSelectionHandler.getSelectionHandler(context.getSession(), context.getStage(), "ucs");
      pedido = getPedidoCreditacao();
      // Uses the first item of the request; getPedidos creates each request with exactly one item.
      String pedidoCredItemId = pedido.getPedidoCredItems().iterator().next().getId().toString();
      long selectionUCsSize = selectionHandler.getSelectedRecordsIDList().size();

      List<String> selectionUCs = selectionHandler.getSelectedRecordsIDList();

      if (selectionUCsSize > 0 && StringUtils.isNotBlank(pedidoCredItemId)) {

        // Single-destination rule: with this option on, the request may end up with at most one
        // destination UC. For example, 0 existing destinations and 2 selected UCs, or 1 existing
        // and 1 selected, both give "limitDestino".
        if (DeGreeCreditacaoUCAlunosConfiguration.getInstance().getLimiteApenasUmaUCDestino()) {

          List<PedidoCredItemUc> ucsDestino = PedidoCredItemUc.getDataSetInstance().query().equals(PedidoCredItemUc.FK().pedidoCredItem().ID(), pedidoCredItemId).asList();

          if (ucsDestino.size() > 0 || selectionUCsSize > 1) {
            outcome = "limitDestino";
            return outcome;
          }

        }

        // Many-to-many guard: once an item has more than one origin UC it may have only one
        // destination. For example, 2 origins with 0 destinations and 2 selected UCs gives
        // "limitUCs", while 1 origin allows any number.
        if (DeGreeCreditacaoUCAlunosConfiguration.getInstance().getLimiteNrUCsItem()) {

          List<PedidoCredItemUcOrigem> ucsOrigem = PedidoCredItemUcOrigem.getDataSetInstance().query().equals(PedidoCredItemUcOrigem.FK().pedidoCredItem().ID(), pedidoCredItemId).asList();
          List<PedidoCredItemUc> ucsDestino = PedidoCredItemUc.getDataSetInstance().query().equals(PedidoCredItemUc.FK().pedidoCredItem().ID(), pedidoCredItemId).asList();

          if ((ucsOrigem.size() > 1 && ucsDestino.size() > 0) || (ucsOrigem.size() > 1 && selectionUCsSize > 1)) {
            outcome = "limitUCs";
            return outcome;
          }

        }

        // Detects the same UC chosen through two different groups by comparing only the first
        // segment. "101|200|7" and "101|300|8" both yield 101, so the distinct list has 1 entry
        // against 2 selected and the call returns "duplicateCodes" before inserting anything.
        List<String> auxlist = new ArrayList<String>();

        for (String uc : selectionUCs) {
          String[] ucArray = uc.split("\\|");
          String cdDiscip = ucArray[0];
          if (!auxlist.contains(cdDiscip)) {
            auxlist.add(cdDiscip);
          }
        }

        if (auxlist.size() != selectionUCsSize) {
          outcome = "duplicateCodes";
          return outcome;
        }

        PedidoCredItem pedidoCredItem = PedidoCredItem.getInstance(Long.valueOf(pedidoCredItemId));
        PedidoCreditacao pedidoCreditacao = pedido;

        for (String uc : selectionUCs) {
          PedidoCredItemUc pedidoCredItemUc = new PedidoCredItemUc();
          try {
            Disopcao disopcao = null;
            String[] ucArray = uc.split("\\|");
            String cdDiscip = ucArray[0];
            String cdDiscipMae = "";
            String cdGrupo = "";
            BigDecimal ects = new BigDecimal(0);

            // Option or modular UC: it records the parent UC and group and looks up the Disopcao
            // row that supplies its own ECTS value.
            if (ucArray.length > 1) {
              cdDiscipMae = ucArray[1];
              cdGrupo = ucArray[2];

              disopcao = Disopcao.getDataSetInstance().query().equals(Disopcao.FK().tableGrupos().CODEGRUPO(), cdGrupo).equals(Disopcao.FK().tableDiscip().CODEDISCIP(), cdDiscip).singleValue();

              pedidoCredItemUc.setTableDiscipByCdDisMaeInstanceFromId(Long.valueOf(cdDiscipMae));
              pedidoCredItemUc.setTableGruposInstanceFromId(Long.valueOf(cdGrupo));

            }

            // Finds the plan row for the course, plan and branch (codeRamo or the common branch
            // 0); option UCs are matched through their parent code. This row supplies ECTS when
            // there is no Disopcao and the UC type when the item type has none.
            Plandisc plandisc = Plandisc.getDataSetInstance().query().equals(Plandisc.FK().id().CODECURSO(), String.valueOf(codeCurso)).equals(Plandisc.FK().id().CODEPLANO(), String.valueOf(codePlano)).in(Plandisc.FK().id().CODERAMO(), codeRamo.toString() + ",0").equals(Plandisc.FK().tableDiscip().CODEDISCIP(), StringUtils.isNotBlank(cdDiscipMae) ? cdDiscipMae : cdDiscip).singleValue();

            pedidoCredItemUc.setPedidoCredItemInstanceFromId(Long.valueOf(pedidoCredItemId));
            pedidoCredItemUc.setTableDiscipByCdDiscipInstanceFromId(Long.valueOf(cdDiscip));
            // ECTS precedence: the option's own credits when a Disopcao row was found, otherwise
            // the plan credits.
            pedidoCredItemUc.setEcts(disopcao != null ? disopcao.getNumberCreEur() : plandisc.getNumberCreEur());

            // A UC type configured on the item type overrides the type taken from the study plan.
            if (pedidoCredItem.getTipoPedidoCredItem().getTableTipdis() != null) {
              pedidoCredItemUc.setTableTipdis(pedidoCredItem.getTipoPedidoCredItem().getTableTipdis());
            } else {
              pedidoCredItemUc.setTableTipdis(plandisc.getTableTipdis());
            }

            PedidoCredItemUc.getDataSetInstance().insert(pedidoCredItemUc);

            // Clears the grid selection after each insert, so a failure on a later UC still leaves
            // the selection cleared.
            selectionHandler.clearSelection(context);

          } catch (DataSetException e) {
            e.printStackTrace();
            if (!wasInTransaction)
              alratro.getSession().getTransaction().rollback();
            throw e;
          }
        }

      }

      if (!wasInTransaction) {
        alratro.getSession().getTransaction().commit();
      }

    }

    return outcome;

  }

  /**
   * Recalculates a candidate's average through the stored procedure from an id in one of two
   * shapes. A leading "-" means the default method (-1): "-1-A-45-3-12-7" drops its first three
   * characters and gives year "A", candidate 45, institution 3, course 12 and edition 7. Otherwise
   * the first part is the method id, so "8-A-45-3-12-7" gives method 8 with the same values. A
   * blank id does nothing.
   */
  @OnAJAX("calcularMediaCandidato")
  public void calcularMediaCandidato() throws Exception {

    Map<String, Object> params = context.getRequest().getParameters();
    String id = (String) params.get("id");

    if (StringUtils.isNotBlank(id)) {
      String anoletivo;
      Long candidato;
      Long instituicao = null;
      Long curso = null;
      Long edicao = null;
      Long idClassMedia = null;

      if (StringUtils.left(id, 1).equals("-")) {
        idClassMedia = -1L;
        id = StringUtils.substring(id, 3);

        String[] parts = id.split("-");

        anoletivo = parts[0];
        candidato = Long.parseLong(parts[1]);
        instituicao = Long.parseLong(parts[2]);
        curso = Long.parseLong(parts[3]);
        edicao = Long.parseLong(parts[4]);
      } else {
        String[] parts = id.split("-");

        idClassMedia = Long.parseLong(parts[0]);
        anoletivo = parts[1];
        candidato = Long.parseLong(parts[2]);
        instituicao = Long.parseLong(parts[3]);
        curso = Long.parseLong(parts[4]);
        edicao = Long.parseLong(parts[5]);
      }

      // In per-course mode the average is scoped to the institution, course and edition; otherwise
      // those arguments are passed as null so the procedure works on the candidate as a whole.
      if (getMediaPorCursos()) {
        CSSStoredProcedures.processarCalcMedia(alratro.getSession(), getConfigCSS(), anoletivo, candidato, instituicao, curso, edicao, idClassMedia);
      } else {
        CSSStoredProcedures.processarCalcMedia(alratro.getSession(), getConfigCSS(), anoletivo, candidato, null, null, null, idClassMedia);
      }
    }
  }

  /**
   * customizeParameters adiciona alguns campos obrigatórios caso o valor por defeito
   * seja positivo.
   * 
   * @param parameters
   * @throws ParameterException
   * @throws ConfigurationException
   */
  @CustomParameters
  protected void customizeParameters(IParameters parameters) throws ParameterException, ConfigurationException {

    // Both branches set the flag explicitly, so the required state always follows the current
    // configuration value rather than a default.
    IEditableParameter parMotivoExclusaoCurso = (IEditableParameter) parameters.getStageParameters().getParameter("motivoExclusaoCurso");
    IEditableParameter parMotivoExclusaoUCI = (IEditableParameter) parameters.getStageParameters().getParameter("motivoExclusaoUCI");
    if (CSSConfiguration.getInstance().getObrigarPreenchimentoMotivoExclusao()) {
      parMotivoExclusaoCurso.setRequired(true);
      parMotivoExclusaoUCI.setRequired(true);
    }
    else {
      parMotivoExclusaoCurso.setRequired(false);
      parMotivoExclusaoUCI.setRequired(false);
    }
  }

  /**
   * Starts, or resumes when polled again, a background worker registered in the session under
   * EFETUAR_SERIACAO_CANDIDATOS that ranks the candidates of the current filters, and returns the
   * worker's progress or result to the client. The executor reads the session list filled by the
   * candidates grid; a failure in any step ends up in the outer catch, which marks the process as
   * failed with the error text.
   */
  @OnAJAX("efetuarSeriacaoCandidatos")
  public ServerProcessResult efetuarSeriacaoCandidatos() throws HibernateException {

    final Map<String, Object> params = new HashMap<String, Object>();
    final GenericServerProcessWorker worker = GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {

      @SuppressWarnings("unchecked")
      @Override
      public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {

        try {
          Object objListCandidatos = context.getSession().getAttribute(CLASSIFICACOES_CANDIDATOS);
          
          if (objListCandidatos == null) {
            worker.setActionDescription(messages.get("warnNaoExistemCandidatosParaSeriar"));
            worker.setProcessFailed();
          }
          
          ListDataSet<GenericBeanAttributes> listOfCandidatos = (ListDataSet<GenericBeanAttributes>) objListCandidatos; 
        
          if (listOfCandidatos != null) {
            // "Apt" means CD_SITUACAO equal to the apt-for-seriation constant; only these
            // candidates are admitted or counted.
            Query<GenericBeanAttributes> queryCandidatosAptos = listOfCandidatos.query().addFilter(new Filter("CD_SITUACAO", FilterType.EQUALS, CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO.toString()));
            Long candidatosAptos = queryCandidatosAptos.count();
            Long candidatosAptosSemOrdemDefinida = 0L;
            
            // In manual mode an ORDEM_SERIACAO of "0" means the jury has not ranked that candidate
            // yet, and any such apt candidate blocks the run with the warning below.
            if (getPermiteSeriacaoManual()) {
              Query<GenericBeanAttributes> queryCandidatosAptosSemOrdemDefinida = queryCandidatosAptos.addFilter(new Filter("ORDEM_SERIACAO", FilterType.EQUALS, "0"));
              candidatosAptosSemOrdemDefinida = queryCandidatosAptosSemOrdemDefinida.count(); 
            }
            
            if (candidatosAptos == 0) {
              worker.setActionDescription(messages.get("warnNaoExistemCandidatosEstadoAptoSeriacao"));
              worker.setProcessFailed();
            } else if (candidatosAptosSemOrdemDefinida != 0) {
              worker.setActionDescription(messages.get("warnExistemCandidatosAptosMasSemOrdem"));
              worker.setProcessFailed();
            } else {
              
              // Manual mode admits each apt candidate in ascending ORDEM_SERIACAO, using one
              // transaction per candidate. If the second of three fails, the first stays
              // committed, the second is rolled back and the third is not processed, because the
              // exception leaves the loop.
              if (getPermiteSeriacaoManual()) {
                Query<GenericBeanAttributes> candidatosParaSeriar = listOfCandidatos.query().addFilter(new Filter("CD_SITUACAO", FilterType.EQUALS, CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO.toString()));
                int processCounter = 0;
                int total = Long.valueOf(candidatosParaSeriar.count()).intValue();

                worker.setTotal(total);
                                
                List<GenericBeanAttributes> listCandidatosParaSeriar = candidatosParaSeriar.sortBy("ORDEM_SERIACAO", SortMode.ASCENDING).asList();
                
                for (GenericBeanAttributes genericBean : listCandidatosParaSeriar) {
                  // The session comes from the candidates-and-students dataset and a transaction
                  // is begun only when none is active, so the commit and rollback below touch only
                  // transactions opened here.
                  Session session = alratro.getCSS().getCandAlunosDataSet().getSession();
                  Boolean wasActive = session.getTransaction().isActive();
                  if (!wasActive)
                    session.beginTransaction();
                  try {
                    
                    String codeLectivo= genericBean.getAttributeAsString("CD_LECTIVO");
                    Long codeCandidato = new Long(genericBean.getAttributeAsString("CD_CANDIDATO"));
                    String codeCurso = genericBean.getAttributeAsString("CD_CURSO");
                    String codeInstituicao = genericBean.getAttributeAsString("CD_INSTITUIC");
                    String edicaoId = genericBean.getAttributeAsString("EDICAO_ID");
                    
                    // The final false selects admission; reverterSeriacaoCandidatos calls the same
                    // procedure with true.
                    CSSStoredProcedures.processarAdmissaoCandidato(alratro.getSession(), codeCandidato, codeLectivo, new Long(genericBean.getAttributeAsString("CD_REG_CAND")), new Long(codeInstituicao), new Long(codeCurso), new Long(edicaoId), false);
                    
                    processCounter++;
                    worker.setCurrent(processCounter);
                    worker.notify(messages.get("aProcessar"), processCounter, total);
                    
                    if (!wasActive)
                      session.getTransaction().commit();
                  }
                  catch (Exception e) {
                    if (!wasActive)
                      session.getTransaction().rollback();
                    ErrorDescription desc = HibernateUtil.getMessage(e, context.getLanguage());
                    throw new Exception(desc.getMessage());
                  }
                }
              }
                            
              // Se a seriação automática (com base na ordem da candidatura) estiver ativa
              if (getSeriacaoOrdemCandidatura()) {
                // Order-of-application mode: candidates are admitted in ascending candidate code,
                // one transaction each, with the same progress reporting and failure behaviour as
                // the manual loop.
                Query<GenericBeanAttributes> candidatosParaSeriar = listOfCandidatos.query().addFilter(new Filter("CD_SITUACAO", FilterType.EQUALS, CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO.toString()));
                int processCounter = 0;
                int total = Long.valueOf(candidatosParaSeriar.count()).intValue();

                worker.setTotal(total);
                                
                List<GenericBeanAttributes> listCandidatosParaSeriar = candidatosParaSeriar.sortBy("CD_CANDIDATO", SortMode.ASCENDING).asList();
                
                for (GenericBeanAttributes genericBean : listCandidatosParaSeriar) {
                  Session session = alratro.getCSS().getCandAlunosDataSet().getSession();
                  Boolean wasActive = session.getTransaction().isActive();
                  if (!wasActive)
                    session.beginTransaction();
                  try {
                    
                    String codeLectivo= genericBean.getAttributeAsString("CD_LECTIVO");
                    Long codeCandidato = new Long(genericBean.getAttributeAsString("CD_CANDIDATO"));
                    String codeCurso = genericBean.getAttributeAsString("CD_CURSO");
                    String codeInstituicao = genericBean.getAttributeAsString("CD_INSTITUIC");
                    String edicaoId = genericBean.getAttributeAsString("EDICAO_ID");
                    
                    CSSStoredProcedures.processarAdmissaoCandidato(alratro.getSession(), codeCandidato, codeLectivo, new Long(genericBean.getAttributeAsString("CD_REG_CAND")), new Long(codeInstituicao), new Long(codeCurso), new Long(edicaoId), false);
                    
                    processCounter++;
                    worker.setCurrent(processCounter);
                    worker.notify(messages.get("aProcessar"), processCounter, total);
                    
                    if (!wasActive)
                      session.getTransaction().commit();
                  }
                  catch (Exception e) {
                    if (!wasActive)
                      session.getTransaction().rollback();
                    ErrorDescription desc = HibernateUtil.getMessage(e, context.getLanguage());
                    throw new Exception(desc.getMessage());
                  }
                }
              } else {
            
                // Reached whenever order-of-application mode is off, including right after the
                // manual loop, because getPermiteSeriacaoManual is only true when
                // getSeriacaoOrdemCandidatura is false. The course-wide seriation procedure then
                // runs as a single progress step.
                worker.setTotal(1);
            
                Session session = alratro.getCSS().getCandAlunosDataSet().getSession();
                Boolean wasActive = session.getTransaction().isActive();
                if (!wasActive)
                  session.beginTransaction();
                try {
                  // Correr a stored procedure de seriação
                  CSSStoredProcedures.processarSeriacao(alratro.getSession(), filtroanolectivo, filtroregcandidatura, filtroinstituicao, filtrocurso, filtroedicao);
                  
                  worker.setCurrent(1);
                  if (!wasActive)
                    session.getTransaction().commit();
                } 
                catch (Exception e) {
                  if (!wasActive)
                    session.getTransaction().rollback();
                  ErrorDescription desc = HibernateUtil.getMessage(e, context.getLanguage());
                  throw new Exception(desc.getMessage());                
                }
              }
              // Marks the run as ended only after every branch above completed without throwing.
              worker.setProcessEnded();
            }
          }
        }
        catch (Exception e) {
          // Any failure, including the rethrown localized Hibernate message, becomes the worker's
          // description so the polling client can show it.
          worker.setActionDescription(e.getMessage());
          worker.setProcessFailed();
          e.printStackTrace();
        }
      }

    }, context.getSession(), EFETUAR_SERIACAO_CANDIDATOS, params, true);
    return worker.getResultAndCleanupAfterFinish();
  }

  /**
   * Validates access and prepares the stage for a logged-in user. It redirects to "bohome" if the
   * user is neither a teacher nor staff, if a mandatory filter is missing, or if a teacher is not
   * on the jury of this course. Each check runs only while validAccess is still true, so one
   * request triggers at most one redirect.
   */
  @Execute
  protected void execute() throws IdentityManagerException, DataSetException, HibernateException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException, RuleGroupException, MissingContextException {

    if (context.getSession().isLogged()) {
      Boolean validAccess = true;

      if (!NetpaUserPreferences.getUserPreferences(context).isDocente() && !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
        validAccess = false;
        context.redirectTo("bohome");
      }

      if (validAccess && (filtroanolectivo == null || filtrocurso == null || filtroinstituicao == null || filtroregcandidatura == null)) {
        validAccess = false;
        context.redirectTo("bohome");
      }

      // A teacher must be a jury member of this year, institution, course and regime; staff skip
      // this check.
      if (validAccess && this.getIsUserDocente() && !(CSSRules.getInstance(alratro).getEJuriCurso(filtroanolectivo, filtroinstituicao.toString(), filtrocurso.toString(), this.filtroregcandidatura.toString(), this.docente.getDocente().getCodeFuncionario().toString(), true))) {
        context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"), messages.get("avisoAcessoDocente"), true);
        validAccess = false;
        context.redirectTo("bohome");
      }
      
      if (validAccess) {
          // The course must be loaded before getVagasCurso, which reads its minimum grade index.
          curso = (CursoCand) alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString()).singleValue();
          getVagasCurso();
          // Clearing the cached list forces the next grid load to rebuild it, so edits made
          // elsewhere since the last visit show up.
          context.getSession().addAttribute(CLASSIFICACOES_CANDIDATOS, null);
      }
      
      // Stage results are published for any logged-in user, even when access was refused and a
      // redirect is pending.
      context.addStageResult("filtroAnoLectivo", filtroanolectivo);
      context.addStageResult("filtroRegCandidatura", filtroregcandidatura);
      context.addStageResult("filtroInstituicao", filtroinstituicao);
      context.addStageResult("filtroCurso", filtrocurso);
      context.addStageResult("filtroEdicao", filtroedicao);

      // With valid access, authorizes the stored seriation result documents of the current filters
      // (those the "resultados" grid lists) for this session.
      if (validAccess) {
        Query<ResultadoSeriacao> docsQuery = alratro.getCSS().getResultadoSeriacaoDataSet().query()
            .equals(ResultadoSeriacao.FK().tableLectivo().CODELECTIVO(), filtroanolectivo)
            .equals(ResultadoSeriacao.FK().tableRegCand().CODEREGCAND(), filtroregcandidatura.toString())
            .equals(ResultadoSeriacao.FK().cursoInstituic().id().CODEINSTITUIC(), filtroinstituicao.toString())
            .equals(ResultadoSeriacao.FK().cursoInstituic().id().CODECURSO(), filtrocurso.toString());
        if (filtroedicao != null)
          docsQuery.equals(ResultadoSeriacao.FK().cursoCandEdicao().ID(), filtroedicao.toString());
        List<ResultadoSeriacao> docs = docsQuery.asList();
        for (ResultadoSeriacao doc : docs)
          this.getDocumentRepository().authorizeDocumentForCurrentSession(context.getSession(), doc.getIdDocumento());
      }

    }

  }

  /**
   * Editable unless the current request has a workflow instance that is in a final state; with no
   * request at all the result is true.
   */
  public Boolean getCanEdit() throws DataSetException, ConfigurationException, WorkflowException {
    Boolean result = true;

    pedido = getPedidoCreditacao();

    if (pedido != null && pedido.getWorkflowInstanceId() != null && getWorkflowInstance(pedido).isFinal())
      result = false;

    return result;
  }

  /**
   * Serves the evaluation grid from the session candidate list, hiding situation code 10, and adds
   * calculated columns for grouping, averages and per-row actions. A PUT applies an in-grid edit:
   * grade changes, observations, inclusion and exclusion flags, situation changes and manual
   * ordering. It then recomputes the averages when a grade changed and returns the refreshed row.
   */
  @OnAJAX("candidatos")
  public JSONResponseDataSetGrid<GenericBeanAttributes> getCandidatos() throws Exception {

    JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(getCandidatosClassificacoes());

    response.addFilter(new Filter("CD_SITUACAO", FilterType.NOT_IN, "10"));

    // Bounds for the ordering arrows. Orders {0,1,2,3} give max 3 and min 0, and min is raised to
    // 1 because 0 means unranked; when everyone is still 0 both stay "0".
    String ordemMaximaSeriacao = "0";
    String ordemMinimaSeriacao = "0";

    if (getPermiteSeriacaoManual()) {
      Object objListCandidatos = context.getSession().getAttribute(CLASSIFICACOES_CANDIDATOS);
      
      @SuppressWarnings("unchecked")
      ListDataSet<GenericBeanAttributes> listOfCandidatos = (ListDataSet<GenericBeanAttributes>) objListCandidatos;
      
      if (objListCandidatos != null && listOfCandidatos.query().count() > 0) {
        // Each extreme is the ORDEM_SERIACAO of the record singleValue returns from a query sorted
        // descending (maximum) or ascending (minimum).
        ordemMaximaSeriacao = listOfCandidatos.query().sortBy("ORDEM_SERIACAO", SortMode.DESCENDING).singleValue().getAttributeAsString("ORDEM_SERIACAO"); 
        ordemMinimaSeriacao = listOfCandidatos.query().sortBy("ORDEM_SERIACAO", SortMode.ASCENDING).singleValue().getAttributeAsString("ORDEM_SERIACAO");
        if (Long.parseLong(ordemMaximaSeriacao) > 0 && ordemMinimaSeriacao.equals("0"))
          ordemMinimaSeriacao = "1";
      }

      response.addCalculatedField("ordemSeriacaoCalc", new OrdemSeriacaoCalc(messages));
      response.addCalculatedField("ordenarCandidatoSeriacaoCalc", new OrdenarCandidatoSeriacaoCalc(messages, ordemMinimaSeriacao, ordemMaximaSeriacao));
      response.getFieldsToExcludeFromExport().add("ordenarCandidatoSeriacaoCalc");
    }

    response.addCalculatedField("avaliacaoSeriacaoGroupCalc", new AvaliacaoSeriacaoGroupCalc(messages, getPermiteSeriacaoManual()));
    response.addCalculatedField("infoMediaCalc", new InfoMediaCalc(messages, getMediaPorCursos()));
    response.addCalculatedField("accoesCalc", new AccoesAvaliacaoCalc(messages, alratro, filtrocurso, filtroinstituicao, getJuriPodeAlterarDados(), getIsUserDocente(), getDescSituacaoARepor(), getDescSituacaoFechoAvaliacao(), true, getMediaPorCursos(), getJuriPodeCriarPedidoCreditacaoCandidato(), getCursoCSE() != null));
    response.getFieldsToExcludeFromExport().add("accoesCalc");

    /*
     * Manage data update
     */
    if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
      // The row id is "year-candidate-institution-course-edition" in per-course mode and
      // "year-candidate" otherwise. Grade and candidate edits use parts[0] and parts[1];
      // course-level actions also read parts[2] to parts[4], which exist only in per-course mode.
      String idAlterar = (String) response.getBeanAttributesFromJSONRequestBody(context).get("id");
      String[] parts = idAlterar.split("-");
      Boolean notaAlterada = false;
      // Session record that is updated in place, so the grid shows the new values without a
      // reload.
      GenericBeanAttributes bean = getCandidatosClassificacoes().get(idAlterar);
      
      boolean wasInTransaction = alratro.getSession().getTransaction() != null
          && alratro.getSession().getTransaction().isActive();

      if (!wasInTransaction) {
        alratro.getSession().beginTransaction();
      }

      for (String updatedAttribute : response.getBeanAttributesFromJSONRequestBody(context).keySet()) {

        // A grade column maps to a NOTAS_CAND row. "classificacao12" for row "Y-45-..." gives key
        // (Y, 45, 12). A missing row is inserted with the value as sent, and an existing one is
        // updated, with a null value stored as 0.
        if (updatedAttribute.startsWith(CLASSIFICACAO_FIELD_PREFIX)) {
          notaAlterada = true;
          
          String novaNota = (String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
          
          NotasCandId idNota = new NotasCandId(parts[0], Long.parseLong(parts[1]), Long.parseLong(updatedAttribute.substring(CLASSIFICACAO_FIELD_PREFIX.length())));
          
          NotasCand notaCand = (NotasCand) alratro.getCSS().getNotasCandDataSet().get(idNota);
          
          if (notaCand == null) {
            notaCand = new NotasCand();
            notaCand.setId(idNota);
            notaCand.setNumberNota(new BigDecimal(novaNota));
            alratro.getCSS().getNotasCandDataSet().insert(notaCand);
          } else {
            notaCand.setNumberNota(new BigDecimal(StringUtils.nvl(novaNota, "0")));
            alratro.getCSS().getNotasCandDataSet().update(notaCand);
          }
          
          // Update DataSet record
          bean.setAttribute(updatedAttribute, novaNota);
        }

        if (updatedAttribute.equals("OBSERVACOES") || updatedAttribute.equals("OBSERVACOES_CURSO") || 
            (updatedAttribute.startsWith("OBS") && updatedAttribute.endsWith("PUBLICA")) ||
            (updatedAttribute.startsWith("DISP") && updatedAttribute.endsWith("PUB"))) {
          
          CandidatosId idCand = new CandidatosId(parts[0], Long.valueOf(Long.parseLong(parts[1])));
          Candidatos candidato = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(idCand);
          
          if (updatedAttribute.equals("OBSERVACOES")) {
            String observacoes = (String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
            candidato.setObservacoes(observacoes);
            alratro.getCSS().getCandidatosDataSet().update(candidato);
          
            // Update DataSet record
            bean.setAttribute(updatedAttribute, observacoes);
          }
          
          if (updatedAttribute.startsWith("OBS") && updatedAttribute.endsWith("PUBLICA")) {
            String obsPublica = (String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
            candidato.setObsPublica(obsPublica);
            alratro.getCSS().getCandidatosDataSet().update(candidato);
            
            // Update DataSet record
            bean.setAttribute(updatedAttribute, obsPublica);
            // Also stored under the underscore form of the attribute name, because a dotted grid
            // name and its SQL column alias differ only in that character.
            bean.setAttribute(updatedAttribute.replace(".", "_"), obsPublica);
          }
          
          if (updatedAttribute.equals("OBSERVACOES_CURSO")) {
            String observacoesCurso = (String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
            // Course observations live on the priority row and are changed through the shared
            // actions helper, not on the candidate.
            CSSBOCommonActions.getInstance(alratro).mudarObservacoesCurso(parts[0], parts[1], parts[2], parts[3], parts[4], observacoesCurso, false);
          
            // Update DataSet record
            bean.setAttribute(updatedAttribute, observacoesCurso);
            bean.setAttribute(updatedAttribute.replace(".", "_"), observacoesCurso);
          }
          
          if (updatedAttribute.startsWith("DISP") && updatedAttribute.endsWith("PUB")) {
            String dispObsPub = (String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
            candidato.setDispObsPub(dispObsPub);
            alratro.getCSS().getCandidatosDataSet().update(candidato);
          }
        }
        
        // Each flag column is an action trigger that runs only when sent as "S". Include sets the
        // course situation to "1" and clears the course observations; exclude sets "3". Mark apt
        // and not apt set the candidate situation to "1" and "3", and reset and close use the
        // situations configured for those actions.
        if (updatedAttribute.equals("INCLUIR_CURSO") && ((String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute)).equals("S")) {
          CSSBOCommonActions.getInstance(alratro).mudarSituacaoCurso(parts[0], parts[1], parts[2], parts[3], parts[4], "1");
          CSSBOCommonActions.getInstance(alratro).mudarObservacoesCurso(parts[0], parts[1], parts[2], parts[3], parts[4], "", true);
        }
        
        if (updatedAttribute.equals("EXCLUIR_CURSO") && ((String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute)).equals("S")) {
          CSSBOCommonActions.getInstance(alratro).mudarSituacaoCurso(parts[0], parts[1], parts[2], parts[3], parts[4], "3");
        }
        
        if (updatedAttribute.equals("MARCAR_APTO") && ((String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute)).equals("S")) {
          CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(parts[0], parts[1], "1");
        }
        
        if (updatedAttribute.equals("MARCAR_NAO_APTO") && ((String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute)).equals("S")) {
          CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(parts[0], parts[1], "3");
        }
        
        if (updatedAttribute.equals("REPOR_SITUACAO") && ((String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute)).equals("S")) {
          CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(parts[0], parts[1], CSSConfiguration.getInstance().getSituacaoARepor());
        }
        
        if (updatedAttribute.equals("FECHAR_AVALIACAO") && ((String) response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute)).equals("S")) {
          CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(parts[0], parts[1], CSSConfiguration.getInstance().getSituacaoFecharAvaliacao());
        }
        
      }
      
      // Manual ranking move: "+1" moves the candidate towards position 1, "-1" moves it down, "0"
      // removes its rank. The current rank and the highest rank are read from the session list,
      // and the neighbour to swap with, if any, is located.
      Object ordemSeriacaoAccaoObj = context.getRequest().getParameter("ORDEM_SERIACAO_ACCAO");
      if (ordemSeriacaoAccaoObj != null) {
        Object objListCandidatos = context.getSession().getAttribute(CLASSIFICACOES_CANDIDATOS);
        
        Integer ordem = 0;
        CandidatosId idCandTrocarOrdem = null;
        String ordemSeriacaoAccao = ordemSeriacaoAccaoObj.toString();
        Integer novaOrdemCandTrocarOrdem = null;
        String ordemAtualCandidato = null;
        GenericBeanAttributes genericCandidatoNaOrdemPretendida = null;
        
        @SuppressWarnings("unchecked")
        ListDataSet<GenericBeanAttributes> listOfCandidatos = (ListDataSet<GenericBeanAttributes>) objListCandidatos;
        
        // Se a lista de candidatos estiver preenchida fazer:
        if (objListCandidatos != null) {
            
          // Ir buscar a Ordem Máxima geral
          Integer ordemMaximaGeral = new Integer(listOfCandidatos.query().sortBy("ORDEM_SERIACAO", SortMode.DESCENDING).singleValue().getAttributeAsString("ORDEM_SERIACAO"));
          
          // Ir buscar o candidato a alterar
          GenericBeanAttributes genericCandidato = listOfCandidatos.get(context.getRequest().getParameter("ID").toString());
          ordemAtualCandidato = genericCandidato.getAttributeAsString("ORDEM_SERIACAO");

          // An unranked candidate goes to the end whatever the action: with a highest rank of 4 it
          // gets 5.
          if (ordemAtualCandidato.equals("0")) {
            ordem = new Integer(ordemMaximaGeral) + 1;
          } else if (ordemAtualCandidato.equals("1") && ordemSeriacaoAccao.equals("+1")) {
            ordem = 0;
          } else if (ordemAtualCandidato.equals(ordemMaximaGeral.toString()) && ordemSeriacaoAccao.equals("-1")) {
            ordem = 0;
          } else if (ordemSeriacaoAccao.equals("+1")) {
            int ordemAtual = (new Integer(ordemAtualCandidato));
            int ordemPretendida = ordemAtual - 1;
            genericCandidatoNaOrdemPretendida = listOfCandidatos.query().addFilter(new Filter("ORDEM_SERIACAO", FilterType.LESSER_OR_EQUALS_THAN, ordemPretendida + "")).addFilter(new Filter("ORDEM_SERIACAO", FilterType.NOT_EQUALS, "0")).sortBy("ORDEM_SERIACAO", SortMode.DESCENDING).singleValue();
            if (genericCandidatoNaOrdemPretendida != null) {
              idCandTrocarOrdem = new CandidatosId(genericCandidatoNaOrdemPretendida.getAttributeAsString("CD_LECTIVO"), new Long(genericCandidatoNaOrdemPretendida.getAttributeAsString("CD_CANDIDATO")));
              ordem = new Integer(genericCandidatoNaOrdemPretendida.getAttributeAsString("ORDEM_SERIACAO"));
              novaOrdemCandTrocarOrdem = ordemAtual;
            } else {
              ordem = ordemPretendida;
            }
          } else if (ordemSeriacaoAccao.equals("-1")) {
            // Moving down swaps with the nearest candidate at or above current+1, taking its rank
            // and giving it the current one.
            int ordemAtual = (new Integer(ordemAtualCandidato));
            int ordemPretendida = ordemAtual + 1;
            genericCandidatoNaOrdemPretendida = listOfCandidatos.query().addFilter(new Filter("ORDEM_SERIACAO", FilterType.GRATER_OR_EQUALS_THAN, ordemPretendida + "")).sortBy("ORDEM_SERIACAO", SortMode.ASCENDING).singleValue();
            idCandTrocarOrdem = new CandidatosId(genericCandidatoNaOrdemPretendida.getAttributeAsString("CD_LECTIVO"), new Long(genericCandidatoNaOrdemPretendida.getAttributeAsString("CD_CANDIDATO")));
            ordem = new Integer(genericCandidatoNaOrdemPretendida.getAttributeAsString("ORDEM_SERIACAO"));
            novaOrdemCandTrocarOrdem = ordemAtual;
          }            
        }

        // A zero rank is written only when removal was asked for, so the edge moves above leave
        // the database untouched.
        if (ordem != 0 || (ordem == 0 && ordemSeriacaoAccao.equals("0"))) {
          // Obter candidato

          alratro.getCSS().getCandidatosDataSet().get(parts[0] + ":" + parts[1]);
          CandidatosId idCand = new CandidatosId(parts[0], Long.valueOf(Long.parseLong(parts[1])));
          Candidatos candidato = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(idCand);
          candidato.setOrdemSeriacao(new Long(ordem.toString()));            
          alratro.getCSS().getCandidatosDataSet().update(candidato);
          
          // Update dataset
          bean.setAttribute("ORDEM_SERIACAO",new BigDecimal(ordem));
          listOfCandidatos.update(bean);               

          // At most one record carries CANDIDATO_ALTERADO "S": the previously flagged one is reset
          // to "N" and the candidate just moved is flagged.
          GenericBeanAttributes candidatoAnteriormenteAlterado = (GenericBeanAttributes)listOfCandidatos.query().addFilter(new Filter("CANDIDATO_ALTERADO",FilterType.EQUALS,"S")).singleValue();
          if (candidatoAnteriormenteAlterado != null)
            candidatoAnteriormenteAlterado.setAttributeFromString("CANDIDATO_ALTERADO", "N");
          GenericBeanAttributes candidatoAlterado = (GenericBeanAttributes) listOfCandidatos.query().addFilter(new Filter("ID_CANDIDATO",FilterType.EQUALS, idCand.getCodeLectivo() +"-"+ idCand.getCodeCandidato())).singleValue();
          candidatoAlterado.setAttributeFromString("CANDIDATO_ALTERADO", "S");

          // Se houver alguem para trocar a ordem
          if (idCandTrocarOrdem != null && novaOrdemCandTrocarOrdem != null && genericCandidatoNaOrdemPretendida != null) {
            Candidatos candidatoTrocarOrdem = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(idCandTrocarOrdem);
            candidatoTrocarOrdem.setOrdemSeriacao(new Long(novaOrdemCandTrocarOrdem.toString()));
            alratro.getCSS().getCandidatosDataSet().update(candidatoTrocarOrdem);
            
            genericCandidatoNaOrdemPretendida.setAttribute("ORDEM_SERIACAO", new BigDecimal(novaOrdemCandTrocarOrdem));
            listOfCandidatos.update(genericCandidatoNaOrdemPretendida);
          }
          
          // Se a ordenação tiver sido retirada, os candidatos com ordem superior descem uma posição
          if (ordemSeriacaoAccao.equals("0") && ordemAtualCandidato != null) {
            List<GenericBeanAttributes> candOrdenar = listOfCandidatos.query().addFilter(new Filter("ORDEM_SERIACAO", FilterType.GRATER_THAN, ordemAtualCandidato)).sortBy("ORDEM_SERIACAO", SortMode.DESCENDING).asList();
            for (GenericBeanAttributes cand : candOrdenar) {
              String id = cand.getAttributeAsString("ID_CANDIDATO");
              CandidatosId idCandidatoTrocarOrdem = new CandidatosId(id.split("-")[0], Long.valueOf(Long.parseLong(id.split("-")[1])));
              Candidatos candidatoTrocarOrdem = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(idCandidatoTrocarOrdem);
              novaOrdemCandTrocarOrdem = (new Integer(candidatoTrocarOrdem.getOrdemSeriacao().toString())) - 1;
              candidatoTrocarOrdem.setOrdemSeriacao(new Long(novaOrdemCandTrocarOrdem.toString()));
              alratro.getCSS().getCandidatosDataSet().update(candidatoTrocarOrdem);
            }
          }
        }
      }
     
      // Commits before recalculating the average so that the stored procedure reads the grades
      // just written, but only if this method opened the transaction.
      if (!wasInTransaction) {
        alratro.getSession().getTransaction().commit();
      }
      
      // The procedure returns both averages joined by "-": "14.50-15.20" sets media_class to 14.50
      // and media to 15.20.
      if (notaAlterada) {
        String medias;
        
        if (getMediaPorCursos()) {
          medias = CSSStoredProcedures.processarCalcMedia(alratro.getSession(), getConfigCSS(), parts[0], Long.parseLong(parts[1]), Long.parseLong(parts[2]), Long.parseLong(parts[3]), Long.parseLong(parts[4]), null);
        }
        else {
          medias = CSSStoredProcedures.processarCalcMedia(alratro.getSession(), getConfigCSS(), parts[0], Long.parseLong(parts[1]), null, null, null, null);
        }

        String[] mediasParts = medias.split("-");

        bean.setAttribute("media_class", mediasParts[0]);
        bean.setAttribute("media", mediasParts[1]);
      }
      
     
     
      // Forces getCandidatosClassificacoes to re-query and replace the session list, so the
      // returned row carries database-computed values such as situation and group.
      refreshData = true;
      
      response.setActionResponse(new RESTfullResponse(true, getCandidatosClassificacoes().get(idAlterar)));
    }

    return response;
  }
  
  /**
   * Returns the session list of candidates, rebuilding it when absent or when refreshData is TRUE.
   * The SQL yields one row per candidate and grade through an outer join; rows sharing
   * ID_CANDIDATO are merged into the first one, each contributing "classificacao<CD_NOTA>" =
   * NR_NOTA. For example, (A, 1, 12), (A, 2, 14) and (B) give A with classificacao1=12 and
   * classificacao2=14, plus B.
   */
  public ListDataSet<GenericBeanAttributes> getCandidatosClassificacoes() throws Exception {
    
    @SuppressWarnings("unchecked")
    ListDataSet<GenericBeanAttributes> candidatos = (ListDataSet<GenericBeanAttributes>) context.getSession().getAttribute((CLASSIFICACOES_CANDIDATOS));
    
    if (candidatos == null || Boolean.TRUE.equals(refreshData)) {
      List<GenericBeanAttributes> listCandidatos = new ArrayList<GenericBeanAttributes>();
      
      StringBuffer sql = getCandidatosSQL(true);
      
      SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
      Query<GenericBeanAttributes> query = ds.query();
      
      // The merge below only groups consecutive rows, so sorting by candidate id is required;
      // without it a candidate would be split into several records.
      query.sortBy("ID_CANDIDATO",  SortMode.ASCENDING);
    
      listCandidatos = new ArrayList<GenericBeanAttributes>();
      
      String lastCandidatoID = null;
      GenericBeanAttributes lastCandidato = null;
      
      for (GenericBeanAttributes currentCandidato : query.asList()) {
        
        String currentCandidatoID = (String) currentCandidato.getAttributeAsString("ID_CANDIDATO");
        
        if (!currentCandidatoID.equals(lastCandidatoID) || lastCandidato == null) {
          
          if (lastCandidato != null) {
            listCandidatos.add(lastCandidato);
          }
                             
          lastCandidato = currentCandidato;
          lastCandidatoID = currentCandidatoID;
        }
        
        // The first row of each group is kept as the record itself; later rows only add their
        // grade attribute.
        lastCandidato.setAttributeFromString(CLASSIFICACAO_FIELD_PREFIX + currentCandidato.getAttributeAsString("CD_NOTA"), currentCandidato.getAttributeAsString("NR_NOTA"));
        
      }
      
      if (lastCandidato != null) {
        listCandidatos.add(lastCandidato);
      }
      
      // The raw grade columns are replaced by one BigDecimal field per classification from
      // getClassificacoes, including the total entry, which becomes "classificacao-1".
      CaseInsensitiveHashMap<AttributeDefinition> definicaoCampos = ds.getAttributesDefinition();
      definicaoCampos.remove("CD_NOTA");
      definicaoCampos.remove("NR_NOTA");
      
      for (Classificacao classificacao : getClassificacoes()) {
        definicaoCampos.put(CLASSIFICACAO_FIELD_PREFIX + classificacao.getCodClassificacao(), new AttributeDefinition(CLASSIFICACAO_FIELD_PREFIX + classificacao.getCodClassificacao(), BigDecimal.class).setDescription(CLASSIFICACAO_FIELD_PREFIX + classificacao.getCodClassificacao()));
      }
      
      // The list is keyed by the ID column, which is the same value the grid sends back on PUT.
      candidatos = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", listCandidatos, definicaoCampos);
      
      context.getSession().addAttribute((CLASSIFICACOES_CANDIDATOS), candidatos);

    }

    return candidatos;
  }

  /**
   * Duplica as plicas de um valor a colocar entre plicas no SQL.
   */
  private static String escapeSQL(String value) {

    // Doubles every single quote so that a value such as O'Neil becomes O''Neil inside a quoted
    // SQL literal; null stays null.
    return value == null ? null : value.replace("'", "''");
  }
  
  /**
   * Builds the candidate query for the current filters in one of two shapes. Per-course mode takes
   * its id, averages and method from PRIORIDADE and CLASS_MEDIA_CURSO; otherwise they come from
   * the candidate and TBCLASS_MEDIA. With incluiNotasCand the NOTAS_CAND outer join adds CD_NOTA
   * and NR_NOTA, producing one row per grade for the grid pivot; the report passes false to get
   * one row per candidate and course.
   */
  private StringBuffer getCandidatosSQL(Boolean incluiNotasCand) throws Exception {
    StringBuffer sql = new StringBuffer();
    
    if (getMediaPorCursos()) {
      sql.append("SELECT C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ||'-'|| P.CD_INSTITUIC ||'-'|| P.CD_CURSO ||'-'|| P.EDICAO_ID ID,\n");
      sql.append("       'N' CANDIDATO_ALTERADO,\n");
      sql.append("       'N' INCLUIR_CURSO, 'N' EXCLUIR_CURSO,\n");
      sql.append("       'N' MARCAR_APTO, 'N' MARCAR_NAO_APTO, 'N' REPOR_SITUACAO, 'N' FECHAR_AVALIACAO,\n");
      sql.append("       C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ID_CANDIDATO,\n");
      sql.append("       'S' AS MEDIA_POR_CURSO,\n");
      sql.append("       P.CD_CURSO, P.CD_INSTITUIC, P.EDICAO_ID,\n");
      sql.append("       P.CD_SITUACAO CD_SIT_CURSO, CALC.SIMNAO(P.CD_ADMITIDO) ADMITIDO,\n");
      // DS_SIT_CURSO is text only for null or 1 ("Incluído") and 3 ("Excluído"); any other course
      // situation gives NULL.
      sql.append("       CASE\n");
      sql.append("         WHEN P.CD_SITUACAO IS NULL OR P.CD_SITUACAO = 1 THEN 'Incluído'\n");
      sql.append("         WHEN P.CD_SITUACAO = 3                          THEN 'Excluído'\n");
      sql.append("       END DS_SIT_CURSO,\n");
    } else {
      sql.append("SELECT C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ID,\n");    
      sql.append("       'N' CANDIDATO_ALTERADO,\n");
      sql.append("       'N' INCLUIR_CURSO, 'N' EXCLUIR_CURSO,\n");
      sql.append("       'N' MARCAR_APTO, 'N' MARCAR_NAO_APTO, 'N' REPOR_SITUACAO, 'N' FECHAR_AVALIACAO,\n");
      sql.append("       C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ID_CANDIDATO,\n");
      sql.append("       'N' AS MEDIA_POR_CURSO,\n");
      sql.append("       P.CD_CURSO, P.CD_INSTITUIC, NULL EDICAO_ID,\n");
      sql.append("       P.CD_SITUACAO CD_SIT_CURSO, CALC.SIMNAO(P.CD_ADMITIDO) ADMITIDO,\n");
      sql.append("       CASE\n");
      sql.append("         WHEN P.CD_SITUACAO IS NULL OR P.CD_SITUACAO = 1 THEN 'Incluído'\n");
      sql.append("         WHEN P.CD_SITUACAO = 3                          THEN 'Excluído'\n");
      sql.append("       END DS_SIT_CURSO,\n");
    }
    
    sql.append("       C.CD_LECTIVO, C.CD_CANDIDATO, C.NM_COMPLETO,\n");
    
    if (getMediaPorCursos()) { 
      sql.append("       C.OBSERVACOES, C.OBS_PUBLICA, C.DISP_OBS_PUB,\n");
      sql.append("       MANU_CSS.DEVOLVE_ORDEM(P.CD_LECTIVO, P.CD_CANDIDATO,\n");
      sql.append("                              P.CD_CURSO, P.CD_INSTITUIC, P.EDICAO_ID, P.UCI) ORDEM,\n");
    } else { 
      sql.append("       C.OBSERVACOES, C.OBS_PUBLICA, C.DISP_OBS_PUB,\n");
      sql.append("       MANU_CSS.DEVOLVE_ORDEM(P.CD_LECTIVO, P.CD_CANDIDATO,\n");
      sql.append("                              P.CD_CURSO, P.CD_INSTITUIC, P.EDICAO_ID, P.UCI) ORDEM,\n");
    }
    sql.append("       C.CD_SITUACAO, MANU_CSS.DEVOLVE_DS_SITUACAO(C.CD_SITUACAO) DS_SITUACAO,\n");
    sql.append("       C.CD_COND_ACESSO CD_FASE, MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO) DS_FASE,\n");
    
    if (incluiNotasCand) {
      sql.append("       N.CD_NOTA, N.NR_NOTA,\n");
    }
    
    if (getMediaPorCursos()) { 
      sql.append("       P.NR_MEDIA MEDIA_CLASS, P.NR_MNOTA MEDIA,\n");
      sql.append("       P.ID_CLASS_MEDIA, (SELECT DESCRICAO\n");
      sql.append("                          FROM   CLASS_MEDIA_CURSO\n");
      sql.append("                          WHERE  ID = P.ID_CLASS_MEDIA) DS_CLASS_MEDIA,\n");
      sql.append("      (SELECT REPLACE(STRING_AGG(MANU_CSS.DEVOLVE_DS_NOTA(CC.CD_NOTA) ||': '||\n");
      sql.append("                                 TO_CHAR(CC.NR_NOTA, 'FM99990.00') ||' ('||\n");
      sql.append("                                 TO_CHAR(CC.NR_COEFICI*100, 'FM99990.00') ||'%)'),\n");
      sql.append("                      ',', ' | ')\n");
      sql.append("       FROM   CAND_CLASSIFIC CC\n");
      sql.append("       WHERE  CC.CD_LECTIVO     = P.CD_LECTIVO\n");
      sql.append("       AND    CC.CD_CANDIDATO   = P.CD_CANDIDATO\n");
      sql.append("       AND    CC.CD_CURSO       = P.CD_CURSO\n");
      sql.append("       AND    CC.CD_INSTITUICAO = P.CD_INSTITUIC) NOTAS_MEDIA,\n");
      sql.append("       S.EDITAVEL, C.ORDEM_SERIACAO, C.CD_REG_CAND,\n");
      // GRUPO_ORDEM combines a group with the rank. A candidate in situation 1 with rank 0 gives
      // "1_0"; with rank 3 and an average, "2_3"; with rank 3 and no average, "1_3"; any other
      // situation gives "3_<rank>".
      sql.append("       DECODE(C.CD_SITUACAO, 1, DECODE(C.ORDEM_SERIACAO, 0, 1,\n");
      sql.append("                                DECODE(P.NR_MNOTA, NULL, 1, 2)),\n");
      sql.append("                                                3) ||'_'|| C.ORDEM_SERIACAO GRUPO_ORDEM,\n");
      sql.append("       P.OBSERVACOES OBSERVACOES_CURSO\n");
    } else { 
      sql.append("       C.NR_MEDIA_CLASS MEDIA_CLASS, C.NR_MEDIA_SERIACAO MEDIA,\n");
      sql.append("       C.ID_CLASS_MEDIA, (SELECT DESCRICAO\n");
      sql.append("                          FROM   TBCLASS_MEDIA\n");
      sql.append("                          WHERE  ID = C.ID_CLASS_MEDIA) DS_CLASS_MEDIA,\n");
      sql.append("      (SELECT REPLACE(STRING_AGG(MANU_CSS.DEVOLVE_DS_NOTA(CC.CD_NOTA) ||': '||\n");
      sql.append("                                 TO_CHAR(CC.NR_NOTA, 'FM99990.00') ||' ('||\n");
      sql.append("                                 TO_CHAR(CC.NR_COEFICI*100, 'FM99990.00') ||'%)'),\n");
      sql.append("                      ',', ' | ')\n");
      sql.append("       FROM   CAND_CLASSIFIC CC\n");
      sql.append("       WHERE  CC.CD_LECTIVO   = C.CD_LECTIVO\n");
      sql.append("       AND    CC.CD_CANDIDATO = C.CD_CANDIDATO) NOTAS_MEDIA,\n");
      sql.append("       S.EDITAVEL, C.ORDEM_SERIACAO, C.CD_REG_CAND,\n");
      sql.append("       DECODE(C.CD_SITUACAO, 1, DECODE(C.ORDEM_SERIACAO, 0, 1,\n");
      sql.append("                                DECODE(C.NR_MEDIA_SERIACAO, NULL, 1, 2)),\n");
      sql.append("                                              3) || '_' || C.ORDEM_SERIACAO GRUPO_ORDEM\n");
    }

    if (getMediaPorCursos()) { 
      sql.append("FROM   VWCANDIDATOS C,\n");
      
      if (incluiNotasCand) {
        sql.append(" NOTAS_CAND N,\n");
      }
      
      sql.append(" PRIORIDADE P, TBSITUACAO S\n");
      sql.append(" WHERE C.CD_LECTIVO   = P.CD_LECTIVO\n");
      sql.append(" AND   C.CD_CANDIDATO = P.CD_CANDIDATO\n");
      sql.append(" AND   C.CD_SITUACAO  = S.CD_SITUACAO\n");
      
      if (incluiNotasCand) {
        sql.append(" AND C.CD_LECTIVO   = N.CD_LECTIVO(+)\n");
        sql.append(" AND C.CD_CANDIDATO = N.CD_CANDIDATO(+)\n");
      }

      // Teachers only see candidates whose situation has PUBLICO 'S'; staff also see those marked
      // 'F'.
      if (this.getIsUserDocente()) {
        sql.append("AND    S.PUBLICO      = 'S'\n");
      } else { // widget nele ou func
        sql.append("AND    S.PUBLICO IN ('F', 'S')\n");
      }

      // Keeps candidates without grades, and otherwise only grades associated with this year and
      // regime that are also defined for this institution and course, so that no foreign grades
      // become pivot columns.
      if (incluiNotasCand) {
        sql.append("AND   (N.CD_NOTA IS NULL OR\n");
        sql.append("       (P.CD_INSTITUIC, P.CD_CURSO, N.CD_NOTA) IN\n");
        sql.append("       (SELECT N.CD_INSTITUIC, N.CD_CURSO, N.CD_NOTA\n");
        sql.append("        FROM   NOTAS_CURSO N, ASSOC_NOT_LET_REG A\n");
        sql.append("        WHERE  A.CD_NOTA     = N.CD_NOTA\n");
        sql.append("        AND    A.CD_LECTIVO  = '" + escapeSQL(filtroanolectivo) + "'\n");
        sql.append("        AND    A.CD_REG_CAND = " + filtroregcandidatura.toString() + "))\n");
      }
      
      // Filter values are concatenated into the SQL text; the year is quote-escaped and the
      // numeric filters are written through Long.toString.
      sql.append("AND    C.CD_LECTIVO   = '" + escapeSQL(filtroanolectivo) + "'\n");
      sql.append("AND    C.CD_REG_CAND  = " + filtroregcandidatura.toString() + "\n");
      sql.append("AND    P.CD_INSTITUIC = " + filtroinstituicao.toString() + "\n");
      sql.append("AND    P.CD_CURSO     = " + filtrocurso.toString() + "\n");
      // The edition filter, when set, applies in both shapes, even where the EDICAO_ID column is
      // returned as NULL.
      if (filtroedicao != null)
        sql.append("AND    P.EDICAO_ID    = " + filtroedicao.toString() + "\n");
    } else { 
      sql.append("FROM   VWCANDIDATOS C,\n");
      if (incluiNotasCand) {
        sql.append(" NOTAS_CAND N,\n");
      }  
      sql.append("PRIORIDADE P, TBSITUACAO S\n");
      sql.append("WHERE  C.CD_LECTIVO   = P.CD_LECTIVO\n");
      sql.append("AND    C.CD_CANDIDATO = P.CD_CANDIDATO\n");
      sql.append("AND    C.CD_SITUACAO  = S.CD_SITUACAO\n");
      
      if (getIsUserDocente()) {
        sql.append("AND    S.PUBLICO      = 'S'\n");
      } else { // widget nele ou func
        sql.append("AND    S.PUBLICO IN ('F', 'S')\n");
      }
      
      if (incluiNotasCand) {
        sql.append("AND    C.CD_LECTIVO   = N.CD_LECTIVO(+)\n");
        sql.append("AND    C.CD_CANDIDATO = N.CD_CANDIDATO(+)\n");
        
        sql.append("AND   (N.CD_NOTA IS NULL OR\n");
        sql.append("       (N.CD_NOTA) IN\n");
        sql.append("       (SELECT A.CD_NOTA\n");
        sql.append("        FROM   ASSOC_NOT_LET_REG A\n");
        sql.append("        WHERE  A.CD_LECTIVO = '" + escapeSQL(filtroanolectivo) + "'\n");
        sql.append("        AND    A.CD_REG_CAND = " + filtroregcandidatura.toString() + "))\n");
      }
      
      sql.append("AND    C.CD_LECTIVO   = '" + escapeSQL(filtroanolectivo) + "'\n");
      sql.append("AND    C.CD_REG_CAND  = " + filtroregcandidatura.toString() + "\n");
      sql.append("AND    P.CD_INSTITUIC = " + filtroinstituicao.toString() + "\n");
      sql.append("AND    P.CD_CURSO     = " + filtrocurso.toString() + "\n");
      if (filtroedicao != null)
        sql.append("AND    P.EDICAO_ID    = " + filtroedicao.toString() + "\n");
    }
    
    return sql;
  }

  /**
   * Counts PRIORIDADE rows for the filters with the same situation and visibility rules as the
   * grid. It counts priority rows, not distinct candidates, and returns "0" after printing any
   * dataset or preferences error.
   */
  public String getCandidatosTotal() throws Exception {

    String result = "0";

    try {
      Query<Prioridade> q = alratro.getCSS().getPrioridadeDataSet().query()

      .addFilter(new Filter(Prioridade.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo)).addFilter(new Filter(Prioridade.FK().candidatos().tableRegCand().CODEREGCAND(), FilterType.EQUALS, String.valueOf(filtroregcandidatura))).addFilter(new Filter(Prioridade.FK().cursoInstituic().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, String.valueOf(filtroinstituicao))).addFilter(new Filter(Prioridade.FK().cursoInstituic().cursoCand().CODECURSO(), FilterType.EQUALS, String.valueOf(filtrocurso))).addFilter(new Filter(Prioridade.FK().candidatos().tableSituacao().CODESITUACAO(), FilterType.NOT_IN, "10"));
      if (filtroedicao != null)
        q.addFilter(new Filter(Prioridade.FK().cursoCandEdicao().ID(), FilterType.EQUALS, filtroedicao.toString()));

      if (getIsUserDocente())
        q.addFilter(new Filter(Prioridade.FK().candidatos().tableSituacao().PUBLICO(), FilterType.EQUALS, "S"));
      else
        // widget nele ou func
        q.addFilter(new Filter(Prioridade.FK().candidatos().tableSituacao().PUBLICO(), FilterType.IN, "F,S"));
      result = String.valueOf(q.count());
    } catch (DataSetException e) {
      e.printStackTrace();
    } catch (NetpaUserPreferencesException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Builds, once per instance, the ordered list of grade components for the regime and year, plus
   * a trailing total entry with code "-1". The total adds every coefficient, but admission exam
   * components ("S") count only once. For example, 0.30 (S), 0.30 (S) and 0.40 (N) total 0.70.
   */
  public List<Classificacao> getClassificacoes() throws Exception {

    if (listaClassificacoes == null) {
      listaClassificacoes = new ArrayList<Classificacao>();
      Long ordem = 1L;
      BigDecimal total = BigDecimal.ZERO;
      Boolean provaIng = false;
      if (getMediaPorCursos()) {
        // query para tabela notas curso
        Query<NotasCurso> queryClassifCurso = alratro.getCSS().getNotasCursoDataSet().query();
        // Per-course mode reads NOTAS_CURSO for this institution and course, restricted to grades
        // associated with the year and regime and not marked "N" in DISPJURI, and sorted by grade
        // code.
        queryClassifCurso.addJoin(NotasCurso.FK().tableNotas(), JoinType.NORMAL);
        queryClassifCurso.addField(NotasCurso.FK().tableNotas().CODENOTA());
        queryClassifCurso.addField(NotasCurso.FK().tableNotas().DESCNOTA());
        queryClassifCurso.addField(NotasCurso.FK().tableNotas().PROVAING());
        queryClassifCurso.addFilter(new Filter(NotasCurso.FK().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
        queryClassifCurso.addFilter(new Filter(NotasCurso.FK().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
        queryClassifCurso.addFilter(new Filter(NotasCurso.FK().tableNotas().assocNotLetRegs().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
        queryClassifCurso.addFilter(new Filter(NotasCurso.FK().tableNotas().assocNotLetRegs().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroregcandidatura.toString()));
        queryClassifCurso.addFilter(new Filter(NotasCurso.FK().tableNotas().DISPJURI(), FilterType.NOT_EQUALS, "N"));
        queryClassifCurso.sortBy(NotasCurso.FK().id().CODENOTA());
        // para cada registo em notascurso
        Iterator<NotasCurso> i = queryClassifCurso.asList().iterator();
        while (i.hasNext()) {
          NotasCurso notasCurso = i.next();
          Classificacao classificacao = new Classificacao();
          classificacao.setOrdClassificacao(ordem.toString());
          classificacao.setCodClassificacao(notasCurso.getAttributeAsString(NotasCurso.FK().tableNotas().CODENOTA()));
          classificacao.setDescClassificacao(notasCurso.getAttributeAsString(NotasCurso.FK().tableNotas().DESCNOTA()));
          // The coefficient is read from the NotasCurso row itself, so it is per course, whereas
          // the name and exam flag come from the joined grade table.
          classificacao.setPercClassificacao(notasCurso.getAttributeAsString("numberCoefici"));
          classificacao.setProvaIngresso(notasCurso.getAttributeAsString(NotasCurso.FK().tableNotas().PROVAING()));
          listaClassificacoes.add(classificacao);
          ordem++;
          if ("S".equals(classificacao.getProvaIngresso())) {
            if (!provaIng) {
              provaIng = true;
              total = total.add(notasCurso.getNumberCoefici());
            }
          } else
            total = total.add(notasCurso.getNumberCoefici());
        }
      } else {
        // query para tableNotas
        Query<TableNotas> queryClassificacoes = alratro.getCSS().getTableNotasDataSet().query();
        // Otherwise every grade associated with the year and regime is used, each with its own
        // default coefficient.
        queryClassificacoes.addFilter(new Filter(TableNotas.FK().assocNotLetRegs().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
        queryClassificacoes.addFilter(new Filter(TableNotas.FK().assocNotLetRegs().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroregcandidatura.toString()));
        queryClassificacoes.sortBy("codeNota");
        // para cada registo em tableNotas
        Iterator<TableNotas> i = queryClassificacoes.asList().iterator();
        while (i.hasNext()) {
          TableNotas notas = i.next();
          Classificacao classificacao = new Classificacao();
          classificacao.setOrdClassificacao(ordem.toString());
          classificacao.setCodClassificacao(notas.getAttributeAsString("codeNota"));
          classificacao.setDescClassificacao(notas.getAttributeAsString("descNota"));
          classificacao.setPercClassificacao(notas.getAttributeAsString("numberCoefici"));
          classificacao.setProvaIngresso(notas.getAttributeAsString("provaIng"));
          listaClassificacoes.add(classificacao);
          ordem++;
          if ("S".equals(classificacao.getProvaIngresso())) {
            if (!provaIng) {
              provaIng = true;
              total = total.add(notas.getNumberCoefici());
            }
          } else
            total = total.add(notas.getNumberCoefici());
        }
      }
      // adicionar total de percentagem
      Classificacao classificacao = new Classificacao();
      classificacao.setOrdClassificacao(ordem.toString());
      classificacao.setCodClassificacao("-1");
      classificacao.setDescClassificacao("total");
      classificacao.setPercClassificacao(total.toString());
      classificacao.setProvaIngresso("N");
      listaClassificacoes.add(classificacao);
    }
    return listaClassificacoes;
  }

  public Boolean getClassificacoesProvasIngresso() throws Exception {

    // The trailing total entry carries "N", so only real components can make this true.
    Boolean existemProvas = false;
    Iterator<Classificacao> i = getClassificacoes().iterator();
    while (i.hasNext()) {
      Classificacao classificacao = i.next();
      if ("S".equals(classificacao.getProvaIngresso()))
        existemProvas = true;
    }
    return existemProvas;
  }

  public Long getClassificacoesTotal() throws Exception {

    // The list already contains the total entry, so three components give a list of 4 and a result
    // of 5.
    return Long.valueOf(this.getClassificacoes().size()) + 1;
  }

  public ConfigCss getConfigCSS() throws DataSetException {

    // Shared static cache: the first call in the JVM loads the configuration, and later changes
    // are not re-read here.
    if (configCss == null) {
      configCss = ALRATROConfigs.getConfigCSS();
    }
    return configCss;
  }

  /**
   * Both branches give "descricao", the description column of either method table.
   */
  public String getConjuntosCampoDescricao() throws DataSetException {

    if (getMediaPorCursos())
      return "descricao";
    else
      return "descricao";
  }

  /**
   * Lists the per-candidate average methods plus a pseudo row with id -1, the default method.
   * classificacoes aggregates each detail as "name (weight%)" joined with " | ", for example "A
   * (40.00%) | B (60.00%)".
   */
  @OnAJAX("conjuntosCandidato")
  public IJSONResponseGrid getConjuntosCandidato() throws DataSetException {

    StringBuffer sql = new StringBuffer();
    sql.append("select id, descricao, classificacoes\n");
    sql.append("from  (select c.id, c.descricao,\n");
    sql.append("             (select replace(string_agg(manu_css.devolve_ds_nota(d.cd_classificacao) ||' ('||\n");
    sql.append("                                       to_char(d.ponderacao, 'FM99990.00') ||'%)'), ',', ' | ')\n");
    sql.append("              from   tbclass_media_det d\n");
    sql.append("              where  d.id_class_media = c.id) classificacoes\n");
    sql.append("       from   tbclass_media c\n");
    sql.append("       union\n");
    sql.append("       select -1 id, 'Método de cálculo por defeito' descricao,\n");
    sql.append("              null classificacoes\n");
    sql.append("       from   dual)\n");

    SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
    Query<GenericBeanAttributes> query = ds.query();

    CaseInsensitiveHashMap<AttributeDefinition> definicaoCampos = ds.getAttributesDefinition();
    ListDataSet<GenericBeanAttributes> conjuntos = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", query.asList(), definicaoCampos);

    JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(conjuntos);
    response.addFields(TableClassMedia.Fields.values());
    response.addField("classificacoes");
    response.sortBy("id");
    return response;
  }

  /**
   * Same as getConjuntosCandidato, but reads the methods defined for the filtered course and
   * institution.
   */
  @OnAJAX("conjuntosCurso")
  public IJSONResponseGrid getConjuntosCurso() throws DataSetException {

    StringBuffer sql = new StringBuffer();
    sql.append("select id, descricao, classificacoes\n");
    sql.append("from  (select c.id, c.descricao,\n");
    sql.append("             (select replace(string_agg(manu_css.devolve_ds_nota(d.cd_classificacao) ||' ('||\n");
    sql.append("                                       to_char(d.ponderacao, 'FM99990.00') ||'%)'), ',', ' | ')\n");
    sql.append("              from   class_media_curso_det d\n");
    sql.append("              where  d.id_class_media_curso = c.id) classificacoes\n");
    sql.append("       from   class_media_curso c\n");
    sql.append("       where  c.cd_curso     = " + filtrocurso.toString() + "\n");
    sql.append("       and    c.cd_instituic = " + filtroinstituicao.toString() + "\n");
    sql.append("       union\n");
    sql.append("       select -1 id, 'Método de cálculo por defeito' descricao,\n");
    sql.append("              null classificacoes\n");
    sql.append("       from   dual)\n");

    SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
    Query<GenericBeanAttributes> query = ds.query();

    CaseInsensitiveHashMap<AttributeDefinition> definicaoCampos = ds.getAttributesDefinition();
    ListDataSet<GenericBeanAttributes> conjuntos = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", query.asList(), definicaoCampos);

    JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(conjuntos);
    response.addFields(TableClassMedia.Fields.values());
    response.addField("classificacoes");
    response.sortBy("id");

    return response;
  }

  public CursoInstituic getCursoCSE() throws DataSetException {

    // The CSE course linked to the candidature course and institution; null when there is none,
    // which disables UC association and request creation in the action columns.
    return CursoInstituic.getDataSetInstance().query().equals(CursoInstituic.FK().cursoCand().CODECURSO(), filtrocurso.toString()).equals(CursoInstituic.FK().tableInstituic().CODEINSTITUIC(), filtroinstituicao.toString()).singleValue();
  }

  public String getDescFiltroAnoLectivo() {

    return ALRATROStoredProcedures.getAnoLectivoDescription(filtroanolectivo);
  }

  public String getDescFiltroCurso() {

    // Needs curso to be loaded (execute or getResultadoSeriacao) or it fails with a
    // NullPointerException.
    return curso.getNameCurso() + " (" + curso.getCodeCurso().toString() + ")";
  }

  public String getDescFiltroEdicao() throws DataSetException {

    // Needs filtroedicao to be set; it shows the edition name when present, otherwise its number.
    CursoCandEdicao edicao = (CursoCandEdicao) CursoCandEdicao.getDataSetInstance().get(String.valueOf(filtroedicao));
    if (StringUtils.isNotBlank(edicao.getNome())) {
      return edicao.getNome();
    } else {
      return edicao.getNumero().toString();
    }
  }

  public String getDescFiltroInstituicao() throws DataSetException {

    return ((TableInstituic) alratro.getALRATRO().getTableInstituicDataSet().query().equals("codeInstituic", filtroinstituicao.toString()).singleValue()).getDescInstituic();
  }

  public String getDescFiltroRegimeCandidatura() throws DataSetException {

    return getRegimeCandidatura().getDescRegCand();
  }

  public String getDescSituacaoARepor() throws ConfigurationException {

    return CSSBOCommonActions.getInstance(alratro).getDescSituacaoARepor();
  }

  public String getDescSituacaoFechoAvaliacao() throws ConfigurationException {

    return CSSBOCommonActions.getInstance(alratro).getDescSituacaoFechoAvaliacao();
  }

  /**
   * @return the {@link #documentRepository}
   */
  protected IDocumentRepositoryManager getDocumentRepository() {

    // Resolved lazily from the IoC registry and kept for later calls.
    if (documentRepository == null) {
      documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
    }
    return documentRepository;
  }

  public String getGuardarResultadoSeriacao() throws ConfigurationException {

    return CSSConfiguration.getInstance().getGuardarResultadoSeriacao();
  }

  public boolean getIsCursoUci() {

    // Reads the course's "curso UCI" flag; getIsUci below reads the separate "UCI" flag, and
    // getSeriacaoOrdemCandidatura uses the latter.
    if (filtrocurso != null) {
      CursoCand curso = CursoCand.getInstance(filtrocurso);
      if (curso != null) {
        return "S".equals(curso.getCursoUci());
      }
    }
    return false;
  }

  public Boolean getIsNovosPedidosAvailable() throws ConfigurationException {

    return !DeGreeCreditacaoUCAlunosConfiguration.getInstance().getImpedeNovosPedidosCreditacao();
  }

  /**
   * True when no credit periods exist at all. Otherwise at least one active period must have
   * started on or before today and either have no end or end today or later; the comparisons use
   * today's date as a string.
   */
  public Boolean getIsPeriodoEmVigor() throws DataSetException {

    boolean result = false;

    Query<PeriodoCreditacao> periodosQuery = PeriodoCreditacao.getDataSetInstance().query();

    if (periodosQuery.count() == 0) {
      result = true;
    } else {
      String today = DateUtils.simpleDateToString(new Date());

      Query<PeriodoCreditacao> filteredPeriodosQuery = PeriodoCreditacao.getDataSetInstance().query().equals("ativo", "S");
      filteredPeriodosQuery.lesserOrEqualsThan("dataInicio", today);
      filteredPeriodosQuery.filterSet(ConditionOperator.OR).isNull("dataFim").graterOrEqualsThan("dataFim", today);

      long periodosEmVigor = filteredPeriodosQuery.count();

      if (periodosEmVigor > 0) {
        result = true;
      }
    }

    return result;
  }

  public boolean getIsUci() {

    if (filtrocurso != null) {
      CursoCand curso = CursoCand.getInstance(filtrocurso);
      if (curso != null) {
        return "S".equals(curso.getUci());
      }
    }
    return false;
  }

  public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {

    return NetpaUserPreferences.getUserPreferences(context).isDocente();
  }

  public Boolean getJuriPodeAlterarDados() throws Exception {

    // Jury permission for this course, year and regime; it dereferences the injected teacher, so
    // it needs a user with a teacher record.
    return CSSRules.getInstance(alratro).getPodeAlterarDadosCurso(filtroanolectivo, filtroinstituicao.toString(), filtrocurso.toString(), filtroregcandidatura.toString(), docente.getDocente().getCodeFuncionario().toString(), this.getIsUserDocente(), "");
  }

  public Boolean getJuriPodeCriarPedidoCreditacaoCandidato() throws Exception {

    return CSSRules.getInstance(alratro).podeCriarPedidoCreditacaoCandidato(this.filtroregcandidatura.toString());
  }

  public Boolean getMediaPorCursos() throws DataSetException {

    // Missing CSS configuration falls back to per-candidate averages.
    if (mediaPorCursos == null) {
      ConfigCss cfgcss = this.getConfigCSS();
      if (cfgcss == null) {
        mediaPorCursos = false;
      } else {
        mediaPorCursos = "S".equals(cfgcss.getUtilizarNotasPorCurso());
      }
    }
    return mediaPorCursos;
  }

  public String getMetodoAjaxConjuntos() throws DataSetException {

    if (getMediaPorCursos()) {
      return "conjuntosCurso";
    } else {
      return "conjuntosCandidato";
    }
  }

  public Boolean getMostraEstadoCurso() throws DataSetException {

    // Reads the configuration on every call, not through the getConfigCSS cache.
    return "S".equals(ALRATROConfigs.getConfigCSS().getAtivarSitPrioridade());
  }

  public PedidoCreditacao getPedidoCreditacao() throws DataSetException {

    // Loads the request once with its candidate, type, items and both UC lists joined, so later
    // reads of items avoid extra lookups; it stays cached in pedido.
    if (pedido == null && pedidoId != null) {
      pedido = PedidoCreditacao.getDataSetInstance().query().equals("id", pedidoId.toString()).addJoin(PedidoCreditacao.FK().candidatos().individuo(), JoinType.LEFT_OUTER_JOIN)
          .addJoin(PedidoCreditacao.FK().candidatos(), JoinType.LEFT_OUTER_JOIN).addJoin(PedidoCreditacao.FK().candidatos().id(), JoinType.LEFT_OUTER_JOIN)
          .addJoin(PedidoCreditacao.FK().tipoPedidoCreditacao(), JoinType.NORMAL).addJoin(PedidoCreditacao.FK().pedidoCredItems(), JoinType.LEFT_OUTER_JOIN)
          .addJoin(PedidoCreditacao.FK().pedidoCredItems().tipoPedidoCredItem(), JoinType.LEFT_OUTER_JOIN).addJoin(PedidoCreditacao.FK().pedidoCredItems().pedidoCredItemUcs(), JoinType.LEFT_OUTER_JOIN)
          .addJoin(PedidoCreditacao.FK().pedidoCredItems().pedidoCredItemUcOrigems(), JoinType.LEFT_OUTER_JOIN).singleValue();
    }

    return pedido;
  }

  /**
   * Credit requests grid for the session candidate in the filtered year, or null when either is
   * missing. Calculated columns show read-only state, the candidate name, whether the workflow is
   * final, and a link to the detail. A POST creates the request together with one approved item.
   */
  @OnAJAX("pedidosCandidato")
  public IJSONResponse getPedidos() throws DataSetException {

    if (candidatoId != null && StringUtils.isNotBlank(filtroanolectivo)) {
      String codeCandidato = candidatoId.split("-")[1];
      JSONResponseDataSetGrid<PedidoCreditacao> response = new JSONResponseDataSetGrid<PedidoCreditacao>(PedidoCreditacao.getDataSetInstance());

      response.setFields(PedidoCreditacao.Fields.values());
      response.addField(PedidoCreditacao.FK().tipoPedidoCreditacao().ID());
      response.addField(PedidoCreditacao.FK().tipoPedidoCreditacao().NOME());
      response.addField(PedidoCreditacao.FK().tableLectivo().CODELECTIVO());
      response.addField(PedidoCreditacao.FK().candidatos().id().CODELECTIVO());
      response.addField(PedidoCreditacao.FK().candidatos().id().CODECANDIDATO());
      response.addField(PedidoCreditacao.FK().candidatos().individuo().NOME());
      response.addCalculatedField("readonlyCalc", new AbstractCalcField() {

        @Override
        public String getOrderByField() {

          return null;
        }

        @Override
        public String getValue(Object record, String calcFieldID) {

          PedidoCreditacao pedidoCreditacao = (PedidoCreditacao) record;
          // A request becomes read-only as soon as a workflow instance is attached, whatever its
          // state.
          return pedidoCreditacao.getWorkflowInstanceId() == null ? "false" : "true";
        }
      }, true);
      response.addCalculatedField("nomeCandidato", new AbstractCalcField() {

        @Override
        public String getOrderByField() {

          return null;
        }

        @Override
        public String getValue(Object record, String calcFieldID) {

          PedidoCreditacao pedidoCreditacao = (PedidoCreditacao) record;
          return StringUtils.toCamelCase(pedidoCreditacao.getCandidatos().getIndividuo().getNome());
        }
      });
      response.addCalculatedField("isFechado", new AbstractCalcField() {

        @Override
        public String getOrderByField() {

          return null;
        }

        @Override
        public String getValue(Object record, String calcFieldID) throws ConfigurationException {

          PedidoCreditacao pedidoCreditacao = (PedidoCreditacao) record;

          String result = "false";

          if (pedidoCreditacao.getWorkflowInstanceId() != null) {
            try {
              // "true" only when the attached workflow instance is in a state flagged final.
              WorkflowInstance workflowInstance = WorkflowInstance.getDataSetInstance().query().addJoin(WorkflowInstance.FK().workflowState(), JoinType.LEFT_OUTER_JOIN)
                  .equals(WorkflowInstance.FK().workflowState().ISFINAL(), "true").equals("id", pedidoCreditacao.getWorkflowInstanceId().toString()).singleValue();
              result = workflowInstance != null ? "true" : "false";
            } catch (DataSetException e) {
              throw new RuntimeException(e);
            }
          }

          return result;
        }
      });
      response.addCalculatedField("actions", new AbstractActionCalcField() {

        @Override
        protected List<String> getActions(Object record) throws ConfigurationException {

          PedidoCreditacao pedidoCreditacao = (PedidoCreditacao) record;
          List<String> list = new ArrayList<String>();

          try {
            CursoInstituic cursoInstituic = getCursoCSE();
            boolean canCreatePedidos = cursoInstituic != null;
            // The detail opens read-only only once the workflow reaches a final state, while UC
            // creation is disabled when the course has no CSE counterpart; both flags are passed
            // as text to the page's openDetalhePedido.
            boolean readonly = pedidoCreditacao.getWorkflowInstanceId() != null && getWorkflowInstance(pedidoCreditacao).isFinal();

            String message = readonly ? messages.get("verUcsAssociadas") : messages.get("associarUCs");

            list.add("<a href=\"javascript:openDetalhePedido(" + pedidoCreditacao.getId() + ",'" + readonly + "','" + !canCreatePedidos + "');\"><b>" + message + "</b></a>");

            return list;
          } catch (DataSetException e) {
            throw new RuntimeException(e);
          } catch (WorkflowException e) {
            throw new RuntimeException(e);
          }

        }

      }, true);

      response.addJoin(PedidoCreditacao.FK().tableLectivo(), JoinType.NORMAL);
      response.addJoin(PedidoCreditacao.FK().candidatos(), JoinType.NORMAL);
      response.addJoin(PedidoCreditacao.FK().candidatos().individuo(), JoinType.NORMAL);
      response.addJoin(PedidoCreditacao.FK().tipoPedidoCreditacao(), JoinType.NORMAL);
      response.addFilter(new Filter(PedidoCreditacao.FK().candidatos().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato));
      response.addFilter(new Filter(PedidoCreditacao.FK().candidatos().id().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
      response.addDefaultSort(new Sort(SortMode.DESCENDING, "id"));
      response.setHandleRESTActions(true, true, false, true, null);

      if (context.getRequest().getRestAction() == RESTAction.POST) {
        Map<String, String> attrs = response.getBeanAttributesFromJSONRequestBody(context);

        String tipoPedidoCreditacaoId = attrs.get("tipoPedidoCreditacao.id");

        Candidatos candidato = (Candidatos) Candidatos.getDataSetInstance().query().addJoin(Candidatos.FK().individuo(), JoinType.NORMAL)
            .equals(Candidatos.FK().id().CODECANDIDATO(), codeCandidato).equals(Candidatos.FK().id().CODELECTIVO(), filtroanolectivo).singleValue();

        // Nothing is created unless a type was chosen and the candidate exists for this year;
        // otherwise the client receives the "erroCriacaoPedido" message.
        if (StringUtils.isNotBlank(tipoPedidoCreditacaoId) && candidato != null) {
          PedidoCreditacao pedidoCreditacao = new PedidoCreditacao();
          pedidoCreditacao.setDataPedido(new Timestamp(new Date().getTime()));
          pedidoCreditacao.setCandidatosProxyFromId(new CandidatosId(filtroanolectivo, Long.valueOf(Long.parseLong(codeCandidato))));
          pedidoCreditacao.setTableLectivoProxyFromId(filtroanolectivo);
          pedidoCreditacao.setValor(new BigDecimal(0));

          pedidoCreditacao.setIndividuoInstanceFromId(candidato.getIndividuoId());

          pedidoCreditacao.setTipoPedidoCreditacaoProxyFromId(Long.valueOf(tipoPedidoCreditacaoId));
          pedidoCreditacao = PedidoCreditacao.getDataSetInstance().insert(pedidoCreditacao);

          // Each request receives one item whose type is looked up by name, starts approved at
          // zero value and is described by the request type's description; adicionarUcsPedido and
          // the UC grids rely on this first item.
          TipoPedidoCredItem tipoPedidoCredItem = TipoPedidoCredItem.getDataSetInstance().query().like("nome", "Candidatos").singleValue();
          PedidoCredItem pedidoCredItem = new PedidoCredItem();
          pedidoCredItem.setPedidoCreditacao(pedidoCreditacao);
          pedidoCredItem.setTipoPedidoCredItem(tipoPedidoCredItem);
          pedidoCredItem.setEstado(EstadoItemsPedidoCreditacao.APROVADO.getId().toString());
          pedidoCredItem.setDescricao(HibernateUtil.<TipoPedidoCreditacao> getOrLazyLoad(pedidoCreditacao.getTipoPedidoCreditacao()).getDescricao());
          pedidoCredItem.setValorUnitario(new BigDecimal(0));

          PedidoCredItem.getDataSetInstance().insert(pedidoCredItem);

          // The created request is read back through the grid executor, so the response has the
          // same shape as a listed row.
          response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().get(pedidoCreditacao.getId().toString()).getData()));
        } else {
          response.setActionResponse(new RESTfullResponse(messages.get("erroCriacaoPedido"), false, null));
        }
      }

      return response;
    }

    return null;
  }

  public Boolean getPermiteSeriacaoManual() throws DataSetException {

    // Manual seriation needs the regime flag "S" and excludes courses that rank by order of
    // application.
    return (this.getRegimeCandidatura().getPermiteSeriaMan().equals("S") && !getSeriacaoOrdemCandidatura());
  }
  
  /**
   * Access rule shared by the four permission getters: "I" denies everyone and "T" allows both
   * profiles. Any other value must equal the user's profile letter, "J" for teachers and "F" for
   * others, and a teacher additionally needs getJuriPodeAlterarDados.
   */
  public Boolean getPodeConsultarResultadoSeriacao() throws Exception {
    Boolean result = false;

    String config = CSSConfigurationAcessos.getInstance().getAcessoResultadoSeriacao();
    if (!"I".equals(config)) {
      String perfil = "F";
      if (getIsUserDocente()) {
        perfil = "J";
      }
      result = "T".equals(config) || (perfil.equals(config));
      if (result && "J".equals(perfil)) {
        result = getJuriPodeAlterarDados();
      }
    }

    return result;
  }

  public Boolean getPodeFecharAvaliacao() throws Exception {

    Boolean result = false;

    // Closing is offered only when a closing situation is configured, then the shared access rule
    // applies.
    if (CSSConfiguration.getInstance().getSituacaoFecharAvaliacao() != null) {
      String config = CSSConfigurationAcessos.getInstance().getAcessoFechoAvaliacaoCandidato();

      if (!"I".equals(config)) {
        String perfil = "F";
        if (getIsUserDocente()) {
          perfil = "J";
        }

        result = "T".equals(config) || (perfil.equals(config));

        if (result && "J".equals(perfil)) {
          result = getJuriPodeAlterarDados();
        }
      }
    }

    return result;
  }

  public Boolean getPodeReporSeriacao() throws Exception {

    Boolean result = false;

    // Reset is offered only when a situation to restore is configured, then the shared access rule
    // applies.
    if (CSSConfiguration.getInstance().getSituacaoARepor() != null) {

      String config = CSSConfigurationAcessos.getInstance().getAcessoReposicaoProcessoSeriacao();

      if (!"I".equals(config)) {
        String perfil = "F";
        if (getIsUserDocente()) {
          perfil = "J";
        }

        result = "T".equals(config) || (perfil.equals(config));

        if (result && "J".equals(perfil)) {
          result = getJuriPodeAlterarDados();
        }
      }
    }

    return result;
  }

  public Boolean getPodeSeriar() throws Exception {

    Boolean result = false;

    // Same rule, read from the seriation process access setting.
    String config = CSSConfigurationAcessos.getInstance().getAcessoProcessoSeriacao();

    if (!"I".equals(config)) {
      String perfil = "F";
      if (getIsUserDocente()) {
        perfil = "J";
      }

      result = "T".equals(config) || (perfil.equals(config));

      if (result && "J".equals(perfil)) {
        result = getJuriPodeAlterarDados();
      }
    }

    return result;
  }

  /**
   * Carrega o regime de candidatura
   * 
   * @throws DataSetException
   */
  protected TableRegCand getRegimeCandidatura() throws DataSetException {

    // Loaded once per instance from the regime filter.
    if (regCand == null)
      regCand = (TableRegCand) alratro.getCSS().getTableRegCandDataSet().query().equals("codeRegCand", filtroregcandidatura.toString()).singleValue();
    return regCand;
  }

  @OnAJAX("regimesCandidatura")
  public JSONResponseDataSetGrid<TableRegCand> getRegimesCandidatura() throws Exception {

    // Public, active regimes; teachers only get regimes in which they sit on the jury of this
    // course in this year.
    JSONResponseDataSetGrid<TableRegCand> response = new JSONResponseDataSetGrid<TableRegCand>(alratro.getCSS().getTableRegCandDataSet());
    response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
    response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));
    if (this.getIsUserDocente()) {
      response.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
      response.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
      response.addFilter(new Filter(TableRegCand.FK().jurisCursoses().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
    }
    response.sortBy("codeRegCand");

    return response;
  }

  /**
   * Produces the seriation PDF from the configured template. The report receives the candidate SQL
   * (without grades) as its "query" parameter and fills from the session's JDBC connection. When
   * gravarresultado is "S" or the configuration says "A", the PDF is also stored in the
   * repository, linked to the filters and authorized for this session. The transaction is begun
   * and committed unconditionally around this work.
   */
  @OnDocument("resultadoSeriacao")
  public IDocumentResponse getResultadoSeriacao() throws Exception {

    DocumentResponseReportImpl documentResponse = new DocumentResponseReportImpl("ResultadoSeriacao", ReportExportFormat.PDF);
    Map<String, Object> props = new HashMap<String, Object>();

    documentResponse.getReport().setTemplatePath(CSSConfiguration.getInstance().getResultadoSeriacaoPDFTemplate());
    documentResponse.getReport().compileReport();

    DIFReportJasperImpl jasperImpl = (DIFReportJasperImpl) documentResponse.getReport();

    alratro.getSession().beginTransaction();

    StringBuffer sql = getCandidatosSQL(false);

    String query = sql.toString();

    // Wraps the SQL in a SELECT DISTINCT so that identical rows appear once in the report.
    query = "select distinct * from (" + sql + ") ";

    props.put("query", query);

    // definição dos vários parâmetros
    props.put("descRegimeCandidatura", getRegimeCandidatura().getDescRegCand());
    props.put("descAnoLetivo", this.getDescFiltroAnoLectivo());
    props.put("descInstituicao", this.getDescFiltroInstituicao());

    if (this.filtrocurso != null) {
      // Loads the course so getDescFiltroCurso can describe it; the edition description is
      // appended when an edition filter is set.
      this.curso = (CursoCand) alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString()).singleValue();
      String descCurso = this.getDescFiltroCurso();
      if (this.filtroedicao != null) {
        descCurso += " | " + this.getDescFiltroEdicao();

      }
      props.put("descCurso", descCurso);

    }

    /*** preparar o report ***/
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    documentResponse.getReport().setParameters(props);

    documentResponse.getReport().fillReportFromConnection(alratro.getSession().connection());
    documentResponse.getReport().generateReport(alratro.getSession().connection(), outputStream);

    if ("S".equals(gravarresultado) || "A".equals(getGuardarResultadoSeriacao())) {
      IDocumentRepositoryManager repositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);

      DocumentRepositoryEntry document = new DocumentRepositoryEntry();

      // Setup document
      document.setBytes(outputStream.toByteArray());
      document.setMimeType(ReportExportFormat.PDF.toString());
      document.setCreationDate(Calendar.getInstance().getTime());
      document.setCreatorID("NETPA " + context.getSession().getUser().getID());
      document.setDescription("Resultado do processo de seriação para o ano letivo '" + this.getDescFiltroAnoLectivo() + "', regime de candidatura '" + getRegimeCandidatura().getDescRegCand() + "', curso '" + this.getDescFiltroCurso() + "' e instituição '" + this.getDescFiltroInstituicao() + "'");
      document.setFileName("resultadoSeriacao" + documentResponse.getReport().getExportFormat().getFileExtension());
      document.setName("resultadoSeriacao" + documentResponse.getReport().getExportFormat().getFileExtension());

      // Add document
      document = repositoryManager.addDocument(document, context);
      ResultadoSeriacao res = new ResultadoSeriacao();
      res.setTableLectivoInstanceFromId(filtroanolectivo);
      res.setTableRegCandInstanceFromId(filtroregcandidatura);

      // The course-institution key is "course:institution".
      CursoInstituic curso = (CursoInstituic) alratro.getCSS().getCursoInstituicDataSet().get(filtrocurso + ":" + filtroinstituicao);

      res.setCursoInstituic(curso);

      res.setCursoCandEdicaoInstanceFromId(filtroedicao);
      res.setIdDocumento(document.getId());
      alratro.getCSS().getResultadoSeriacaoDataSet().insert(res);
      // Lets the current user download the stored PDF straight away; execute() authorizes earlier
      // ones on the next visit.
      this.getDocumentRepository().authorizeDocumentForCurrentSession(context.getSession(), document.getId());
    }
    alratro.getSession().getTransaction().commit();

    gravarresultado = "N";

    return documentResponse;

  }

  @OnAJAX("resultados")
  public IJSONResponse getResultadosSeriacao() {

    JSONResponseDataSetGrid<ResultadoSeriacao> response = new JSONResponseDataSetGrid<ResultadoSeriacao>(ResultadoSeriacao.getDataSetInstance());

    response.addFields(ResultadoSeriacao.Fields.values());
    response.addField(ResultadoSeriacao.FK().tableLectivo().CODELECTIVO());
    response.addField(ResultadoSeriacao.FK().tableRegCand().CODEREGCAND());
    response.addField(ResultadoSeriacao.FK().tableRegCand().DESCREGCAND());
    response.addField(ResultadoSeriacao.FK().cursoInstituic().id().CODEINSTITUIC());
    response.addField(ResultadoSeriacao.FK().cursoInstituic().tableInstituic().DESCINSTITUIC());
    response.addField(ResultadoSeriacao.FK().cursoInstituic().id().CODECURSO());
    response.addField(ResultadoSeriacao.FK().cursoInstituic().cursoCand().NAMECURSO());
    response.addField(ResultadoSeriacao.FK().tableLectivo().CODELECTIVO());

    // Each filter applies only when set; -1 counts as "no filter" for regime, institution, course
    // and edition.
    if (filtroanolectivo != null) {
      response.addFilter(new Filter(ResultadoSeriacao.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
    }
    if (filtroregcandidatura != null && filtroregcandidatura != -1L) {
      response.addFilter(new Filter(ResultadoSeriacao.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroregcandidatura.toString()));
    }
    if (filtroinstituicao != null && filtroinstituicao != -1L) {
      response.addFilter(new Filter(ResultadoSeriacao.FK().cursoInstituic().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
    }
    if (filtrocurso != null && filtrocurso != -1L) {
      response.addFilter(new Filter(ResultadoSeriacao.FK().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
    }
    if (filtroedicao != null && filtroedicao != -1L) {
      response.addFilter(new Filter(ResultadoSeriacao.FK().cursoCandEdicao().ID(), FilterType.EQUALS, filtroedicao.toString()));
    }
    response.addDefaultSort(new Sort(SortMode.DESCENDING, "data"));

    return response;
  }

  /**
   * True when the course ranks by order of application. For a UCI course the flag is read from its
   * parent course, and a missing flag counts as "N".
   */
  public Boolean getSeriacaoOrdemCandidatura() {
    
    String cursoSeriacaoAutomatica = "N";
    
    if (filtrocurso != null) {
      CursoCand cursoCand = CursoCand.getInstance(filtrocurso);
      if (cursoCand != null) {
        if ("S".equals(cursoCand.getUci())) {
          CursoCand cursoPai = CursoCand.getInstance(cursoCand.getCursoCand().getCodeCurso());
          cursoSeriacaoAutomatica = cursoPai.getSeriacaoOrdemCand() != null ? cursoPai.getSeriacaoOrdemCand() : "N";
        } else { 
          cursoSeriacaoAutomatica = cursoCand.getSeriacaoOrdemCand() != null ? cursoCand.getSeriacaoOrdemCand() : "N"; 
        } 
      }
    }
    
    return cursoSeriacaoAutomatica.equals("S");
  }
  
  /**
   * Label of the active mode, in the same precedence as the workers: order of application, then
   * manual, then automatic.
   */
  public String getTipoOrdemSeriacao() throws DataSetException {
    if (getSeriacaoOrdemCandidatura()) {
      return  messages.get("sericaoOrdemCand");
    } else if ("S".equals(this.getRegimeCandidatura().getPermiteSeriaMan())) {
      return  messages.get("sericaoManual");
    } else {
      return  messages.get("sericaoAutomatica");
    }
  }

  @OnAJAX("tiposPedido")
  public IJSONResponse getTiposPedido() throws DataSetException {

    JSONResponseDataSetGrid<TipoPedidoCreditacao> response = new JSONResponseDataSetGrid<TipoPedidoCreditacao>(TipoPedidoCreditacao.getDataSetInstance());

    response.addField("id");
    response.addField("nome");
    response.addField("descricao");
    response.addField("valor");

    response.addCalculatedField("desc", new AbstractCalcField() {

      @Override
      public String getOrderByField() {

        return null;
      }

      @Override
      public String getValue(Object record, String calcFieldID) {

        TipoPedidoCreditacao tipoPedidoCreditacao = (TipoPedidoCreditacao) record;

        String language = context.getLanguage();
        boolean languageIsPortuguese = language.equals("pt");

        // Shows the type name in bold above its description.
        String desc = "<b>" + tipoPedidoCreditacao.getNome() + "</b>" + "<br/>" + tipoPedidoCreditacao.getDescricao();
        return desc;
      }
    });

    response.addFilter(new Filter("ativo", FilterType.EQUALS, "S"));
    response.setHandleRESTActions(true, false, false, false);

    return response;
  }

  /**
   * Lists the candidate's priorities in UCI courses, or returns null without a year and candidate
   * filter. A PUT handles "MARCAR.APTO" (clears situation and observations), "MARCAR.NAO.APTO"
   * (sets situation 3) and observation edits, then returns the reloaded row.
   */
  @OnAJAX("uci")
  public IJSONResponseGrid getUCI() throws Exception {

    if (StringUtils.isNotBlank(filtroanolectivo) && filtrocandidato != null) {
      JSONResponseDataSetGrid<Prioridade> response = new JSONResponseDataSetGrid<Prioridade>(Prioridade.getDataSetInstance());
      response.setFields(Prioridade.Fields.values());
      response.addField(Prioridade.FK().cursoInstituic().cursoCand().NAMECURSO(), JoinType.NORMAL);
      response.addField(Prioridade.FK().tableSituacao().DESCSITUACAO());
      response.addField(Prioridade.FK().tableSituacao().CODESITUACAO(), JoinType.LEFT_OUTER_JOIN);
      response.addField(Prioridade.FK().tableSituacao().DESCSITUACAO());
      response.addField(Prioridade.FK().OBSERVACOES());

      response.addJoin(Prioridade.FK().candidatos(), JoinType.NORMAL);
      response.addJoin(Prioridade.FK().candidatos().tableSituacao(), JoinType.NORMAL);

      response.addFilter(new Filter(Prioridade.FK().id().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
      response.addFilter(new Filter(Prioridade.FK().id().CODECANDIDATO(), FilterType.EQUALS, StringUtils.toStringOrNull(filtrocandidato)));
      response.addFilter(new Filter(Prioridade.FK().cursoInstituic().cursoCand().UCI(), FilterType.EQUALS, "S"));
      response.addDefaultSort(new Sort(SortMode.ASCENDING, Prioridade.FK().cursoInstituic().cursoCand().NAMECURSO()));
      response.addCalculatedField("situacaoCalc", new SituacaoUCICalc(messages));
      response.addCalculatedField("accoesCalc", new AccoesAvaliacaoCalc(messages, alratro, filtrocurso, filtroinstituicao, getJuriPodeAlterarDados(), getIsUserDocente(), getDescSituacaoARepor(), getDescSituacaoFechoAvaliacao(), false, getMediaPorCursos(), getJuriPodeCriarPedidoCreditacaoCandidato(), getCursoCSE() != null));

      /*
       * Manage data update
       */
      if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
        String idAlterar = (String) response.getBeanAttributesFromJSONRequestBody(context).get("id");
        Prioridade prioridade = response.getDataSet().get(idAlterar);

        for (String updatedAttribute : response.getBeanAttributesFromJSONRequestBody(context).keySet()) {
          String value = response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
          boolean valueIsYes = "S".equals(value);
          if (updatedAttribute.equals("MARCAR.APTO") && valueIsYes) {
            prioridade.setTableSituacao(null);
            prioridade.setObservacoes(null);
            Prioridade.getDataSetInstance().update(prioridade);
          }

          if (updatedAttribute.equals("MARCAR.NAO.APTO") && valueIsYes) {
            prioridade.setTableSituacaoProxyFromId(3L);
            Prioridade.getDataSetInstance().update(prioridade);
          }

          if (updatedAttribute.equalsIgnoreCase("OBSERVACOES")) {
            prioridade.setObservacoes(value);
            Prioridade.getDataSetInstance().update(prioridade);
          }
        }
        response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(idAlterar)));
      }

      return response;
    }

    return null;
  }

  /**
   * Lists plan UCs that can be attached to the current request, or null without a request or a CSE
   * course. The first SELECT gives normal UCs; the UNION gives options and modules of 'O'/'M'
   * groups with ID_UCS "code|parent|group", the format adicionarUcsPedido parses. UCs already
   * attached to the request are filtered out.
   */
  @OnAJAX("ucs")
  public IJSONResponse getUCs() throws HibernateException, DataSetException {

    PedidoCreditacao pedidoCreditacao = getPedidoCreditacao();

    if (pedidoCreditacao != null) {

      CursoInstituic cursoInstituic = getCursoCSE();
      if (cursoInstituic != null) {
        Long codeCurso = cursoInstituic.getCursos().getCodeCurso();
        Long codePlano = cursoInstituic.getCodePlano();
        Long codeRamo = cursoInstituic.getCodeRamo();

        String anoLetivo = filtroanolectivo;

        StringBuffer sql = new StringBuffer();

        // A structure filter wraps the whole union in an outer query, so it applies to both parts.
        if (StringUtils.isNotBlank(tipoEstrutura)) {
          sql.append("SELECT * FROM (\n");
        }

        sql.append("SELECT PD.CD_DISCIP ||'' ID_UCS,\n");
        sql.append("       PD.CD_DISCIP, MANU_CSE.DEVOLVE_DS_DISCIP(PD.CD_DISCIP) DS_DISCIP,\n");
        sql.append("       NULL CD_DIS_MAE, NULL DS_DISCIP_MAE,\n");
        sql.append("       NULL CD_GRUPO, PD.ESTRUTURA_DISCIP,\n");
        sql.append("       PD.NR_CRE_EUR ECTS_DIS, PA.CD_A_S_CUR CD_A_S_CUR_DIS,\n");
        sql.append("       PA.CD_DURACAO CD_DURACAO_DIS,\n");
        sql.append("       CALC.DEVOLVE_DS_PERIODO(PA.CD_DURACAO) DS_DURACAO_PD\n");
        sql.append("FROM   PLANDISC PD, PLANDISC_ATRIB PA\n");
        sql.append("WHERE  PD.CD_CURSO  = PA.CD_CURSO\n");
        sql.append("AND    PD.CD_PLANO  = PA.CD_PLANO\n");
        sql.append("AND    PD.CD_RAMO   = PA.CD_RAMO\n");
        sql.append("AND    PD.CD_DISCIP = PA.CD_DISCIP\n");
        sql.append("AND    PD.CD_ACTIVA = 'S'\n");
        sql.append("AND    PD.PUBLICO   = 'S'\n");
        sql.append("AND    PD.CD_CURSO  = " + codeCurso + "\n");
        sql.append("AND    PD.CD_RAMO IN (0," + codeRamo + ")\n");
        sql.append("AND    PD.CD_PLANO  = " + codePlano + "\n");
        sql.append("AND    PD.ESTRUTURA_DISCIP NOT IN ('M','O') \n");
        sql.append("UNION\n");
        sql.append("SELECT O.CD_DISCIP ||'|'|| PD.CD_DISCIP ||'|'|| PD.CD_GRUPO ID_UCS,\n");
        sql.append("       O.CD_DISCIP, MANU_CSE.DEVOLVE_DS_DISCIP(O.CD_DISCIP) DS_DISCIP,\n");
        sql.append("       PD.CD_DISCIP CD_DIS_MAE, MANU_CSE.DEVOLVE_DS_DISCIP(PD.CD_DISCIP) DS_DISCIP_MAE,\n");
        sql.append("       PD.CD_GRUPO, PD.ESTRUTURA_DISCIP,\n");
        sql.append("       NVL(O.NR_CRE_EUR, PD.NR_CRE_EUR) ECTS_DIS, PA.CD_A_S_CUR CD_A_S_CUR_DIS,\n");
        sql.append("       O.CD_DURACAO CD_DURACAO_DIS,\n");
        sql.append("       CALC.DEVOLVE_DS_PERIODO(PA.CD_DURACAO) DS_DURACAO_PD\n");
        sql.append("FROM   PLANDISC PD, PLANDISC_ATRIB PA, DISOPCAO O, TBGRUPOS G\n");
        sql.append("WHERE  PD.CD_CURSO  = PA.CD_CURSO\n");
        sql.append("AND    PD.CD_PLANO  = PA.CD_PLANO\n");
        sql.append("AND    PD.CD_RAMO   = PA.CD_RAMO\n");
        sql.append("AND    PD.CD_DISCIP = PA.CD_DISCIP\n");
        sql.append("AND    PD.CD_ACTIVA = 'S'\n");
        sql.append("AND    PD.PUBLICO   = 'S'\n");
        sql.append("AND    PD.CD_RAMO IN (0," + codeRamo + ")\n");
        sql.append("AND    PD.CD_CURSO  = " + codeCurso + "\n");
        sql.append("AND    PD.CD_PLANO  = " + codePlano + "\n");
        sql.append("AND    PD.CD_GRUPO  = O.CD_GRUPO\n");
        sql.append("AND    PD.CD_GRUPO  = G.CD_GRUPO\n");
        sql.append("AND    O.CD_ACTIVA  = 'S'\n");
        sql.append("AND    O.PUBLICO    = 'S'\n");
        sql.append("AND    G.TIPO_GRUPO IN ('O','M')\n");

        if (StringUtils.isNotBlank(tipoEstrutura)) {
          sql.append(") WHERE ESTRUTURA_DISCIP = '" + escapeSQL(tipoEstrutura) + "'\n");
        }

        SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);

        ListDataSet<GenericBeanAttributes> cdDiscipList = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID_UCS", ds.query().asList(), ds.getAttributesDefinition());

        JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(cdDiscipList);
        String[] fields = new String[] { "ID_UCS", "CD_DISCIP", "DS_DISCIP", "ECTS_DIS", "ESTRUTURA_DISCIP", "CD_DIS_MAE", "DS_DISCIP_MAE", "CD_GRUPO", "CD_DURACAO_DIS", "CD_A_S_CUR_DIS", "DS_DURACAO_PD" };
        response.setFields(fields);

        response.addCalculatedField("tipo", new AbstractCalcField() {

          @Override
          public String getOrderByField() {

            return null;
          }

          @Override
          public String getValue(Object record, String calcFieldID) throws ConfigurationException {

            GenericBeanAttributes beans = (GenericBeanAttributes) record;
            Object estrutura = beans.getAttribute("ESTRUTURA_DISCIP");

            // "O" is shown as optional, "M" as modular, and any other code as normal.
            switch (estrutura.toString()) {
            case "O":
              return messages.get("opcional");
            case "M":
              return messages.get("modular");
            default:
              return messages.get("normal");
            }
          }
        });

        List<PedidoCredItemUc> associacoesUC = PedidoCredItemUc.getDataSetInstance().query().addJoin(PedidoCredItemUc.FK().pedidoCredItem(), JoinType.NORMAL).addJoin(PedidoCredItemUc.FK().pedidoCredItem().pedidoCreditacao(), JoinType.NORMAL)
            .addJoin(PedidoCredItemUc.FK().tableDiscipByCdDiscip(), JoinType.LEFT_OUTER_JOIN).addFilter(new Filter(PedidoCredItemUc.FK().pedidoCredItem().pedidoCreditacao().ID(), FilterType.EQUALS, pedidoCreditacao.getId().toString())).asList();

        ArrayList<Long> auxlist = new ArrayList<Long>();

        for (PedidoCredItemUc associacao : associacoesUC) {
          if (associacao.getTableDiscipByCdDiscip() != null)
            auxlist.add(associacao.getTableDiscipByCdDiscip().getCodeDiscip());
        }

        // Discipline codes already on the request, for example [101, 205], become the list
        // "101,205" excluded with NOT IN.
        response.addFilter(new Filter("CD_DISCIP", FilterType.NOT_IN, CollectionUtils.listToCommaSeparatedString(auxlist)));

        return response;
      }
    }

    return null;
  }

  /**
   * Destination UCs of the request's first item. readonlyCalc is true when the item type waives
   * the grade or the request asks for a read-only column, and deleteReadonlyColumn carries
   * getCanEdit for each row.
   */
  @OnAJAX("ucsItem")
  public IJSONResponse getUCsItem() throws WorkflowException, DataSetException, MissingContextException, FlowException, RuleGroupException {

    JSONResponseDataSetGrid<PedidoCredItemUc> response = null;

    if (pedidoId != null) {

      response = getUCsItemCommon();
      pedido = getPedidoCreditacao();
      String pedidoCredItemId = pedido.getPedidoCredItems().iterator().next().getId().toString();

      if (StringUtils.isNotBlank(pedidoCredItemId)) {

        response.addFilter(new Filter(PedidoCredItemUc.FK().pedidoCredItem().ID(), FilterType.EQUALS, pedidoCredItemId));

        response.addCalculatedField("readonlyCalc", new AbstractCalcField() {

          @Override
          public String getOrderByField() {

            return null;
          }

          @Override
          public String getValue(Object record, String calcFieldID) {

            PedidoCredItem itemPedido = PedidoCredItem.getInstance(Long.valueOf(pedidoCredItemId));
            TipoPedidoCredItem tipoPedidoCreditacao = HibernateUtil.<TipoPedidoCredItem> getOrLazyLoad(itemPedido.getTipoPedidoCredItem());
            return Boolean.toString("S".equals(tipoPedidoCreditacao.getDispensaNota()) || Boolean.parseBoolean((context.getRequest().getParameter("readonlyColumn") != null ? context.getRequest().getParameter("readonlyColumn").toString() : "false")));
          }
        });

        response.addCalculatedField("deleteReadonlyColumn", new AbstractCalcField() {

          @Override
          public String getOrderByField() {

            return null;
          }

          @Override
          public String getValue(Object record, String calcFieldID) {

            try {
              return Boolean.toString(getCanEdit());
            } catch (DataSetException | ConfigurationException | WorkflowException e) {
              throw new RuntimeException(e);
            }

          }
        }, true);
      }
    }

    return response;
  }

  private JSONResponseDataSetGrid<PedidoCredItemUc> getUCsItemCommon() {

    JSONResponseDataSetGrid<PedidoCredItemUc> response = null;

    // Shared base grid for a request's destination UCs: fields, outer joins for discipline, type
    // and qualitative grade, the "[code] description" label, and the filter on pedidoId.
    if (pedidoId != null) {
      response = new JSONResponseDataSetGrid<PedidoCredItemUc>(PedidoCredItemUc.getDataSetInstance());

      response.setFields(PedidoCredItemUc.Fields.values());

      response.addField(PedidoCredItemUc.FK().tableDiscipByCdDiscip().CODEDISCIP());
      response.addField(PedidoCredItemUc.FK().tableDiscipByCdDiscip().DESCDISCIP());
      response.addField(PedidoCredItemUc.FK().tableTipdis().CODETIPDIS());
      response.addField(PedidoCredItemUc.FK().tableTipdis().DESCTIPDIS());
      response.addField(PedidoCredItemUc.FK().tableQualita().CODEQUALITA());

      response.addJoin(PedidoCredItemUc.FK().tableDiscipByCdDiscip(), JoinType.LEFT_OUTER_JOIN);
      response.addJoin(PedidoCredItemUc.FK().tableQualita(), JoinType.LEFT_OUTER_JOIN);
      response.addJoin(PedidoCredItemUc.FK().tableTipdis(), JoinType.LEFT_OUTER_JOIN);

      response.addCalculatedField("descDiscip", new AbstractCalcField() {

        @Override
        public String getOrderByField() {

          return null;
        }

        @Override
        public String getValue(Object record, String calcFieldID) {

          PedidoCredItemUc pedidoCredItemUc = (PedidoCredItemUc) record;
          TableDiscip tableDiscip = pedidoCredItemUc.getTableDiscipByCdDiscip();

          return "[" + tableDiscip.getCodeDiscip() + "] " + tableDiscip.getDescDiscip();
        }
      });

      response.addFilter(new Filter(PedidoCredItemUc.FK().pedidoCredItem().pedidoCreditacao().ID(), FilterType.EQUALS, pedidoId.toString()));
      response.addDefaultSort(new Sort(SortMode.ASCENDING, PedidoCredItemUc.FK().tableDiscipByCdDiscip().CODEDISCIP()));
      response.setHandleRESTActions(true, true, true, true, null);
    }
    return response;
  }

  /**
   * Origin UCs of the request's first item; new records default to that item. On a POST with the
   * per-item limit active, if origins already exist and the item has more than one destination,
   * the response is replaced by the "limiteExcedido" error.
   */
  @OnAJAX("ucsOrigem")
  public IJSONResponse getUCsOrigem() throws WorkflowException, DataSetException, MissingContextException, FlowException, RuleGroupException, ConfigurationException {

    JSONResponseDataSetGrid<PedidoCredItemUcOrigem> response = null;

    if (pedidoId != null) {

      response = getUCsOrigemCommon();
      pedido = getPedidoCreditacao();
      String pedidoCredItemId = pedido.getPedidoCredItems().iterator().next().getId().toString();

      if (StringUtils.isNotBlank(pedidoCredItemId)) {

        response.addDefaultValueForNewRecords(PedidoCredItemUcOrigem.FK().pedidoCredItem().ID(), pedidoCredItemId);
        response.addFilter(new Filter(PedidoCredItemUcOrigem.FK().pedidoCredItem().ID(), FilterType.EQUALS, pedidoCredItemId));

        if (context.getRequest().getRestAction() == RESTAction.POST && DeGreeCreditacaoUCAlunosConfiguration.getInstance().getLimiteNrUCsItem()) {
          ALRATROFactory.openTransaction(null);

          if (response.getRESTfulExecutor().getQuery().asList().size() > 0) {
            List<PedidoCredItemUc> ucsDestino = PedidoCredItemUc.getDataSetInstance().query().equals(PedidoCredItemUc.FK().pedidoCredItem().ID(), pedidoCredItemId).asList();
            if (ucsDestino.size() > 1) {
              response.setActionResponse(new RESTfullResponse(messages.get("limiteExcedido"), false, null));
            }
          }
        }
      }

    }

    return response;
  }

  private JSONResponseDataSetGrid<PedidoCredItemUcOrigem> getUCsOrigemCommon() {

    // Shared base grid for origin UCs, filtered by pedidoId; readonlyCalc echoes the request's
    // readonlyColumn parameter, defaulting to "false".
    JSONResponseDataSetGrid<PedidoCredItemUcOrigem> response = null;

    if (pedidoId != null) {
      response = new JSONResponseDataSetGrid<PedidoCredItemUcOrigem>(PedidoCredItemUcOrigem.getDataSetInstance());
      response.setFields(PedidoCredItemUcOrigem.Fields.values());

      response.addField(PedidoCredItemUcOrigem.FK().pedidoCredItem().ID(), JoinType.LEFT_OUTER_JOIN);
      response.addField(PedidoCredItemUcOrigem.FK().pedidoCredItem().pedidoCreditacao().ID(), JoinType.LEFT_OUTER_JOIN);
      response.addCalculatedField("readonlyCalc", new AbstractCalcField() {

        @Override
        public String getOrderByField() {

          return null;
        }

        @Override
        public String getValue(Object record, String calcFieldID) {

          return (context.getRequest().getParameter("readonlyColumn") != null ? context.getRequest().getParameter("readonlyColumn").toString() : "false");
        }
      }, true);

      response.addFilter(new Filter(PedidoCredItemUcOrigem.FK().pedidoCredItem().pedidoCreditacao().ID(), FilterType.EQUALS, pedidoId.toString()));
      response.addDefaultSort(new Sort(SortMode.ASCENDING, "id"));
      response.setHandleRESTActions(true, true, true, true, null);
    }
    return response;
  }

  /**
   * Computes once the vacancy summary from contingents that count towards vacancies for year,
   * institution, course, regime and optional edition. Contingents of 20 places with 15 filled and
   * 5 with 5 give 25 available and 20 filled; the minimum grade is the loaded course's index.
   */
  public DadosCurso getVagasCurso() throws DataSetException {

    if (vagas == null) {
      Query<ContigCurso> queryContig = alratro.getCSS().getContigCursoDataSet().query();
      queryContig.addFilter(new Filter(ContigCurso.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
      queryContig.addFilter(new Filter(ContigCurso.FK().cursoInstituic().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
      queryContig.addFilter(new Filter(ContigCurso.FK().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
      if (filtroedicao != null)
        queryContig.addFilter(new Filter(ContigCurso.FK().cursoCandEdicao().ID(), FilterType.EQUALS, filtroedicao.toString()));
      queryContig.addFilter(new Filter(ContigCurso.FK().tableContigente().assocCtgRegCands().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroregcandidatura.toString()));
      queryContig.addFilter(new Filter("contaVaga", FilterType.EQUALS, "S"));

      Long vagasD = 0L;
      Long vagasO = 0L;

      for (ContigCurso contigente : queryContig.asList()) {
        vagasD += contigente.getNumberVagas();
        vagasO += contigente.getNumberVagOcup();
      }

      vagas = new DadosCurso();
      vagas.setNotaMinima(curso.getNumberIndice().toString());
      vagas.setVagasDisponiveis(vagasD.toString());
      vagas.setVagasOcupadas(vagasO.toString());

    }
    return vagas;
  }

  public WorkflowAPIInstance getWorkflowInstance(PedidoCreditacao pedidoCreditacao) throws DataSetException, WorkflowException, ConfigurationException {

    // Resolves the workflow instance by the request's stored id in the current context.
    return WorkflowManager.getInstance().getWorkflowInstance(pedidoCreditacao.getWorkflowInstanceId(), this.context);
  }

  public String getWorkflowState(PedidoCreditacao pedidoCreditacao) throws DataSetException, WorkflowException, ConfigurationException {

    // Keyword of the current state of the request's workflow.
    return WorkflowManager.getInstance().getWorkflowInstance(pedidoCreditacao.getWorkflowInstanceId(), this.context).getState().getStateRecord().getKeyword();
  }

  /**
   * Background counterpart of efetuarSeriacaoCandidatos that undoes the seriation. In manual mode
   * it reverts each placed, ranked candidate with the admission procedure in reverse mode, all
   * inside one transaction, so a failure rolls back every candidate. Otherwise it runs the
   * course-wide reversal procedure. The process is marked ended only when there were candidates to
   * process.
   */
  @OnAJAX("reverterSeriacaoCandidatos")
  public ServerProcessResult reverterSeriacaoCandidatos() throws HibernateException {

    final Map<String, Object> params = new HashMap<String, Object>();

    final GenericServerProcessWorker worker = GenericServerProcessWorker.getInstance(new IServerProcessExecutor() {

      @Override
      public void execute(GenericServerProcessWorker worker, Map<String, Object> params, String language) {

        try {
          
          Object objListCandidatos = context.getSession().getAttribute(CLASSIFICACOES_CANDIDATOS);

          Boolean temCandidatos = false;
          
          // Se a lista de candidatos estiver vazia fazer:
          if (objListCandidatos == null) {
            worker.setActionDescription(messages.get("warnNaoExistemCandidatosParaReverterSeriacao"));
            worker.setProcessFailed();
          } 
          
          @SuppressWarnings("unchecked")
          ListDataSet<GenericBeanAttributes> listOfCandidatos = (ListDataSet<GenericBeanAttributes>) objListCandidatos; 
        
          // Se a lista de candidatos estiver preenchida fazer:
          if (listOfCandidatos != null) {
            
            // Se o curso usar a Seriação Manual
            // Se a seriação automática (com base na ordem da candidatura) não estiver ativa
            if (getPermiteSeriacaoManual()) {
                            
              // Only candidates in the placed situation with a non-zero rank are reverted, in
              // ascending rank order.
              Query<GenericBeanAttributes> queryCandidatosColocadosComOrdemSeriacao = listOfCandidatos.query().addFilter(new Filter("CD_SITUACAO", FilterType.EQUALS, CandidaturaConstantes.CANDIDATURA_COLOCADO.toString())).addFilter(new Filter("ORDEM_SERIACAO", FilterType.NOT_EQUALS, "0")).sortBy("ORDEM_SERIACAO", SortMode.ASCENDING);
              Long candidatosColocadosComOrdemSeriacao = queryCandidatosColocadosComOrdemSeriacao.count();
            
              if (candidatosColocadosComOrdemSeriacao == 0) {
                worker.setActionDescription(messages.get("warnNaoExistemCandidatosParaReverterSeriacao"));
                worker.setProcessFailed();
              } else {
                temCandidatos = true;

                Session session = alratro.getCSS().getCandAlunosDataSet().getSession();
                Boolean wasActive = session.getTransaction().isActive();
                if (!wasActive)
                  session.beginTransaction();
                try {
                  
                  int processCounter = 0;
                  int total = Long.valueOf(candidatosColocadosComOrdemSeriacao).intValue();
      
                  worker.setTotal(total);
                  
                  List<GenericBeanAttributes> listCandidatosColocadosComOrdemSeriacao = queryCandidatosColocadosComOrdemSeriacao.asList();
                                  
                  for (GenericBeanAttributes genericBean : listCandidatosColocadosComOrdemSeriacao) {
                    
                    Long codeCandidato = new Long(genericBean.getAttributeAsString("CD_CANDIDATO"));

                    String codeLectivo = genericBean.getAttributeAsString("CD_LECTIVO");
                    String codeCurso = genericBean.getAttributeAsString("CD_CURSO");
                    String codeInstituicao = genericBean.getAttributeAsString("CD_INSTITUIC");
                    String edicaoId = genericBean.getAttributeAsString("EDICAO_ID");
                    
                    // The final true selects reversal of the admission.
                    CSSStoredProcedures.processarAdmissaoCandidato(alratro.getSession(), codeCandidato, codeLectivo, new Long(genericBean.getAttributeAsString("CD_REG_CAND")), new Long(codeInstituicao), new Long(codeCurso), new Long(edicaoId), true);
                    
                    processCounter++;
                    worker.setCurrent(processCounter);
                    worker.notify(messages.get("aProcessar"), processCounter, total);
                  }
                  if (!wasActive)
                    session.getTransaction().commit();
                }
                catch (Exception e) {
                  if (!wasActive)
                    session.getTransaction().rollback();
                  ErrorDescription desc = HibernateUtil.getMessage(e, context.getLanguage());
                  throw new Exception(desc.getMessage());
                }
              }
            } else {
              
              temCandidatos = true;

              worker.setTotal(1);
                                        
              Session session = alratro.getCSS().getCandAlunosDataSet().getSession();
              Boolean wasActive = session.getTransaction().isActive();
              if (!wasActive)
                session.beginTransaction();
              try {
              
                // Correr a stored procedure de reversão da seriação
                CSSStoredProcedures.processarReversaoSeriacao(alratro.getSession(), filtroanolectivo, filtroregcandidatura, filtroinstituicao, filtrocurso, filtroedicao);

                worker.setCurrent(1);
                if (!wasActive)
                  session.getTransaction().commit();
              }
              catch (Exception e) {
                if (!wasActive)
                  session.getTransaction().rollback();
                ErrorDescription desc = HibernateUtil.getMessage(e, context.getLanguage());
                throw new Exception(desc.getMessage());
              }
            }
            if (temCandidatos)
              worker.setProcessEnded();
          }
        }
        catch (Exception e) {
          worker.setActionDescription(e.getMessage());
          worker.setProcessFailed();
          e.printStackTrace();
        }
      }

    }, context.getSession(), EFETUAR_REVERTER_SERIACAO_CANDIDATOS, params, true);
    return worker.getResultAndCleanupAfterFinish();
  }

}
