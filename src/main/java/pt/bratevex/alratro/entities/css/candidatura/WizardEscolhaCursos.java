/*
 * Runs the course-choice step of an application wizard. On init it works out which school years
 * the candidate may apply for, and fixes the degree when the application regime allows only one.
 * On entry it refills the form from the CandidaturaSession, and on submit it writes the year,
 * degree, course options, attendance regime and exam place back into that session. AJAX handlers
 * fill the degree, institution, course and exam-place combos from SQL or data sets. The
 * CandidaturaSession from CandidaturaBusiness is the shared state that most methods read, and init
 * must run before the getters that read anosLectivos.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.http.HTTPControllerConfiguration;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameters;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseSQLDataSetComboBoxALRATROTranslation;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SQLDatasetALRATROTranslation;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.CSSnetApplication;
import pt.bratevex.alratro.entities.css.candidatura.error.CSSInappropriateAccessException;
import pt.bratevex.alratro.entities.css.home.RegimeCandidaturaActivos;
import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cse.TableLocalexame;
import pt.bratevex.alratro.model.data.cse.TableRegimeFreq;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.modules.boxnet.mail.AlratroMailActionLoggerUtil;
import pt.bratevex.alratro.rgpd.ConsentsALRATRO;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.session.CursoOpcao;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Escolha de Cursos", 
				 service = "candidaturaservice", id = "wizard_escolha_cursos")
@View(target = "cssnet/WizardEscolhaCursos.jsp")
public class WizardEscolhaCursos extends AbstractCandidaturaStep {

	/**
	 * School year code. init sets it when the choice is forced, and getCursos and getInstituicoes
	 * overwrite it with a non-blank anoletivocandidatura request parameter.
	 */
	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	protected String					anoLetivoCandidatura;
	/**
	 * Year codes offered in the year combo, filled only by initAnoLetivoCandidatura, so it stays
	 * null until init has run.
	 */
	protected List<String>				anosLectivos;

	/**
	 * Session-scoped course id that wizardStepEnter preselects as the first option when the
	 * session holds no course options.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long						curso;

	/**
	 * Degree code. When null, the course queries accept every degree allowed by the regime and
	 * append the degree name to each course label.
	 */
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	protected Long						grauCurso;

	/**
	 * Institution whose courses getCursos lists, taken from the session for a single-institution
	 * setup and otherwise from the instituicaoid request parameter.
	 */
	@Parameter(linkToForm = "wizCandidaturasOnline")
	protected Long						instituicaoId;

	/**
	 * Marked required, but init discards its errors when the configuration does not offer an
	 * exam-place choice.
	 */
	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	protected Long						localExameId;

	/**
	 * First course option, which is bound to the form; options two and up are read straight from
	 * request parameters in wizardStepSubmit.
	 */
	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	protected Long						opcao1Curso;

	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	protected Long						opcao1Instituicao;

	/**
	 * When true, init calls reenvioDadosCandidatura to mail the candidate the accounts of their
	 * existing applications.
	 */
	@Parameter
	protected Boolean					reenvio;

	/**
	 * Stored in the session on submit only when the configuration lets the user choose the
	 * attendance regime; otherwise init drops its errors.
	 */
	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	protected String					regimeFrequenciaId;

	@InjectParameters
	IParameters							parameters;

	/**
	 * Needs init to have filled anosLectivos; the year is fixed when only one is offered or a
	 * candidate record already exists.
	 */
	public boolean getAnoLetivoReadOnly() throws NetpaUserPreferencesException, ALRATROException, ConfigurationException {

		return anosLectivos.size() == 1 || candidato.getCandidato() != null;
	}

	public Boolean getCandidaturaMultiInstituicao() throws ConfigurationException {

		return CSSConfiguration.getInstance().getCandidaturaMultiInstituicao();
	}

	/**
	 * Resolves the shared session for the current context and candidate, which most other methods
	 * go through.
	 */
	public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {

		return CandidaturaBusiness.getCandidaturaSession(context, candidato);
	}

	/**
	 * Builds the comma-separated combo ids of every course option, e.g. with 3 options it gives
	 * "opcao1curso,opcao2curso,opcao3curso", and an empty string when the maximum is 0.
	 */
	public String getCursoDependencias() throws HibernateException, ALRATROException, ConfigurationException {
        String result = "";

        // The loop bound is re-read from the session on each pass and unboxed from Long for the
        // comparison with i.
        for (int i = 1; i <= getNumeroOpcoesCurso(); i++) {
            if ("".equals(result)) {
                result +=  "opcao"+i+"curso";
            } else {
                result +=  ",opcao"+i+"curso";
            }
        }

        return result;
	}

	@OnAJAX("cursos")
	public IJSONResponse getCursos(IDIFContext context) throws HibernateException, ALRATROException, NumberFormatException, DataSetException, ConfigurationException {

		// Empty combo returned unchanged when either the institution or the regime is unknown.
		IJSONResponse response = new JSONResponseComboBox("cursos", context);
		Long regimeCandidaturaId = getCandidaturaSession().getRegimeCandidaturaId();
		String temp = (String) context.getRequest().getParameters().get("anoletivocandidatura");
		if (StringUtils.isNotBlank(temp)) {
			this.anoLetivoCandidatura = temp;
		}
		// A non-empty instituicaoid parameter only applies when the session is not tied to a
		// single institution; if the parameter is absent, the previous value is kept.
		if (getCandidaturaSession().getInstituicaoUnica())
			instituicaoId = getCandidaturaSession().getInstituicao().getCodeInstituic();
		else
			if (context.getRequest().getParameter("instituicaoid") != null && !"".equals(context.getRequest().getParameter("instituicaoid")))
				instituicaoId = new Long(context.getRequest().getParameter("instituicaoid").toString());

		// Falls back to the session degree so that a combo refresh without a degree parameter
		// still filters by it.
		if (grauCurso == null) {
			grauCurso = getCandidaturaSession().getGrauCurso();
		}

		if (instituicaoId != null && regimeCandidaturaId != null) {
			String extraInfo1 = "";
			String extraInfo2 = "";

			// With no fixed degree, each label becomes "name (degree description)"; the first half
			// uses CD_GRAU2 and falls back to CD_GRAU1.
			if (grauCurso == null) {
				extraInfo1 = "||' ('|| MANU_CSE.DEVOLVE_DS_TBGRAUS_CURSO(NVL(C_CSE.CD_GRAU2, C_CSE.CD_GRAU1)) ||')' ";
				extraInfo2 = "||' ('|| MANU_CSE.DEVOLVE_DS_TBGRAUS_CURSO(C_CSS.CD_GRAU) ||')' ";
			}

			// O ano letivo vem do pedido; as plicas são escapadas para o literal SQL
			String anoLetivoSQL = anoLetivoCandidatura == null ? null : anoLetivoCandidatura.replace("'", "''");

			// The first SELECT covers application courses linked to a CURSOS row through
			// CURSO_INSTITUIC and requires the active and public flags on both. The second covers
			// links with no CD_CURSO_CSE and filters on the course's own CD_GRAU.
			StringBuffer sql = new StringBuffer();

			sql.append("SELECT DISTINCT C_CSS.CD_CURSO codeCurso,\n");
			sql.append("       C_CSS.NM_CURSO " + extraInfo1 + "nameCurso" + "\n");
			sql.append("FROM   CURSOS C_CSE, CURSO_CAND C_CSS, CURSO_INSTITUIC CI\n");
			sql.append("WHERE  C_CSE.CD_CURSO   = CI.CD_CURSO_CSE\n");
			sql.append("AND    C_CSS.CD_CURSO   = CI.CD_CURSO\n");
			sql.append("AND    C_CSS.CURSO_UCI  = 'N'\n");
			sql.append("AND    C_CSS.UCI        = 'N'\n");
			sql.append("AND    MANU_CSS.DEVOLVE_CURSO_E_CURSO_LIVRE(C_CSS.CD_CURSO) = 'N'\n");
			if (grauCurso != null) {
				// A fixed degree matches a course if it equals either of the course's two degree
				// columns.
				sql.append("AND " + grauCurso + " IN (C_CSE.CD_GRAU1, C_CSE.CD_GRAU2)\n");
			} else {
				// Without a fixed degree, a course degree must belong to a type in the regime's
				// TIPOS_GRAU_DISPONIVEIS, and a null list allows any type. Wrapping both sides in
				// commas makes INSTR match whole entries, so ",AB,C," does not contain ",B,".
				sql.append("AND   ((C_CSE.CD_GRAU1 IN (SELECT CD_GRAU\n");
				sql.append("                           FROM   TBGRAUS_CURSO G, TBREG_CAND R\n");
				sql.append("                           WHERE  R.CD_REG_CAND = " + regimeCandidaturaId + "\n");
				sql.append("                           AND   (R.TIPOS_GRAU_DISPONIVEIS IS NULL OR\n");
				sql.append("                                  INSTR(','|| R.TIPOS_GRAU_DISPONIVEIS ||',',\n");
				sql.append("                                        ','|| G.TIPO_GRAU ||',') > 0))) OR\n");
				sql.append("       (C_CSE.CD_GRAU2 IN (SELECT CD_GRAU\n");
				sql.append("                           FROM   TBGRAUS_CURSO G, TBREG_CAND R\n");
				sql.append("                           WHERE  R.CD_REG_CAND = " + regimeCandidaturaId + "\n");
				sql.append("                           AND   (R.TIPOS_GRAU_DISPONIVEIS IS NULL OR\n");
				sql.append("                                  INSTR(','|| R.TIPOS_GRAU_DISPONIVEIS ||',',\n");
				sql.append("                                        ','|| G.TIPO_GRAU ||',') > 0))))\n");
			}
			// A course is listed only if the availability function accepts it for this regime,
			// year and institution.
			sql.append("AND    MANU_CSS.CURSO_DISPONIVEL_CANDIDATURA(C_CSS.CD_CURSO, " + regimeCandidaturaId + ", \n");
			sql.append("'" + anoLetivoSQL + "', CI.CD_INSTITUIC) ='S'\n");
			sql.append("AND    CI.CD_INSTITUIC  = " + instituicaoId + "\n");
			sql.append("AND    C_CSE.CD_ACTIVO  = 'S'\n");
			sql.append("AND    C_CSE.CD_PUBLICO = 'S'\n");
			sql.append("AND    C_CSS.PUBLICO    = 'S'\n");
			sql.append("AND    CI.ACTIVO        = 'S'\n");
			// UNION merges the two halves and drops rows that appear in both.
			sql.append("UNION\n");
			sql.append("SELECT DISTINCT C_CSS.CD_CURSO codeCurso,\n");
			sql.append("       C_CSS.NM_CURSO " + extraInfo2 + "nameCurso" + "\n");
			sql.append("FROM   CURSO_CAND C_CSS, CURSO_INSTITUIC CI\n");
			sql.append("WHERE  C_CSS.CD_CURSO  = CI.CD_CURSO\n");
			sql.append("AND    CI.CD_CURSO_CSE IS NULL\n");
			sql.append("AND    MANU_CSS.CURSO_DISPONIVEL_CANDIDATURA(C_CSS.CD_CURSO, " + regimeCandidaturaId + ", \n");
			sql.append("'" + anoLetivoSQL + "', CI.CD_INSTITUIC) ='S'\n");
			sql.append("AND    C_CSS.PUBLICO   = 'S'\n");
			sql.append("AND    CI.CD_INSTITUIC = " + instituicaoId + "\n");
			sql.append("AND    CI.ACTIVO       = 'S'\n");
			sql.append("AND    MANU_CSS.DEVOLVE_CURSO_E_CURSO_LIVRE(C_CSS.CD_CURSO) = 'N'\n");
			if (grauCurso != null)
				sql.append("AND    CD_GRAU         = " + grauCurso + "\n");
			else {
				sql.append("AND    CD_GRAU IN (SELECT CD_GRAU\n");
				sql.append("                   FROM   TBGRAUS_CURSO G, TBREG_CAND R\n");
				sql.append("                   WHERE  R.CD_REG_CAND = " + regimeCandidaturaId + "\n");
				sql.append("                   AND   (R.TIPOS_GRAU_DISPONIVEIS IS NULL OR\n");
				sql.append("                          INSTR(','|| R.TIPOS_GRAU_DISPONIVEIS ||',',\n");
				sql.append("                                ','|| G.TIPO_GRAU ||',') > 0))\n");
			}
			// Sorts the whole union by the nameCurso alias.
			sql.append("ORDER BY nameCurso\n");

			// Value column codeCurso and label nameCurso, with labels translated to the session
			// language.
			response = new JSONResponseSQLDataSetComboBoxALRATROTranslation(alratro.getSession(), sql.toString(), CursoCand.class, "codeCurso", "nameCurso", context.getSession().getLanguage());
		}
		return response;
	}

	public boolean getGrauUnico() throws HibernateException, ALRATROException, ConfigurationException {

		return getCandidaturaSession().getGrauUnico();
	}

	@OnAJAX("grauscursos")
	public IJSONResponse getGrausCursos(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException {

		// Empty combo returned when the session has no application regime.
		IJSONResponse response = new JSONResponseComboBox("tiposcursos", context);
		TableRegCand regimeCand = CandidaturaBusiness.getCandidaturaSession(context, candidato).getRegimeCandidatura();
		if (regimeCand != null) {

			String tiposGrausDisponiveis = regimeCand.getTiposGrauDisponiveis();

			StringBuffer sql = new StringBuffer();

			sql.append("SELECT CD_GRAU codeGrau,\n");
			sql.append("       DS_GRAU descGrau\n");
			sql.append("FROM   TBGRAUS_CURSO\n");
			sql.append("WHERE  CD_ACTIVO      = 'S'\n");
			sql.append("AND    POR_ANO_LETIVO = 'S'\n");
			// Only active degrees flagged POR_ANO_LETIVO are listed, further limited to the
			// regime's degree types when that list is non-blank.
			if (StringUtils.isNotBlank(tiposGrausDisponiveis)) {
				// Quotes each type, e.g. "A,B" becomes ('A','B').
				sql.append("and TIPO_GRAU IN ('" + tiposGrausDisponiveis.replaceAll(",", "','") + "')\n");
			}
			JSONResponseSQLDataSetComboBoxALRATROTranslation<TableGrausCurso> resp = new JSONResponseSQLDataSetComboBoxALRATROTranslation(alratro.getSession(), sql.toString(), TableGrausCurso.class,
					"codeGrau", "descGrau", context.getSession().getLanguage());
			response = resp;
		}
		return response;
	}

	/**
	 * Reads the request through the context field, not an argument, and restricts the institution
	 * data set to those the session reports as available for the regime and year.
	 */
	@OnAJAX("instituicoes")
	public IJSONResponse getInstituicoes() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {

		String temp = (String) context.getRequest().getParameters().get("anoletivocandidatura");
		if (StringUtils.isNotBlank(temp)) {
			this.anoLetivoCandidatura = temp;
		}
		Long regimeCand = CandidaturaBusiness.getCandidaturaSession(context, candidato).getRegimeCandidaturaId();

		List<TableInstituic> instituicoes = CandidaturaBusiness.getCandidaturaSession(context, candidato).getInstituicoesAvailableForRegimeCandidatura(regimeCand, anoLetivoCandidatura);
		String list = null;
		// Joins the institution codes with commas, e.g. codes 3 and 7 give "3,7", which the IN
		// filter below takes as its value list.
		for (TableInstituic instituicao : instituicoes) {
			if (list == null)
				list = "" + instituicao.getCodeInstituic();
			else
				list += "," + instituicao.getCodeInstituic();
		}
		if (StringUtils.isNotBlank(list)) {
			JSONResponseDataSetComboBox<TableInstituic> response = new JSONResponseDataSetComboBox(alratro.getALRATRO().getTableInstituicDataSet(), "descInstituic");
			response.addFilter(new Filter("codeInstituic", FilterType.IN, list));

			return response;
		}
		// Returns null instead of an empty combo when no institution is available.
		return null;
	}

	public Boolean getIsEscolhaLocalExameAvailable() throws ConfigurationException {

		return this.getCSSConfiguration().getEscolhaLocalExame();
	}

	/**
	 * Needs init to have filled anosLectivos; each option pairs a year code with its description
	 * from the stored procedure.
	 */
	public List<Option<String>> getListaAnosLetivos() {

		List<Option<String>> result = new ArrayList<Option<String>>();

		for (String ano : anosLectivos) {
			result.add(new Option(ano, ALRATROStoredProcedures.getAnoLectivoDescription(ano)));
		}

		return result;
	}

	/**
	 * Exam places must be both active and public; labels are translated to the session language.
	 */
	@OnAJAX("locaisexame")
	public IJSONResponse getLocaisExame(IDIFContext context) throws HibernateException, ALRATROException {

		StringBuffer sql = new StringBuffer();

		sql.append("SELECT CD_LOCAL AS codeLocal,\n");
		sql.append("       DS_LOCAL AS descLocal\n");
		sql.append("FROM   TBLOCALEXAME\n");
		sql.append("WHERE  CD_ACTIVO = 'S'\n");
		sql.append("AND    PUBLICO   = 'S'\n");

		JSONResponseSQLDataSetComboBoxALRATROTranslation<TableLocalexame> resp = new JSONResponseSQLDataSetComboBoxALRATROTranslation(alratro.getSession(), sql.toString(), TableLocalexame.class,
				"codeLocal", "descLocal", context.getSession().getLanguage());
		return resp;

	}

	/**
	 * With a single option, no "option 1" label is needed, so it returns an empty string.
	 */
	public String getMessageOpcaoUmCurso() throws ALRATROException, HibernateException, ConfigurationException {

		if (getNumeroOpcoesCurso() == 1)
			return "";

		return messages.get("opcao1curso");
	}

	/**
	 * Upper bound of every option loop in this stage.
	 */
	public Long getNumeroOpcoesCurso() throws HibernateException, ALRATROException, ConfigurationException {

		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		return candidaturaSession.getMaxOpcoes();
	}

	public String getOpcoesCursosComboFields() throws HibernateException, ALRATROException, ConfigurationException {

		String idsCombo = "";

		// Same result as getCursoDependencias, built by adding a trailing comma to each id and
		// trimming the last one.
		for (int i = 1; i <= this.getNumeroOpcoesCurso(); i++) {
			idsCombo += "opcao" + i + "curso,";
		}

		if (idsCombo.endsWith(","))
			idsCombo = idsCombo.substring(0, idsCombo.length() - 1);

		return idsCombo;
	}

	public String getOpcoesInstituicoesComboFields() throws HibernateException, ALRATROException, ConfigurationException {

		String idsCombo = "";

		// Interleaves course and institution ids per option, e.g. 2 options give
		// "opcao1curso,opcao1Instituicao,opcao2curso,opcao2Instituicao".
		for (int i = 1; i <= this.getNumeroOpcoesCurso(); i++) {
			idsCombo += "opcao" + i + "curso,";
			idsCombo += "opcao" + i + "Instituicao,";
		}

		if (idsCombo.endsWith(","))
			idsCombo = idsCombo.substring(0, idsCombo.length() - 1);

		return idsCombo;
	}

	public boolean getPermiteMultiCandCursoCandidato() throws DataSetException {

		// True only when the configured value is exactly "S".
		return "S".equals(ALRATROConfigs.getConfigCSS().getPermiteMultiCandCurso());
	}

	public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {

		return super.getRegimeCandidatura(alratro, false);
	}

	/**
	 * @return os regimes de frequência ativos e públicos, como opções
	 * @throws DataSetException
	 */
	public List<Option<String>> getRegimesFrequencia() throws DataSetException {

		// The query runs inside this transaction, since listToOptions is called before the commit.
		alratro.getSession().beginTransaction();

		StringBuffer sql = new StringBuffer();

		sql.append("SELECT CD_REGIME AS codeRegime,\n");
		sql.append("       DS_REGIME AS descRegime\n");
		sql.append("FROM   TBREGIME_FREQ \n");
		sql.append("WHERE  CD_ACTIVO = 'S' \n");
		sql.append("AND    PUBLICO   = 'S' \n");

		SQLDatasetALRATROTranslation<TableRegimeFreq> ds = new SQLDatasetALRATROTranslation(alratro.getSession(), sql.toString(), TableRegimeFreq.class, "codeRegime", "descRegime", context
				.getSession().getLanguage());

		List<Option<String>> regimes = ds.listToOptions();
		alratro.getSession().getTransaction().commit();

		return regimes;
	}

	@Override
	@Init
	public boolean init() throws HibernateException, CSSInappropriateAccessException, DataSetException, ConfigurationException, MissingContextException, RuleGroupException, ALRATROException {

		// Steps run in order: base init, year, degree, dropping errors for fields the form does
		// not show, then the optional resend. getGrauCurso and the degree setup depend on the
		// session that base init prepares.
		boolean result = super.init();

		try {
			initAnoLetivoCandidatura();
			initGrauCurso();

			// The required constraint would block the step when the attendance-regime field is not
			// offered, so errors keyed by its lower-case id are discarded.
			if (!CSSConfiguration.getInstance().getEscolhaRegimeFrequencia())
				errors.discardErrors("regimefrequenciaid");

			if (!CSSConfiguration.getInstance().getEscolhaLocalExame())
				errors.discardErrors("localexameid");

			if (reenvio)
				reenvioDadosCandidatura();

		} catch (ALRATROException e) {
			if (StringUtils.isNotBlank(e.getDetailMessage())) {
				CandidaturaBusiness.reloadCandidaturaSession(context);
				this.context.redirectTo(HTTPControllerConfiguration.getInstance().getHomeStageID());
				context.addResultMessage("warn", e.getMessage(), e.getDetailMessage(), true);
			} else {
				throw e;
			}
		} catch (NetpaUserPreferencesException | RGPDException | DataSetException | SQLException e) {
			throw new ALRATROException(e);
		}

		return result;
	}

	/**
	 * Determina os anos letivos disponíveis para o candidato.
	 * 
	 * @throws ALRATROException
	 * @throws ConfigurationException
	 * @throws DataSetException
	 */
	private void initAnoLetivoCandidatura() throws ALRATROException, ConfigurationException, DataSetException {

		// Builds the year list either from the active application periods or from the candidate's
		// existing year.
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		anosLectivos = new ArrayList<String>();

		// Candidato novo, caso de haver (poucas) cond aberto para mais que um
		// lectivo
		if (candidaturaSession.getCandidatoData().getTableLectivo() == null) {

			// Cached list of active application periods.
			List<PeriodosCandidatura> periodos = RegimeCandidaturaActivos.getInstance().getCacheLista();
			if (candidaturaSession.getCandidatoData().getTableRegCand() != null) {
				Long regCand = candidaturaSession.getCandidatoData().getTableRegCandId();

				if (regCand == null) {
					// Carries a detail message, so init turns it into a warning and a redirect
					// home.
					throw new ALRATROException(messages.get("candRegimeFailure"), messages.get("candRegimeFailureDetail"));
				}

				for (PeriodosCandidatura periodo : periodos) {
					// The contains check keeps the list free of duplicates, so two periods of the
					// same regime in one year yield one entry.
					if (periodo.getTableRegCand().getCodeRegCand().equals(regCand))
						if (!anosLectivos.contains(periodo.getTableLectivo().getCodeLectivo()))
							anosLectivos.add(periodo.getTableLectivo().getCodeLectivo());
				}
			}
			// With zero or several years, the field is left for the user or for the request to
			// fill.
			if (anosLectivos.size() == 1) {
				anoLetivoCandidatura = anosLectivos.get(0);
			}
		} else { // Seleciona o lectivo para que o candidato nao o tenha que
					// escolher
			anoLetivoCandidatura = candidaturaSession.getCandidatoData().getTableLectivo().getCodeLectivo();
			// A candidate who already has a year gets only that year, which makes
			// getAnoLetivoReadOnly true.
			anosLectivos.add(anoLetivoCandidatura);
		}

	}

	/**
	 * Define o grau do curso, fixando-o quando o regime de candidatura só permite um grau.
	 * 
	 * @throws ALRATROException
	 * @throws ConfigurationException
	 * @throws RuleGroupException
	 * @throws MissingContextException
	 * @throws HibernateException
	 */
	private void initGrauCurso() throws ALRATROException, HibernateException, ConfigurationException, MissingContextException, RuleGroupException {

		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		TableRegCand regimeCand = candidaturaSession.getRegimeCandidatura();

		// Keeps a degree already bound from the form and only falls back to the session.
		if (grauCurso == null) {
			grauCurso = getCandidaturaSession().getGrauCurso();
		}

		if (regimeCand != null) {
			if (regimeCand.getTiposGrauDisponiveis() == null) {
				// A regime must list its degree types; this message has no detail, so init
				// rethrows it.
				throw new ALRATROException(messages.get("erro_regime_sem_grau"));
			}

			String[] grausCurso = regimeCand.getTiposGrauDisponiveis().split(",");

			// A degree can be forced only when the regime allows exactly one degree type and that
			// type maps to exactly one degree.
			if (grausCurso.length == 1) {
				List<String> tipoGraus = Arrays.asList(grausCurso);

				// The rules lookup needs an open transaction, which is committed right after.
				alratro.getSession().beginTransaction();
				List<TableGrausCurso> listGraus = CSERules.getInstance(alratro).getGrausCursos(tipoGraus);
				alratro.getSession().getTransaction().commit();

				if (listGraus.size() == 1) {
					candidaturaSession.setGrauUnico(true);

					// An existing session degree is not overwritten; grauUnico is still marked.
					if (candidaturaSession.getGrauCurso() == null) {
						grauCurso = listGraus.get(0).getCodeGrau();
						candidaturaSession.setGrauCurso(grauCurso);
					}
				}
			}
		}
	}

	public void processaValidacaoDuplicacaoCursos(CandidaturaSession candidaturaSession, Long idIndividuo) throws HibernateException, NetpaUserPreferencesException, DataSetException, ALRATROException {

		// Existing applications of this individual to the same courses; with an empty list nothing
		// happens.
		List<Prioridade> prioridades = candidaturaSession.getDuplaInscricaoCursos(idIndividuo);

		if (prioridades.size() > 0) {
			// HTML warning with one line per duplicate, holding "[code] name", the candidate
			// number and the year description.
			String messageCursos = messages.get("VERIFICA_SE") + " " + candidaturaSession.getCandidatoData().getIndividuo().getNome() + " " + messages.get("JA_EFECTUOU");

			for (Prioridade prioridade : prioridades) {
				messageCursos += "\"[" + prioridade.getCursoInstituic().getCursoCand().getCodeCurso() + "] " + prioridade.getCursoInstituic().getCursoCand().getNameCurso() + "\", "
						+ messages.get("CANDIDATO_N") + " " + prioridade.getCandidatos().getId().getCodeCandidato() + " " + messages.get("DE") + " "
						+ ALRATROStoredProcedures.getAnoLectivoDescription(prioridade.getCandidatos().getId().getCodeLectivo()) + "<br />";
			}
			messageCursos += messages.get("DEVERA_CORRIGIR") + "<br />";
			messageCursos += messages.get("CONSULTA_CANDIDATURA");

			ParameterError parameterError = new ParameterError(messages.get("VERIFICA_SE_ERROR"), ParameterErrorType.OTHER);

			try {
				// The error on hiddenParam keeps the step from being passed while the warning
				// explains why.
				errors.addParameterError("hiddenParam", parameterError);
				context.addResultMessage("warn", messages.get("alerta"), messageCursos, true);
			} catch (ParameterException e) {
			}

		}
	}

	private void reenvioDadosCandidatura() throws HibernateException, ALRATROException, SQLException, NetpaUserPreferencesException, DataSetException, RGPDException, ConfigurationException {

		// Looks up the individual's duplicate applications and mails them the account names used,
		// with a link to password recovery.
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		Long idIndividuo = this.getIndividuo(candidaturaSession);

		String message = "";

		message += messages.get("O_SISTEMA_CANDIDATURAS");

		List<Prioridade> prioridades = candidaturaSession.getDuplaInscricaoCursos(idIndividuo);

		for (Prioridade prioridade : prioridades) {
			message += "\"[" + prioridade.getCursoInstituic().getCursoCand().getCodeCurso() + "] " + prioridade.getCursoInstituic().getCursoCand().getNameCurso() + "\", " + messages.get("CANDIDATO_N") + " "
					+ prioridade.getCandidatos().getId().getCodeCandidato() + " " + messages.get("DE") + " "
					+ ALRATROStoredProcedures.getAnoLectivoDescription(prioridade.getCandidatos().getId().getCodeLectivo()) + " " + messages.get("COM_CONTA_UTILIZADOR") + " <b>"
					+ prioridade.getCandidatos().getUserCriouCand() + "</b><br /><br />";
		}

		// Built from the current request URL, e.g. URL +
		// "?stage=passwordrecoverystage&followupstage=passwordrecoverystage".
		String mailURL = HttpUtils.getRequestURL(context) + "?" + "stage" + "=passwordrecoverystage&followupstage=passwordrecoverystage";

		message += messages.get("CASO_NAO_SE_RECORDE") + " <a href=\"" + mailURL + "\">" + messages.get("AQUI") + "</a> " + messages.get("PARA_PROCEDER");

		// The recipient is the email address that the consents allow for the individual of the
		// first duplicate, so at least one duplicate must exist; the log keys come from the
		// current candidate record.
		MailAction mailAction = AlratroMailActionLoggerUtil.buildNetpaMailAction(null, null, null, null, null, candidato.getCandidato().getId().getCodeCandidato(), candidato.getCandidato()
				.getId().getCodeLectivo(), CSSnetApplication.class.getSimpleName(), WizardEscolhaCursos.class.getSimpleName(), messages.get("RECOVER_DADOS_SUBJECT"),
				ConsentsALRATRO.getAllowedEmailForIndividuo(prioridades.get(0).getCandidatos().getIndividuo()), message, MailType.HTML, candidato.getUser().getID());

		// The mail is handed to the persistent mail pool, and the user only gets a warning that it
		// will arrive.
		MailPersistentPool.getPool().addAction(mailAction);

		context.addResultMessage("warn", messages.get("alerta"), messages.get("RECEBERA_BREVEMENTE"), true);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {

		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		// Publishes the single-institution flag for the view and pins the first option's
		// institution when it is set.
		this.context.addStageResult("instituicaoUnica", candidaturaSession.getInstituicaoUnica());
		if (candidaturaSession.getInstituicaoUnica()) {
			this.context.addStageResult("instituicaoUnicaId", candidaturaSession.getInstituicao().getCodeInstituic());
			opcao1Instituicao = candidaturaSession.getInstituicao().getCodeInstituic();
		}

		// Refills only when there are no errors, so a rejected submission keeps what the user
		// typed.
		if (!errors.hasErrors()) {
			grauCurso = candidaturaSession.getGrauCurso();

			List<CursoOpcao> cursoOpcao = candidaturaSession.getCursosOpcao();

			if (cursoOpcao != null) {
				if (cursoOpcao.size() != 0) {
					// The first option goes to the bound fields; later ones go to stage results
					// keyed by position, e.g. index 1 becomes "opcao2curso" and
					// "opcao2instituicao".
					opcao1Curso = cursoOpcao.get(0).getCodeCurso();
					opcao1Instituicao = cursoOpcao.get(0).getCodeInstituicao();
					for (int i = 1; i < cursoOpcao.size(); i++) {
						context.getStageResults().put("opcao" + (i + 1) + "instituicao", cursoOpcao.get(i).getCodeInstituicao());
						context.getStageResults().put("opcao" + (i + 1) + "curso", cursoOpcao.get(i).getCodeCurso());
					}
				}
			} else {
				// With no saved options, the session course is preselected and its degree is
				// inferred.
				if (curso != null) {
					opcao1Curso = curso;

					if (grauCurso == null) {
						grauCurso = getCandidaturaSession().getGrauCurso();
					}

					if (grauCurso == null) {
						// Uses the course's own degree when it has one, otherwise the first degree
						// of the regime's degree types.
						Query<CursoCand> query = (Query<CursoCand>) alratro.getCSS().getCursoCandDataSet().query();
						query.addFilter(new Filter("codeCurso", FilterType.EQUALS, curso.toString()));

						CursoCand cursoCand = query.singleValue();

						if (cursoCand.getTableGrausCurso() != null) {
							grauCurso = cursoCand.getTableGrausCurso().getCodeGrau();
						} else {
							TableRegCand regimeCand = candidaturaSession.getRegimeCandidatura();

							if (regimeCand != null && regimeCand.getTiposGrauDisponiveis() != null) {
								String[] grausCurso = regimeCand.getTiposGrauDisponiveis().split(",");
								List<String> tipoGraus = Arrays.asList(grausCurso);
								alratro.getSession().beginTransaction();
								List<TableGrausCurso> listGraus = CSERules.getInstance(alratro).getGrausCursos(tipoGraus);
								alratro.getSession().getTransaction().commit();
								// Takes the first degree returned for the regime's types.
								grauCurso = listGraus.get(0).getCodeGrau();
							}
						}

						// Stored in the session so that later steps and getCursos reuse it.
						if (grauCurso != null)
							candidaturaSession.setGrauCurso(grauCurso);
					}
				}
			}

			// Restores the attendance regime and exam place the candidate already has.
			if (candidaturaSession.getCandidatoData() != null) {
				if (candidaturaSession.getCandidatoData().getTableRegimeFreq() != null) {
					regimeFrequenciaId = candidaturaSession.getCandidatoData().getTableRegimeFreq().getCodeRegime();
				}
				if (candidaturaSession.getCandidatoData().getTableLocalexame() != null) {
					localExameId = candidaturaSession.getCandidatoData().getTableLocalexame().getCodeLocal();
				}
			}
		}

		return super.wizardStepEnter(context, currentStep);
	}

	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, ALRATROException, NumberFormatException, ConfigurationException, MissingContextException,
			RuleGroupException {

		List<String> cursosEscolhidos = new ArrayList<String>();

		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		// The year comes from the raw request parameter and is resolved to its TableLectivo
		// record.
		anoLetivoCandidatura = (String) context.getRequest().getParameters().get("anoletivocandidatura");
		candidaturaSession.getCandidatoData().setTableLectivo((TableLectivo) alratro.getCSE().getTableLectivoDataSet().get(anoLetivoCandidatura));

		candidaturaSession.setGrauCurso(grauCurso);

		ArrayList<CursoOpcao> cursoOpcao = new ArrayList<CursoOpcao>();

		// Option 1 always gets priority 1; later options get their loop index as priority.
		cursoOpcao.add(new CursoOpcao(opcao1Curso, opcao1Instituicao, 1L));

		// Each option is keyed "course-institution", e.g. "12-3", to detect repeats.
		cursosEscolhidos.add(opcao1Curso + "-" + opcao1Instituicao);

		// regFreqCurso keeps the attendance regime shared by all distinct options. For regimes D,
		// D, N it goes D, D, then null with regFreqDistinto set, which stops it from being picked
		// up again. A first course with no regime adopts the next one's.
		String regFreqCurso = CursoCand.getInstance(opcao1Curso).getTableRegimeFreqId();
		boolean regFreqDistinto = false;
		
		ParameterError cursosRepetidosError = new ParameterError(messages.get("cursosrepetidos"), ParameterErrorType.OTHER);
		
		for (Long i = 2L; i <= getNumeroOpcoesCurso(); i++) {
			Long curso;
			Long instituicao;
			CursoOpcao opcao;

			// Skips options whose parameter is absent or the literal "null".
			if (context.getRequest().getParameter("opcao" + i + "curso") != null && !"null".equalsIgnoreCase(context.getRequest().getParameter("opcao" + i + "curso").toString())) {
				curso = new Long(context.getRequest().getParameter("opcao" + i + "curso").toString());

				// With multi-institution enabled, each option has its own institution; otherwise
				// it reuses the first option's institution.
				if (getCandidaturaMultiInstituicao()) {
					instituicao = new Long(context.getRequest().getParameter("opcao" + i + "instituicao").toString());
				} else {
					instituicao = opcao1Instituicao;
				}
				
				// Written back so the form redisplays these choices if the step fails.
				context.getStageResults().put("opcao" + i + "curso", curso);
				context.getStageResults().put("opcao" + i + "instituicao", instituicao);

				opcao = new CursoOpcao(curso, instituicao, i);
				// A repeated course and institution pair is left out of the options and flags an
				// error on the first option.
				if (!cursosEscolhidos.contains(curso + "-" + instituicao)) {
					if (regFreqCurso == null && !regFreqDistinto) {
						regFreqCurso = CursoCand.getInstance(curso).getTableRegimeFreqId();
					} else if (regFreqCurso != null && !regFreqCurso.equals(CursoCand.getInstance(curso).getTableRegimeFreqId())) {
						regFreqCurso = null;
						regFreqDistinto = true;
					}

					cursoOpcao.add(opcao);

					cursosEscolhidos.add(curso + "-" + instituicao);
				}else {
					try {
						this.errors.addParameterError("opcao1Curso", cursosRepetidosError);
					} catch (ParameterException e) {
					}
				}
				

			}
		}

		// The user's choice applies when offered; otherwise the session takes the common course
		// regime, and it is left unchanged when the options differ.
		if (CSSConfiguration.getInstance().getEscolhaRegimeFrequencia()) {
			candidaturaSession.setRegimeFrequencia(regimeFrequenciaId);
		} else {
			if (regFreqCurso != null)
				candidaturaSession.setRegimeFrequencia(regFreqCurso);
		}

		if (CSSConfiguration.getInstance().getEscolhaLocalExame())
			candidaturaSession.setLocalExame(localExameId);
		candidaturaSession.setCursosOpcao(cursoOpcao);
		try {
			// The application phase is set only when no access record exists yet.
			if (candidaturaSession.getCandidatoData().getTableAcesso() == null) {
				candidaturaSession.setFaseCandidatura();
			}
		} catch (DataSetException e) {
			throw new ALRATROException(e);
		}

		try {
			Long idIndividuo = this.getIndividuo(candidaturaSession);

			// The duplicate check runs only when the form is otherwise valid and the individual is
			// known and not 0.
			if (!errors.hasErrors() && idIndividuo != null && !idIndividuo.equals(0L))
				processaValidacaoDuplicacaoCursos(candidaturaSession, idIndividuo);

		} catch (Exception e) {
			throw new ALRATROException(e);
		}

		// Returning null leaves navigation to the wizard framework.
		return null;
	}
	
}
