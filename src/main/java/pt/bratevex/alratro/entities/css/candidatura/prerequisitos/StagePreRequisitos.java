/*
 * Backs the prerequisites page of a candidate's application for one course, given by the codeCurso
 * parameter. The framework injects the candidate, context, messages and data instance, and init
 * fills two code-to-message maps. The page then reads getters that query the data layer lazily.
 * Several getters cache results in fields that others depend on: getItemsCC sets itemCC,
 * getTemReferenciaItem reads itemCC and sets refItemCC, and the payment-date and entity getters
 * read refItemCC, so they must be called in that order. getPreRequisitos answers the AJAX grid
 * request with the candidate's prerequisites and groups.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.PreRequisitosConstants.EstadoCandidaturaCurso;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.PreRequisitosConstants.SituacaoDividaCurso;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields.EstadoCalcField;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields.GrupoCalcField;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields.PonderacaoCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.AssocPreReqGrupo;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.PrioridadeId;
import pt.bratevex.alratro.model.data.css.TableEmolCand;
import pt.bratevex.alratro.model.data.cxa.Itemscc;
import pt.bratevex.alratro.model.data.cxa.ReferenciaItemscc;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.storedprocs.css.CSSStoredProcedures;
import pt.bratevex.alratro.model.storedprocs.cxa.CXAStoredProcedures;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Pré-Requisitos", id = "stage_pre_requisitos", service = "candidaturaservice")
@View(target = "cssnet/stage_pre_requisitos.jsp")
public class StagePreRequisitos {

	/**
	 * Maps a call code, as text, to its label. ChamadaCalc looks labels up with
	 * codeChamada.toString(), so code 2 gives "Chamada 2", and a code other than 1, 2 or 3 gives
	 * null.
	 */
	public static HashMap<String, String>	CHAMADAS_DESCRIPTIONS	= new HashMap<String, String>();

	static {
		CHAMADAS_DESCRIPTIONS.put("1", "Chamada 1");
		CHAMADAS_DESCRIPTIONS.put("2", "Chamada 2");
		CHAMADAS_DESCRIPTIONS.put("3", "Chamada 3");
	}

	/**
	 * Both maps stay null unless init ran with a non-null codeCurso. Each maps an enum name such
	 * as "A" to the message text for that code.
	 */
	public Map<String, String>				situacaoCandidatura		= null;
	public Map<String, String>				situacaoFinanceira		= null;
	@InjectCandidato
	protected CandidatoUser					candidato;
	@Parameter
	protected Long							codeCurso;
	@Context
	protected IDIFContext					context;
	protected Itemscc						itemCC					= null;
	@InjectMessages
	protected Map<String, String>			messages;

	/**
	 * Cache for getExistemPagamentosCurso, where null means not yet fetched. getMostrarEmolumento
	 * reads it directly, so it returns false until that getter has run.
	 */
	protected String						pagamentoCursoResult	= null;
	/**
	 * Set only by getTemReferenciaItem when a reference is found. getDataInicioPagamento,
	 * getDataFimPagamento and getEntidade dereference it, so they need that call to have returned
	 * true first.
	 */
	protected ReferenciaItemscc				refItemCC				= null;
	@Parameter
	protected Long							temas;

	@InjectParameterErrors
	ParameterErrors							errors;

	@InjectALRATRO
	ISIGESInstance							alratro;

	/**
	 * Delegates on every call without caching, using the injected context and candidate.
	 */
	public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {

		return CandidaturaBusiness.getCandidaturaSession(context, candidato);
	}

	public Long getCodeCurso() {

		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {

		this.codeCurso = codeCurso;
	}

	public String getDataFimPagamento() {

		return DateUtils.simpleDateToString(refItemCC.getReferencias().getDateLimPag());
	}

	public String getDataInicioPagamento() {

		return DateUtils.simpleDateToString(refItemCC.getReferencias().getDateIniPag());
	}

	/**
	 * Maps a stored code to its message text, testing the codes in a fixed order. Because both
	 * enums have a constant N, the value "N" matches EstadoCandidaturaCurso.N first and so yields
	 * the ESTADO_NAO_ACEITE message, never DIVIDA_NAO_EXIXTEM. Null or any other value falls
	 * through to an empty string.
	 */
	public String getDecode(String value) {

		if (EstadoCandidaturaCurso.A.name().equals(value)) {
			return messages.get(EstadoCandidaturaCurso.A.toString());
		} else if (EstadoCandidaturaCurso.N.name().equals(value)) {
			return messages.get(EstadoCandidaturaCurso.N.toString());
		} else if (SituacaoDividaCurso.D.name().equals(value)) {
			return messages.get(SituacaoDividaCurso.D.toString());
		} else if (SituacaoDividaCurso.P.name().equals(value)) {
			return messages.get(SituacaoDividaCurso.P.toString());
		} else if (SituacaoDividaCurso.N.name().equals(value)) {
			return messages.get(SituacaoDividaCurso.N.toString());
		}

		return "";
	}

	/**
	 * Looks up the entity number of the financial institution behind refItemCC through a stored
	 * procedure. It opens a transaction only if none is active, and it commits or rolls back only
	 * the one it opened, so a caller's outer transaction is left untouched. Any exception,
	 * including one from a null refItemCC, is printed and the method returns null.
	 */
	public String getEntidade() {

		Session session = alratro.getSession();
		Boolean wasActive = session.getTransaction().isActive();
		String result = null;

		if (!wasActive) {
			session.beginTransaction();
		}

		try {
			result = CXAStoredProcedures.getCXANumberEntidade(session, refItemCC.getReferencias().getIfinanceira().getIdIfinanceira());
			if (!wasActive) {
				session.getTransaction().commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!wasActive) {
				session.getTransaction().rollback();
			}
		}

		return result;
	}

	/**
	 * Returns the cached answer when present. Otherwise it calls the stored procedure with the
	 * candidate's lectivo code, candidate code and codeCurso, following the same
	 * begin-only-if-inactive transaction rule as getEntidade.
	 */
	public String getExistemPagamentosCurso() {

		if (pagamentoCursoResult != null) {
			return pagamentoCursoResult;
		}

		Session session = alratro.getSession();
		String resultado = "";
		boolean wasActive = session.getTransaction().isActive();

		if (!wasActive) {
			session.beginTransaction();
		}

		try {
			resultado = CSSStoredProcedures.existemPagamentosCurso(alratro.getSession(), candidato.getCandidato().getId().getCodeLectivo(),
					candidato.getCandidato().getId().getCodeCandidato(), codeCurso);
			if (!wasActive) {
				session.getTransaction().commit();
			}
		} catch (Exception e) {
			if (!wasActive) {
				session.getTransaction().rollback();
			}
		}

		// The result is cached even when the call failed and resultado kept its empty default, so
		// a later call returns "" without querying again.
		pagamentoCursoResult = resultado;

		return resultado;
	}

	public Itemscc getItemCC() {

		return itemCC;
	}

	public void setItemCC(Itemscc itemCC) {

		this.itemCC = itemCC;
	}

	/**
	 * Returns itemCC if it is already loaded. Otherwise it queries the candidate's current-account
	 * items for codeCurso and keeps the first as itemCC. An empty list or an exception leaves
	 * itemCC null and returns null, so the next call queries again.
	 */
	public Itemscc getItemsCC() throws HibernateException, ALRATROException {

		if (itemCC != null) {
			return itemCC;
		}

		Itemscc itemsCC = null;
		Session session = alratro.getSession();
		Boolean wasActive = session.getTransaction().isActive();

		if (!wasActive) {
			session.beginTransaction();
		}

		try {
			List<Itemscc> lstItemsCC = CXARules.getInstance(alratro).getItemsCCCandidato(
					candidato.getCandidato().getId().getCodeCandidato(), candidato.getCandidato().getId().getCodeLectivo(), codeCurso);

			if (!lstItemsCC.isEmpty()) {
				itemsCC = lstItemsCC.get(0);
				itemCC = itemsCC;
			}

			if (!wasActive) {
				session.getTransaction().commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!wasActive) {
				session.getTransaction().rollback();
			}
		}

		return itemsCC;
	}

	/**
	 * True only when getExistemPagamentosCurso has cached the code "D"; any other cached value, or
	 * none, gives false.
	 */
	public Boolean getMostrarEmolumento() {

		return SituacaoDividaCurso.D.name().equals(pagamentoCursoResult);
	}

	/**
	 * Builds the grid response for the AJAX request named preRequisitos. It uses the context
	 * passed in, not the injected field, to find the candidature session.
	 */
	@OnAJAX("preRequisitos")
	public IJSONResponse getPreRequisitos(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException {
		
		// Property paths requested for each AssocPreReqGrupo row. estadoCalc and chamadaCalc are
		// filled by the calculated fields registered below.
		String[] fields = {"tablePreRequisitos.codePreReq", "tablePreRequisitos.descPreReq", 
						   "tablePreRequisitos.preReqCands.nota", "tablePreRequisitos.preReqCands.tableStatusPr.descStatusPr", 
						   "tableGrupoPr.descGrupoPr", "estadoCalc", "tablePreRequisitos.preReqCands.tableTemas.descTema", 
						   "tablePreRequisitos.preReqCands.periodoChamada.id.codeChamada", "chamadaCalc", "notaCalc" };

		JSONResponseDataSetGrid<AssocPreReqGrupo> response = new JSONResponseDataSetGrid<AssocPreReqGrupo>(alratro.getCSS().getAssocPreReqGrupoDataSet(), fields);

		CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		// Both the prerequisite candidates and the group candidates are restricted to the
		// session's candidate, keyed by lectivo code and candidate code.
		response.addFilter(new Filter("tablePreRequisitos.preReqCands.candidatos.id.codeLectivo", FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeLectivo()));
		response.addFilter(new Filter("tablePreRequisitos.preReqCands.candidatos.id.codeCandidato", FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeCandidato().toString()));
		response.addFilter(new Filter("tableGrupoPr.gruposCands.candidatos.id.codeLectivo", FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeLectivo()));
		response.addFilter(new Filter("tableGrupoPr.gruposCands.candidatos.id.codeCandidato", FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeCandidato().toString()));
		// Left outer joins keep prerequisites that have no candidate status, theme or call period.
		response.addJoin("tablePreRequisitos.preReqCands", JoinType.LEFT_OUTER_JOIN);
		response.addJoin("tablePreRequisitos.preReqCands.tableStatusPr", JoinType.LEFT_OUTER_JOIN);
		response.addJoin("tablePreRequisitos.preReqCands.tableTemas", JoinType.LEFT_OUTER_JOIN);
		response.addJoin("tablePreRequisitos.preReqCands.periodoChamada", JoinType.LEFT_OUTER_JOIN);
		
		// Without codeCurso, the groups of every course are returned; with it, only the groups
		// associated with that course.
		if (codeCurso != null) {
			response.addJoin("tableGrupoPr.assocGrupoCursos", JoinType.LEFT_OUTER_JOIN);
			response.addFilter(new Filter("tableGrupoPr.assocGrupoCursos.id.codeCurso", FilterType.EQUALS, codeCurso.toString()));
		}
		
		// Each calculated field is attached under its id. GrupoCalcField receives the candidature
		// and the data instance.
		response.addCalculatedField("ponderacaoCalc", new PonderacaoCalcField());
		response.addCalculatedField("estadoCalc", new EstadoCalcField());
		response.addCalculatedField("chamadaCalc", new ChamadaCalc());
		response.addCalculatedField("grupoCalc", new GrupoCalcField(candidatura, alratro));

		return response;
	}

	/**
	 * Loads the priority row keyed by the candidate's lectivo code, candidate code, codeCurso and
	 * the session institution's code. It then touches each emolument's description and currency
	 * inside the transaction. Any exception rolls back a transaction this method opened and is
	 * swallowed. The method then returns whatever prioridade held at that point, which is null
	 * when the query itself failed.
	 */
	public Prioridade getPrioridade() {

		Session session = alratro.getSession();
		Prioridade prioridade = null;
		boolean wasActive = session.getTransaction().isActive();

		if (!wasActive) {
			session.beginTransaction();
		}

		try {
			PrioridadeId prioridadeId = new PrioridadeId(candidato.getCandidato().getId().getCodeLectivo(), candidato
					.getCandidato().getId().getCodeCandidato(), codeCurso, getCandidaturaSession().getInstituicao()
					.getCodeInstituic());
			prioridade = alratro.getCSS().getPrioridadeDataSet().query().equals(Prioridade.FK().id().CODELECTIVO(), prioridadeId.getCodeLectivo())
					.equals(Prioridade.FK().id().CODECANDIDATO(), prioridadeId.getCodeCandidato()).equals(Prioridade.FK().id().CODECURSO(), prioridadeId.getCodeCurso())
					.equals(Prioridade.FK().id().CODEINSTITUIC(), prioridadeId.getCodeInstituic()).singleValue();
			Iterator<TableEmolCand> emolIteractor = prioridade.getCursoInstituic().getCursoCand().getTableEmolCands().iterator();

			// Load the lazy emolument associations while the transaction is still open
			while (emolIteractor.hasNext()) {
				TableEmolCand emol = emolIteractor.next();

				emol.getTableEmolume().getDescEmolume();
				emol.getTableMoedas().getDescMoeda();
			}

			if (!wasActive) {
				session.getTransaction().commit();
			}
		} catch (Exception e) {
			if (!wasActive) {
				session.getTransaction().rollback();
			}
		}

		return prioridade;
	}

	public ReferenciaItemscc getRefItemCC() {

		return refItemCC;
	}

	public void setRefItemCC(ReferenciaItemscc refItemCC) {

		this.refItemCC = refItemCC;
	}

	public Map<String, String> getSituacaoCandidatura() {

		return situacaoCandidatura;
	}

	public void setSituacaoCandidatura(Map<String, String> situacaoCandidatura) {

		this.situacaoCandidatura = situacaoCandidatura;
	}

	public Map<String, String> getSituacaoFinanceira() {

		return situacaoFinanceira;
	}

	public void setSituacaoFinanceira(Map<String, String> situacaoFinanceira) {

		this.situacaoFinanceira = situacaoFinanceira;
	}

	/**
	 * Queries the references of itemCC's account item, stores the first in refItemCC and returns
	 * true; with no references it returns false. A null itemCC raises a NullPointerException
	 * inside the try, which is caught, so the method returns false; call getItemsCC first.
	 */
	public Boolean getTemReferenciaItem() {

		Session session = alratro.getSession();
		boolean wasActive = session.getTransaction().isActive();
		boolean temReferencias = false;

		if (!wasActive) {
			session.beginTransaction();
		}

		try {
			List<ReferenciaItemscc> referenciasItem = CXARules.getInstance(alratro).getReferenciasItemsCC(itemCC.getContascorrentes().getNumberConta(),
					itemCC.getId().getItemConta());

			if (!referenciasItem.isEmpty()) {
				refItemCC = referenciasItem.get(0);
				temReferencias = true;
			}

			if (!wasActive) {
				session.getTransaction().commit();
			}
		} catch (Exception e) {
			if (!wasActive) {
				session.getTransaction().rollback();
			}
			e.printStackTrace();
		}

		return temReferencias;
	}

	/**
	 * Runs at stage initialisation. Without a codeCurso parameter, both situation maps stay null.
	 */
	@Init
	public void init() {

		if (getCodeCurso() != null) {
			populateSituacaoCandidaturaMap();
			populateSituacaoFinanceiraMap();
		}
	}

	/**
	 * Maps each EstadoCandidaturaCurso code name to its message text, for example "A" to the text
	 * stored under the key ESTADO_ACEITE.
	 */
	private void populateSituacaoCandidaturaMap() {

		situacaoCandidatura = new HashMap<String, String>();

		situacaoCandidatura.put(EstadoCandidaturaCurso.A.name(), messages.get(EstadoCandidaturaCurso.A.toString()));
		situacaoCandidatura.put(EstadoCandidaturaCurso.N.name(), messages.get(EstadoCandidaturaCurso.N.toString()));
	}

	private void populateSituacaoFinanceiraMap() {

		situacaoFinanceira = new HashMap<String, String>();

		situacaoFinanceira.put(SituacaoDividaCurso.D.name(), messages.get(SituacaoDividaCurso.D.toString()));
		situacaoFinanceira.put(SituacaoDividaCurso.N.name(), messages.get(SituacaoDividaCurso.N.toString()));
		situacaoFinanceira.put(SituacaoDividaCurso.P.name(), messages.get(SituacaoDividaCurso.P.toString()));
	}

	/**
	 * Calculated grid field that shows the call label of a prerequisite row. Being an inner class,
	 * each instance belongs to the stage that created it.
	 */
	class ChamadaCalc extends AbstractCalcField {

		@Override
		public String getOrderByField() {

			// Returns null, giving no column to order this field by.
			return null;
		}

		@Override
		public String getValue(Object record, String calcFieldId) {

			String descChamada = "";
			AssocPreReqGrupo assocPreReqGrupo = ((AssocPreReqGrupo) record);

			// Reads the call period from whichever element the preReqCands iterator yields first.
			// If the set is null or that element has no period, the empty string is returned. For
			// example, codeChamada 3 becomes "3" and then "Chamada 3".
			if (assocPreReqGrupo.getTablePreRequisitos().getPreReqCands() != null && ((PreReqCand) assocPreReqGrupo.getTablePreRequisitos().getPreReqCands().iterator().next()).getPeriodoChamada() != null) {
				descChamada = CHAMADAS_DESCRIPTIONS.get(((PreReqCand) assocPreReqGrupo.getTablePreRequisitos().getPreReqCands().iterator().next()).getPeriodoChamada().getId().getCodeChamada().toString());
			}

			return descChamada;
		}
	}
}
