/*
 * Backs a back-office page that lists one candidate's documents in an AJAX grid and lets staff
 * mark each document accepted or valid and edit its notes and observations. Session-scoped filters
 * for academic year, candidate, course and institution drive both the grid query and the edit
 * actions. The grid request copies the current candidate into filtrocandidatoaux, so a later edit
 * request without a candidate parameter still targets that candidate. Each edit action loads the
 * matching DocCand rows, sets one field on each, and updates them inside a transaction it opens
 * only when none is active. Grid columns and the actions column vary with whether the user is a
 * teacher and with CSS rules on jury edits.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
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
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.IJSONResponseGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccoesDocumentosCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.DocDownloadCalc;
import pt.bratevex.alratro.entities.css.bo.calcfields.DocTypeCalc;
import pt.bratevex.alratro.entities.css.candidatura.DocumentDescrCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.DocCandId;
import pt.bratevex.alratro.model.data.css.DocCurso;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Documentos candidato", service="boservice")
@View(target="cssnet/bo/DocumentosCandidato.jsp")
public class DocumentosCandidato {

	/**
	 * Static, so a loaded configuration is shared by every instance of this stage and is never
	 * reloaded; getConfigCSS fills it lazily.
	 */
	static ConfigCss			configCss	= null;

	@Context
	protected IDIFContext		context;

	@InjectDocente
	protected DocenteUser		docente;

	@Parameter(scope=ParameterScope.SESSION)
	protected String			filtroanolectivo;

	@Parameter(scope=ParameterScope.SESSION)
	protected Long				filtrocandidato;
	
	/**
	 * Fallback candidate for the edit actions, set by getDocumentosCandidato whenever
	 * filtrocandidato is non-null.
	 */
	@Parameter(scope=ParameterScope.SESSION)
	protected Long				filtrocandidatoaux;

	@Parameter(scope=ParameterScope.SESSION)
	protected Long				filtrocurso;

	@Parameter(scope=ParameterScope.SESSION)
	protected Long				filtroinstituicao;

	@InjectMessages
	Map<String, String>			messages;

	@InjectALRATRO
	ISIGESInstance				alratro;

	/**
	 * Cache filled by getCandidato; it stays null while filtrocandidato is null, and in that case
	 * the query is not run.
	 */
	private Candidatos			candidato;
	private CursoCand			curso;
	private Boolean				juriPodeAlterarDados	= true;

	/**
	 * Null until getMediaPorCursos first runs, after which the computed flag is reused for this
	 * instance.
	 */
	private Boolean				mediaPorCursos;
	
	/**
	 * Sets the accepted flag from the accao request parameter on one document, or on every
	 * document of the candidate in the year when codDocumento is absent.
	 */
	@OnAJAX("aceitarDoc")
	public String accaoAceitarDoc() throws DataSetException{
		// Joins an outer transaction if one is active, so the commit below happens only for a
		// transaction this method began itself.
		boolean wasInTransaction = this.alratro.getSession().getTransaction() != null && this.alratro.getSession().getTransaction().isActive();
		
		if (!wasInTransaction)
			this.alratro.getSession().beginTransaction();
		
		// Precondition: the request must carry filtroanolectivo, because it is converted with
		// toString and no null check.
		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		Long codeCandidato = null;
		// A candidate sent in the request wins over the one remembered from the last grid load;
		// one of the two must be non-null for the filter below.
		if(context.getRequest().getParameter("filtrocandidato")!=null){
			codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());
		}
		else{
			codeCandidato = filtrocandidatoaux;
		}
		Long codeDocumento = null;
		String accao = null;
		if(context.getRequest().getParameter("codDocumento")!=null){
			codeDocumento = Long.parseLong(context.getRequest().getParameter("codDocumento").toString());
		}
		if(context.getRequest().getParameter("accao")!=null){
			accao = context.getRequest().getParameter("accao").toString();
		}
		
		Query<DocCand> query = this.alratro.getCSS().getDocCandDataSet().query();
		
		query.addFilter(new Filter( DocCand.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLectivo ));
		query.addFilter(new Filter( DocCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato.toString() ));
		// With no codDocumento the update is not narrowed: for a candidate with documents 3 and 7
		// in the year, both rows get the same accao value.
		if(codeDocumento!=null){
			query.addFilter(new Filter( DocCand.FK().id().CODEDOCUMENTO(), FilterType.EQUALS, codeDocumento.toString() ));
		}
		
		for ( DocCand registo : query.asList() ) {
			// Rebuilds the four-part composite key (year, candidate, contingent, document) and
			// reloads the entity through the data set before changing it.
			DocCandId candId = new DocCandId(registo.getId().getCodeLectivo(), registo.getId().getCodeCandidato(),registo.getId().getCodeContigente(),registo.getId().getCodeDocumento());
			DocCand docCand = this.alratro.getCSS().getDocCandDataSet().get(candId);
			// When the request has no accao parameter, accao stays null and null is written to the
			// flag.
			docCand.setAceite(accao);
			this.alratro.getCSS().getDocCandDataSet().update(docCand);
		}
		
		
		// A DataSetException thrown by an update propagates before this point, so nothing is
		// committed for that request.
		if (!wasInTransaction)
			this.alratro.getSession().getTransaction().commit();
		
		// Returned as the body of the AJAX response.
		return "success";
	}
	/**
	 * Same selection and transaction handling as accaoAceitarDoc, but stores the notasDocumento
	 * parameter in the nota field.
	 */
	@OnAJAX("editarNotasDoc")
	public String accaoEditarNotasDoc() throws DataSetException{
		boolean wasInTransaction = this.alratro.getSession().getTransaction() != null && this.alratro.getSession().getTransaction().isActive();
		
		if (!wasInTransaction)
			this.alratro.getSession().beginTransaction();
		
		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		Long codeCandidato = null;
		if(context.getRequest().getParameter("filtrocandidato")!=null){
			codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());
		}
		else{
			codeCandidato = filtrocandidatoaux;
		}
		Long codeDocumento = null;
		String notas = null;
		if(context.getRequest().getParameter("codDocumento")!=null){
			codeDocumento = Long.parseLong(context.getRequest().getParameter("codDocumento").toString());
		}
		// An absent notasDocumento leaves notas null, and null is then written to every selected
		// row.
		if(context.getRequest().getParameter("notasDocumento")!=null){
			notas = context.getRequest().getParameter("notasDocumento").toString();
		}
		
		Query<DocCand> query = this.alratro.getCSS().getDocCandDataSet().query();
		
		query.addFilter(new Filter( DocCand.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLectivo ));
		query.addFilter(new Filter( DocCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato.toString() ));
		if(codeDocumento!=null){
			query.addFilter(new Filter( DocCand.FK().id().CODEDOCUMENTO(), FilterType.EQUALS, codeDocumento.toString() ));
		}
		
		for ( DocCand registo : query.asList() ) {
			DocCandId candId = new DocCandId(registo.getId().getCodeLectivo(), registo.getId().getCodeCandidato(),registo.getId().getCodeContigente(),registo.getId().getCodeDocumento());
			DocCand docCand = this.alratro.getCSS().getDocCandDataSet().get(candId);
			docCand.setNota(notas);
			this.alratro.getCSS().getDocCandDataSet().update(docCand);
		}
		
		
		if (!wasInTransaction)
			this.alratro.getSession().getTransaction().commit();
		
		return "success";
	}
	/**
	 * Same flow as accaoEditarNotasDoc, writing the obsDocumento parameter into observacoes; an
	 * absent parameter writes null.
	 */
	@OnAJAX("editarObsDoc")
	public String accaoEditarObsDoc() throws DataSetException{
		boolean wasInTransaction = this.alratro.getSession().getTransaction() != null && this.alratro.getSession().getTransaction().isActive();
		
		if (!wasInTransaction)
			this.alratro.getSession().beginTransaction();
		
		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		Long codeCandidato = null;
		if(context.getRequest().getParameter("filtrocandidato")!=null){
			codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());
		}
		else{
			codeCandidato = filtrocandidatoaux;
		}
		Long codeDocumento = null;
		String observacoes = null;
		if(context.getRequest().getParameter("codDocumento")!=null){
			codeDocumento = Long.parseLong(context.getRequest().getParameter("codDocumento").toString());
		}
		if(context.getRequest().getParameter("obsDocumento")!=null){
			observacoes = context.getRequest().getParameter("obsDocumento").toString();
		}
		
		Query<DocCand> query = this.alratro.getCSS().getDocCandDataSet().query();
		
		query.addFilter(new Filter( DocCand.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLectivo ));
		query.addFilter(new Filter( DocCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato.toString() ));
		if(codeDocumento!=null){
			query.addFilter(new Filter( DocCand.FK().id().CODEDOCUMENTO(), FilterType.EQUALS, codeDocumento.toString() ));
		}
		
		for ( DocCand registo : query.asList() ) {
			DocCandId candId = new DocCandId(registo.getId().getCodeLectivo(), registo.getId().getCodeCandidato(),registo.getId().getCodeContigente(),registo.getId().getCodeDocumento());
			DocCand docCand = this.alratro.getCSS().getDocCandDataSet().get(candId);
			docCand.setObservacoes(observacoes);
			this.alratro.getCSS().getDocCandDataSet().update(docCand);
		}
		
		
		if (!wasInTransaction)
			this.alratro.getSession().getTransaction().commit();
		
		return "success";
	}
	/**
	 * Reads the same accao parameter as accaoAceitarDoc but writes it to the valid flag; the AJAX
	 * event name alone decides which flag changes.
	 */
	@OnAJAX("validarDoc")
	public String accaoValidarDoc() throws DataSetException{
		boolean wasInTransaction = this.alratro.getSession().getTransaction() != null && this.alratro.getSession().getTransaction().isActive();
		
		if (!wasInTransaction)
			this.alratro.getSession().beginTransaction();
		
		String anoLectivo = context.getRequest().getParameter("filtroanolectivo").toString();
		Long codeCandidato = null;
		if(context.getRequest().getParameter("filtrocandidato")!=null){
			codeCandidato = Long.parseLong(context.getRequest().getParameter("filtrocandidato").toString());
		}
		else{
			codeCandidato = filtrocandidatoaux;
		}
		Long codeDocumento = null;
		String accao = null;
		if(context.getRequest().getParameter("codDocumento")!=null){
			codeDocumento = Long.parseLong(context.getRequest().getParameter("codDocumento").toString());
		}
		if(context.getRequest().getParameter("accao")!=null){
			accao = context.getRequest().getParameter("accao").toString();
		}
		
		Query<DocCand> query = this.alratro.getCSS().getDocCandDataSet().query();
		
		query.addFilter(new Filter( DocCand.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLectivo ));
		query.addFilter(new Filter( DocCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato.toString() ));
		if(codeDocumento!=null){
			query.addFilter(new Filter( DocCand.FK().id().CODEDOCUMENTO(), FilterType.EQUALS, codeDocumento.toString() ));
		}
		
		for ( DocCand registo : query.asList() ) {
			DocCandId candId = new DocCandId(registo.getId().getCodeLectivo(), registo.getId().getCodeCandidato(),registo.getId().getCodeContigente(),registo.getId().getCodeDocumento());
			DocCand docCand = this.alratro.getCSS().getDocCandDataSet().get(candId);
			docCand.setValido(accao);
			this.alratro.getCSS().getDocCandDataSet().update(docCand);
		}
		
		
		if (!wasInTransaction)
			this.alratro.getSession().getTransaction().commit();
		
		return "success";
	}
	/**
	 * Access check only for logged-in sessions; a session that is not logged in passes through
	 * without a redirect.
	 */
	@Execute
	protected void execute() throws IdentityManagerException, DataSetException, HibernateException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		if (context.getSession().isLogged()) {
			Boolean validAccess = true;
			// A user who is neither teacher nor staff is sent to the bohome stage and the method
			// stops there.
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente() && !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
				validAccess = false;
				context.redirectTo("bohome");
				return;
			}

		}
	}

	/**
	 * Loads the candidate once per instance by academic year and candidate code, with related
	 * descriptive data, and returns the cached value on later calls.
	 */
	public Candidatos getCandidato() throws DataSetException {
		if (candidato == null) {
			if (filtrocandidato != null) {
				Query<Candidatos> queryCandidato = alratro.getCSS().getCandidatosDataSet().query();
				queryCandidato.addFilter(new Filter(Candidatos.FK().id().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
				queryCandidato.addFilter(new Filter(Candidatos.FK().id().CODECANDIDATO(), FilterType.EQUALS, filtrocandidato.toString()));
				// NORMAL joins (individuo, tableRegCand, tableSituacao, tableRegimeFreq) require
				// the related row to exist; the LEFT_OUTER joins keep candidates whose optional
				// references are empty.
				queryCandidato.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL);
				queryCandidato.addJoin(Candidatos.FK().tableInstProvByCdInstHabAnt(), JoinType.LEFT_OUTER_JOIN);
				queryCandidato.addJoin(Candidatos.FK().tableHabilitacoes(), JoinType.LEFT_OUTER_JOIN);
				queryCandidato.addJoin(Candidatos.FK().tableCursosProv(), JoinType.LEFT_OUTER_JOIN);
				queryCandidato.addJoin(Candidatos.FK().tableNaciona(), JoinType.LEFT_OUTER_JOIN);
				// Because this join is required, a returned candidate has a registration row,
				// which getJuriPodeAlterarDados dereferences without a null check.
				queryCandidato.addJoin(Candidatos.FK().tableRegCand(), JoinType.NORMAL);
				queryCandidato.addJoin(Candidatos.FK().tableAcesso(), JoinType.LEFT_OUTER_JOIN);
				queryCandidato.addJoin(Candidatos.FK().tableSituacao(), JoinType.NORMAL);
				queryCandidato.addJoin(Candidatos.FK().tableRegimeFreq(), JoinType.NORMAL);
				queryCandidato.addJoin(Candidatos.FK().tableLocalexame(), JoinType.LEFT_OUTER_JOIN);
				
				// Columns requested from the joined tables, giving the view the candidate's
				// person, origin, qualification and status descriptions.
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
				// singleValue expects at most one row for the year and candidate pair.
				candidato = queryCandidato.singleValue();
			}
		}

		return candidato;
	}

	/**
	 * If ALRATROConfigs returns null, the cache stays null and the lookup is retried on the next
	 * call.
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

	/**
	 * Builds the document grid for the selected year and candidate, narrows it for teachers, and
	 * adds display, download and action columns.
	 */
	@OnAJAX("documentos")
	public IJSONResponseGrid getDocumentosCandidato() throws HibernateException, ALRATROException, DataSetException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ConfigurationException, MissingContextException, RuleGroupException {
		// Mixes FK paths into the joined document tables with plain DocCand property names; the
		// plain names are the ones Decode and the sorts use below.
		String[] fields = { DocCand.FK().id().CODEDOCUMENTO(), "idDocumento", DocCand.FK().docEntregar().OBRIGATORIO(), DocCand.FK().docEntregar().tableDocCand().DESCDOCUMENTO(), DocCand.FK().docEntregar().tableDocCand().DESCRITIVO(), "entregue", "aceite",
				"valido", "observacoes", "nota" };

		JSONResponseDataSetGrid<DocCand> response = new JSONResponseDataSetGrid<DocCand>((IDataSet<DocCand>) alratro.getCSS().getDocCandDataSet(), fields);
		response.setDistinct(true);
		response.addJoin(DocCand.FK().docEntregar(), JoinType.NORMAL);
		response.addJoin(DocCand.FK().docEntregar().tableDocCand(), JoinType.NORMAL);

		response.addFilter(new Filter(DocCand.FK().id().CODELECTIVO(), FilterType.EQUALS, filtroanolectivo));
		
		// With no candidate selected the filter becomes CODECANDIDATO = "-1", so the grid is empty
		// instead of listing every candidate of the year.
		response.addFilter(new Filter(DocCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, StringUtils.nvl(StringUtils.toStringOrNull(filtrocandidato), "-1")));

		// Keeps the last selected candidate for the AJAX actions that don't receive it
		if (filtrocandidato != null) {
			filtrocandidatoaux = filtrocandidato;
		}

		// Teacher users see only documents flagged DISPJURI = "S", optionally further restricted
		// to the documents configured for the course.
		if (getIsUserDocente()) {
			// Teachers only see documents available to the jury and, when defined, those of the course
			response.addFilter(new Filter(DocCand.FK().docEntregar().tableDocCand().DISPJURI(), FilterType.EQUALS, "S"));
			
			// All three of year, course and institution must be set for the course restriction;
			// otherwise only the jury filter applies.
			if (filtroanolectivo != null && filtrocurso!=null && filtroinstituicao!=null) {
				List<DocCurso> listaDocCurso = alratro.getCSS().getDocCursoDataSet().query()
						.equals(DocCurso.FK().cursoInstituic().id().CODECURSO(), filtrocurso.toString())
						.equals(DocCurso.FK().cursoInstituic().id().CODEINSTITUIC(), filtroinstituicao.toString())
						.equals(DocCurso.FK().tableLectivo().CODELECTIVO(), filtroanolectivo)
						.asList();
				// An empty course list adds no IN filter, so the teacher then sees every
				// jury-visible document.
				if (!listaDocCurso.isEmpty()) {
					ArrayList<String> listaDoc = new ArrayList<String>();
					for (DocCurso docCurso : listaDocCurso) {
						listaDoc.add(docCurso.getCodeDocumento().toString());
					}
					// Document codes 3 and 7 become the IN value "3,7".
					response.addFilter(new Filter(DocCand.FK().docEntregar().id().CODEDOCUMENTO(), FilterType.IN, CollectionUtils.listToCommaSeparatedString(listaDoc)));
				}
			}

		}

		// Descending on entregue puts "S" (delivered) rows before "N" rows; the description sort
		// orders documents within each group.
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "entregue"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, DocCand.FK().docEntregar().tableDocCand().DESCDOCUMENTO()));

		response.addCalculatedField("descDocumentoCalc", new DocumentDescrCalc(context));
		// Decode maps "S" to the localized "sim" message and "N" to "nao", so the flag columns
		// display localized text.
		response.addCalculatedField("obrigatorioCalc", new Decode(DocCand.FK().docEntregar().OBRIGATORIO(), "S," + messages.get("sim") + ",N," + messages.get("nao")));
		response.addCalculatedField("entregueCalc", new Decode("entregue", "S," + messages.get("sim") + ",N," + messages.get("nao")));
		response.addCalculatedField("aceiteCalc", new Decode("aceite", "S," + messages.get("sim") + ",N," + messages.get("nao")));
		response.addCalculatedField("validoCalc", new Decode("valido", "S," + messages.get("sim") + ",N," + messages.get("nao")));

		response.addCalculatedField("documentoCalc", new DocDownloadCalc(messages, context.getSession()));
		// The jury permission and teacher status are computed for every grid request and passed to
		// the actions column.
		response.addCalculatedField("accoesCalc", new AccoesDocumentosCalc(messages, alratro, getJuriPodeAlterarDados(), getIsUserDocente()));

		response.addCalculatedField("tipoDocCalc", new DocTypeCalc(messages, context.getSession()));

		// The actions and document-type columns are left out of exports.
		response.getFieldsToExcludeFromExport().add("accoesCalc");
		response.getFieldsToExcludeFromExport().add("tipoDocCalc");
		
		return response;
	}

	/**
	 * Reads the teacher flag from the user preferences on every call; nothing is cached here.
	 */
	public Boolean getIsUserDocente() throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException {
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	/**
	 * Asks CSSRules whether the current user may change data, passing null for any missing course
	 * or institution filter and for the registration when no candidate is loaded.
	 */
	public Boolean getJuriPodeAlterarDados() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException, ALRATROException, ConfigurationException, RuleGroupException, MissingContextException {
		String regCandidatura = null;

		if (getCandidato() != null) {
			// getCandidato is called twice, but the second call returns the cached instance when a
			// candidate was found.
			regCandidatura = getCandidato().getTableRegCand().getCodeRegCand().toString();
		}

		// Precondition: the injected docente must expose a funcionario code, which is converted
		// with toString.
		return CSSRules.getInstance(alratro).getPodeAlterarDadosCurso(filtroanolectivo, filtroinstituicao != null ? filtroinstituicao.toString() : null, filtrocurso != null ? filtrocurso.toString() : null, regCandidatura, docente.getDocente().getCodeFuncionario().toString(), getIsUserDocente(),StringUtils.toStringOrNull(filtrocandidato));
	}

	/**
	 * True only when the CSS configuration exists and its per-course grades setting equals "S"; a
	 * missing configuration, null, or any other value yields false.
	 */
	public Boolean getMediaPorCursos() throws DataSetException {
		if (mediaPorCursos == null) {
			ConfigCss cfgcss = getConfigCSS();

			if (cfgcss == null) {
				mediaPorCursos = false;
			}
			else {
				mediaPorCursos = "S".equals(cfgcss.getUtilizarNotasPorCurso());
			}
		}

		return mediaPorCursos;
	}
}
