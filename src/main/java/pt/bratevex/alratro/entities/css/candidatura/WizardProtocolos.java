/*
 * Runs a candidacy wizard step in which the candidate manages protocol requests for the current
 * candidacy and can see requests made under other candidacies. getProtocolos builds an editable
 * grid response over ProtocolosIndividuo, limited to this candidacy's academic year and candidate
 * code. It checks POST, PUT and DELETE requests before returning the response, and it starts a
 * workflow instance for each inserted row. initializations and wizardStepSubmit both call
 * getProtocolos: the first to fill stage results, the second to check priorities and proof
 * documents on submit. getProtocolosAnteriores gives the request history from the candidate's
 * other candidacies in the same academic year.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowState;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseAfterRecordChangeTrigger;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.PedidoProtocolo.PedidoProtocoloWorkflow;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "wizard_protocolos", name = "Protocolos", service = "candidaturaservice")
@View(target = "cssnet/WizardProtocolos.jsp")
@Callback
public class WizardProtocolos extends AbstractCandidaturaStep {

    /**
     * Bound to the form "protocolsForm", so the framework fills it from the submitted form fields.
     */
    @ParameterBean(linkToForm = "protocolsForm")
    protected ProtocolosIndividuo protocolosIndividuo;

    /**
     * Looks up the session on every call from the context and the candidate, with no caching, so
     * each handler below repeats the lookup.
     */
    public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {
        return CandidaturaBusiness.getCandidaturaSession(context, candidato);
    }

    /**
     * Dereferences the session and its candidate data without checks, so it throws
     * NullPointerException when either is missing.
     */
    public String getCodeLetivoCandidato() throws ConfigurationException, ALRATROException {
        return getCandidaturaSession().getCandidatoData().getId().getCodeLectivo();
    }

    @Override
    public boolean getCurrentLanguageIsPT() {
        // The constant comes first in the comparison, so a null session language gives false
        // rather than an exception.
        return "PT".equalsIgnoreCase( context.getSession().getLanguage() );
    }

    /**
     * AJAX handler for the "protocols" grid. It returns null when there is no session or candidate
     * data, and initializations treats that as "no grid".
     */
    @OnAJAX("protocols")
    public IJSONResponse getProtocolos(IDIFContext context) throws HibernateException, ALRATROException,
                                                            ConfigurationException, NetpaUserPreferencesException,
                                                            DataSetException, WorkflowException {

        if (getCandidaturaSession() != null && getCandidaturaSession().getCandidatoData() != null) {

            JSONResponseDataSetGrid<ProtocolosIndividuo> response = new JSONResponseDataSetGrid(
                (IDataSet) ProtocolosIndividuo.getDataSetInstance());

            // All four REST action flags are enabled here, while the history grid in
            // getProtocolosAnteriores enables only the first one.
            response.setHandleRESTActions(true, true, true, true);
            response.setFields(ProtocolosIndividuo.Fields.values());
            // The join is a left outer join, so requests that have only a free-text description
            // and no catalogue protocol still appear.
            response.addField(ProtocolosIndividuo.FK().protocolo().ID(), JoinType.LEFT_OUTER_JOIN);
            response.addField(ProtocolosIndividuo.FK().protocolo().DESCRICAO());
            // Filters
            response.addFilter(
                new Filter(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(),
                    FilterType.EQUALS, getCandidaturaSession().getCandidatoData().getTableLectivo().getCodeLectivo()));
            // Together with the academic-year filter above, this limits the rows to the current
            // candidacy; codeCandidato is compared as a string.
            response.addFilter(new Filter("codeCandidato",
                    FilterType.EQUALS, getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString()));
            // Calculated fields
            response.addCalculatedField("protocoloDesc", new NVL(ProtocolosIndividuo.FK().protocolo().DESCRICAO(),
                    "descNovoProtocolo", ""));
            // Sorts
            response.addMandatorySort(new Sort(SortMode.ASCENDING, "prioridade"));
            // These sorts apply after the mandatory ascending prioridade sort, so rows with equal
            // priority show the newest request first, then the newest acceptance.
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "datePedido"));
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateAceitacao"));
            // Default values
            response.addDefaultValueForNewRecords("datePedido", new Date());
            // New rows get the same year, individual and candidate code that the filters use, so a
            // row inserted through the grid matches the filters and shows up at once.
            response.addDefaultValueForNewRecords(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(),
                    getCandidaturaSession().getCandidatoData().getTableLectivo().getCodeLectivo());
            response.addDefaultValueForNewRecords(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO(),
                    getCandidaturaSession().getCandidatoData().getIndividuoId().toString());
            response.addDefaultValueForNewRecords("codeCandidato",
                    getCandidaturaSession().getCandidatoData().getId().getCodeCandidato());
            // New requests start with VALIDO set to "N".
            response.addDefaultValueForNewRecords(ProtocolosIndividuo.FK().VALIDO(), "N");

            // Per-row "readonly" flag: "true" when the request workflow no longer lets the
            // individual edit the row.
            response.addCalculatedField("readonly", new AbstractCalcField() {

                @Override
                public String getOrderByField() {
                    return null;
                }

                @Override
                public String getValue(Object record, String calcFieldID) throws ConfigurationException {
                    // The record is cast to ProtocolosIndividuo because this grid serves only that
                    // dataset.
                    try {
                        ProtocolosIndividuo protocolosIndividuo = (ProtocolosIndividuo) record;

                        return Boolean.toString(
                                !PedidoProtocoloWorkflow.canIndividuoEditar(protocolosIndividuo.getWorkflowInstanceId()));
                    } catch (WorkflowException | DataSetException e) {
                        // When the workflow or dataset lookup fails, the row is shown as read-only
                        // rather than editable.
                        return "true";
                    }
                }
            });

            /*
             * VALIDAÇÕES
             */
            if (context.getRequest().getRestAction() == RESTAction.POST &&
                    response.getBeanAttributesFromJSONRequestBody(context).size() != 0) {

                // The request body is parsed again for each attribute read here.
                String id = response.getBeanAttributesFromJSONRequestBody(context).get("id");
                String desc = response.getBeanAttributesFromJSONRequestBody(context).get("descNovoProtocolo");
                String protocolo = response.getBeanAttributesFromJSONRequestBody(context).get(ProtocolosIndividuo.FK().protocolo().ID());

                // A new request needs either a catalogue protocol id or a free-text description;
                // if both are absent from the body, the insert is rejected.
                if (desc == null && protocolo == null) {
                    throw new DataSetException(messages.get("erroCriacaoAssociacaoDetalhe"));
                }

            }

            if (context.getRequest().getRestAction() == RESTAction.PUT &&
                    !response.getBeanAttributesFromJSONRequestBody(context).isEmpty()) {

                // On PUT the body may carry only the changed attributes, so the stored record is
                // loaded by id to fill in what is missing.
                Map<String, String> attributes = response.getBeanAttributesFromJSONRequestBody(context);
                String id = attributes.get("id");
                ProtocolosIndividuo protocoloIndividuo = (ProtocolosIndividuo) response.getRESTfulExecutor().getRecordFromQuery(id);

                if (protocoloIndividuo == null) {
                    throw new DataSetException(messages.get("erroEdicaoAssociacaoDetalhe"));
                }

                if (protocoloIndividuo != null) {

                    // Edits are refused once the row's workflow no longer lets the individual
                    // edit.
                    if (!PedidoProtocoloWorkflow.canIndividuoEditar(protocoloIndividuo.getWorkflowInstanceId())) {
                        throw new DataSetException(messages.get("naoPodeEditarPedidoAposSubmissao"));
                    }

                    String desc = attributes.get("descNovoProtocolo");
                    String protocolo = attributes.get(ProtocolosIndividuo.FK().protocolo().ID());

                    // Turns the stored protocol id into the same string form the request uses, or
                    // null when no id is stored.
                    String protocoloDB = protocoloIndividuo.getProtocoloId() != null ?
                            String.valueOf(protocoloIndividuo.getProtocoloId()) : null;

                    // An attribute present in the body wins, even when its value is null;
                    // otherwise the stored value is used. Example: a body with only prioridade and
                    // a stored protocoloId of 7 checks "7" and passes. A body setting
                    // descNovoProtocolo to null on a row with no protocoloId fails.
                    String descVerification = attributes.containsKey("descNovoProtocolo") ? desc
                            : protocoloIndividuo.getDescNovoProtocolo();
                    String protocoloVerification = attributes.containsKey(ProtocolosIndividuo.FK().protocolo().ID())
                            ? protocolo : protocoloDB;

                    if (descVerification == null && protocoloVerification == null) {
                        throw new DataSetException(messages.get("erroEdicaoAssociacaoDetalhe"));
                    }
                }
            }

            // DELETE is allowed only when the record exists and its workflow state keyword is
            // PEDIDO_EM_AVALIACAO or PROTOCOLO_EM_VALIDACAO; every other case throws the same
            // message.
            if (context.getRequest().getRestAction() ==  RESTAction.DELETE) {

                String id =response.getBeanAttributesFromJSONRequestBody(context).get("id");
                ProtocolosIndividuo protocolosIndividuo = (ProtocolosIndividuo) response.getRESTfulExecutor().getRecordFromQuery(id);

                if (protocolosIndividuo == null) {
                    throw new DataSetException(messages.get("naoPodeApagarPedidoAposSubmissao"));
                }

                WorkflowState state = WorkflowManager.getInstance().getWorkflowInstance(
                        protocolosIndividuo.getWorkflowInstanceId(), context).getState().getStateRecord();
                if(!"PEDIDO_EM_AVALIACAO".equals(state.getKeyword()) && !"PROTOCOLO_EM_VALIDACAO".equals(state.getKeyword())
                                                                         ) {
                    throw new DataSetException(messages.get("naoPodeApagarPedidoAposSubmissao"));
                }
            }

            //Usada a trigger em vez de adionar diretamente o campo aos campos de inserção para que seja criado primeiro o registo e de seguida a sua instance de workflow.
            response.setAfterInsertTrigger(new IJSONResponseAfterRecordChangeTrigger<ProtocolosIndividuo>() {
                @Override
                public void doAfterAction(ProtocolosIndividuo record) {
                    // Uses the new record's id as the business key of a PedidoProtocoloWorkflow
                    // instance and stores the returned instance id on the record.
                    try {
                            record.setWorkflowInstanceId(
                                    WorkflowManager.getInstance().newWorkflowInstance(PedidoProtocoloWorkflow.class,
                                        new WorkflowExecutionContext(context), record.getId().toString(), false)
                                            .getWorkflowInstanceID());
                    } catch (ConfigurationException | WorkflowException | DataSetException
                            | IdentityManagerException e) {
                        // Failures are only printed and not rethrown, so the insert itself still
                        // succeeds.
                        e.printStackTrace();
                    }
                }
            });

            return response;
        }
        // Reached when there is no session or candidate data.
        return null;
    }

    /**
     * AJAX handler for the history grid: rows for the same individual and academic year but a
     * different candidate code. Its guard also checks individuoId, the id and codeCandidato,
     * because each one is dereferenced in the filters.
     */
    @OnAJAX("protocolosAnteriores")
    public IJSONResponse getProtocolosAnteriores(IDIFContext context) throws HibernateException, ALRATROException,
            ConfigurationException, NetpaUserPreferencesException,
            DataSetException, WorkflowException {

        if (getCandidaturaSession() != null && getCandidaturaSession().getCandidatoData() != null &&
                getCandidaturaSession().getCandidatoData().getIndividuoId() != null &&
                getCandidaturaSession().getCandidatoData().getId() != null &&
                getCandidaturaSession().getCandidatoData().getId().getCodeCandidato() != null) {

            JSONResponseDataSetGrid<ProtocolosIndividuo> response = new JSONResponseDataSetGrid(
                    (IDataSet) ProtocolosIndividuo.getDataSetInstance());

            // Only the first REST flag is enabled, so this grid offers none of the actions that
            // the "protocols" grid checks for PUT and DELETE.
            response.setHandleRESTActions(true, false, false, false);
            response.setFields(ProtocolosIndividuo.Fields.values());
            response.addField(ProtocolosIndividuo.FK().protocolo().ID(), JoinType.LEFT_OUTER_JOIN);
            response.addField(ProtocolosIndividuo.FK().protocolo().DESCRICAO());
            // Filters
            response.addFilter(new Filter(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(),
                    FilterType.EQUALS, getCandidaturaSession().getCandidatoData().getTableLectivo().getCodeLectivo()));
            response.addFilter(new Filter(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO(),
                    FilterType.EQUALS, getCandidaturaSession().getCandidatoData().getIndividuoId().toString()));
            // NOT_EQUALS excludes the current candidacy, whose rows the "protocols" grid already
            // shows.
            response.addFilter(new Filter("codeCandidato",
                    FilterType.NOT_EQUALS, getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString()));
            // Calculated fields
            response.addCalculatedField("protocoloDesc", new NVL(ProtocolosIndividuo.FK().protocolo().DESCRICAO(),
                    "descNovoProtocolo", ""));
            // Sorts
            response.addMandatorySort(new Sort(SortMode.ASCENDING, "prioridade"));
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "datePedido"));
            response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateAceitacao"));
            return response;
        }
        return null;
    }

    /**
     * Delegates to the superclass method, passing the alratro field.
     */
    public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
        return super.getRegimeCandidatura(alratro);
    }

    /**
     * Sets stage results for the view. getProtocolos is called twice, once for the null check and
     * once for the count. Each call rebuilds the grid response and runs the request validations
     * again.
     */
    protected void initializations() throws NetpaUserPreferencesException, DataSetException,
                                            ConfigurationException, ALRATROException, WorkflowException {
        if (getProtocolos(context) != null) {
            // The flag is true when the raw data query of the candidacy grid returns at least one
            // row.
            context.addStageResult("hasProtocolosAssociados", getProtocolos(context).getRawDataCount(context) > 0);

            // The anchor calls a client-side function that opens an insert on the wizard's
            // protocol grid, using the first selected row.
            String link = "<a href=\"#none\" onclick=\"insertgridWizardProtocolosDetails(" +
                    "gridWizardProtocolos_grid, gridWizardProtocolos_grid.getSelectionModel().getSelection()[0], true);\">" +
                    messages.get("noProtocolsAddHereLinkDesc") + "</a>";
            // The "noProtocolsAddHere" message is a template whose "link" placeholder is filled
            // with the anchor built above.
            context.addStageResult("noProtocolsAddHere",
                TemplateUtils.parseTemplateLine(messages.get("noProtocolsAddHere"),
                        CollectionUtils.toMap(new String[] { "link", link })));
        }
    }

    @Override
    protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
        // Stage results must be set before the superclass builds the view.
        initializations();
        return super.wizardStepEnter(context, currentStep);
    }

    @Override
    protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
        // Runs initializations first so the view has its stage results even when the step does not
        // advance.
        initializations();
        List<ProtocolosIndividuo> list = getProtocolos(context).getRawData(context).getResults();
        List<Long> existingPrioridades = new ArrayList<>();
        boolean duplicatePrioridades = false;
        boolean entregaDocumento = false;
        // Scans the rows in grid order. Example: priorities 1, 2, 1 mark a duplicate at the third
        // row and stop the loop, so rows after it are not checked for a missing proof document.
        for (ProtocolosIndividuo protocolosIndividuo : list) {

            if (existingPrioridades.contains(protocolosIndividuo.getPrioridade())){
                duplicatePrioridades = true;
                break;
            }
            existingPrioridades.add(protocolosIndividuo.getPrioridade());

            // Any scanned row without a proof document sets the flag; whether it blocks is decided
            // by configuration below.
            if (protocolosIndividuo.getIdDocumentoProva() == null){
                entregaDocumento = true;
            }
        }
        if(duplicatePrioridades) {
            ParameterError parameterError = new ParameterError(messages.get("prioridadesRepatidas") , ParameterErrorType.OTHER);
            try {
                // The error is attached to "hiddenParam" and also shown as a warning message; a
                // ParameterException is only printed.
                errors.addParameterError("hiddenParam", parameterError);
                context.addResultMessage("warn", messages.get("prioridadesRepatidasTitle"),messages.get("prioridadesRepatidas"), true, true);
            } catch (ParameterException e) {
                e.printStackTrace();
            }
        }

        if (entregaDocumento) {
            // A missing proof document is an error only when configuration does not let the
            // candidate request a protocol without one.
            if (!CSSConfiguration.getInstance().getCandidatoPodePedirProtocoloSemEntregaDocumento()) {
                ParameterError parameterError = new ParameterError(messages.get("EntregaDocumento"), ParameterErrorType.OTHER);
                try {
                    errors.addParameterError("hiddenParam", parameterError);
                    context.addResultMessage("warn", messages.get("EntregaDocumentoTitle"), messages.get("EntregaDocumento"), true, true);
                } catch (ParameterException e) {
                    e.printStackTrace();
                }
            }
        }
        // The return value is always null, whatever errors were recorded above.
        return null;
    }
}
