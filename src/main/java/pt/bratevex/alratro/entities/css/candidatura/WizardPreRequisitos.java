/*
 * Wizard step of the candidature service that lists the candidate's pre-requisites and checks them
 * on submit. The preRequisitos AJAX call feeds a grid of PreReqCand rows restricted to the current
 * candidate, with translated descriptions, a readonly flag and a decoded call column. The temas
 * AJAX call and getTemasEmpty share a per-session map stored under TEMAS_CACHE, keyed by
 * pre-requisite code, with a null key for the unfiltered list. They fill it through CSSRules
 * inside a transaction they open only when none is active. Entering the step clears the map, and
 * submitting reloads the candidate's pre-requisites before deciding whether to record an error.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ALRATROTranslationCalcField;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SQLDatasetALRATROTranslation;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.StagePreRequisitos;
import pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields.EditarPreRequisitoCalcField;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.TablePreRequisitos;
import pt.bratevex.alratro.model.data.css.TableStatusPr;
import pt.bratevex.alratro.model.data.css.TableTemas;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "wizard_pre_requisitos", name = "Pré-Requisitos (Condicional)", service = "candidaturaservice")
@View(target = "cssnet/WizardPreRequisitos.jsp")
public class WizardPreRequisitos extends AbstractCandidaturaStep {

	/**
	 * Session attribute key for the map from pre-requisite code to its themes; read and written by
	 * getTemas and getTemasEmpty, reset to null in wizardStepEnter.
	 */
	public static final String TEMAS_CACHE = "temasCache";
	
	/**
	 * Pre-requisite code for the temas request; used both as the cache key and as the filter
	 * passed to getTemasByCursosEscolhidos.
	 */
	@Parameter
	public Long codePreReq;
	
	@Override
	public boolean getCurrentLanguageIsPT(){
		// Calling equalsIgnoreCase on the literal makes a null language count as not Portuguese
		// instead of throwing.
		return "PT".equalsIgnoreCase(context.getSession().getLanguage());
	}

	@OnAJAX("preRequisitos")
	public IJSONResponse getPreRequisitos(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException {
		
		// chamadaCalc and estado are filled by the calculated fields added below, not read
		// directly from the entity.
		String[] fields = { "tablePreRequisitos.codePreReq", "tablePreRequisitos.descPreReq", "tableTemas.codeTema", "tableTemas.descTema",
				"nota", "chamadaCalc", "estado", "tableStatusPr.descStatusPr", "periodoChamada.id.codeChamada", "tablePreRequisitos.tema" };
		
		JSONResponseDataSetGrid<PreReqCand> response = new JSONResponseDataSetGrid<PreReqCand>(alratro.getCSS().getPreReqCandDataSet(), fields);
		response.setHandleRESTActions(false, false, true, false, null);
		
		// A left outer join keeps pre-requisite rows that have no matching theme in the grid.
		response.addJoin("tableTemas", JoinType.LEFT_OUTER_JOIN);
		
		CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		// These two filters limit the grid to the current candidate; the candidate code is
		// compared as its string form.
		response.addFilter(new Filter("candidatos.id.codeLectivo", FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeLectivo()));
		response.addFilter(new Filter("candidatos.id.codeCandidato", FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeCandidato().toString()));
     
	    // Looks up the description for each row's codePreReq in the pre-requisites table,
	    // translated for the context.
	    response.addCalculatedField("descPreRequisito", new ALRATROTranslationCalcField(
	            context, alratro, alratro.getCSS().getTablePreRequisitosDataSet(), TablePreRequisitos.class, "codePreReq", "descPreReq",
	            PreReqCand.FK().tablePreRequisitos().CODEPREREQ(), PreReqCand.FK().tablePreRequisitos().DESCPREREQ()));
	    
	    // estado is computed from the status table by codeStatusPr, so the grid shows a translated
	    // status description.
	    response.addCalculatedField("estado", new ALRATROTranslationCalcField(
	            context, alratro, alratro.getCSS().getTableStatusPrDataSet(), TableStatusPr.class, "codeStatusPr", "descStatusPr",
	            PreReqCand.FK().tableStatusPr().CODESTATUSPR(), PreReqCand.FK().tableStatusPr().DESCSTATUSPR()));
	
		response.addCalculatedField("readonly", new EditarPreRequisitoCalcField());
			
		// Maps the call code to a label through StagePreRequisitos.CHAMADAS_DESCRIPTIONS.
		response.addCalculatedField("chamadaCalc", new Decode("periodoChamada.id.codeChamada", StagePreRequisitos.CHAMADAS_DESCRIPTIONS));
		
		return response;
		
	}
	
	public boolean getPreRequisitosByTema() throws HibernateException, ALRATROException, ConfigurationException {
		
		return CandidaturaBusiness.getPreRequisitosByTema(context, candidato, alratro);
		
	}

	public Boolean getReadOnly() throws ConfigurationException {
		try {
			CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);
			// Editable only while the candidature is still being filled in.
			return !candidatura.getCandidaturaEmPreenchimento();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (ALRATROException e) {
			e.printStackTrace();
		}
		// Reached only after a Hibernate or ALRATRO failure, so the page falls back to read-only.
		return true;
	}
	
	public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		return super.getRegimeCandidatura(alratro);
	}

	@OnAJAX("temas")
	public IJSONResponse getTemas(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException, MissingContextException, RuleGroupException, DataSetException {

		JSONResponseComboBox response = new JSONResponseComboBox("tabletemas", context);
		CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		Session session = alratro.getCSS().getTableTemasDataSet().getSession();
		// Unchecked cast: the attribute is expected to be a HashMap or null, and null happens
		// after wizardStepEnter or on first use.
		Map<Long, List<TableTemas>> temasList = (HashMap<Long, List<TableTemas>>)context.getSession().getAttribute(TEMAS_CACHE);

		if (temasList == null) {
			temasList = new HashMap<Long, List<TableTemas>>();
		}

		// Queries only when this code has no entry; a cached empty list still counts as cached and
		// is not fetched again.
		if (!temasList.containsKey(codePreReq)) {
			// The transaction is committed or rolled back here only if this method started it, so
			// a caller's open transaction is left alone.
			boolean wasActive = session.getTransaction().isActive();
			if (!wasActive) {
				session.beginTransaction();
			}
			try {
				temasList.put(codePreReq,
						CSSRules.getInstance(alratro).getTemasByCursosEscolhidos(candidatura.getCandidatoData().getId().getCodeLectivo(),
						candidatura.getCandidatoData().getId().getCodeCandidato(), codePreReq, candidatura.getRegimeCandidaturaId()));

				if (!wasActive) {
					session.getTransaction().commit();
				}
			} finally {
				// After a successful commit the transaction is no longer active and nothing
				// happens; if the query threw, the transaction this method opened is rolled back.
				if (!wasActive && session.getTransaction().isActive()) {
					session.getTransaction().rollback();
				}
			}
		}

		// Written back every time so a newly created map is kept in the session.
		context.getSession().addAttribute(TEMAS_CACHE, temasList);

		String codeTemas = null;

		// Builds a comma-separated code list, e.g. themes 3 and 7 give "3,7".
		for (TableTemas t : temasList.get(codePreReq)) {
			if (codeTemas == null) {
				codeTemas = t.getCodeTema().toString();
			}
			else {
				codeTemas += "," + t.getCodeTema().toString();
			}
		}

		StringBuffer sql = new StringBuffer();
		sql.append("select cd_tema codeTema, ds_tema descTema\n");
		sql.append("from   tbtemas\n");
		// With no themes the list is null and "-1" keeps the IN clause syntactically valid.
		sql.append("where  cd_tema in (" + StringUtils.nvl(codeTemas, "-1") + ")\n");

		SQLDatasetALRATROTranslation<TableTemas> ds = new SQLDatasetALRATROTranslation<TableTemas>(alratro.getSession(), sql.toString(), TableTemas.class,
				"codeTema", "descTema", this.context.getSession().getLanguage());
		
		// Portuguese shows the stored descTema; other languages use the desctematranslate column
		// supplied by the translating dataset.
		if(getCurrentLanguageIsPT()){
			response.setRecordsFromBeans(ds.asList(), "codeTema", "descTema");
		}else{
			response.setRecordsFromBeans(ds.asList(), "codeTema", "desctematranslate");
		}
		
		
		return response;
	}
	
	public boolean getTemasEmpty() throws HibernateException, ALRATROException, ConfigurationException, MissingContextException, RuleGroupException, DataSetException {
		boolean isEmpty = false;
		CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		Session session = alratro.getCSS().getTableTemasDataSet().getSession();
		Map<Long, List<TableTemas>> temasList = (HashMap<Long, List<TableTemas>>)context.getSession().getAttribute(TEMAS_CACHE);

		if (temasList == null) {
			temasList = new HashMap<Long, List<TableTemas>>();
		}

		// The null key caches the themes fetched with no pre-requisite filter, separately from the
		// per-code entries used by getTemas.
		if (!temasList.containsKey(null)) {
			boolean wasActive = session.getTransaction().isActive();
			if (!wasActive) {
				session.beginTransaction();
			}
			try {
				temasList.put(null,
						CSSRules.getInstance(alratro).getTemasByCursosEscolhidos(candidatura.getCandidatoData().getId().getCodeLectivo(),
						candidatura.getCandidatoData().getId().getCodeCandidato(), null, candidatura.getRegimeCandidaturaId()));
				if (!wasActive) {
					session.getTransaction().commit();
				}
			} finally {
				if (!wasActive && session.getTransaction().isActive()) {
					session.getTransaction().rollback();
				}
			}
		}
		context.getSession().addAttribute(TEMAS_CACHE, temasList);
		// A missing or empty list both count as no themes.
		if (temasList.get(null) == null || temasList.get(null).isEmpty()){
			isEmpty = true;
		}

		return isEmpty;
	}
	
	
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		
		// Clearing the cache on entry forces themes to be fetched again each time the step is
		// entered.
		context.getSession().addAttribute(TEMAS_CACHE, null);
		return super.wizardStepEnter(context, currentStep);
	}
	
	
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		
		CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		
		// Reloaded first so that getPreRequisitosByTema checks the candidate's current
		// pre-requisites.
		candidatura.loadPreRequisitosCandidato();
		
		// A true result is reported as a missing-parameter error on hiddenParam with the erroTema
		// message; the method returns null in both cases.
		if (getPreRequisitosByTema()) {
			
			ParameterError parameterError = new ParameterError(messages.get("erroTema"), ParameterErrorType.MISSING);
			try {
				
				errors.addParameterError("hiddenParam", parameterError);
				
			} catch (ParameterException e) {
				
			}
			
		}

		return null;
	}
	
	
}
