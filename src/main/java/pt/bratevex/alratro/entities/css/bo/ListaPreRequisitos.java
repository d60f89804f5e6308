/*
 * Lists the graded prerequisites of candidates in one prerequisite group and lets the grid edit
 * them. Execute runs the superclass setup and publishes codeGrupo as a stage result. When no
 * prerequisite was chosen, it defaults to the group's first one. The "preRequisitosCandidatos"
 * AJAX call builds the candidate grid from the group, academic year, course or jury scope and name
 * filters held in superclass fields. On a PUT that changes "nota", it also derives an approved or
 * failed status from the configured minimum grade. The "temasPreRequisto" call fills a combo box
 * with the themes used by the selected prerequisite, under the same course or jury scope.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.ReadOnlyPreRequisitoCalc;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.TableTemas;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Lista de Pré-requisitos de pré-candidatos/candidatos", service = "boservice")
@View(target = "cssnet/bo/ListaPreRequisitos.jsp")
public class ListaPreRequisitos extends AbstractGerirGruposPreRequisitos
{
	/**
	 * Set to true on every execute.
	 */
	@Parameter
	public Boolean refreshData;
	
	/**
	 * Required on the "filtros" form. Execute fills it in when the request leaves it null.
	 */
	@Parameter(linkToForm = "filtros", constraints = "required")
	protected Long codePreRequisito;
	
	/**
	 * Optional. When null, candidates of every theme are listed.
	 */
	@Parameter(linkToForm = "filtros")
	protected Long codeTema;
	
	@Execute
	public void Execute() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException, ALRATROException, MissingContextException, RuleGroupException, ConfigurationException
	{
		// The superclass setup runs before codeGrupo and the group's prerequisites are read below.
		super.execute();
		
		context.addStageResult("codeGrupo", codeGrupo);
		
		// The default is taken only if the group has at least one prerequisite. With a null or
		// empty list, codePreRequisito stays null and the grid skips its prerequisite filter.
		if(codePreRequisito == null && super.getPreRequisitosGrupo() != null && !super.getPreRequisitosGrupo().isEmpty())
			codePreRequisito = super.getPreRequisitosGrupo().get(0).getCodePreReq();
		
		refreshData = true;
	}
	
	/**
	 * Returns true only when filtroCurso resolves to a course whose uci flag is "S". A missing
	 * filter or an unknown course code gives false.
	 */
	public boolean getIsUci() {
		if (filtroCurso != null) {
			CursoCand curso = CursoCand.getInstance(filtroCurso);
			if (curso != null) {
				return "S".equals(curso.getUci());
			}
		}
		return false;
	}
		
	public List<Option<String>> getPreRequisitos() throws DataSetException, HibernateException, NetpaUserPreferencesException, ConfigurationException   
	{
		// Each option uses codePreReq as its value and descPreReq as its label.
		return Option.listToOptions(super.getPreRequisitosGrupo(), "codePreReq", "descPreReq");
	}
	
	@OnAJAX("preRequisitosCandidatos")
	public IJSONResponse getPreRequisitosCandidatos() throws NumberFormatException, HibernateException, NetpaUserPreferencesException, ConfigurationException
	{
		JSONResponseDataSetGrid<PreReqCand> response = new JSONResponseDataSetGrid<PreReqCand>( alratro.getCSS().getPreReqCandDataSet() );

		response.setHandleRESTActions(true, true, true, true, null);

		
		// The group filter is always applied, reaching the group through the prerequisite's group
		// association.
		response.addFilter(new Filter(PreReqCand.FK().tablePreRequisitos().assocPreReqGrupos().id().CODEGRUPO(), FilterType.EQUALS, codeGrupo.toString()));
		
		// The grid returns the candidate code, full name, grade, status code, theme description
		// and the situation's editable flag.
		String fields[] = {PreReqCand.FK().candidatos().id().CODECANDIDATO(), PreReqCand.FK().candidatos().individuo().NAMECOMPLETO(), "nota", PreReqCand.FK().tableStatusPr().CODESTATUSPR(), PreReqCand.FK().tableTemas().DESCTEMA(), PreReqCand.FK().candidatos().tableSituacao().EDITAVEL()};
		
		response.setFields(fields);
		
		response.addFilter(new Filter(PreReqCand.FK().candidatos().id().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo.toString()));
		// Only the theme join is a left outer join, so candidates without a theme still appear.
		// Each normal join drops rows that lack a match.
		response.addJoin(PreReqCand.FK().candidatos().tableSituacao(), JoinType.NORMAL);
		response.addJoin(PreReqCand.FK().candidatos(), JoinType.NORMAL);
		response.addJoin(PreReqCand.FK().candidatos().individuo(), JoinType.NORMAL);
		response.addJoin(PreReqCand.FK().tableTemas(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(PreReqCand.FK().tableStatusPr(), JoinType.NORMAL);
		response.addJoin(PreReqCand.FK().tablePreRequisitos(), JoinType.NORMAL);
		response.addJoin(PreReqCand.FK().tablePreRequisitos().assocPreReqGrupos(), JoinType.NORMAL);
		response.addJoin(PreReqCand.FK().tablePreRequisitos().assocPreReqGrupos().tableGrupoPr(), JoinType.NORMAL);
		
		// Joins through groups and courses can match one PreReqCand more than once, and distinct
		// entities keep one row each.
		response.setDistinctEntities(true,true);
		
		if(codePreRequisito != null) {
			response.addFilter(new Filter(PreReqCand.FK().tablePreRequisitos().CODEPREREQ(), FilterType.EQUALS, codePreRequisito.toString()));
		}
		
		// Candidates whose situation code is "10" are always excluded.
		response.addFilter(new Filter(PreReqCand.FK().candidatos().tableSituacao().CODESITUACAO(), FilterType.NOT_EQUALS, "10"));

		if(codeTema != null)
			response.addFilter(new Filter(PreReqCand.FK().tableTemas().CODETEMA(), FilterType.EQUALS, codeTema.toString()));
		
		// Only prerequisites flagged "S" for accepting a grade are listed.
		response.addFilter(new Filter(PreReqCand.FK().tablePreRequisitos().PERMITENOTA(), FilterType.EQUALS, "S"));

		if (filtroFase != null) {
			response.addFilter(new Filter(PreReqCand.FK().candidatos().tableAcesso().CODEACESSO(), FilterType.EQUALS, filtroFase.toString()));
		}
				
		// With a course chosen, the group must be linked to that course and the candidate's
		// priority course must equal it. Without a course, teaching staff are limited to their
		// jury courses, and also to their jury groups when that list is not empty.
		if (filtroCurso != null) {
			response.addJoin(PreReqCand.FK().tablePreRequisitos().assocPreReqGrupos().tableGrupoPr().assocGrupoCursos(), JoinType.NORMAL);
			response.addFilter(new Filter(PreReqCand.FK().tablePreRequisitos().assocPreReqGrupos().tableGrupoPr().assocGrupoCursos().id().CODECURSO(), FilterType.EQUALS, filtroCurso.toString()));
			
			response.addFilter(new Filter(PreReqCand.FK().candidatos().prioridades().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, filtroCurso.toString()));
		} else {
			if (getIsUserDocente()) {
				
				response.addFilter(new Filter(PreReqCand.FK().candidatos().prioridades().cursoInstituic().id().CODECURSO(), FilterType.IN, cursosJuri));
				if (StringUtils.isNotEmpty(gruposJuri))
					response.addFilter(new Filter(PreReqCand.FK().tablePreRequisitos().assocPreReqGrupos().id().CODEGRUPO(), FilterType.IN, gruposJuri));
			}
		}
		
		// -1 is handled like null and adds no institution filter.
		if (filtroInstituicao != null && filtroInstituicao != -1)
			response.addFilter(new Filter(PreReqCand.FK().candidatos().prioridades().cursoInstituic().id().CODEINSTITUIC(), FilterType.EQUALS, filtroInstituicao.toString()));
		
		if (filtroRegCandidatura != null) {
			response.addFilter(new Filter(PreReqCand.FK().candidatos().tableRegCand().CODEREGCAND(), FilterType.EQUALS, filtroRegCandidatura.toString()));
		}
		
		// For example, "1234" is matched with LIKE against the candidate code, while "Silva" is
		// matched against the full name.
		if(StringUtils.isNotBlank(filtroNome)) {
			if(StringUtils.isNumeric(filtroNome))
				response.addFilter(new Filter(PreReqCand.FK().candidatos().id().CODECANDIDATO(), FilterType.LIKE, filtroNome));
			else
				response.addFilter(new Filter(PreReqCand.FK().candidatos().individuo().NAMECOMPLETO(), FilterType.LIKE, filtroNome));
		}
		
		// Shows "-" when the left-joined theme has no description.
		response.addCalculatedField("temaCalc", new NVL(PreReqCand.FK().tableTemas().DESCTEMA(), "-"));
		
		// The calculator receives the negation of getJuriNaoPodeAlterarDados.
		response.addCalculatedField("readOnlyCalc", new ReadOnlyPreRequisitoCalc(!super.getJuriNaoPodeAlterarDados()));
		
		// Ordered by the candidate's NOME, ascending.
		response.addDefaultSort( new Sort(SortMode.ASCENDING, PreReqCand.FK().candidatos().individuo().NOME()));
		    
		
	    // Only PUT requests reach this block. The "id" request parameter names the row being
	    // edited.
	    if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
	    	String idAlterar = context.getRequest().getParameters().get("id").toString();
	    	
	    	// The request body is read again on each call, and only a "nota" attribute triggers
	    	// the status logic.
	    	for (String updatedAttribute : response.getBeanAttributesFromJSONRequestBody(context).keySet())
	    		if (updatedAttribute.equals("nota")) {
	    			String novaNota = response.getBeanAttributesFromJSONRequestBody(context).get(updatedAttribute);
	    			
	    			// No caso de desejar alterar a nota atribuída a um candidato, este será automaticamente aprovado ou reprovado consoante lhe tenha sido introduzida uma nota menor ou maior à nota mínima de aprovação definida
					if (StringUtils.isNotEmpty(novaNota)) {
						
						// The stored record is loaded so its current status can be checked.
						PreReqCand preReqCand = response.getRESTfulExecutor().get(idAlterar).getData();
						
						// A grade that is not numeric throws NumberFormatException, which this
						// method declares.
						BigDecimal nota = new BigDecimal(novaNota);
						// longValue drops any fraction of the configured minimum, so for example
						// 9.5 becomes 9.
						BigDecimal notaMinima = new BigDecimal(CSSConfiguration.getInstance().getNotaMinimaProvacaoAutoPreRequisitos().longValue());
						
						// The derived status code is written into the attribute map read from the
						// request body.
						Map<String, String> values = response.getBeanAttributesFromJSONRequestBody(context);
						
						//Só altera o status se estiver definida a Nota Mínima de aprovação do Pré-Requisito automático && candidato não esteja ausente
						if (notaMinima.compareTo(BigDecimal.ZERO) != 0 && !preReqCand.getTableStatusPr().getCodeStatusPr().toString().equals("4")) {    // 4 - Ausente							
							//Nota Inserida maior ou igual á Nota mínima, candidato fica aprovado ==> 2 - Apto
							if (notaMinima.compareTo(nota) <= 0)
								values.put("tableStatusPr.codeStatusPr", "2");
							//Nota Inserida menor que a nota mínima, candidato fica reprovado ==> 3 - Inapto
							else						
								values.put("tableStatusPr.codeStatusPr", "3");
						}
					}
	    		}
		 }
		
		// The response is returned whether or not the status logic ran.
		return response;
	}
	
	@OnAJAX("temasPreRequisto")
	public IJSONResponse getTemasPreRequisito() throws DataSetException, NetpaUserPreferencesException, ConfigurationException
	{
		JSONResponseComboBox result = new JSONResponseComboBox();
		
		Query<TableTemas> query = alratro.getCSS().getTableTemasDataSet().query();
		
		query.setDistinctEntities(true);
		
		// Only themes assigned to candidates for the selected prerequisite are offered.
		query.addFilter(new Filter(TableTemas.FK().preReqCands().tablePreRequisitos().CODEPREREQ(), FilterType.EQUALS, codePreRequisito.toString()));
		
		// A chosen course restricts the themes to that course. Without one, teaching staff are
		// limited to their jury courses when that list is not empty. Anyone else gets no course
		// restriction.
		if (filtroCurso != null)
			query.addFilter(new Filter(TableTemas.FK().assocTemasCursos().id().CODECURSO(), FilterType.EQUALS, filtroCurso.toString()));
		else
			if (getIsUserDocente()) {
				if (StringUtils.isNotEmpty(cursosJuri))
					query.addFilter(new Filter(TableTemas.FK().assocTemasCursos().id().CODECURSO(), FilterType.IN, cursosJuri));
			}
					
		// Only code and description are loaded, which is all the combo needs.
		query.addField("codeTema");
		query.addField("descTema");
		
		query.sortBy("descTema");

		// LinkedHashMap keeps the descTema sort order for the combo, keyed by theme code.
		Map<String,String> map = new LinkedHashMap<String,String>();
		for (TableTemas tema : query.asList()) {
			map.put(tema.getCodeTema().toString(), tema.getDescTema());
		}
		result.setRecords(map);
		
		return result;
	}
}
