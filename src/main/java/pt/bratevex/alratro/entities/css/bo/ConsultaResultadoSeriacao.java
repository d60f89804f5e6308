/*
 * Serves a back-office page listing ranking results (ResultadoSeriacao rows), filtered by academic
 * year, application regime, institution, course and an optional date range. The filter fields are
 * session-scoped form parameters, so the values chosen in the "filtros" form persist and are
 * shared by execute() and every AJAX handler. execute() runs a chain of access checks, redirecting
 * to "bohome" at the first failure. When all checks pass, it authorizes the document of every
 * matching row for the current session. The AJAX handlers then fill the course and regime combo
 * boxes and the results grid from those same filter values, where -1 means no restriction.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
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
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.ResultadoSeriacao;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
    name = "Candidatos",
    service = "boservice"
)
@View(
    target = "cssnet/bo/ConsultaResultadoSeriacao.jsp"
)
@Callback
public class ConsultaResultadoSeriacao {

    @Context
    protected IDIFContext context;

    @InjectDocente
    protected DocenteUser docente;

    /**
     * Session-scoped filters bound to the "filtros" form keep their last submitted value across
     * requests. In the Long filters, -1 selects every value rather than a specific code.
     */
    @Parameter(
        linkToForm = "filtros",
        scope = ParameterScope.SESSION
    )
    protected String filtroanoletivo;

    @Parameter(
        linkToForm = "filtros",
        scope = ParameterScope.SESSION
    )
    protected Long filtrocurso;

    /**
     * The date bounds are checked against the "date" constraint and are only used by the results
     * grid, and only when both are set.
     */
    @Parameter(
        linkToForm = "filtros",
        constraints = "date",
        scope = ParameterScope.SESSION
    )
    protected String filtrodatafim;

    @Parameter(
        linkToForm = "filtros",
        constraints = "date",
        scope = ParameterScope.SESSION
    )
    protected String filtrodatainicio;

    @Parameter(
        linkToForm = "filtros",
        scope = ParameterScope.SESSION
    )
    protected Long filtroinstituicao;

    @Parameter(
        linkToForm = "filtros",
        scope = ParameterScope.SESSION
    )
    protected Long filtroregcandidatura;

    @InjectMessages
    Map<String, String> messages;

    @InjectALRATRO
    ISIGESInstance alratro;

    /**
     * Lazily resolved through getDocumentRepository(), so code should call that method rather than
     * read this field, which starts null.
     */
    private IDocumentRepositoryManager documentRepository;

    @Execute
    protected void execute()
            throws IdentityManagerException, DataSetException, HibernateException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException, RuleGroupException,
            MissingContextException {

        // A session that is not logged in falls through with no redirect and no document
        // authorization.
        if (context.getSession().isLogged()) {
            Boolean validAccess = true;
            // The validAccess flag chains the checks, so only the first failing check redirects
            // and later checks are skipped.
            if (!NetpaUserPreferences.getUserPreferences(context).isDocente() && !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
                validAccess = false;
                context.redirectTo("bohome");
            }

            if (validAccess) {
                // All four code filters must be present before results are shown. The date filters
                // are not required here.
                if (filtroanoletivo == null || filtrocurso == null || filtroinstituicao == null || filtroregcandidatura == null) {
                    validAccess = false;
                    context.redirectTo("bohome");
                }
            }

            if (validAccess) {
               // Valida docente
                if(getIsUserDocente()) {
                    if(!CSSRules.getInstance(alratro).getEJuriCurso(filtroanoletivo, filtroinstituicao.toString(), filtrocurso.toString(), "",docente.getDocente().getCodeFuncionario().toString(), true)) {
                        context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"), messages.get("avisoAcessoDocente"), true);
                        validAccess = false;
                        context.redirectTo("bohome");
                    }
                }
            }

            if (validAccess) {
                // Mirrors the grid's code filters but not its date range, and every -1 filter is
                // left out. For example, filtrocurso = -1 with filtroinstituicao = 3 matches rows
                // from every course of institution 3.
                Query<ResultadoSeriacao> docsQuery = alratro.getCSS().getResultadoSeriacaoDataSet().query();
                docsQuery.addFilter(new Filter(ResultadoSeriacao.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanoletivo));
                if (filtroregcandidatura != -1) {
                    docsQuery.addFilter(new Filter(ResultadoSeriacao.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroregcandidatura.toString()));
                }
                if (filtroinstituicao != -1) {
                    docsQuery.addFilter(new Filter(ResultadoSeriacao.FK().cursoInstituic().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
                }
                if (filtrocurso != -1) {
                    docsQuery.addFilter(new Filter(ResultadoSeriacao.FK().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
                }
                List<ResultadoSeriacao> docs = docsQuery.asList();
                // Each matching row's document is authorized for this session so the page can open
                // it. Because the grid may also filter by date, the authorized set can be larger
                // than the rows displayed.
                for (ResultadoSeriacao doc : docs) {
                    getDocumentRepository().authorizeDocumentForCurrentSession(context.getSession(), doc.getIdDocumento());
                }
            }
        }
    }

    /**
     * The implementation is fetched from the IoC registry on first use and cached on this stage
     * instance.
     */
    protected IDocumentRepositoryManager getDocumentRepository() {
        if (documentRepository == null) {
            documentRepository = ( (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class) );
        }

        return documentRepository;
    }

    public List<Option<String>> getFiltroAnosLetivos() throws MissingContextException, DataSetException, RuleGroupException {
        // The rules result is cast unchecked to a code-to-label map, and its iteration order
        // becomes the option order.
        return Option.mapToOptions((Map<String, String>) ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult());
    }

    @OnAJAX("cursos")
    public IJSONResponse getFiltroCursos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
        // Combo box over CursoCand, labelled by nameCurso, restricted below to courses marked
        // public.
        JSONResponseDataSetComboBox<CursoCand> result = new JSONResponseDataSetComboBox<CursoCand>(alratro.getCSS().getCursoCandDataSet(), "nameCurso", true);
        result.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
        // With no institution chosen, courses from every institution are offered.
        if (filtroinstituicao != null) {
            result.addFilter(new Filter(CursoCand.FK().cursoInstituics()
                .tableInstituic()
                .CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
        }

        // A docente only sees courses whose jury, in the selected academic year, includes their
        // staff code, which matches the jury check in execute().
        if (getIsUserDocente()) {
            result.addFilter(new Filter(CursoCand.FK().cursoInstituics()
                .jurisCursoses()
                .tableLectivo()
                .CODELECTIVO(), FilterType.EQUALS, filtroanoletivo));
            result.addFilter(new Filter(CursoCand.FK().cursoInstituics()
                .jurisCursoses()
                .funcionarios()
                .CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
        }

        return result;
    }

    public List<Option<String>> getFiltroInstituicoes() throws DataSetException {
        // Institutions are listed without any filter. The LinkedHashMap keeps the query's order in
        // the resulting options.
        Query<TableInstituic> query = alratro.getALRATRO().getTableInstituicDataSet().query();
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (TableInstituic instituic : query.asList()) {
            map.put(instituic.getCodeInstituic().toString(), instituic.getDescInstituic());
        }

        // The map is wrapped in a RuleResult and read straight back, so the options come from the
        // map unchanged.
        return Option.mapToOptions((new RuleResult<Map<String, String>>(true, map)).getResult());
    }

    @OnAJAX("RegimesCandidatura")
    public IJSONResponse getFiltroRegimesCandidatura() throws DataSetException, HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException,
            ConfigurationException {
        JSONResponseComboBox result = new JSONResponseComboBox();

        Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();
        // Only regimes flagged both public and active are offered.
        query.equals("publico", "S");
        query.equals("activo", "S");

        // As with courses, a docente is limited to regimes where they sit on a jury for the
        // selected year.
        if (getIsUserDocente()) {
            query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanoletivo));
            query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
        }

        // Sorting by code, together with the LinkedHashMap below, gives the combo box ascending
        // code order.
        query.sortBy("codeRegCand");

        Map<String, String> map = new LinkedHashMap<String, String>();
        for (TableRegCand regCand : query.asList()) {
            map.put(regCand.getCodeRegCand().toString(), regCand.getDescRegCand());
        }
        result.setRecords(map);
        return result;

    }

    /**
     * The user preferences are read from the context on every call, so the access checks and the
     * AJAX filters each query them again.
     */
    public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {
        return NetpaUserPreferences.getUserPreferences(context).isDocente();
    }

    @OnAJAX("resultados")
    public IJSONResponse getResultadosSeriacao() {
        // The grid is built on the ResultadoSeriacao dataset. It adds all own fields plus the
        // joined year, regime, institution and course codes and descriptions so the view can show
        // names as well as codes.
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
        // Unlike execute(), each filter here is null-checked, so a grid request made before any
        // filter is set returns rows unrestricted by that filter instead of failing.
        if (filtroanoletivo != null) {
            response.addFilter(new Filter(ResultadoSeriacao.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroanoletivo));
        }
        if (filtroregcandidatura != null && filtroregcandidatura != -1) {
            response.addFilter(new Filter(ResultadoSeriacao.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroregcandidatura.toString()));
        }
        if (filtroinstituicao != null && filtroinstituicao != -1) {
            response.addFilter(new Filter(ResultadoSeriacao.FK().cursoInstituic().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()));
        }
        if (filtrocurso != null && filtrocurso != -1) {
            response.addFilter(new Filter(ResultadoSeriacao.FK().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString()));
        }
        // The date range applies only when both bounds are set. A single bound on its own is
        // ignored.
        if (filtrodatainicio != null && filtrodatafim != null) {
            response.addFilter(new Filter("data", FilterType.BETWEEN, filtrodatainicio, filtrodatafim));
        }

        // The default sort puts the most recent "data" first.
        response.addDefaultSort(new Sort(SortMode.DESCENDING, "data"));

        return response;
    }
}
