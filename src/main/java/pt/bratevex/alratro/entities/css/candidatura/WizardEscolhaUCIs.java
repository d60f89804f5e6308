/*
 * Runs the candidatura wizard step in which UCIs of a course are chosen. On entry, wizardStepEnter
 * takes the course, year and institution from the CandidaturaSession, checks them with
 * isDataValid, and clears and then refills the "UCIs" grid selection from the options already
 * stored in the session. The grid rows come from the getUCIs AJAX handler, which filters on the
 * session-scoped cursoId, instituicId and anoLetivo. On submit, wizardStepSubmit checks how many
 * rows are selected against the course's optional minimum and maximum, and only when the count is
 * accepted does it rebuild the session's list of course options. The fields curso and hasUCILimits
 * are a cache that getHasUCILimits fills and the limit getters read, so getHasUCILimits must run
 * before those getters.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.GridSelectionHandler;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.bo.calcfields.DescricaoCursoCalc;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.CursoInstituicId;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.session.CursoOpcao;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Escolha de UCIs", service = "candidaturaservice", id="wizard_escolha_UCIs")
@View(target = "cssnet/WizardEscolhaUCIs.jsp")
public class WizardEscolhaUCIs extends AbstractCandidaturaStep
{

    /**
     * Session-scoped year. wizardStepEnter can overwrite it from the single course id. It is used
     * in the SQL filter of getUCIs and in isDataValid.
     */
    @Parameter(scope = ParameterScope.SESSION)
    protected Long            anoLetivo;

    @Parameter(scope = ParameterScope.SESSION)
    protected Long            cursoId;

    @Parameter(scope = ParameterScope.SESSION)
    protected Long            instituicId;

    /**
     * Cached course-institution record, filled by getHasUCILimits or lazily by the limit getters.
     * It stays null when no record matches the two ids.
     */
    private CursoInstituic    curso;

    /**
     * Set to true only by getHasUCILimits and by wizardStepSubmit, and never set back to false in
     * this class. The limit getters return null until it is true.
     */
    private boolean           hasUCILimits            = false;

    /**
     * Starts as true. Only wizardStepSubmit sets it to false, when the selected count falls
     * outside a configured limit.
     */
    private boolean           selectedUCIBetweenLimits = true;

    public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException
    {

        // Uses the stage's own context and candidato, so it returns the same session object that
        // the wizard steps work on.
        return CandidaturaBusiness.getCandidaturaSession(context, candidato);
    }

    public Boolean getHasUCILimits()
    {

        // Returns false when either id is missing or no record exists. It returns true when at
        // least one limit is set, e.g. maximoUc 5 with minimoUc null gives true.
        Boolean result = false;
        if (cursoId != null && instituicId != null)
        {
            curso = CursoInstituic.getInstance(new CursoInstituicId(cursoId, instituicId));
            if (curso != null)
            {
                result = curso.getMaximoUc() != null || curso.getMinimoUc() != null;
                if (result)
                    hasUCILimits = true;
            }
        }
        return result;
    }

    public Long getLimiteMaximoUCI()
    {

        // Loads the record if it is not cached yet. It still returns null unless hasUCILimits was
        // set by an earlier getHasUCILimits call, even when the record holds a maximum.
        if (curso == null)
            curso = CursoInstituic.getInstance(new CursoInstituicId(cursoId, instituicId));
        if (hasUCILimits)
            return curso.getMaximoUc();
        return null;
    }

    public Long getLimiteMinimoUCI()
    {

        // Same lazy load and hasUCILimits gate as getLimiteMaximoUCI, but it returns the minimum.
        if (curso == null)
            curso = CursoInstituic.getInstance(new CursoInstituicId(cursoId, instituicId));
        if (hasUCILimits)
            return curso.getMinimoUc();
        return null;
    }

    public String getRegimeCandidatura() throws ConfigurationException, DataSetException, ALRATROException
    {

        return super.getRegimeCandidatura(alratro);
    }

    /**
     * Feeds the "UCIs" grid with CursoCand rows of the session course. It returns null when
     * cursoId is not set.
     */
    @OnAJAX("UCIs")
    public IJSONResponse getUCIs(IDIFContext context) throws HibernateException, ALRATROException, NumberFormatException,
                                                     DataSetException, ConfigurationException,
                                                     NetpaUserPreferencesException
    {

        CandidaturaBusiness.getCandidaturaSession(this.context, candidato);

        if (cursoId != null)
        {

            JSONResponseDataSetGrid<CursoCand> response = new JSONResponseDataSetGrid<CursoCand>(
                    CursoCand.getDataSetInstance());
            response.setFields(CursoCand.Fields.values());

            new DescricaoCursoCalc();

            // Three calculated columns are backed by the same calculator class, each column with
            // its own instance.
            response.addCalculatedField("descUCI", new DescricaoCursoCalc());

            response.addCalculatedField("codigoUC", new DescricaoCursoCalc());

            response.addCalculatedField("instituicaoUC", new DescricaoCursoCalc());

            // A left outer join, so that course rows without a contigCursos match still appear.
            response.addJoin(CursoCand.FK().cursoInstituics().contigCursos(), JoinType.LEFT_OUTER_JOIN);

            response.addFilter(new Filter(CursoCand.FK().cursoCand().CODECURSO(), FilterType.EQUALS, cursoId.toString()));

            // The institution filter is added only when instituicId is known. Without it, rows of
            // every institution offering the course are returned.
            if (instituicId != null)
            {

                response.addFilter(new Filter(CursoCand.FK().cursoInstituics().tableInstituic().CODEINSTITUIC(),
                        FilterType.EQUALS, instituicId.toString()));
            }
            // Each row must be public, be a UCI and be active, and its course must be active and
            // public. Every one of these checks compares against "S".
            response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
            response.addFilter(new Filter("uci", FilterType.EQUALS, "S"));
            response.addFilter(new Filter(CursoCand.FK().cursoInstituics().ACTIVO(), FilterType.EQUALS, "S"));
            response.addFilter(new Filter(CursoCand.FK().cursoInstituics().cursos().CODEACTIVO(), FilterType.EQUALS,
                    "S"));
            response.addFilter(new Filter(CursoCand.FK().cursoInstituics().cursos().CODEPUBLICO(), FilterType.EQUALS,
                    "S"));
            // Keeps rows that have vacancies plus supplementary places above zero, are available
            // to CSSNET, and belong to the year anoLetivo. The raw SQL refers to the alias the
            // query generator gives to the course-institution join, so adding or reordering joins
            // can break it.
            response.addFilter(new Filter(
                    FilterType.SQL,
                    "cursoinsti4_.NR_VAGAS + cursoinsti4_.NR_SUPLEM > 0 \n"
                            + "AND cursoinsti4_.DISP_CAND_CSSNET = 'S'\n" + "and cursoinsti4_.CD_LECTIVO = '"
                            + anoLetivo + "'"));
            response.addDefaultSort(new Sort(SortMode.ASCENDING, "nameCurso"));
            response.setHandleRESTActions(true, true, false, false, null);

            return response;
        }

        else
            return null;

    }

    /**
     * Returns true only when all three ids are set and the business layer lists at least one
     * candidate course for the configured UCI regime. Otherwise it adds a warning, choosing the
     * message for missing data or for no available UCIs.
     */
    public boolean isDataValid() throws DataSetException, ConfigurationException, ALRATROException
    {

        boolean result = false;
        Long regimeUCIs = getCSSConfiguration().getRegimeUCIs();
        if (anoLetivo != null && cursoId != null && instituicId != null)
        {

            if (CandidaturaBusiness.getListaCursosCandidatura(anoLetivo.toString(), regimeUCIs, instituicId, cursoId)
                    .size() > 0)
            {
                result = true;
            }
            else
            {
                context.addResultMessage("warn", messages.get("alerta"),
                        messages.get("naoExistemUCIdisponiveisParaCandidatura"), true);
            }
        }
        else
        {
            context.addResultMessage("warn", messages.get("alerta"), messages.get("dadosInvalidos"), true);
        }

        if (!result)
        {
            // Set on any failure, so the stage result tells the view that the wizard cannot be
            // entered.
            context.addStageResult("cannotEnterWizardCand", true);
        }

        return result;

    }

    @Override
    protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception
    {

        CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

        // A single course id such as "123-45" gives cursoId 123 and anoLetivo 45, and the
        // institution comes from the session. Without a "-", the session-scoped values are kept. A
        // part that is not numeric makes Long.valueOf throw.
        if (candidaturaSession.getSingleCursoId().contains("-"))
        {
            String[] parts = candidaturaSession.getSingleCursoId().split("-");
            String cursoId = parts[0];
            String anoLetivo = parts[1];

            this.cursoId = Long.valueOf(cursoId);
            this.anoLetivo = Long.valueOf(anoLetivo);
            this.instituicId = candidaturaSession.getSingleInstituicId();
        }

        try
        {
            // On a business or argument error, it shows the exception message as a warning and
            // redirects to the home stage.
            candidaturaSession.setCursoUCI(instituicId, cursoId);
        }
        catch (BusinessException | IllegalArgumentException exception)
        {
            context.addResultMessage("warn", messages.get("alerta"), exception.getMessage(), true, true);
            context.redirectTo("difhomestage");
        }

        // The handler is keyed by session, stage and "UCIs", the same key that wizardStepSubmit
        // reads. Clearing it first keeps selections from an earlier visit from carrying over.
        GridSelectionHandler selectionHandler = GridSelectionHandler.getSelectionHandler(context.getSession(),
                context.getStage(), "UCIs");
        selectionHandler.clearSelection(context);

        if (!isDataValid())
        {
            context.redirectTo("difhomestage");
        }
        else
        {
            // Stores the TableLectivo for the year, looked up by its string key, in the candidate
            // data.
            if (anoLetivo != null)
                candidaturaSession.getCandidatoData().setTableLectivo(
                        (TableLectivo) alratro.getCSE().getTableLectivoDataSet().get(anoLetivo.toString()));

            // Selects again, by course code, each stored option flagged as UCI, so the grid shows
            // earlier choices.
            if (candidaturaSession.getCursosOpcao() != null)
            {
                for (CursoOpcao cursoOpcao : candidaturaSession.getCursosOpcao())
                {
                    if (cursoOpcao.getUci())
                    {
                        selectionHandler.addToSelection(cursoOpcao.getCodeCurso());
                    }
                }
            }

            // If in previous wizard steps the fase wasn't set, calculate it now
            if (candidaturaSession.getCandidatoData().getTableAcesso() == null)
            {
                candidaturaSession.setFaseCandidatura();
            }
        }

        return super.wizardStepEnter(context, currentStep);
    }

    /**
     * Validates the grid selection and, when it is accepted, replaces the session's course
     * options. It always returns null.
     */
    protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, ALRATROException,
                                                                               NumberFormatException,
                                                                               ConfigurationException,
                                                                               MissingContextException,
                                                                               RuleGroupException
    {

        CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
        GridSelectionHandler selectionHandler = GridSelectionHandler.getSelectionHandler(context.getSession(),
                context.getStage(), "UCIs");
        ArrayList<CursoOpcao> cursosCand = new ArrayList<CursoOpcao>();
        ArrayList<CursoOpcao> oldCursosCand = candidaturaSession.getCursosOpcao();

        // Besides checking for limits, this call fills the curso cache that the two limit getters
        // below depend on.
        if (getHasUCILimits())
        {
            hasUCILimits = true;
            long selectionUCIs = selectionHandler.getSelectedRecordsIDList().size();
            Long limiteMin = getLimiteMinimoUCI();
            Long limiteMax = getLimiteMaximoUCI();

            // Example: with minimum 2 and maximum 4, selecting 5 or 1 sets the flag to false,
            // while 3 leaves it true.
            if (limiteMin != null && selectionUCIs < limiteMin)
                selectedUCIBetweenLimits = false;
            if (limiteMax != null && selectionUCIs > limiteMax)
                selectedUCIBetweenLimits = false;
        }
        else if (selectionHandler.getSelectedRecordsIDList().size() == 0)
        {
            // With no limits and nothing selected, a warning and a hiddenParam error are added.
            // Because hasUCILimits stays false, the block below still runs and stores a list
            // holding only the course option.
            ParameterError parameterError = new ParameterError(messages.get("nenhumaUCISelecionada"),
                    ParameterErrorType.OTHER);

            context.addResultMessage("warn", messages.get("nenhumaUCISelecionada"),
                    messages.get("nenhumaUCISelecionadaDesc"), true, true);

            try
            {
                errors.addParameterError("hiddenParam", parameterError);
            }
            catch (ParameterException e)
            {
                e.printStackTrace();
            }
        }

        if (!hasUCILimits || selectedUCIBetweenLimits)
        {
            // Keeps only the first old option marked as the course itself. This requires the
            // session to already hold an option list.
            for (CursoOpcao cursoOpcao : oldCursosCand)
            {
                if (cursoOpcao.getCursoUci())
                {
                    cursosCand.add(cursoOpcao);
                    break;
                }
            }
            for (String codeUCI : selectionHandler.getSelectedRecordsIDList())
            {
                // Each selected grid id is parsed as a Long course code, so an id that is not
                // numeric throws.
                cursosCand.add(new CursoOpcao(Long.parseLong(codeUCI), instituicId, false, true));
            }
            // Replaces the whole option list, so UCIs that are no longer selected are dropped.
            candidaturaSession.setCursosOpcao(cursosCand);
        }
        else
        {
            // The count is outside the limits, so an error and a warning are added and the session
            // list is left unchanged.
            ParameterError parameterError = new ParameterError(messages.get("ErroLimite"), ParameterErrorType.OTHER);

            context.addResultMessage("warn", messages.get("ErroLimite"), messages.get("ErroLimiteDesc"), true, true);

            try
            {
                errors.addParameterError("hiddenParam", parameterError);
            }
            catch (ParameterException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }
}
