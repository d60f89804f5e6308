/*
 * Back-office stage that shows one candidate's application file for the academic year,
 * institution, course and candidate chosen on an earlier page, and serves AJAX calls that edit
 * observations, change the candidate's situation and list protocols. On each request execute
 * checks login, role, the four session filters and, for a teacher, course-jury membership, then
 * loads the course, the candidate and the ordered list of course priorities into fields the page
 * reads. The candidate is fetched once by getCandidato and cached in a field that the getters, the
 * protocol grid and the actions all reuse. The six actions that write data first ask the matching
 * permission getter through permitido and return "error" when it denies or fails.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.DocProtocoloCalcField;
import pt.bratevex.alratro.entities.css.bo.calcfields.DocTypeProtocolosCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.rgpd.ConsentsALRATRO;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "Ficha candidato",
		service = "boservice"
)
@View(
		target = "cssnet/bo/FichaCandidato.jsp"
)
public class FichaCandidato {

	/**
	 * Static, so one value is shared by every instance of the stage; getConfigCSS fills it on
	 * first use and asks ALRATROConfigs again while it stays null.
	 */
	static ConfigCss							configCss						= null;

	/**
	 * Set by execute from the loaded candidate's id, not from a filter.
	 */
	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected Long								codigoCandidatura;

	@Context
	protected IDIFContext						context;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected Long								cursoHabAnterior;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected Long								cursosCandidatura;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected Date								dataCandidatura;

	@InjectDocente
	protected DocenteUser						docente;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							email;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							faseCandidatura;

	/**
	 * Academic-year code; together with filtrocandidato it keys the candidate, and execute
	 * redirects to "bohome" while any of the four filtro fields is null.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected String							filtroanolectivo;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long								filtrocandidato;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long								filtrocurso;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long								filtroinstituicao;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							grauHabAnterior;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							instHabAnterior;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							localExame;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							nome;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected BigDecimal						notaDesempate;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected BigDecimal						notaEntrevista;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							paisHabAnterior;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							regCandidatura;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							regFrequencia;

	@FormConfigurable
	@Parameter(scope = ParameterScope.SESSION, linkToForm = "dadosCandidatura")
	protected String							sitCandidatura;

	/**
	 * Built by execute only while null, so a list already filled in this instance is not queried
	 * again on a later execute.
	 */
	List<Prioridade>							listaCursosCandidatura			= null;

	@InjectMessages
	Map<String, String>							messages;

	@InjectALRATRO
	ISIGESInstance								alratro;

	/**
	 * Cache for getCandidato; once set, later calls return it without querying.
	 */
	private Candidatos							candidato;

	private CursoCand							curso;

	private Boolean								juriPodeAlterarDados			= true;

	/**
	 * Null until getMediaPorCursos first computes it, then reused.
	 */
	private Boolean								mediaPorCursos;

	/**
	 * Stores the private observation of the candidate named by the request parameters
	 * filtroanolectivo and filtrocandidato, not by the session fields; when novaObservacao is
	 * absent the observation is set to null, clearing it.
	 */
	@OnAJAX("editarObsPrivada")
	public String accaoEditarObsPrivada() throws DataSetException {
		if (!permitido(this::getJuriPodeAlterarDados)) {
			return "error";
		}

		// A transaction is opened only when none is active, and only a transaction opened here is
		// committed below, so a caller's outer transaction is left for its owner to commit.
		boolean wasInTransaction = (alratro.getSession().getTransaction() != null && alratro.getSession().getTransaction().isActive());

		if (!wasInTransaction) {
			alratro.getSession().beginTransaction();
		}

		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		// Long.parseLong throws NumberFormatException when the parameter is not a number, before
		// any data is read.
		Long codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());
		String observacoes = null;
		if (context.getRequest().getParameter("novaObservacao") != null) {
			observacoes = context.getRequest().getParameter("novaObservacao").toString();
		}

		CandidatosId candidatosId = new CandidatosId(anoLectivo, codeCandidato);

		// Loads the record by its composite key of year code and candidate code, e.g. ("201920",
		// 1234), then the changed entity is written back with update.
		Candidatos candidato = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(candidatosId);

		candidato.setObservacoes(observacoes);

		alratro.getCSS().getCandidatosDataSet().update(candidato);

		if (!wasInTransaction) {
			alratro.getSession().getTransaction().commit();
		}

		return "success";
	}

	/**
	 * Same flow as accaoEditarObsPrivada, but writes the public observation and leaves its
	 * published flag untouched, so the text is saved without changing whether it is shown.
	 */
	@OnAJAX("gravarObsPublicas")
	public String accaoGravarObsPublicas() throws DataSetException {
		if (!permitido(this::getJuriPodeAlterarDados)) {
			return "error";
		}

		boolean wasInTransaction = (alratro.getSession().getTransaction() != null && alratro.getSession().getTransaction().isActive());

		if (!wasInTransaction) {
			alratro.getSession().beginTransaction();
		}

		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		Long codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());

		String observacoes = null;
		if (context.getRequest().getParameter("novaObservacao") != null) {
			observacoes = context.getRequest().getParameter("novaObservacao").toString();
		}

		CandidatosId candidatosId = new CandidatosId(anoLectivo, codeCandidato);

		Candidatos candidato = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(candidatosId);

		candidato.setObsPublica(observacoes);

		alratro.getCSS().getCandidatosDataSet().update(candidato);

		if (!wasInTransaction) {
			alratro.getSession().getTransaction().commit();
		}

		return "success";
	}

	/**
	 * Saves the public observation like accaoGravarObsPublicas and also sets its published flag in
	 * the same update.
	 */
	@OnAJAX("publicarObsPublicas")
	public String accaoPublicarObsPublicas() throws DataSetException {
		if (!permitido(this::getJuriPodeAlterarDados)) {
			return "error";
		}

		boolean wasInTransaction = (alratro.getSession().getTransaction() != null && alratro.getSession().getTransaction().isActive());

		if (!wasInTransaction) {
			alratro.getSession().beginTransaction();
		}

		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		Long codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());

		String observacoes = null;
		if (context.getRequest().getParameter("novaObservacao") != null) {
			observacoes = context.getRequest().getParameter("novaObservacao").toString();
		}

		CandidatosId candidatosId = new CandidatosId(anoLectivo, codeCandidato);

		Candidatos candidato = (Candidatos) alratro.getCSS().getCandidatosDataSet().get(candidatosId);

		candidato.setObsPublica(observacoes);
		// "S" is the same flag value the code compares against elsewhere in this class for
		// yes-type settings.
		candidato.setDispObsPub("S");

		alratro.getCSS().getCandidatosDataSet().update(candidato);

		if (!wasInTransaction) {
			alratro.getSession().getTransaction().commit();
		}

		return "success";
	}

	/**
	 * Runs the access checks in order and stops at the first failure, so a user without a role,
	 * without filters or outside the jury never reaches the data loading below.
	 */
	@Execute
	protected void execute() throws
			IdentityManagerException,
			DataSetException,
			HibernateException,
			NetpaUserPreferencesException,
			InternalFrameworkException,
	        ALRATROException,
	        ConfigurationException,
	        RuleGroupException,
	        MissingContextException,
	        RGPDException {

		// Verifica se foi efectuado o login
		if (context.getSession().isLogged()) {

			// Lets each later check run only while the earlier ones passed, so at most one of the
			// two redirects below is issued.
			Boolean validAccess = true;

			// Verifica as permissoes do utilizador
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente() && !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
				validAccess = false;
				context.redirectTo("bohome");
			}

			// Verifica se foi submetido o form
			if (validAccess && (filtroanolectivo == null || filtrocurso == null || filtroinstituicao == null || filtrocandidato == null)) {
				validAccess = false;
				context.redirectTo("bohome");
			}

			if (validAccess) {

				// Only teachers are tested for jury membership of the selected course; staff users
				// skip this check. A teacher outside the jury gets a warning message and the
				// return stops execute before any candidate data is loaded.
				if (getIsUserDocente() && !CSSRules.getInstance(alratro).getEJuriCurso(filtroanolectivo, filtroinstituicao.toString(), filtrocurso.toString(),
						"", docente.getDocente().getCodeFuncionario().toString(), true)) {
					context.addResultMessage("warn", messages.get("avisoAcessoDocenteTitulo"), messages.get("avisoAcessoDocente"), true);
					context.redirectTo("bohome");
					return;
				}

				// Foi efectuado o login e submetido o form
				// Obtem o curso seleccionado
				curso = alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", filtrocurso.toString()).singleValue();

				// Obtem o candidato seleccionado
				candidato = getCandidato();
				// The candidate may be absent; the form fields then keep whatever values the
				// session already held.
				if (candidato != null) {
					nome = candidato.getIndividuo().getNameCompleto();
					// getEmail applies the consent rules, so the field can stay null even when the
					// individual has an email address.
					email = getEmail();
					// Several references are optional, matching the LEFT_OUTER joins in
					// getCandidato, so each is null-checked before its description is copied.
					if (candidato.getTableInstProvByCdInstHabAnt() != null) {
						instHabAnterior = candidato.getTableInstProvByCdInstHabAnt().getDescInstituicao();
					}
					if (candidato.getTableHabilitacoes() != null) {
						grauHabAnterior = candidato.getTableHabilitacoes().getDescHabilitacao();
					}
					if (candidato.getId() != null) {
						codigoCandidatura = candidato.getId().getCodeCandidato();
					}
					if (candidato.getTableNaciona() != null) {
						paisHabAnterior = candidato.getTableNaciona().getDescPais();
					}
					dataCandidatura = candidato.getDateCandidatura();
					if (candidato.getTableRegCand() != null) {
						regCandidatura = candidato.getTableRegCand().getDescRegCand();
					}
					if (candidato.getTableAcesso() != null) {
						faseCandidatura = candidato.getTableAcesso().getDescAcesso();
					}
					if (candidato.getTableSituacao() != null) {
						sitCandidatura = candidato.getTableSituacao().getDescSituacao();
					}
					if (candidato.getTableRegimeFreq() != null) {
						regFrequencia = candidato.getTableRegimeFreq().getDescRegime();
					}
					notaEntrevista = candidato.getNumberEntrevista();
					if (candidato.getTableLocalexame() != null) {
						localExame = candidato.getTableLocalexame().getDescLocal();
					}
					notaDesempate = candidato.getNumberDesempate();


					// Collects one HTML link per student record of the same individual, each
					// opening the situation page of that course and student in a new tab.
					List<String> alunosLinks = new ArrayList<>();
					String stageSituacaoID;
					// The target stage depends on the role: a teacher gets
					// "GestaoSituacaoDeAlunoDocentes", anyone else "GestaoSituacaoDeAluno"; the
					// links are built only if the user may access that stage.
					stageSituacaoID = getIsUserDocente().booleanValue() ? "GestaoSituacaoDeAlunoDocentes" : "GestaoSituacaoDeAluno";
					if (context.getSession().getUser().canAccess(Entity.STAGE, stageSituacaoID)) {
						for (Alunos aluno : Alunos.getDataSetInstance().query().equals(Alunos.FK().individuo().IDINDIVIDUO(), candidato.getIndividuoId().toString()).addJoin(Alunos.FK().cursos(), JoinType.NORMAL).asList()) {
							// Example: course 12 and student 345 give the parameters
							// "codecurso=12&codealuno=345" and the course name as the link text.
							alunosLinks.add("<a target=\"_blank\" href=\"" + TagLibUtils.getStageLinkWithParameters(stageSituacaoID, "codecurso="+aluno.getId().getCodeCurso()+"&codealuno="+aluno.getId().getCodeAluno()) + "\">" + aluno.getCursos().getNameCurso() + "</a>");
						}
						
						// The result is added only when there is at least one link, so the page
						// sees no "linksSituacaoAlunos" at all for a candidate who never became a
						// student.
						if(!alunosLinks.isEmpty()) {
							context.addStageResult("linksSituacaoAlunos", alunosLinks);
						}
					}
				}

				// Lista de cursos seleccionados
				if (listaCursosCandidatura == null) {

					listaCursosCandidatura = new ArrayList<Prioridade>();
					// Loads the candidate's course choices for the selected year with the
					// institution, course and edition data needed for display, through inner
					// joins, so a choice missing any of those rows is not listed.
					Query<Prioridade> query = alratro.getCSS().getPrioridadeDataSet().query();

					query.addFields(Prioridade.Fields.values());
					query.addField(Prioridade.FK().cursoInstituic().tableInstituic().CODEINSTITUIC());
					query.addField(Prioridade.FK().cursoInstituic().tableInstituic().DESCINSTITUIC());
					query.addField(Prioridade.FK().cursoInstituic().cursoCand().CODECURSO());
					query.addField(Prioridade.FK().cursoInstituic().cursoCand().NAMECURSO());
					query.addField(Prioridade.FK().cursoCandEdicao().NOME());
					query.addField(Prioridade.FK().cursoCandEdicao().NUMERO());
					query.addJoin(Prioridade.FK().cursoInstituic(), JoinType.NORMAL);
					query.addJoin(Prioridade.FK().cursoInstituic().cursoCand(), JoinType.NORMAL);
					query.addJoin(Prioridade.FK().cursoCandEdicao(), JoinType.NORMAL);
					// Courses whose CURSOUCI is "S" are left out of the list.
					query.addFilter(new Filter(Prioridade.FK().cursoInstituic().cursoCand().CURSOUCI(), FilterType.NOT_EQUALS, "S"));
					query.addFilter(new Filter(Prioridade.FK().id().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
					query.addFilter(new Filter(Prioridade.FK().id().CODECANDIDATO(), FilterType.EQUALS, filtrocandidato.toString()));
					// Ascending codeOrdem keeps the choices in the candidate's order of priority.
					query.sortBy("codeOrdem", SortMode.ASCENDING);

					for (Prioridade curso : query.asList()) {
						listaCursosCandidatura.add(curso);
					}
				}

			}
		}
	}

	/**
	 * Queries the candidate only on first use and caches it; expects filtroanolectivo and
	 * filtrocandidato to be set.
	 */
	public Candidatos getCandidato() throws DataSetException {

		if (candidato == null) {
			Query<Candidatos> queryCandidato = alratro.getCSS().getCandidatosDataSet().query();
			queryCandidato.addFilter(new Filter(Candidatos.FK().id().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
			queryCandidato.addFilter(new Filter(Candidatos.FK().id().CODECANDIDATO(), FilterType.EQUALS, filtrocandidato.toString()));
			// Inner joins on individual, application regime, situation and attendance regime mean
			// a candidate lacking any of these is not found; the other references use LEFT_OUTER
			// joins and may come back null.
			queryCandidato.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL);
			queryCandidato.addJoin(Candidatos.FK().tableInstProvByCdInstHabAnt(), JoinType.LEFT_OUTER_JOIN);
			queryCandidato.addJoin(Candidatos.FK().tableHabilitacoes(), JoinType.LEFT_OUTER_JOIN);
			queryCandidato.addJoin(Candidatos.FK().tableCursosProv(), JoinType.LEFT_OUTER_JOIN);
			queryCandidato.addJoin(Candidatos.FK().tableNaciona(), JoinType.LEFT_OUTER_JOIN);
			queryCandidato.addJoin(Candidatos.FK().tableRegCand(), JoinType.NORMAL);
			queryCandidato.addJoin(Candidatos.FK().tableAcesso(), JoinType.LEFT_OUTER_JOIN);
			queryCandidato.addJoin(Candidatos.FK().tableSituacao(), JoinType.NORMAL);
			queryCandidato.addJoin(Candidatos.FK().tableRegimeFreq(), JoinType.NORMAL);
			queryCandidato.addJoin(Candidatos.FK().tableLocalexame(), JoinType.LEFT_OUTER_JOIN);

			// Only the listed fields of the joined tables are fetched, enough for the descriptions
			// copied by execute and for getEmail.
			queryCandidato.addField(Candidatos.FK().individuo().IDINDIVIDUO());
			queryCandidato.addField(Candidatos.FK().individuo().NAMECOMPLETO());
			queryCandidato.addField(Candidatos.FK().individuo().EMAIL());
			queryCandidato.addField(Candidatos.FK().individuo().NUMBERCONTRIBUINTE());
			queryCandidato.addField(Candidatos.FK().tableInstProvByCdInstHabAnt().DESCINSTITUICAO());
			queryCandidato.addField(Candidatos.FK().tableHabilitacoes().DESCHABILITACAO());
			queryCandidato.addField(Candidatos.FK().tableCursosProv().DESCCURSO());
			queryCandidato.addField(Candidatos.FK().tableNaciona().DESCPAIS());
			queryCandidato.addField(Candidatos.FK().tableRegCand().DESCREGCAND());
			queryCandidato.addField(Candidatos.FK().tableAcesso().DESCACESSO());
			queryCandidato.addField(Candidatos.FK().tableSituacao().DESCSITUACAO());
			queryCandidato.addField(Candidatos.FK().tableRegimeFreq().DESCREGIME());
			queryCandidato.addField(Candidatos.FK().tableLocalexame().DESCLOCAL());

			candidato = (Candidatos) queryCandidato.singleValue();
		}

		return candidato;
	}

	/**
	 * Shares the static configCss across instances, so the configuration is fetched once rather
	 * than per request.
	 */
	public ConfigCss getConfigCSS() throws DataSetException {
		if (configCss == null) {
			configCss = ALRATROConfigs.getConfigCSS();
		}

		return configCss;
	}

	public CursoCand getCurso() {
		return curso;
	}

	public String getDescFiltroAnoLectivo() {
		return ALRATROStoredProcedures.getAnoLectivoDescription(filtroanolectivo);
	}

	/**
	 * Needs curso loaded by execute; e.g. name "Gestao" with code 12 gives "Gestao (12)".
	 */
	public String getDescFiltroCurso() throws DataSetException {
		return curso.getNameCurso() + " (" + curso.getCodeCurso().toString() + ")";
	}

	/**
	 * Queries the institution table on every call, with no caching.
	 */
	public String getDescFiltroInstituicao() throws DataSetException {
		return ((TableInstituic) alratro.getALRATRO().getTableInstituicDataSet().query().equals("codeInstituic", filtroinstituicao.toString()).singleValue()).getDescInstituic();
	}

	public String getDescSituacaoARepor() throws ConfigurationException {
		return CSSBOCommonActions.getInstance(alratro).getDescSituacaoARepor();
	}

	/**
	 * Returns the personal email when the individual has an allowed email, consent
	 * "individuoUsoMailPessoal" is given and the personal address is not blank; otherwise the
	 * institutional email when an allowed email exists and that address is not blank; otherwise
	 * null. The consent lookup runs before the allowed-email test.
	 */
	public String getEmail() throws DataSetException, ConfigurationException, RGPDException {
		if(this.candidato != null) {
			boolean givenConsent = RGPDManager.getInstance().hasGivenConsentToUserByBusinessID(StringUtils.toStringOrNull(this.candidato.getIndividuoId()), "individuoUsoMailPessoal");
			if(StringUtils.isNotBlank(ConsentsALRATRO.getAllowedEmailForIndividuo(this.candidato.getIndividuo())) && givenConsent && StringUtils.isNotBlank(getCandidato().getIndividuo().getEmail())) {
				return getCandidato().getIndividuo().getEmail();
			} else if(StringUtils.isNotBlank(ConsentsALRATRO.getAllowedEmailForIndividuo(this.candidato.getIndividuo())) && StringUtils.isNotBlank(getCandidato().getIndividuo().getEmailInst())) {
				return getCandidato().getIndividuo().getEmailInst();
			}
		}
		
		return null;
	}

	/**
	 * False when no course filter is set or the course is not found; true only when the course's
	 * cursoUci value is exactly "S".
	 */
	public boolean getIsCursoUci() {
		if (filtrocurso != null) {
			CursoCand curso = CursoCand.getInstance(filtrocurso);
			if (curso != null) {
				return "S".equals(curso.getCursoUci());
			}
		}

		return false;
	}

	/**
	 * Same checks as getIsCursoUci but reads the course's uci value instead of cursoUci.
	 */
	public boolean getIsUci() {
		if (filtrocurso != null) {
			CursoCand curso = CursoCand.getInstance(filtrocurso);
			if (curso != null) {
				return "S".equals(curso.getUci());
			}
		}

		return false;
	}

	public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	/**
	 * Asks CSSRules whether the current user may change data for this course and candidate, using
	 * the four filters, the candidate's application regime code and the user's staff code; it
	 * needs the filters set and the candidate loadable, and the AJAX actions reach it only through
	 * permitido.
	 */
	public Boolean getJuriPodeAlterarDados() throws HibernateException,
	        IdentityManagerException,
	        NetpaUserPreferencesException,
	        InternalFrameworkException,
	        DataSetException,
	        ALRATROException,
	        ConfigurationException,
	        RuleGroupException,
	        MissingContextException {
		return CSSRules.getInstance(alratro).getPodeAlterarDadosCurso(filtroanolectivo,
				filtroinstituicao.toString(),
				filtrocurso.toString(),
				getCandidato().getTableRegCand().getCodeRegCand().toString(),
				docente.getDocente().getCodeFuncionario().toString(),
				getIsUserDocente(),
				filtrocandidato.toString());
	}

	public List<Prioridade> getListaCursosCandidatura() throws NumberFormatException {
		return listaCursosCandidatura;
	}

	/**
	 * Example: getUtilizarNotasPorCurso "S" gives true; any other value, or no configuration at
	 * all, gives false; the result is cached in mediaPorCursos.
	 */
	public Boolean getMediaPorCursos() throws DataSetException {
		if (mediaPorCursos == null) {
			ConfigCss cfgcss = getConfigCSS();

			if (cfgcss == null) {
				mediaPorCursos = false;
			} else {
				mediaPorCursos = "S".equals(cfgcss.getUtilizarNotasPorCurso());
			}
		}

		return mediaPorCursos;
	}

	/**
	 * Each of these three permission getters passes the candidate's current situation code, the
	 * jury permission and the role to CSSBOCommonActions, so they change as soon as the situation
	 * changes.
	 */
	public Boolean getPodeMarcarComoAptoParaSeriacao() throws
	        DataSetException,
	        InternalFrameworkException,
	        ALRATROException,
	        RuleGroupException,
	        ConfigurationException,
	        NetpaUserPreferencesException,
	        MissingContextException,
	        IdentityManagerException {
		return CSSBOCommonActions.getInstance(alratro).getPodeMarcarCandidatoComoAptoParaSeriacao(getCandidato().getTableSituacao().getCodeSituacao().toString(),
				getJuriPodeAlterarDados(),
				getIsUserDocente());
	}

	public Boolean getPodeMarcarComoNaoAptoParaSeriacao() throws
	        DataSetException,
	        InternalFrameworkException,
	        ALRATROException,
	        RuleGroupException,
	        ConfigurationException,
	        NetpaUserPreferencesException,
	        MissingContextException,
	        IdentityManagerException {
		return CSSBOCommonActions.getInstance(alratro).getPodeMarcarCandidatoComoNaoAptoParaSeriacao(getCandidato().getTableSituacao().getCodeSituacao().toString(),
				getJuriPodeAlterarDados(),
				getIsUserDocente());
	}

	public Boolean getPodeReporSituacao() throws
	        DataSetException,
	        InternalFrameworkException,
	        ALRATROException,
	                RuleGroupException,
	        ConfigurationException,
	        NetpaUserPreferencesException,
	        MissingContextException,
	        IdentityManagerException {
		return CSSBOCommonActions.getInstance(alratro).getPodeReporSituacao(getCandidato().getTableSituacao().getCodeSituacao().toString(),
				getJuriPodeAlterarDados(),
				getIsUserDocente());
	}

	/**
	 * Builds a grid response over the individual's protocols, limited to the loaded candidate and,
	 * when set, the selected year; of the four REST action flags only the first is switched on.
	 */
	@OnAJAX("protocols")
	public IJSONResponse getProtocolos(IDIFContext context) throws
	        HibernateException,
	        ALRATROException,
	        ConfigurationException,
	        NetpaUserPreferencesException,
	        DataSetException {

		JSONResponseDataSetGrid<ProtocolosIndividuo> response = new JSONResponseDataSetGrid((IDataSet) ProtocolosIndividuo.getDataSetInstance());
		response.setHandleRESTActions(true, false, false, false);
		response.setFields(ProtocolosIndividuo.Fields.values());
		response.addField(ProtocolosIndividuo.FK().protocolo().ID(), JoinType.LEFT_OUTER_JOIN);
		response.addField(ProtocolosIndividuo.FK().protocolo().DESCRICAO());
		response.addField(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO());
		response.addField(ProtocolosIndividuo.FK().individuo().NOME());

		// Reuses the cached candidate when present, so the grid shows the same candidate the page
		// loaded.
		candidato = getCandidato();

		if (candidato.getId().getCodeCandidato() != null) {
			response.addFilter(new Filter("codeCandidato",
					FilterType.EQUALS, candidato.getId().getCodeCandidato().toString()));
		}

		if (filtroanolectivo != null) {
			response.addFilter(new Filter(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(),
					FilterType.EQUALS, filtroanolectivo));
		}

		// New protocol calculated field
		response.addCalculatedField("protocoloDesc", new NVL(
				ProtocolosIndividuo.FK().protocolo().DESCRICAO(), "descNovoProtocolo", ""));

		// Sorting
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "prioridade"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO()));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "datePedido"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateAceitacao"));

		// The calculated fields take the stage's own context session, not the context passed into
		// this method.
		response.addCalculatedField("documentoProtocoloCalc", new DocProtocoloCalcField(messages, this.context.getSession()));
		response.addCalculatedField("tipoDocCalcProtocolo", new DocTypeProtocolosCalc(messages, this.context.getSession()));
		// The document-type column is shown in the grid but left out of exports.
		response.getFieldsToExcludeFromExport().add("tipoDocCalcProtocolo");

		return response;
	}

	@OnAJAX("marcarComoAptoParaSeriacao")
	public String marcarComoAptoParaSeriacao() throws DataSetException {
		// The permission is computed from the candidate's current situation before the change, so
		// the same check the page uses to show the action guards it here.
		if (!permitido(this::getPodeMarcarComoAptoParaSeriacao)) {
			return "error";
		}

		// Year and candidate codes come from the cached candidate, not from request parameters.
		String cLetivo = getCandidato().getId().getCodeLectivo();
		String cCandidato = getCandidato().getId().getCodeCandidato().toString();

		// Passes situation code "1" for this action.
		CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(cLetivo, cCandidato, "1");

		return "success";
	}

	@OnAJAX("marcarComoNaoAptoParaSeriacao")
	public String marcarComoNaoAptoParaSeriacao() throws DataSetException {
		if (!permitido(this::getPodeMarcarComoNaoAptoParaSeriacao)) {
			return "error";
		}

		String cLetivo = getCandidato().getId().getCodeLectivo();
		String cCandidato = getCandidato().getId().getCodeCandidato().toString();

		// Passes situation code "3" for this action.
		CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(cLetivo, cCandidato, "3");

		return "success";
	}

	@OnAJAX("reporSituacao")
	public String reporSituacao() throws DataSetException, ConfigurationException {
		if (!permitido(this::getPodeReporSituacao)) {
			return "error";
		}

		String cLetivo = getCandidato().getId().getCodeLectivo();
		String cCandidato = getCandidato().getId().getCodeCandidato().toString();
		// The target situation is read from CSSConfiguration at call time instead of being fixed
		// in code.
		CSSBOCommonActions.getInstance(alratro).mudarSituacaoCandidato(cLetivo, cCandidato, CSSConfiguration.getInstance().getSituacaoARepor());

		return "success";
	}

	/**
	 * Lets the permission getters, which declare checked exceptions, be passed to permitido as
	 * method references.
	 */
	private interface Permissao {
		Boolean get() throws Exception;
	}

	// An action runs only where the permission that the page shows for it allows it.
	private static boolean permitido(Permissao permissao) {
		try {
			return Boolean.TRUE.equals(permissao.get());
		} catch (Exception e) {
			return false;
		}
	}

}
