/*
 * Serves the page that lists a logged-in user's applications, as a stage whose injected fields are
 * shared by the start-up method and two AJAX handlers. On entry it can switch the session to a
 * candidate chosen by lectivo and candidate code, provided that candidate belongs to the same
 * individual as the stored user preferences; it then rebuilds the user and the application session
 * and redirects by that session's state. The "todasCandidaturas" handler merges candidate records
 * with stand-alone applications into one grid, and the "classificacoesCandidato" handler returns
 * the grades of one candidate the user owns. Two nested calculated fields fill grid columns by
 * checking which of the two record types each row is.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IService;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.SortNullsPosition;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.entities.system.admin.workflows.WorkflowInstanceStage;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.UserNameCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.home.calcfields.CandidatoColocadoCalcField;
import pt.bratevex.alratro.entities.css.home.calcfields.CandidaturasExistentesActionCalcField;
import pt.bratevex.alratro.entities.cxanet.facturasnet.FacturasService;
import pt.bratevex.alratro.entities.model.AnoLectivoCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.NotasCand;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The framework fills the annotated fields on each request before calling execute or an AJAX
 * handler, so every method reads the same context, messages, preferences-backed user and request
 * parameters.
 */
@StageDefinition(name = "CandidaturasExistentes", service = "cssnethomeservice")
@View(target = "cssnet/CandidaturasExistentes.jsp")
@Callback
public class CandidaturasExistentes {

	/**
	 * Rebuilt through newUser in execute only after the preferences have been switched to the
	 * requested candidate.
	 */
	@InjectCandidato
	protected CandidatoUser candidato;

	/**
	 * Together with codeLetivo this forms the CandidatosId key; execute only switches candidate
	 * when both are present.
	 */
	@Parameter
	protected Long codeCandidato;

	@Parameter
	protected Long codeCurso;

	@Parameter
	protected String codeLetivo;

	@Context
	protected IDIFContext context;

	@Parameter
	protected Long idIndividuo;

	@InjectMessages
	protected HashMap<String,String> messages;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	/**
	 * When not blank, execute redirects here with "showPerfil=true" once a requested candidate has
	 * been found, whichever branch the ownership check took.
	 */
	@Parameter
	protected String redirectTo;

	/**
	 * Passed to the combined calculated field, which uses its session to run the description
	 * query.
	 */
	@InjectALRATRO
	protected ISIGESInstance alratro;

	/**
	 * Not logged in sends the user to the home stage; logged in always publishes the
	 * invoice-service flag, and may first switch candidate and redirect.
	 */
	@Execute
	public void execute()
		throws NetpaUserPreferencesException, ConfigurationException, InternalFrameworkException,
			   IdentityManagerException, ALRATROException, MissingContextException, RuleGroupException {
		if (context.getSession().isLogged()) {
			// Without both key parts the candidate switch is skipped entirely and only the
			// invoice-service flag is set.
			if (StringUtils.isNotBlank(codeLetivo) && codeCandidato != null) {
				CandidatosId id = new CandidatosId();
				id.setCodeLectivo(codeLetivo);
				id.setCodeCandidato(codeCandidato);
				/*
				 * Construir uma chave do candidato com base nos parametros
				 * recebidos.
				 */
				Candidatos requestedCandidato = Candidatos.getInstance(id);
				// An unknown key does nothing: no warning, no preference change and no redirectTo
				// redirect.
				if (requestedCandidato != null) {

					/*
					 * Verificar se já tem preferencias relativas a candidaturas
					 * registadas na sessão.
					 */
					NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
					// Ownership rule: the stored individual code must equal the candidate's
					// individual id as text, e.g. code "123" matches id 123. Null preferences or a
					// blank code fall through to the warning branch.
					if ((preferences != null) && StringUtils.isNotBlank(preferences.getCodeIndividuo())
							&& preferences.getCodeIndividuo()
									.equals(requestedCandidato.getIndividuoId().toString())) {

						/*
						 * Se tiver preferencias registadas, mas que dizem
						 * respeito ao mesmo utilizador, ou se não tiver
						 * preferencias registadas, permitir ao utilizador
						 * assumir que é o mesmo, e alterar as preferencias para
						 * não ter de fazer reset da sessão.
						 */
						preferences.getAttributes().put("cd_candidato", requestedCandidato.getId().getCodeCandidato().toString());
						// Both key parts are stored as strings under the same attribute names, and
						// the profile is set before the single save below.
						preferences.getAttributes().put("cd_lectivo", requestedCandidato.getId().getCodeLectivo());
						preferences.setProfile("candidatos");

						// The save comes before candidato.newUser and before the application
						// session is rebuilt, so those later calls run after the new preferences
						// are stored.
						NetpaUserPreferences.saveUserPreferences(context, preferences);

						candidato.newUser(context);

						// Setting the cached attribute to null discards the session built for the
						// previously selected candidate before getCandidaturaSession is asked for
						// the current one.
						context.getSession().addAttribute("CandidaturaSession", null);

						CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

						// With no application regime no redirect is made here; the redirectTo
						// parameter below may still apply.
						if (candidaturaSession.getRegimeCandidaturaId() != null) {
							// For a candidate who has not finished, the checks run in this order:
							// UCI first, then data validation, then plain course choice.
							if (!candidaturaSession.isCandidatoTerminouCandidatura()) {
								//se é UCI, vou diretamente para a escolha do curso
								if (candidaturaSession.getIsUCI()){
									context.redirectTo("wizard_escolha_cursos_UCIs");
								}
								//vai para a validação dos dados
								else if (candidaturaSession.getValidacaoDadosActive()){
									context.redirectTo("wizard_validacao_dados");
								}
								//caso contrário vai para a escoha das opções diretamente
								else {
									context.redirectTo("wizard_escolha_cursos");
								}
							} else if (candidaturaSession.isCandidatoTerminouCandidatura()) {
								context.redirectTo("estadoCandidatura");
							} else if (candidaturaSession.getCandidaturaEmPreenchimento()) {
								context.redirectTo("wizard_resumo");
							} else {
								context.redirectTo("estadoCandidatura");
							}
						}
					} else {
						// The warning is shown but the redirectTo redirect below still runs.
						context.addResultMessage("warn",messages.get("erroNoPedidoDadosTitle"), messages.get("erroNoPedidoDados"), true, true);
					}
					if (StringUtils.isNotBlank(redirectTo)) {
						context.redirectTo(redirectTo, "showPerfil=true");
					}
				}
			}

			// The service is looked up by its simple class name; the stage result is false when it
			// is absent or not registered.
			IService facturasService = DEMRegistryImpl.getRegistry().getService(FacturasService.class.getSimpleName());
			context.addStageResult("facturasServiceRegistered", (facturasService != null && facturasService.isRegistered()));
		} else {
			context.redirectTo("difhomestage");
		}
	}

	/**
	 * Needs the individual code from the stored preferences; without it the grid gets null.
	 * Candidate rows and the user's other applications are collected in memory, keyed by "id", and
	 * handed to a grid whose columns are mostly calculated per row.
	 */
	@OnAJAX("todasCandidaturas")
	public IJSONResponse getCandidaturas()
		throws DataSetException, NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		// Variavel para tratar da preferencia do utilizador
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		if (preferences == null || preferences.getCodeIndividuo() == null) {
			return null;
		}


		// Candidate query: key, dates, person, situation flags and, through optional joins,
		// regime, access and the linked application.
		Query<Candidatos> queryCandidatos = Candidatos.getDataSetInstance().query();
		queryCandidatos.addField(Candidatos.FK().id().CODELECTIVO());
		queryCandidatos.addField(Candidatos.FK().id().CODECANDIDATO());
		queryCandidatos.addField("dateCandidatura");
		queryCandidatos.addField("dateConfirmacao");
		queryCandidatos.addField("dispResSeriacao");
		queryCandidatos.addField(Candidatos.FK().individuo().NOME());
		queryCandidatos.addField(Candidatos.FK().individuo().IDINSTITUICAO());
		queryCandidatos.addField(Candidatos.FK().tableSituacao().CODESITUACAO());
		queryCandidatos.addField(Candidatos.FK().tableSituacao().DESCSITUACAO());
		queryCandidatos.addField(Candidatos.FK().tableSituacao().PODEACEDERDOC());
		queryCandidatos.addField(Candidatos.FK().tableSituacao().PODEALTDADOS());
		// Left outer joins keep candidates that have no regime, access phase or linked
		// application.
		queryCandidatos.addJoin(Candidatos.FK().tableRegCand(), JoinType.LEFT_OUTER_JOIN);
		queryCandidatos.addField(Candidatos.FK().tableRegCand().CODEREGCAND());
		queryCandidatos.addField(Candidatos.FK().tableRegCand().DESCREGCAND());
		queryCandidatos.addJoin(Candidatos.FK().tableAcesso(), JoinType.LEFT_OUTER_JOIN);
		queryCandidatos.addField(Candidatos.FK().tableAcesso().CODEACESSO());
		queryCandidatos.addField(Candidatos.FK().tableAcesso().DESCACESSO());
		queryCandidatos.addJoin(Candidatos.FK().candidatura(), JoinType.LEFT_OUTER_JOIN);
		queryCandidatos.addField(Candidatos.FK().candidatura().CREATEDBYUSER());
		queryCandidatos.addField(Candidatos.FK().candidatura().ID());

		// para ordenacao
		queryCandidatos.addSQLExpressionField("COMMON_CODE_LETIVO", "{cd_lectivo}", StandardBasicTypes.STRING,
											  new String[] { "cd_lectivo", Candidatos.FK().id().CODELECTIVO() });
		queryCandidatos.addSQLExpressionField("COMMON_CREATED_BY", "{createdBy}", StandardBasicTypes.STRING,
											  new String[] { "createdBy", Candidatos.FK().candidatura().CREATEDBYUSER() });
		queryCandidatos.addSQLExpressionField("COMMON_NOME_INDIVIDUO", "{nome}", StandardBasicTypes.STRING,
											  new String[] { "nome", Candidatos.FK().individuo().NOME() });
		queryCandidatos.addSQLExpressionField("COMMON_CODE_CANDIDATO", "{codeCandiato}", StandardBasicTypes.LONG,
											  new String[] { "codeCandiato", Candidatos.FK().id().CODECANDIDATO() });
		// English descriptions come from a database function called with the row's code, one call
		// per description column.
		queryCandidatos.addSQLExpressionField("DS_REG_CAND_EN",
											  "MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBREG_CAND', 'DS_REG_CAND', 'EN', {cd_reg_cand}, NULL, NULL, NULL, NULL)",
											  StandardBasicTypes.STRING,
											  new String[] { "cd_reg_cand", Candidatos.FK().tableRegCand().CODEREGCAND() });
		queryCandidatos.addSQLExpressionField("DS_SITUACAO_EN",
											  "MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBSITUACAO', 'DS_SITUACAO', 'EN', {cd_situacao}, NULL, NULL, NULL, NULL)",
											  StandardBasicTypes.STRING,
											  new String[] { "cd_situacao", Candidatos.FK().tableSituacao().CODESITUACAO() });
		queryCandidatos.addSQLExpressionField("DS_FASE_EN",
											  "MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBACESSO', 'DS_ACESSO', 'EN', {cd_cond_acesso}, NULL, NULL, NULL, NULL)",
											  StandardBasicTypes.STRING,
											  new String[] { "cd_cond_acesso", Candidatos.FK().tableAcesso().CODEACESSO() });

		// The average is computed in the database for the row's year and candidate and converted
		// to text.
		queryCandidatos.addSQLExpressionField("MEDIA",
											  "TO_CHAR(MANU_CSS.DEVOLVE_MEDIA({anoletivo}, {candidato}, 'S'))",
											  StandardBasicTypes.STRING,
											  new String[] { "anoletivo", Candidatos.FK().id().CODELECTIVO(), "candidato", Candidatos.FK().id().CODECANDIDATO() });

		// Only candidates of the preferences' individual with TIPO "C" are listed.
		queryCandidatos.addFilter(new Filter(Candidatos.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS,
											 preferences.getCodeIndividuo()));
		queryCandidatos.addFilter(new Filter(Candidatos.FK().TIPO(), FilterType.EQUALS, "C"));

		// Rejeitamos as candidaturas associadas aos Candidatos deste conjunto de dados e
		// escolhemos depois as restantes directamente da tabela TBCANDIDATURA.
		List<IBeanAttributes> listaRaw = new ArrayList<IBeanAttributes>();
		// Applications already linked to a listed candidate are excluded from the second query,
		// e.g. a candidate linked to application 42 puts 42 here, so it appears once, as the
		// candidate row.
		List<Long> codeCandidaturasIgnorar = new ArrayList<Long>();
		for (Candidatos c : queryCandidatos.asList()) {
			listaRaw.add(c);
			if (c.getCandidaturaId() != null) {
				codeCandidaturasIgnorar.add(c.getCandidaturaId());
			}
		}

		// Second source: applications created by the preferences' user, with their year and
		// workflow state.
		Query<Candidatura> queryCandidaturas = Candidatura.getDataSetInstance().query();
		queryCandidaturas.addField("id");
		queryCandidaturas.addField("createdByUser");
		queryCandidaturas.addField("dateCandidatura");
		queryCandidaturas.addField(Candidatura.FK().tableLectivo().CODELECTIVO());
		queryCandidaturas.addField(Candidatura.FK().workflowInstance().ID());
		queryCandidaturas.addField(Candidatura.FK().workflowInstance().workflowState().NAME());
		queryCandidaturas.addField(Candidatura.FK().workflowInstance().workflowState().NAMETRANSLATION());
		queryCandidaturas.addField(Candidatura.FK().workflowInstance().workflowState().ISFINAL());

		// para ordenacao
		queryCandidaturas.addSQLExpressionField("COMMON_CODE_LETIVO", "{cd_lectivo}", StandardBasicTypes.STRING,
											  new String[] { "cd_lectivo", Candidatura.FK().tableLectivo().CODELECTIVO() });
		queryCandidaturas.addSQLExpressionField("COMMON_CREATED_BY", "{createdBy}", StandardBasicTypes.STRING,
											  new String[] { "createdBy", "createdByUser" });

		queryCandidaturas.equals("createdByUser", preferences.getUser());
		queryCandidaturas.notIn("id", codeCandidaturasIgnorar);

		listaRaw.addAll(queryCandidaturas.asList());

		// The merged list mixes Candidatos and Candidatura objects, so every calculated field
		// below must handle both types.
		ListDataSet<IBeanAttributes> listaCandidaturas = new ListDataSet<IBeanAttributes>(IBeanAttributes.class, "id", listaRaw);

		JSONResponseDataSetGrid<IBeanAttributes> response = new JSONResponseDataSetGrid<IBeanAttributes>(listaCandidaturas);
		// Plain fields come from the records; descRegimeCand, descSituacao, descMedia, descFase,
		// colocacao, actions, createdBy and anoLetivo are filled by the calculated fields
		// registered below.
		response.setFields(new String[] { "createdBy", "anoLetivo", "id", "descRegimeCand", "descSituacao", "descMedia",
									      "descFase", "colocacao", "actions", "dateCandidatura", "dateConfirmacao",
									      "COMMON_CREATED_BY", "COMMON_CODE_LETIVO", "COMMON_CODE_CANDIDATO",
									      "COMMON_NOME_INDIVIDUO"
									    }
		);
		response.setHandleRESTActions(true, false, false, false);

		// One instance serves five columns; its getValue chooses the value by the column id passed
		// in.
		CandidaturaECandidatosCalcField combinedCalcField = new CandidaturaECandidatosCalcField(messages,
																								context.getSession()
																									   .getLanguage(),
																								alratro);
		response.addCalculatedField("descRegimeCand", combinedCalcField);
		response.addCalculatedField("descSituacao", combinedCalcField);
		response.addCalculatedField("descMedia", combinedCalcField);
		response.addCalculatedField("descFase", combinedCalcField);
		response.addCalculatedField("colocacao", combinedCalcField);
		response.addCalculatedField("actions", new CandidaturaECandidatosActionCalcField(context, messages));
		response.addCalculatedField("createdBy", new UserNameCalcField("COMMON_CREATED_BY"));
		response.addCalculatedField("anoLetivo", new AnoLectivoCalcField("COMMON_CODE_LETIVO"));

		// Newest year first, then newest application date, then highest candidate code with nulls
		// last, so application rows, which have no candidate code, follow the candidate rows of
		// the same year and date.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "COMMON_CODE_LETIVO"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateCandidatura"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "COMMON_CODE_CANDIDATO", SortNullsPosition.LAST));

		return response;
	}

	/**
	 * Returns null unless the request names a numeric candidate code and a year for a candidate
	 * owned by the preferences' individual; otherwise a grid of that candidate's grades with a
	 * computed "infoCalc" column.
	 */
	@OnAJAX("classificacoesCandidato")
	public IJSONResponse getClassificacoesCandidato()
		throws Exception {
		Map<String, Object> params = context.getRequest().getParameters();
		// A request without parameters gets no grid.
		if (params.isEmpty()) {
			return null;
		}

		String anoLetivoClassif = (String) params.get("codeletivoclassif");
		String codeCandClassif = (String) params.get("codecandclassif");

		// Valores protegidos para inclusao no SQL
		String anoLetivoSQL = anoLetivoClassif == null ? null : anoLetivoClassif.replace("'", "''");
		// Only an all-digit code is kept; anything else becomes the text "null", which makes the
		// check below return null.
		String codeCandSQL = (codeCandClassif != null && codeCandClassif.matches("\\d+")) ? codeCandClassif : "null";

		// Apenas classificacoes de candidatos do proprio utilizador
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		// Same ownership rule as in execute: the candidate must belong to the stored individual.
		if (preferences == null || StringUtils.isBlank(preferences.getCodeIndividuo()) || anoLetivoClassif == null
				|| "null".equals(codeCandSQL)) {
			return null;
		}
		CandidatosId idClassif = new CandidatosId();
		idClassif.setCodeLectivo(anoLetivoClassif);
		// The code is all digits here, but a value too large for a long still makes Long.valueOf
		// throw NumberFormatException, which propagates out of the method.
		idClassif.setCodeCandidato(Long.valueOf(codeCandSQL));
		Candidatos candidatoClassif = Candidatos.getInstance(idClassif);
		if (candidatoClassif == null
				|| !preferences.getCodeIndividuo().equals(String.valueOf(candidatoClassif.getIndividuoId()))) {
			return null;
		}


		// The grid queries the grades data set directly; the filters below narrow it to one
		// candidate.
		JSONResponseDataSetGrid<NotasCand> response = new JSONResponseDataSetGrid<NotasCand>(NotasCand.getDataSetInstance());

		response.addFields(NotasCand.Fields.values());
		response.addField(NotasCand.FK().id().path());
		response.addField(NotasCand.FK().candidatos().id().CODELECTIVO());
		response.addField(NotasCand.FK().candidatos().id().CODECANDIDATO());
		response.addField(NotasCand.FK().tableNotas().CODENOTA());
		response.addField(NotasCand.FK().tableNotas().DESCNOTA());
		response.addField("numberNota");
		response.addField("dateProva");
		response.addField(NotasCand.FK().tableNotas().PROVAING());
		response.addField(NotasCand.FK().classMediaClass().DESCRICAO());

		StringBuffer sql = new StringBuffer();

		// infoCalc appends " *" to the grade when no matching cand_classific row exists, because
		// decode returns " *" only for a zero count, e.g. grade 15 with no rows gives "15 *". With
		// the per-course setting "N" only rows without course and institution count.
		if ("N".equals(ALRATROConfigs.getConfigCSS().getUtilizarNotasPorCurso())) {
			sql.append("(select this_.NR_NOTA || decode(count(*), 0, ' *')\n");
			sql.append(" from   cand_classific\n");
			sql.append(" where  cd_lectivo   = '" + anoLetivoSQL + "'\n");
			sql.append(" and    cd_candidato = " + codeCandSQL + "\n");
			sql.append(" and    cd_nota      = this_.CD_NOTA\n");
			sql.append(" and    cd_curso       is null\n");
			sql.append(" and    cd_instituicao is null)\n");
		} else {
			sql.append("(select this_.NR_NOTA || decode(count(*), 0, ' *')\n");
			sql.append(" from   cand_classific\n");
			sql.append(" where  cd_lectivo   = '" + anoLetivoSQL + "'\n");
			sql.append(" and    cd_candidato = " + codeCandSQL + "\n");
			sql.append(" and    cd_nota      = this_.CD_NOTA)\n");
		}

		// No parameter bindings are given since the year and code are already written into the SQL
		// text.
		response.addSQLExpressionField("infoCalc", sql.toString(), StandardBasicTypes.STRING, new String[] { });

		// Normal joins drop grades without a candidate or grade type; the average class is
		// optional.
		response.addJoin(NotasCand.FK().candidatos().id(), JoinType.NORMAL);
		response.addJoin(NotasCand.FK().tableNotas(), JoinType.NORMAL);
		response.addJoin(NotasCand.FK().classMediaClass(), JoinType.LEFT_OUTER_JOIN);
		// Filters use the raw parameters, which passed the ownership check above.
		response.addFilter(new Filter(NotasCand.FK().candidatos().id().CODELECTIVO(), FilterType.EQUALS, anoLetivoClassif));
		response.addFilter(new Filter(NotasCand.FK().candidatos().id().CODECANDIDATO(), FilterType.EQUALS, codeCandClassif));

		return response;
	}

	/**
	 * Candidate rows get the actions of the existing candidate action field; application rows get
	 * one link to their workflow instance.
	 */
	private static class CandidaturaECandidatosActionCalcField extends AbstractActionCalcField {

		CandidaturasExistentesActionCalcField	candidatosCalcField;
		Map<String, String>						messages;

		public CandidaturaECandidatosActionCalcField(IDIFContext context, Map<String, String> messages) {
			candidatosCalcField = new CandidaturasExistentesActionCalcField(context, messages);
			this.messages = messages;
		}

		@Override
		protected List<String> getActions(Object record)
			throws ConfigurationException {
			if (record instanceof Candidatos) {
				return candidatosCalcField.getActions(record);
			}

			Candidatura c = (Candidatura) record;
			List<String> actions = new ArrayList<String>();
			String acaoEntrarWorkflowMsg = messages.get("continuar");
			if (c.getWorkflowInstance() != null && c.getWorkflowInstance().getWorkflowState() != null) {
				// A final workflow state (isFinal 1) changes the link label from the "continuar"
				// message to the "consultar" one; no workflow or state keeps "continuar".
				if (c.getWorkflowInstance().getWorkflowState().getIsFinal().longValue() == 1) {
					acaoEntrarWorkflowMsg = messages.get("consultar");
				}
			}
			actions.add("<a href=\"" + TagLibUtils.getStageLinkWithParameters(WorkflowInstanceStage.class.getSimpleName(),
																			  "workflowinstanceid=" +
																			  c.getWorkflowInstanceId()) + "\">" +
					    acaoEntrarWorkflowMsg + "</a>");
			return actions;
		}

		/**
		 * Contributions and the visible-action count are delegated for both record types.
		 */
		@Override
		public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
			return candidatosCalcField.getContributions(tag, calcFieldID);
		}

		@Override
		public int getTotalVisibleActions(Object record) {
			return candidatosCalcField.getTotalVisibleActions(record);
		}
	}

	/**
	 * Candidate rows are delegated to the placement field; application rows get a regime
	 * description resolved once in the constructor and a situation taken from the workflow state.
	 */
	private static class CandidaturaECandidatosCalcField extends AbstractCalcField {

		CandidatoColocadoCalcField	candidatoCalcField;
		String						language;
		String						regimeCandidatura;

		public CandidaturaECandidatosCalcField(HashMap<String, String> messages, String language, ISIGESInstance alratro) {
			candidatoCalcField = new CandidatoColocadoCalcField(messages, language);
			this.language = language;
			try {
				// The regime code comes from configuration; an unknown regime leaves
				// regimeCandidatura null and skips the language lookup.
				TableRegCand regime = TableRegCand.getInstance(CSSConfiguration.getInstance()
																			.getRegimeCursosPorAnoCivil());
				if (regime == null) {
					return;
				}

				// Portuguese uses the stored description; any other language runs a one-row query
				// on DUAL through the database translation function with the regime code.
				if ("PT".equalsIgnoreCase(language)) {
					regimeCandidatura = regime.getDescRegCand();
				} else {
					SQLDataSet sqlDataSet = new SQLDataSet(
						alratro.getSession(),
						"SELECT MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBREG_CAND', 'DS_REG_CAND', 'EN', " + regime.getCodeRegCand() + ", NULL, NULL, NULL, NULL) AS DESCRICAO FROM DUAL",
						SQLDialect.ORACLE
					);
					GenericBeanAttributes genericBeanAttributes = sqlDataSet.query().singleValue();
					regimeCandidatura = genericBeanAttributes.getAttributeAsString("DESCRICAO");
				}
			} catch (Exception e) {;}
		}

		@Override
		public String getOrderByField() {
			return null;
		}

		/**
		 * Every application row gets the same regime description; descSituacao gives the workflow
		 * state name in Portuguese or its translation otherwise.
		 */
		@Override
		public String getValue(Object record, String calcFieldID)
			throws ConfigurationException {
			if (record instanceof Candidatos) {
				return candidatoCalcField.getValue(record, calcFieldID);
			}

			Candidatura c = (Candidatura) record;
			switch (calcFieldID) {
				case "descRegimeCand":
					return regimeCandidatura;
				case "descSituacao":
					if (c.getWorkflowInstance() != null && c.getWorkflowInstance().getWorkflowState() != null) {
						return "PT".equalsIgnoreCase(language) ? c.getWorkflowInstance().getWorkflowState().getName()
															   : c.getWorkflowInstance().getWorkflowState()
																  .getNameTranslation();
					}
				// Without a workflow state, and for the other columns such as descMedia, descFase
				// and colocacao, application rows show an empty string.
				break;

			}
			return "";
		}

	}

}
