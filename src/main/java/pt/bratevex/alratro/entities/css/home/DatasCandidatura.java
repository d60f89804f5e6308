/*
 * Serves a page listing application periods that are still running or still have a formalisation,
 * claim or results window open, narrowed by institution, application regime, course and edition.
 * The four filter fields, bound from the "periodosCandidaturaFilter" form, are the state the
 * handlers share. execute sets a default institution from the language-specific
 * CalendarioCandidaturaCache. The combo-box AJAX handlers read the same cache, and each uses the
 * filters chosen before it: regimes need an institution, courses need an institution and a regime,
 * editions need a course. The grid handler turns the filters into WHERE conditions of an Oracle
 * query and adds an HTML summary column.
 */
package pt.bratevex.alratro.entities.css.home;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Datas", service = "cssnethomeservice")
@View(target = "cssnet/DatasCandidatura.jsp")
@Callback
public class DatasCandidatura {

	/**
	 * Filter values arrive as text from the form. For regime, course and edition the value "-1"
	 * means no filter; the institution filter has no such value.
	 */
	@Parameter(linkToForm = "periodosCandidaturaFilter", preventSQLInjection = true)
	public String									filtroCurso;

	@Parameter(linkToForm = "periodosCandidaturaFilter", preventSQLInjection = true)
	public String									filtroEdicao;

	@Parameter(linkToForm = "periodosCandidaturaFilter", preventSQLInjection = true)
	public String									filtroInstituicao;

	@Parameter(linkToForm = "periodosCandidaturaFilter", preventSQLInjection = true)
	public String									filtroRegimeCandidatura;

	@Context
	protected IDIFContext							context;

	@InjectMessages
	protected Map<String, String>					messages;

	@InjectALRATRO
	protected ISIGESInstance						alratro;

	/**
	 * Reassigned by every handler to the instance for the current session language, so lists
	 * always come in the language of the request being served.
	 */
	CalendarioCandidaturaCache						calendarioCandidaturaCache;

	@Execute
	public void execute() throws Exception {
		// The cache is keyed by language, so Portuguese and English sessions get different lists.
		this.calendarioCandidaturaCache = CalendarioCandidaturaCache.getInstance(this.context.getSession().getLanguage());

		if (this.calendarioCandidaturaCache != null) {
			List<GenericBeanAttributes> listaInstituicoes = this.calendarioCandidaturaCache.getListaInstituicoes();
			// With no cache or an empty list, filtroInstituicao keeps whatever value the form
			// bound.
			if ((listaInstituicoes != null) && !listaInstituicoes.isEmpty()) {
				// The default institution is the first element in the cache list's iteration
				// order.
				this.filtroInstituicao = listaInstituicoes.iterator().next().getAttributeAsString(("CD_INSTITUICAO"));
			}

		}
	}

	/**
	 * Read from the configuration singleton on each call; a ConfigurationException is passed to
	 * the caller.
	 */
	public boolean getColapsarDatasCandidatura() throws ConfigurationException {
		return CSSConfiguration.getInstance().getColapsarDatasCandidatura();
	}

	/**
	 * Matches "PT" in any letter case. Any other value, null included, makes the query take its
	 * English branch.
	 */
	public boolean getCurrentLanguageIsPT() {
		return "PT".equalsIgnoreCase(this.context.getSession().getLanguage());
	}

	@OnAJAX("cursos")
	public IJSONResponse getCursos() throws Exception {
		// If either filter is missing the empty combo is returned, and the cache is not consulted.
		JSONResponseComboBox result = new JSONResponseComboBox();
		if ((this.filtroInstituicao != null) && (this.filtroRegimeCandidatura != null)) {
			this.calendarioCandidaturaCache = CalendarioCandidaturaCache.getInstance(this.context.getSession().getLanguage());
			if (this.calendarioCandidaturaCache != null) {
				List<GenericBeanAttributes> cursos = this.calendarioCandidaturaCache.getListaCursos(this.filtroInstituicao, this.filtroRegimeCandidatura);
				// A HashMap keeps no order, and for a repeated code the last name read replaces
				// the earlier one.
				Map<String, String> map = new HashMap<String, String>();
				for (GenericBeanAttributes attributes : cursos) {
					map.put(attributes.getAttributeAsString("CD_CURSO"), attributes.getAttributeAsString("NM_CURSO"));
				}
				result.setRecords(map);
			}
		}
		return result;
	}

	@OnAJAX("edicoes")
	public IJSONResponse getEdicoes() throws Exception {
		JSONResponseComboBox result = new JSONResponseComboBox();
		// Editions depend only on the chosen course, not on institution or regime.
		if (this.filtroCurso != null) {
			this.calendarioCandidaturaCache = CalendarioCandidaturaCache.getInstance(this.context.getSession().getLanguage());
			if (this.calendarioCandidaturaCache != null) {
				List<GenericBeanAttributes> edicoes = this.calendarioCandidaturaCache.getListaEdicoes(this.filtroCurso);
				Map<String, String> map = new HashMap<String, String>();
				for (GenericBeanAttributes attributes : edicoes) {
					map.put(attributes.getAttributeAsString("EDICAO_ID"), attributes.getAttributeAsString("NM_EDICAO"));
				}
				result.setRecords(map);
			}
		}
		return result;
	}

	@OnAJAX("instituicoes")
	public IJSONResponse getInstituicoes() throws Exception {
		// Unlike the other combo handlers this one needs no filter, because institutions are the
		// first choice in the chain.
		JSONResponseComboBox result = new JSONResponseComboBox();
		this.calendarioCandidaturaCache = CalendarioCandidaturaCache.getInstance(this.context.getSession().getLanguage());
		if (this.calendarioCandidaturaCache != null) {
			List<GenericBeanAttributes> instituicoes = this.calendarioCandidaturaCache.getListaInstituicoes();
			Map<String, String> map = new HashMap<String, String>();
			for (GenericBeanAttributes attributes : instituicoes) {
				map.put(attributes.getAttributeAsString("CD_INSTITUICAO"), attributes.getAttributeAsString("NM_INSTITUICAO"));
			}
			result.setRecords(map);
		}
		return result;
	}

	@OnAJAX("periodosCandidatura")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getPeriodosCandidatura() throws Exception {

		// The grid is fed by the SQL dataset, which already holds the current filter values.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(this
				.getPeriodosCandidaturaSQL());

		// INFO is built per row in Java from the row's columns and the injected messages, and it
		// returns HTML markup.
		response.addCalculatedField("INFO", new AbstractCalcField() {

			@Override
			public String getOrderByField() {
				// With no order-by field, the INFO column gives the grid nothing to sort on.
				return null;
			}

			@Override
			public String getValue(Object object, String property) throws ConfigurationException {
				String info;
				GenericBeanAttributes dados = (GenericBeanAttributes) object;

				// DS_FASE comes upper-cased from the query and is lowered here before its first
				// letter is raised again, so "PRIMEIRA FASE" shows as "Primeira fase".
				info = "<p class=\"leftPad15 paddingbottom5 font120 \"><b>\n"
						+ DatasCandidatura.this.messages.get("fase")
						+ "</b>: "
						+ StringUtils.toUpperFirstChar(dados.getAttributeAsString("DS_FASE").toLowerCase())
						+ "<br/>\n";

				// Course, edition and contingent lines appear only when the row has the matching
				// code. The contingent label, unlike the others, is not bold.
				if (StringUtils.isNotEmpty(dados.getAttributeAsString("CD_CURSO")))
					info += "<b>" + DatasCandidatura.this.messages.get("curso") + "</b>: "
							+ StringUtils.capitaliseAllWords(dados.getAttributeAsString("NM_CURSO")) + "<br/>\n";
				if (StringUtils.isNotEmpty(dados.getAttributeAsString("EDICAO_ID")))
					info += "<b>" + DatasCandidatura.this.messages.get("edicao") + "</b>: "
							+ StringUtils.capitaliseAllWords(dados.getAttributeAsString("NM_EDICAO")) + "<br/>\n";
				if (StringUtils.isNotEmpty(dados.getAttributeAsString("CD_CONTIGENTE")))
					info += DatasCandidatura.this.messages.get("contingente") + ": "
							+ dados.getAttributeAsString("DS_CONTIGENTE") + "<br/>\n";

				// The application dates line is always written. The dates are the text forms
				// produced in SQL, joined by the localised word for "to".
				info += "<b class=\"marginleft10\">" + DatasCandidatura.this.messages.get("candidaturas") + ": </b>"
						+ dados.getAttributeAsString("DT_INICIO") + " " + DatasCandidatura.this.messages.get("a") + " "
						+ dados.getAttributeAsString("DT_FIM") + "<br/>\n";

				// The formalisation, claim and results lines each test only their start date. A
				// period with a start but no end shows just the start text and the joining word.
				if (StringUtils.isNotEmpty(dados.getAttributeAsString("DT_INI_FORM")))
					info += "<b class=\"marginleft10\">" + DatasCandidatura.this.messages.get("formalizacao")
							+ ": </b>" + dados.getAttributeAsString("DT_INI_FORM") + " "
							+ DatasCandidatura.this.messages.get("a") + " " + dados.getAttributeAsString("DT_FIM_FORM")
							+ "<br/>\n";
				if (StringUtils.isNotEmpty(dados.getAttributeAsString("DT_INI_RECLAMA")))
					info += "<b class=\"marginleft10\">" + DatasCandidatura.this.messages.get("reclamacao")
							+ ": </b>" + dados.getAttributeAsString("DT_INI_RECLAMA") + " "
							+ DatasCandidatura.this.messages.get("a") + " "
							+ dados.getAttributeAsString("DT_FIN_RECLAMA") + "<br/>\n";
				if (StringUtils.isNotEmpty(dados.getAttributeAsString("DT_INI_FIXACAO")))
					info += "<b class=\"marginleft10\">" + DatasCandidatura.this.messages.get("resultados")
							+ ": </b>" + dados.getAttributeAsString("DT_INI_FIXACAO") + " "
							+ DatasCandidatura.this.messages.get("a") + " "
							+ dados.getAttributeAsString("DT_FIN_FIXACAO") + "<br/>\n";

				info += "</p>";

				return info;
			}
		});

		// The mandatory sorts group rows by institution, regime and phase. DT_INICIO_ORD is the
		// raw start date; DT_INICIO is spelled-out text and would sort alphabetically rather than
		// by time.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "CD_INSTITUICAO"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "CD_REG_CAND"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "FASE"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "DT_INICIO_ORD"));

		return response;
	}

	private SQLDataSet getPeriodosCandidaturaSQL() throws Exception {
		// The query is an outer SELECT over a subquery whose columns change with the language; the
		// closing parenthesis is added after the filters.
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT CD_LECTIVO, CD_FMT_LECT,\n");
		sql.append("       CD_INSTITUICAO, UPPER(DS_INSTITUICAO) DS_INSTITUICAO,\n");
		// The regime description is wrapped in bold paragraph HTML by the database itself, so it
		// arrives ready for display.
		sql.append("       CD_REG_CAND, '<p><b>'|| UPPER(DS_REG_CAND) ||'</b></p>' DS_REG_CAND,\n");
		sql.append("       FASE, UPPER(DS_FASE) DS_FASE,\n");

		sql.append("       CD_CURSO, LOWER(NM_CURSO) NM_CURSO,\n");
		sql.append("       EDICAO_ID, LOWER(NM_EDICAO) NM_EDICAO,\n");
		// DS_EDICAO_CURSO is null when there is no edition; otherwise it joins the edition name
		// and the course name in brackets.
		sql.append("       CASE WHEN EDICAO_ID IS NULL THEN NULL ");
		sql.append("       ELSE LOWER(NM_EDICAO) || ' (' || NM_CURSO || ')' END DS_EDICAO_CURSO, \n");

		sql.append("       CD_CONTIGENTE, UPPER(DS_CONTIGENTE) DS_CONTIGENTE,\n");
		sql.append("       DT_INICIO, DT_INICIO_ORD, DT_FIM, DT_INI_FORM, DT_FIM_FORM,\n");
		sql.append("       DT_INI_RECLAMA, DT_FIN_RECLAMA, DT_INI_FIXACAO, DT_FIN_FIXACAO\n");

		// Portuguese descriptions come from the MANU_CSS and CALC lookup functions. The English
		// branch asks DEVOLVE_TRADUCAO for 'EN' translations of the same codes instead.
		if (this.getCurrentLanguageIsPT()) {
			sql.append("FROM  (SELECT CD_LECTIVO, CALC.LECT_FORMATADO(CD_LECTIVO) CD_FMT_LECT,\n");
			sql.append("              CD_INSTITUICAO, CALC.DEVOLVE_DS_INSTITUIC(CD_INSTITUICAO) DS_INSTITUICAO,\n");
			sql.append("              CD_REG_CAND, MANU_CSS.DEVOLVE_DS_TBREG_CAND(CD_REG_CAND) DS_REG_CAND,\n");
			sql.append("              FASE, MANU_CSS.DEVOLVE_DS_ACESSO(FASE) DS_FASE,\n");
			sql.append("              CD_CURSO, MANU_CSS.DEVOLVE_NM_CURSO_CAND(CD_CURSO) NM_CURSO,\n");
			sql.append("              EDICAO_ID, MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID) NM_EDICAO,\n");
			sql.append("              CD_CONTIGENTE, MANU_CSS.DEVOLVE_DS_CONTIGENTE(CD_CONTIGENTE) DS_CONTIGENTE,\n");
			// The raw start date is copied before DT_INICIO is replaced by its spelled-out text,
			// so the ordering sort still has a real date.
			sql.append("              DT_INICIO DT_INICIO_ORD,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INICIO, 'N', 'PT', '[D] [MES] [A]') DT_INICIO,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIM, 'N', 'PT', '[D] [MES] [A]') DT_FIM,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INI_FORM, 'N', 'PT', '[D] [MES] [A]') DT_INI_FORM,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIM_FORM, 'N', 'PT', '[D] [MES] [A]') DT_FIM_FORM,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INI_RECLAMA, 'N', 'PT', '[D] [MES] [A]') DT_INI_RECLAMA,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIN_RECLAMA, 'N', 'PT', '[D] [MES] [A]') DT_FIN_RECLAMA,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INI_FIXACAO, 'N', 'PT', '[D] [MES] [A]') DT_INI_FIXACAO,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIN_FIXACAO, 'N', 'PT', '[D] [MES] [A]') DT_FIN_FIXACAO\n");
		} else {
			sql.append("FROM  (SELECT CD_LECTIVO, CALC.LECT_FORMATADO(CD_LECTIVO) CD_FMT_LECT,\n");
			sql.append("              CD_INSTITUICAO,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('ALRATRO', 'T_TBINSTITUIC', 'DS_INSTITUIC',\n");
			sql.append("                                          'EN', CD_INSTITUICAO,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) DS_INSTITUICAO,\n");
			sql.append("              CD_REG_CAND,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBREG_CAND', 'DS_REG_CAND',\n");
			sql.append("                                          'EN', CD_REG_CAND,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) DS_REG_CAND,\n");
			sql.append("              FASE,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBACESSO', 'DS_ACESSO',\n");
			sql.append("                                          'EN', FASE,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) DS_FASE,\n");
			sql.append("              CD_CURSO,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_CURSO_CAND', 'NM_CURSO',\n");
			sql.append("                                          'EN', CD_CURSO,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) NM_CURSO,\n");
			sql.append("              EDICAO_ID, UPPER(MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID)) NM_EDICAO,\n");
			// In English the combined label also needs a course code, and both parts are
			// upper-cased.
			sql.append("              CASE WHEN EDICAO_ID IS NULL OR CD_CURSO IS NULL THEN NULL\n");
			sql.append("              ELSE UPPER(MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID)) || ' ('\n");
			sql.append("              || UPPER(MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_CURSO_CAND', 'NM_CURSO', 'EN', CD_CURSO, NULL, NULL, NULL, NULL))  || ') ' \n");
			sql.append("              END DS_EDICAO_CURSO,\n");
			sql.append("              CD_CONTIGENTE,\n");
			sql.append("              MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBCONTIGENTE', 'DS_CONTIGENTE',\n");
			sql.append("                                          'EN', CD_CONTIGENTE,\n");
			sql.append("                                          NULL, NULL, NULL, NULL) DS_CONTIGENTE,\n");
			sql.append("              DT_INICIO DT_INICIO_ORD,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INICIO, 'N', 'EN', '[D] [MES] [A]') DT_INICIO,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIM, 'N', 'EN', '[D] [MES] [A]') DT_FIM,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INI_FORM, 'N', 'EN', '[D] [MES] [A]') DT_INI_FORM,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIM_FORM, 'N', 'EN', '[D] [MES] [A]') DT_FIM_FORM,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INI_RECLAMA, 'N', 'EN', '[D] [MES] [A]') DT_INI_RECLAMA,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIN_RECLAMA, 'N', 'EN', '[D] [MES] [A]') DT_FIN_RECLAMA,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_INI_FIXACAO, 'N', 'EN', '[D] [MES] [A]') DT_INI_FIXACAO,\n");
			sql.append("              CALC.DATA_EXTENSO(DT_FIN_FIXACAO, 'N', 'EN', '[D] [MES] [A]') DT_FIN_FIXACAO\n");
		}

		sql.append("       FROM   PERIODOS_CANDIDATURA\n");
		// A period is kept when any of its end dates is today or later. NVL turns a missing
		// optional end date into yesterday, so that date never keeps a row on its own. Example:
		// DT_FIM yesterday, DT_FIM_FORM null, DT_FIN_RECLAMA tomorrow means the row is kept
		// because of the claim window.
		sql.append("       WHERE ((DT_FIM                                >= TRUNC(SYSDATE)) OR\n");
		sql.append("              (NVL(DT_FIM_FORM,    TRUNC(SYSDATE-1)) >= TRUNC(SYSDATE)) OR\n");
		sql.append("              (NVL(DT_FIN_FIXACAO, TRUNC(SYSDATE-1)) >= TRUNC(SYSDATE)) OR\n");
		sql.append("              (NVL(DT_FIN_RECLAMA, TRUNC(SYSDATE-1)) >= TRUNC(SYSDATE)))\n");

		// The configured institution list is put into the IN clause as it stands and narrows every
		// query, on top of the user's institution filter.
		if (StringUtils.isNotEmpty(CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas()))
			sql.append("       AND    CD_INSTITUICAO IN ( "
					+ CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas() + ")\n");

		if (this.filtroInstituicao != null) {
			// Each filter value passes through toNumericLiteral, so only text that parses as a
			// number reaches the SQL.
			sql.append("       AND    CD_INSTITUICAO = " + toNumericLiteral(this.filtroInstituicao) + "\n");
		}
		if ((this.filtroRegimeCandidatura != null) && !this.filtroRegimeCandidatura.equals("-1")) {
			sql.append("       AND    CD_REG_CAND = " + toNumericLiteral(this.filtroRegimeCandidatura) + "\n");
		}
		if ((this.filtroCurso != null) && !this.filtroCurso.equals("-1")) {
			sql.append("       AND    CD_CURSO = " + toNumericLiteral(this.filtroCurso) + "\n");
		}
		if ((this.filtroEdicao != null) && !this.filtroEdicao.equals("-1")) {
			sql.append("       AND    EDICAO_ID = " + toNumericLiteral(this.filtroEdicao) + "\n");
		}
		// Closes the FROM subquery opened in the language branch.
		sql.append("       )\n");

		// The query runs on the session from the injected instance and is parsed as Oracle SQL.
		SQLDataSet ds = new SQLDataSet(this.alratro.getSession(), sql.toString(), SQLDialect.ORACLE);

		return ds;
	}

	private static String toNumericLiteral(String value) {
		// BigDecimal accepts only numeric text after trimming. " 012 " becomes "12" and "1E+3"
		// becomes "1000". Empty or non-numeric text throws NumberFormatException, which ends the
		// grid request.
		return new BigDecimal(value.trim()).toPlainString();
	}

	@OnAJAX("regimes")
	public IJSONResponse getRegimes() throws Exception {
		JSONResponseComboBox result = new JSONResponseComboBox();
		// Regimes are listed per institution, so nothing is looked up until an institution has
		// been chosen.
		if (this.filtroInstituicao != null) {
			this.calendarioCandidaturaCache = CalendarioCandidaturaCache.getInstance(this.context.getSession().getLanguage());
			if (this.calendarioCandidaturaCache != null) {
				List<GenericBeanAttributes> regimes = this.calendarioCandidaturaCache.getListaRegimes(this.filtroInstituicao);
				Map<String, String> map = new HashMap<String, String>();
				for (GenericBeanAttributes attributes : regimes) {
					// Keys are regime codes and values their descriptions. For the grid filter,
					// "-1" would mean every regime.
					map.put(attributes.getAttributeAsString("CD_REG_CAND"), attributes.getAttributeAsString("DS_REG_CAND"));
				}
				result.setRecords(map);
			}
		}
		return result;
	}

}
