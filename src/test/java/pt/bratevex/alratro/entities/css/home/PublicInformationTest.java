/*
 * Checks the public information pages through one shared CSSnetTestServer browser, reading the
 * JSON that each page and its _ajax calls return. The setup sets the configured reference year and
 * seeds institutions, courses, vacancies, candidates, contests, application periods and
 * publications. It then invalidates the calendar cache so the pages read the seeded rows. The
 * cache test adds a period for institution 3002 and resets the caches, so that row stays in the
 * shared data for any test that runs after it.
 */
package pt.bratevex.alratro.entities.css.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;

/** The public pages of cssnethomeservice, on codes 3000..3999. */
class PublicInformationTest {

	/**
	 * One browser session is created in data and reused by every test; a test that needs another
	 * language or a clean session makes its own server.
	 */
	private static CSSnetTestServer browser;

	/**
	 * Runs once before the tests. The year 303031 must be set in the configuration before the
	 * pages are read, because the information pages take their reference year from it.
	 */
	@BeforeAll
	static void data() throws Exception {
		browser = new CSSnetTestServer();
		// the reference year is this test's own, whatever years other tests add
		CSSConfiguration.getInstance().setAnoLetivoInformacoesCandidatura("303031");
		// Key seed facts used by the assertions: course 3001 has two contingent rows (20 vacancies
		// with 5 taken, and 4 with 1 taken), and course 3003 is seeded with PUBLICO 'N'. Period
		// 3003 ended 30 days ago. Periods 3004 and 3005 share an institution, regime and phase,
		// but 3005 starts earlier. Publication 3001 is public and 3002 is not, and only contest
		// 3001 has a file bundle, which points to document 3901.
		CSSnetTestServer.sql("INSERT INTO TBLECTIVO (CD_LECTIVO) VALUES ('303031')",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) VALUES (3001, 'Escola Tres A'), (3002, 'Escola Tres B'), (3003, 'Escola Tres C')",
				"INSERT INTO TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) VALUES (3001, 'Geral'), (3002, 'Especial')",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO) VALUES (3001, 'Curso Um', 'S'), (3002, 'Curso Dois', 'S'), (3003, 'Curso Fechado', 'N'), (3004, 'Curso Quatro', 'S')",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC) VALUES (3001, 3001), (3002, 3001), (3003, 3001)",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO) VALUES (3001, 'Edicao Um', 3001), (3002, 'Edicao Dois', 3002)",
				"INSERT INTO CONTIG_CURSO (CD_CONTIGENTE, CD_CURSO, CD_INSTITUIC, CD_LECTIVO, EDICAO_ID, CONTA_VAGA, DISP_CAND_CSSNET, NR_VAGAS, NR_VAG_OCUP) VALUES "
						+ "(3001, 3001, 3001, '303031', 3001, 'S', 'S', 20, 5), (3002, 3001, 3001, '303031', 3001, 'S', 'S', 4, 1), "
						+ "(3001, 3002, 3001, '303031', 3002, 'S', 'S', 10, 0), (3001, 3003, 3001, '303031', 3001, 'S', 'S', 10, 0)",
				"MERGE INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO) KEY (CD_SITUACAO) VALUES (4, 'Colocado')",
				"INSERT INTO TBACESSO (CD_ACESSO, DS_ACESSO) VALUES (3001, '1a fase'), (3002, '2a fase')",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO) VALUES (3001, 'Regime Tres', 'S'), (3003, 'Regime Novo', 'S')",
				"INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO) VALUES (3001, 'Ana Tres'), (3002, 'Bruno Tres'), (3003, 'Carla Tres')",
				"INSERT INTO CANDIDATOS (CD_CANDIDATO, CD_LECTIVO, CD_SITUACAO, CD_CONTIGENTE, CD_COND_ACESSO, ID_INDIVIDUO) VALUES "
						+ "(3001, '303031', 4, 3001, 3001, 3001), (3002, '303031', 4, NULL, 3001, 3002), (3003, '303031', 4, NULL, 3001, 3003)",
				"INSERT INTO PRIORIDADE (CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, CD_LECTIVO, EDICAO_ID, CD_ADMITIDO, NR_MEDIA) VALUES (3001, 3001, 3001, '303031', 3001, 'S', 14.5)",
				"INSERT INTO DIF_FILE_BUNDLE_FILE (ID, TITLE, DESCRIPTION) VALUES (3001, 'Edital', 'Regulamento')",
				"INSERT INTO DIF_DOCUMENT_REPOSITORY (ID, CONTENT, FILE_NAME, MIME_TYPE, NAME) VALUES (3901, X'4544', 'edital.pdf', 'application/pdf', 'Edital')",
				"INSERT INTO DIF_FILE_BUNDLE_INSTANCE_FILE (ID, FILE_BUNDLE_INSTANCE_ID, FILE_BUNDLE_FILE_ID, DOCUMENT_ID) VALUES (3001, 3001, 3001, 3901)",
				"INSERT INTO CONCURSO (ID, TITULO, DESCRICAO, CD_INSTITUIC, CD_LECTIVO, ID_FILE_BUNDLE_INSTANCE) VALUES "
						+ "(3001, 'Concurso Tres Um', 'Vagas de 3030', 3001, '303031', 3001), (3002, 'Concurso Tres Dois', NULL, 3001, '303031', NULL)",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, FASE, CD_CURSO, EDICAO_ID, CD_CONTIGENTE, ID_CONCURSO, "
						+ "DT_INICIO, DT_FIM, DT_INI_FORM, DT_FIM_FORM) VALUES "
						+ "(3001, '303031', 3001, 3001, 3001, 3001, 3001, 3001, 3001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 30, TRUNC(SYSDATE) + 31, TRUNC(SYSDATE) + 40), "
						+ "(3002, '303031', 3001, 3001, 3002, 3002, 3002, NULL, 3002, TRUNC(SYSDATE) + 5, TRUNC(SYSDATE) + 20, NULL, NULL), "
						+ "(3003, '303031', 3001, 3001, 3001, 3001, 3001, NULL, 3001, TRUNC(SYSDATE) - 60, TRUNC(SYSDATE) - 30, NULL, NULL), "
						+ "(3004, '303031', 3003, 3001, 3001, 3004, NULL, NULL, NULL, DATE '2099-02-12', DATE '2099-03-01', NULL, NULL), "
						+ "(3005, '303031', 3003, 3001, 3001, 3004, NULL, NULL, NULL, DATE '2099-01-05', DATE '2099-03-01', NULL, NULL)",
				"INSERT INTO TBTIPO_PUB_CONCURSO (ID, DESCRICAO) VALUES (3001, 'Colocados')",
				"INSERT INTO CONCURSO_PUBLICACAO (ID, DT_PUBLICACAO, PUBLICO, ID_PERIODO, ID_TIPO_PUB) VALUES (3001, DATE '3030-07-01', 'S', 3001, 3001), (3002, DATE '3030-07-02', 'N', 3001, 3001)",
				"INSERT INTO CONCURSO_PUBCANDIDATO (ID, ORDEM, MEDIA, CD_CANDIDATO, CD_LECTIVO, ID_CONCURSO_PUBLICACAO, CD_ACESSO, CD_REG_CAND, CD_SITUACAO) VALUES "
						+ "(3001, 1, 12, 3002, '303031', 3001, 3001, 3001, 4), (3002, 1, 15, 3003, '303031', 3001, 3001, 3001, 4), "
						+ "(3003, 2, 18, 3001, '303031', 3001, 3001, 3001, 4), (3004, 1, 10, 3001, '303031', 3002, 3001, 3001, 4)");
		// the calendar cache may hold what an earlier test saw
		CalendarioCandidaturaCache.getInstance("pt").invalidateCache();
	}

	/**
	 * Walks the information page from its filters to the contest cards, the links on those cards,
	 * the course and contingent combos, and the vacancy grid.
	 */
	@Test
	void informacoesCandidaturaListsContestsCoursesAndVacancies() throws Exception {
		JSONObject page = browser.json("InformacoesCandidatura");
		// Filter options come as "code=label" strings, with the year code 303031 shown as
		// 3030/3031 and institution names in upper case.
		assertTrue(page.getJSONObject("values").getJSONArray("filtroAnoLetivo").contains("303031=3030/3031"), page.toString());
		assertTrue(page.getJSONObject("values").getJSONArray("filtroInstituicao").contains("3001=ESCOLA TRES A"));

		// Name/value pairs for year and institution, passed again to each ajax call below.
		String[] filter = {"filtroAnoLetivo", "303031", "filtroInstituicao", "3001"};
		JSONArray concursos = browser.json("InformacoesCandidatura", "_ajax", "concursos", filter[0], filter[1], filter[2], filter[3]).getJSONArray("rows");
		// Both contests of institution 3001 in year 303031 are listed. Only the first contest has
		// a bundle, so the single doc/3901 link comes from it.
		assertEquals(2, concursos.size());
		String content = concursos.toString();
		assertTrue(content.contains("Concurso Tres Um") && content.contains("Concurso Tres Dois") && content.contains("doc/3901"), content);
		// Publication 3001 is seeded as public and gets a link; publication 3002 is not public and
		// does not.
		assertTrue(content.contains("idpublicacao=3001") && !content.contains("idpublicacao=3002"), content);
		// the card's links answer the published list and the file
		Matcher list = Pattern.compile("href=\\\\\"(page\\?stage=[^\\\\]+)").matcher(content);
		Matcher file = Pattern.compile("href=\\\\\"(doc/\\d+)").matcher(content);
		assertTrue(list.find() && file.find(), content);
		// Following the publication link must reach a list whose header names the contest.
		assertTrue(JSONObject.fromObject(browser.follow(list.group(1))).getJSONObject("stageResults").getString("header").contains("Concurso Tres Um"));
		// The document link answers the bytes stored in DIF_DOCUMENT_REPOSITORY for id 3901.
		assertEquals("ED", browser.follow(file.group(1)));

		JSONArray cursos = JSONArray.fromObject(browser.text("InformacoesCandidatura", "_ajax", "filtroCurso", filter[0], filter[1], filter[2], filter[3]));
		// The courses come sorted by name, so "Curso Dois" comes before "Curso Um". Course 3003
		// ("Curso Fechado") is absent even though it is linked to institution 3001 and has a
		// vacancy row, and course 3004 is not linked to 3001.
		assertEquals("[{\"key\":\"3002\",\"value\":\"Curso Dois\"},{\"key\":\"3001\",\"value\":\"Curso Um\"}]", cursos.toString());
		JSONArray contingentes = JSONArray.fromObject(browser.text("InformacoesCandidatura", "_ajax", "filtroContingente", filter[0], filter[1], filter[2], filter[3]));
		// Contingents 3001 and 3002 both have vacancy rows at institution 3001.
		assertEquals(2, contingentes.size());

		// Vacancies for course 3001 give one row per contingent row.
		JSONArray vagas = browser.json("InformacoesCandidatura", "_ajax", "vagas", filter[0], filter[1], filter[2], filter[3], "filtroCurso", "3001").getJSONArray("rows");
		assertEquals(2, vagas.size());
		// The first row shows 20 vacancies and candidate 3001's admitted average of 14.5,
		// formatted with two decimals as 14.50 and followed by the access phase name.
		assertTrue(vagas.getJSONObject(0).getString("INFO").contains("<b>20</b>") && vagas.getJSONObject(0).getString("INFO").contains("14.50 (1a fase)"), vagas.toString());
		// The second row is for contingent 3002, with 4 vacancies, and its INFO is expected to
		// carry the text <b>null</b>.
		assertTrue(vagas.getJSONObject(1).getString("INFO").contains("<b>4</b>") && vagas.getJSONObject(1).getString("INFO").contains("<b>null</b>"));
		// -1 is the combo's "nothing chosen": no vacancies
		assertEquals(0, browser.json("InformacoesCandidatura", "_ajax", "vagas", filter[0], filter[1], filter[2], filter[3], "filtroCurso", "-1").getInt("total"));
	}

	/**
	 * Lists the application periods of an institution and the combos that narrow them down:
	 * institutions, regimes, courses and editions.
	 */
	@Test
	void datasCandidaturaListsOpenPeriodsAndTheirChoices() throws Exception {
		assertEquals(200, browser.get("DatasCandidatura").statusCode());
		JSONArray periodos = browser.json("DatasCandidatura", "_ajax", "periodosCandidatura", "filtroInstituicao", "3001").getJSONArray("rows");
		// Periods 3001 (started yesterday) and 3002 (starting in 5 days) are kept; period 3003,
		// which ended 30 days ago, is not.
		assertEquals(2, periodos.size(), "the closed period is left out");
		String first = periodos.getJSONObject(0).getString("INFO");
		// GERAL is contingent 3001's "Geral" in upper case.
		assertTrue(first.contains("1a fase") && first.contains("Curso Um") && first.contains("Edicao Um") && first.contains("GERAL"), first);
		assertTrue(periodos.getJSONObject(1).getString("INFO").contains("2a fase"));
		// periods of one institution, regime and phase come by date, not by their text
		periodos = browser.json("DatasCandidatura", "_ajax", "periodosCandidatura", "filtroInstituicao", "3003").getJSONArray("rows");
		// Period 3005 starts on 5 January and period 3004 on 12 February. As text, "12 Fevereiro"
		// would sort before "5 Janeiro", so a first row starting "5 Janeiro" shows the rows are
		// sorted by date.
		assertTrue(periodos.getJSONObject(0).getString("DT_INICIO").startsWith("5 Janeiro"), periodos.toString());

		assertTrue(browser.text("DatasCandidatura", "_ajax", "instituicoes").contains("{\"key\":\"3001\",\"value\":\"ESCOLA TRES A\"}"));
		// Regime 3003 has no period at institution 3001, so only regime 3001 is offered.
		assertEquals("[{\"key\":\"3001\",\"value\":\"REGIME TRES\"}]", browser.text("DatasCandidatura", "_ajax", "regimes", "filtroInstituicao", "3001"));
		String cursos = browser.text("DatasCandidatura", "_ajax", "cursos", "filtroInstituicao", "3001", "filtroRegimeCandidatura", "3001");
		assertTrue(cursos.contains("CURSO UM") && cursos.contains("CURSO DOIS"), cursos);
		// Course 3004 has periods only at institution 3003.
		assertFalse(cursos.contains("CURSO QUATRO"), "a course of another institution: " + cursos);
		// Editions are filtered by course alone; course 3001 has only "Edicao Um".
		assertEquals("[{\"key\":\"3001\",\"value\":\"EDICAO UM\"}]", browser.text("DatasCandidatura", "_ajax", "edicoes", "filtroCurso", "3001"));
		// courses need a regime too
		assertEquals("[]", browser.text("DatasCandidatura", "_ajax", "cursos", "filtroInstituicao", "3001"));

		// a visitor in English gets the English names, another in Portuguese still the Portuguese
		CSSnetTestServer.sql("INSERT INTO TRADUCOES (ESQUEMA, TABELA, COLUNA, IDIOMA, CHAVE1, TRADUCAO) VALUES ('ALRATRO', 'T_TBINSTITUIC', 'DS_INSTITUIC', 'EN', '3001', 'School Three A')");
		// A fresh server asks in EN and gets the translation row just inserted, in upper case.
		assertTrue(new CSSnetTestServer().text("DatasCandidatura", "_ajax", "instituicoes", "_lang", "EN").contains("{\"key\":\"3001\",\"value\":\"SCHOOL THREE A\"}"));
		// The shared browser, with no language given, still gets the Portuguese name after the
		// translation exists.
		assertTrue(browser.text("DatasCandidatura", "_ajax", "instituicoes").contains("{\"key\":\"3001\",\"value\":\"ESCOLA TRES A\"}"));
	}

	/**
	 * Opens a publication's candidate list and checks that only public publications are shown.
	 */
	@Test
	void listaCandidaturasShowsOnlyPublicPublications() throws Exception {
		JSONObject page = browser.json("ListaCandidaturas", "idPublicacao", "3001");
		assertTrue(page.getJSONObject("stageResults").getString("header").contains("<h3>Concurso Tres Um</h3>"), page.toString());
		// Publication 3002 is not public, 3999 does not exist and "" is empty; each one redirects
		// to the information page. The id doubles as the assertion message.
		for (String id : new String[] {"3002", "3999", ""})
			assertEquals("InformacoesCandidatura", browser.json("ListaCandidaturas", "idPublicacao", id).getString("redirect"), id);

		JSONArray candidatos = browser.json("ListaCandidaturas", "_ajax", "candidatos", "idPublicacao", "3001").getJSONArray("rows");
		// The three entries of publication 3001 come back as Carla (ORDEM 1, MEDIA 15), Bruno
		// (ORDEM 1, MEDIA 12) and Ana (ORDEM 2, MEDIA 18). This matches sorting by ORDEM
		// ascending, then MEDIA descending.
		assertEquals(3, candidatos.size());
		assertEquals("Carla Tres", candidatos.getJSONObject(0).getString("candidatos_individuo_nameCompleto"), candidatos.toString());
		assertEquals("Bruno Tres", candidatos.getJSONObject(1).getString("candidatos_individuo_nameCompleto"));
		assertEquals("Ana Tres", candidatos.getJSONObject(2).getString("candidatos_individuo_nameCompleto"));
		// Publication 3002 has a candidate entry, but because it is not public the grid returns no
		// rows.
		assertEquals(0, browser.json("ListaCandidaturas", "_ajax", "candidatos", "idPublicacao", "3002").getInt("total"));
	}

	/**
	 * Shows that the institution list and the active regimes stay cached until CacheInvalidate is
	 * requested.
	 */
	@Test
	void cacheInvalidateMakesTheNextPageReadTheData() throws Exception {
		// The institution list is captured before the insert so it can be compared afterwards.
		String before = browser.text("DatasCandidatura", "_ajax", "instituicoes");
		assertTrue(RegimeCandidaturaActivos.getInstance().isRegimeCandidaturaActive(3001L));
		// This new period brings in institution 3002 and regime 3003. Neither of them has a period
		// in the seed data.
		CSSnetTestServer.sql("INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, FASE, DT_INICIO, DT_FIM) "
				+ "VALUES (3010, '303031', 3002, 3003, 3001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 9)");
		// The page still answers the cached list, and regime 3003 is still not active.
		assertEquals(before, browser.text("DatasCandidatura", "_ajax", "instituicoes"));
		assertFalse(RegimeCandidaturaActivos.getInstance().isRegimeCandidaturaActive(3003L));

		// CacheInvalidate redirects home, and the home page then shows the regime choice with the
		// invalidation message flag set.
		assertEquals("cssnethome", browser.json("CacheInvalidate").getString("redirect"));
		JSONObject home = browser.json("cssnethome");
		assertEquals("EscolhaRegimes", home.getString("stage"));
		assertTrue(home.getJSONObject("values").getBoolean("showCacheInvalidationMessage"), home.toString());
		// After invalidation, the new period's institution and regime appear.
		assertTrue(browser.text("DatasCandidatura", "_ajax", "instituicoes").contains("{\"key\":\"3002\",\"value\":\"ESCOLA TRES B\"}"));
		assertTrue(RegimeCandidaturaActivos.getInstance().isRegimeCandidaturaActive(3003L));
	}
}
