/*
 * Drives a multi-step online application wizard whose steps are picked from flags held in the
 * candidate's application session. The UCI flags are set in init, and initializeWizardDefinition
 * then builds the ordered list of stage ids from them. getStepIndex maps a stage id onto a step
 * number in that list, and isStepAccessible and isStepEnabled use those numbers to gate
 * navigation. finish saves the application and redirects to its status page, and cancel sends the
 * user back to a choice stage or to the home page. Almost every method fetches the same
 * application session through CandidaturaBusiness.getCandidaturaSession with the context and the
 * injected candidate, so they all read and change that one shared state.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.views.jsp.entities.wizard.AbstractWizardStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.AnonymousUser;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.candidatura.error.CSSInappropriateAccessException;
import pt.bratevex.alratro.entities.css.home.RegimeCandidaturaActivos;
import pt.bratevex.alratro.model.ICSEService;
import pt.bratevex.alratro.model.ICSSService;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.ISIGESService;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.alratro.config.ALRATROConfigurations;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.ALRATROImpersonate;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractCandidaturaStep extends AbstractWizardStage {
	
	public static final String CANNOT_ENTER_WIZARD_CAND = "cannotEnterWizardCand";
	
	/**
	 * Candidate user paired with the context as the key for every
	 * CandidaturaBusiness.getCandidaturaSession call here; its user may be null, which
	 * isStepAccessible treats as skipping the group check.
	 */
	@InjectCandidato
	protected CandidatoUser candidato;
	
	@Inject
	protected ICSEService cseService;
	
	@Inject
	protected ICSSService cssService;
	
	@Inject
	protected IDEMManager demManager;
	
	/**
	 * Bound to the form named wizCandidaturasOnline, the same name initializeWizardDefinition
	 * gives the wizard.
	 */
	@Parameter(linkToForm = "wizCandidaturasOnline")
	protected String hiddenParam;
	
	/**
	 * Stays false until init copies it from the session. Together with isSingleCursoUCI it picks
	 * the course-choice stages: UCI and not single gives wizard_escolha_cursos_UCIs then
	 * wizard_escolha_UCIs, UCI and single gives only wizard_escolha_UCIs, and anything else gives
	 * wizard_escolha_cursos.
	 */
	protected boolean isCandidaturaUCI = false;
	
	protected boolean isSingleCursoUCI = false;
	
	@InjectMessages
	protected Map<String, String> messages;
	
	/**
	 * Session-scoped request value. init copies it into the application session when it differs
	 * and names an active regime, and getRegimeCandidatura falls back to it when the session holds
	 * no regime.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Long regimeCandidaturaId;
	
	@InjectALRATRO
	protected ISIGESInstance alratro;
	
	@Inject
	protected ISIGESService alratroService;
	
	/**
	 * Private, so only finish changes it, and only ever to true, after a failed save or any caught
	 * exception; the view reads it through getShowErrorMessage.
	 */
	private Boolean showErrorMessage = false;
	
	/**
	 * Null until initializeWizardDefinition fills it, so getStepIndex and the navigation checks
	 * that call it depend on that method having run first.
	 */
	private ArrayList<String> wizardStages = null;
	
	/**
	 * Leaving is allowed when the wizard could finish or the application is not being edited; if
	 * the session cannot be loaded, the exception is printed and cancelling stays allowed.
	 */
	protected boolean canCancel() {
		try {
			return canFinish() || 
				   !CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidaturaEmEdicao();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}
	
	@Override
	protected boolean canFinish() throws ConfigurationException {
		return super.canFinish();
	}
	
	/**
	 * While editing, the user goes back to the data-validation stage when it is active, or else to
	 * the course-choice stage that matches the UCI flags. Outside editing, the user goes to the
	 * home stage. Exceptions are printed and the method always returns null, so the outcome is
	 * carried only by the redirect.
	 */
	protected ViewObject cancel(IDIFContext context, int currentStep) {
		try {
			if(CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidaturaEmEdicao()) {
				if (CandidaturaBusiness.getCandidaturaSession(context, candidato).getValidacaoDadosActive())
					context.redirectTo("wizard_validacao_dados");
				else {
					if (this.isCandidaturaUCI && !this.isSingleCursoUCI) {
						context.redirectTo("wizard_escolha_cursos_UCIs");
					} else if (this.isCandidaturaUCI && this.isSingleCursoUCI) {
						context.redirectTo("wizard_escolha_UCIs");
					} else
						context.redirectTo("wizard_escolha_cursos");
				}
				
				// These wizard navigation parameters are cleared so that the redirected request
				// does not carry this wizard's step and action state into the target stage.
				context.getRequest().addParameter("_wiz_nav_action", null);
	    		context.getRequest().addParameter("_wiz_executed_step", null);
	    		context.getRequest().addParameter("_wiz_step", null);
	    		context.getRequest().addParameter("_wiz_nav_tostep", null);
	    		context.getRequest().addParameter("_originalActionParam", null);
			} else {
				// With exactly one active regime all wizard parameters are cleared before going
				// home; with any other count only _originalActionParam is cleared.
				if (this.getRegimesCandidaturaActivos().getTotalRegimesActivos().intValue() == 1) {
					context.redirectTo("cssnethome");
		    		context.getRequest().addParameter("_wiz_nav_action", null);
		    		context.getRequest().addParameter("_wiz_executed_step", null);
		    		context.getRequest().addParameter("_wiz_step", null);
		    		context.getRequest().addParameter("_wiz_nav_tostep", null);
		    		context.getRequest().addParameter("_originalActionParam", null);
				} else {
					context.redirectTo("cssnethome");
		    		context.getRequest().addParameter("_originalActionParam", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Saves the application only while it is being filled in and the active step is not
	 * wizard_dados_pessoais. A save, or an already saved candidate with an id, leads to the status
	 * page; otherwise showErrorMessage is raised. Each listed checked exception is printed and
	 * also raises showErrorMessage.
	 */
	protected ViewObject finish(IDIFContext context, int currentStep) throws ConfigurationException {
		try {
			CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			// Starts as true so that, when no save is attempted, the redirect still happens as
			// long as the candidate already has an id.
			boolean candidaturaSaved = true;
			
			if (candidaturaSession.getCandidaturaEmPreenchimento() && !"wizard_dados_pessoais".equals(getActiveStep().getStageId())) {
				Individuo individuo = null;
				// The lookup of an existing individual with student or staff records runs only
				// when a non-empty NetPA URL is configured; otherwise individuo stays null and the
				// save receives false.
				if (CSSConfiguration.getInstance().getNetpaUrl() != null && !"".equals(CSSConfiguration.getInstance().getNetpaUrl()))
					individuo = validateAlratroIndividuo();
				// The flag tells saveCandidatura whether a ALRATRO individual with a student or
				// staff record was found.
				candidaturaSaved = candidaturaSession.saveCandidatura(individuo != null);
			}
			
			// Example: with the active step wizard_dados_pessoais, the save is skipped,
			// candidaturaSaved stays true, and the user is redirected if
			// getCandidatoData().getId() is already set.
			if (candidaturaSaved && candidaturaSession.getCandidatoData().getId() != null) {
				try {
					// The academic-year and candidate codes are written to the user only once,
					// when the candidate key is still absent, and never for an anonymous session.
					if (candidato.getUser().getAttribute(ALRATROConfigurations.getInstance().getKeyCandidato()) == null &&
							!getIsAnonymousUser()) {
						candidato.getUser().setAttribute(ALRATROConfigurations.getInstance().getKeyAnoLectivo(), candidaturaSession.getCandidatoData().getId().getCodeLectivo());
						candidato.getUser().setAttribute(ALRATROConfigurations.getInstance().getKeyCandidato(), candidaturaSession.getCandidatoData().getId().getCodeCandidato());
					}
					
					context.redirectTo("estadocandidatura");
				} catch (InternalFrameworkException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage = true;
			}
		} catch (HibernateException e) {
			e.printStackTrace();
			showErrorMessage = true;
		} catch (ALRATROException e) {
			e.printStackTrace();
			showErrorMessage = true;
		} catch (SQLException e) {
			e.printStackTrace();
			showErrorMessage = true;
		} catch (DataSetException e) {
			e.printStackTrace();
			showErrorMessage = true;
		} catch (RGPDException e) {
			e.printStackTrace();
			showErrorMessage = true;
		} catch (MissingContextException e) {
			e.printStackTrace();
			showErrorMessage = true;
		} catch (RuleGroupException e) {
			e.printStackTrace();
			showErrorMessage = true;
		}
		
		return null;
	}
	
	public CSSConfiguration getCSSConfiguration() throws ConfigurationException {
		return CSSConfiguration.getInstance();
	}
	
	/**
	 * True only with more than one active regime, an application being filled in, a non-anonymous
	 * user and, when a session exists, a non-UCI application. Example: 2 active regimes, filling
	 * in, logged in, not UCI gives true; 1 active regime gives false.
	 */
	public boolean getCanAlterarRegime() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {
		CandidaturaSession session = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		
		if(session != null) {
			return (this.getRegimesCandidaturaActivos().getTotalRegimesActivos().intValue() > 1 && this.getCandidaturaEmPreenchimento() && !this.getIsAnonymousUser() && !session.getIsUCI());
		} else {
			return (this.getRegimesCandidaturaActivos().getTotalRegimesActivos().intValue() > 1 && this.getCandidaturaEmPreenchimento() && !this.getIsAnonymousUser());
		}
	}
	
	/**
	 * Prefers the candidate already attached to the user and falls back to the candidate data held
	 * in the application session.
	 */
	public Candidatos getCandidato() throws NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		if(this.candidato.getCandidato() != null) {
			return candidato.getCandidato();
		} else {
			return CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidatoData();
		}
	}
	
	public Boolean getCandidatoImpersonated() {
		return ALRATROImpersonate.isImpersonatedCandidate(context.getSession());
	}
	
	public Boolean getCandidaturaEmPreenchimento() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidaturaEmPreenchimento();
	}
	
	public boolean getCurrentLanguageIsPT() {
		return "PT".equalsIgnoreCase(context.getSession().getLanguage());
	}
	
	/**
	 * Returns null when the session has no candidate data or no individual. An individual that
	 * already has an id returns that id. Otherwise, if an identification type is set, the stored
	 * procedure obtemCandidato is called with the name, birth date, type code and identification
	 * number; with no type the result is null.
	 */
	protected Long getIndividuo(CandidaturaSession candidaturaSession) throws SQLException {
		Long idIndividuo = null;
		Session session = alratro.getALRATRO().getIndividuoDataSet().getSession();
		// Read before any work so that the method begins and commits a transaction only when none
		// was already open, leaving an outer transaction to its owner.
		Boolean wasActive = session.getTransaction().isActive();
		
		if(candidaturaSession.getCandidatoData() == null ||
		   candidaturaSession.getCandidatoData().getIndividuo() == null) {
			return null;
		}
		
		if (candidaturaSession.getCandidatoData().getIndividuo().getIdIndividuo() == null) {
			if (candidaturaSession.getCandidatoData().getIndividuo().getTableTiposIdByCdTipoId() != null) {
				if(!wasActive) {
					session.beginTransaction();
				}
				
				try {
					idIndividuo = ALRATROStoredProcedures.obtemCandidato(alratro.getALRATRO().getIndividuoDataSet().getSession(),
							                                           candidaturaSession.getCandidatoData().getIndividuo().getNome(),
							                                           candidaturaSession.getCandidatoData().getIndividuo().getDateNascimento(),
							                                           candidaturaSession.getCandidatoData().getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId(),
							                                           candidaturaSession.getCandidatoData().getIndividuo().getIdentificacao());
					
					if(!wasActive) {
						session.getTransaction().commit();
					}
				} catch(SQLException sql) {
					// On a SQL failure the transaction is rolled back, even when it belonged to a
					// caller, and the exception is rethrown to the caller.
					session.getTransaction().rollback();
					
					throw sql;
				}
			}
		} else {
			idIndividuo = candidaturaSession.getCandidatoData().getIndividuo().getIdIndividuo();
		}
		
		return idIndividuo;
	}
	
	public boolean getIsAnonymousUser() {
		return AnonymousUser.isAnonymousInSession(context.getSession());
	}
	
	public Boolean getIsEscolhaRegimeFrequenciaAvailable() throws ConfigurationException {
		return this.getCSSConfiguration().getEscolhaRegimeFrequencia();
	}
	
	public Boolean getOutrasInformacoesAvalaible() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato).isOutrasInformacoesAvailable();
	}
	
	public Boolean getPercursosAcademicosAvalaible() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato).isPercursoAcademicoActiveForRegime();
	}
	
	/**
	 * Opens a transaction on the regime data set only if none is active, loads the regime by id,
	 * then commits the session's transaction before returning the entity, which may be null.
	 */
	public TableRegCand getRegimeCadidatura(Long id, ISIGESInstance alratro) {
		if(!alratro.getCSS().getTableRegCandDataSet().getSession().getTransaction().isActive())
			alratro.getCSS().getTableRegCandDataSet().getSession().beginTransaction();
		TableRegCand regimeCandidatura = (TableRegCand) alratro.getCSS().getTableRegCandDataSet().get(id);
		alratro.getCSS().getTableRegCandDataSet().getSession().getTransaction().commit();
		
		return regimeCandidatura;
	}
	
	/**
	 * The regime id comes from the session, or from the request field when the session has none. A
	 * missing regime gives null. Portuguese sessions read the entity's description fields
	 * directly, and other languages look up English translations in the database.
	 */
	public String getRegimeCandidatura(ISIGESInstance alratro, boolean abreviaturaPrimeiro) throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		CandidaturaSession session = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		
		Long regimeCand = session.getRegimeCandidaturaId();
		
		if(regimeCand == null) {
			regimeCand = this.regimeCandidaturaId;
		}
		
		TableRegCand regimeCandidatura = getRegimeCadidatura(regimeCand, alratro);
		
		if(regimeCandidatura == null) {
			return null;
		}
		
		if(this.getCurrentLanguageIsPT()) {
			// The abbreviation is used only when requested and present; otherwise the full
			// description is returned.
			if(abreviaturaPrimeiro && regimeCandidatura.getDescRegAbrv() != null) {
				return regimeCandidatura.getDescRegAbrv();
			} else {
				return regimeCandidatura.getDescRegCand(); 
			}
		} else {
			StringBuffer sql = new StringBuffer();

			String primeiraDS = "DS_REG_ABRV";
			String segundaDS = "DS_REG_CAND";
			
			// Swapping the column names flips the order: with abreviaturaPrimeiro false, the
			// translated full description comes first and the translated abbreviation is the nvl
			// fallback.
			if(!abreviaturaPrimeiro) {
				String tmp = primeiraDS;
				primeiraDS = segundaDS;
				segundaDS = tmp;
			}
			
			sql.append("select nvl(manu_alratro.devolve_traducao('CSS', 'T_TBREG_CAND', '" + primeiraDS + "', 'EN', cd_reg_cand, null, null, null, null), manu_alratro.devolve_traducao('CSS', 'T_TBREG_CAND', '" + segundaDS + "', 'EN', cd_reg_cand, null, null, null, null)) descricao\n");
			sql.append("from   tbreg_cand\n");
			sql.append("where  cd_reg_cand in (" + regimeCand + ")\n");
			
			SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
			
			// The query filters on the single regime id, and the translated text is read from the
			// descricao column of that row.
			return ((GenericBeanAttributes) ds.query().singleValue()).getAttributeAsString("descricao");
		}
	}
	
	/**
	 * Defaults to putting the abbreviation first.
	 */
	public String getRegimeCandidatura(ISIGESInstance alratro) throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		return getRegimeCandidatura(alratro, true);
	}
	
	public RegimeCandidaturaActivos getRegimesCandidaturaActivos() throws ALRATROException, DataSetException, ConfigurationException {
		return RegimeCandidaturaActivos.getInstance();
	}
	
	public Boolean getShowErrorMessage() {
		return showErrorMessage;
	}
	
	/**
	 * Returns the 1-based wizard step number of a stage, one higher when an index page takes step
	 * 1. Example: for [wizard_escolha_cursos, wizard_dados_pessoais, ...] wizard_dados_pessoais is
	 * step 2, or 3 with an index page. A stage not in the list gives indexOf -1, so the result is
	 * 0 or 1, and a check on stepNumber greater than that matches nearly every step.
	 */
	protected int getStepIndex(String step) throws ConfigurationException {
		if (hasIndexStep())
			return this.wizardStages.indexOf(step) + 2;
		else
			return this.wizardStages.indexOf(step) + 1;
	}
	
	/**
	 * The wizard is shown read-only whenever the application is not in the filling-in state.
	 */
	private Boolean getWizardReadOnly() throws HibernateException, ALRATROException, ConfigurationException  {
		return !CandidaturaBusiness.getCandidaturaSession(context, candidato).getCandidaturaEmPreenchimento();
	}
	
	/**
	 * Copies the UCI flags and, when the request carries a different active regime, adopts it.
	 * Objects.equals handles null ids on either side. validation may then redirect home.
	 */
	@Init
	public boolean init() throws HibernateException, ALRATROException, CSSInappropriateAccessException, DataSetException, ConfigurationException, MissingContextException, RuleGroupException {
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		this.isCandidaturaUCI = candidaturaSession.getIsCandidaturaUCI();
		this.isSingleCursoUCI = candidaturaSession.getIsSingleCursoUCI();
		
		if (!Objects.equals(this.regimeCandidaturaId, candidaturaSession.getRegimeCandidaturaId()) && RegimeCandidaturaActivos.getInstance().isRegimeCandidaturaActive(this.regimeCandidaturaId))
			candidaturaSession.setRegimeCandidaturaId(this.regimeCandidaturaId);
		
		validation();
		
		// The session is fetched again after validation. Outside editing, entry is refused with an
		// exception, except on the documents or summary stage when the application's situation
		// allows document access.
		CandidaturaSession candidaturaData = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			
		if (! candidaturaData.getCandidaturaEmEdicao()) {
			boolean throwException = true;
			
			if (("wizard_documentos_candidato".equals(context.getStage()) || "wizard_resumo".equals(context.getStage())) && candidaturaData.getSituacaoPermiteAcessoDocumentos())
				throwException = false; 
			
			if (throwException)
				throw new CSSInappropriateAccessException("A sua candidatura não se encontra em edição");
		}
		
		return true;
	}
	
	protected WizardDefinition initializeWizardDefinition(WizardDefinition def) throws ConfigurationException  {
		// An index page is shown only when configured, and never to anonymous users; that choice
		// also decides the offset used by getStepIndex.
		boolean showIndex = CSSConfiguration.getInstance().getMostrarIndiceWizard();
		
		if (showIndex) {
			showIndex = ! this.getIsAnonymousUser();
		}
		
		def.setName("wizCandidaturasOnline");
		def.setTitle("");
		def.setDescription(messages.get("wizardDesc"));
		def.setHasIndexPage(showIndex);
		def.setIndexLayout("top");
		def.setShowIndex(true);
		def.setShowFutureStepsIndex(false); 
		
		List<WizardStepItem> steps = new ArrayList<WizardStepItem>();
		
		try {
			def.setReadonly(this.getWizardReadOnly());
			CandidaturaSession candidaturaEmSessao = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			this.wizardStages = new ArrayList<String>();
			
			// Stages are added in wizard order, and each optional stage is added only when its
			// session flag is on. getStepIndex depends on this order, so a stage added or moved
			// here shifts the step numbers every navigation check compares against.
			if (candidaturaEmSessao.getValidacaoDadosActive() && !this.getIsAnonymousUser())
				this.wizardStages.add("wizard_validacao_dados");
			
			if (this.isCandidaturaUCI && !this.isSingleCursoUCI) {
				this.wizardStages.add("wizard_escolha_cursos_UCIs");
				this.wizardStages.add("wizard_escolha_UCIs");
			} else if (this.isCandidaturaUCI && this.isSingleCursoUCI) {
				this.wizardStages.add("wizard_escolha_UCIs");
			} else
				this.wizardStages.add("wizard_escolha_cursos");
			
			if(candidaturaEmSessao.isPercursoAcademicoActiveForRegime()) {
				this.wizardStages.add("wizard_percurso_academico");
			}
			
			this.wizardStages.add("wizard_dados_pessoais");
			
			if(candidaturaEmSessao.isOutrasInformacoesAvailable()) {
				this.wizardStages.add("wizard_outras_informacoes");
			}
			
			this.wizardStages.add("wizard_pre_requisitos");
			
			if(candidaturaEmSessao.isClassificacoesActiveForRegime()) {
				this.wizardStages.add("wizard_classificacoes");
			}
			
			if(candidaturaEmSessao.isProtocolosActiveForRegime()) {
				this.wizardStages.add("wizard_protocolos");
			}
			
			this.wizardStages.add("wizard_documentos_candidato");
			this.wizardStages.add("wizard_resumo");
		} catch (HibernateException | ALRATROException | NetpaUserPreferencesException e1) {
			e1.printStackTrace();
			this.wizardStages = new ArrayList<String>();
		}
		
		for (String stageId : this.wizardStages) {
			IStage stage = demManager.getStage(stageId);
			// The message keyed by the stage id is used as both the title and the description of
			// the step.
			WizardStepItem step = new WizardStepItem(messages.get(stage.getID()), messages.get(stage.getID()), stage.getID(), true, true, true);
			steps.add(step);
		}
		
		def.setItems(steps);
		
		try {
			CandidaturaSession candidaturaData = CandidaturaBusiness.getCandidaturaSession(context, candidato);
				
			// Applies the same edit-state rule as init, but redirects to the status page instead
			// of throwing.
			if (! candidaturaData.getCandidaturaEmEdicao()) {
				boolean redirect = true;
				if (("wizard_documentos_candidato".equals(context.getStage()) || "wizard_resumo".equals(context.getStage())) && candidaturaData.getSituacaoPermiteAcessoDocumentos())
					redirect = false; 
				
				if (redirect)
					context.redirectTo("estadocandidatura");
		    }
		} catch (HibernateException | ALRATROException e) {
			e.printStackTrace();
		}
	    
		return def;
	}
	
	/**
	 * A step is reachable only if every earlier stage's data checks out. Each check below applies
	 * only to step numbers past a given stage. A logged-in user must belong to the candidatos
	 * group, and an identity failure denies access. Any session failure returns false.
	 */
	@Override
	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {
		Boolean isStepAccessible = true;
		
		if(this.candidato.getUser() != null) {
			try {
				isStepAccessible = this.candidato.getUser().getGroupIDs().contains("candidatos");
			} catch (IdentityManagerException e) {
				isStepAccessible = false;
			}
		}
		
		if(isStepAccessible) {
			try {
				CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
				
				// When data validation is active for a logged-in user it is the first stage, at
				// step 1 or 2, so every later step needs getValidacaoDadosChecked.
				if(isStepAccessible && candidaturaSession.getValidacaoDadosActive() && !getIsAnonymousUser() && (stepNumber > getStepIndex("wizard_validacao_dados"))) {
					isStepAccessible = candidaturaSession.getValidacaoDadosChecked();
				} else if(!candidaturaSession.getValidacaoDadosActive()) {
					isStepAccessible = true;
				}
				
				// The course-choice check is guarded by the non-UCI flag because UCI wizards lack
				// wizard_escolha_cursos, whose missing index of 0 or 1 would otherwise match every
				// step.
				if(isStepAccessible && (stepNumber > getStepIndex("wizard_escolha_cursos")) && !this.isCandidaturaUCI) {
					isStepAccessible = candidaturaSession.validaWizardEscolhaCursos();
				} else if (isStepAccessible && stepNumber > getStepIndex("wizard_escolha_cursos_UCIs") && !this.isSingleCursoUCI && this.isCandidaturaUCI) {
					isStepAccessible = true;
				}
				
				if (isStepAccessible && stepNumber > getStepIndex("wizard_escolha_UCIs") && this.isCandidaturaUCI) {
					isStepAccessible = true;
				}
				
				// A ParameterException is printed and leaves the previous result in place.
				if(this.getPercursosAcademicosAvalaible() && isStepAccessible && (stepNumber > getStepIndex("wizard_percurso_academico"))) {
					try {
						isStepAccessible = candidaturaSession.validaWizardPercursoAcademico();
					} catch (ParameterException e) {
						e.printStackTrace();
					}
				}
				
				if(isStepAccessible && (stepNumber > getStepIndex("wizard_dados_pessoais"))) {
					// Steps past personal data need the personal data to validate and a saved
					// candidate with an id. The second argument is true unless the user is on the
					// personal-data step itself.
					isStepAccessible = (candidaturaSession != null && candidaturaSession.validaWizardDadosPessoais(true, !"wizard_dados_pessoais".equals(getActiveStep().getStageId())) &&
									    candidaturaSession.getCandidatoData() != null && candidaturaSession.getCandidatoData().getId() != null);
				}
				
				if(this.getOutrasInformacoesAvalaible() && isStepAccessible && (stepNumber > getStepIndex("wizard_outras_informacoes"))) {
					isStepAccessible = true;
				}
				
				if(isStepAccessible && (stepNumber > getStepIndex("wizard_pre_requisitos"))) {
					try {
						// Steps past prerequisites are open only when getPreRequisitosByTema
						// returns false, and any exception there denies access.
						isStepAccessible = !CandidaturaBusiness.getPreRequisitosByTema(context, candidato, alratro);
					} catch (Exception e) {
						isStepAccessible = false;
						e.printStackTrace();
					}
				}
				
				if(candidaturaSession.isClassificacoesActiveForRegime() && isStepAccessible && (stepNumber > getStepIndex("wizard_classificacoes"))) {
					isStepAccessible = true;
				}
				
				if(isStepAccessible && (stepNumber > getStepIndex("wizard_protocolos"))) {
					isStepAccessible = true;
				}
				
				// Document validation gates the later steps only when the configuration enables
				// it.
				if (isStepAccessible && (stepNumber > getStepIndex("wizard_documentos_candidato")) && CSSConfiguration.getInstance().getValidacaoDocumentosWizard()) {
					isStepAccessible = candidaturaSession.validaWizardDocumentos();
				}
				
				if(isStepAccessible) {
					// The superclass check is applied last, and only when every local check has
					// passed.
					isStepAccessible = super.isStepAccessible(stepNumber);
				}
			} catch (HibernateException | ALRATROException | NetpaUserPreferencesException e) {
				e.printStackTrace();
				
				return false;
			}
		}
		
		return isStepAccessible;
	}
	
	/**
	 * The documents, classifications and prerequisites steps are disabled when the candidate has
	 * no items of that kind; other steps defer to the superclass. If the session cannot be loaded,
	 * the step stays enabled.
	 */
	@Override
	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {
		boolean result = true;
		
		try {
			CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			
			if(stepNumber == getStepIndex("wizard_documentos_candidato")) {
				result = candidaturaSession.getDocumentosCandidato().size() > 0 && super.isStepEnabled(stepNumber);
			} else if(candidaturaSession.isClassificacoesActiveForRegime() && stepNumber == getStepIndex("wizard_classificacoes")) {
				result = candidaturaSession.getClassificacoesCandidato().size() > 0 && super.isStepEnabled(stepNumber);
			} else if(stepNumber == getStepIndex("wizard_pre_requisitos")) {
				result = candidaturaSession.getPreRequisitosCandidato().size() > 0 && super.isStepEnabled(stepNumber);
			} else if(!this.isSingleCursoUCI && this.isCandidaturaUCI && stepNumber == getStepIndex("wizard_escolha_cursos_UCIs")) {
				result = super.isStepEnabled(stepNumber);
			} else if(candidaturaSession.isProtocolosActiveForRegime() && stepNumber == getStepIndex("wizard_protocolos")) {
				result = super.isStepEnabled(stepNumber);
			} else {
				result = super.isStepEnabled(stepNumber);
			}
		} catch (HibernateException | ALRATROException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Only with a non-empty NetPA URL configured, this resolves the individual's id through
	 * getIndividuo and loads that individual with left joins to its student and staff collections.
	 * It returns the individual only when the id is not 0 and at least one of those collections is
	 * non-empty; otherwise it returns null.
	 */
	protected Individuo validateAlratroIndividuo() throws HibernateException, ALRATROException, SQLException, DataSetException, ConfigurationException {
		if (CSSConfiguration.getInstance().getNetpaUrl() != null && !"".equals(CSSConfiguration.getInstance().getNetpaUrl())) {
			CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			Long idIndividuo = getIndividuo(candidaturaSession);
			
			if(idIndividuo != null) {
				Query<Individuo> query = alratro.getALRATRO().getIndividuoDataSet().query();
				
				// The join property names come from the simple class name with a lowercase first
				// letter and "es" appended, so Alunos becomes alunoses.
				query.addJoin(StringUtils.toLowerFirstChar(Alunos.class.getSimpleName()) + "es", JoinType.LEFT_OUTER_JOIN);
				query.addJoin(StringUtils.toLowerFirstChar(Funcionarios.class.getSimpleName()) + "es", JoinType.LEFT_OUTER_JOIN);
				// The id is passed to the filter as its decimal string.
				query.addFilter(new Filter("idIndividuo", FilterType.EQUALS, idIndividuo + ""));
				
				Individuo individuo = query.singleValue();
				if (!idIndividuo.equals(0L)) {
					if(!individuo.getFuncionarioses().isEmpty() || !individuo.getAlunoses().isEmpty()) {
						return individuo;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * UCI applications skip this check. Otherwise a regime id with no matching regime, or any
	 * exception while checking, sends the user to the home stage.
	 */
	public void validation() {
		boolean redirectToHome = false;
		
		try {
			CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			
			if (candidaturaSession.getIsCandidaturaUCI())
				return;

		    if (this.getRegimeCadidatura(candidaturaSession.getRegimeCandidaturaId(), alratro) == null) {
		    	redirectToHome = true;
		    }
		} catch (Exception e) {
			redirectToHome = true;
		}
		
		if(redirectToHome) {
			super.context.redirectTo("cssnethome");
		}
	}
	
}
