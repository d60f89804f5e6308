/*
 * Builds the candidate home page of the application service and chooses which page template to
 * show. The @Init method loads the active admission regimes into regimeCandidaturaActivos. execute
 * then stores that holder in the request and, for a logged user in the candidatos group, updates
 * the CandidaturaSession: it attaches the individual record, stores the chosen regime id, and
 * resets the application or redirects according to the change flag. It then returns one of the
 * view fields, decided by whether regimes exist and by the configured presentation mode. The
 * public getters build SQL over tbreg_cand and tbreg_prov_cand from the active regime codes,
 * translate descriptions by session language, and expose configuration values, tooltips and the
 * next stage id.
 */
package pt.bratevex.alratro.entities.css.home;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.IncludeMessagesFromStages;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.personal.ama.ISCAPServicesCall;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SQLDatasetALRATROTranslation;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.candidatura.error.CSSInappropriateAccessException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableRegProvCand;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.alratro.config.ALRATROConfigurations;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Every branch of execute either returns one of the ViewObject fields declared below or throws, so
 * the empty default target here is never the page that gets rendered.
 */
@StageDefinition(name = "EscolhaRegimes", service = "cssnethomeservice")
@View(target = "")
@Callback(CallbackType.SAVE_PARAMETERS)
@IncludeMessagesFromStages("CSSnetHomePrivada")
public class EscolhaRegimes {

    /**
     * Compared with change through equals, so only the exact lowercase text "true" triggers the
     * reset branch; null, "TRUE" or any other value takes the redirect branch instead.
     */
    private static final String  CHANGE_VALUE = "true";

    /**
     * The wrapped user can be null for anonymous visitors, which is why every use in this class
     * checks getUser() before reading its group ids or attributes.
     */
    @InjectCandidato
    protected CandidatoUser      candidato;

    /**
     * @Parameter name="change" description="criterium to evaluate if the
     *            candidate wants to change its options"
     */
    @Parameter
    protected String             change;

    @Context
    protected IDIFContext        context;

    /**
     * Supplies the tooltipNaoDisponivel text that the three tooltip getters return when a kind of
     * application is not possible.
     */
    @InjectMessages
    protected Map<String, String> messages;

    /**
     * @Parameter name="mudancaRegimes"
     *            description="Parametro para verificaçao de mudanca de regime"
     */
    @Parameter
    protected Boolean            mudancaRegimes;

    /**
     * @Parameter name="novaCandidatura" description="Parameter to evaluate if the
     *            user wants to start a new application"
     */
    @Parameter(defaultValue = "false")
    protected Boolean            novaCandidatura;

    @Parameter
    protected Boolean            redirectNovaFase;

    /**
     * Filled by init; getCalculatedWidth, getExistemRegimesActivos, getVariosRegimesActivos,
     * getSingleRegimeActivo and getDescritivosRegimesActivos dereference it without a check, while
     * the three SQL getters return null when it is null.
     */
    protected RegimeCandidaturaActivos regimeCandidaturaActivos;

    @Inject
    ISCAPServicesCall            scapServicesCall;

    /**
     * Returned unchanged by its getter, so it stays null when the request carries no such
     * parameter.
     */
    @Parameter
    Boolean                      showCacheInvalidationMessage;

    /**
     * Gives the database session used by every SQL translation dataset, and the individual dataset
     * used to look up a candidate's Individuo in execute.
     */
    @InjectALRATRO
    ISIGESInstance               alratro;

    /**
     * These six fields are the only views execute returns: the no-regimes page, a single-regime
     * page, the normal page, the provenance page, the regime list, or the private home page.
     */
    @View(target = "cssnet/CSSnetHomePrivada.jsp")
    ViewObject                   viewCSSnetHomePrivada;

    @View(target = "cssnet/homeDinamica.jsp")
    ViewObject                   viewListaRegimes;

    @View(target = "cssnet/naoExistemRegimesActivos.jsp")
    ViewObject                   viewNaoExistemRegimes;

    @View(target = "cssnet/home.jsp")
    ViewObject                   viewPaginaNormal;

    @View(target = "cssnet/homeRegProvDinamica.jsp")
    ViewObject                   viewPaginaRegProvDinamica;

    @View(target = "cssnet/home1Regime.jsp")
    ViewObject                   viewUmRegime;

    @Execute
    protected ViewObject execute() throws IdentityManagerException, ALRATROException, CSSInappropriateAccessException, NetpaUserPreferencesException, DataSetException,
            HibernateException, ConfigurationException, MissingContextException, RuleGroupException {
        // Publishes the regime holder in the request under tpCandActive before any branch can
        // redirect or throw, so getTiposCandidatura can read it later in the same request.
        setTiposCandidatura(regimeCandidaturaActivos);
        // A change flag that arrived through a redirect is only used when the request itself
        // carried none; toString is called on the stored value once the key is found.
        if ((change == null) && (context.getRedirectionParameters() != null) && context.getRedirectionParameters().containsKey("change")) {
            change = context.getRedirectionParameters().get("change").toString();
        }
        // Session handling runs only for logged users in the candidatos group; anyone else goes
        // straight to view selection below.
        if (context.getSession().isLogged() && (candidato.getUser() != null) && candidato.getUser().getGroupIDs().contains("candidatos")) {
            CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
            // When the session lacks an individual, or has one without an id, and the user carries
            // the configured individual key attribute, the record is looked up by that key; a
            // lookup returning null leaves the session as it was.
            if (((candidaturaSession.getCandidatoData().getIndividuo() == null) || (candidaturaSession.getCandidatoData().getIndividuo().getIdIndividuo() == null)) && (
                    candidato.getUser().getAttribute(ALRATROConfigurations.getInstance().getKeyIndividuo()) != null)) {
                Individuo individuo = alratro.getALRATRO().getIndividuoDataSet().get((String) candidato.getUser().getAttribute(
                        ALRATROConfigurations.getInstance().getKeyIndividuo()));
                if (individuo != null) {
                    candidaturaSession.getCandidatoData().setIndividuo(individuo);
                }
            }
            // The id is parsed with Long.parseLong, so a non-numeric value throws
            // NumberFormatException. It is stored before the change check, so a reset at the next
            // step sets it back to null.
            if (context.getRequest().getParameter("regimecandidaturaid") != null) {
                candidaturaSession.setRegimeCandidaturaId(Long.parseLong(context.getRequest().getParameter("regimecandidaturaid").toString()));
            }
            // A change request is accepted only while the application is still being filled in.
            // Otherwise the change parameter is cleared and an access exception is thrown. Any
            // other change value redirects the candidate to CSSnetHomePrivada, yet the method
            // still goes on and returns a view.
            if (CHANGE_VALUE.equals(change)) {
                if (candidaturaSession.getCandidaturaEmPreenchimento()) {
                    resetCandidatura(candidaturaSession);
                } else {
                    context.getRequest().addParameter("change", null);
                    throw new CSSInappropriateAccessException("A sua candidatura n&atilde;o se encontra em edi&ccedil;&atilde;o");
                }
            } else {
                context.redirectTo(CSSnetHomePrivada.class.getSimpleName());
            }
        }
        // An empty regime cache wins over every presentation mode.
        if (!getExistemRegimesActivos()) {
            return viewNaoExistemRegimes;
        }
        // In mode N the single-regime page is used only without a pending redirection and with at
        // most one active regime. For example, 1 regime and no redirection gives viewUmRegime; 3
        // regimes gives viewPaginaNormal.
        if ("N".equals(CSSConfiguration.getInstance().getModoApresentacaoPaginaPrincipal())) {
            if ((!context.hasRedirection() && !getVariosRegimesActivos())) {
                return viewUmRegime;
            } else {
                return viewPaginaNormal;
            }
        } else if ("P".equals(CSSConfiguration.getInstance().getModoApresentacaoPaginaPrincipal())) {
            // In mode P, getRegProvCand returns null when no active regime has a provenance
            // record. An empty list, where every matching provenance row is not public, still
            // selects the dynamic provenance page.
            if (getRegProvCand() == null) {
                return viewNaoExistemRegimes;
            } else {
                return viewPaginaRegProvDinamica;
            }
        } else {
            // novaCandidatura has a default of false and is unboxed directly, while mudancaRegimes
            // has no default and is compared null-safely through Boolean.TRUE.equals.
            if (novaCandidatura || Boolean.TRUE.equals(mudancaRegimes)) {
                return viewListaRegimes;
            } else {
                return viewCSSnetHomePrivada;
            }
        }
    }

    public CSSConfiguration getCSSConfiguration() throws ConfigurationException {
        return CSSConfiguration.getInstance();
    }

    /**
     * Up to five regimes the width is fixed at "400"; above that it is 50 per regime. For example,
     * 6 regimes give "300" and 10 give "500".
     */
    public String getCalculatedWidth() {
        if (regimeCandidaturaActivos.getTotalRegimesActivos() > 5) {
            return (50 * regimeCandidaturaActivos.getTotalRegimesActivos()) + "";
        } else {
            return "400";
        }
    }

    /**
     * Falls back to "-1" when no civil-year course regime is configured.
     */
    public String getCodeRegimeLivre() throws ConfigurationException {
        return StringUtils.nvl(CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil(), "-1");
    }

    /**
     * Falls back to "-1" when no UCI regime is configured, matching getCodeRegimeLivre.
     */
    public String getCodeRegimeUCI() throws ConfigurationException {
        return StringUtils.nvl(CSSConfiguration.getInstance().getRegimeUCIs(), "-1");
    }

    /**
     * Collects the listed regimes whose descritivo field for the current language is null. The
     * result is false only when exactly one such regime remains and its coderegcand equals the
     * configured UCI regime. Example: regimes 10 and 20 without descritivo give true; only 20
     * left, with UCI regime 20, gives false.
     */
    public boolean getCreatePanelOthers() throws DataSetException, ConfigurationException {
        boolean result = true;

        ArrayList<GenericBeanAttributes> auxList = new ArrayList<GenericBeanAttributes>();
        for (GenericBeanAttributes attributes : getListaRegimesCandidatura()) {
            if (attributes.getAttribute(getRegCandDescritivoField()) == null) {
                auxList.add(attributes);
            }
        }
        if ((auxList.size() == 1) && (getRegimeUCIs() != null) && (auxList.get(0).getAttribute("coderegcand") != null) && auxList.get(0).getAttribute("coderegcand")
                .toString().equals(getRegimeUCIs().toString()))
            result = false;

        return result;
    }

    public boolean getCurrentLanguageIsPT() {
        return "PT".equalsIgnoreCase(context.getSession().getLanguage());
    }

    /**
     * Returns true at the first regime with a non-empty descritivo, and false for an empty list.
     */
    public Boolean getDescritivosRegimesActivos() {
        for (TableRegCand regime : regimeCandidaturaActivos.getListaRegimesCandidatura()) {
            if ((regime.getDescritivo() != null) && !"".equals(regime.getDescritivo())) {
                return true;
            }
        }
        return false;
    }

    public String getDisclaimer() throws ConfigurationException {
        return CSSConfiguration.getInstance().getDisclaimer();
    }

    /**
     * Reads the holder's cache list rather than running the SQL in getListaRegimesCandidatura.
     */
    public boolean getExistemRegimesActivos() {
        return !regimeCandidaturaActivos.getCacheLista().isEmpty();
    }

    /**
     * Returns false when there is no user, rather than null.
     */
    public Boolean getIsCandidato() throws IdentityManagerException {
        Boolean result = false;
        if (candidato.getUser() != null) {
            result = candidato.getUser().getGroupIDs().contains("candidatos");
        }
        return result;
    }

    /**
     * True only when a civil-year regime code is configured and a TableRegCand row with that code
     * is both active and public (S in each column).
     */
    public boolean getIsCandidaturaCursoLivrePossible() throws ConfigurationException, DataSetException, ALRATROException {
        boolean result = false;

        Long regimeCursosPorAnoCivil = CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();
        if (regimeCursosPorAnoCivil != null) {
            TableRegCand regime = TableRegCand.getDataSetInstance().query().equals("codeRegCand", regimeCursosPorAnoCivil.toString()).equals("activo", "S").equals(
                    "publico", "S").singleValue();
            if (regime != null) {
                result = true;
            }
        }

        return result;
    }

    public boolean getIsCandidaturaCursoPossible() throws DataSetException, ConfigurationException, ALRATROException {
        return CandidaturaBusiness.getIsCandidaturaCursoPossible(context, true);
    }

    public boolean getIsCandidaturaUCIPossible() throws ConfigurationException, DataSetException, ALRATROException {
        return CandidaturaBusiness.getIsCandidaturaUCIPossible(context, candidato, true);
    }

    /**
     * The active regime codes are joined with commas into an IN list, and the result is wrapped in
     * a translation dataset keyed on codeRegCand with descRegCand as the description.
     */
    public  List<GenericBeanAttributes>    getListaRegimesCandidatura() throws DataSetException {
        if (regimeCandidaturaActivos != null) {
            String codRegComRegProvCand = CollectionUtils.listToCommaSeparatedString(regimeCandidaturaActivos.getListaCodigoRegimesActivos());
            StringBuffer sql = new StringBuffer();

            sql.append("select cd_reg_cand codeRegCand, ds_reg_cand descRegCand,\n");
            sql.append("       descritivo, url,\n");
            // The two conditions are complementary, so exactly one expression lands in front of
            // the descritivotranslate alias: a null literal for PT, or the database translation
            // call to EN for any other language.
            if (getCurrentLanguageIsPT())
                sql.append("null");
            if (!getCurrentLanguageIsPT())
                sql.append("       manu_alratro.devolve_traducao('CSS', 'T_TBREG_CAND', 'DESCRITIVO', 'EN', cd_reg_cand, null, null, null, null)");
            sql.append(" descritivotranslate\n");
            sql.append("from   tbreg_cand\n");
            sql.append("where  cd_reg_cand in (" + codRegComRegProvCand + ")\n");

            SQLDatasetALRATROTranslation translation = new SQLDatasetALRATROTranslation(alratro.getSession(), sql.toString(), TableRegCand.class, "codeRegCand", "descRegCand",
                    context.getSession().getLanguage(), true);

            return translation.asList();
        } else {
            return null;
        }
    }

    /**
     * Any failure in reading the configuration or the template yields an empty string, so the page
     * renders without the info text.
     */
    public String getMessageHomeInfoText() {
        try {
            return TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getMessageHomeInfoText(), context.getSession().getLanguage(), null).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public Boolean getNews() throws ConfigurationException {
        return getCSSConfiguration().getShowNews();
    }

    /**
     * Non-candidates go to CSSnetHomeIdentification. A candidate who finished goes to
     * estadoCandidatura; otherwise the candidate goes to data validation when it is active, or
     * else to course choice.
     */
    public String getNextStageID() throws IdentityManagerException, HibernateException, ALRATROException, NetpaUserPreferencesException, ConfigurationException,
            MissingContextException, RuleGroupException {
        String result = "CSSnetHomeIdentification";

        if (context.getSession().isLogged() && (candidato.getUser() != null) && candidato.getUser().getGroupIDs().contains("candidatos")) {
            CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
            if (!candidaturaSession.isCandidatoTerminouCandidatura()) {
                if (candidaturaSession.getValidacaoDadosActive()) {
                    result = "wizard_validacao_dados";
                } else {
                    result = "wizard_escolha_cursos";
                }
            } else {
                result = "estadoCandidatura";
            }
        }

        return result;
    }

    /**
     * Uses the current year from the default calendar, minus one.
     */
    public int getPreviousYear() {
        return Calendar.getInstance().get(Calendar.YEAR) - 1;
    }

    /**
     * Same query as getListaRegimesCandidatura, restricted to regimes that have a provenance
     * record and adding the cd_reg_prov column. Regime codes 3 and 7 give "3,7"; with no such
     * regime it returns null.
     */
    public  List<GenericBeanAttributes>    getRegCandComRegProvCand() throws DataSetException {
        if (regimeCandidaturaActivos != null) {
            String codRegComRegProvCand = null;
            for (TableRegCand regime : regimeCandidaturaActivos.getListaRegimesCandidatura()) {
                if (regime.getTableRegProvCand() != null) {
                    if (codRegComRegProvCand == null) {
                        codRegComRegProvCand = regime.getCodeRegCand().toString();
                    } else {
                        codRegComRegProvCand += "," + regime.getCodeRegCand().toString();
                    }
                }
            }

            if (codRegComRegProvCand == null) {
                return null;
            } else {
                StringBuffer sql = new StringBuffer();

                sql.append("select cd_reg_cand codeRegCand, ds_reg_cand descRegCand,\n");
                sql.append("       descritivo, url, cd_reg_prov codeRegProv,\n");
                if (getCurrentLanguageIsPT())
                    sql.append("null");
                if (!getCurrentLanguageIsPT())
                    sql.append("       manu_alratro.devolve_traducao('CSS', 'T_TBREG_CAND', 'DESCRITIVO', 'EN', cd_reg_cand, null, null, null, null)");
                sql.append(" descritivotranslate\n");
                sql.append("from   tbreg_cand\n");
                sql.append("where  cd_reg_cand in (" + codRegComRegProvCand + ")\n");

                SQLDatasetALRATROTranslation translation = new SQLDatasetALRATROTranslation(alratro.getSession(), sql.toString(), TableRegCand.class, "codeRegCand", "descRegCand",
                        context.getSession().getLanguage(), true);
                return translation.asList();
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the lowercase field key for the regime name: the plain column for PT, or the
     * translate variant for other languages.
     */
    public String getRegCandDescField() {
        if (getCurrentLanguageIsPT())
            return "descregcand";
        else
            return "descregcandtranslate";
    }

    /**
     * Key used by getCreatePanelOthers to test for a missing description in the current language.
     */
    public String getRegCandDescritivoField() {
        if (getCurrentLanguageIsPT())
            return "descritivo";
        else
            return "descritivotranslate";
    }

    /**
     * Gathers the provenance code of each active regime that has one; regimes sharing a provenance
     * repeat the code in the IN list. Only public rows are returned, ordered by ordem, or null
     * when no regime has a provenance.
     */
    public  List<GenericBeanAttributes>     getRegProvCand() throws DataSetException {
        if (regimeCandidaturaActivos != null) {
            String codRegProvCand = null;
            for (TableRegCand regime : regimeCandidaturaActivos.getListaRegimesCandidatura()) {
                if (regime.getTableRegProvCand() != null) {
                    if (codRegProvCand == null) {
                        codRegProvCand = regime.getTableRegProvCand().getCodigo().toString();
                    } else {
                        codRegProvCand += "," + regime.getTableRegProvCand().getCodigo().toString();
                    }
                }
            }

            if (codRegProvCand == null) {
                return null;
            } else {
                StringBuffer sql = new StringBuffer();
                sql.append("select codigo, descricao\n");
                sql.append("from   tbreg_prov_cand\n");
                sql.append("where  codigo in (" + codRegProvCand + ")\n");
                sql.append("and    publico = 'S'\n");
                sql.append("order by ordem\n");

                SQLDatasetALRATROTranslation translation = new SQLDatasetALRATROTranslation(alratro.getSession(), sql.toString(), TableRegProvCand.class, "codigo", "descricao",
                        context.getSession().getLanguage(), true);
                return translation.asList();
            }
        } else {
            return null;
        }
    }

    public String getRegProvDescField() {
        if (getCurrentLanguageIsPT())
            return "descricao";
        else
            return "descricaotranslate";
    }

    public RegimeCandidaturaActivos getRegimeCandidaturaActivos() {
        return regimeCandidaturaActivos;
    }

    public Long getRegimeUCIs() throws ConfigurationException {
        return CSSConfiguration.getInstance().getRegimeUCIs();
    }

    /**
     * Only the exact value "simple" selects the simple registration stage; any other value,
     * including null, selects the CSS one.
     */
    public String getRegistrationStage() throws ConfigurationException {
        if ("simple".equals(CSSConfiguration.getInstance().getRegistrationForm())) {
            return "RegistrationInputStage";
        } else {
            return "CSSRegistrationInputStage";
        }
    }

    public String getRegistrationStageID() {
        return HTTPControllerConfiguration.getInstance().getRegistrationStageID();
    }

    public Boolean getShowCacheInvalidationMessage() {
        return showCacheInvalidationMessage;
    }

    /**
     * Returns the first active regime code, or null when the list is null or empty.
     */
    public Long getSingleRegimeActivo() {
        if ((regimeCandidaturaActivos.getListaCodigoRegimesActivos() != null) && (regimeCandidaturaActivos.getListaCodigoRegimesActivos().size() > 0)) {
            return regimeCandidaturaActivos.getListaCodigoRegimesActivos().get(0);
        }
        return null;
    }

    /**
     * Reads the holder stored by execute; it is null before execute has run in the current
     * request.
     */
    public RegimeCandidaturaActivos getTiposCandidatura() {
        Object stage = context.getRequest().getAttribute("tpCandActive");
        if (stage == null) {
            return null;
        } else {
            return (RegimeCandidaturaActivos) stage;
        }
    }

    public void setTiposCandidatura(RegimeCandidaturaActivos tpCandActive) {
        context.getRequest().addAttribute("tpCandActive", tpCandActive);
    }

    /**
     * Returns an empty string when applying is possible, whereas getTooltipCursoLivre and
     * getTooltipUCI return null in that case.
     */
    public String getTooltipCurso() throws DataSetException, ConfigurationException, ALRATROException {
        if (!getIsCandidaturaCursoPossible()) {
            return messages.get("tooltipNaoDisponivel");
        } else
            return "";
    }

    public String getTooltipCursoLivre() throws ConfigurationException, DataSetException, ALRATROException {
        if (!getIsCandidaturaCursoLivrePossible()) {
            return messages.get("tooltipNaoDisponivel");
        } else
            return null;
    }

    public String getTooltipUCI() throws ConfigurationException, DataSetException, ALRATROException {
        if (!getIsCandidaturaUCIPossible()) {
            return messages.get("tooltipNaoDisponivel");
        } else
            return null;
    }

    /**
     * True only for two or more active regimes; execute uses it to choose between the
     * single-regime and normal pages.
     */
    public boolean getVariosRegimesActivos() {
        return regimeCandidaturaActivos.getTotalRegimesActivos() > 1;
    }

    /**
     * Runs before execute and loads the shared regime holder that execute and the getters depend
     * on.
     */
    @Init
    protected void init() throws ALRATROException, DataSetException, ConfigurationException {
        regimeCandidaturaActivos = RegimeCandidaturaActivos.getInstance();
    }

    /**
     * Clears the candidate's choices: degree, institution, course options, regime, phase,
     * completion year, previous institutions, provenance course, final grade and situation. The
     * frequency regime is cleared only when configuration lets the candidate choose it. Course
     * options end as an empty list, not null, because they are set again at the end.
     */
    private void resetCandidatura(CandidaturaSession candidaturaSession) throws ALRATROException, DataSetException, HibernateException, ConfigurationException {
        candidaturaSession.setGrauCurso(null);
        candidaturaSession.setInstituicao(null);
        candidaturaSession.setInstituicaoUnica(null);
        candidaturaSession.setCursosOpcao(null);
        candidaturaSession.setGrauUnico(false);
        if (CSSConfiguration.getInstance().getEscolhaRegimeFrequencia()) {
            candidaturaSession.setRegimeFrequencia(null);
        }
        candidaturaSession.setRegimeCandidaturaId(null);
        candidaturaSession.cleanFaseCandidatura();
        candidaturaSession.setAnoConclusao(null);
        candidaturaSession.getCandidatoData().setTableInstProvByCdInstHabAnt(null);
        candidaturaSession.getCandidatoData().setTableInstProvByCdInstProvM23(null);
        candidaturaSession.setCursoProveniencia(null);
        candidaturaSession.setClassificacaoFinal(null);
        candidaturaSession.resetCandidatoSituacao();
        candidaturaSession.setCursosOpcao(new ArrayList<>());
        candidaturaSession.setPreRequisitosCandidato(new ArrayList<>());
        //Resetar a cache de temas quando apagar todas as opções do candidato
        context.getSession().addAttribute("temasCache", null);
    }

}
