/*
 * Runs the workflow stage where a candidate fills in personal data. execute loads the Candidatos
 * row for the workflow's business object, which is either a Candidatura or a CandidaturaPessoa.
 * When no individuo exists yet, it prefills one from the CandidaturaPessoa or the logged user,
 * then publishes visibility flags for the view. On submit, the validation logic records parameter
 * errors first. The submit handler acts only when there are none: inside
 * ALRATROFactory.executeTaskSameTransaction it inserts the candidate if needed, merges the form
 * into the stored row and links related records, and afterwards creates the candidate priority.
 * The remaining getters and AJAX handlers feed option lists and dependent combos, several of them
 * cached in fields for the life of the stage instance.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ConstraintsForAttribute;
import pt.bratevex.dif.dem.annotations.model.FormConfigurableForAttribute;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.managers.ICustomFormManager;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.controller.InvalidAccessException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;
import pt.bratevex.dif.model.utils.TransactionExecuter;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SQLDatasetALRATROTranslation;
import pt.bratevex.dif.presentation.views.jsp.taglibs.form.Form;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.identity.IdentityManagerCache;
import pt.bratevex.dif.utils.identity.UserBean;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.CandidaturaPessoa;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.alratro.IdiomasDic;
import pt.bratevex.alratro.model.data.alratro.IdiomasIndividuo;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableClaarmSeresp;
import pt.bratevex.alratro.model.data.alratro.TableEstCivil;
import pt.bratevex.alratro.model.data.alratro.TableFormaConhecInst;
import pt.bratevex.alratro.model.data.alratro.TableNivelIdioma;
import pt.bratevex.alratro.model.data.alratro.TableParentesco;
import pt.bratevex.alratro.model.data.alratro.TablePostoMilitar;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.sia.SIARules;
import pt.bratevex.alratro.parameters.IdentificationFiscalALRATRO;
import pt.bratevex.alratro.parameters.IdentificationALRATRO;
import pt.bratevex.alratro.parameters.IdentificationSecundariaALRATRO;
import pt.bratevex.alratro.parameters.NaturalidadeALRATRO;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.profiles.AnonimoProfile;
import pt.bratevex.alratro.workflows.Candidatura.rules.CandidaturaWorkflowRules;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * The stage renders cssnet/DadosPessoaisCandidato.jsp. context, alratro, getWorkflowAPIInstance,
 * getIdIndividuo, isCandidatura, getCandidaturaPessoa, getReadonly and validateAlratroIndividuo
 * are used without being declared here, so they come from AbstractCandidaturaWorkflowStage or
 * above.
 */
@StageDefinition(id = "DadosPessoaisCandidato", name = "Dados pessoais do candidato", service = "workflowcandidaturaservice")
@View(target = "cssnet/DadosPessoaisCandidato.jsp")
public class DadosPessoaisCandidato extends AbstractCandidaturaWorkflowStage {

	/**
	 * Form bean for dadosPessoaisForm, with its individuo relation managed together with it, so
	 * nested attributes appear as individuo_xxx ids. Listed fields are declared form-configurable;
	 * the per-attribute entries fix canEditMandatory or visible for specific ids. fieldConstraints
	 * adds checks such as numberSegSocial being numeric with 9 to 11 characters, or the three name
	 * fields being alphabetic up to 80 characters.
	 */
	@ParameterBean(linkToForm = "dadosPessoaisForm", manageRelations = { "individuo" }, additionalRequiredFields = {
			"dateNascimento" }, formConfigurableFieldList = { "individuo_anoAdmEntidPat",
					"individuo_consoladoVistoReside", "individuo_bicSwift", "individuo_contactoEmergenciaNome",
					"individuo_contactoEmergenciaNumero", "individuo_contactoEncEducacao", "individuo_tableParentesco_id",
					"individuo_dateVistoReside", "individuo_duracaoMorada", "individuo_tableEstCivil_idEstCivil",
					"individuo_tableGrupoProfByCdGrupoProf", "individuo_idiomasDic_sigla", "tableFormaConhecInst_id",
					"individuo_tablePostaisByIndividuoCodPostalFk_id", "tableHabilitacoes_codeHabilitacao",
					"individuo_tableSitProfByCdSitProf_codeSitProf", "individuo_tableEntidades_codeEntidad",
					"individuo_nameMae", "individuo_namePai", "individuo_numberUtente", "individuo_numberSegSocial",
					"individuo_residePtCidadaoEu", "individuo_getTableSitProfByCdSitProf", "individuo_numberTelefone",
					"individuo_numberTelemovel", "individuo_nameEncarregado", "individuo_emailEncEducacao",
					"individuo_iban" }, formConfigurableFields = {
							@FormConfigurableForAttribute(attributeID = "tablePostaisByIndividuoCodPostalFk", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_nameCompleto", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_sexo", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_dateNascimento", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_datePromocao", visible = false),
							@FormConfigurableForAttribute(attributeID = "individuo_email", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_tableNacionaByCdNaciona_codeNaciona", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_tableClaarmSeresp", visible = false),
							@FormConfigurableForAttribute(attributeID = "individuo_tablePostoMilitar", visible = false),
							@FormConfigurableForAttribute(attributeID = "individuo_tableQuadroMilitar", visible = false),
							@FormConfigurableForAttribute(attributeID = "individuo_tableRamoMilitar", visible = false),
							@FormConfigurableForAttribute(attributeID = "individuo_descMorada", canEditMandatory = false),
							@FormConfigurableForAttribute(attributeID = "individuo_unidadeOrigem", visible = false)
						}, fieldConstraints = {
									@ConstraintsForAttribute(attributeID = "individuo_email", constraints = "required, email"),
									@ConstraintsForAttribute(attributeID = "individuo_emailEncEducacao", constraints = "email"),
									@ConstraintsForAttribute(attributeID = "individuo_descMorada", constraints = "required"),
									@ConstraintsForAttribute(attributeID = "individuo_nameEncarregado", constraints = "alphabetic, maxsize=80"),
									@ConstraintsForAttribute(attributeID = "individuo_namePai", constraints = "alphabetic, maxsize=80"),
									@ConstraintsForAttribute(attributeID = "individuo_nameMae", constraints = "alphabetic, maxsize=80"),
									@ConstraintsForAttribute(attributeID = "individuo_numberUtente", constraints = "numeric"),
									@ConstraintsForAttribute(attributeID = "individuo_numberSegSocial", constraints = "numeric, minsize=9, maxsize=11"),
						})
	protected Candidatos candidato;

	@Inject
	protected IConfigurations config;

	/**
	 * Second entry of the e-mail, compared with individuo.email in dadosPessoaisValidationLogic.
	 * execute preloads it with the stored e-mail, so an unchanged form passes the comparison.
	 */
	@Parameter(constraints = "required, maxsize=150, email", linkToForm = "dadosPessoaisForm")
	@FormConfigurable(canEditMandatory = false)
	protected String emailConfirmacao;

	/**
	 * Errors collected for the submitted form; dadosPessoaisFormSubmit writes nothing while any
	 * are present, and the validation logic both reads and adds to them.
	 */
	@InjectParameterErrors
	protected ParameterErrors errors;

	@Parameter(businessID = "individuo_tableNaturalByCdFregMorada_codeNatural", linkToForm = "dadosPessoaisForm")
	@FormConfigurable
	protected NaturalidadeALRATRO freguesiamorada;

	@Parameter(linkToForm = "dadosPessoaisForm")
	@FormConfigurable(canEditMandatory = false)
	protected IdentificationALRATRO identificacao;

	/**
	 * Required fiscal identification; execute may build it from the NIF of a CandidaturaPessoa
	 * when the candidate has no individuo yet.
	 */
	@Parameter(linkToForm = "dadosPessoaisForm", constraints = "required")
	@FormConfigurable(canEditMandatory = false)
	protected IdentificationFiscalALRATRO identificacaoFiscal;

	@Inject
	protected IIdentityManager identityManager;

	/**
	 * Message texts keyed by ids such as emailConfirmacaoNotValid or erroAoGravar; every
	 * user-facing string in this stage is read from here, and a missing key yields null text.
	 */
	@InjectMessages
	protected Map<String, String> messages;

	/**
	 * Checked in the validation logic: when both its naturalidade and nacionalidade codes are
	 * null, the nationality is defaulted and its error discarded.
	 */
	@Parameter(businessID = "individuo_tableNaturalByCdNatural_codeNatural", linkToForm = "dadosPessoaisForm")
	@FormConfigurable
	protected NaturalidadeALRATRO naturalidade;

	@Parameter(linkToForm = "dadosPessoaisForm")
	@FormConfigurable
	protected IdentificationSecundariaALRATRO segundaidentificacao;

	boolean existeIndividuoOutrosPerfis = false;
	/**
	 * Cache filled by getCustomFormDefinition. isContatoTelefonicoValido reads this field
	 * directly, so it sees null, and uses its defaults, until getCustomFormDefinition has run at
	 * least once.
	 */
	private ICustomFormDefinition customFormDefinition;

	/**
	 * Filters for the military AJAX combos; when null, getPostosMilitares and getClassesMilitares
	 * return every row unfiltered.
	 */
	private Long idPostoMilitar;
	private Long idRamoMilitar;

	/**
	 * Cached result of getIdiomaEN; a null result counts as not loaded, so the query repeats on
	 * each call until a row is found.
	 */
	private IdiomasIndividuo idiomaEN;

	/**
	 * Set by execute from validateAlratroIndividuo; when non-null it replaces the candidate's
	 * individuo and makes the validacaoDadosNetpaAtiva stage result true.
	 */
	private Individuo individuoAlratro;

	/**
	 * Lazily created by getAlratroInstance and reused for the rest of the stage instance.
	 */
	private ISIGESInstance alratroInstance;

	/**
	 * Publishes one boolean stage result per English-level field, true when that parameter id is
	 * absent from the form definition's excluded parameters. When no form definition is found, no
	 * result is added at all, so the view sees none of these keys.
	 */
	protected void checkIfLabelsVisible() throws ParameterException, HibernateException, ConfigurationException,
			ALRATROException {

		ICustomFormDefinition customFormDefinition = getCustomFormDefinition(context, "DadosPessoaisCandidato",
				"dadosPessoaisForm", getDadosPessoaisConfigId());

		if (customFormDefinition != null) {
			context.addStageResult("compreensaoOralENVisivel",
					!customFormDefinition.getExcludedParameters().contains("compreensaoOralEN"));
			context.addStageResult("leituraENVisivel",
					!customFormDefinition.getExcludedParameters().contains("leituraEN"));
			context.addStageResult("interacaoOralENVisivel",
					!customFormDefinition.getExcludedParameters().contains("interacaoOralEN"));
			context.addStageResult("producaoOralENVisivel",
					!customFormDefinition.getExcludedParameters().contains("producaoOralEN"));
			context.addStageResult("escritaENVisivel",
					!customFormDefinition.getExcludedParameters().contains("escritaEN"));
			// Excluded ids are matched as the lowercase form name followed by the lowercase
			// attribute id, e.g. dadospessoaisformindividuo_contactoemergencianome. The emergency
			// block is visible if at least one of its three fields is not excluded; it is hidden
			// only when all three are excluded.
			String formPrefix = "dadospessoaisform";
			context.addStageResult("contactoEmergenciaVisivel",
					!customFormDefinition.getExcludedParameters()
							.contains(formPrefix + "individuo_contactoemergencianome")
							|| !customFormDefinition.getExcludedParameters()
									.contains(formPrefix + "individuo_tableparentesco_id")
							|| !customFormDefinition.getExcludedParameters()
									.contains(formPrefix + "individuo_contactoemergencianumero"));
		}

	}

	/**
	 * Saves the candidate. Nothing happens when errors already holds an entry, or when the
	 * business object is neither a Candidatura nor a CandidaturaPessoa.
	 */
	@OnSubmit("dadosPessoaisForm")
	protected void dadosPessoaisFormSubmit() throws Exception {
		if (!errors.hasErrors()) {
			CandidaturaWorkflowRules rules = CandidaturaWorkflowRules.getInstance();
			boolean isSingleCandidatura = false;

			Candidatura candidatura = null;
			WorkflowAPIInstance workflowAPIInstance = getWorkflowAPIInstance();

			// A direct Candidatura marks a single candidatura, which later enables the
			// user-refresh and entity-association steps. Through a CandidaturaPessoa the flag
			// stays false and the candidatura is reached via getCandidatura.
			if (workflowAPIInstance.getBusinessObject() instanceof Candidatura) {
				candidatura = ((Candidatura) workflowAPIInstance.getBusinessObject());
				isSingleCandidatura = true;
			} else if (workflowAPIInstance.getBusinessObject() instanceof CandidaturaPessoa) {
				CandidaturaPessoa candidaturaPessoa = ((CandidaturaPessoa) workflowAPIInstance.getBusinessObject());
				candidatura = candidaturaPessoa.getCandidatura();
			}

			if (candidatura != null) {
				String codeLetivo = candidatura.getTableLectivoId();
				// One-element array so the anonymous TransactionExecuter can write back the code
				// read after the merge, since captured locals must be effectively final. It starts
				// as the bean's current code, or null when the bean has no id.
				final Long[] codeCandidato = { candidato.getId() != null ? candidato.getId().getCodeCandidato()
						: null };
				// All values the transaction needs are copied into final locals before it starts,
				// for the same capture rule.
				CursoInstituic cursoInstituic = candidatura.getCursoCandEdicao().getCursoInstituic();
				final Long codeCurso = cursoInstituic.getCursoCandId();
				final Long codeInstituic = cursoInstituic.getTableInstituicId();
				final Long edicaoId = candidatura.getCursoCandEdicaoId();
				final Long idCandidatura = candidatura.getId();
				final Long idTableEntidades = candidatura.getTableEntidadesId();
				final String createdBy = candidatura.getCreatedByUser();
				final boolean finalIsSingleCandidatura = isSingleCandidatura;
				
				// The executor's logic reloads the candidate, inserts it when needed, merges the
				// form data and saves the related records. It always returns true; failures
				// surface only as thrown exceptions.
				ALRATROFactory.executeTaskSameTransaction(null, new TransactionExecuter<Boolean>() {

					@Override
					public Boolean executeLogic(IBeanAttributes... beans) throws Exception {
						// Reloaded from the business object rather than trusting the posted bean;
						// if this returns null, no row is written and the transaction still
						// returns true.
						Candidatos candidatosDB = getCandidatoFromDB();

						if (candidatosDB != null) {
							// The posted bean's situation is forced to
							// CANDIDATURA_EM_PREENCHIMENTO unless it already has that code. The
							// check reads the in-memory candidato, not candidatosDB.
							if (!(candidato.getTableSituacao() != null && CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO
									.equals(candidato.getTableSituacao().getCodeSituacao()))) {
								TableSituacao situacao = TableSituacao.getDataSetInstance()
										.get(CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO.toString());
								candidato.setTableSituacao(situacao);
							}

							// inscCursoAtrib is reset to 'N' on every save from this form,
							// whatever value was posted.
							candidato.setInscCursoAtrib('N');

							Long idCandidato = null;
							Individuo individuo = candidato.getIndividuo();
							Long idIndividuo = getIdIndividuo();
							boolean hasIndividuo = idIndividuo != null;
							Exception internalException = null;

							// A candidate without idCandidato is created through
							// CSSRules.inserirCandidato from the form's individuo fields. The
							// check digit passed is digConfCc, or digVerifId when digConfCc is
							// null, through StringUtils.nvl.
							if (candidatosDB.getIdCandidato() == null) {
								RuleResult<Long> inserirCandidatoResult = CSSRules.getInstance(null).inserirCandidato(
										idIndividuo, codeLetivo,
										null,
										individuo.getNameCompleto(),
										individuo.getDateNascimento(),
										individuo.getSexo(),
										individuo.getTableTiposIdByCdTipoIdId(),
										individuo.getIdentificacao(),
										individuo.getDateEmisId(),
										individuo.getDateValdId(),
										individuo.getTableNacionaByCdNacionaId(),
										"S",
										individuo.getNumberContribuinte(),
										individuo.getTableNacionaByCdPaisFiscalId(),
										individuo.getTableArqbiId(),
										StringUtils.nvl(individuo.getDigConfCc(),individuo.getDigVerifId()),
										CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil(),
										"N");
								
								// The rule's exception is kept rather than thrown, and is raised
								// only if no id came back; when an id is returned, that exception
								// is ignored.
								internalException = inserirCandidatoResult.getException();
								idCandidato = inserirCandidatoResult.getResult();
								
							} else {
								idCandidato = candidatosDB.getIdCandidato();
							}

							// The row is reread by idCandidato and the posted values are merged
							// into it, including the individuo relation. Fields the form did not
							// post therefore keep their stored values before the update.
							if (idCandidato != null) {
								Candidatos candidatoAAtualizar = Candidatos.getDataSetInstance().query()
										.equals("idCandidato", idCandidato.toString()).singleValue();
								if (candidatoAAtualizar != null) {
									Candidatos canditatoAtualizado = (Candidatos) Form.mergeBean(candidatoAAtualizar,
											candidato, context, "dadosPessoaisForm",
											new AbstractBeanRelationsAttributes.AbstractRelations[] {
													Candidatos.FK().individuo() });
									canditatoAtualizado.setCandidaturaInstanceFromId(idCandidatura);
									// The code is read from the merged row before update and is
									// later handed to criarPrioridadeCandidato outside the
									// transaction.
									codeCandidato[0] = canditatoAtualizado.getId().getCodeCandidato();
									canditatoAtualizado = (Candidatos) Candidatos.getDataSetInstance()
											.update(canditatoAtualizado);

									// The creator's user is fetched through the IoC registry into
									// a local that shadows the injected identityManager field.
									// Preferences and the users cache are refreshed only when that
									// user exists.
									if (finalIsSingleCandidatura) {
										IIdentityManager identityManager = (IIdentityManager) DIFIoCRegistry
												.getRegistry().getImplementation(IIdentityManager.class);

										IDIFUser user = identityManager.getUser(createdBy);
										if (user != null) {
											CandidaturaWorkflowRules.getInstance().refreshUserPreferences(user,
													canditatoAtualizado, context);

											IdentityManagerCache.getUsersCache(false).refresh(new UserBean(user));
										}

										// Only an association request matching this entity, this
										// candidatura and state id 4 turns into a CandEntidade.
										// Its dates, percentage and posse are copied from the
										// request, and compValor is set to S.
										if (idTableEntidades != null) {
											PedAssocEntd pedidoAssociacao = PedAssocEntd.getDataSetInstance().query()
													.equals(PedAssocEntd.FK().tableEntidades().CODEENTIDAD(),
															idTableEntidades.toString())
													.equals(PedAssocEntd.FK().candidatura().ID(),
															idCandidatura.toString())
													.equals(PedAssocEntd.FK().tableEstPedAssocEntd().ID(), "4")
													.singleValue();
											if (pedidoAssociacao != null) {
												CandEntidade candEntidade = new CandEntidade();
												candEntidade.setCandidatos(canditatoAtualizado);
												candEntidade.setTableEntidadesInstanceFromId(idTableEntidades);
												candEntidade.setDateInicio(pedidoAssociacao.getDateInicio());
												candEntidade.setDateFim(pedidoAssociacao.getDateFim());
												candEntidade.setPercEmol(pedidoAssociacao.getPercEmol());
												candEntidade.setCompValor("S");
												candEntidade.setPosse(pedidoAssociacao.getPosse());

												CandEntidade.getDataSetInstance().insert(candEntidade);
											}
										}
									}

									// Outside a candidatura flow, the CandidaturaPessoa is pointed
									// at the individuo of the saved candidate, so a newly created
									// individuo becomes linked to it.
									if (!isCandidatura()) {
										CandidaturaPessoa candidaturaPessoa = getCandidaturaPessoa();
										if (candidaturaPessoa != null) {
											candidaturaPessoa
													.setIndividuoProxyFromId(canditatoAtualizado.getIndividuoId());
											CandidaturaPessoa.getDataSetInstance().update(candidaturaPessoa);
										}
									}
								}
							} else if (internalException != null) {
								throw internalException;
							}

						}

						return true;
					}

				});
				

				// Runs after the transaction with its own session, even when nothing was saved.
				// codeCandidato[0] then still holds the bean's original code, or null.
				rules.criarPrioridadeCandidato(codeLetivo, codeCandidato[0], codeCurso, codeInstituic, edicaoId,
						ALRATROFactory.getSession(null), isSingleCandidatura);
			}
		}
	}

	/**
	 * Adds errors for cross-field rules that annotations cannot express, then summarises every
	 * recorded error, including earlier ones, in one result message.
	 */
	@OnSubmitValidationLogic("dadosPessoaisForm")
	protected void dadosPessoaisValidationLogic() throws ParameterException {
		String email = candidato.getIndividuo().getEmail();
		// A mismatch is reported only when both values are present; an empty confirmation is left
		// to its required constraint.
		if (email != null && emailConfirmacao != null && !email.equals(emailConfirmacao)) {
			ParameterError parameterError = new ParameterError(messages.get("emailConfirmacaoNotValid"),
					ParameterErrorType.OTHER);
			errors.addParameterError("emailConfirmacao", parameterError);
		}

		String exceptionText = "";

		if (this.naturalidade != null) {
			// With neither a naturalidade nor a nacionalidade code, the nationality is set to id 1
			// and the error already recorded for that field is dropped, so the form can still
			// pass.
			if (naturalidade.getCodeNaturalidade() == null && naturalidade.getCodeNacionalidade() == null) {

				candidato.getIndividuo().setTableNacionaByCdNacionaProxyFromId(1L);
				errors.discardErrors("dadospessoaisformindividuo_tablenacionabycdnaciona_codenaciona");
			}

		}

		// At least one of telephone and mobile must be non-blank; when both are blank, the same
		// MISSING error is attached to both fields so each is highlighted.
		if (StringUtils.isBlank(candidato.getIndividuo().getNumberTelefone())
				&& StringUtils.isBlank(candidato.getIndividuo().getNumberTelemovel())) {
			errors.addParameterError("dadospessoaisformindividuo_numbertelefone", new ParameterError(
					messages.get("erroPreencherNumeroContacto"), ParameterErrorType.MISSING));

			errors.addParameterError("dadospessoaisformindividuo_numbertelemovel", new ParameterError(
					messages.get("erroPreencherNumeroContacto"), ParameterErrorType.MISSING));
		}

		if (candidato.getIndividuo().getDateNascimento() != null) {
			// compareTo against the current instant gives zero or less when the birth date is now
			// or later. For example, a birth date of tomorrow makes new Date() the earlier value,
			// so an error is added.
			if (new Date().compareTo(candidato.getIndividuo().getDateNascimento()) <= 0) {
				errors.addParameterError("dadospessoaisformindividuo_datenascimento",
						new ParameterError(messages.get("datanascimentoinvalidaFuturo"), ParameterErrorType.OTHER));

			}
		}

		// Each error is appended as its parameter id, then " <br/>  - " and the message, with "\n
		// " between entries. Two errors give "a <br/>  - m1\n b <br/>  - m2".
		if (errors.hasErrors()) {

			Map<String, ParameterErrorList> allParameterErrors = errors.getAllParameterErrors();

			for (ParameterErrorList value : allParameterErrors.values()) {
				for (ParameterError parameterError : value.getErrorList()) {
					if (StringUtils.isNotBlank(exceptionText)) {
						exceptionText += "\n ";
					}
					exceptionText = exceptionText + value.getParameter().getId() + " <br/>  - "
							+ parameterError.getMessage();
				}
			}

			context.addResultMessage("error", messages.get("erroAoGravar"), exceptionText, true, true);
		}
	}

	/**
	 * Prepares the bean for display. It throws a NullPointerException when getCandidatoFromDB
	 * finds no candidate, because the individuo is read straight away.
	 */
	@Execute
	public void execute() throws ConfigurationException, ParameterException, ALRATROException, DataSetException,
			WorkflowException, CryptoException, SQLException, IdentityManagerException, MissingContextException, RuleGroupException, NetpaUserPreferencesException {

		candidato = getCandidatoFromDB();

		// Prefilling the confirmation with the stored e-mail lets an untouched form pass the
		// equality check on submit.
		emailConfirmacao = candidato.getIndividuo().getEmail();

		// Without an individuo, the candidate is seeded from the CandidaturaPessoa. The e-mail
		// goes to both email and emailInst, sexo takes the first character or null when blank, and
		// a NIF creates identificacaoFiscal with the person's fiscal country or 1L when that is
		// null.
		if (!isCandidatura()) {
			if (candidato.getIndividuoId() == null) {
				CandidaturaPessoa candidaturaPessoa = getCandidaturaPessoa();

				if (candidaturaPessoa != null) {
					candidato.getIndividuo().setNameCompleto(candidaturaPessoa.getNome());
					candidato.getIndividuo().setEmailInst(candidaturaPessoa.getEmail());
					candidato.getIndividuo().setEmail(candidaturaPessoa.getEmail());
					candidato.getIndividuo().setIdentificacao(candidaturaPessoa.getIdentificacao());
					candidato.getIndividuo().setIdInstituicao(candidaturaPessoa.getIdInstituicao());
					candidato.getIndividuo()
							.setSexo(StringUtils.isBlank(candidaturaPessoa.getSexo()) ? null
									: candidaturaPessoa.getSexo().charAt(0));

					if (StringUtils.isNotBlank(candidaturaPessoa.getNif())) {
						this.identificacaoFiscal = new IdentificationFiscalALRATRO();
						this.identificacaoFiscal
								.setPaisFiscalId(candidaturaPessoa.getCodePaisFiscal() != null
										? candidaturaPessoa.getCodePaisFiscal().longValue() : 1L);
						this.identificacaoFiscal.setNumeroIdentificacaoFiscal(candidaturaPessoa.getNif());
						candidato.getIndividuo().setNumberContribuinte(candidaturaPessoa.getNif());
					}
				}
			}
		} else {
			// In a candidatura flow, a logged user with no individuo yet supplies the name and
			// both e-mails from the session user.
			if (candidato.getIndividuoId() == null && context.getSession().isLogged()) {
				DIFUserInSession user = (DIFUserInSession) context.getSession().getUser();
				if (user != null) {
					candidato.getIndividuo().setNameCompleto(user.getName());
					candidato.getIndividuo().setEmailInst(user.getEmail());
					candidato.getIndividuo().setEmail(user.getEmail());
				}
			}
		}

		// Runs after the prefill so the view gets the visibility flags together with the populated
		// bean.
		checkIfLabelsVisible();

		// When a NetPA URL is configured, an individuo returned by validateAlratroIndividuo replaces
		// the candidate's individuo. A null return keeps the loaded one.
		if(this.validacaoDadosNetpaAtiva()) {
			individuoAlratro = validateAlratroIndividuo();
			
			if(individuoAlratro != null) {
				this.candidato.setIndividuo(individuoAlratro);
			}
		}
		
		if (!errors.hasErrors()) {

		}
		
		// True only when the configuration URL is set and validateAlratroIndividuo returned an
		// individuo.
		context.addStageResult("validacaoDadosNetpaAtiva", (this.validacaoDadosNetpaAtiva() && this.individuoAlratro!=null));
		
	}
	
	/**
	 * Returns the candidate for the current business object through CandidaturaWorkflowRules, or
	 * null for any other business object type. Only the Candidatura path passes the individuo id
	 * from getIdIndividuo.
	 */
	private Candidatos getCandidatoFromDB() throws DataSetException, ConfigurationException, WorkflowException,
	CryptoException, IdentityManagerException, MissingContextException, RuleGroupException, NetpaUserPreferencesException, SQLException {
		Candidatos candidato = null;
		WorkflowAPIInstance workflowAPIInstance = getWorkflowAPIInstance();
		CandidaturaWorkflowRules rules = CandidaturaWorkflowRules.getInstance();
		if (workflowAPIInstance.getBusinessObject() instanceof Candidatura) {
			Candidatura candidatura = ((Candidatura) workflowAPIInstance.getBusinessObject());

			candidato = rules.getCandidatoFromCandidatura(candidatura, getIdIndividuo());
		} else if (workflowAPIInstance.getBusinessObject() instanceof CandidaturaPessoa) {
			CandidaturaPessoa candidaturaPessoa = ((CandidaturaPessoa) workflowAPIInstance.getBusinessObject());

			candidato = rules.getCandidatoFromCandidaturaPessoa(candidaturaPessoa);
		}
		return candidato;
	}

	/**
	 * Combo of TableClaarmSeresp rows labelled by descricao, narrowed to the posto militar held in
	 * idPostoMilitar when it is set.
	 */
	@OnAJAX("classesMilitares")
	public IJSONResponse getClassesMilitares() {
		JSONResponseDataSetComboBox<TableClaarmSeresp> response = new JSONResponseDataSetComboBox<TableClaarmSeresp>(
				TableClaarmSeresp.getDataSetInstance(), "descricao");
		if (idPostoMilitar != null) {
			response.addFilter(new Filter(TableClaarmSeresp.FK().tablePostoMilitar().ID(), FilterType.EQUALS,
					idPostoMilitar.toString()));
		}

		return response;
	}

	/**
	 * The cached definition is dropped when its stage id, form name or business configuration id
	 * differs from the arguments, and then reloaded. The lookup uses the context's form customizer
	 * alias for formId when one exists, otherwise stageId.
	 */
	public ICustomFormDefinition getCustomFormDefinition(IDIFContext context, String stageId, String formId,
			String configId) throws HibernateException {
		if (customFormDefinition != null && (!customFormDefinition.getStageID().equals(stageId)
				|| !customFormDefinition.getFormName().equals(formId)
				|| !customFormDefinition.getBusinessConfigurationID().equals(configId))) {
			customFormDefinition = null;
		}

		if (customFormDefinition == null) {
			customFormDefinition = ((ICustomFormManager) DIFIoCRegistry.getRegistry()
					.getImplementation(ICustomFormManager.class)).getConfiguration(
							StringUtils.nvl(context.getFormCustomizerStageIDAlias(formId), stageId), formId, configId);
		}

		return customFormDefinition;
	}

	/**
	 * Configuration id passed with every form-definition lookup here; it equals the stage id.
	 */
	public String getDadosPessoaisConfigId() {
		return "DadosPessoaisCandidato";
	}

	/**
	 * Employer option list: entities whose ambito is "1", as code to name options.
	 */
	public List<Option<String>> getEntidadePatronal() throws DataSetException {
		Query<TableEntidades> q = alratro.getCXA().getTableEntidadesDataSet().query()
				.addFilter(new Filter(TableEntidades.FK().tableEntAmbitos().id().AMBITO(), FilterType.EQUALS, "1"));
		return Option.listToOptions(q.asList(), "codeEntidad", "nameEntidad");

	}

	/**
	 * Marital-status options restricted to rows flagged ACTIVO and CD_PUBLICO as S, with
	 * descriptions translated into the session language.
	 */
	public List<Option<String>> getEstadosCivis() throws DataSetException {
		String sql = " SELECT E.ID_EST_CIVIL AS idEstCivil, E.DS_EST_CIVIL AS descEstCivil FROM ALRATRO.T_TBEST_CIVIL E WHERE ACTIVO = 'S' AND CD_PUBLICO = 'S'";
		SQLDatasetALRATROTranslation<TableEstCivil> ds = new SQLDatasetALRATROTranslation<>(alratro.getSession(), sql,
				TableEstCivil.class, "idEstCivil", "descEstCivil", context.getSession().getLanguage());
		return ds.listToOptions();
	}

	/**
	 * Options for how the candidate learned of the institution, translated into the session
	 * language.
	 */
	public List<Option<String>> getFormaConhecimentoInstituicaoList() throws DataSetException {
		SQLDatasetALRATROTranslation<TableFormaConhecInst> ds = new SQLDatasetALRATROTranslation<TableFormaConhecInst>(
				alratro.getSession(), "select id, descricao from tbforma_conhec_inst\n", TableFormaConhecInst.class, "id",
				"descricao", context.getSession().getLanguage());
		return ds.listToOptions();
	}

	/**
	 * Returns true when no previous qualification is known. It uses the candidate's own
	 * TableHabilitacoes if set. Otherwise it takes cd_hab_ant from the same individuo's candidatos
	 * rows, newest by cd_lectivo then cd_candidato, keeping the first non-null one via Oracle
	 * rownum.
	 */
	public Boolean getHabilitacaoPorPreencher() throws HibernateException, ALRATROException, ConfigurationException,
			DataSetException, WorkflowException, CryptoException {
		Long result = null;
		if (this.candidato.getTableHabilitacoes() != null) {
			result = this.candidato.getTableHabilitacoes().getCodeHabilitacao();
		} else {
			try {
				if (this.candidato != null && this.candidato.getIndividuoId() != null) {
					List<Candidatos> candidatos = Candidatos.getDataSetInstance().query().equals(
							Candidatos.FK().individuo().IDINDIVIDUO(), this.candidato.getIndividuoId().toString())
							.asList();
					// The SQL lookup runs only when at least one candidatos row exists for the
					// individuo. For example, rows for years 2 and 1 where only year 1 has
					// cd_hab_ant 5 give result 5 and return false.
					if (!candidatos.isEmpty()) {
						StringBuffer sql = new StringBuffer();
						sql.append("select cd_hab_ant\n");
						sql.append("from  (select cd_hab_ant\n");
						sql.append("       from   candidatos\n");
						sql.append("       where  id_individuo = " + this.candidato.getIndividuoId() + "\n");
						sql.append("       and    cd_hab_ant is not null\n");
						sql.append("       order by cd_lectivo desc, cd_candidato desc)\n");
						sql.append("where  rownum = 1\n");
						SQLDataSet alratroDataSet = new SQLDataSet(this.getAlratroInstance().getSession(), sql.toString(),
								SQLDialect.ORACLE);
						GenericBeanAttributes queryResults = alratroDataSet.query().singleValue();
						if (queryResults != null) {
							if (!StringUtils.isBlank(queryResults.getAttributeAsString("CD_HAB_ANT"))) {
								result = Long.valueOf(queryResults.getAttributeAsString("CD_HAB_ANT"));
							} else {
								result = null;
							}
						}
					}
				}
			} catch (DataSetException | ALRATROException e) {
				// A lookup failure is printed and leaves result null, so the method then reports
				// the qualification as still to fill.
				e.printStackTrace();
			}

		}
		return (result == null);
	}

	/**
	 * Looks up the individuo's EN language row once and caches it. Without an individuo id, "-1"
	 * is used as the filter value.
	 */
	public IdiomasIndividuo getIdiomaEN() throws DataSetException, ALRATROException, MissingContextException,
			SQLException, ConfigurationException, WorkflowException, IdentityManagerException, CryptoException, RuleGroupException, NetpaUserPreferencesException {
		if (idiomaEN == null) {
			idiomaEN = getAlratroInstance().getALRATRO().getIdiomasIndividuoDataSet().query()
					.addFilter(new Filter(IdiomasIndividuo.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS,
							StringUtils.nvl(getIdIndividuo(), "-1")))
					.addFilter(new Filter(IdiomasIndividuo.FK().idiomasDic().SIGLA(), FilterType.EQUALS, "EN"))
					.singleValue();
		}

		return idiomaEN;
	}

	/**
	 * Language dictionary options keyed by sigla, with names translated into the session language.
	 */
	public List<Option<String>> getIdiomas() throws DataSetException {
		SQLDatasetALRATROTranslation<IdiomasDic> ds = new SQLDatasetALRATROTranslation<IdiomasDic>(alratro.getSession(),
				"select sigla, idioma from idiomas_dic\n", IdiomasDic.class, "sigla", "idioma",
				context.getSession().getLanguage());
		return ds.listToOptions();
	}

	/**
	 * Each level combo uses one NivelIdiomaCalcField instance for both its value and its
	 * description field, both computed per TableNivelIdioma row.
	 */
	@OnAJAX("idiomasDicCompreensaoOral")
	public IJSONResponseComboBox getIdiomasDicCompreensaoOral() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(
				alratro.getALRATRO().getTableNivelIdiomaDataSet(), "compreensaoOralCalc", "compreensaoOralDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages,
				context.getSession().getLanguage());
		response.addCalculatedField("compreensaoOralCalc", compreensaoOralCalc);
		response.addCalculatedField("compreensaoOralDescCalc", compreensaoOralCalc);

		return response;
	}

	/**
	 * Same construction as the oral comprehension combo, with field names for writing.
	 */
	@OnAJAX("idiomasDicEscrita")
	public IJSONResponseComboBox getIdiomasDicEscrita() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(
				alratro.getALRATRO().getTableNivelIdiomaDataSet(), "escritaCalc", "escritaDescCalc");
		NivelIdiomaCalcField escritaCalc = new NivelIdiomaCalcField(alratro, messages, context.getSession().getLanguage());
		response.addCalculatedField("escritaCalc", escritaCalc);
		response.addCalculatedField("escritaDescCalc", escritaCalc);

		return response;
	}

	/**
	 * Same construction, for oral interaction.
	 */
	@OnAJAX("idiomasDicInteracaoOral")
	public IJSONResponseComboBox getIdiomasDicInteracaoOral() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(
				alratro.getALRATRO().getTableNivelIdiomaDataSet(), "interacaoOralCalc", "interacaoOralDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages,
				context.getSession().getLanguage());
		response.addCalculatedField("interacaoOralCalc", compreensaoOralCalc);
		response.addCalculatedField("interacaoOralDescCalc", compreensaoOralCalc);

		return response;
	}

	/**
	 * Same construction, for reading.
	 */
	@OnAJAX("idiomasDicLeitura")
	public IJSONResponseComboBox getIdiomasDicLeitura() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(
				alratro.getALRATRO().getTableNivelIdiomaDataSet(), "leituraCalc", "leituraDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages,
				context.getSession().getLanguage());
		response.addCalculatedField("leituraCalc", compreensaoOralCalc);
		response.addCalculatedField("leituraDescCalc", compreensaoOralCalc);

		return response;
	}

	/**
	 * Same construction, for oral production.
	 */
	@OnAJAX("idiomasDicProducaoOral")
	public IJSONResponseComboBox getIdiomasDicProducaoOral() {
		JSONResponseDataSetComboBox<TableNivelIdioma> response = new JSONResponseDataSetComboBox<TableNivelIdioma>(
				alratro.getALRATRO().getTableNivelIdiomaDataSet(), "producaoOralCalc", "producaoOralDescCalc");
		NivelIdiomaCalcField compreensaoOralCalc = new NivelIdiomaCalcField(alratro, messages,
				context.getSession().getLanguage());
		response.addCalculatedField("producaoOralCalc", compreensaoOralCalc);
		response.addCalculatedField("producaoOralDescCalc", compreensaoOralCalc);

		return response;
	}

	/**
	 * True when the AnonimoProfile accepts the current workflow instance in a new execution
	 * context built from this stage's context.
	 */
	public boolean getIsAnonymousUser() throws DataSetException, ConfigurationException, WorkflowException,
			CryptoException {
		AnonimoProfile anonimoProfile = new AnonimoProfile();

		return anonimoProfile.validateProfile(getWorkflowAPIInstance(), new WorkflowExecutionContext(context));
	}

	/**
	 * True when any of the six military parameters is not excluded by the form definition, so the
	 * view shows the section label. It is false when no definition is found.
	 */
	public Boolean getLabelMilitarVisible() throws ParameterException, HibernateException, ConfigurationException,
			ALRATROException {
		ICustomFormDefinition customFormDefinition = null;
		customFormDefinition = getCustomFormDefinition(context, "DadosPessoaisCandidato", "dadosPessoaisForm",
				getDadosPessoaisConfigId());

		if (customFormDefinition != null) {
			Boolean idRamoMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idRamoMilitar");
			Boolean idPostoMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idPostoMilitar");
			Boolean idCaseMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idCaseMilitar");
			Boolean dataPromocaoVisible = !customFormDefinition.getExcludedParameters().contains("dataPromocao");
			Boolean unidadeOrigemVisible = !customFormDefinition.getExcludedParameters().contains("unidadeOrigem");
			Boolean idQuadroMilitarVisible = !customFormDefinition.getExcludedParameters().contains("idQuadroMilitar");

			return (idRamoMilitarVisible || idPostoMilitarVisible || idCaseMilitarVisible || dataPromocaoVisible
					|| unidadeOrigemVisible || idQuadroMilitarVisible);
		} else {
			return false;
		}
	}

	/**
	 * Kinship options restricted to rows with publico = 'S'. The translating dataset also receives
	 * SIARules' isModoInscricoesAtivo flag.
	 */
	public List<Option<String>> getListaParentescos() throws DataSetException, RuleGroupException, MissingContextException {

		String sql = "select e.id id, e.descricao descricao from tbparentesco e where publico = 'S'";
		SQLDatasetALRATROTranslation<TableParentesco> ds = new SQLDatasetALRATROTranslation<>(alratro.getSession(), sql,
				TableParentesco.class, "id", "descricao", context.getSession().getLanguage(),
				SIARules.getInstance(alratro).isModoInscricoesAtivo());

		return ds.listToOptions();
	}

	/**
	 * Combo of TablePostoMilitar rows labelled by descricao, narrowed to idRamoMilitar when it is
	 * set.
	 */
	@OnAJAX("postosMilitares")
	public IJSONResponse getPostosMilitares() {
		JSONResponseDataSetComboBox<TablePostoMilitar> response = new JSONResponseDataSetComboBox<TablePostoMilitar>(
				TablePostoMilitar.getDataSetInstance(), "descricao");
		if (idRamoMilitar != null) {
			response.addFilter(new Filter(TablePostoMilitar.FK().tableRamoMilitar().ID(), FilterType.EQUALS,
					idRamoMilitar.toString()));
		}

		return response;
	}

	/**
	 * Obtained once from the registered initializer for the current session, then reused.
	 */
	public ISIGESInstance getAlratroInstance() throws ALRATROException {
		if (alratroInstance == null) {
			alratroInstance = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class)
					.getALRATROInstance(context.getSession());
		}

		return alratroInstance;
	}

	/**
	 * Yes/no options with fixed values S and N and localized labels.
	 */
	public List<Option<String>> getSn() {
		List<Option<String>> list = new ArrayList<>();
		list.add(new Option<String>("S", messages.get("sim")));
		list.add(new Option<String>("N", messages.get("nao")));

		return list;
	}

	@Override
	@Init
	public void init() throws HibernateException, DataSetException, ConfigurationException, WorkflowException,
			IdentityManagerException, InvalidAccessException, CryptoException {
		super.init();

	}

	/**
	 * Checks for null only, so an empty string counts as present. With no definition cached, both
	 * fields count as visible and optional, and then at least one number must be non-null.
	 */
	public boolean isContatoTelefonicoValido(String telefone, String Telemovel) throws ParameterException {
		Boolean telefoneRequired = false;
		Boolean telemovelRequired = false;
		Boolean telefoneVisivel = true;
		Boolean telemovelVisivel = true;

		if (customFormDefinition != null) {
			telefoneRequired = customFormDefinition.isFieldRequired("telefone");
			telemovelRequired = customFormDefinition.isFieldRequired("telemovel");
			telefoneVisivel = !customFormDefinition.getExcludedParameters().contains("telefone");
			telemovelVisivel = !customFormDefinition.getExcludedParameters().contains("telemovel");
		}

		Boolean contatoTelefonicoValido = true;

		if (telefoneVisivel && !telefoneRequired && telemovelVisivel && !telemovelRequired) {
			contatoTelefonicoValido = telefone != null || Telemovel != null;
		} else {
			// Otherwise each required number must be present.
			// Example: telephone required, mobile optional gives false when the telephone is null.
			contatoTelefonicoValido = (!telefoneRequired || (telefone != null)) && (!telemovelRequired
					|| (Telemovel != null));
		}

		return contatoTelefonicoValido;
	}
	
	/**
	 * Active when CSSConfiguration returns a non-blank URL; both execute and its stage result
	 * depend on this.
	 */
	private boolean validacaoDadosNetpaAtiva() throws ConfigurationException {
		return (StringUtils.isNotBlank(CSSConfiguration.getInstance().getNetpaUrl()));
	}
	
	   /**
	    * Acts only in read-only mode. When the session wizard check fails and no error is yet
	    * attached to hiddenParamDadosPessoaisAlratro, it adds one and a warning to this.context,
	    * so repeated calls add it once. A ParameterException from adding is swallowed.
	    */
	   private void validateDadosUserAlratro(IDIFContext context, CandidaturaSession candidaturaSession, Boolean validarHabilitacao) throws DataSetException, ConfigurationException, WorkflowException, IdentityManagerException, CryptoException {
		    	if(getReadonly()) {
		    		if(!candidaturaSession.validaWizardDadosPessoais(validarHabilitacao, false)) {
		    			if(errors.getErrorsForParameter("hiddenParamDadosPessoaisAlratro") == null) {
		    				ParameterError parameterError = new ParameterError(messages.get("foiDetectadoDadosPessoais"), ParameterErrorType.OTHER);
		    				try {
		    					errors.addParameterError("hiddenParamDadosPessoaisAlratro", parameterError);
		    					this.context.addResultMessage("warn",
		    							messages.get("alerta"), messages.get("foiDetectadoDadosPessoais"), true);
		    				} catch (ParameterException e) {}
		    			}
		    		}
		    	}
		    }
		                    
		    /**
		     * Returns a message text when the name is rejected, or "" when accepted. The at-sign
		     * check comes first. Splitting on single spaces drops trailing empties, so "Ana "
		     * yields one part and is rejected, while "Ana Silva" passes.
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

}
