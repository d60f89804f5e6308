/*
 * Runs a candidacy workflow stage where the applicant picks a candidacy type: personal ("P"),
 * personal with a paying entity ("PE"), or on behalf of an entity ("E"). For the last two types,
 * the applicant either picks an existing entity or fills in a new one. execute prepares defaults
 * and helper links for the page, getEntidades feeds the entity grid over AJAX, and
 * getOpcoesTipoCandidatura lists the three type options. On form submission, the validation method
 * adds or discards errors on the form-bound fields. The submit method then writes the type flags
 * and entity onto the candidacy, creating payer-entity requests through a lazily built flow
 * object.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.cxa.TableEstPedAssocEntd;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesFlow;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Stage bound to the JSP view; every form parameter below is linked to the same form,
 * escolhaTipoCandidaturaForm.
 */
@StageDefinition(name = "Escolha Tipo Candidatura e Entidade", service = "workflowcandidaturaservice", id = "EscolhaTipoCandidatura")
@View(target = "cssnet/EscolhaTipoCandidatura.jsp")
public class EscolhaTipoCandidatura extends AbstractCandidaturaWorkflowStage {

    public static final String CODIGO_POSTAL_DESCONHECIDO = "9999";

    /**
     * Compared against nacionalidadeEntidade during validation: only this value triggers the
     * postal-code and NIF checks for a new entity.
     */
    public static final Long    PAIS_PORTUGAL             = 1l;

    public static final String SUB_CODIGO_POSTAL_DESCONHECIDO = "900";

    /**
     * Postal code of the new entity's address; looked up together with subPostMoradaEntidade when
     * both are present.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "maxsize=4")
    protected Long codPostMoradaEntidade;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "maxsize=60")
    protected String contactoEntidade;

    /**
     * Start and end of the request period for a new entity; validation requires both or neither,
     * with start not after end.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Date dataFinal;

    /**
     * The EntidadeExistente variants carry the same period and percentage when an existing entity
     * is used, and are validated separately.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Date dataFinalEntidadeExistente;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Date dataInicial;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Date dataInicialEntidadeExistente;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "maxsize=50, email, required")
    protected String emailEntidade;

    /**
     * Id of an existing entity picked in the grid; when null and nomeEntidade is filled in, the
     * form is treated as describing a new entity.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Long entidadeEscolhida;

    /**
     * Name of the logged user's own entity, filled in by execute for display.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected String entidadeUtilizador =null;

    /**
     * Injected error collection that the validation method prunes and extends; discarding here
     * decides which framework constraint errors survive.
     */
    @InjectParameterErrors
    protected ParameterErrors errors;

    @InjectMessages
    protected Map<String, String> messages;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "required, maxsize=240")
    protected String moradaEntidade;

    /**
     * The rule ties both postal-code parameters to this field when its value is "1", the same
     * value as PAIS_PORTUGAL.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "required")
    @Rule (ruleId = "dependent",parameters = "codPostMoradaEntidade,subPostMoradaEntidade",value = "1")
    protected Long nacionalidadeEntidade;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "required,maxsize=20")
    protected String nifEntidade;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "required, maxsize=100")
    protected String nomeEntidade;

    /**
     * Emolument percentage for a new entity; when present it must be in 1..100, e.g. 0 or 150 is
     * rejected.
     */
    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Long percEmolumentos;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected Long percEmolumentosEntidadeExistente;

    @Inject
    protected IDocumentRepositoryManager repositoryManager;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "required, maxsize=3")
    protected Long subPostMoradaEntidade;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints = "maxsize=20")
    protected String telefoneEntidade;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm",constraints="required")
    protected String tipoCandidatura;

    @Parameter (linkToForm = "escolhaTipoCandidaturaForm")
    protected DocumentRepositoryEntry uploadDocumento;
    /**
     * Cached by getPedidosAssociacaoEntidadesFlow so one flow instance serves the whole
     * submission.
     */
    private PedidosAssociacaoEntidadesFlow pedidosAssociacaoEntidadesFlow = null;



    @CustomParameters
    protected void customizeParameters(IParameters parameters) throws ParameterException, ConfigurationException {

        // The cast assumes the stage parameter for uploadDocumento is editable; a missing
        // parameter would fail here.
        IEditableParameter parameter = (IEditableParameter) parameters.getStageParameters().getParameter("uploadDocumento");

        // Whether the document attachment is mandatory comes from configuration instead of a fixed
        // constraint, so it can change without touching the annotations.
        parameter.setRequired(PedidosEntidadesPagadorasConfiguration.getInstance().getObrigaAnexoDocumentoNoPedido());
    }

    /**
     * Prepares page state: two HTML links that toggle between the entity grid and the new-entity
     * fields, plus a default type for logged users and entity users.
     */
    @Execute
    public void execute() {

        // as enitdades selecionadas são substituídas pela string do texto
        String linkSel = "<a href=\"#none\" onclick=\"showEntidadeFields();\">"+ messages.get("textoSelLink") +"</a>";
        // The anchor markup is placed into the textoSel message through the template key "link",
        // so the message text decides where the link appears.
        context.addStageResult("linkEntidadeSel",TemplateUtils.parseTemplateLine(messages.get("textoSel"),CollectionUtils.toMap("link",linkSel)));

        // a nova entidade é substituídas pela string do texto
        String linkNova = "<a href=\"#none\" onclick=\"showGridEntidades();\">"+ messages.get("textoNovaLink") +"</a>";
        context.addStageResult("linkEntidadeNova",TemplateUtils.parseTemplateLine(messages.get("textoNova"),CollectionUtils.toMap("link",linkNova)));

        // se estiver logado assume como pessoal
        if (context.getSession().isLogged())
            this.tipoCandidatura = "P";


        // Runs after the logged-user default, so an entity user ends up with "E" even though being
        // logged first set "P".
        try {
            if (getIsEntidade())
                this.tipoCandidatura = "E";

            // getEntidadeUser is called twice; the name is copied only when the user has an
            // associated entity.
            if (getEntidadeUser()!=null)
                this.entidadeUtilizador=getEntidadeUser().getNameEntidad();

        } catch (Exception e) {
            // Any failure is printed and swallowed, so the page still renders with whatever
            // defaults were set before the error.
            e.printStackTrace();
        }


    }

    /**
     * AJAX source for the entity grid: every TableEntidades field plus a computed column listing
     * each entity's responsible people.
     */
    @OnAJAX ("entidades")
    public IJSONResponse getEntidades () throws HibernateException {

        JSONResponseDataSetGrid<TableEntidades> response = new JSONResponseDataSetGrid<TableEntidades> (TableEntidades.getDataSetInstance());

        // nomes dos responsáveis de cada entidade
        response.addCalculatedField("responsaveis", new AbstractCalcField() {

            // An empty order-by field is returned, so the computed column offers no column to sort
            // by.
            public String getOrderByField() {
                return "";
            }

            // Called per grid row; each call runs its own query, so a page of N entities issues N
            // extra queries.
            public String getValue(Object record, String calcFieldID) throws ConfigurationException {

                TableEntidades entidade = (TableEntidades) record;
                String result = "";
                try {
                    // Joins each link to its individual and keeps only rows flagged responsavel
                    // "S" for this entity code, which is compared as a string.
                    List<EntidadeIndividuo> entidadeIndividuos = EntidadeIndividuo.getDataSetInstance().query().addJoin(EntidadeIndividuo.FK().individuo(), JoinType.NORMAL).equals("responsavel", "S").equals(EntidadeIndividuo.FK().tableEntidades().CODEENTIDAD() , entidade.getCodeEntidad().toString()).asList();

                    // With no matching rows the list is empty rather than null, giving an empty
                    // string; the null guard also yields "".
                    if (entidadeIndividuos != null)
                        result = CollectionUtils.listToCommaSeparatedString(entidadeIndividuos, EntidadeIndividuo.FK().individuo().NOME());


                    return result;

                } catch (DataSetException e) {
                    // getValue cannot throw DataSetException, so the error is wrapped unchecked
                    // and surfaces as a failed AJAX call.
                    throw new RuntimeException(e);
                }
            }

        });

        response.setFields(TableEntidades.Fields.values());

        // Only the first REST-action flag is enabled; the other three are turned off.
        response.setHandleRESTActions(true, false, false, false);
        return response;
    }

    /**
     * Builds the three choices shown on the page, in the order P, PE, E; the codes match those
     * tested in execute and both submit methods.
     */
    public  List<Option<String>> getOpcoesTipoCandidatura() {

        List<Option<String>> lista = new ArrayList<Option<String>>();

        lista.add(new Option<String>("P", messages.get("pessoal")).setDescription(messages.get("tipoCandidaturaPessoal")));
        lista.add(new Option<String>("PE", messages.get("pessoalEntidadePagadora")).setDescription(messages.get("tipoCandidaturaEntidade")));
        lista.add(new Option<String>("E", messages.get("empresarial")).setDescription(messages.get("tipoCandidaturaEmpresarial")));

        return lista;
    }

    /**
     * Lazy getter: the first call builds the flow from the shared data handle and context; later
     * calls reuse it.
     */
    private PedidosAssociacaoEntidadesFlow getPedidosAssociacaoEntidadesFlow() throws MissingContextException, FlowException {
        if (pedidosAssociacaoEntidadesFlow == null)
            pedidosAssociacaoEntidadesFlow = PedidosAssociacaoEntidadesFlow.getInstance(alratro, context);
        return pedidosAssociacaoEntidadesFlow;
    }

    /**
     * Applies the chosen type to the candidacy and, for PE or E, attaches an entity, creating or
     * approving payer-entity requests where needed.
     */
    @OnSubmit ("escolhaTipoCandidaturaForm")
    public void submitEscolhaTipoCandidaturaForm() throws DataSetException, ConfigurationException, WorkflowException, CryptoException, MissingContextException, FlowException, NetpaUserPreferencesException {

        Candidatura candidatura = getCandidatura();
        // Starts false; becomes true when an existing entity is used, or when configuration
        // auto-approves a new-entity request.
        boolean criaPedidoAutomatico = false;
        // Possession code stays "C" for P and PE and becomes "E" only for E.
        String posse ="C";

        // Flag mapping: E gives multiplosCandidatos=1, pessoal=0; PE gives 0 and 1; P gives 0 and
        // 1. An unknown type gives 0 and 0.
        candidatura.setMultiplosCandidatos(("E".equals(tipoCandidatura)?1l:0l));
        candidatura.setPessoal(("P".equals(tipoCandidatura) || "PE".equals(tipoCandidatura)? 1l:0l));
        if ("E".equals(tipoCandidatura) || "PE".equals(tipoCandidatura)) {

            posse =("E".equals(tipoCandidatura)?"E":"C");

            // The logged entity takes precedence over any grid selection or new-entity data sent
            // in the form.
            if (getIsEntidade()) {
                candidatura.setTableEntidades(getEntidadeUser());
                criaPedidoAutomatico = true;
            } else if (entidadeEscolhida != null) {
                // Only the id is attached as a proxy; the entity row is not loaded here.
                candidatura.setTableEntidadesProxyFromId(entidadeEscolhida);
                criaPedidoAutomatico = true;
            } else {
                TablePostais tbpostais = null;

                // The postal row is looked up only when both parts are given; otherwise null is
                // passed on to the request.
                if (codPostMoradaEntidade != null && subPostMoradaEntidade != null ) {
                    tbpostais = alratro.getALRATRO().getTablePostaisDataSet().query().addFilter(new Filter(TablePostais.FK().id().CODEPOSTAL(),FilterType.EQUALS, codPostMoradaEntidade.toString()))
                            .addFilter(new Filter(TablePostais.FK().id().CODESUBCOD(),FilterType.EQUALS, subPostMoradaEntidade.toString()))
                            .singleValue();
                }

                // Creates a payer-entity request from the new-entity fields, using the candidacy's
                // academic-year and candidacy ids.
                RuleResult<PedAssocEntd> result = getPedidosAssociacaoEntidadesFlow().criarPedidoEntidadePagadoraCandidatura(getCandidatura().getTableLectivoId(), getCandidatura().getId(),
                        dataInicial, dataFinal, nomeEntidade, emailEntidade, nifEntidade, nacionalidadeEntidade, moradaEntidade, telefoneEntidade, contactoEntidade,
                        tbpostais,percEmolumentos, repositoryManager, uploadDocumento, posse);
                PedAssocEntd pedidoAssoc;
                if (result.getResult() != null) {
                    pedidoAssoc = result.getResult();
                } else { // não foi criado pedido, procura o já existente da candidatura
                    // A null result means no request was created, so this falls back to the
                    // request already tied to this candidacy; singleValue expects at most one.
                    pedidoAssoc = (PedAssocEntd) PedAssocEntd.getDataSetInstance().query()
                            .equals(PedAssocEntd.FK().candidatura().ID(), candidatura.getId().toString()).singleValue();
                }

                if (pedidoAssoc!=null) {

                    // Overwrites the earlier value: when auto-approval is off, no approval or
                    // follow-up request happens for a new entity.
                    criaPedidoAutomatico = PedidosEntidadesPagadorasConfiguration.getInstance().getAprovacaoAutomaticaPedidosCandidato();
                    if (criaPedidoAutomatico) {
                        pedidoAssoc.setTableEstPedAssocEntdProxyFromId(PedidosAssociacaoEntidadesFlow.ESTADO_APROVADO);
                        // Runs before the entity is read from the request just below, so an
                        // auto-approved request contributes its newly created entity.
                        getPedidosAssociacaoEntidadesFlow().criarEntidadeDoPedidoAssociacao(pedidoAssoc);

                    }

                    candidatura.setTableEntidades(pedidoAssoc.getTableEntidades());
                }

            }

            // Existing-entity path and auto-approved new entities both reach here, building a
            // second request from the candidacy's entity with the EntidadeExistente dates and
            // percentage.
            if (criaPedidoAutomatico) { // atualizar datas e perc, se informadas

                RuleResult<PedAssocEntd>  result = getPedidosAssociacaoEntidadesFlow().criarPedidoEntidadePagadoraCandidaturaFromEntidadeExistente(getCandidatura().getTableLectivoId(), getCandidatura().getId(),
                        candidatura.getTableEntidadesId(), dataInicialEntidadeExistente,dataFinalEntidadeExistente,
                        percEmolumentosEntidadeExistente,repositoryManager, uploadDocumento, posse);

                if (result.getResult()!=null) {

                    PedAssocEntd pedido =  result.getResult();

                    // The approved state is fetched by the literal id "4" rather than through the
                    // flow constant used above.
                    TableEstPedAssocEntd estadoAprovado = (TableEstPedAssocEntd) TableEstPedAssocEntd.getDataSetInstance().query().equals("id","4").singleValue();
                    pedido.setTableEstPedAssocEntd(estadoAprovado);
                    pedido.setTableEntidadesProxyFromId(candidatura.getTableEntidadesId());
                    PedAssocEntd.getDataSetInstance().update(pedido);
                }
            }


        }

        // Saved for every type, including P, so the flags set at the top are always persisted.
        candidatura = (Candidatura) Candidatura.getDataSetInstance().update(candidatura);


    }

    /**
     * Builds the form's error set by type: none for P, new-entity or existing-entity checks for PE
     * and E, and a single error when no type is chosen.
     */
    @OnSubmitValidationLogic("escolhaTipoCandidaturaForm")
    public void validarEscolhaTipoCandidaturaForm() throws HibernateException, NetpaUserPreferencesException, DataSetException, NumberFormatException, ConfigurationException, ParameterException, WorkflowException, CryptoException {

        // se não escolheu o tipo alertar
        if (tipoCandidatura==null) {
            // Clearing first makes the missing-type message the only error shown.
            errors.discardAllErrors();
            errors.addParameterError("tipoCandidatura", new ParameterError(messages.get("tipoCandidaturaEmFalta"), ParameterErrorType.MISSING));

        }
        // se tipo diferente de pessoal (paga a entidade ou ele) tem de escolher uma entidade
        else if (!"P".equals(tipoCandidatura)) {

            // se for tipo entidade (candidatura em nome da entidade) escolhe a entidade e corre fluxo normal
            if  (!getIsEntidade()) {

                 // No grid choice and no name means no entity at all; all other errors are
                 // cleared, so only this message appears.
                 if (entidadeEscolhida==null && StringUtils.isBlank(nomeEntidade)) {
                    errors.discardAllErrors();
                    errors.addParameterError("entidadeEscolhida", new ParameterError(messages.get("entidadeEmFalta"), ParameterErrorType.MISSING));
                 }
                 else if (entidadeEscolhida==null) {

                        boolean nifValido = true;


                        // Because of the else-if, a bad percentage skips the postal and NIF checks
                        // on this pass, e.g. 150 reports only the percentage error.
                        if (percEmolumentos!=null && (percEmolumentos<=0 || percEmolumentos>100))
                            errors.addParameterError("percEmolumentos", new ParameterError(messages.get("valPercentagemEmolumentos"), ParameterErrorType.VALIDATOR));
                        else if (PAIS_PORTUGAL.equals(nacionalidadeEntidade)) {

                            // se for portugues o código tem de estar preenchido
                            if (codPostMoradaEntidade!=null && subPostMoradaEntidade!=null) {

                                // The code pair must exist in the postal table; the error message
                                // echoes it as code-subcode.
                                TablePostais tbpostais = alratro.getALRATRO().getTablePostaisDataSet().query().addFilter(new Filter(TablePostais.FK().id().CODEPOSTAL(),FilterType.EQUALS, codPostMoradaEntidade.toString()))
                                        .addFilter(new Filter(TablePostais.FK().id().CODESUBCOD(),FilterType.EQUALS, subPostMoradaEntidade.toString()))
                                        .singleValue();

                                if (tbpostais==null)
                                    errors.addParameterError("codPostMoradaEntidade", new ParameterError(messages.get("valCodPostalNaoExiste")+" ("+codPostMoradaEntidade+"-"+subPostMoradaEntidade+")", ParameterErrorType.VALIDATOR));
                            }
                            else {
                                errors.addParameterError("codPostMoradaEntidade", new ParameterError(messages.get("valCodPostMorada"), ParameterErrorType.VALIDATOR));
                            }

                            // validar o nif
                            if (nifEntidade==null || "".equals(nifEntidade) || "0".equals(nifEntidade) ) {
                                    errors.addParameterError("nifEntidade", new ParameterError(messages.get("valnifPorPreencher"), ParameterErrorType.VALIDATOR));
                                }
                            else {
                               // The check is delegated to a database procedure with the
                               // nationality; the third argument is passed as true.
                               nifValido = ALRATROStoredProcedures.validateContribuinte(nifEntidade ,nacionalidadeEntidade, true);

                                    if (!nifValido)

                                        errors.addParameterError("nifEntidade", new ParameterError(messages.get("valnifInvalido"), ParameterErrorType.VALIDATOR));
                            }
                        }
                         Boolean erroDatas = false;

                         // Exactly one date given: the error goes on the missing one, e.g. only
                         // dataFinal set flags dataInicial.
                         if ((dataInicial!=null && dataFinal==null) || dataInicial==null && dataFinal!=null) {
                             erroDatas = true;
                             if (dataInicial==null)
                                errors.addParameterError("dataInicial", new ParameterError(messages.get("intervaloIncompleto"), ParameterErrorType.VALIDATOR));
                             else
                                 errors.addParameterError("dataFinal", new ParameterError(messages.get("intervaloIncompleto"), ParameterErrorType.VALIDATOR));
                         }
                        // The start after the end puts errors on both fields, one from each of
                        // these two blocks.
                        if (dataInicial!=null && dataFinal!=null && dataInicial.compareTo(dataFinal)>0) {
                            erroDatas = true;
                            errors.addParameterError("dataInicial", new ParameterError(messages.get("dataInicialTemInferiorFinal"), ParameterErrorType.VALIDATOR));
                        }
                        if (dataFinal!=null && dataInicial!=null && dataInicial.compareTo(dataFinal)>0) {
                            erroDatas = true;
                            errors.addParameterError("dataFinal", new ParameterError(messages.get("dataFinalTemSuperiorInicial"), ParameterErrorType.VALIDATOR));
                        }

                }

            }

            // Entity users always act for their own entity, so the id is forced here whatever the
            // grid sent.
            if (getIsEntidade()) {
                entidadeEscolhida= getEntidadeUser().getCodeEntidad();
            }

            if (entidadeEscolhida!=null) {

                // The new-entity fields don't apply with an existing entity, so errors recorded
                // under these keys are dropped.
                errors.discardErrors("emailentidade");
                errors.discardErrors("nomeentidade");
                errors.discardErrors("nifentidade");
                errors.discardErrors("moradaentidade");
                errors.discardErrors("nacionalidadeentidade");
                errors.discardErrors("subpostmoradaentidade");
                errors.discardErrors("datainicial");
                errors.discardErrors("datafinal");
                errors.discardErrors("uploadDocumento");


                // Same 1..100 rule as for a new entity, applied to the existing-entity percentage.
                if (percEmolumentosEntidadeExistente!=null &&  (percEmolumentosEntidadeExistente<=0 || percEmolumentosEntidadeExistente>100))
                    errors.addParameterError("percEmolumentosEntidadeExistente", new ParameterError(messages.get("valPercentagemEmolumentos"), ParameterErrorType.VALIDATOR));


                if ((dataInicialEntidadeExistente!=null && dataFinalEntidadeExistente==null) || dataInicialEntidadeExistente==null && dataFinalEntidadeExistente!=null) {
                    if (dataInicialEntidadeExistente==null)
                       errors.addParameterError("dataInicialEntidadeExistente", new ParameterError(messages.get("intervaloIncompleto"), ParameterErrorType.VALIDATOR));
                    else
                        errors.addParameterError("dataFinalEntidadeExistente", new ParameterError(messages.get("intervaloIncompleto"), ParameterErrorType.VALIDATOR));
                }
               if (dataInicialEntidadeExistente!=null && dataFinalEntidadeExistente!=null && dataInicialEntidadeExistente.compareTo(dataFinalEntidadeExistente)>0) {
                   errors.addParameterError("dataInicialEntidadeExistente", new ParameterError(messages.get("dataInicialTemInferiorFinal"), ParameterErrorType.VALIDATOR));
               }
               if (dataFinalEntidadeExistente!=null && dataInicialEntidadeExistente!=null && dataInicialEntidadeExistente.compareTo(dataFinalEntidadeExistente)>0) {
                   errors.addParameterError("dataFinalEntidadeExistente", new ParameterError(messages.get("dataFinalTemSuperiorInicial"), ParameterErrorType.VALIDATOR));
               }

            }
            else {
                // With no existing entity, the existing-entity date fields are irrelevant, so
                // their errors are removed.
                errors.discardErrors("dataInicialEntidadeExistente");
                errors.discardErrors("dataFinalEntidadeExistente");
            }


        }

        else { // não queremos nenhuma entidade, tirar todos os erros associados
            // A personal candidacy needs no entity, so every error, including constraint errors on
            // entity fields, is cleared.
            errors.discardAllErrors();
        }

    }


}
