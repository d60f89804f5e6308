/*
 * Tests, against the in-process test server, the candidate's list of existing applications, grade
 * consultation, creation of a free-course application and personal-data change requests. A
 * one-time setup seeds lookup rows, two individuals and three candidate records, and registers two
 * candidate logins. Each test then opens its own browser and asserts both the JSON answers of the
 * stages and the rows written to PEDIDO, PEDIDO_DET and INDIVIDUO. Any test that alters shared
 * configuration saves the old value and restores it in a finally block, so the other tests keep
 * seeing the seeded setup.
 */
package pt.bratevex.alratro.entities.css.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.rows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;

/** The candidate's existing applications, free courses and personal data changes, on codes 5000..5999. */
class ExistingApplicationsTest {

	/**
	 * Runs once before all tests. Candidates 5001 and 5002 both belong to individual 5001 (Eva),
	 * in years 505152 and 515253. Candidate 5003 belongs to individual 5002 (Rui). Only candidate
	 * 5001 has a course priority, with average 14.5, and grades.
	 */
	@BeforeAll
	static void data() throws Exception {
		// The instance is created before any static sql or user call and is not kept.
		new CSSnetTestServer();
		// CONFIG_CSS is inserted only when the table is empty, and situation 4 is merged by key,
		// so these statements succeed whether or not other setups already added those rows. Only
		// Matematica is copied into CAND_CLASSIFIC, which is why Portugues comes back marked as
		// unused.
		CSSnetTestServer.sql("INSERT INTO TBLECTIVO (CD_LECTIVO) VALUES ('505152'), ('515253')",
				"INSERT INTO CONFIG_CSS (ID, UTILIZAR_NOTAS_POR_CURSO) SELECT 1, 'N' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CONFIG_CSS)",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO) VALUES (5001, 'Regime Cinco', 'S', 'S')",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) VALUES (5001, 'Escola Cinco')",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, CURSO_LIVRE) VALUES (5001, 'Livre Cinco Um', 'S', 'S'), (5002, 'Livre Cinco Dois', 'S', 'S')",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) VALUES (5001, 5001, 'S'), (5002, 5001, 'S')",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) VALUES (5001, 'Edicao Cinco Um', 5001, 5001), (5002, 'Edicao Cinco Dois', 5002, 5001)",
				"INSERT INTO TBACESSO (CD_ACESSO, DS_ACESSO) VALUES (5001, 'Fase Cinco')",
				"INSERT INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO, PODE_ALT_DADOS, MOSTRA_MEDIA_CAND) VALUES (5001, 'Admitido Cinco', 'S', 'S')",
				"MERGE INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO) KEY (CD_SITUACAO) VALUES (4, 'Colocado')",
				"INSERT INTO TBEST_CIVIL (ID_EST_CIVIL, DS_EST_CIVIL, ACTIVO, CD_PUBLICO) VALUES (5001, 'Solteiro', 'S', 'S')",
				"INSERT INTO TBTIPOS_ID (CD_TIPO_ID, DS_TIPO_ID) VALUES (5001, 'Passaporte')",
				"INSERT INTO TBNACIONA (CD_NACIONA, DS_NACIONA, DS_PAIS) VALUES (5001, 'Espanhola', 'Espanha')",
				"INSERT INTO TBNATURAL (CD_NATURAL, DS_NATURAL) VALUES (5001, 'Madrid')",
				"INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME, DT_NASCIMENTO, SEXO, ESTADO_CIVIL, CD_TIPO_ID, IDENTIFICACAO, NR_CONTRIBUINTE,"
						+ " CD_PAIS_FISCAL, CD_NACIONA, CD_NATURAL, DS_MORADA, CD_PAIS_MORADA, DESLOCADO, MORADA_CORREIO, NR_TELEMOVEL, EMAIL) VALUES"
						+ " (5001, 'Eva Cinco', 'Eva', DATE '2000-06-15', 'F', 5001, 5001, 'P5001', 'X5001', 5001, 5001, 5001, 'Calle Cinco', 5001, 'N', 'P',"
						+ " '910000005', 'eva@cinco.es'), (5002, 'Rui Cinco', 'Rui', DATE '1990-01-20', 'M', 5001, 5001, 'P5002', 'X5002', 5001, 5001, 5001,"
						+ " 'Calle Seis', 5001, 'N', 'P', '910000006', 'rui@cinco.es')",
				"INSERT INTO TBREGIME_FREQ (CD_REGIME, DS_REGIME) VALUES (5001, 'Diurno Cinco')",
				"INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, TIPO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO, DT_CANDIDATURA,"
						+ " DISP_RES_SERIACAO, CD_REGIME) VALUES ('505152', 5001, 5001, 5001, 'C', 5001, 5001, 5001, DATE '2050-07-01', 'S', 5001),"
						+ " ('515253', 5002, 5002, 5001, 'C', 5001, 4, 5001, DATE '2051-07-01', 'N', 5001), ('505152', 5003, 5003, 5002, 'C', 5001, 5001, 5001, NULL, 'N', 5001)",
				"INSERT INTO PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM, NR_MEDIA) VALUES ('505152', 5001, 5001, 5001, 5001, 1, 14.5)",
				"INSERT INTO TBNOTAS (CD_NOTA, DS_NOTA) VALUES (5001, 'Matematica'), (5002, 'Portugues')",
				"INSERT INTO NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) VALUES ('505152', 5001, 5001, 15), ('505152', 5001, 5002, 14)",
				"INSERT INTO CAND_CLASSIFIC (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) VALUES ('505152', 5001, 5001, 15)");
		// The login cand5001 is bound to candidate 5001 of year 505152 and sees both of Eva's
		// applications. cand5003 is bound to Rui's candidate 5003.
		CSSnetTestServer.user("cand5001", null, "candidatos", "cd_lectivo", "505152", "cd_candidato", "5001").setName("cand5001");
		CSSnetTestServer.user("cand5003", null, "candidatos", "cd_lectivo", "505152", "cd_candidato", "5003").setName("cand5003");
	}

	/**
	 * Asks the existing-applications stage, through its ajax call, for all applications of the
	 * logged-in user. Each entry of the answer's "rows" is one application.
	 */
	private static JSONObject applications(CSSnetTestServer browser) throws Exception {
		return browser.json("CandidaturasExistentes", "_ajax", "todasCandidaturas");
	}

	/** The parameters of the row's link to change the personal data, as name, value... */
	private static String[] dataChangeLink(JSONObject row) {
		// The leading .* is greedy, so the capture is the query string of the last href to
		// /AlteracaoDadosCandidato. If nothing matches, replaceAll returns the whole actions
		// string unchanged.
		String link = row.getString("actions").replaceAll(".*href=\"/AlteracaoDadosCandidato\\?([^\"]*)\".*", "$1");
		// Splitting on both separators alternates names and values, so "a=1&b=2" becomes
		// {"a","1","b","2"}. This is the same shape that json() takes as parameters.
		return link.split("[&=]");
	}

	/** The whole form as the page shows a person's data, with the changes given (name, value...). */
	private static String[] form(String[] person, String... changes) {
		// The fixed part names the form, so the request counts as a submission, and fills each
		// lookup field with the code 5001 seeded above.
		List<String> form = new ArrayList<String>(Arrays.asList("_formsubmitname", "dadosCandidatoForm", "estadoCivil", "5001",
				"identificacao.tipoIdentificacao", "5001", "identificacaoFiscal.paisFiscalId", "5001", "nacionalidade", "5001", "naturalidade", "5001",
				"paisMoradaPrincipal", "5001", "deslocado", "false", "moradaSecundariaDesconhecida", "false", "moradaCorreio", "P"));
		// The person's pairs are copied into the list, so the EVA and RUI constants are never
		// modified. The returned array is always a fresh one that callers may change.
		form.addAll(Arrays.asList(person));
		// Each change overwrites the value that follows the first occurrence of its name. For
		// example, form(EVA, "email", "x") leaves every field as seeded except email. Changes must
		// come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < changes.length; i += 2)
			form.set(form.indexOf(changes[i]) + 1, changes[i + 1]);
		return form.toArray(new String[0]);
	}

	/**
	 * Mirrors the INDIVIDUO row 5001 as the page shows it, with the birth date as dd-MM-yyyy, so
	 * fields left unchanged submit the stored values.
	 */
	private static final String[] EVA = {"nome", "Eva Cinco", "sexo", "F", "dataNascimento", "15-06-2000", "identificacao.numeroIdentificacao", "P5001",
			"identificacaoFiscal.numeroIdentificacaoFiscal", "X5001", "moradaPrincipal", "Calle Cinco", "telemovel", "910000005", "email", "eva@cinco.es"};

	/**
	 * Mirrors the INDIVIDUO row 5002 in the same form as EVA.
	 */
	private static final String[] RUI = {"nome", "Rui Cinco", "sexo", "M", "dataNascimento", "20-01-1990", "identificacao.numeroIdentificacao", "P5002",
			"identificacaoFiscal.numeroIdentificacaoFiscal", "X5002", "moradaPrincipal", "Calle Seis", "telemovel", "910000006", "email", "rui@cinco.es"};

	/**
	 * Candidate 5003 is not listed, because it belongs to another individual. The assertions
	 * expect the 515253 application first.
	 */
	@Test
	void existingApplicationsWithTheirStateActionsAndGrades() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		browser.login("CandidaturasExistentes", "cand5001", "pw");
		JSONArray rows = applications(browser).getJSONArray("rows");
		assertEquals(2, rows.size(), rows.toString());
		JSONObject placed = rows.getJSONObject(0);
		JSONObject admitted = rows.getJSONObject(1);
		// An id is "candidate:year". The placed application has no average shown, because
		// situation 4 does not set MOSTRA_MEDIA_CAND and that application has no priority row.
		assertEquals(Arrays.asList("5002:515253", "Colocado", "true", "null"),
				Arrays.asList(placed.getString("id"), placed.getString("descSituacao"), placed.getString("colocacao"), placed.getString("descMedia")));
		// The average 14.5 comes from PRIORIDADE.NR_MEDIA, and year 505152 is displayed as
		// "5051/5052".
		assertEquals(Arrays.asList("5001:505152", "Admitido Cinco", "false", "14.5", "Fase Cinco", "Regime Cinco", "5051/5052"),
				Arrays.asList(admitted.getString("id"), admitted.getString("descSituacao"), admitted.getString("colocacao"), admitted.getString("descMedia"),
						admitted.getString("descFase"), admitted.getString("descRegimeCand"), admitted.getString("anoLetivo")));
		// only a situation that allows it offers the change of data, and only a shown average the grades
		assertEquals("<a href=\"/CandidaturasExistentes?codeLetivo=515253&codeCandidato=5002\">continuar</a>", placed.getString("actions"));
		// Situation 5001 has PODE_ALT_DADOS = 'S'.
		assertTrue(admitted.getString("actions").contains("atualizarDados</a>"));
		// The grade call carries the year, the candidate and the average as its arguments.
		assertTrue(admitted.getString("actions").contains("javascript:consultarClassificacoesCandidato(505152,5001,14.5)"));

		JSONArray grades = browser.json("CandidaturasExistentes", "_ajax", "classificacoesCandidato", "codeletivoclassif", "505152", "codecandclassif",
				"5001").getJSONArray("rows");
		assertEquals(2, grades.size());
		// a grade that the classification doesn't use is marked
		assertEquals(Arrays.asList("Matematica", "15", "Portugues", "14 *"), Arrays.asList(grades.getJSONObject(0).getString("tableNotas_descNota"),
				grades.getJSONObject(0).getString("infoCalc"), grades.getJSONObject(1).getString("tableNotas_descNota"), grades.getJSONObject(1).getString("infoCalc")));
		// another person's candidate's grades are not given
		CSSnetTestServer rui = CSSnetTestServer.loggedIn("CandidaturasExistentes", "cand5003");
		// Rui's session asks for candidate 5001's grades with the same parameters Eva used.
		String others = rui.text("CandidaturasExistentes", "_ajax", "classificacoesCandidato", "codeletivoclassif", "505152", "codecandclassif", "5001");
		assertFalse(others.contains("Matematica"), others);

		// someone else's application is refused
		JSONObject continued = browser.json("CandidaturasExistentes", "codeLetivo", "515253", "codeCandidato", "5002");
		// Application 5002 is Eva's own placed application, so continuing it leads to the
		// course-choice wizard.
		assertEquals("wizard_escolha_cursos", continued.optString("redirect"), continued.toString());

		// Candidate 5003 belongs to Rui, so Eva's request gets an error message instead of a
		// redirect.
		JSONObject other = browser.json("CandidaturasExistentes", "codeLetivo", "505152", "codeCandidato", "5003");
		assertEquals("erroNoPedidoDados", other.getJSONArray("messages").getJSONObject(0).getString("description"), other.toString());
	}

	@Test
	void freeCourses() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		browser.login("EscolhaCursoLivre", "cand5003", "pw");
		Long regime = CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();
		CSSConfiguration.getInstance().setRegimeCursosPorAnoCivil(5001L);
		// applications open for one of the two free courses
		CSSnetTestServer.sql("INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, CD_CURSO, DT_INICIO, DT_FIM) VALUES "
				+ "(5001, '505152', 5001, 5001, 5001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)");
		// The active-regime cache is invalidated so that the period inserted just above is seen.
		// The finally block invalidates it again after the period is deleted.
		RegimeCandidaturaActivos.getInstance().invalidateCache();
		try {
			// Only year 505152 has an open period, so it is the only year offered.
			assertEquals("[\"505152=5051/5052\"]", browser.json("EscolhaCursoLivre").getJSONObject("values").getString("listaAnosLetivos"));
			JSONArray courses = browser.json("EscolhaCursoLivre", "_ajax", "cursosCandidaturaLivre", "anoLetivo", "505152").getJSONArray("rows");
			assertEquals(1, courses.size(), courses.toString());
			assertEquals("Livre Cinco Um", courses.getJSONObject(0).getString("cursoInstituic_cursoCand_nameCurso"));
			assertEquals("<a href=\"javascript:openDisclaimerDialog(5001)\" title=\"criarCandidatura\">criarCandidatura</a>",
					courses.getJSONObject(0).getString("candidaturas"));

			// Choosing edition 5001 starts a workflow. Its instance id then appears in the
			// continue link of the existing-applications list.
			JSONObject created = browser.json("EscolhaCursoLivre", "edicaoId", "5001", "anoLetivo", "505152");
			assertEquals("WorkflowInstanceStage", created.getString("redirect"), created.toString());
			String workflow = created.getJSONObject("redirectParameters").getString("workflowInstanceID");
			// toString escapes the quote, so the Java literal matches a backslash followed by a
			// quote.
			assertTrue(applications(browser).toString().contains("/WorkflowInstanceStage?workflowinstanceid=" + workflow + "\\\">continuar"));

			// Course 5002 has editions but no open period.
			JSONObject closed = browser.json("EscolhaCursoLivre", "cursoId", "5002");
			assertEquals("nenhumaEdicaoDisponivelCurso", closed.getJSONArray("messages").getJSONObject(0).getString("description"));
		} finally {
			CSSConfiguration.getInstance().setRegimeCursosPorAnoCivil(regime);
			CSSnetTestServer.sql("DELETE FROM PERIODOS_CANDIDATURA WHERE ID_PERIODO = 5001");
			RegimeCandidaturaActivos.getInstance().invalidateCache();
		}
	}

	@Test
	void personalDataChangeAcceptedAtOnce() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		browser.login("CandidaturasExistentes", "cand5001", "pw");
		// the link's codes travel encrypted: typed-in codes open nobody's data
		assertFalse(browser.text("AlteracaoDadosCandidato", "codeLetivoAux", "505152", "codeCandidatoAux", "5003").contains("Rui"));
		// Row 1 is the admitted application, the only one whose actions offer the data change. Its
		// link carries the codes the page accepts.
		JSONObject page = browser.json("AlteracaoDadosCandidato", dataChangeLink(applications(browser).getJSONArray("rows").getJSONObject(1)));
		assertEquals("5001 - Eva Cinco", page.getJSONObject("values").getString("descCandidato"), page.toString());
		// No request has been made for this application yet.
		assertEquals(false, page.getJSONObject("values").getBoolean("pedidoPendente"));

		// an unknown address is refused: the form's check answers why, and its submission records nothing
		String[] mistake = form(EVA, "moradaPrincipal", "Desconhecida");
		assertFalse(browser.json("AlteracaoDadosCandidato", mistake).has("redirect"));
		assertEquals(0, rows("SELECT ID FROM PEDIDO WHERE ID_PEDIDO = '505152-5001'").size());
		// The array is a fresh copy. Renaming its first entry turns the same fields into an ajax
		// validation, whose errors are keyed by field name.
		mistake[0] = "_ajaxsubmit";
		JSONObject checked = browser.json("AlteracaoDadosCandidato", mistake);
		assertEquals("[\"VALIDATOR: valMoradaPrincipalb\"]", checked.getJSONObject("errors").getString("moradaPrincipal"), checked.toString());

		Boolean approval = CSSConfiguration.getInstance().getObrigaAprovacaoAlteracoesDadosPessoais();
		CSSConfiguration.getInstance().setObrigaAprovacaoAlteracoesDadosPessoais(false);
		try {
			// Three fields change. The telephone keeps its stored value.
			JSONObject sent = browser.json("AlteracaoDadosCandidato",
					form(EVA, "dataNascimento", "14-06-2000", "moradaPrincipal", "Calle Nueva", "email", "eva.nova@cinco.es"));
			assertEquals("CandidaturasExistentes", sent.getString("redirect"), sent.toString());
		} finally {
			CSSConfiguration.getInstance().setObrigaAprovacaoAlteracoesDadosPessoais(approval);
		}
		// ID_PEDIDO is "year-candidate". With approval off, the request is stored already approved
		// ('A').
		assertEquals(Arrays.asList(Arrays.asList("A", "aprovadoAutomaticamente")),
				rows("SELECT ESTADO, OBSERVACOES FROM PEDIDO WHERE ID_PEDIDO = '505152-5001' AND TIPO_PEDIDO = 'ALTERACAO_DADOS_CANDIDATO'"));
		// One detail row per changed field, ordered by column name, holding the old and the new
		// value. Dates are written as dd-MM-yyyy.
		assertEquals(Arrays.asList(Arrays.asList("DS_MORADA", "Calle Cinco", "Calle Nueva"), Arrays.asList("DT_NASCIMENTO", "15-06-2000", "14-06-2000"),
				Arrays.asList("EMAIL", "eva@cinco.es", "eva.nova@cinco.es")), rows("SELECT D.CAMPO, D.DS_ACTUAL, D.VL_NOVO FROM PEDIDO_DET D JOIN PEDIDO P"
						+ " ON P.ID = D.ID_PEDIDO WHERE P.ID_PEDIDO = '505152-5001' ORDER BY D.CAMPO"));
		// The new values reach INDIVIDUO, and the unchanged phone is kept.
		assertEquals(Arrays.asList(Arrays.asList("Calle Nueva", "2000-06-14", "eva.nova@cinco.es", "910000005")),
				rows("SELECT DS_MORADA, TO_CHAR(DT_NASCIMENTO, 'YYYY-MM-DD'), EMAIL, NR_TELEMOVEL FROM INDIVIDUO WHERE ID_INDIVIDUO = 5001"));
	}

	@Test
	void pendingPersonalDataChangeRefusesAnotherAndIsCancelled() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		browser.login("CandidaturasExistentes", "cand5003", "pw");
		JSONArray rows = applications(browser).getJSONArray("rows");
		// Rui has a single application, which is the last row.
		String[] link = dataChangeLink(rows.getJSONObject(rows.size() - 1));
		// The page is opened through the link before any submission. The later form posts carry
		// only field values, not the candidate's codes.
		browser.json("AlteracaoDadosCandidato", link);
		Boolean approval = CSSConfiguration.getInstance().getObrigaAprovacaoAlteracoesDadosPessoais();
		CSSConfiguration.getInstance().setObrigaAprovacaoAlteracoesDadosPessoais(true);
		try {
			assertEquals("CandidaturasExistentes", browser.json("AlteracaoDadosCandidato", form(RUI, "telemovel", "919999996")).getString("redirect"));
			// A second request while the first is still pending is refused with the
			// duplicate-request title.
			JSONObject again = browser.json("AlteracaoDadosCandidato", form(RUI, "telemovel", "918888886"));
			assertEquals("pedidoDuplicadoTitle", again.getJSONArray("messages").getJSONObject(0).getString("title"), again.toString());
		} finally {
			CSSConfiguration.getInstance().setObrigaAprovacaoAlteracoesDadosPessoais(approval);
		}
		String pedidos = "SELECT P.ESTADO, D.VL_NOVO FROM PEDIDO P JOIN PEDIDO_DET D ON D.ID_PEDIDO = P.ID WHERE P.ID_PEDIDO = '505152-5003'";
		// Only the first request was stored, pending ('P'), with the first phone number.
		assertEquals(Arrays.asList(Arrays.asList("P", "919999996")), rows(pedidos));
		JSONObject page = browser.json("AlteracaoDadosCandidato", link);
		// While a request is pending, the personal data cannot be edited.
		assertEquals(false, page.getJSONObject("values").getBoolean("dadosPessoaisEditaveis"));

		// The quotes are stripped because the ajax answer may come back as a JSON string.
		assertEquals("success", browser.text("AlteracaoDadosCandidato", "_ajax", "cancelarPedido").replace("\"", ""));
		// Cancelling sets the state to 'C'. Because the request was never approved, INDIVIDUO
		// keeps the original phone.
		assertEquals(Arrays.asList(Arrays.asList("C", "919999996")), rows(pedidos));
		assertEquals(Arrays.asList(Arrays.asList("910000006")), rows("SELECT NR_TELEMOVEL FROM INDIVIDUO WHERE ID_INDIVIDUO = 5002"));
	}
}
