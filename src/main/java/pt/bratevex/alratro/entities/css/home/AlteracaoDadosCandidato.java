/*
 * Shows and edits the authenticated candidate's personal data, and turns the edits into a change
 * request. On display and after each submit, carregarDadosCandidato fills the session-scoped form
 * fields from the database and stores a string snapshot of the same values in the session under
 * "dadosCandidato". On submit, validarDados first records validation errors. If none were
 * recorded, submeterDadosCandidato compares each snapshot key with the current form value and
 * passes every difference to submeterAlteracaoDados, which adds a PedidoDet to camposAlterados.
 * The details are then saved under a pending Pedido header in one transaction. The snapshot must
 * therefore be loaded before a submit can find any change.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.ICustomFormManager;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SQLDatasetALRATROTranslation;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.alratro.ConfigAlratro;
import pt.bratevex.alratro.model.data.alratro.Pedido;
import pt.bratevex.alratro.model.data.alratro.PedidoDet;
import pt.bratevex.alratro.model.data.alratro.TableArqbi;
import pt.bratevex.alratro.model.data.alratro.TableEstCivil;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TableNatural;
import pt.bratevex.alratro.model.data.alratro.TableParentesco;
import pt.bratevex.alratro.model.data.alratro.TableTiposId;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.rules.sia.SIARules;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.parameters.IdentificationFiscalALRATRO;
import pt.bratevex.alratro.parameters.IdentificationALRATRO;
import pt.bratevex.alratro.parameters.IdentificationALRATROParameter;
import pt.bratevex.alratro.parameters.NaturalidadeALRATRO;
import pt.bratevex.alratro.pedidosgenericos.ITipoPedidoAlteracaoDados;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;

/**
 * Página responsável por mostrar a informação pessoal do
 * candidato autenticado.
 */
@StageDefinition(name = "Dados pessoais do Candidato", service = "cssnethomeservice")
@View(target = "cssnet/AlteracaoDadosCandidato.jsp")
public class AlteracaoDadosCandidato {

	/**
	 * constante responsável por identificar o tipo de pedido
	 */
	public final static String TIPO_PEDIDO = "ALTERACAO_DADOS_CANDIDATO";

	/**
	 * lista dos campos a ser alterados
	 */
	protected List<PedidoDet> camposAlterados;

	/**
	 * Código postal de morada principal
	 */
	@Parameter(constraints = "required, maxsize=4", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Long codPostMoradaPrincipal;

	/**
	 * Código postal de morada secundaria
	 */
	@Parameter(constraints = "maxsize=4", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Long codPostMoradaSecundaria;

	/**
	 * código do candidato
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", encrypt = true, scope = ParameterScope.SESSION)
	protected Long codeCandidatoAux;

	/**
	 * campo auxiliar para preservar o ano lectivo
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", encrypt = true, scope = ParameterScope.SESSION)
	protected String codeLetivoAux;


	/**
	 * campo de input do nome contacto emergência
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected String contactoEmergenciaNome;

	/**
	 * campo de input do numero contacto emergência
	 */
	@Parameter(constraints = "maxsize=20", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected String contactoEmergenciaNumero;

	/**
	 * campo de input do parentesco contacto emergência
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected Long contactoEmergenciaParentesco = null;

	/**
	 * Injected stage context. It supplies the HTTP session that holds the snapshot map, the stage
	 * instance whose parameters are read on submit, result messages, stage results and the
	 * redirect after a successful request.
	 */
	@Context
	protected IDIFContext context;

	/**
	 * mapa dos dados do candidato
	 */
	protected HashMap<String, String> dadosCandidato;

	/**
	 * data de nascimento
	 */
	@Parameter(constraints = "required, pastdate", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Date dataNascimento;

	/**
	 * Define se é deslocado
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "moradaSecundariaDesconhecida,moradaSecundaria,paisMoradaSecundaria,moradaCorreio", value = "true")
	@FormConfigurable(canEditMandatory = false, canEditReadOnly = false)
	protected Boolean deslocado;

	/**
	 * campo de input do e-mail
	 */
	@Parameter(constraints = "required, maxsize=150, email", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected String email;

	/**
	 * Injected parameter error collection, shared by the handlers. validarDados adds and discards
	 * entries here, and submeterDadosCandidato does nothing at all while it holds any error.
	 * execute and a successful submit empty it.
	 */
	@InjectParameterErrors
	protected ParameterErrors errors;

	/**
	 * estado civil
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Long estadoCivil;

	/**
	 * Freguesia Naturalidade de morada principal
	 */
	@Parameter(constraints = "required", businessID = "tableNaturalByCdFregMorada_codeNatural", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected NaturalidadeALRATRO fregMoradaPrincipal;

	/**
	 * Freguesia Naturalidade de morada secundária
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", businessID = "tableNaturalByCdFregMorada2_codeNatural", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected NaturalidadeALRATRO fregMoradaSecundaria;

	/**
	 * identificador do individuo
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	protected Long idIndividuo;

	/**
	 * tipo de identificação e seus atributos
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected IdentificationALRATRO identificacao;

	/**
	 * identificação fiscal
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false, canEditReadOnly = false)
	protected IdentificationFiscalALRATRO identificacaoFiscal;

	/**
	 * Injected message map. Every user-facing text is looked up here by key, including the yes/no
	 * and principal/secondary descriptions that submeterAlteracaoDados stores in request details.
	 */
	@InjectMessages
	protected java.util.Map<String, String> messages;

	/**
	 * Indica qual a a morada que irá ser utilizada para receber correspondência
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", defaultValue = "P", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected String moradaCorreio;

	/**
	 * morada principal
	 */
	@Parameter(constraints = "required, maxsize=240", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected String moradaPrincipal;

	/**
	 * morada secundária
	 */
	@Parameter(constraints = "maxsize=240", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected String moradaSecundaria;

	/**
	 * Indica se a morada secundária é desconhecida
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "moradaSecundaria,paisMoradaSecundaria,moradaCorreio", value = "false")
	@FormConfigurable(canEditMandatory = false, canEditReadOnly = false)
	protected Boolean moradaSecundariaDesconhecida;

	/**
	 * Nacionalidade principal
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Long nacionalidade;

	/**
	 * Nacionalidade secundária
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	protected Long nacionalidade2;

	/**
	 * naturalidade e concelho do candidato
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION, businessID = "tableNaturalByCdNatural_codeNatural")
	@FormConfigurable(canEditMandatory = false)
	protected NaturalidadeALRATRO naturalidade;

	/**
	 * nome completo do candidato
	 */
	@Parameter(constraints = "required, maxsize=200", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	protected String nome;

	/**
	 * País da morada principal
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false, canEditReadOnly = false)
	@Rule(ruleId = "dependent", parameters = "codPostMoradaPrincipal,subPostMoradaPrincipal,fregMoradaPrincipal", value = "1")
	protected Long paisMoradaPrincipal;

	/**
	 * País da morada secundária
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false, canEditReadOnly = false)
	@Rule(ruleId = "dependent", parameters = "codPostMoradaSecundaria,subPostMoradaSecundaria,fregMoradaSecundaria", value = "1")
	protected Long paisMoradaSecundaria;

	/**
	 * foto do candidato
	 */
	@Parameter(linkToForm = "dadosCandidatoForm")
	protected DocumentRepositoryEntry photo;

	/**
	 * Número de Repartição de Finanças
	 */
	@Parameter(linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected Long reparticao;


	/**
	 * Número da segurança social do candidato
	 */
	@Parameter(constraints = "numeric, minsize=9, maxsize=11", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected String segurancaSocial;


	/**
	 * sexo
	 */
	@Parameter(constraints = "required", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected String sexo;

	/**
	 * Injected instance that gives access to the Pedido, PedidoDet and lookup-table data sets, to
	 * the Hibernate session used by the SQL option lists, and to the rule helpers that take it as
	 * an argument.
	 */
	@InjectALRATRO
	protected ISIGESInstance alratro;

	/**
	 * Sub-código postal de morada principal
	 */
	@Parameter(constraints = "required, maxsize=3", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Long subPostMoradaPrincipal;

	/**
	 * Sub-código postal de morada secundária
	 */
	@Parameter(constraints = "maxsize=3", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable(canEditMandatory = false)
	protected Long subPostMoradaSecundaria;

	/**
	 * telefone principal
	 */
	@Parameter(constraints = "maxsize=20", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected String telefonePrincipal;

	/**
	 * telefone secundário
	 */
	@Parameter(constraints = "maxsize=20", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected String telefoneSecundario;

	/**
	 * telemovel
	 */
	@Parameter(constraints = "maxsize=20", linkToForm = "dadosCandidatoForm", scope = ParameterScope.SESSION)
	@FormConfigurable
	protected String telemovel;

	/**
	 * Cache for getCodigoPostalDesconhecido. A null value means it has not been resolved yet, or
	 * the configuration was missing on the last attempt.
	 */
	private String codigoPostalDesconhecido = null;

	/**
	 * Loaded on first use by getCustomFormDefinition and reused for the life of this object by
	 * initializations and validarDados.
	 */
	private ICustomFormDefinition customFormDefinition = null;

	/**
	 * Cache for getIdPedidoPendente. Null means not looked up yet, -1 means no pending request was
	 * found, and any other value is the pending request's id. Only getIdPedidoPendente assigns it,
	 * and only while it is null, so the first answer holds for the rest of this object's life.
	 */
	private Long idPedidoPendente = null;

	/**
	 * Cancelar o pedido de alteração de dados
	 * 
	 * @return
	 * @throws Exception
	 */
	@OnAJAX("cancelarPedido")
	public String cancelarPedido() throws Exception {

		// AJAX action that cancels the candidate's pending data-change request, if there is one.
		// It works independently of the idPedidoPendente cache and always runs a fresh query.
		Pedido pedido = null;

		Query<Pedido> query = alratro.getALRATRO().getPedidoDataSet().query();

		// Request ids are built as "<codeLectivo>-<codeCandidato>", the same format used when
		// submeterDadosCandidato inserts a header. For example, year code "A1" and candidate 123
		// give "A1-123".
		query.addFilter(new Filter("idPedido", FilterType.EQUALS, getCandidato().getId().getCodeLectivo() + "-"
			+ getCandidato().getId().getCodeCandidato().toString()));
		// Only requests still in state "P" and of the data-change type match, so requests that
		// were already closed or belong to other types are left alone.
		query.addFilter(new Filter("estado", FilterType.EQUALS, "P"));
		query.addFilter(new Filter("tipoPedido", FilterType.EQUALS, "ALTERACAO_DADOS_CANDIDATO"));

		pedido = query.singleValue();
		// When no request matches, nothing is cancelled. Otherwise the cancel logic is delegated
		// to the ITipoPedidoAlteracaoDados implementation registered in the IoC registry under the
		// request's own type string.
		if (pedido != null) {
			((ITipoPedidoAlteracaoDados) DIFIoCRegistry.getRegistry().getImplementation(ITipoPedidoAlteracaoDados.class,
				pedido.getTipoPedido())).cancelar(pedido);
		}

		// The AJAX caller receives "success" whether or not a pending request was found and
		// cancelled.
		return "success";
	}

	/**
	 * Carrega dados do candidato para os campos de forumlário
	 */
	public void carregarDadosCandidato() throws Exception {

		// The candidate is resolved from codeLetivoAux and codeCandidatoAux, so those
		// session-scoped fields must already hold values when this runs. Every read below goes
		// through this one candidate and its joined individual.
		Candidatos candidato = getCandidato();

		// Informação pessoal
		idIndividuo = candidato.getIndividuo().getIdIndividuo();
		// Copying the composite key back into the encrypted form fields lets the next submit
		// resolve the same candidate again through getCandidato.
		codeLetivoAux = candidato.getId().getCodeLectivo();
		codeCandidatoAux = candidato.getId().getCodeCandidato();
		nome = candidato.getIndividuo().getNameCompleto();
		dataNascimento = candidato.getIndividuo().getDateNascimento();
		sexo = candidato.getIndividuo().getSexo().toString();
		estadoCivil = candidato.getIndividuo().getTableEstCivil().getIdEstCivil();

		// Identificação
		identificacao = new IdentificationALRATRO();
		// The identification type is optional. When no type row is linked, tipoIdentificacao is
		// left unset, and the snapshot later stores null for it.
		if (candidato.getIndividuo().getTableTiposIdByCdTipoId() != null) {
			identificacao.setTipoIdentificacao(candidato.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId());
		}
		identificacao.setNumeroIdentificacao(candidato.getIndividuo().getIdentificacao());
		// The digit is cleared first so that only the type-specific branch below can fill it. When
		// no type is linked, it stays null.
		identificacao.setDigito(null);

		if (candidato.getIndividuo().getTableTiposIdByCdTipoId() != null) {
			// Type code 1 takes its digit from getDigVerifId, converted to text. Type code 4 takes
			// its digit from getDigConfCc. Any other type gets none. submeterAlteracaoDados splits
			// the same way when choosing between the DIG_CONF_CC and DIG_VERIF_ID columns.
			if (candidato.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId() == 1) {
				if (candidato.getIndividuo().getDigVerifId() != null) {
					identificacao.setDigito(candidato.getIndividuo().getDigVerifId().toString());
				}
			} else if (candidato.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId() == 4) {
				identificacao.setDigito(candidato.getIndividuo().getDigConfCc());
			} else {
				identificacao.setDigito(null);
			}
		}

		if (candidato.getIndividuo().getTableArqbi() != null) {
			identificacao.setArquivoId(candidato.getIndividuo().getTableArqbi().getCodeArqBi());
		} else {
			identificacao.setArquivoId(null);
		}

		identificacao.setDataEmissao(candidato.getIndividuo().getDateEmisId());
		identificacao.setDataValidade(candidato.getIndividuo().getDateValdId());
		identificacao.setDataVisto(candidato.getIndividuo().getDateValdVisto());

		// Identificação Fiscal
		identificacaoFiscal = new IdentificationFiscalALRATRO(true);
		identificacaoFiscal.setNumeroIdentificacaoFiscal(candidato.getIndividuo().getNumberContribuinte());

		if (candidato.getIndividuo().getTableNacionaByCdPaisFiscal() != null) {
			identificacaoFiscal.setPaisFiscalId(candidato.getIndividuo().getTableNacionaByCdPaisFiscal()
				.getCodeNaciona());
		}

		// Informação Fiscal
		reparticao = candidato.getIndividuo().getNumberReparticao();

		// Informação Segurança Social
		segurancaSocial = candidato.getIndividuo().getNumberSegSocial();

		// Each optional relation follows the same pattern: the code is copied when the related row
		// exists, and the field is set to null otherwise, so a reload never keeps a value from an
		// earlier load.
		if (candidato.getIndividuo().getTableNacionaByCdNaciona() != null) {
			nacionalidade = candidato.getIndividuo().getTableNacionaByCdNaciona().getCodeNaciona();
		} else {
			nacionalidade = null;
		}

		if (candidato.getIndividuo().getTableNacionaByCdNaciona2() != null) {
			nacionalidade2 = candidato.getIndividuo().getTableNacionaByCdNaciona2().getCodeNaciona();
		} else {
			nacionalidade2 = null;
		}

		// The naturalidade field is assigned again further down from getTableNaturalByCdNaturalId.
		// That later object, which may carry a null code instead of being null, is what the field
		// and the snapshot end up with.
		naturalidade = new NaturalidadeALRATRO();

		if (candidato.getIndividuo().getTableNaturalByCdNatural() != null) {
			naturalidade.setCodeNaturalidade(candidato.getIndividuo().getTableNaturalByCdNatural().getCodeNatural());
		} else {
			naturalidade = null;
		}

		// Morada do candidato
		moradaPrincipal = candidato.getIndividuo().getDescMorada();

		if (candidato.getIndividuo().getTableNacionaByCdPaisMorada() != null) {
			paisMoradaPrincipal = candidato.getIndividuo().getTableNacionaByCdPaisMorada().getCodeNaciona();
		} else {
			paisMoradaPrincipal = null;
		}

		// The postal relation carries both parts of the code in its id. Both fields are filled
		// together or cleared together.
		if (candidato.getIndividuo().getTablePostaisByIndividuoCodPostalFk() != null) {
			codPostMoradaPrincipal = candidato.getIndividuo().getTablePostaisByIndividuoCodPostalFk().getId()
				.getCodePostal();
			subPostMoradaPrincipal = candidato.getIndividuo().getTablePostaisByIndividuoCodPostalFk().getId()
				.getCodeSubcod();
		} else {
			codPostMoradaPrincipal = null;
			subPostMoradaPrincipal = null;
		}

		// Like naturalidade, this field is rebuilt further down from
		// getTableNaturalByCdFregMoradaId, and the later object is the one that stays in the
		// field.
		fregMoradaPrincipal = new NaturalidadeALRATRO();

		if (candidato.getIndividuo().getTableNaturalByCdFregMorada() != null) {
			fregMoradaPrincipal.setCodeNaturalidade(candidato.getIndividuo().getTableNaturalByCdFregMorada()
				.getCodeNatural());
		} else {
			fregMoradaPrincipal = null;
		}

		// Morada secundária e correio do candidato
		deslocado = "S".equalsIgnoreCase(candidato.getIndividuo().getDeslocado().toString());
		moradaSecundaria = candidato.getIndividuo().getDescMorada2();
		// The secondary address counts as unknown only for a displaced candidate whose stored
		// secondary address is empty or exactly "DESCONHECIDA". For a candidate who is not
		// displaced, this is always false.
		moradaSecundariaDesconhecida = deslocado
			&& (StringUtils.isEmpty(moradaSecundaria) || "DESCONHECIDA".equals(moradaSecundaria));

		// The secondary country is loaded only for displaced candidates, so a stored country is
		// shown as empty when the flag is off. The secondary postal code and parish below are
		// loaded regardless of the flag.
		if (candidato.getIndividuo().getTableNacionaByCdPaisMorada2() != null && deslocado) {
			paisMoradaSecundaria = candidato.getIndividuo().getTableNacionaByCdPaisMorada2().getCodeNaciona();
		} else {
			paisMoradaSecundaria = null;
		}

		if (candidato.getIndividuo().getTablePostaisByIndividuoCodPostal2Fk() != null) {
			codPostMoradaSecundaria = candidato.getIndividuo().getTablePostaisByIndividuoCodPostal2Fk().getId()
				.getCodePostal();
			subPostMoradaSecundaria = candidato.getIndividuo().getTablePostaisByIndividuoCodPostal2Fk().getId()
				.getCodeSubcod();
		} else {
			codPostMoradaSecundaria = null;
			subPostMoradaSecundaria = null;
		}

		// Rebuilt further down from getTableNaturalByCdFregMorada2Id, like the other parish and
		// birthplace fields.
		fregMoradaSecundaria = new NaturalidadeALRATRO();

		if (candidato.getIndividuo().getTableNaturalByCdFregMorada2() != null) {
			fregMoradaSecundaria.setCodeNaturalidade(candidato.getIndividuo().getTableNaturalByCdFregMorada2()
				.getCodeNatural());
		} else {
			fregMoradaSecundaria = null;
		}

		moradaCorreio = candidato.getIndividuo().getMoradaCorreio();

		// Informação de contacto do candidato
		telefonePrincipal = candidato.getIndividuo().getNumberTelefone();
		telefoneSecundario = candidato.getIndividuo().getNumberTelefone2();
		email = candidato.getIndividuo().getEmail();
		telemovel = candidato.getIndividuo().getNumberTelemovel();

		contactoEmergenciaNome = candidato.getIndividuo().getContactoEmergenciaNome();
		contactoEmergenciaNumero = candidato.getIndividuo().getContactoEmergenciaNumero();
		if (candidato.getIndividuo().getTableParentesco() != null) {
			contactoEmergenciaParentesco = candidato.getIndividuo().getTableParentesco().getId();
		} else {
			contactoEmergenciaParentesco = null;
		}

		// A fresh snapshot map is built on each load. Its keys are the names that
		// submeterDadosCandidato uses to read the current form value: parameter ids,
		// "identificacao.*" sub-keys, "paisFiscal" and "nif". Values are strings or null.
		dadosCandidato = new HashMap<String, String>();

		dadosCandidato.put("nome", nome);

		// Absent values are stored as explicit null entries rather than left out. The submit loop
		// iterates over the map's keys, so a missing key would never be compared and a newly
		// filled field would go unnoticed.
		if (dataNascimento != null) {
			// Dates are turned into text with DateUtils.simpleDateToString, the same call the
			// submit side uses for identification dates, so an unchanged date produces the same
			// text on both sides.
			dadosCandidato.put("dataNascimento", DateUtils.simpleDateToString(dataNascimento));
		} else {
			dadosCandidato.put("dataNascimento", null);
		}

		if (sexo != null) {
			dadosCandidato.put("sexo", sexo);
		} else {
			dadosCandidato.put("sexo", null);
		}

		if (estadoCivil != null) {
			dadosCandidato.put("estadoCivil", estadoCivil.toString());
		} else {
			dadosCandidato.put("estadoCivil", null);
		}

		if (identificacao.getTipoIdentificacao() != null) {
			dadosCandidato.put("identificacao.tipoIdentificacao", identificacao.getTipoIdentificacao().toString());
		} else {
			dadosCandidato.put("identificacao.tipoIdentificacao", null);
		}
		// The key "identificacao.identificacao" holds the identification number.
		// submeterDadosCandidato reads it back from getNumeroIdentificacao.
		dadosCandidato.put("identificacao.identificacao", identificacao.getNumeroIdentificacao());
		dadosCandidato.put("identificacao.digito", identificacao.getDigito());

		if (identificacao.getArquivoId() != null) {
			dadosCandidato.put("identificacao.arquivoId", identificacao.getArquivoId().toString());
		} else {
			dadosCandidato.put("identificacao.arquivoId", null);
		}

		if (identificacao.getDataEmissao() != null) {
			dadosCandidato.put("identificacao.dataEmissao", DateUtils.simpleDateToString(identificacao
				.getDataEmissao()));
		} else {
			dadosCandidato.put("identificacao.dataEmissao", null);
		}

		if (identificacao.getDataValidade() != null) {
			dadosCandidato.put("identificacao.dataValidade", DateUtils.simpleDateToString(identificacao
				.getDataValidade()));
		} else {
			dadosCandidato.put("identificacao.dataValidade", null);
		}

		if (identificacao.getDataVisto() != null) {
			dadosCandidato.put("identificacao.dataVisto", DateUtils.simpleDateToString(identificacao.getDataVisto()));
		} else {
			dadosCandidato.put("identificacao.dataVisto", null);
		}

		if (identificacaoFiscal.getPaisFiscalId() != null) {
			dadosCandidato.put("paisFiscal", identificacaoFiscal.getPaisFiscalId().toString());
		} else {
			dadosCandidato.put("paisFiscal", null);
		}

		// The fiscal number is stored under "nif" and the fiscal country under "paisFiscal". Both
		// are compared against the fiscal object on submit, because they are not stage parameters
		// under those names.
		dadosCandidato.put("nif", identificacaoFiscal.getNumeroIdentificacaoFiscal());

		if (reparticao != null) {
			dadosCandidato.put("reparticao", reparticao.toString());
		} else {
			dadosCandidato.put("reparticao", null);
		}

		dadosCandidato.put("segurancaSocial", segurancaSocial);

		if (nacionalidade != null) {
			dadosCandidato.put("nacionalidade", nacionalidade.toString());
		} else {
			dadosCandidato.put("nacionalidade", null);
		}

		if (nacionalidade2 != null) {
			dadosCandidato.put("nacionalidade2", nacionalidade2.toString());
		} else {
			dadosCandidato.put("nacionalidade2", null);
		}

		// This is the assignment that remains in the naturalidade field. The snapshot value is its
		// code, or null when the individual has no birthplace id.
		naturalidade = new NaturalidadeALRATRO();
		naturalidade.setCodeNaturalidade(candidato.getIndividuo().getTableNaturalByCdNaturalId());

		if (naturalidade.getCodeNaturalidade() != null) {
			dadosCandidato.put("naturalidade", naturalidade.getCodeNaturalidade().toString());
		} else {
			dadosCandidato.put("naturalidade", null);
		}

		dadosCandidato.put("moradaPrincipal", moradaPrincipal);

		if (paisMoradaPrincipal != null) {
			dadosCandidato.put("paisMoradaPrincipal", paisMoradaPrincipal.toString());
		} else {
			dadosCandidato.put("paisMoradaPrincipal", null);
		}

		if (codPostMoradaPrincipal != null) {
			dadosCandidato.put("codPostMoradaPrincipal", codPostMoradaPrincipal.toString());
		} else {
			dadosCandidato.put("codPostMoradaPrincipal", null);
		}

		if (subPostMoradaPrincipal != null) {
			dadosCandidato.put("subPostMoradaPrincipal", subPostMoradaPrincipal.toString());
		} else {
			dadosCandidato.put("subPostMoradaPrincipal", null);
		}

		// Final assignment of the principal parish. Its code, or null, becomes the snapshot entry
		// compared on submit.
		fregMoradaPrincipal = new NaturalidadeALRATRO();
		fregMoradaPrincipal.setCodeNaturalidade(candidato.getIndividuo().getTableNaturalByCdFregMoradaId());

		if (fregMoradaPrincipal.getCodeNaturalidade() != null) {
			dadosCandidato.put("fregMoradaPrincipal", fregMoradaPrincipal.getCodeNaturalidade().toString());
		} else {
			dadosCandidato.put("fregMoradaPrincipal", null);
		}

		// Boolean flags are stored as "true" or "false". submeterAlteracaoDados relies on this
		// when it turns deslocado into "S" or "N" and describes it through getDescSimNao.
		if (deslocado != null) {
			dadosCandidato.put("deslocado", deslocado.toString());
		} else {
			dadosCandidato.put("deslocado", null);
		}

		if (moradaSecundariaDesconhecida != null) {
			dadosCandidato.put("moradaSecundariaDesconhecida", moradaSecundariaDesconhecida.toString());
		} else {
			dadosCandidato.put("moradaSecundariaDesconhecida", null);
		}

		dadosCandidato.put("moradaSecundaria", moradaSecundaria);

		if (paisMoradaSecundaria != null) {
			dadosCandidato.put("paisMoradaSecundaria", paisMoradaSecundaria.toString());
		} else {
			dadosCandidato.put("paisMoradaSecundaria", null);
		}

		if (codPostMoradaSecundaria != null) {
			dadosCandidato.put("codPostMoradaSecundaria", codPostMoradaSecundaria.toString());
		} else {
			dadosCandidato.put("codPostMoradaSecundaria", null);
		}

		if (subPostMoradaSecundaria != null) {
			dadosCandidato.put("subPostMoradaSecundaria", subPostMoradaSecundaria.toString());
		} else {
			dadosCandidato.put("subPostMoradaSecundaria", null);
		}

		// Final assignment of the secondary parish, taken from the id getter in the same way as
		// the principal one.
		fregMoradaSecundaria = new NaturalidadeALRATRO();
		fregMoradaSecundaria.setCodeNaturalidade(candidato.getIndividuo().getTableNaturalByCdFregMorada2Id());

		if (fregMoradaSecundaria.getCodeNaturalidade() != null) {
			dadosCandidato.put("fregMoradaSecundaria", fregMoradaSecundaria.getCodeNaturalidade().toString());
		} else {
			dadosCandidato.put("fregMoradaSecundaria", null);
		}

		dadosCandidato.put("moradaCorreio", moradaCorreio);
		dadosCandidato.put("telefonePrincipal", telefonePrincipal);
		dadosCandidato.put("telefoneSecundario", telefoneSecundario);
		dadosCandidato.put("telemovel", telemovel);
		dadosCandidato.put("email", email);

		dadosCandidato.put("contactoEmergenciaNome", contactoEmergenciaNome);
		dadosCandidato.put("contactoEmergenciaNumero", contactoEmergenciaNumero);

		// The null check is made on the relation rather than on the field. Both come from the same
		// relation loaded above, so toString is reached only when the field was filled.
		if (candidato.getIndividuo().getTableParentesco() != null) {
			dadosCandidato.put("contactoEmergenciaParentesco", contactoEmergenciaParentesco.toString());
		} else {
			dadosCandidato.put("contactoEmergenciaParentesco", null);
		}

		// The snapshot replaces any earlier one in the session. The next submit compares against
		// this map, so reloading after a submit rebases later comparisons on fresh database
		// values.
		context.getSession().addAttribute("dadosCandidato", dadosCandidato);

	}

	/**
	 * Execução por defeito.
	 * 
	 * @throws Exception
	 */
	@Execute
	public void execute() throws Exception {

		// Errors left in the injected collection by an earlier submit are cleared, so a plain
		// display starts with no error messages.
		errors.discardAllErrors();
		// Publishes the visibility flag before the data is loaded. The custom form configuration
		// is fetched once here and cached for later validation.
		initializations();

		carregarDadosCandidato();
	}

	/**
	 * Obtém o candidato correspondente ao ano letivo e código de
	 * candidato.
	 * 
	 * @return Objecto do tipo 'Candidatos'
	 * @throws Exception
	 */
	public Candidatos getCandidato() throws Exception {

		// Both parts of the composite key are required. If either is missing, the method returns
		// null without running a query.
		if (getCodeLetivo() != null && getCodeCandidato() != null) {
			// Each call runs a new query on both id parts and joins the individual. Callers that
			// call it twice while building one string, such as the request id, therefore query
			// twice.
			return (Candidatos) Candidatos.getDataSetInstance().query()
				.equals(Candidatos.FK().id().CODELECTIVO(), getCodeLetivo())
				.equals(Candidatos.FK().id().CODECANDIDATO(), getCodeCandidato().toString())
				.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL).singleValue();
		}
		return null;
	}

	/**
	 * The candidate key is always read from the encrypted session-scoped auxiliary fields filled
	 * by carregarDadosCandidato.
	 */
	public Long getCodeCandidato() {
		return codeCandidatoAux;
	}

	public String getCodeLetivo() {
		return codeLetivoAux;
	}

	/**
	 * Obtém o código postal desconhecido.
	 * 
	 * @return código postal desconhecido (aaaa-zzz)
	 * @throws Exception
	 */
	private String getCodigoPostalDesconhecido() throws Exception {

		// Computed once and cached. While the ALRATRO configuration is missing it stays null and is
		// looked up again on every call. The value has the form "<postal>-<subcode>", for example
		// 4700 and 123 give "4700-123". Without a configured postal entry the fixed fallback is
		// used.
		if (codigoPostalDesconhecido == null) {

			// The configuration is reached through ALRATRORules for the injected instance, so it
			// belongs to the same instance whose data sets this page uses.
			ConfigAlratro configAlratro = ALRATRORules.getInstance(alratro).getConfigALRATRO();

			if (configAlratro != null) {
				if (configAlratro.getTablePostaisId() == null) {
					codigoPostalDesconhecido = "9999-900";
				} else {
					codigoPostalDesconhecido = configAlratro.getTablePostaisId().getCodePostal() + "-"
						+ configAlratro.getTablePostaisId().getCodeSubcod();
				}

			}
		}

		return codigoPostalDesconhecido;
	}

	/**
	 * Obtém a definição do formulário personalizado.
	 */
	public ICustomFormDefinition getCustomFormDefinition() throws HibernateException {

		// The configuration is looked up in the IoC registry by stage instance id, form name
		// "dadosCandidatoForm" and "dadosCandidato". It then supplies the excluded and required
		// field lists read by initializations and validarDados.
		if (customFormDefinition == null) {
			customFormDefinition = ((ICustomFormManager) DIFIoCRegistry.getRegistry().getImplementation(
				ICustomFormManager.class)).getConfiguration(context.getStageInstance().getID(), "dadosCandidatoForm",
				"dadosCandidato");
		}
		return customFormDefinition;
	}

	/**
	 * Indica se os dados pessoais são editáveis
	 * 
	 * @return True se os dados pessoais são editáveis, false caso contrário
	 * @throws Exception
	 */
	public Boolean getDadosPessoaisEditaveis() throws Exception {
		// The result is the opposite of getPedidoPendente. It shares that method's cache, so only
		// the first call queries the database.
		return !getPedidoPendente();
	}

	/**
	 * Obtém a descrição do ano letivo.
	 * 
	 * @return Descrição do ano letivo
	 */
	public String getDescAnoLetivo() {
		// The year description is produced by a stored-procedure helper from the session-scoped
		// year code.
		return ALRATROStoredProcedures.getAnoLectivoDescription(getCodeLetivo());
	}

	/**
	 * Obtém a descrição do Cd. Arquivo de Identificação
	 * 
	 * @param codigo
	 *            Código de Arquivo
	 * 
	 * @return Descrição do Cd. Arquivo de Identificação
	 * @throws DataSetException
	 */
	public String getDescArquivoId(String codigo) throws DataSetException {

		// Describes a code from a lookup table, a pattern shared by every getDesc* lookup. A null
		// code skips the query and gives null, and so does a code with no matching row.
		// submeterAlteracaoDados stores the result as a human-readable description beside the raw
		// value.
		String descricao = null;

		Query<TableArqbi> queryArqbi = alratro.getALRATRO().getTableArqbiDataSet().query();
		TableArqbi tableArqbi;

		if (codigo != null) {
			// The filter compares the string code with codeArqBi. singleValue is expected to
			// return a single row or null.
			tableArqbi = queryArqbi.addFilter(new Filter("codeArqBi", FilterType.EQUALS, codigo)).singleValue();
			if (tableArqbi != null) {
				descricao = tableArqbi.getDescArqBi();
			}
		}

		return descricao;
	}

	/**
	 * Obtém a descrição do Candidato
	 * 
	 * @return Descrição do Candidato
	 * @throws Exception
	 */
	public String getDescCandidato() throws Exception {
		// Builds "<code> - <full name>". For example, candidate 123 gives "123 - " followed by the
		// individual's full name. Both getCodeCandidato and getCandidato must return values.
		return getCodeCandidato().toString() + " - " + getCandidato().getIndividuo().getNameCompleto();
	}

	/**
	 * Obtém a descrição do Estado Civil.
	 * 
	 * @param codigo
	 *            Código de Estado Civil
	 * 
	 * @return Descrição do Estado Civil
	 * @throws DataSetException
	 */
	public String getDescEstadoCivil(String codigo) throws DataSetException {

		String descricao = null;

		Query<TableEstCivil> queryEstCivil = alratro.getALRATRO().getTableEstCivilDataSet().query();
		TableEstCivil tableEstCivil;

		if (codigo != null) {
			// Filters tbest_civil rows by idEstCivil using the code passed from the snapshot or
			// the form, such as an estadoCivil value turned to text.
			tableEstCivil = queryEstCivil.addFilter(new Filter("idEstCivil", FilterType.EQUALS, codigo)).singleValue();
			if (tableEstCivil != null) {
				descricao = tableEstCivil.getDescEstCivil();
			}
		}

		return descricao;
	}

	/**
	 * Obtém a descrição da Nacionalidade.
	 * 
	 * @param codigo
	 *            Código de Nacionalidade
	 * 
	 * @return Descrição da Nacionalidade
	 * @throws DataSetException
	 */
	public String getDescNacionalidade(String codigo) throws DataSetException {

		String descricao = null;

		Query<TableNaciona> queryNaciona = alratro.getALRATRO().getTableNacionaDataSet().query();
		TableNaciona tableNaciona;

		if (codigo != null) {
			// Uses the same nationality table as getDescPais but returns the nationality text,
			// getDescNaciona, rather than the country name.
			tableNaciona = queryNaciona.addFilter(new Filter("codeNaciona", FilterType.EQUALS, codigo)).singleValue();
			if (tableNaciona != null) {
				descricao = tableNaciona.getDescNaciona();
			}
		}

		return descricao;
	}

	/**
	 * Obtém a descrição da Naturalidade.
	 * 
	 * @param codigo
	 *            Código de Naturalidade
	 * 
	 * @return Descrição da Naturalidade
	 * @throws DataSetException
	 */
	public String getDescNaturalidade(String codigo) throws DataSetException {

		String descricao = null;

		Query<TableNatural> queryNatural = alratro.getALRATRO().getTableNaturalDataSet().query();
		TableNatural tableNatural;

		if (codigo != null) {
			// The same natural table describes both birthplace codes and parish codes.
			// submeterAlteracaoDados uses it for naturalidade and for both parish fields.
			tableNatural = queryNatural.addFilter(new Filter("codeNatural", FilterType.EQUALS, codigo)).singleValue();

			if (tableNatural != null) {
				descricao = tableNatural.getDescNatural();
			}
		}

		return descricao;
	}

	/**
	 * Obtém a descrição do país.
	 * 
	 * @param codigo
	 *            Código do país
	 * 
	 * @return Descrição do país
	 * @throws DataSetException
	 */
	public String getDescPais(String codigo) throws DataSetException {

		String descricao = null;

		Query<TableNaciona> queryPais = alratro.getALRATRO().getTableNacionaDataSet().query();
		TableNaciona tablePaisFiscal;

		if (codigo != null) {
			// Reads the same table as getDescNacionalidade but returns getDescPais. Country fields
			// are described by country name, and nationality fields by nationality name.
			tablePaisFiscal = queryPais.addFilter(new Filter("codeNaciona", FilterType.EQUALS, codigo)).singleValue();
			if (tablePaisFiscal != null) {
				descricao = tablePaisFiscal.getDescPais();
			}
		}

		return descricao;
	}

	/**
	 * Obtém a descrição do Parentesco do Contacto de Emergência.
	 * 
	 * @param codigo
	 *            Código de Parentesco do Contacto de Emergência
	 * 
	 * @return Descrição do Parentesco do contacto de emergência
	 * @throws DataSetException
	 */
	public String getDescParentesco(String codigo) throws DataSetException {

		String descricao = null;

		Query<TableParentesco> queryParentesco = alratro.getALRATRO().getTableParentescoDataSet().query();
		TableParentesco tableParentesco;

		if (codigo != null) {
			// The emergency contact relationship is looked up by the numeric id column "id",
			// matched against the code as text.
			tableParentesco = queryParentesco.addFilter(new Filter("id", FilterType.EQUALS, codigo)).singleValue();
			if (tableParentesco != null) {
				descricao = tableParentesco.getDescricao();
			}
		}

		return descricao;
	}

	/**
	 * Obtém a descrição do pedido.
	 * 
	 * @return Descrição do pedido
	 * @throws Exception
	 */
	public String getDescPedido() throws Exception {
		// The request header description is the candidate's full name, read again from the
		// database.
		return getCandidato().getIndividuo().getNameCompleto();
	}

	/**
	 * Obtém a descrição do código de Sim/Não.
	 * 
	 * @param valor
	 *            Código do valor
	 * 
	 * @return Descrição do código
	 */
	public String getDescSimNao(String valor) {

		String descricao = null;

		// Only the exact text "true" maps to the "sim" message. Null, "false" or anything else
		// maps to "nao", so an absent flag is described as no.
		if ("true".equals(valor)) {
			descricao = messages.get("sim");
		} else {
			descricao = messages.get("nao");
		}

		return descricao;
	}

	/**
	 * Obtém a descrição do tipo de Identificação.
	 * 
	 * @param codigo
	 *            Código do tipo de identificação
	 * 
	 * @return Descrição do tipo de identificação
	 * @throws DataSetException
	 */
	public String getDescTipoId(String codigo) throws DataSetException {

		String descricao = null;

		Query<TableTiposId> queryTiposID = alratro.getALRATRO().getTableTiposIdDataSet().query();
		TableTiposId tableTiposId;

		if (codigo != null) {
			tableTiposId = queryTiposID.addFilter(new Filter("codeTipoId", FilterType.EQUALS, codigo)).singleValue();
			if (tableTiposId != null) {
				descricao = tableTiposId.getDescTipoId();
			}
		}

		return descricao;
	}

	/**
	 * Obtém o Identificador do Individuo.
	 * 
	 * @return identificador do individuo
	 */
	public Long getIdIndividuo() {
		return idIndividuo;
	}

	/**
	 * Obtém o Identificador do Pedido pendente.
	 * 
	 * @return Identificador do Pedido pendente, -1 no caso de não existir pedido
	 *         pendente
	 * @throws Exception
	 */
	public Long getIdPedidoPendente() throws Exception {

		if (idPedidoPendente == null) {

			Pedido pedido = null;

			Query<Pedido> query = alratro.getALRATRO().getPedidoDataSet().query();

			// Uses the same "<codeLectivo>-<codeCandidato>" id and the same state and type filters
			// as cancelarPedido, so both methods see the same request.
			query.addFilter(new Filter("idPedido", FilterType.EQUALS, getCandidato().getId().getCodeLectivo() + "-"
				+ getCandidato().getId().getCodeCandidato().toString()));
			query.addFilter(new Filter("estado", FilterType.EQUALS, "P"));
			query.addFilter(new Filter("tipoPedido", FilterType.EQUALS, "ALTERACAO_DADOS_CANDIDATO"));

			// The count runs first, so singleValue is called only when at least one row matches,
			// and the header's id is cached.
			if (query.count() > 0) {
				pedido = query.singleValue();
				idPedidoPendente = pedido.getId();
			} else {
				// -1 is the "none" sentinel. getPedidoPendente compares against it, and the cache
				// keeps it until this object is discarded.
				idPedidoPendente = -1l;
			}
		}

		return idPedidoPendente;
	}

	/**
	 * Obtém a lista de estados civis.
	 * 
	 * @return Lista de estados civis
	 * 
	 * @throws DataSetException
	 * @throws RuleGroupException
	 * @throws MissingContextException
	 */
	public List<Option<String>> getListaEstadosCivis() throws DataSetException, RuleGroupException,
		MissingContextException {

		// Lists only civil status rows that are both active and public. The column aliases match
		// the key and description property names passed to the dataset, which builds the options
		// in the session language.
		String sql = "select e.id_est_civil idEstCivil, e.ds_est_civil descEstCivil from tbest_civil e where activo = 'S' and cd_publico = 'S'";
		SQLDatasetALRATROTranslation<TableEstCivil> ds = new SQLDatasetALRATROTranslation<TableEstCivil>(
			alratro.getSession(), sql, TableEstCivil.class, "idEstCivil", "descEstCivil", context.getSession()
				.getLanguage(), SIARules.getInstance(alratro).isModoInscricoesAtivo());

		return ds.listToOptions();
	}

	/**
	 * Obtém a lista da morada para correspondência.
	 * 
	 * @return Lista da morada para correspondência
	 */
	public List<Option<String>> getListaMoradaCorreio() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		// "P" and "S" are the stored mail-address values. submeterAlteracaoDados maps them back to
		// the same "principal" and "secundaria" messages.
		result.add(new Option<String>("P", messages.get("principal")));
		result.add(new Option<String>("S", messages.get("secundaria")));

		return result;
	}

	/**
	 * Obtém a lista de parentescos.
	 * 
	 * @return Lista de parentescos
	 * 
	 * @throws DataSetException
	 * @throws RuleGroupException
	 * @throws MissingContextException
	 */
	public List<Option<String>> getListaParentescos() throws DataSetException, RuleGroupException,
		MissingContextException {

		// Lists only public relationship rows. The aliases "id" and "descricao" match the names
		// passed as option key and description.
		String sql = "select e.id id, e.descricao descricao from tbparentesco e where publico = 'S'";
		SQLDatasetALRATROTranslation<TableParentesco> ds = new SQLDatasetALRATROTranslation<TableParentesco>(
			alratro.getSession(), sql, TableParentesco.class, "id", "descricao", context.getSession().getLanguage(),
			SIARules.getInstance(alratro).isModoInscricoesAtivo());

		return ds.listToOptions();
	}

	/**
	 * Obtém a lista da opção sexo.
	 * 
	 * @return Lista da opção sexo
	 */
	public List<Option<String>> getListaSexo() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		// "M" and "F" are the values stored in the sexo field, and the messages give their labels.
		result.add(new Option<String>("M", messages.get("masculino")));
		result.add(new Option<String>("F", messages.get("feminino")));

		return result;
	}

	/**
	 * Obtém uma indicação se o candidato autenticado tem ou não pedidos em estado
	 * pendente.
	 * 
	 * @return True existem pedidos pendentes, False caso contrário.
	 * @throws Exception
	 **/
	public boolean getPedidoPendente() throws Exception {
		// The cached Long is compared with the int -1 by unboxing. This is a numeric comparison,
		// so any real request id gives true.
		return getIdPedidoPendente() != -1;
	}

	protected void initializations() throws HibernateException {

		// Publishes "deslocadoVisivel" as a stage result. It is false only when the custom form
		// configuration excludes the deslocado parameter.
		context.addStageResult("deslocadoVisivel", !getCustomFormDefinition().getExcludedParameters().contains(
			"deslocado"));
	}

	/**
	 * Verifica se o candidato autenticado é ou não funcionário.
	 * 
	 * @return true o utilizador autenticado é funcionário, false caso contrário.
	 * @throws Exception
	 */
	protected boolean isFuncionario() throws Exception {
		// The answer comes from the user preferences tied to the current context, not from the
		// candidate record.
		return NetpaUserPreferences.getUserPreferences(context).isFuncionario();
	}

	/**
	 * Guarda as alterações efetuadas a um determinado parâmetro Espera receber o
	 * parâmetro alterado, o valor actual da tabela e o novo valor (que está a
	 * alterar) Parâmetros alterados: dataNascimento, sexo, estadoCivil
	 * identificacao.tipoIdentificacao identificacao.identificacao
	 * identificacao.digito identificacao.arquivoId identificacao.dataEmissao
	 * identificacao.dataValidade identificacao.dataVisto paisFiscal nif
	 * reparticao segurancaSocial nacionalidade2 nacionalidade naturalidade
	 * moradaPrincipal paisMoradaPrincipal codPostMoradaPrincipal
	 * subPostMoradaPrincipal fregMoradaPrincipal deslocado moradaSecundaria
	 * paisMoradaSecundaria codPostMoradaSecundaria subPostMoradaSecundaria
	 * fregMoradaSecundaria telefonePrincipal telefoneSecundario telemovel email
	 * moradaCorreio contactoEmergenciaNome contactoEmergenciaNumero
	 * contactoEmergenciaParentesco
	 * 
	 * @param parametro
	 *            Campo alterado
	 * @param valorActual
	 *            Valor actual da tabela
	 * @param valor
	 *            Novo valor a alterar
	 * @throws Exception
	 */

	public void submeterAlteracaoDados(String parametro, String valorActual, String valor) throws Exception {
		// Parâmetros opcionais
		String tabela = null;
		// tabela and campo remain null for names outside the list below, such as "nome", and for
		// names that get no column, such as idRamoMilitar. In either case the final check adds no
		// detail.
		String campo = null;
		String condUpdate = null;
		// The descriptions start as the raw values. Fields backed by lookup tables replace them
		// with readable text, so the request shows names instead of codes.
		String descActual = valorActual;
		String valorNovo = valor;
		String descNovo = valor;

		// se for um parâmetro da tabela ALRATRO.T_INDIVIDUO
		if ("dataNascimento".equalsIgnoreCase(parametro) || "sexo".equalsIgnoreCase(parametro)
			|| "estadoCivil".equalsIgnoreCase(parametro)
			|| "identificacao.tipoIdentificacao".equalsIgnoreCase(parametro)
			|| "identificacao.identificacao".equalsIgnoreCase(parametro)
			|| "identificacao.digito".equalsIgnoreCase(parametro)
			|| "identificacao.arquivoId".equalsIgnoreCase(parametro)
			|| "identificacao.dataEmissao".equalsIgnoreCase(parametro)
			|| "identificacao.dataValidade".equalsIgnoreCase(parametro)
			|| "identificacao.dataVisto".equalsIgnoreCase(parametro) || "paisFiscal".equalsIgnoreCase(parametro)
			|| "nif".equalsIgnoreCase(parametro) || "reparticao".equalsIgnoreCase(parametro)
			|| "segurancaSocial".equalsIgnoreCase(parametro) || "nacionalidade2".equalsIgnoreCase(parametro)
			|| "nacionalidade".equalsIgnoreCase(parametro) || "naturalidade".equalsIgnoreCase(parametro)
			|| "moradaPrincipal".equalsIgnoreCase(parametro) || "paisMoradaPrincipal".equalsIgnoreCase(parametro)
			|| "codPostMoradaPrincipal".equalsIgnoreCase(parametro)
			|| "subPostMoradaPrincipal".equalsIgnoreCase(parametro)
			|| "fregMoradaPrincipal".equalsIgnoreCase(parametro) || "deslocado".equalsIgnoreCase(parametro)
			|| "moradaSecundaria".equalsIgnoreCase(parametro) || "paisMoradaSecundaria".equalsIgnoreCase(parametro)
			|| "codPostMoradaSecundaria".equalsIgnoreCase(parametro)
			|| "subPostMoradaSecundaria".equalsIgnoreCase(parametro)
			|| "fregMoradaSecundaria".equalsIgnoreCase(parametro) || "telefonePrincipal".equalsIgnoreCase(parametro)
			|| "telefoneSecundario".equalsIgnoreCase(parametro) || "telemovel".equalsIgnoreCase(parametro)
			|| "email".equalsIgnoreCase(parametro) || "moradaCorreio".equalsIgnoreCase(parametro)
			|| "contactoEmergenciaNome".equalsIgnoreCase(parametro)
			|| "contactoEmergenciaNumero".equalsIgnoreCase(parametro)
			|| "contactoEmergenciaParentesco".equalsIgnoreCase(parametro)
			|| "idRamoMilitar".equalsIgnoreCase(parametro)) {

			tabela = "ALRATRO.T_INDIVIDUO";
			// Every mapped field belongs to ALRATRO.T_INDIVIDUO. The condition finds the
			// individual through the CANDIDATOS row for the current year and candidate, and is
			// stored as text with each detail.
			condUpdate = "WHERE ID_INDIVIDUO IN (SELECT ID_INDIVIDUO FROM CANDIDATOS WHERE CD_LECTIVO = '"
				+ getCandidato().getId().getCodeLectivo() + "' AND CD_CANDIDATO = "
				+ getCandidato().getId().getCodeCandidato().toString() + ")";

			if ("contactoEmergenciaNome".equalsIgnoreCase(parametro)) {
				campo = "CONTACTO_EMERGENCIA_NOME";
			}
			if ("contactoEmergenciaNumero".equalsIgnoreCase(parametro)) {
				campo = "CONTACTO_EMERGENCIA_NUMERO";
			}
			if ("contactoEmergenciaParentesco".equalsIgnoreCase(parametro)) {
				campo = "CONTACTO_EMERGENCIA_PARENTESCO";
				// For lookup-backed fields, both the old and the new code are described through
				// the matching getDesc* method. A code with no row gives a null description.
				descActual = getDescParentesco(valorActual);
				descNovo = getDescParentesco(valorNovo);
			}

			if ("dataNascimento".equalsIgnoreCase(parametro)) {
				campo = "DT_NASCIMENTO";
			}
			if ("sexo".equalsIgnoreCase(parametro)) {
				campo = "SEXO";
			}
			if ("estadoCivil".equalsIgnoreCase(parametro)) {
				campo = "ESTADO_CIVIL";
				descActual = getDescEstadoCivil(valorActual);
				descNovo = getDescEstadoCivil(valorNovo);
			}
			if ("identificacao.tipoIdentificacao".equalsIgnoreCase(parametro)) {
				campo = "CD_TIPO_ID";
				descActual = getDescTipoId(valorActual);
				descNovo = getDescTipoId(valorNovo);
			}
			if ("identificacao.identificacao".equalsIgnoreCase(parametro)) {
				campo = "IDENTIFICACAO";
			}
			if ("identificacao.digito".equalsIgnoreCase(parametro)) {

				// The column is chosen from the identification type currently in the form, not the
				// stored one. Type 4 writes DIG_CONF_CC and any other type writes DIG_VERIF_ID,
				// which matches how carregarDadosCandidato reads the digit.
				if (identificacao.getTipoIdentificacao().equals(4l)) {

					campo = "DIG_CONF_CC";
				} else {
					campo = "DIG_VERIF_ID";
				}

			}
			if ("identificacao.arquivoId".equalsIgnoreCase(parametro)) {
				campo = "CD_ARQ_ID";
				descActual = getDescArquivoId(valorActual);
				descNovo = getDescArquivoId(valorNovo);
			}
			if ("identificacao.dataEmissao".equalsIgnoreCase(parametro)) {
				campo = "DT_EMIS_ID";
			}
			if ("identificacao.dataValidade".equalsIgnoreCase(parametro)) {
				campo = "DT_VALD_ID";
			}
			if ("identificacao.dataVisto".equalsIgnoreCase(parametro)) {
				campo = "DT_VALD_VISTO";
			}
			if ("paisFiscal".equalsIgnoreCase(parametro)) {
				campo = "CD_PAIS_FISCAL";
				descActual = getDescPais(valorActual);
				descNovo = getDescPais(valorNovo);
			}
			if ("nif".equalsIgnoreCase(parametro)) {
				campo = "NR_CONTRIBUINTE";
			}
			if ("reparticao".equalsIgnoreCase(parametro)) {
				campo = "NR_REPARTICAO";
			}
			if ("segurancaSocial".equalsIgnoreCase(parametro)) {
				campo = "NR_SEG_SOCIAL";
			}
			if ("nacionalidade".equalsIgnoreCase(parametro)) {
				campo = "CD_NACIONA";
				descActual = getDescNacionalidade(valorActual);
				descNovo = getDescNacionalidade(valorNovo);
			}
			if ("nacionalidade2".equalsIgnoreCase(parametro)) {
				campo = "CD_NACIONA_2";
				descActual = getDescNacionalidade(valorActual);
				descNovo = getDescNacionalidade(valorNovo);
			}
			if ("naturalidade".equalsIgnoreCase(parametro)) {
				campo = "CD_NATURAL";
				descActual = getDescNaturalidade(valorActual);
				descNovo = getDescNaturalidade(valorNovo);
			}
			if ("moradaPrincipal".equalsIgnoreCase(parametro)) {
				campo = "DS_MORADA";
			}
			if ("paisMoradaPrincipal".equalsIgnoreCase(parametro)) {
				campo = "CD_PAIS_MORADA";
				descActual = getDescPais(valorActual);
				descNovo = getDescPais(valorNovo);
			}
			if ("codPostMoradaPrincipal".equalsIgnoreCase(parametro)) {
				campo = "CD_POSTAL";
			}
			if ("subPostMoradaPrincipal".equalsIgnoreCase(parametro)) {
				campo = "CD_SUBPOS";
			}
			if ("fregMoradaPrincipal".equalsIgnoreCase(parametro)) {
				campo = "CD_FREG_MORADA";
				descActual = getDescNaturalidade(valorActual);
				descNovo = getDescNaturalidade(valorNovo);
			}
			if ("deslocado".equalsIgnoreCase(parametro)) {
				campo = "DESLOCADO";
				descActual = getDescSimNao(valorActual);
				// The form sends "true" or "false", but the column stores "S" or "N". For example,
				// snapshot "false" and form "true" give new value "S", with descriptions from the
				// "nao" and "sim" messages.
				if ("true".equals(valor)) {
					valorNovo = "S";
				} else {
					valorNovo = "N";
				}

				descNovo = getDescSimNao(valor);
			}
			if ("moradaSecundaria".equalsIgnoreCase(parametro)) {
				campo = "DS_MORADA_2";
			}
			if ("paisMoradaSecundaria".equalsIgnoreCase(parametro)) {
				campo = "CD_PAIS_MORADA_2";
				descActual = getDescPais(valorActual);
				descNovo = getDescPais(valorNovo);
			}
			if ("codPostMoradaSecundaria".equalsIgnoreCase(parametro)) {
				campo = "CD_POSTAL_2";
			}
			if ("subPostMoradaSecundaria".equalsIgnoreCase(parametro)) {
				campo = "CD_SUBPOS_2";
			}
			if ("fregMoradaSecundaria".equalsIgnoreCase(parametro)) {
				campo = "CD_FREG_MORADA_2";
				descActual = getDescNaturalidade(valorActual);
				descNovo = getDescNaturalidade(valorNovo);
			}
			if ("telefonePrincipal".equalsIgnoreCase(parametro)) {
				campo = "NR_TELEFONE";
			}
			if ("telefoneSecundario".equalsIgnoreCase(parametro)) {
				campo = "NR_TELEFONE_2";
			}
			if ("telemovel".equalsIgnoreCase(parametro)) {
				campo = "NR_TELEMOVEL";
			}
			if ("email".equalsIgnoreCase(parametro)) {
				campo = "EMAIL";
			}

			if ("moradaCorreio".equalsIgnoreCase(parametro)) {
				campo = "MORADA_CORREIO";
				// Any value other than "P", including null, is described as the secondary address,
				// both for the old value and for the new one.
				if ("P".equals(valorActual)) {
					descActual = messages.get("principal");
				} else {
					descActual = messages.get("secundaria");
				}
				if ("P".equals(valorNovo)) {
					descNovo = messages.get("principal");
				} else {
					descNovo = messages.get("secundaria");
				}
			}
		}

		// A detail is recorded only when the parameter mapped to both a table and a column.
		// Otherwise the call has no effect.
		if (tabela != null && campo != null) {

			PedidoDet pedidoDet = new PedidoDet();

			pedidoDet.setTabela(tabela);
			pedidoDet.setCampo(campo);
			pedidoDet.setCondUpdate(condUpdate);
			pedidoDet.setDescActual(descActual);
			// "-1" from a select means no choice was made, so the new value is stored as null. The
			// new description is then left unset as well.
			if (StringUtils.equals("-1", valorNovo)) {
				valorNovo = null;
			}
			pedidoDet.setVlNovo(valorNovo);

			// The new description is stored only when it differs from the raw value. A civil
			// status code gets its name, but plain text such as an email address gets no separate
			// description.
			if (valorNovo != null) {
				if (!valorNovo.equals(descNovo)) {
					pedidoDet.setDescNovo(descNovo);
				}
			}

			// The list is created on first use. Details accumulate until submeterDadosCandidato
			// clears them at the start of its next run.
			if (camposAlterados == null) {
				camposAlterados = new ArrayList<PedidoDet>();
			}

			camposAlterados.add(pedidoDet);
		}
	}

	/**
	 * Submissão dos dados do candidato
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public void submeterDadosCandidato() throws Exception {

		// Nothing is compared or saved while the error collection holds any error, for example
		// from validarDados or from the parameter constraints.
		if (!errors.hasErrors()) {

			Pedido pedido = null;
			Boolean dataChanged = false;

			IStageInstance stage = context.getStageInstance();
			if (camposAlterados != null) {
				// Clearing drops details left from an earlier submit on this object, so only this
				// submit's differences are saved.
				camposAlterados.clear();
			}

			/*
			 * Comparação de dados actuais da tabela com os valores introduzidos pelo
			 * utilizador
			 */
			dadosCandidato = (HashMap) context.getSession().getAttribute("dadosCandidato");

			// If no snapshot is in the session, no comparison happens and the list stays empty.
			// The method then reports an empty request instead of saving one.
			if (dadosCandidato != null) {
				// Each snapshot key is compared with the current value from the matching source.
				// Keys missing from the snapshot are never checked, so fields that were not loaded
				// cannot produce details.
				for (String dado : dadosCandidato.keySet()) {

					// verificação específica para os campos do objecto identificação
					if (identificacao != null && dado.contains("identificacao.")) {

						// Identification sub-fields are read from the composite object because
						// they have no stage parameter of their own. Dates are formatted with the
						// same DateUtils call as the snapshot.
						String valor = null;

						if ("identificacao.tipoIdentificacao".equals(dado)) {
							if (identificacao != null && identificacao.getTipoIdentificacao() != null) {
								valor = identificacao.getTipoIdentificacao().toString();
							}
						}
						if ("identificacao.identificacao".equals(dado)) {
							valor = identificacao.getNumeroIdentificacao();
						}
						if ("identificacao.digito".equals(dado)) {
							valor = identificacao.getDigito();
						}
						if ("identificacao.arquivoId".equals(dado)) {
							if (identificacao != null && identificacao.getArquivoId() != null) {
								valor = identificacao.getArquivoId().toString();
							}
						}
						if ("identificacao.dataEmissao".equals(dado)) {
							if (identificacao != null && identificacao.getDataEmissao() != null) {
								valor = DateUtils.simpleDateToString(identificacao.getDataEmissao());
							}
						}
						if ("identificacao.dataValidade".equals(dado)) {
							if (identificacao != null && identificacao.getDataValidade() != null) {
								valor = DateUtils.simpleDateToString(identificacao.getDataValidade());
							}
						}
						if ("identificacao.dataVisto".equals(dado)) {

							if (identificacao != null && identificacao.getDataVisto() != null) {
								valor = DateUtils.simpleDateToString(identificacao.getDataVisto());
							}
						}

						if (!StringUtils.equals(dadosCandidato.get(dado), valor)) {
							submeterAlteracaoDados(dado, dadosCandidato.get(dado), valor);
						}

					} else {
						// verificação específica para moradaCorreio
						if ("moradaCorreio".equals(dado)) {
							// The mail-address value comes from the stage parameter. When that is
							// null, it falls back to the field and then to "P". For example, a
							// null parameter and a null field give "P", which equals a stored "P",
							// so no change is recorded.
							String valor = stage.getParameters().getStageParameters().getParameter(dado)
								.getValueAsString(context);
							if (valor == null) {
								valor = StringUtils.nvl(moradaCorreio, "P");
							}

							if (!StringUtils.equals(dadosCandidato.get(dado), valor)) {
								submeterAlteracaoDados(dado, dadosCandidato.get(dado), valor);
							}

						}
						// verificação específica para paisFiscal
						else if ("paisFiscal".equals(dado)) {
							// The fiscal country and number are read from the fiscal object,
							// because the snapshot keys "paisFiscal" and "nif" do not name stage
							// parameters.
							String paisFiscal = identificacaoFiscal.getPaisFiscalId() != null ? identificacaoFiscal
								.getPaisFiscalId().toString() : null;
							if (!StringUtils.equals(dadosCandidato.get(dado), paisFiscal)) {
								submeterAlteracaoDados(dado, dadosCandidato.get(dado), paisFiscal);
							}
						}
						// verificação específica para identificacao fiscal
						else if ("nif".equals(dado)) {
							if (!StringUtils.equals(dadosCandidato.get(dado), identificacaoFiscal
								.getNumeroIdentificacaoFiscal())) {
								submeterAlteracaoDados(dado, dadosCandidato.get(dado), identificacaoFiscal
									.getNumeroIdentificacaoFiscal());
							}
						}
						// verificação para todos os outros casos
						else if (stage.getParameters().getStageParameters().getParameter(dado) != null
							&& !StringUtils.equals(dadosCandidato.get(dado), stage.getParameters().getStageParameters()
								.getParameter(dado).getValueAsString(context))) {
							submeterAlteracaoDados(dado, dadosCandidato.get(dado), stage.getParameters()
								.getStageParameters().getParameter(dado).getValueAsString(context));
						}
					}

				}
			}

			if ((camposAlterados != null && camposAlterados.size() > 0)) {
				dataChanged = true;
				// The transaction is opened here only if none is active. isActive records whether
				// this method owns it, which decides who commits and who rolls back below.
				Session session = alratro.getALRATRO().getPedidoDataSet().getSession();

				boolean isActive = session.getTransaction().isActive();

				if (!isActive) {
					session.beginTransaction();
				}

				try {

					/** Verifica existência de um pedido pendente */
					if (!getPedidoPendente()) {
						// Cabeçalho do pedido

						pedido = new Pedido();
						// The header uses the same id format and state "P" that
						// getIdPedidoPendente and cancelarPedido search for. A second submit is
						// then rejected while this request stays pending.
						pedido.setIdPedido(getCandidato().getId().getCodeLectivo() + "-"
							+ getCandidato().getId().getCodeCandidato().toString());
						pedido.setDescPedido(getDescPedido());
						pedido.setEstado("P");
						pedido.setTipoPedido(TIPO_PEDIDO);
						pedido.setDatePedido(new Date());
						// insert returns the saved header, and each detail is linked to that
						// instance so the details attach to the stored row.
						pedido = alratro.getALRATRO().getPedidoDataSet().insert(pedido);

						// Detalhe do pedido
						if (camposAlterados != null && camposAlterados.size() > 0) {
							for (PedidoDet pedidoDet : camposAlterados) {

								pedidoDet.setPedido(pedido);
								pedidoDet = alratro.getALRATRO().getPedidoDetDataSet().insert(pedidoDet);
							}
						}

						// Aceitar pedido automaticamente, caso a parametrização o permita
						if (!CSSConfiguration.getInstance().getObrigaAprovacaoAlteracoesDadosPessoais()) {
							((ITipoPedidoAlteracaoDados) DIFIoCRegistry.getRegistry().getImplementation(
								ITipoPedidoAlteracaoDados.class, pedido.getTipoPedido())).aceitar(pedido, messages
								.get("aprovadoAutomaticamente"), context.getLanguage(), false);
						}

						context.addResultMessage("ok", messages.get("pedidoSubmetido"), messages
							.get("pedidoSubmetidoSucesso"), true);
						errors.discardAllErrors();

						if (!isActive) {
							// The commit happens only when this method opened the transaction.
							// Otherwise committing is left to whoever opened it.
							session.getTransaction().commit();
						}
					} else {
						// caso exista um pedido pendente deve dar erro
						context.addResultMessage("error", messages.get("pedidoDuplicadoTitle"), messages
							.get("pedidoDuplicadoMessage"), true);
					}
				} catch (DataSetException e) {
					// A DataSetException is turned into a localized title and message through
					// HibernateUtil. The transaction is then rolled back whenever the session is
					// open, including one opened by a caller.
					context.addResultMessage("error", HibernateUtil.getMessage(e, context.getSession().getLanguage())
						.getTitle(), HibernateUtil.getMessage(e, context.getSession().getLanguage()).getMessage(),
						true);
					if (session.isOpen()) {
						session.getTransaction().rollback();
					}

				} finally {
					// Rolls back a transaction that this method opened and did not commit. This
					// covers the duplicate-request branch and exceptions other than
					// DataSetException.
					if (!isActive && session.isOpen() && session.getTransaction().isActive()) {
						session.getTransaction().rollback();
					}
				}
			} else {
				// No field differs from the snapshot, so the user is told the request is empty.
				// dataChanged stays false and there is no redirect.
				context.addResultMessage("error", messages.get("pedidoVazioTitle"), messages.get("pedidoVazioMessage"),
					true);
			}
			// The redirect happens only after details were built and no parameter error was
			// recorded. It goes to the CandidaturasExistentes stage, with both key parameters set
			// to null.
			if (!errors.hasErrors() && dataChanged) {

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("codeLetivo", null);
				params.put("codeCandidato", null);
				this.context.redirectTo(CandidaturasExistentes.class.getSimpleName(), params);
			}
		}
	}

	/**
	 * Submit handler. It saves the request, then publishes the visibility flag again and reloads
	 * the candidate. The reload replaces the session snapshot and the form fields with the values
	 * now in the database.
	 */
	@OnSubmit("dadosCandidatoForm")
	public void submeterFormulario() throws Exception {
		submeterDadosCandidato();
		initializations();

		carregarDadosCandidato();
	}

	/**
	 * Validation handler for the same form. It adds or discards parameter errors that decide
	 * whether submeterDadosCandidato saves anything.
	 */
	@OnSubmitValidationLogic("dadosCandidatoForm")
	public void validarDados() throws Exception {

		// Errors on the photo parameter are dropped, so the photo never blocks this submit.
		errors.discardErrors("photo");

		// The identification parameter is cast to reach getParameterIDForDataValidade, so
		// document-date errors point at the validity date sub-field.
		IdentificationALRATROParameter identificacaoParameter = (IdentificationALRATROParameter) context
			.getStageInstance().getParameters().getStageParameters().getParameter("identificacao");

		// Obrigatoriedade do ano letivo
		if (codeLetivoAux == null) {
			// The errors use the keys "codeLetivo" and "codeCandidato", not the names of the
			// auxiliary fields they check.
			errors.addParameterError("codeLetivo", new ParameterError(messages.get("valCodLetivo"),
				ParameterErrorType.VALIDATOR));
		}

		// Obrigatoriedade do código do candidato
		if (codeCandidatoAux == null) {
			errors.addParameterError("codeCandidato", new ParameterError(messages.get("valCodCandidato"),
				ParameterErrorType.VALIDATOR));
		}

		// The age stays -1 when there is no birth date. The document-date check below then treats
		// that as under 35.
		long idade = -1;
		// Validar Idade Maior de 16 Anos e menor que 80
		if (dataNascimento != null) {
			Calendar today = Calendar.getInstance();

			Calendar data = Calendar.getInstance();
			data.setTime(dataNascimento);

			// 86,400,000 milliseconds per day fits in an int. The age divides the elapsed time by
			// it.
			int oneDay = 1000 * 60 * 60 * 24;
			// Calendar.MONTH is zero-based, so a month index above 2 means April or later. In that
			// case the birth year's leap day is not counted. For births in January to March the
			// current year's leap day is not counted.
			int initYear = data.get(Calendar.YEAR) + ((data.get(Calendar.MONTH) > 2) ? 1 : 0);
			int endYear = today.get(Calendar.YEAR) - ((data.get(Calendar.MONTH) <= 2) ? 1 : 0);
			int countLeapYears = 0;
			// Counts the Gregorian leap years between the two bounds, inclusive. Years divisible
			// by 4 count, except century years not divisible by 400.
			for (int year = initYear; year <= endYear; year++) {
				if ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) {
					countLeapYears++;
				}
			}
			// Leap days are removed from the elapsed days, then whole years of 365 days are
			// counted. For example, 5844 days with 4 leap days give 5840 / 365 = 16, while 5843
			// days give 5839 / 365 = 15, which is rejected.
			idade = ((today.getTimeInMillis() - data.getTimeInMillis()) / oneDay - countLeapYears) / 365;
			// Ages from 16 to 80, inclusive, pass. Any other age adds the valIdade error on
			// dataNascimento.
			if (idade < 16 || idade > 80) {
				errors.addParameterError("dataNascimento", new ParameterError(messages.get("valIdade"),
					ParameterErrorType.VALIDATOR));

			}
		}

		// Validar diferença nas datas de validade e emissão
		if (identificacao != null && identificacao.getTipoIdentificacao() != null
			&& identificacao.getDataEmissao() != null && identificacao.getDataValidade() != null
			&& ("1".equals(identificacao.getTipoIdentificacao().toString()) || "4".equals(identificacao
				.getTipoIdentificacao().toString()))) {
			// Applies only to identification types 1 and 4 when both dates are present. Only the
			// calendar years are compared, not the full dates.
			Calendar dataEmissao = Calendar.getInstance();
			Calendar dataValidade = Calendar.getInstance();

			dataEmissao.setTime(identificacao.getDataEmissao());
			dataValidade.setTime(identificacao.getDataValidade());

			int anoEmissao = dataEmissao.get(Calendar.YEAR);
			int anoValidade = dataValidade.get(Calendar.YEAR);

			// Under 35, a span of more than 6 years is rejected. From 35 to 54, a span of more
			// than 11 years is rejected, and from 55 on there is no check. For example, age 30
			// with a span of 7 fails, and age 40 with a span of 11 passes.
			if (idade < 35) {
				if ((anoValidade - anoEmissao) > 6) {
					List<String> errorIDs = new ArrayList<String>();

					ParameterError parameterError = new ParameterError(messages.get("valDatas35anos"),
						ParameterErrorType.VALIDATOR);

					// The error is tied to the validity date sub-field's id, so the form marks
					// that input rather than the whole identification block.
					errorIDs.add(identificacaoParameter.getParameterIDForDataValidade());

					parameterError.setErrorIDs(errorIDs);

					errors.addParameterError("identificacao", parameterError);
				}
			} else if (idade < 55) {
				if ((anoValidade - anoEmissao) > 11) {
					List<String> errorIDs = new ArrayList<String>();

					ParameterError parameterError = new ParameterError(messages.get("valDatas55anos"),
						ParameterErrorType.VALIDATOR);

					errorIDs.add(identificacaoParameter.getParameterIDForDataValidade());

					parameterError.setErrorIDs(errorIDs);

					errors.addParameterError("identificacao", parameterError);
				}
			}

		}

		// valida forms customizado:
		Boolean telefonePrincipalRequired = false;
		Boolean telefoneSecundarioRequired = false;
		Boolean telemovelRequired = false;
		Boolean telefonePrincipalVisivel = true;
		Boolean telefoneSecundarioVisivel = true;
		Boolean telemovelVisivel = true;

		// The starting values above are replaced here by the custom form configuration, which
		// decides whether each phone is required and whether it is excluded from the form.
		telefonePrincipalRequired = getCustomFormDefinition().isFieldRequired("telefonePrincipal");
		telefoneSecundarioRequired = getCustomFormDefinition().isFieldRequired("telefoneSecundario");
		telemovelRequired = getCustomFormDefinition().isFieldRequired("telemovel");

		telefonePrincipalVisivel = !getCustomFormDefinition().getExcludedParameters().contains("telefonePrincipal");
		telefoneSecundarioVisivel = !getCustomFormDefinition().getExcludedParameters().contains("telefoneSecundario");
		telemovelVisivel = !getCustomFormDefinition().getExcludedParameters().contains("telemovel");

		// regra de preenchimento dos 3 telefones
		Boolean validacaoDefault = !telemovelRequired && telemovelVisivel
			&& ((!telefonePrincipalRequired && telefonePrincipalVisivel) || (!telefoneSecundarioRequired && telefoneSecundarioVisivel));

		// The shared rule applies when the mobile is visible and optional and at least one
		// landline is visible and optional. All three numbers blank then adds the same message to
		// telefonePrincipal and telemovel. In every other case, each visible required phone is
		// checked on its own.
		if (validacaoDefault && StringUtils.isBlank(telefonePrincipal) && StringUtils.isBlank(telefoneSecundario)
			&& StringUtils.isBlank(telemovel)) {
			errors.addParameterError("telefonePrincipal", new ParameterError(messages
				.get("temPreencherTelemoverOuTelefone"), ParameterErrorType.VALIDATOR));
			errors.addParameterError("telemovel", new ParameterError(messages
				.get("temPreencherTelemoverOuTelefone"), ParameterErrorType.VALIDATOR));

		} else {

			if (telefonePrincipalVisivel && telefonePrincipalRequired && StringUtils.isBlank(telefonePrincipal)) {
				errors.addParameterError("telefonePrincipal", new ParameterError(messages
					.get("temPreencherTelefonePrincipal"), ParameterErrorType.VALIDATOR));
			}

			if (telefoneSecundarioVisivel && telefoneSecundarioRequired && StringUtils.isBlank(telefoneSecundario)) {
				errors.addParameterError("telefoneSecundario", new ParameterError(messages
					.get("temPreencherTelefoneSecundario"), ParameterErrorType.VALIDATOR));
			}

			if (telemovelVisivel && telemovelRequired && StringUtils.isBlank(telemovel)) {
				errors.addParameterError("telemovel", new ParameterError(messages.get("temPreenchertelemovel"),
					ParameterErrorType.VALIDATOR));
			}
		}

		// para quem possui autotização de residência de um país não português
		// deve associar a nacionalidade ao país de origem
		if (identificacao != null && identificacao.getTipoIdentificacao() != null
			&& identificacao.getTipoIdentificacao().equals(3l)
			&& ALRATROStoredProcedures.PAIS_PORTUGAL.equals(nacionalidade)) {

			// The existing comment describes type 3 as a residence permit. With that type,
			// Portugal as nationality (PAIS_PORTUGAL) is rejected.
			errors.addParameterError("nacionalidade", new ParameterError(messages
				.get("autoricacaoPaisPortugalError"), ParameterErrorType.VALIDATOR));

		}

		// não pode ser colocado um texto com a letra maiúscula igual a
		// "DESCONHECIDA OU DESCONHECIDO"
		if (moradaPrincipal != null
			&& ("DESCONHECIDA".equals(moradaPrincipal.toUpperCase()) || "DESCONHECIDO".equals(moradaPrincipal
				.toUpperCase()))) {

			// The address text is upper-cased before the comparison, so any mix of case for
			// DESCONHECIDA or DESCONHECIDO is rejected. Surrounding spaces are not trimmed.
			errors.addParameterError("moradaPrincipal", new ParameterError(messages.get("valMoradaPrincipalb"),
				ParameterErrorType.VALIDATOR));

		}

		// quando o pais relacionado com a morada principal é Portugal é
		// obrigatório a existência do código Postal, sub-código e da freguesia
		// no caso do pais seja diferente de Portugal não é necessário
		if (paisMoradaPrincipal != null && ALRATROStoredProcedures.PAIS_PORTUGAL.equals(paisMoradaPrincipal)) {
			// For a principal address in Portugal, both postal parts are required. Their joined
			// form must not equal the configured unknown code. For example, 9999 and 900 give
			// "9999-900", which matches the fallback value.
			if (codPostMoradaPrincipal != null && subPostMoradaPrincipal != null) {
				// código postal não pode ser o código postal desconhecido da
				// configuração ALRATRO
				if (getCodigoPostalDesconhecido().equals(
					codPostMoradaPrincipal.toString() + "-" + subPostMoradaPrincipal.toString())) {
					errors.addParameterError("codPostMoradaPrincipal", new ParameterError(messages
						.get("valCodPostMoradaPrincipalb")
						+ " (" + getCodigoPostalDesconhecido() + ")", ParameterErrorType.VALIDATOR));
				}
			} else {
				errors.addParameterError("codPostMoradaPrincipal", new ParameterError(messages
					.get("valCodPostMoradaPrincipala"), ParameterErrorType.VALIDATOR));
			}

			// The principal parish is required only when the principal country is Portugal.
			if (fregMoradaPrincipal == null) {
				errors.addParameterError("fregMoradaPrincipal", new ParameterError(messages
					.get("valFregMoradaPrincipal"), ParameterErrorType.VALIDATOR));
			}
		}

		// se deslocado
		if (deslocado) {

			// caso a opção morada secundária desconhecida esteja seleccionada
			// não permitir que os campos de morada secundária sejam
			// campos a obrigatórios
			if (!moradaSecundariaDesconhecida) {

				// morada secundária não pode ser 'desconhecida ou desconhecido'
				if (moradaSecundaria != null
					&& ("DESCONHECIDA".equals(moradaSecundaria.toUpperCase()) || "DESCONHECIDO".equals(moradaSecundaria
						.toUpperCase()))) {

					// Applies only to a displaced candidate whose secondary address is not marked
					// unknown. It rejects the same two placeholder words as the principal address.
					errors.addParameterError("moradaSecundaria", new ParameterError(messages
						.get("valMoradaSecundariab"), ParameterErrorType.VALIDATOR));
				}

				// caso o país da morada seja Portugal são obrigatórios os
				// campos, código postal e freguesia
				if (paisMoradaSecundaria != null && ALRATROStoredProcedures.PAIS_PORTUGAL.equals(paisMoradaSecundaria)) {
					// A secondary address in Portugal follows the same postal code and parish
					// rules as the principal one, with its own error keys.
					if (codPostMoradaSecundaria != null && subPostMoradaSecundaria != null) {

						// código postal não pode ser o código postal desconhecido da
						// configuração ALRATRO
						if (getCodigoPostalDesconhecido().equals(
							codPostMoradaSecundaria.toString() + "-" + subPostMoradaSecundaria.toString())) {
							errors.addParameterError("codPostMoradaSecundaria", new ParameterError(messages
								.get("valCodPostMoradaSecundariab")
								+ " (" + getCodigoPostalDesconhecido() + ")", ParameterErrorType.VALIDATOR));
						}
					} else {
						errors.addParameterError("codPostMoradaSecundaria", new ParameterError(messages
							.get("valCodPostMoradaSecundariaa"), ParameterErrorType.VALIDATOR));
					}

					if (fregMoradaSecundaria == null) {
						errors.addParameterError("fregMoradaSecundaria", new ParameterError(messages
							.get("valFregMoradaSecundariaa"), ParameterErrorType.VALIDATOR));
					}
				}
			} else {
				// When the secondary address is declared unknown, errors already recorded under
				// these secondary address keys are dropped, so the address need not be filled.
				errors.discardErrors("moradasecundaria");
				errors.discardErrors("paismoradasecundaria");
				errors.discardErrors("fregMoradaSecundaria");
			}
		} else {
			// For a candidate who is not displaced, errors on the flag itself and on every
			// secondary address key are dropped, because those fields do not apply.
			errors.discardErrors("deslocado");
			errors.discardErrors("moradasecundaria");
			errors.discardErrors("paismoradasecundaria");
			errors.discardErrors("fregMoradaSecundaria");
		}
	}
}
