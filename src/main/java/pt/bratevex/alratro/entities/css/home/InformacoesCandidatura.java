/*
 * Backs a page that shows application information: the reference academic year, institution,
 * contingent and course filters, plus grids of contests and vacancies. execute runs first and
 * fills the year and institution option lists, preselecting the first of each into filtroAnoLetivo
 * and filtroInstituicao. The AJAX handlers then read those request-bound filter fields, so the
 * contingent and course combos and the vacancies grid narrow step by step. A configuration flag
 * decides whether a contingent must be chosen before courses and vacancies appear. Every handler
 * that lacks the filters it needs returns an empty result through a 1=2 condition.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.entities.stages.AbstractALRATROStage;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Concurso;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.TableContigente;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Informações candidatura", service = "cssnethomeservice")
@View(target = "cssnet/InformacoesCandidatura.jsp")
@Callback
public class InformacoesCandidatura extends AbstractALRATROStage {

	/**
	 * Selected academic year code. execute overwrites it with the first option of the sorted year
	 * list, and each handler compares it against CD_LECTIVO.
	 */
	@Parameter(preventSQLInjection = true, scope = ParameterScope.GLOBAL_REQUEST)
	public String						filtroAnoLetivo;

	/**
	 * The contingent and course selections come from the periodosCandidaturaFilter form. A value
	 * of -1 counts as no selection when the vacancies SQL is built.
	 */
	@Parameter(linkToForm = "periodosCandidaturaFilter")
	public Long							filtroContingente;
	@Parameter(linkToForm = "periodosCandidaturaFilter")
	public Long							filtroCurso;
	
	/**
	 * Numeric institution code. execute sets it by parsing the first option key with new Long, so
	 * that key must be numeric.
	 */
	@Parameter(scope = ParameterScope.GLOBAL_REQUEST)
	public Long							filtroInstituicao;

	@InjectMessages
	protected Map<String, String>		messages;

	@InjectALRATRO
	protected ISIGESInstance			alratro;

	/**
	 * Both option lists start empty and are replaced only when execute finds rows, so the getters
	 * never return null.
	 */
	private List<Option<String>>	listaFiltroAnosLetivos = new ArrayList<Option<String>>();
	private List<Option<String>>	listaFiltroInstituicoes = new ArrayList<Option<String>>();
	
	@Execute
	public void execute() throws Exception {
		
		// A configured reference year takes priority. The distinct-year lookup below runs only
		// when the configuration value is blank.
		String anoLetivoReferencia = CSSConfiguration.getInstance().getAnoLetivoInformacoesCandidatura();
		
		if (StringUtils.isBlank(anoLetivoReferencia)) {
			Query<PeriodosCandidatura> anosLetivosQuery = alratro.getCSS().getPeriodosCandidaturaDataSet().query();
			anosLetivosQuery.addField(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO());
			anosLetivosQuery.setDistinct(true);
			anosLetivosQuery.sortBy(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), SortMode.DESCENDING);
			
			if (anosLetivosQuery != null) {
				// Reference year is the second most recent one with application periods (or the only one)
				int count = 0;
				// With years sorted descending, the loop keeps the year of the row it last saw and
				// stops at the second row. Three years A>B>C give B, a single year gives that
				// year, and no rows leave the value unchanged.
				for (PeriodosCandidatura periodo : anosLetivosQuery.asList()) {
					anoLetivoReferencia = periodo.getTableLectivo().getCodeLectivo();
					count++;
					if (count == 2) {
						break;
					}
				}
			}
		}
		
		// Lists every year from the reference year onward, and every institution, that has at
		// least one contingent-course row which counts vacancies and is available for online
		// application.
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT\n");
		sql.append("       CC.CD_LECTIVO, CALC.LECT_FORMATADO(CC.CD_LECTIVO) CD_FMT_LECT,\n");

		// Any language other than PT, compared case-insensitively, gets the institution name
		// through the translation function with 'EN'.
		if (getCurrentLanguageIsPT()) {
			sql.append("       CC.CD_INSTITUIC CD_INSTITUICAO,\n");
			sql.append("       UPPER(CALC.DEVOLVE_DS_INSTITUIC(CC.CD_INSTITUIC)) NM_INSTITUICAO\n");
		}
		else {
			sql.append("       CC.CD_INSTITUIC CD_INSTITUICAO,\n");
			sql.append("       UPPER(MANU_ALRATRO.DEVOLVE_TRADUCAO('ALRATRO', 'T_TBINSTITUIC', 'DS_INSTITUIC',\n");
			sql.append("                                         'EN', CC.CD_INSTITUIC,\n");
			sql.append("                                         NULL, NULL, NULL, NULL)) NM_INSTITUICAO\n");
		}

		sql.append("FROM   CONTIG_CURSO CC\n");
		sql.append("WHERE  CC.CONTA_VAGA       = 'S'\n");
		sql.append("AND    CC.DISP_CAND_CSSNET = 'S'\n");
		// CD_LECTIVO is compared as text against the reference year, which is concatenated into
		// the statement as a quoted literal.
		sql.append("AND    CC.CD_LECTIVO      >= '"+anoLetivoReferencia+"'\n");
		
		sql.append("ORDER BY CC.CD_LECTIVO, CC.CD_INSTITUIC\n");

		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
		
		List<Option<String>> listaAnosLetivos = new ArrayList<Option<String>>();
		List<String> listaAnosLetivosKey = new ArrayList<String>();
		
		List<Option<String>> listaInstituicoes = new ArrayList<Option<String>>();
		List<String> listaInstituicoesKey = new ArrayList<String>();
		
		// One query row exists per year and institution pair, so the same year or institution
		// repeats across rows. The key lists remove those duplicates while keeping the first label
		// seen for each key.
		for (GenericBeanAttributes info : ds.query().asList()) {
			
			Option<String> opcaoAnoLetivo = new Option<String>(info.getAttributeAsString("CD_LECTIVO"), info.getAttributeAsString("CD_FMT_LECT"));
			if (!listaAnosLetivosKey.contains(opcaoAnoLetivo.getKey())) {
				listaAnosLetivosKey.add(opcaoAnoLetivo.getKey());
				listaAnosLetivos.add(opcaoAnoLetivo);
			}
			Option<String> opcaoInstituicao = new Option<String>(info.getAttributeAsString("CD_INSTITUICAO"), info.getAttributeAsString("NM_INSTITUICAO"));
			if (!listaInstituicoesKey.contains(opcaoInstituicao.getKey())) {
				listaInstituicoesKey.add(opcaoInstituicao.getKey());
				listaInstituicoes.add(opcaoInstituicao);
			}
		}
		
        // Options are ordered by their display label, not by their key. The default year picked
        // below is therefore the one whose formatted label sorts first.
        Collections.sort(listaAnosLetivos, new Comparator<Option<String>>() {

            @Override
            public int compare(Option<String> o1, Option<String> o2) {

                return ((String) o1.getValue()).compareTo(((String) o2.getValue()));
            }
        });
        
        // Institutions are also sorted alphabetically by the upper-cased name, so the preselected
        // institution is the first name in alphabetical order.
        Collections.sort(listaInstituicoes, new Comparator<Option<String>>() {

            @Override
            public int compare(Option<String> o1, Option<String> o2) {

                return ((String) o1.getValue()).compareTo(((String) o2.getValue()));
            }
        });
        
        // When no rows exist, the filters keep whatever value the request supplied and the lists
        // stay empty.
        if (!listaInstituicoes.isEmpty()) {
        	listaFiltroInstituicoes = listaInstituicoes;
        	filtroInstituicao = new Long(listaFiltroInstituicoes.get(0).getKey());
        }
        
        if (!listaAnosLetivos.isEmpty()) {
        	listaFiltroAnosLetivos = listaAnosLetivos;
        	filtroAnoLetivo = listaFiltroAnosLetivos.get(0).getKey();
        }
	}
	
	@OnAJAX("concursos")
	public IJSONResponse getConcursos() {
		
		// Contests are restricted to the selected year and institution only when each filter is
		// present. A missing filter leaves that dimension unrestricted.
		JSONResponseDataSetGrid<Concurso> response = new JSONResponseDataSetGrid<Concurso>((IDataSet) Concurso.getDataSetInstance());
		response.addCalculatedField("content", new ConcursoCalcField(context, true));
		
		if (StringUtils.isNotBlank(filtroAnoLetivo))
			response.addFilter(new Filter(Concurso.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLetivo));
		if (filtroInstituicao != null) 
			response.addFilter(new Filter(Concurso.FK().tableInstituic().CODEINSTITUIC(), FilterType.EQUALS, filtroInstituicao.toString()));
		
		return response;
	}
		
	/**
	 * Decides which SQL branch supplies names: the local description functions for PT, or the
	 * English translations otherwise.
	 */
	public boolean getCurrentLanguageIsPT() {
		return "PT".equalsIgnoreCase(context.getSession().getLanguage());
	}
	
	public List<Option<String>> getFiltroAnoLetivo() throws Exception {
		return listaFiltroAnosLetivos;
	}
	
	@OnAJAX("filtroContingente")
	public IJSONResponse getFiltroContingente() {
		// Contingents are offered only for the chosen institution and year. The subselect keeps
		// contingent codes from contig_curso rows that count vacancies and are available online.
		JSONResponseDataSetComboBox<TableContigente> response = new JSONResponseDataSetComboBox<TableContigente>((IDataSet) alratro.getCSS().getTableContigenteDataSet(), "descContigente", false);
		
		StringBuffer filtro = new StringBuffer();
		
		if (filtroInstituicao != null && StringUtils.isNotEmpty(filtroAnoLetivo)) {
			filtro.append("{contingente} in (select cd_contigente\n");
			filtro.append("                  from   contig_curso\n");
			filtro.append("                  where  conta_vaga       = 'S'\n");
			filtro.append("                  and    disp_cand_cssnet = 'S'\n");
			// filtroInstituicao is a Long, so it is concatenated as a number. The year goes
			// through toSQLLiteral so that it becomes a quoted string.
			filtro.append("                  and    cd_instituic     = " + filtroInstituicao + "\n");
			filtro.append("                  and    cd_lectivo       = " + toSQLLiteral(filtroAnoLetivo) + ")\n");
		}
		else {
			// Without both an institution and a year, the always-false condition makes the combo
			// return no options instead of every contingent.
			filtro.append("1=2");
		}

		// The placeholder {contingente} in the filter text is paired in the array with the
		// codeContigente attribute.
		response.addFilter(new FilterExtendedSQL(filtro.toString(), new String[] {"contingente", "codeContigente"}));

		return response;
	}
	
	@OnAJAX("filtroCurso")
	public IJSONResponse getFiltroCurso() throws Exception {
		
		JSONResponseDataSetComboBox<CursoCand> response = new JSONResponseDataSetComboBox<CursoCand>((IDataSet) alratro.getCSS().getCursoCandDataSet(), "nameCurso", true);
		// Only courses flagged publico = 'S' are offered, and this applies on top of the subselect
		// filter below.
		response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
		
		boolean isFiltroContingente = CSSConfiguration.getInstance().getInformacoesCandidaturaFiltroContingente();
		
		StringBuffer filtro = new StringBuffer();
		
		// When the contingent flag is on, a contingent must also be chosen. Example: flag on,
		// institution and year set, filtroContingente null gives 1=2 and an empty course list.
		if (filtroInstituicao != null && StringUtils.isNotEmpty(filtroAnoLetivo) && 
			(!isFiltroContingente || filtroContingente != null)) {
			
			filtro.append("{curso} in (select cd_curso\n");
			filtro.append("            from   contig_curso\n");
			filtro.append("            where  conta_vaga       = 'S'\n");
			filtro.append("            and    disp_cand_cssnet = 'S'\n");
			filtro.append("            and    cd_instituic     = " + filtroInstituicao + "\n");
			filtro.append("            and    cd_lectivo       = " + toSQLLiteral(filtroAnoLetivo));
			
			// Only when the flag is on does the contingent take part in narrowing the courses,
			// matching the check above.
			if (isFiltroContingente) {
				filtro.append("\n            and    cd_contigente    = " + filtroContingente);
			}
			
			filtro.append(")\n");
		}
		else {
			filtro.append("1=2");
		}

		response.addFilter(new FilterExtendedSQL(filtro.toString(), new String[] {"curso", "codeCurso"}));

		return response;
	}
	
	public List<Option<String>> getFiltroInstituicao() throws Exception {
		return listaFiltroInstituicoes;
	}
	
	/**
	 * Read from configuration on each call rather than cached. getVagasSQL calls it twice while
	 * building one statement.
	 */
	public boolean getIsFiltroContingente() throws ConfigurationException {
		
		return CSSConfiguration.getInstance().getInformacoesCandidaturaFiltroContingente();
	}
	
	@OnAJAX("vagas")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getVagas() throws Exception {
		
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>((IDataSet) getVagasSQL());
		
		// Builds the INFO column as HTML from localized labels and the row's available vacancies,
		// occupied vacancies and grade of the last placed candidate. A null grade after the CASE
		// in the SQL is rendered through getAttributeAsString.
		response.addCalculatedField("INFO", new AbstractCalcField() {

			@Override
			public String getOrderByField() {

				return null;
			}

			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {

				GenericBeanAttributes dados = (GenericBeanAttributes) record;
				
				String info =  "<h4>" + messages.get("vagasDisponiveis") + ": <b>" + dados.getAttributeAsString("NR_VAGAS") + "</b>" + 
						  " | " + messages.get("vagasOcupadas") + ": <b>" + dados.getAttributeAsString("NR_VAG_OCUP") + "</b></h4>\n" + 
						  "<h5>" + messages.get("notaUltimoColocado") + ": <b>" + dados.getAttributeAsString("MEDIA_ULT_COLOCADO") + "</b></h5>";
				return info;
			}
		});
		
		// These four sorts always apply, in order: institution, year, contingent, course.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "CD_INSTITUICAO"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "CD_LECTIVO"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "CD_CONTIGENTE"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "CD_CURSO"));
		
		return response;
	}

	/**
	 * Wraps the contingent-course rows in an outer SELECT DISTINCT. That outer query blanks the
	 * last-placed text when it starts with the '-' fallback, checked through STRINGS.FIRST.
	 */
	private SQLDataSet getVagasSQL() throws Exception {
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT DISTINCT\n");
		sql.append("       CD_LECTIVO, CD_FMT_LECT,\n");
		sql.append("       CD_INSTITUICAO, UPPER(DS_INSTITUICAO) DS_INSTITUICAO,\n");
		sql.append("       CD_CONTIGENTE, DS_CONTIGENTE,\n");
		sql.append("       EDICAO_ID, NM_EDICAO_CURSO,\n");
		sql.append("       CD_CURSO, UPPER(NM_CURSO) ||' ('|| CD_CURSO ||')' NM_CURSO,\n");
		sql.append("       NR_VAGAS, NR_VAG_OCUP, NR_SUPLEM, NR_SUP_OCUP,\n");
		sql.append("       CASE\n");
		sql.append("         WHEN STRINGS.FIRST(MEDIA_ULT_COLOCADO) = '-' THEN null\n");
		sql.append("         ELSE                                              MEDIA_ULT_COLOCADO\n");
		sql.append("       END MEDIA_ULT_COLOCADO\n");
		
		// The two branches differ only in how institution, course and contingent names are
		// produced. Edition names use the same function in both.
		if (getCurrentLanguageIsPT()) {
		
			sql.append("FROM  (SELECT CC.CD_LECTIVO, CALC.LECT_FORMATADO(CC.CD_LECTIVO) CD_FMT_LECT,\n");
			sql.append("              CC.CD_INSTITUIC CD_INSTITUICAO,\n");
			sql.append("              CALC.DEVOLVE_DS_INSTITUIC(CC.CD_INSTITUIC) DS_INSTITUICAO,\n");
			sql.append("              CC.CD_CURSO, MANU_CSS.DEVOLVE_NM_CURSO_CAND(CC.CD_CURSO) NM_CURSO,\n");
			sql.append("              CC.CD_CONTIGENTE,\n");
			sql.append("              MANU_CSS.DEVOLVE_DS_CONTIGENTE(CC.CD_CONTIGENTE) DS_CONTIGENTE,\n");
			sql.append("              CC.EDICAO_ID, MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(CC.EDICAO_ID) NM_EDICAO_CURSO,\n");
			
		}

		else {
			
			sql.append("FROM  (SELECT CC.CD_LECTIVO, CALC.LECT_FORMATADO(CC.CD_LECTIVO) CD_FMT_LECT,\n");
			sql.append("              CC.CD_INSTITUIC CD_INSTITUICAO,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('ALRATRO', 'T_TBINSTITUIC', 'DS_INSTITUIC',\n");
			sql.append("                                          'EN', CC.CD_INSTITUIC,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) DS_INSTITUICAO,\n");
			sql.append("              CC.CD_CURSO,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_CURSO_CAND', 'NM_CURSO',\n");
			sql.append("                                          'EN', CC.CD_CURSO,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) NM_CURSO,\n");
			sql.append("              CC.CD_CONTIGENTE,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBCONTIGENTE', 'DS_CONTIGENTE',\n");
			sql.append("                                          'EN', CC.CD_CONTIGENTE,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) DS_CONTIGENTE,\n");
			sql.append("              CC.EDICAO_ID, MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(CC.EDICAO_ID) NM_EDICAO_CURSO,\n");
		}
		sql.append("              CC.NR_VAGAS, CC.NR_VAG_OCUP, CC.NR_SUPLEM, CC.NR_SUP_OCUP,\n");
		// For candidates with situation 4 in the same year and contingent who were admitted to
		// this exact course, institution, year and edition, only those with the highest access
		// condition count. The lowest of their grades is formatted with FM99990.00, so 14.5
		// becomes 14.50. The minimum access description is then appended in parentheses.
		sql.append("              (SELECT NVL(TO_CHAR(\n");
		sql.append("                        MIN(MANU_CSS.DEVOLVE_MEDIA(C.CD_LECTIVO, C.CD_CANDIDATO)),\n");
		// NVL turns a missing minimum grade into '-', which the outer CASE then converts to null.
		sql.append("                      'FM99990.00'), '-') ||' ('||\n");
		sql.append("                      MIN(MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO)) ||')'\n");
		sql.append("               FROM   CANDIDATOS C\n");
		sql.append("               WHERE  C.CD_SITUACAO   = 4\n");
		sql.append("               AND    C.CD_LECTIVO    = CC.CD_LECTIVO\n");
		sql.append("               AND    C.CD_CONTIGENTE = CC.CD_CONTIGENTE\n");
		sql.append("               AND    C.CD_COND_ACESSO IN (SELECT MAX(C.CD_COND_ACESSO)\n");
		sql.append("                                           FROM   CANDIDATOS C\n");
		sql.append("                                           WHERE  C.CD_SITUACAO   = 4\n");
		sql.append("                                           AND    C.CD_LECTIVO    = CC.CD_LECTIVO\n");
		sql.append("                                           AND    C.CD_CONTIGENTE = CC.CD_CONTIGENTE\n");
		sql.append("                                           AND   (CC.CD_CURSO, CC.CD_INSTITUIC,\n");
		sql.append("                                                  CC.CD_LECTIVO, CC.EDICAO_ID) IN\n");
		sql.append("                                                 (SELECT P.CD_CURSO, P.CD_INSTITUIC,\n");
		sql.append("                                                         P.CD_LECTIVO, P.EDICAO_ID\n");
		sql.append("                                                  FROM   PRIORIDADE P\n");
		sql.append("                                                  WHERE  P.CD_LECTIVO   = C.CD_LECTIVO\n");
		sql.append("                                                  AND    P.CD_CANDIDATO = C.CD_CANDIDATO\n");
		sql.append("                                                  AND    P.CD_ADMITIDO = 'S'))\n");
		sql.append("               AND   (CC.CD_CURSO, CC.CD_INSTITUIC, CC.CD_LECTIVO, CC.EDICAO_ID) IN\n");
		sql.append("                     (SELECT P.CD_CURSO, P.CD_INSTITUIC, P.CD_LECTIVO, P.EDICAO_ID\n");
		sql.append("                      FROM   PRIORIDADE P\n");
		sql.append("                      WHERE  P.CD_LECTIVO   = C.CD_LECTIVO\n");
		sql.append("                      AND    P.CD_CANDIDATO = C.CD_CANDIDATO\n");
		sql.append("                      AND    P.CD_ADMITIDO = 'S')) MEDIA_ULT_COLOCADO\n");
		sql.append("       FROM  CONTIG_CURSO CC\n");
		sql.append("       WHERE CC.CONTA_VAGA       = 'S'\n");
		sql.append("       AND   CC.DISP_CAND_CSSNET = 'S'\n");
		
		// The configured institution list is inserted as-is into the IN clause, so it must already
		// be valid SQL list syntax.
		if (StringUtils.isNotEmpty(CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas())) {
			sql.append("       AND    CC.CD_INSTITUIC IN ( " + CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas() + ")\n");
		}

		// The vacancies grid needs an institution, a year and a real course, and also a real
		// contingent when the flag is on. Null and -1 both count as missing. Example: filtroCurso
		// = -1 gives 1=2 and an empty grid.
		if (filtroInstituicao != null && StringUtils.isNotEmpty(filtroAnoLetivo) && 
		    (!getIsFiltroContingente() || (filtroContingente != null && !new Long(-1).equals(filtroContingente))) &&
		    filtroCurso != null && !new Long(-1).equals(filtroCurso)) {
		
			sql.append("       AND    CC.CD_INSTITUIC  = " + filtroInstituicao + "\n");
			sql.append("       AND    CC.CD_LECTIVO    = " + toSQLLiteral(filtroAnoLetivo) + "\n");
			
			if (getIsFiltroContingente()) {
				sql.append("       AND    CC.CD_CONTIGENTE = " + filtroContingente + "\n");
			}
			
			sql.append("       AND    CC.CD_CURSO      = " + filtroCurso + "\n");
		}
		else {
			sql.append("       AND    1=2\n");
		}

		// Closes the inline view that was opened by FROM ( in the language branch.
		sql.append("       )\n");

		return new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote: O'Neil becomes 'O''Neil'. A
	 * null value throws. Each caller checks isNotEmpty on the year first.
	 */
	private static String toSQLLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
}
