/*
 * Serves the back-office stage for configuring one theme: its exam dates and the jury for each
 * exam date. The theme comes from codetema, kept in session scope, and the exam date chosen on the
 * page comes from dataExameID. Execute sends logged-in users who are neither teachers nor staff to
 * GerirTemas. Three AJAX handlers build JSON grids: exam dates of the theme, the jury of the
 * selected exam date, and teaching staff who can still join that jury. The other getters feed the
 * view's year, phase and period choices and the theme description.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.entities.model.AnoLectivoCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.alratro.model.data.css.DefDtexameTema;
import pt.bratevex.alratro.model.data.css.DefDtexameTemaJuri;
import pt.bratevex.alratro.model.data.css.TableTemas;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Configurar tema", service="boservice")
@View(target="cssnet/bo/ConfiguracaoTema.jsp")
public class ConfiguracaoTema {
	
	/**
	 * Free-text search for the add-jury grid: an all-digit value is matched against the employee
	 * code, anything else against the full name.
	 */
	@Parameter(linkToForm="addJuriTemaFilter")
	public 	String	addJuriTemaFiltro;
	@Parameter(linkToForm="dataExameTemaFilter")
	public 	String	anoLetivo;
	@Parameter(linkToForm="dataExameTemaDetail", constraints="required")
	public 	String	anoLetivoDetail;
	@Parameter(linkToForm="dataExameTemaDetail", constraints="required")
	public 	Date	dataExameDetail;
	/**
	 * Id of the exam-date row whose jury is being shown or extended; both jury handlers return
	 * null while it is unset.
	 */
	@Parameter
	public 	Long	dataExameID;
	@Parameter(linkToForm="dataExameTemaFilter")
	public	Long	fase;
	@Parameter(linkToForm="dataExameTemaDetail", constraints="required")
	public 	Long	faseDetail;
	@Parameter(linkToForm="juriTemaFilter")
	public 	String	juriTemaFiltro;
	@Parameter(linkToForm="dataExameTemaDetail")
	public 	String	periodoDetail;
	/**
	 * Session-scoped, so it survives across requests; getDataExameTema and getDesctema call it
	 * without a null check, and codetema.toString() throws NullPointerException when no theme is
	 * set.
	 */
	@Parameter(scope=ParameterScope.SESSION)
	protected Long    codetema;
	@Context
	protected IDIFContext   context;
	@Parameter(linkToForm="dataExameTemaFilter")
	protected Date			dataFim;
	@Parameter(linkToForm="dataExameTemaFilter")
	protected Date			dataInicio;
	/**
	 * Created on the first getCSERules call and reused afterwards.
	 */
	CSERules	cseRules	= null;

	/**
	 * Message keys read here are juri, manha and tarde.
	 */
	@InjectMessages
	Map<String, String>	messages;
	@InjectALRATRO
	ISIGESInstance  alratro;

	@Execute
	public void execute () throws IdentityManagerException, RuleGroupException, MissingContextException, DataSetException, NetpaUserPreferencesException, ConfigurationException {
		// Anonymous sessions skip the role check and are not redirected.
		if (context.getSession().isLogged()) {
			Boolean validAccess = true;
			// Only teachers and staff may configure a theme; everyone else goes back to the theme list
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente() && !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
				validAccess = false;
				DEMRegistryImpl.getStages();
				context.redirectTo("GerirTemas");
			}
		}
	}

	/**
	 * Lists active teaching staff (docente and activo equal to S) not already on the selected exam
	 * date's jury, sorted by full name, for the add-jury picker.
	 */
	@OnAJAX("addJuriTema")
	public IJSONResponse getAddJuriTema() {
		if (dataExameID == null)
			return null;

		JSONResponseDataSetGrid<Funcionarios> response = new JSONResponseDataSetGrid<Funcionarios>(alratro.getCSP().getFuncionariosDataSet());
		response.addField("codeFuncionario");
		response.addField(Funcionarios.FK().individuo().NAMECOMPLETO());

		response.addFilter(
				new Filter("docente", FilterType.EQUALS, "S")
		);

		response.addFilter(
				new Filter("activo", FilterType.EQUALS, "S")
		);

		// The subquery excludes every employee already linked to this exam date; dataExameID is a
		// Long, so it is concatenated as a plain number.
		response.addFilter(
				new FilterExtendedSQL("{codeFuncionario} not in (select cd_juri from def_dtexame_tema_juri where id_dde_tema = " + dataExameID + ")", new String [] {"codeFuncionario", "codeFuncionario"} )
		);

		if (StringUtils.isNotBlank(addJuriTemaFiltro)) {
			// For example, "123" adds codeFuncionario LIKE 123, while "Ana" adds a LIKE on the
			// full name.
			if (StringUtils.isNumeric(addJuriTemaFiltro))
				response.addFilter(
						new Filter("codeFuncionario", FilterType.LIKE, addJuriTemaFiltro)
				);
			else
				response.addFilter(
						new Filter(Funcionarios.FK().individuo().NAMECOMPLETO(), FilterType.LIKE, addJuriTemaFiltro)
				);
		}

		response.addDefaultSort(new Sort(SortMode.ASCENDING, Funcionarios.FK().individuo().NAMECOMPLETO()));

		return response;
	}

	/**
	 * Turns the sorted academic years returned by ALRATRORules into select options.
	 */
	public List<Option<String>> getAnosLetivos() throws MissingContextException, DataSetException, RuleGroupException {
		return Option.mapToOptions(
				ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult()
		);
	}

	/**
	 * Lazy cache: the first call builds the instance, later calls return the same one.
	 */
	public CSERules getCSERules() throws MissingContextException, RuleGroupException {
		if (cseRules == null)
			cseRules = CSERules.getInstance(alratro);
		return cseRules;
	}

	/**
	 * Grid of exam dates for the session theme, with year, phase and date-range filters from the
	 * filter form and REST handling turned on for editing.
	 */
	@OnAJAX("dataExameTema")
	public IJSONResponse getDataExameTema() {
		JSONResponseDataSetGrid<DefDtexameTema> response = new JSONResponseDataSetGrid<DefDtexameTema>( alratro.getCSS().getDefDtexameTemaDataSet() );
		response.setHandleRESTActions(true, true, true, true, null);

		response.addFields(DefDtexameTema.Fields.values());
		response.addField(DefDtexameTema.FK().tableLectivo().CODELECTIVO());
		response.addField(DefDtexameTema.FK().tableAcesso().DESCACESSO());
		
		// Adds a display column computed from the academic-year code.
		response.addCalculatedField("lectivoCalc", new AnoLectivoCalcField(DefDtexameTema.FK().tableLectivo().CODELECTIVO()));

		// Per-row HTML link; a row with id 42 gives onclick='abrirJuriTema(42);' with the juri
		// message as its text.
		response.addCalculatedField("accoesCalc", new AbstractCalcField () {
			public String getOrderByField() { return null;}
			public String getValue(Object record, String calcFieldID) {
				DefDtexameTema registo = (DefDtexameTema) record;
				return "<a onclick='abrirJuriTema("+registo.getId().toString()+");'>" +
						messages.get("juri") +
						"</a>";
			}
		});
		// The actions column is HTML markup, so it is left out of exports.
		response.getFieldsToExcludeFromExport().add("accoesCalc");

		// Every result is limited to the current session theme, whatever the other filters say.
		response.addFilter(
				new Filter(DefDtexameTema.FK().tableTemas().CODETEMA(), FilterType.EQUALS, codetema.toString())
		);

		if (StringUtils.isNotBlank(anoLetivo)) {
			response.addFilter(
					new Filter(DefDtexameTema.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, anoLetivo)
			);
		}
		
		if (fase != null) {
			response.addFilter(
					new Filter(DefDtexameTema.FK().tableAcesso().CODEACESSO(), FilterType.EQUALS, fase.toString())
			);
		}
		
		// Date range: with both bounds the match is between them inclusive, with only a start it
		// is on or after, with only an end it is on or before, and with neither no date filter is
		// added. trunc drops the time part, so an exam at 15:00 on the end date still matches.
		if (dataInicio!= null && dataFim != null) {
			response.addFilter(
					new FilterExtendedSQL("trunc({dt_exame}) between to_date( '"+DateUtils.simpleDateToString(dataInicio)+"', 'dd-mm-yyyy') and to_date('"+DateUtils.simpleDateToString(dataFim)+"', 'dd-mm-yyyy')", new String [] {"dt_exame", "dateExame"} )
			);
		}
		else {
			if (dataInicio != null) {
				response.addFilter(
						new FilterExtendedSQL("trunc({dt_exame}) >= to_date('"+DateUtils.simpleDateToString(dataInicio)+"', 'dd-mm-yyyy')", new String [] {"dt_exame", "dateExame"} )
				);
			}
			else {
				if (dataFim != null) {
					response.addFilter(
							new FilterExtendedSQL("trunc({dt_exame})  <= to_date('"+DateUtils.simpleDateToString(dataFim)+"', 'dd-mm-yyyy')", new String [] {"dt_exame", "dateExame"} )
					);
				}
			}
		}

		// Two default sorts, academic year and then exam date, both newest first.
		response.addDefaultSort(
				new Sort(SortMode.DESCENDING, DefDtexameTema.FK().tableLectivo().CODELECTIVO())
		);

		response.addDefaultSort(
				new Sort(SortMode.DESCENDING, "dateExame")
		);
		
		// On POST the theme key in the attribute map read from the request body is set to the
		// session codetema.
		if (context.getRequest().getRestAction() == RESTAction.POST) {
			Map<String, String>	values	= response.getBeanAttributesFromJSONRequestBody(context);

			values.put(DefDtexameTema.FK().tableTemas().CODETEMA(), codetema.toString());
		}
		return response;
	}

	/**
	 * Looks up the session theme by its code and returns its description.
	 */
	public String getDesctema() {
		return ((TableTemas) alratro.getCSS().getTableTemasDataSet().get(codetema)).getDescTema();
	}

	/**
	 * Every access phase as an option, with codeAcesso as the value and descAcesso as the label.
	 */
	public List<Option<String>> getFases () throws DataSetException {
		return Option.listToOptions(
				alratro.getCSS().getTableAcessoDataSet().query().asList(),
				"codeAcesso", "descAcesso"
		);
	}

	/**
	 * Jury grid for the selected exam date, searchable by code or name like the add-jury grid.
	 */
	@OnAJAX("juriTema")
	public IJSONResponse getJuriTema() {
		if (dataExameID == null)
			return null;

		JSONResponseDataSetGrid<DefDtexameTemaJuri> response = new JSONResponseDataSetGrid<DefDtexameTemaJuri>( alratro.getCSS().getDefDtexameTemaJuriDataSet() );
		response.setHandleRESTActions(true, true, true, true, null);

		response.addFields(DefDtexameTemaJuri.Fields.values());
		response.addField(DefDtexameTemaJuri.FK().funcionarios().CODEFUNCIONARIO());
		response.addField(DefDtexameTemaJuri.FK().funcionarios().individuo().NAMECOMPLETO());

		// The null guard above means dataExameID is set here, so the "-1" fallback is not reached
		// on this path.
		response.addFilter(
				new Filter(DefDtexameTemaJuri.FK().defDtexameTema().ID(), FilterType.EQUALS, StringUtils.nvl(dataExameID, "-1"))
		);

		if (StringUtils.isNotBlank(juriTemaFiltro)) {
			if (StringUtils.isNumeric(juriTemaFiltro))
				response.addFilter(
						new Filter(DefDtexameTemaJuri.FK().funcionarios().CODEFUNCIONARIO(), FilterType.LIKE, juriTemaFiltro)
				);
			else
				response.addFilter(
						new Filter(DefDtexameTemaJuri.FK().funcionarios().individuo().NAMECOMPLETO(), FilterType.LIKE, juriTemaFiltro)
				);
		}

		response.addDefaultSort(
				new Sort(SortMode.ASCENDING, DefDtexameTemaJuri.FK().funcionarios().individuo().NAMECOMPLETO())
		);

		// On POST the exam-date key in the request attribute map is set to dataExameID.
		if (context.getRequest().getRestAction() == RESTAction.POST) {
			Map<String, String>	values	= response.getBeanAttributesFromJSONRequestBody(context);

			values.put(DefDtexameTemaJuri.FK().defDtexameTema().ID(), dataExameID.toString());
		}

		return response;
	}

	/**
	 * Morning and afternoon choices, M and T, for the detail form's period field.
	 */
	public List<Option<String>> getOpcoesPeriodo() {
		List<Option<String>>	result	= new ArrayList<Option<String>>();

		result.add(
				new Option<String>("M", messages.get("manha"))
		);
		result.add(
				new Option<String>("T", messages.get("tarde"))
		);

		return result;
	}

	/**
	 * Same two period pairs as getOpcoesPeriodo, returned as JSON under the name opcoesPeriodo;
	 * LinkedHashMap keeps M before T.
	 */
	@OnAJAX("opcoesPeriodoGrid")
	public IJSONResponse getOpcoesPeriodoGrid() throws Exception {
		LinkedHashMap<String, String>	result	= new LinkedHashMap<String, String>();

		result.put("M", messages.get("manha"));
		result.put("T", messages.get("tarde"));

		JSONResponseComboBox response = new JSONResponseComboBox("opcoesPeriodo", context);

		response.setRecords(result);

		return response;
	}
}
