/*
 * Runs the personal-data step of the online application wizard. On entering the step it fills the
 * form fields from the CandidaturaSession, and from the individuo returned by
 * validateAlratroIndividuo when a NetPA URL is configured. On submitting it checks the fields,
 * writes them back through setDadosPessoais and setContactos, and saves the application. Lookup
 * getters and @OnAJAX handlers feed the combo boxes, and the military lists cascade from ramo to
 * posto to classe. The inherited saveData flag is cleared by each failed check and gates the save.
 * After a save, an anonymous user is mailed a generated username and password, while a logged-in
 * user gets the new candidate keys written to the user attributes and the NetPA preferences.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import com.google.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.Captcha;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.registration.RegistrationConfirmationStage;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.presentation.registration.RegistrationMailAction;
import pt.bratevex.dif.presentation.registration.RegistrationPool;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SQLDatasetALRATROTranslation;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.log.LogLevel;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.AnonymousUser;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.DadosPessoais;
import pt.bratevex.alratro.entities.css.candidatura.error.CSSInappropriateAccessException;
import pt.bratevex.alratro.entities.system.RegistrationAnonymousAction;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.alratro.ConfigAlratro;
import pt.bratevex.alratro.model.data.alratro.IdiomasDic;
import pt.bratevex.alratro.model.data.alratro.IdiomasIndividuo;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableClaarmSeresp;
import pt.bratevex.alratro.model.data.alratro.TableEstCivil;
import pt.bratevex.alratro.model.data.alratro.TableFormaConhecInst;
import pt.bratevex.alratro.model.data.alratro.TableNivelIdioma;
import pt.bratevex.alratro.model.data.alratro.TableParentesco;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.alratro.TablePostaisId;
import pt.bratevex.alratro.model.data.alratro.TablePostoMilitar;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.sia.SIARules;
import pt.bratevex.alratro.model.rules.alratro.config.ALRATROConfigurations;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.parameters.IdentificationFiscalALRATRO;
import pt.bratevex.alratro.parameters.IdentificationALRATRO;
import pt.bratevex.alratro.parameters.IdentificationSecundariaALRATRO;
import pt.bratevex.alratro.parameters.NaturalidadeALRATRO;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.PasswordGenerator;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Dados Pessoais", service = "candidaturaservice" , id = "wizard_dados_pessoais")
@View(target = "cssnet/WizardDadosPessoais.jsp")
public class WizardDadosPessoais extends DadosPessoais {
    /**
     * Fallback for the unknown postal code when ConfigAlratro defines none.
     */
    private static final Long CODIGO_POSTAL_INVALIDO = 9999L;
    /**
     * Pairs with CODIGO_POSTAL_INVALIDO to form the default unknown postal code 9999-900.
     * wizardStepSubmit replaces both values together when ConfigAlratro holds a postal id, so the
     * two are never mixed from different sources.
     */
    private static final Long SUB_CODIGO_POSTAL_INVALIDO = 900L;

	
	// Configuration Properties
   /**
    * Codigo Postal
    */
    @FormConfigurable(canEditMandatory = false)
	@Parameter(constraints = "maxsize=4",
    		linkToForm="wizCandidaturasOnline")
	protected Long codigoPostal;
	
	/**
	 * Sub-código Postal
	 */
    @FormConfigurable(canEditMandatory = false)
	@Parameter(constraints = "maxsize=3", linkToForm="wizCandidaturasOnline")
	protected Long subcod;
    
	/**
	 * Email de Confirmação
	 */
	@FormConfigurable(canEditMandatory = false)
	@Parameter(constraints = "required, maxsize=150, email",
	linkToForm="wizCandidaturasOnline")
	protected String emailConfirmacao;
	
	/**
	 * The six military fields start hidden. getLabelMilitarVisible returns true as soon as the
	 * regime's form definition leaves any one of them visible.
	 */
	@FormConfigurable(visible=false)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long idCaseMilitar;
	
	/**
	 * The posto chosen here filters the combo that getClassesMilitares returns, which is the last
	 * link of the ramo, posto, classe cascade.
	 */
	@FormConfigurable(visible=false)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long idPostoMilitar;
	
	@FormConfigurable(visible=false)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long idQuadroMilitar;
	
	/**
	 * The ramo chosen here filters getPostosMilitares. When it is null, every posto is offered.
	 */
	@FormConfigurable(visible=false)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long idRamoMilitar;
	
	@FormConfigurable(visible=true)
	@Parameter(constraints="maxsize=25", linkToForm="wizCandidaturasOnline")
	protected String iban;
	
	/**
	 * Declared as a Long, so a value is held as a number. Leading zeros typed into the form
	 * therefore do not survive the round trip through the session.
	 */
	@FormConfigurable(visible=true)
	@Parameter(constraints="numeric, maxsize=11", linkToForm="wizCandidaturasOnline")
    protected Long numeroUtente;
	
	/**
	 * Código de Segurança Social
	 */
	@FormConfigurable(visible=true)
	@Parameter(constraints="numeric, minsize=9, maxsize=11", linkToForm="wizCandidaturasOnline")
	protected String segurancaSocial;
	

	/**
	 * BIC/SWIFT
	 */
	@FormConfigurable(visible=true)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String bic_swift;
	
	/**
	 * One of three emergency-contact fields, together with nome and parentesco.
	 * checkIfLabelsVisible shows the whole group when any of the three is not excluded.
	 */
	@FormConfigurable(visible=true)
	@Parameter(constraints="maxsize=20",
	linkToForm="wizCandidaturasOnline")
	protected String contactoEmergenciaNumero;
	
	/**
	 * Nome Contacto em caso de Emergência
	 */
	@FormConfigurable(visible=true)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String contactoEmergenciaNome;
	
   /**
	 * Parentesco
	 */
	@FormConfigurable(visible=true)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long contactoEmergenciaParentesco = null;
	
	/**
	 * Loaded on entry from the session's getDatePromocao and passed back to setDadosPessoais
	 * unchanged.
	 */
	@FormConfigurable(visible=false)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Date dataPromocao;
	
	@FormConfigurable(visible=false)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String unidadeOrigem;
	
	/**
	 * Part of the employer group with entidadePatronal and posicaoEntidadePatronal. All three are
	 * read from and written to the session together.
	 */
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long anoAdmissaoEntPat;
	
	/**
	 * Each of the five English-level fields holds a TableNivelIdioma id. On entry the id is copied
	 * from the matching level of the session's IdiomasIndividuo, but only when that level is set.
	 * The idiomasDic AJAX handlers supply the choices.
	 */
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long compreensaoOralEN;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String consuladoObtencaoVistoResidencia;
	
	@FormConfigurable
	@Parameter(constraints="maxsize=20", linkToForm="wizCandidaturasOnline")
	protected String contactoEncarregado;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Date dataObtencaoVistoResidencia;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long duracaoMorada;
	
	/**
	 * Checked at submit against emailConfirmacao with a case-sensitive comparison. mailChanged
	 * instead compares it with the stored individuo email while ignoring case.
	 */
	@FormConfigurable(canEditMandatory = false)
	@Parameter(constraints = "required, maxsize=150, email", linkToForm="wizCandidaturasOnline")
	protected String email;
	
	@FormConfigurable
	@Parameter(constraints = "maxsize=150, email", linkToForm="wizCandidaturasOnline")
	protected String emailEncarregado;
	
	/**
	 * Holds the chosen employer code. The option list comes from getEntidadePatronal, which
	 * returns a list of options and not this field.
	 */
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long entidadePatronal;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long escritaEN;
	
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline")
	protected Long estadoCivil;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long formaConhecimentoInstituicao;
	
	/**
	 * Its code naturalidade decides at submit whether a postal code is mandatory. On entry it
	 * holds the residence parish code, or the country of residence when no parish is stored.
	 */
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline",
			businessID = "individuo_tableNaturalByCdFregMorada_codeNatural")
	protected NaturalidadeALRATRO freguesiaMorada;
	
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline")
	protected Long grupoProfissao;
	
	/**
	 * Carries no user data. validateDadosUserAlratro uses it only as the key for its warning
	 * error.
	 */
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String hiddenParamDadosPessoaisAlratro;
	
	/**
	 * Rebuilt from the session on every entry without errors. Its number and country id are the
	 * fiscal values passed to setDadosPessoais.
	 */
	@FormConfigurable(canEditMandatory = false)
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline")
	protected IdentificationFiscalALRATRO identificacaoFiscal;
	
	/**
	 * generateUsername asks this injected manager whether a candidate username already exists.
	 */
	@Inject
	protected IIdentityManager identityManager;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String idioma;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long interacaoOralEN;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long leituraEN;
	
	@FormConfigurable(canEditMandatory = false)
	@Parameter(constraints = "required,maxsize=240", linkToForm="wizCandidaturasOnline")
	protected String moradaResidencia;
	
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline")
	protected Long nacionalidade;
	
	/**
	 * Only its code naturalidade is stored back through setDadosPessoais. On entry a new object is
	 * created and given the session value.
	 */
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline",
			businessID = "individuo_tableNaturalByCdNatural_codeNatural")
	protected NaturalidadeALRATRO naturalidade;
	
	@FormConfigurable
	@Parameter(constraints = "alphabetic, maxsize=80", linkToForm="wizCandidaturasOnline")
	protected String nomeEncarregado;
	
	@FormConfigurable
	@Parameter(constraints = "alphabetic, maxsize=80", linkToForm="wizCandidaturasOnline")
	protected String nomeMae;
	
	@FormConfigurable
	@Parameter(constraints = "alphabetic, maxsize=80", linkToForm="wizCandidaturasOnline")
	protected String nomePai;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String posicaoEntidadePatronal;
	
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected Long producaoOralEN;
	
	/**
	 * Takes "S" or "N" from getResidePTCidadaoEUList. Submit turns "-1" into null before saving.
	 */
	@FormConfigurable
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected String residePTCidadaoEU;
	
	/**
	 * Optional second document. On entry, digito and arquivoId are set to null whenever the object
	 * is built from the session. At submit, its four values are read only when the object is not
	 * null, and they stay null otherwise.
	 */
	@FormConfigurable(visible=true)
	@Parameter(linkToForm="wizCandidaturasOnline")
	protected IdentificationSecundariaALRATRO segundaidentificacao;
	
	@FormConfigurable
	@Parameter(constraints = "required", linkToForm="wizCandidaturasOnline")
	protected Long situacaoProficao;
	
	/**
	 * Together with telemovel, this field passes through isContatoTelefonicoValido at submit. A
	 * failing pair puts the same error on both fields.
	 */
	@FormConfigurable
	@Parameter(constraints = "maxsize=20", linkToForm="wizCandidaturasOnline", trusted = true)
	protected String telefone;
	
	@FormConfigurable
	@Parameter(constraints = "maxsize=20", linkToForm="wizCandidaturasOnline", trusted = true)
	protected String telemovel;
	
	/**
	 * Set on both entry and submit. It comes from validateAlratroIndividuo when a NetPA URL is
	 * configured, and from the session's candidate individuo otherwise.
	 */
	private Individuo individuoAlratro;
	
	/**
	 * Creates an account for an anonymous applicant and mails its credentials. It generates a
	 * unique username and a password, queues a RegistrationAnonymousAction in RegistrationPool,
	 * and builds a confirmation URL from the request URL, the RegistrationConfirmationStage name
	 * and the id of the pooled action. It then renders the configured template in the context
	 * language and queues an HTML mail in MailPersistentPool. The pool add must come before the
	 * URL is built, because the URL and the mail use the id of the action that the pool returns.
	 */
	private void anonymousRegistration(Candidatos candidatoData) throws IOException,
	IdentityManagerException, ConfigurationException {
		String username = generateUsername(candidatoData.getIndividuo().getNameCompleto());
		String password = generatePassword(username);
		RegistrationAction registrationAction = new RegistrationAnonymousAction(context.getLanguage(),
																				username, password,
																				candidatoData.getIndividuo().getNameCompleto(),
																				candidatoData.getIndividuo().getEmail());
		registrationAction.setFollowupStage("difhomestage");
		// The school year and candidate code go into the registration's user information under the
		// keys from ALRATROConfigurations. The action queued in the pool carries them with the
		// unescaped username and password.
		registrationAction.addUserInformation(ALRATROConfigurations.getInstance().getKeyAnoLectivo(), candidatoData.getId().getCodeLectivo());
		registrationAction.addUserInformation(ALRATROConfigurations.getInstance().getKeyCandidato(), candidatoData.getId().getCodeCandidato().toString());
		// Add action to pool
		registrationAction = (RegistrationAction) RegistrationPool.getPool().addAction(registrationAction);
		// create url for mail
		String mailURL = HttpUtils.getRequestURL(context) + "?" + "stage" + "=" + RegistrationConfirmationStage.class.getSimpleName() + "&confirmationid=" + registrationAction.getId();
		// create email message
		RegistrationMailAction mailAction = new RegistrationMailAction();
		mailAction.setSubject(messages.get("mailTitle"));
		mailAction.setAddressTo(candidatoData.getIndividuo().getEmail());
		mailAction.setType(MailType.HTML);
		mailAction.setRegistrationActionId(registrationAction.getId());

		// A backslash is put before each $, { and } only in the copies that go into the template
		// parameters; the credentials already registered above keep their plain form. For example,
		// the password a$b{c} is sent to the template as a\$b\{c\}.
		username = username.replace("$", "\\$");
		username = username.replace("{", "\\{");
		username = username.replace("}", "\\}");

		password = password.replace("$", "\\$");
		password = password.replace("{", "\\{");
		password = password.replace("}", "\\}");
		// The template receives four values: the escaped username, the escaped password, the base
		// URL and the activation URL built above.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("baseURL", HttpUtils.getBaseURL(context));
		params.put("activationURL", mailURL);
		StringBuffer buffer = TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getEmailRegistoCandidaturasAnonimas(),
		        context.getLanguage(), params);
		// The rendered body is set before the action is queued with addActionWaitIfEmpty, so the
		// queued mail already holds its full content.
		mailAction.setBody(buffer.toString());
		// Add action to pool
		MailPersistentPool.getPool().addActionWaitIfEmpty(mailAction);
	}
	
	/**
	 * Publishes stage results that tell the view whether the English-level fields and the
	 * emergency-contact group are shown. It reads the excluded parameters of the custom form
	 * definition for the current application regime. Each flag is the negation of "this parameter
	 * is excluded".
	 */
	protected void checkIfLabelsVisible() throws ParameterException,
			HibernateException, ConfigurationException, ALRATROException {
		CandidaturaSession candidaturaSession = getCandidaturaSession();
		// With no regime set in the session, no flag is published at all.
		if (candidaturaSession.getRegimeCandidatura() != null) {
			ICustomFormDefinition customFormDefinition = super.getCustomFormDefinition(
					context, "wizard_dados_pessoais", "wizCandidaturasOnline",
					candidaturaSession.getRegimeCandidatura().getCodeRegCand()
							.toString());
			//Níveis de inglês
			context.addStageResult("compreensaoOralENVisivel", !customFormDefinition
					.getExcludedParameters().contains("compreensaoOralEN"));
			context.addStageResult("leituraENVisivel", !customFormDefinition
					.getExcludedParameters().contains("leituraEN"));
			context.addStageResult("interacaoOralENVisivel", !customFormDefinition
					.getExcludedParameters().contains("interacaoOralEN"));
			context.addStageResult("producaoOralENVisivel", !customFormDefinition
					.getExcludedParameters().contains("producaoOralEN"));
			// The emergency-contact flag after this line joins three tests with OR. Excluding nome
			// and numero but keeping parentesco still gives true, and the flag becomes false only
			// when all three are excluded.
			context.addStageResult("escritaENVisivel", !customFormDefinition
					.getExcludedParameters().contains("escritaEN"));
			//Contacto de Emergência
			context.addStageResult("contactoEmergenciaVisivel", 
					!customFormDefinition.getExcludedParameters().contains("contactoEmergenciaNome") ||
					!customFormDefinition.getExcludedParameters().contains("contactoEmergenciaParentesco") ||
					!customFormDefinition.getExcludedParameters().contains("contactoEmergenciaNumero"));
		}
	}
	
	/**
	 * Uses the configured pattern, which limits runs of username characters and retries, when one
	 * is set. Otherwise it uses the generator's default. A failure with a pattern is logged at
	 * info level, and the generator's default is used.
	 */
	private String generatePassword(String username) throws ConfigurationException {
		String result = null;
		if (StringUtils.isNotEmpty(RegistrationConfiguration.getInstance().getPasswordPattern())) {
			try {
				result = PasswordGenerator.getPassword(RegistrationConfiguration.getInstance().getPasswordPattern(), username,
														RegistrationConfiguration.getInstance().getMinimalNumberConsecutiveCharatersFromUsername(),
														RegistrationConfiguration.getInstance().getMaxNumberOfTriesPassGen());
			} catch (Exception e) {
				DIFLogger.getLogger().info(e);
				result = PasswordGenerator.getPassword();
			}
		} else {
			result = PasswordGenerator.getPassword();
		}
		return result;
	}
	
	/**
	 * Builds a username from the full name and makes it unique. Accents are removed, and a name
	 * that contains a space becomes its first character plus the text after its last space. For
	 * example, "José da Silva" becomes "Jose da Silva" and then "JSilva", while a single name such
	 * as "Maria" stays "Maria".
	 */
	private String generateUsername(String name) throws IdentityManagerException, ConfigurationException {
		String baseUsername = StringUtils.removeAccents(name);
		if (StringUtils.contains(baseUsername, " ")) {
			baseUsername = StringUtils.substring(baseUsername, 0, 1) + StringUtils.substringAfterLast(baseUsername, " ");
		}
		String tempUser = baseUsername;
		// A name counts as taken when the identity manager reports it or RegistrationPool already
		// holds it. Checking both keeps two queued registrations from getting the same name.
		boolean userExists = identityManager.userExists(tempUser) || RegistrationPool.userExists(tempUser);
		Long seqNum = 0L;

		// The counter has no upper bound and grows until a free name is found. The first retry
		// appends 1 left-filled with "0" to three characters, then 2, and so on, so the second try
		// for JSilva is JSilva001.
		while (userExists) {
			seqNum++;
			String seq = seqNum.toString(); // sequence number = 1,2,3...
			tempUser = baseUsername + StringUtils.fillStringLeft(seq, 3, "0");
			userExists = identityManager.userExists(tempUser) || RegistrationPool.userExists(tempUser);
		}

		return tempUser;
	}
	
	/**
	 * Third level of the military cascade: a combo over TableClaarmSeresp labelled by descricao.
	 * When idPostoMilitar is null no filter is added, so every classe is listed.
	 */
	@OnAJAX("classesMilitares")
	public IJSONResponse getClassesMilitares() {
		JSONResponseDataSetComboBox<TableClaarmSeresp> response = 
				new JSONResponseDataSetComboBox<TableClaarmSeresp>(TableClaarmSeresp.getDataSetInstance(),
				"descricao");
		
		if (idPostoMilitar != null) {
			response.addFilter(new Filter(TableClaarmSeresp.FK().tablePostoMilitar().ID(), FilterType.EQUALS, idPostoMilitar.toString()));
		}
		
		return response;
	}
  /**
   * Employer options use codeEntidad as the value and nameEntidad as the label. The query keeps
   * only entities whose linked ambito equals "1".
   */
  public List<Option<String>> getEntidadePatronal() throws DataSetException{
	  
	  Query<TableEntidades> q = alratro.getCXA().getTableEntidadesDataSet().query().addFilter(
				new Filter(TableEntidades.FK().tableEntAmbitos().id().AMBITO(),FilterType.EQUALS,"1"));
		return Option
				.listToOptions(q.asList(), "codeEntidad", "nameEntidad");
  }
  
  /**
   * Marital-status options with translated labels. The query keeps only rows where both ACTIVO and
   * CD_PUBLICO are 'S'. idEstCivil is the option value and descEstCivil the label, translated into
   * the session language.
   */
  public List<Option<String>> getEstadosCivis() throws DataSetException {
	  String sql = " SELECT E.ID_EST_CIVIL AS idEstCivil, E.DS_EST_CIVIL AS descEstCivil FROM ALRATRO.T_TBEST_CIVIL E WHERE ACTIVO = 'S' AND CD_PUBLICO = 'S'";	
		SQLDatasetALRATROTranslation<TableEstCivil> ds = new SQLDatasetALRATROTranslation<TableEstCivil>(alratro.getSession(), sql, TableEstCivil.class, "idEstCivil", "descEstCivil", context.getSession().getLanguage());		

		return ds.listToOptions();
		}

    /**
     * Set from getIsReadOnly on every step entry. init discards all errors when this holds TRUE.
     */
    @Parameter(linkToForm="wizCandidaturasOnline")
    protected Boolean formReadOnly;
	
	public Boolean getFormReadOnly() {
		return formReadOnly;
	}

	public void setFormReadOnly(Boolean formReadOnly) {
		this.formReadOnly = formReadOnly;
	}
	
	
	 /**
	  * Lists every row of tbforma_conhec_inst with no filter. id is the value and descricao the
	  * label, translated into the session language.
	  */
	 public List<Option<String>> getFormaConhecimentoInstituicaoList() throws DataSetException {
			
			SQLDatasetALRATROTranslation<TableFormaConhecInst> ds = new SQLDatasetALRATROTranslation<TableFormaConhecInst>(alratro.getSession(), 
					"select id, descricao from tbforma_conhec_inst\n", TableFormaConhecInst.class, "id", "descricao", context.getSession().getLanguage());
			
			return ds.listToOptions();	}
	
	/**
	 * Returns true when the application in the session has no habilitacao yet.
	 */
	public Boolean getHabilitacaoPorPreencher() throws HibernateException, ALRATROException, ConfigurationException {
        CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		return candidaturaSession.getHabilitacao() == null;
	}
	
	/**
	 * Language options from idiomas_dic, keyed by sigla and labelled by idioma, with no filter.
	 */
	public List<Option<String>> getIdiomas() throws DataSetException{
		
		SQLDatasetALRATROTranslation<IdiomasDic> ds = new SQLDatasetALRATROTranslation<IdiomasDic>(alratro.getSession(),
				"select sigla, idioma from idiomas_dic\n", IdiomasDic.class, "sigla", "idioma", context.getSession().getLanguage());        

		return ds.listToOptions();
	}
	
	/**
	 * Combo for the oral-comprehension level. A single NivelIdiomaCalcField instance is registered
	 * under both the value name and the description name, so one object computes both columns for
	 * each TableNivelIdioma row. The four handlers below follow the same pattern with their own
	 * names.
	 */
	@OnAJAX("idiomasDicCompreensaoOral")
	public IJSONResponseComboBox getIdiomasDicCompreensaoOral() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(alratro.getALRATRO().getTableNivelIdiomaDataSet(), "compreensaoOralCalc", "compreensaoOralDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages, context.getSession().getLanguage());
		response.addCalculatedField("compreensaoOralCalc", compreensaoOralCalc);
		response.addCalculatedField("compreensaoOralDescCalc", compreensaoOralCalc);
		return response;
    }
	
	/**
	 * Same construction as the oral-comprehension combo, under the escritaCalc and escritaDescCalc
	 * names.
	 */
	@OnAJAX("idiomasDicEscrita")
	public IJSONResponseComboBox getIdiomasDicEscrita() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(alratro.getALRATRO().getTableNivelIdiomaDataSet(), "escritaCalc", "escritaDescCalc");
		NivelIdiomaCalcField escritaCalc = new NivelIdiomaCalcField(alratro, messages, context.getSession().getLanguage());
		response.addCalculatedField("escritaCalc", escritaCalc);
		response.addCalculatedField("escritaDescCalc", escritaCalc);
		return response;
    }
	
	/**
	 * Same construction, under the interacaoOralCalc and interacaoOralDescCalc names.
	 */
	@OnAJAX("idiomasDicInteracaoOral")
	public IJSONResponseComboBox getIdiomasDicInteracaoOral() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(alratro.getALRATRO().getTableNivelIdiomaDataSet(), "interacaoOralCalc", "interacaoOralDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages, context.getSession().getLanguage());
		response.addCalculatedField("interacaoOralCalc", compreensaoOralCalc);
		response.addCalculatedField("interacaoOralDescCalc", compreensaoOralCalc);
		return response;
    }
	
	/**
	 * Same construction, under the leituraCalc and leituraDescCalc names.
	 */
	@OnAJAX("idiomasDicLeitura")
	public IJSONResponseComboBox getIdiomasDicLeitura() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(alratro.getALRATRO().getTableNivelIdiomaDataSet(), "leituraCalc", "leituraDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages, context.getSession().getLanguage());
		response.addCalculatedField("leituraCalc", compreensaoOralCalc);
		response.addCalculatedField("leituraDescCalc", compreensaoOralCalc);
		return response;
    }
	
	/**
	 * Same construction, under the producaoOralCalc and producaoOralDescCalc names.
	 */
	@OnAJAX("idiomasDicProducaoOral")
	public IJSONResponseComboBox getIdiomasDicProducaoOral() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(alratro.getALRATRO().getTableNivelIdiomaDataSet(), "producaoOralCalc", "producaoOralDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages, context.getSession().getLanguage());
		response.addCalculatedField("producaoOralCalc", compreensaoOralCalc);
		response.addCalculatedField("producaoOralDescCalc", compreensaoOralCalc);
		return response;
    }
	
	/**
	 * Returns false in every case. As a result, wizardStepEnter stores false in formReadOnly, and
	 * the editable paths are the ones taken wherever this method is tested.
	 */
	public Boolean getIsReadOnly() {
		
		return false;
		
	}
	
	/**
	 * Returns true when the regime's form definition leaves at least one of the six military
	 * parameters visible. It returns false only when all six are excluded. The regime's code is
	 * read directly from the session's getRegimeCandidatura.
	 */
	public Boolean getLabelMilitarVisible() throws ParameterException, HibernateException, ConfigurationException, ALRATROException{
		
			CandidaturaSession candidaturaSession = getCandidaturaSession();
			ICustomFormDefinition customFormDefinition;
		
		customFormDefinition = super.getCustomFormDefinition(
				context, "wizard_dados_pessoais", "wizCandidaturasOnline",candidaturaSession
						.getRegimeCandidatura().getCodeRegCand()
						.toString());
		Boolean idRamoMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idRamoMilitar");
		Boolean idPostoMilitarVisible =  !customFormDefinition.getExcludedParameters().contains("idPostoMilitar");
		Boolean idCaseMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idCaseMilitar");
		Boolean dataPromocaoVisible =  !customFormDefinition.getExcludedParameters().contains("dataPromocao");
		Boolean unidadeOrigemVisible =  !customFormDefinition.getExcludedParameters().contains("unidadeOrigem");
		Boolean idQuadroMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idQuadroMilitar");
		
		
		return idRamoMilitarVisible || idPostoMilitarVisible || idCaseMilitarVisible || dataPromocaoVisible || unidadeOrigemVisible || idQuadroMilitarVisible;
		
	}
	
	  /**
	   * Kinship options from tbparentesco where publico is 'S'. Unlike the other translated lists,
	   * this one also passes the isModoInscricoesAtivo flag from SIARules to the dataset.
	   */
	  public List<Option<String>> getListaParentescos() throws DataSetException, RuleGroupException, MissingContextException {
	        String sql = "select e.id id, e.descricao descricao from tbparentesco e where publico = 'S'";   
	        SQLDatasetALRATROTranslation<TableParentesco> ds = new SQLDatasetALRATROTranslation<TableParentesco>(alratro.getSession(), sql, TableParentesco.class, "id", "descricao", context.getSession().getLanguage(), SIARules.getInstance(alratro).isModoInscricoesAtivo());
	        
	        return ds.listToOptions();
	    }
	
	/**
	 * Second level of the military cascade. When a ramo is selected, only the postos linked to it
	 * are offered.
	 */
	@OnAJAX("postosMilitares")
	public IJSONResponse getPostosMilitares() {
		JSONResponseDataSetComboBox<TablePostoMilitar> response = 
				new JSONResponseDataSetComboBox<TablePostoMilitar>(TablePostoMilitar.getDataSetInstance(),
				"descricao");
		
		if (idRamoMilitar != null) {
			response.addFilter(new Filter(TablePostoMilitar.FK().tableRamoMilitar().ID(), FilterType.EQUALS, idRamoMilitar.toString()));
		}
		
		return response;
		
		}
	
	/**
	 * Builds a fixed two-item list, "S" and "N", with labels from the stage messages sim and nao.
	 */
	public List<Option<String>> getResidePTCidadaoEUList() {
		List<Option<String>> options = new ArrayList<Option<String>>();
		options.add(new Option("S", messages.get("sim")));
		options.add(new Option("N", messages.get("nao")));
		return options;
	}
	
	/**
	 * Shows a captcha only when three conditions all hold: captcha validation is enabled in
	 * RegistrationConfiguration, the candidate data has no id yet, and the user is anonymous. A
	 * returning or logged-in applicant never sees it.
	 */
	@Captcha(formName = "wizCandidaturasOnline")
	public boolean hasCaptcha() throws HibernateException, ALRATROException, ConfigurationException {
	    CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		return RegistrationConfiguration.getInstance().isHasCaptchaValidation() &&
		       candidaturaSession.getCandidatoData().getId() == null &&
		       getIsAnonymousUser();
	}
	
	/**
	 * Drops some parameter errors before the parent init runs. For a logged-in user, seven
	 * identity and guardian errors are removed when NetPA validation is active. All errors are
	 * discarded when formReadOnly is TRUE.
	 */
	@Override
	@Init
	public boolean init() throws HibernateException, ALRATROException, CSSInappropriateAccessException, DataSetException, ConfigurationException, MissingContextException, RuleGroupException {	
		if (!getIsAnonymousUser()) {
			if (validacaoDadosNetpaAtiva()) {
				errors.getAllParameterErrors().remove("identificacao");
				errors.getAllParameterErrors().remove("dataNascimento");
				errors.getAllParameterErrors().remove("nomeEncarregado");
				errors.getAllParameterErrors().remove("emailEncarregado");
				errors.getAllParameterErrors().remove("contactoEncarregado");
				errors.getAllParameterErrors().remove("sexo");
				errors.getAllParameterErrors().remove("habilitacao");
			}
			// Runs for every logged-in user, whether NetPA validation is active or not.
			errors.getAllParameterErrors().remove("emailconfirmacao");
		}
		if (Boolean.TRUE.equals(getFormReadOnly())) {
			errors.discardAllErrors();
		}
		return super.init();
	}
	
	/**
	 * True only when the configured NetPA URL has text other than whitespace. A null, empty or
	 * blank URL turns the validation off.
	 */
	private boolean validacaoDadosNetpaAtiva() throws ConfigurationException {
		return StringUtils.isNotBlank(CSSConfiguration.getInstance().getNetpaUrl());
	}
	
	/**
	 * Recomputed on each entry and submit. It is true only when a NetPA URL is set and
	 * validateAlratroIndividuo returns an individuo that has an id.
	 */
	boolean existeIndividuoOutrosPerfis = false;

	/**
	 * The error goes on hiddenParamDadosPessoaisAlratro only once. An existing error on that
	 * parameter stops a second warning.
	 */
	private void validateDadosUserAlratro(IDIFContext context, CandidaturaSession candidaturaSession, Boolean validarHabilitacao) {
		// Three conditions must all hold: read-only mode, a failed session check of the personal
		// data (including habilitacao when the flag asks for it), and no error yet under the
		// hidden key.
		if (getIsReadOnly() && !candidaturaSession.validaWizardDadosPessoais(validarHabilitacao, false)
																&& errors.getErrorsForParameter("hiddenParamDadosPessoaisAlratro") == null) {
			ParameterError parameterError = new ParameterError(messages.get("foiDetectadoDadosPessoais"), ParameterErrorType.OTHER);
			try {
				errors.addParameterError("hiddenParamDadosPessoaisAlratro", parameterError);
				// Besides the parameter error, a warn result message with the alerta title is
				// shown to the user.
				context.addResultMessage("warn", messages.get("alerta"), messages.get("foiDetectadoDadosPessoais"), true);
			} catch (ParameterException e) {
			}
		}
	}
	
	/**
	 * Prepares the step for display. The parent step runs first, then the visibility flags are
	 * published and individuoAlratro is resolved. When there are no errors, every form field is
	 * filled from the CandidaturaSession. The parent wizardStepEnter then runs a second time, and
	 * its ViewObject is the one returned.
	 */
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		super.wizardStepEnter(context, currentStep);
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		checkIfLabelsVisible();
		// validateAlratroIndividuo runs only when a NetPA URL is configured.
		// existeIndividuoOutrosPerfis is true only when it returns an individuo with an id.
		if (CSSConfiguration.getInstance().getNetpaUrl() != null && !"".equals(CSSConfiguration.getInstance().getNetpaUrl())) {
			individuoAlratro = super.validateAlratroIndividuo();
			existeIndividuoOutrosPerfis = individuoAlratro != null && individuoAlratro.getIdIndividuo() != null;
		} else {
			individuoAlratro = candidaturaSession.getCandidatoData().getIndividuo();
		}
		
		// Copies getIsReadOnly into the formReadOnly parameter so that init and the view see the
		// same mode.
		setFormReadOnly(this.getIsReadOnly());
		
		// The primary identification is rebuilt from the session in two cases: for a logged-in
		// user with NetPA validation active, and whenever no identificacao was bound yet. In the
		// first case, any values bound to the field are replaced.
		if ((!getIsAnonymousUser() && validacaoDadosNetpaAtiva()) || identificacao == null) {
			identificacao = new IdentificationALRATRO();
			identificacao.setTipoIdentificacao(candidaturaSession.getDocumentoIdentificacao());
			identificacao.setArquivoId(candidaturaSession.getArquivoEntidade());
			identificacao.setNumeroIdentificacao(candidaturaSession.getNumeroDocumento());
			identificacao.setDigito(candidaturaSession.getDigito());
			identificacao.setDataEmissao(candidaturaSession.getDataEmissaoDocumento());
			identificacao.setDataValidade(candidaturaSession.getDataValidadeDocumento());
			identificacao.setDataVisto(candidaturaSession.getDataValidadeVisto());
		}
		
		// Fields are refilled from the session only when there are no errors. A form shown again
		// with errors therefore keeps the values the user just posted instead of the stored ones.
		if (!errors.hasErrors()) {
			if (segundaidentificacao == null) {
				segundaidentificacao = new IdentificationSecundariaALRATRO();
				segundaidentificacao.setTipoIdentificacao(candidaturaSession.getDocumentoIdentificacao2());
				segundaidentificacao.setNumeroIdentificacao(candidaturaSession.getNumeroDocumento2());
				segundaidentificacao.setDataEmissao(candidaturaSession.getDataEmissaoDocumento2());
				segundaidentificacao.setDataValidade(candidaturaSession.getDataValidadeDocumento2());
				segundaidentificacao.setDigito(null);
				segundaidentificacao.setArquivoId(null);
			}
			nomePai = candidaturaSession.getNomePai();
			nomeMae = candidaturaSession.getNomeMae();
			nomeEncarregado = candidaturaSession.getNomeEncarregadoEducacao();
			emailEncarregado = candidaturaSession.getEmailEncarregadoEducacao();
			contactoEncarregado = candidaturaSession.getContactoEncarregadoEducacao();
			estadoCivil = candidaturaSession.getEstadoCivil();
			//Situação Profissional
			situacaoProficao = candidaturaSession.getSituacaoProfissao();
			//Grupo Profissional
			grupoProfissao = candidaturaSession.getGrupoProfissao();
			//Entidade Patronal 
			entidadePatronal = candidaturaSession.getEntidadePatronal();
			posicaoEntidadePatronal = candidaturaSession.getPosicaoEntidadePatronal();
			anoAdmissaoEntPat = candidaturaSession.getAnoAdmissaoEntPat();
			
			formaConhecimentoInstituicao = candidaturaSession.getFormaConhecimentoInstituicao();
			
			// A new fiscal identification replaces the bound one on every entry without errors.
			identificacaoFiscal = new IdentificationFiscalALRATRO();
			identificacaoFiscal.setNumeroIdentificacaoFiscal(candidaturaSession.getContribuinte());
			identificacaoFiscal.setPaisFiscalId(candidaturaSession.getPaisFiscal());
			// When the session holds no fiscal number, the value is taken from the
			// PERSON_DATA_NUMERO_IDENTIFICACAO_FISCAL session attribute and the fiscal country id
			// is set to 1.
			if (identificacaoFiscal.getNumeroIdentificacaoFiscal() == null) {
				identificacaoFiscal.setNumeroIdentificacaoFiscal(this.context.getSession().getAttributeAsString("PERSON_DATA_NUMERO_IDENTIFICACAO_FISCAL"));
				identificacaoFiscal.setPaisFiscalId(1L); //TODO:  Alterar para um parametro 
			}
			nacionalidade = candidaturaSession.getNacionalidade();
			naturalidade = new NaturalidadeALRATRO();
			naturalidade.setCodeNaturalidade(candidaturaSession.getNaturalidade());
			dataObtencaoVistoResidencia = candidaturaSession.getDataObtencaoVistoResidencia();
			consuladoObtencaoVistoResidencia = candidaturaSession.getConsuladoObtencaoVistoResidencia();
			residePTCidadaoEU = candidaturaSession.getResidePTCidadaoEU();
			idRamoMilitar = candidaturaSession.getIdRamoMilitar();
			idPostoMilitar = candidaturaSession.getIdPostoMilitar();
			idCaseMilitar = candidaturaSession.getIdCaseMilitar();
			dataPromocao = candidaturaSession.getDatePromocao();
			unidadeOrigem = candidaturaSession.getUnidadeOrigem();
			idQuadroMilitar = candidaturaSession.getIdQuadroMilitar();
			iban = candidaturaSession.getIban();
			bic_swift= candidaturaSession.getBicSwift();
			segurancaSocial = candidaturaSession.getSegurancaSocial();
			numeroUtente = candidaturaSession.getNumeroUtente();
			contactoEmergenciaNome = candidaturaSession.getContactoEmergenciaNome();
			contactoEmergenciaNumero = candidaturaSession.getContactoEmergenciaNumero();
			contactoEmergenciaParentesco = candidaturaSession.getTableParentescoId();
			moradaResidencia = candidaturaSession.getMoradaResidencia();
			TablePostaisId tablePostaisId = candidaturaSession.getCodigoPostal();
			// A stored postal code is shown only if its TablePostais record exists and is public.
			// Otherwise both codigoPostal and subcod are cleared, so the user has to choose a new
			// one.
			if (tablePostaisId != null) {
				codigoPostal = new Long(tablePostaisId.getCodePostal().longValue());
				subcod = new Long(tablePostaisId.getCodeSubcod().longValue()); 
				
				
				Session session = alratro.getSession();	
				
				try {
					// A transaction is started only when none is active, and it is committed in
					// either case. On an exception it is rolled back and the stack trace is
					// printed, and codigoPostal and subcod keep the values taken from the session.
					if (!session.getTransaction().isActive()) {
						session.beginTransaction();
					}
					TablePostaisId postalID = new TablePostaisId(codigoPostal, subcod);
					TablePostais postalRecord = (TablePostais)alratro.getALRATRO().getTablePostaisDataSet().get(postalID);
					
					// Example: a stored code whose record has CodePublico "N", or no record at
					// all, leaves both fields null.
					if(postalRecord != null && "S".equals(postalRecord.getCodePublico())) {
						codigoPostal = new Long(tablePostaisId.getCodePostal().longValue());
						subcod = new Long(tablePostaisId.getCodeSubcod().longValue()); 
					} else {
						codigoPostal = null;
						subcod = null;
					}
					
					session.getTransaction().commit();
				} catch (Exception e) {
					session.getTransaction().rollback();
					e.printStackTrace();
				}
				
			}
			// Prepare TableNaturalidade Object
			freguesiaMorada = new NaturalidadeALRATRO(null,
					Individuo.FK().tableNaturalByCdFregMorada().CODENATURAL());
			if (candidaturaSession.getFreguesiaMorada() != null) {
				freguesiaMorada.setCodeNaturalidade(candidaturaSession.getFreguesiaMorada());
			} else if (candidaturaSession.getPaisMorada() != null) {
				freguesiaMorada.setCodeNacionalidade(candidaturaSession.getPaisMorada());
			}
			duracaoMorada = candidaturaSession.getDuracaoMorada();
			idioma = candidaturaSession.getIdioma();
			IdiomasIndividuo idiomaEN = candidaturaSession.getIdiomaEN();
			// Each of the five levels is copied only when its TableNivelIdioma is present. A
			// missing level leaves its field with whatever value it already held.
			if (idiomaEN != null) {
				
				if (idiomaEN.getTableNivelIdiomaByIdNvlCompOral() != null) {
					compreensaoOralEN = idiomaEN.getTableNivelIdiomaByIdNvlCompOral().getId();
				}
				
				if (idiomaEN.getTableNivelIdiomaByIdNvlLeitura() != null) {
					leituraEN = idiomaEN.getTableNivelIdiomaByIdNvlLeitura().getId();
				}
				
				if (idiomaEN.getTableNivelIdiomaByIdNvlIntOral() != null) {
					interacaoOralEN = idiomaEN.getTableNivelIdiomaByIdNvlIntOral().getId();
				}
				
				if (idiomaEN.getTableNivelIdiomaByIdNvlProdOral() != null) {
					producaoOralEN = idiomaEN.getTableNivelIdiomaByIdNvlProdOral().getId();
				}
				
				if (idiomaEN.getTableNivelIdiomaByIdNvlEscrita() != null) {
					escritaEN = idiomaEN.getTableNivelIdiomaByIdNvlEscrita().getId();
				}
			}
			telefone = candidaturaSession.getTelefone();
			// When the session has no phone, the user's "telefone" attribute is used if it is
			// present.
			if (telefone == null) {
				if (context.getSession().getUser().getAttribute("telefone") != null) {
					telefone = context.getSession().getUser().getAttribute("telefone").toString();
				}
				
			}
			telemovel = candidaturaSession.getTelemovel();
			email = candidaturaSession.getEmail();
			// The email is resolved in order. First comes the session email. In editable mode a
			// blank value falls back to the candidate user's email and then to the
			// PERSON_DATA_EMAIL session attribute. In read-only mode the stored individuo email is
			// always used.
			if (StringUtils.isBlank(email) && !getIsReadOnly()) {
				email = candidato.getUser().getEmail();
			} else if (getIsReadOnly()) {
				email = candidaturaSession.getCandidatoData().getIndividuo().getEmail();
			}
			
			if (StringUtils.isBlank(email) && !getIsReadOnly()) {
				email = this.context.getSession().getAttributeAsString("PERSON_DATA_EMAIL");
			}
			// The confirmation field is pre-filled with the same value, so the match check at
			// submit passes unless the user changes one of the two.
			emailConfirmacao = email;
		}
		
		// This call does not check habilitacao. The submit step calls it with true.
		validateDadosUserAlratro(context, candidaturaSession, false);
		ViewObject result = super.wizardStepEnter(context, currentStep);
		// For an anonymous user, the placeholder AnonymousUser.USER_NAME is cleared so the name
		// field shows empty. This runs after the second parent call so that the parent cannot
		// restore the placeholder.
		if (getIsAnonymousUser() && nomeCompleto != null && nomeCompleto.equals(AnonymousUser.USER_NAME)) {
			nomeCompleto = null;
		}
		context.addStageResult("validacaoDadosNetpaAtiva", validacaoDadosNetpaAtiva());

		return result;
	}

	/**
	 * Returns an error message, or "" when the name is acceptable. Any "@" fails first. A name
	 * with fewer than two space-separated parts fails next, so "Ana" and "Ana " both fail, because
	 * split drops trailing empty strings, while "Ana Sousa" passes.
	 */
	private String validateName(String name) {
		if (name.contains("@")) {
			return messages.get("notAllowedTheAtSign");
		}
		String[] splitNameBySpace = name.split(" ");
		if (splitNameBySpace.length <= 1) {
			return messages.get("yourNameMustContainsAtLeastLastFirstName");
		}
		return "";
	}

	/**
	 * Checks and saves the step. Identity values are gathered first. In editable mode the parent
	 * submit runs, followed by the phone, name, postal-code, address and email checks, each of
	 * which adds a parameter error. A save is attempted only while saveData is still true, and
	 * this method returns null on every path.
	 */
	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep)
			throws HibernateException, ALRATROException, SQLException, DataSetException, ConfigurationException {
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		Long documentoIdentificacao2 = null;
		String numeroDocumento2 = null;
		Date dataValidadeDocumento2 = null;
		Date dataEmissaoDocumento2 = null;

		// All four second-document values stay null when no second identification was posted.
		if (segundaidentificacao != null) {
			documentoIdentificacao2 = segundaidentificacao.getTipoIdentificacao();
			numeroDocumento2 = segundaidentificacao.getNumeroIdentificacao();
			dataValidadeDocumento2 = segundaidentificacao.getDataValidade();
			dataEmissaoDocumento2 = segundaidentificacao.getDataEmissao();
		}

		// individuoAlratro and existeIndividuoOutrosPerfis are resolved again from the request
		// state, in the same way as on entry.
		if (CSSConfiguration.getInstance().getNetpaUrl() != null && !"".equals(CSSConfiguration.getInstance().getNetpaUrl())) {
			individuoAlratro = super.validateAlratroIndividuo();
			existeIndividuoOutrosPerfis = individuoAlratro != null && individuoAlratro.getIdIndividuo() != null;
		} else {
			individuoAlratro = candidaturaSession.getCandidatoData().getIndividuo();
		}

		// For a logged-in user with NetPA validation active, the posted primary identification is
		// replaced by the session values.
		if (!getIsAnonymousUser() && validacaoDadosNetpaAtiva()) {
			identificacao = new IdentificationALRATRO();
			identificacao.setTipoIdentificacao(candidaturaSession.getDocumentoIdentificacao());
			identificacao.setArquivoId(candidaturaSession.getArquivoEntidade());
			identificacao.setNumeroIdentificacao(candidaturaSession.getNumeroDocumento());
			identificacao.setDigito(candidaturaSession.getDigito());
			identificacao.setDataEmissao(candidaturaSession.getDataEmissaoDocumento());
			identificacao.setDataValidade(candidaturaSession.getDataValidadeDocumento());
			identificacao.setDataVisto(candidaturaSession.getDataValidadeVisto());
		}

		// Editable path. The parent submit runs first, and its return value is not used.
		if (!getIsReadOnly()) {
			super.wizardStepSubmit(context, currentStep);
			// The result defaults to true, so a ParameterException while fetching the session
			// leaves the phone check passing.
			Boolean contatoTelefonicoValido = true;
			try {
				contatoTelefonicoValido = getCandidaturaSession().isContatoTelefonicoValido(telefone, telemovel);			
			} catch (ParameterException e1) {
				e1.printStackTrace();
			}
			// The same error object is added to both telefone and telemovel. Unlike the checks
			// below, this one leaves saveData unchanged; the later hasErrors check is what stops
			// the save.
			if (!contatoTelefonicoValido) {
				//Validar contacto telefónico
				ParameterError parameterError = new ParameterError(messages.get("telefoneoutelemovel"), ParameterErrorType.OTHER);
				try{	
					errors.addParameterError("telefone", parameterError);
					errors.addParameterError("telemovel", parameterError);
				} catch (ParameterException e) {
					e.printStackTrace();
				}
			}
			// The name is checked only when it is not blank. A failure adds an error but, like the
			// phone check, leaves saveData unchanged.
			try {
				if (StringUtils.isNotBlank(nomeCompleto)) {
					String nameValidation = validateName(nomeCompleto);
					if (StringUtils.isNotBlank(nameValidation)) {
						errors.addParameterError("nomeCompleto", new ParameterError(nameValidation, ParameterErrorType.OTHER));
					}
				}
			} catch (ParameterException e) {
				e.printStackTrace();
			}
			// A resposta "-1" à residência em Portugal de cidadão da UE é tratada como não preenchida
			if ( "-1".equals(residePTCidadaoEU))
			{
				residePTCidadaoEU = null;
			}			
			
			//	Validate Freguesia Morada Domicilio
			ConfigAlratro configAlratro = ALRATROConfigs.getConfigALRATRO();
			// These are the fallback values for the "unknown" postal code. A postal id set in
			// ConfigAlratro replaces both.
			Long codePostalUnknown = CODIGO_POSTAL_INVALIDO;
			Long subCodePostalUnknown = SUB_CODIGO_POSTAL_INVALIDO;
			// When ConfigAlratro has a postal id, both the unknown code and the unknown sub-code
			// come from it. The built-in 9999 and 900 pair is used only when that id is absent.
			if (configAlratro != null && configAlratro.getTablePostaisId() != null) {
				codePostalUnknown = configAlratro.getTablePostaisId().getCodePostal();
				subCodePostalUnknown = configAlratro.getTablePostaisId().getCodeSubcod();
			}
			// 	Postal code is only mandatory when freguesiaMorada is set
			if (codigoPostal != null && subcod != null || freguesiaMorada == null || freguesiaMorada.getCodeNaturalidade() == null) {
				// 	Check if has the unknown postal code and address is filled
				if (codigoPostal != null && codigoPostal.equals(codePostalUnknown) && (subcod == null || subcod.equals(subCodePostalUnknown)) && freguesiaMorada != null) {
					// This branch rejects the unknown code when a residence object exists. Example
					// with no ConfigAlratro postal id: codigoPostal 9999 and subcod 900, or 9999
					// with a null subcod, triggers postalNotValid. The code 9999 with subcod 100
					// passes this check.
					ParameterError parameterError = new ParameterError(messages.get("postalNotValid"), ParameterErrorType.OTHER);
					try {
						//	Add error to parameter
						errors.addParameterError("codigoPostal", parameterError);
					} catch (ParameterException e) {
					}
					saveData = false;
				}
			} else {
				// 	Postal code missing while freguesiaMorada is set
				ParameterError parameterError = new ParameterError(messages.get("codigoPostalObrQuandoPortugal"), ParameterErrorType.OTHER);
				try {
					//	Add error to parameter
					errors.addParameterError("codigoPostal", parameterError);
				} catch (ParameterException e) {
				}
				// The else branch is reached only when freguesiaMorada has a code naturalidade and
				// codigoPostal or subcod is null, because && binds more tightly than ||. For
				// example, a parish set with subcod empty gives codigoPostalObrQuandoPortugal.
				saveData = false;
			}
			// The public-record lookup runs only for a complete code that has passed the checks
			// above. A code with no record adds no error here.
			if (codigoPostal != null && subcod != null && saveData)
			{
				// This transaction is started without checking for one already active. The lookup
				// below is committed on success and rolled back on any exception, and the
				// exception is not reported.
				alratro.getALRATRO().getTablePostaisDataSet().getSession().beginTransaction();
				try {

					TablePostaisId postalID = new TablePostaisId(codigoPostal, subcod);
					TablePostais postalRecord = (TablePostais)alratro.getALRATRO().getTablePostaisDataSet().get(postalID);

					// A code that exists but is not public, meaning CodePublico is anything other
					// than "S", gives postalIndisponivel and blocks the save.
					if(postalRecord != null && !"S".equals(postalRecord.getCodePublico())) {
						ParameterError parameterError = new ParameterError(messages.get("postalIndisponivel"), ParameterErrorType.OTHER);
						try {
							errors.addParameterError("codigoPostal", parameterError);
						} catch (ParameterException e) {
						}
						saveData = false;
					}

					alratro.getALRATRO().getTablePostaisDataSet().getSession().getTransaction().commit();
				}
				catch (Exception e)
				{
					alratro.getALRATRO().getTablePostaisDataSet().getSession().getTransaction().rollback();
				}
			}
			// The address is trimmed and compared without regard to case, so "  DESCONHECIDA " is
			// rejected just as "desconhecido" is.
			if (moradaResidencia != null) { // If "unknown Street" used in candidate address then throw error
				if (moradaResidencia.trim().equalsIgnoreCase("desconhecida") || moradaResidencia.trim().equalsIgnoreCase("desconhecido")) {
					ParameterError parameterError = new ParameterError(messages.get("moradaNotValid"), ParameterErrorType.OTHER);
					try {
						errors.addParameterError("moradaResidencia", parameterError);
					} catch (ParameterException e) {
					}
					saveData = false;
				}
			}
			if (email != null && emailConfirmacao != null && !email.equals(emailConfirmacao)) {
				ParameterError parameterError = new ParameterError(messages.get("emailConfirmacaoNotValid"), ParameterErrorType.OTHER);
				try {
					errors.addParameterError("emailConfirmacao", parameterError);
				} catch (ParameterException e) {
				}
				saveData = false;
			}
		} else {
			// Read-only path. Data is pushed to the session only when the candidate object has no
			// candidato yet.
			try {
				if (this.candidato.getCandidato()== null) {
					// setDadosPessoais is called only when the session has no habilitacao and one
					// was posted. The seven primary identity arguments are passed as null.
					if (candidaturaSession.getHabilitacao() == null && habilitacao != null) {
						candidaturaSession.setDadosPessoais(nomeCompleto, sexo,
								estadoCivil, nomePai, nomeMae,
								nomeEncarregado, emailEncarregado,
								contactoEncarregado, dataNascimento, null,
								null, null, null, null, null, null, documentoIdentificacao2, numeroDocumento2, dataValidadeDocumento2, dataEmissaoDocumento2,
								nacionalidade, naturalidade.getCodeNaturalidade(), identificacaoFiscal.getNumeroIdentificacaoFiscal(), habilitacao,
								idioma, compreensaoOralEN, leituraEN, interacaoOralEN, producaoOralEN, escritaEN, situacaoProficao,
								grupoProfissao, identificacaoFiscal.getPaisFiscalId(), formaConhecimentoInstituicao, entidadePatronal, posicaoEntidadePatronal, anoAdmissaoEntPat,
								dataObtencaoVistoResidencia, consuladoObtencaoVistoResidencia, residePTCidadaoEU, idRamoMilitar, idPostoMilitar, idCaseMilitar, dataPromocao, unidadeOrigem, idQuadroMilitar,
								iban, bic_swift, segurancaSocial, contactoEmergenciaNome, contactoEmergenciaNumero, contactoEmergenciaParentesco, numeroUtente);
					}
					// Here the personal-data check includes habilitacao. A warning it adds makes
					// hasErrors true, and saveData is then cleared below.
					validateDadosUserAlratro(context, candidaturaSession, true);
				}
			} catch (NetpaUserPreferencesException e) {
				saveData = false;
			}
			// On this path any error, including one added by the parent, blocks the save.
			if (errors.hasErrors()) {
				saveData = false;
			}
		}
		
		// The user who created the application is recorded before the setters run. It is recorded
		// again after setContactos.
		if (saveData) {
			candidaturaSession.getCandidatoData().setUserCriouCand(
					this.context.getSession().getUser().getID());
			try
			{
				// Computed before the session setters are called, so it compares the submitted
				// email with what the candidate data held on entry. A new application, or one with
				// no individuo, counts as changed.
				boolean mailChanged = candidaturaSession.getCandidatoData().getId() == null ||
				                       candidaturaSession.getCandidatoData().getIndividuo() == null ||
				                       !email.equalsIgnoreCase(candidaturaSession.getCandidatoData().getIndividuo().getEmail());
				// Session data is written only in editable mode. In read-only mode, only the save
				// and the follow-up steps below run.
				if (!getIsReadOnly()) {
					if (!getIsAnonymousUser()) {
						Long documentoIdentificacao = null;
						String numeroDocumento = null;
						String digito = null;
						Long arquivoEntidade = null;
						Date dataValidadeDocumento = null;
						Date dataEmissaoDocumento = null;
						Date dataValidadeVisto = null;

						// For a logged-in user, the primary identity is taken from identificacao
						// only when NetPA validation is off. With validation on, all seven primary
						// identity values are passed as null.
						if (identificacao != null && !validacaoDadosNetpaAtiva()) {
							documentoIdentificacao = identificacao.getTipoIdentificacao();
							numeroDocumento = identificacao.getNumeroIdentificacao();
							digito = identificacao.getDigito();
							arquivoEntidade = identificacao.getArquivoId();
							dataValidadeDocumento = identificacao.getDataValidade();
							dataEmissaoDocumento = identificacao.getDataEmissao();
							dataValidadeVisto = identificacao.getDataVisto();
						}

						candidaturaSession.setDadosPessoais(nomeCompleto,
								sexo, estadoCivil, nomePai, nomeMae,
								nomeEncarregado, emailEncarregado,
								contactoEncarregado, dataNascimento,
								documentoIdentificacao, numeroDocumento,
								digito, arquivoEntidade, dataValidadeDocumento, dataEmissaoDocumento, dataValidadeVisto, 
								documentoIdentificacao2, numeroDocumento2, 
								dataValidadeDocumento2, dataEmissaoDocumento2,
								nacionalidade, naturalidade.getCodeNaturalidade(), identificacaoFiscal.getNumeroIdentificacaoFiscal(), habilitacao,
								idioma, compreensaoOralEN, leituraEN, interacaoOralEN, producaoOralEN, escritaEN, situacaoProficao,
								grupoProfissao, identificacaoFiscal.getPaisFiscalId(), formaConhecimentoInstituicao, entidadePatronal, posicaoEntidadePatronal, anoAdmissaoEntPat, 
								dataObtencaoVistoResidencia, consuladoObtencaoVistoResidencia, residePTCidadaoEU, idRamoMilitar, idPostoMilitar, idCaseMilitar, dataPromocao, unidadeOrigem, idQuadroMilitar,
								iban, bic_swift, segurancaSocial, contactoEmergenciaNome, contactoEmergenciaNumero, contactoEmergenciaParentesco, numeroUtente);
					} else {
						// An anonymous user always passes the primary identity from identificacao,
						// whatever the NetPA setting.
						candidaturaSession.setDadosPessoais(nomeCompleto, 
								sexo, estadoCivil,
								nomePai, nomeMae, nomeEncarregado,
								emailEncarregado, contactoEncarregado,
								dataNascimento, identificacao
										.getTipoIdentificacao(),
								identificacao.getNumeroIdentificacao(),
								identificacao.getDigito(), identificacao
										.getArquivoId(), identificacao
										.getDataValidade(), identificacao
										.getDataEmissao(), identificacao
										.getDataVisto(), documentoIdentificacao2, numeroDocumento2, dataValidadeDocumento2, dataEmissaoDocumento2, 
								nacionalidade, naturalidade.getCodeNaturalidade(), identificacaoFiscal.getNumeroIdentificacaoFiscal(), habilitacao, 
								idioma, compreensaoOralEN, leituraEN, interacaoOralEN, producaoOralEN, escritaEN, situacaoProficao,
								grupoProfissao, identificacaoFiscal.getPaisFiscalId(), formaConhecimentoInstituicao, entidadePatronal, posicaoEntidadePatronal, anoAdmissaoEntPat,
								dataObtencaoVistoResidencia, consuladoObtencaoVistoResidencia, residePTCidadaoEU, idRamoMilitar, idPostoMilitar, idCaseMilitar, 
								dataPromocao, unidadeOrigem, idQuadroMilitar, iban, bic_swift, segurancaSocial, contactoEmergenciaNome, contactoEmergenciaNumero, contactoEmergenciaParentesco, numeroUtente);
					}
					// Address and contact data go in through a separate call. Its parameters are
					// the address, postal code and sub-code, residence object, time at residence,
					// phone, email and mobile.
					candidaturaSession.setContactos(moradaResidencia,
							codigoPostal, subcod, freguesiaMorada,
							duracaoMorada, telefone, email, telemovel);
					candidaturaSession.getCandidatoData().setUserCriouCand(
							this.context.getSession().getUser().getID());
				}
				// Checked again here because the phone and name checks add errors without clearing
				// saveData.
				if (!errors.hasErrors()) {
					// The credentials mail goes out only to anonymous users, and only for a new
					// application or a changed email.
					boolean sendAnonymousRegistration = getIsAnonymousUser() && (candidaturaSession.getCandidatoData().getId() == null || mailChanged);
					boolean saved = false;
					try {
						// The registration mail is sent only after a successful save. If the save
						// returns false, no mail is sent.
						saved = candidaturaSession.saveCandidatura(getIsReadOnly());
						if (saved && sendAnonymousRegistration) {
							anonymousRegistration(candidaturaSession.getCandidatoData());
						}
					} catch (Exception e) {
						// When the application already has an id despite the exception, the mail
						// may still be sent. The candidate and its individuo are then reloaded
						// from the CSS dataset, and a new CandidaturaSession replaces the old one
						// in the HTTP session under "CandidaturaSession".
						if (candidaturaSession.getCandidatoData().getId() != null) {
							if (sendAnonymousRegistration && !saved) {
								anonymousRegistration(candidaturaSession.getCandidatoData());
							}

							alratro.getSession().beginTransaction();
							// The lookup uses the stored school year and candidate code, and the
							// join to the individuo loads both in a single query.
							Candidatos candidato = alratro.getCSS().getCandidatosDataSet().query()
							// School year and candidate code
									.equals(Candidatos.FK().id().CODELECTIVO(),
											candidaturaSession.getCandidatoData().getId().getCodeLectivo())
									.equals(Candidatos.FK().id().CODECANDIDATO(),
											candidaturaSession.getCandidatoData().getId().getCodeCandidato().toString())
									.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL).singleValue();
							candidaturaSession = new CandidaturaSession(context.getSession(), candidato);
							alratro.getSession().getTransaction().commit();
							context.getSession().addAttribute("CandidaturaSession", candidaturaSession);
						}

						// The failure is logged at ERROR level together with the context and the
						// candidate data. The user then sees an info message that includes the
						// Hibernate-translated cause, and the method returns at once.
						new BusinessException("Ocorreu um erro durante a candidatura", e)
								.addToExceptionContext(context)
								.addToExceptionContext("Candidato", candidaturaSession.getCandidatoData()).log(
										LogLevel.ERROR);
						context.addResultMessage("info", "",
								"Ocorreu um erro durante a candidatura <br /><br />"
										+ HibernateUtil.getMessage(e, context.getLanguage()).getMessage(), true, true);
						return null;
					}
				}
				
				Object novaFase = this.context.getSession().getAttribute("novaFaseAcesso");
				
				// Runs after a first application, when the candidate object has no candidato yet,
				// or when the novaFaseAcesso session attribute is present. Both cases also require
				// no errors.
				if ((this.candidato.getCandidato()== null || novaFase!=null) && !errors.hasErrors())
				{
					try {
						
						if(novaFase!=null)
						{
							// The novaFaseAcesso and CandidaturaNovaFase flags are reset here, so
							// this block does not run again on the next submit.
							this.context.getSession().addAttribute("novaFaseAcesso", null);
						}
						
						this.context.getSession().addAttribute("CandidaturaNovaFase", null);
						
						// Only logged-in users get their attributes and NetPA preferences updated.
						// An anonymous user instead receives the mail sent above.
						if (!getIsAnonymousUser()) {
							NetpaUserPreferences.refresh(this.context);
							// The individuo key is removed before it is set again. The year and
							// candidate keys are then overwritten with the saved application's
							// ids.
							this.candidato
									.getUser()
									.removeAttribute(
											ALRATROConfigurations.getInstance().getKeyIndividuo());
							this.candidato
									.getUser()
									.setAttribute(
											ALRATROConfigurations.getInstance().getKeyIndividuo(),
											candidaturaSession.getCandidatoData().getIndividuo().getIdIndividuo());
							this.candidato
									.getUser()
									.setAttribute(
											ALRATROConfigurations.getInstance().getKeyAnoLectivo(),
											candidaturaSession.getCandidatoData().getId().getCodeLectivo());
							this.candidato.getUser()
									.setAttribute(
											ALRATROConfigurations.getInstance().getKeyCandidato(),
											candidaturaSession.getCandidatoData().getId().getCodeCandidato());
							// Save preferences in Netpa
							NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
							// The NetPA preferences store cd_candidato as a string and cd_lectivo
							// as given. The profile is set to "candidatos" before saving.
							preferences.getAttributes().put("cd_candidato",
									candidaturaSession.getCandidatoData().getId().getCodeCandidato() + "");
							preferences.getAttributes().put("cd_lectivo",
									candidaturaSession.getCandidatoData().getId().getCodeLectivo());
							preferences.setProfile("candidatos");
							NetpaUserPreferences.saveUserPreferences(context, preferences);
						}

					} catch (InternalFrameworkException e) {
						e.printStackTrace();
					} catch (NetpaUserPreferencesException e) {
						e.printStackTrace();
					}
				}
				// Repeats the personal-data check with habilitacao against the session after the
				// save, and warns once if it fails.
				validateDadosUserAlratro(context, candidaturaSession, true);
				
			}
			catch(Exception error)
			{
				error.printStackTrace();
				// Any exception from the save block is turned into a message by
				// getErrorMessageFromSQL. The message is attached under the "hiddenParam" key,
				// which is not the hiddenParamDadosPessoaisAlratro key used for the warnings.
				ParameterError parameterError = new ParameterError(ALRATROStoredProcedures.getErrorMessageFromSQL(	error.getMessage()),
													ParameterErrorType.OTHER);
				try {
					errors.addParameterError("hiddenParam", parameterError);
				} catch (ParameterException e) {
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
