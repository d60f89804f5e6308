/*
 * Tests the back-office pages against the test server, using data seeded once in the 11000 range
 * for school year 211011. Each test logs in as the staff user or as a teacher and compares what
 * each may see or change. The teacher docente11 is tied to course 11000 through the jury rows, so
 * course 11001 and candidate 11013 lie outside his reach. Requests pass filters as name/value
 * pairs, often built from CURSO or FICHA plus extra pairs. Results are read with column or keys,
 * and changes are checked in the database with value. Where a test alters the shared configuration
 * or a shared row, it restores it in a finally block.
 */
package pt.bratevex.alratro.bo;

import static pt.bratevex.alratro.CSSnetTestServer.column;
import static pt.bratevex.alratro.CSSnetTestServer.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.value;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;

/** The back office (service boservice), codes 11000..11999, school year 211011. */
class BOServiceTest {

	/**
	 * Name/value pairs selecting year 211011 and institution, course, edition and regime 11000;
	 * tests append further pairs with with.
	 */
	static final String[] CURSO = { "filtroanolectivo", "211011", "filtroinstituicao", "11000", "filtrocurso", "11000", "filtroedicao", "11000",
			"filtroregcandidatura", "11000" };

	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		// staff11 maps to staff member 11002, who is not a teacher; docente11 maps to member
		// 11000, whose code matches CD_JURI 11000 in the jury rows.
		CSSnetTestServer.user("staff11", "funcionarios", "funcionariosAdministrativos", "cd_funcionario", "11002");
		CSSnetTestServer.user("docente11", "docentes", "docentes", "cd_funcionario", "11000");
		// Grades 11000 to 11002 differ in DISP_JURI (S, L, N). Only 11000 is linked to course
		// 11000. Situation 11001 is not public and is held by candidate 11012. Candidate 11011 has
		// no access condition. Situations 1 and 3 and the CONFIG_CSS row are inserted only when
		// absent, because the marking tests expect codes 1 and 3 to exist. Candidate 11013 chose
		// course 11001, edition 11001, and owns the protocols and documents used by the record
		// tests.
		CSSnetTestServer.sql("insert into TBLECTIVO (CD_LECTIVO) values ('211011')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) values (11000, 'Escola 11')",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO) values (11000, 'Curso A 11', 'S')",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO) values (11001, 'Curso B 11', 'S')",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (11000, 11000, 'S')",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (11001, 11000, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, NUMERO, CD_CURSO, CD_INSTITUIC) values (11000, 'Edicao 1', '1', 11000, 11000)",
				"insert into CURSO_CAND_EDICAO (ID, NUMERO, CD_CURSO, CD_INSTITUIC) values (11001, '2', 11001, 11000)",
				"insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO) values (11000, 'Regime 11', 'S', 'S')",
				"insert into TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) values (11000, 'Geral 11')",
				"insert into TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) values (11001, 'Especial 11')",
				"insert into ASSOC_CTG_REG_CAND (CD_CONTIGENTE, CD_REG_CAND) values (11000, 11000)",
				"insert into ASSOC_CTG_REG_CAND (CD_CONTIGENTE, CD_REG_CAND) values (11001, 11000)",
				"insert into CONTIG_CURSO (CD_CONTIGENTE, CD_CURSO, CD_INSTITUIC, CD_LECTIVO, EDICAO_ID, NR_VAGAS, NR_SUPLEM, NR_VAG_OCUP, NR_SUP_OCUP, CONTA_VAGA)"
						+ " values (11000, 11000, 11000, '211011', 11000, 10, 2, 0, 0, 'S')",
				"insert into CONTIG_CURSO (CD_CONTIGENTE, CD_CURSO, CD_INSTITUIC, CD_LECTIVO, EDICAO_ID, NR_VAGAS, NR_SUPLEM, NR_VAG_OCUP, NR_SUP_OCUP, CONTA_VAGA)"
						+ " values (11000, 11001, 11000, '211011', 11001, 5, 0, 0, 0, 'S')",
				"insert into TBNOTAS (CD_NOTA, DS_NOTA, DISP_JURI, PROVA_ING, CD_DEFAULT, NR_COEFICI) values (11000, 'Nota A 11', 'S', 'S', '0', 50)",
				"insert into TBNOTAS (CD_NOTA, DS_NOTA, DISP_JURI, PROVA_ING, CD_DEFAULT, NR_COEFICI) values (11001, 'Nota B 11', 'L', 'N', '0', 30)",
				"insert into TBNOTAS (CD_NOTA, DS_NOTA, DISP_JURI, PROVA_ING, CD_DEFAULT, NR_COEFICI) values (11002, 'Nota C 11', 'N', 'N', '0', 20)",
				"insert into NOTAS_CURSO (CD_CURSO, CD_INSTITUIC, CD_NOTA, CD_DEFAULT, NR_COEFICI) values (11000, 11000, 11000, '0', 50)",
				"insert into ASSOC_NOT_LET_REG (CD_LECTIVO, CD_NOTA, CD_REG_CAND) values ('211011', 11000, 11000)",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO) values (11000, 'Docente Um 11')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO) values (11001, 'Docente Dois 11')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO) values (11002, 'Funcionario 11')",
				"insert into FUNCIONARIOS (CD_FUNCIONARIO, ACTIVO, DOCENTE, ID_INDIVIDUO) values (11000, 'S', 'S', 11000)",
				"insert into FUNCIONARIOS (CD_FUNCIONARIO, ACTIVO, DOCENTE, ID_INDIVIDUO) values (11001, 'S', 'S', 11001)",
				"insert into FUNCIONARIOS (CD_FUNCIONARIO, ACTIVO, DOCENTE, ID_INDIVIDUO) values (11002, 'S', 'N', 11002)",
				"insert into TBTEMAS (CD_TEMA, DS_TEMA) values (11000, 'Tema A 11')",
				"insert into TBTEMAS (CD_TEMA, DS_TEMA) values (11001, 'Tema B 11')",
				"insert into TBACESSO (CD_ACESSO, DS_ACESSO) values (11000, 'Fase 1 11')",
				"insert into TBACESSO (CD_ACESSO, DS_ACESSO) values (11001, 'Fase 2 11')",
				"insert into DEF_DTEXAME_TEMA (ID, DT_EXAME, FASE, CD_LECTIVO, CD_TEMA) values (11000, date '2110-07-01', 11000, '211011', 11000)",
				"insert into DEF_DTEXAME_TEMA (ID, DT_EXAME, FASE, CD_LECTIVO, CD_TEMA) values (11001, date '2110-07-15', 11001, '211011', 11000)",
				"insert into DEF_DTEXAME_TEMA_JURI (ID, ID_DDE_TEMA, CD_JURI) values (11000, 11000, 11000)",
				"insert into JURIS_CURSOS (ID, ACTIVO, ALT_DADOS, CD_CURSO, CD_INSTITUICAO, CD_JURI, CD_LECTIVO, CD_REG_CAND, DT_INICIO, DT_FIM)"
						+ " values (11000, 'S', 'S', 11000, 11000, 11000, '211011', 11000, date '2000-01-01', date '2999-12-31')",
				"insert into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) values (11000, 'Em analise 11', 'S', 'S')",
				"insert into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) values (11001, 'Reservada 11', 'S', 'N')",
				"insert into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) select 1, 'Apto', 'S', 'S' from DUAL where not exists (select 1 from TBSITUACAO where CD_SITUACAO = 1)",
				"insert into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) select 3, 'Nao apto', 'S', 'S' from DUAL where not exists (select 1 from TBSITUACAO where CD_SITUACAO = 3)",
				"insert into TBREGIME_FREQ (CD_REGIME, DS_REGIME) values ('D11', 'Diurno 11')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, EMAIL_INST) values (11010, 'Ana Candidata 11', 'ana@inst11.pt')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO) values (11011, 'Bruno Candidato 11')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO) values (11012, 'Carla Reservada 11')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO, CD_REGIME, DT_CANDIDATURA) values ('211011', 11010, 11010, 11000, 11000, 11000, 'D11', date '2110-06-01')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_REGIME, DT_CANDIDATURA) values ('211011', 11011, 11011, 11000, 11000, 'D11', date '2110-06-02')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO, CD_REGIME, DT_CANDIDATURA) values ('211011', 11012, 11012, 11000, 11001, 11000, 'D11', date '2110-06-03')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('211011', 11010, 11000, 11000, 11000, 1)",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('211011', 11011, 11000, 11000, 11000, 1)",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('211011', 11012, 11000, 11000, 11000, 1)",
				"insert into CONFIG_CSS (ID, UTILIZAR_NOTAS_POR_CURSO) select 1, 'N' from DUAL where not exists (select 1 from CONFIG_CSS)",
				"insert into TBSTATUS_PR (CD_STATUS_PR, DS_STATUS_PR) values (11000, 'Pendente 11')",
				"insert into TBSTATUS_PR (CD_STATUS_PR, DS_STATUS_PR) values (11001, 'Apto 11')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, EMAIL, EMAIL_INST) values (11013, 'Diana Ficha 11', 'diana@casa11.pt', 'diana@inst11.pt')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO, CD_REGIME, DT_CANDIDATURA) values ('211011', 11013, 11013, 11000, 11000, 11000, 'D11', date '2110-06-04')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('211011', 11013, 11001, 11000, 11001, 1)",
				"insert into PROTOCOLO (ID, DESCRICAO) values (11000, 'Protocolo X 11')",
				"insert into PROTOCOLOS_INDIVIDUO (ID, CD_CANDIDATO, CD_LECTIVO, ID_INDIVIDUO, DS_NOVO_PROTOCOLO, PRIORIDADE) values (11000, 11013, '211011', 11013, 'Protocolo novo 11', 1)",
				"insert into PROTOCOLOS_INDIVIDUO (ID, CD_CANDIDATO, CD_LECTIVO, ID_INDIVIDUO, ID_PROTOCOLO, PRIORIDADE, ID_DOCUMENTO_PROVA) values (11001, 11013, '211011', 11013, 11000, 2, 11001)",
				"insert into DIF_DOCUMENT_REPOSITORY (ID, CONTENT, FILE_NAME, MIME_TYPE, NAME) values (11000, X'4249', 'bi11.pdf', 'application/pdf', 'BI')",
				"insert into DIF_DOCUMENT_REPOSITORY (ID, CONTENT, FILE_NAME, MIME_TYPE, NAME) values (11001, X'5052', 'prova11.png', 'image/png', 'Prova')",
				"insert into TBDOC_CAND (CD_DOCUMENTO, DS_DOCUMENTO, DESCRITIVO, DISP_JURI) values (11000, 'BI 11', 'Copia do BI', 'S')",
				"insert into TBDOC_CAND (CD_DOCUMENTO, DS_DOCUMENTO, DISP_JURI) values (11001, 'Certificado 11', 'N')",
				"insert into DOC_ENTREGAR (CD_CONTIGENTE, CD_DOCUMENTO, OBRIGATORIO) values (11000, 11000, 'S')",
				"insert into DOC_ENTREGAR (CD_CONTIGENTE, CD_DOCUMENTO, OBRIGATORIO) values (11000, 11001, 'N')",
				"insert into DOC_CAND (CD_LECTIVO, CD_CANDIDATO, CD_CONTIGENTE, CD_DOCUMENTO, ENTREGUE, ID_DOCUMENTO) values ('211011', 11013, 11000, 11000, 'S', '11000')",
				"insert into DOC_CAND (CD_LECTIVO, CD_CANDIDATO, CD_CONTIGENTE, CD_DOCUMENTO, ENTREGUE) values ('211011', 11013, 11000, 11001, 'N')");
	}

	/**
	 * Logs in through the GerirTemas page and returns the client with its session.
	 */
	static CSSnetTestServer login(String user) throws Exception {
		return CSSnetTestServer.loggedIn("GerirTemas", user);
	}



	/**
	 * Parses a combo response, a JSON array of key/value objects, into its keys in order; an entry
	 * that is not an object would fail the cast.
	 */
	static List<String> keys(String comboJSON) {
		List<String> keys = new ArrayList<String>();
		for (Object option : JSONArray.fromObject(comboJSON))
			keys.add(((JSONObject) option).getString("key"));
		return keys;
	}

	@Test
	void coursesOfApplication() throws Exception {
		CSSnetTestServer staff = login("staff11");
		// The ajax call below carries no filters, so its result depends on the year and regime
		// this request leaves in the session.
		staff.json("BOHome", "filtroAnoLectivo", "211011", "filtroRegCandidatura", "11000");
		JSONObject cursos = staff.json("BOHome", "_ajax", "cursosCandidatura");
		assertEquals(List.of("Curso A 11", "Curso B 11"), column(cursos, "cursoCand_nameCurso"));
		// Each course's action link must carry its own edition, 11000 for the first course and
		// 11001 for the second.
		assertTrue(column(cursos, "accoesCalc").get(0).contains("ConfiguracaoCurso") && column(cursos, "accoesCalc").get(0).contains("filtroedicao=11000"));
		assertTrue(column(cursos, "accoesCalc").get(1).contains("filtroedicao=11001"));
		assertTrue(keys(staff.text("BOHome", "_ajax", "RegimesCandidatura")).contains("11000"));

		CSSnetTestServer teacher = login("docente11");
		teacher.json("BOHome", "filtroAnoLectivo", "211011", "filtroRegCandidatura", "11000");
		// Only course 11000 has a jury row for member 11000, so the teacher sees that course alone
		// and only regime 11000.
		assertEquals(List.of("Curso A 11"), column(teacher.json("BOHome", "_ajax", "cursosCandidatura"), "cursoCand_nameCurso"));
		assertEquals(List.of("11000"), keys(teacher.text("BOHome", "_ajax", "RegimesCandidatura")));
	}

	@Test
	void courseConfiguration() throws Exception {
		CSSnetTestServer staff = login("staff11");
		// Without institution, edition and regime filters, the page answers with a redirect to
		// bohome.
		assertEquals("bohome", staff.json("ConfiguracaoCurso", "filtroanolectivo", "211011", "filtrocurso", "11000").getString("redirect"));

		JSONObject page = staff.json("ConfiguracaoCurso", CURSO);
		assertEquals("Curso A 11 (11000)", page.getJSONObject("values").getString("descFiltroCurso"));
		assertEquals("Edicao 1", page.getJSONObject("values").getString("descFiltroEdicao"));

		JSONObject notas = staff.json("ConfiguracaoCurso", with(CURSO, "_ajax", "classificacoes"));
		assertEquals(List.of("11000"), column(notas, "tableNotas_codeNota"));
		// Grade 11000 has PROVA_ING S, which the grid shows as "sim".
		assertEquals(List.of("sim"), column(notas, "provaIngressoCalc"));
		assertTrue(keys(staff.text("ConfiguracaoCurso", with(CURSO, "_ajax", "inputclassificacoes"))).contains("11001"));
		// Adds grade 11001 to the filtered course; afterwards the existing grade is listed
		// editable and the added one read-only.
		staff.text("ConfiguracaoCurso", with(CURSO, "_ajax", "adicionarClassificacao", "addClassificacao", "11001"));
		notas = staff.json("ConfiguracaoCurso", with(CURSO, "_ajax", "classificacoes"));
		assertEquals(List.of("11000", "11001"), column(notas, "tableNotas_codeNota"));
		assertEquals(List.of("false", "true"), column(notas, "readonlyCalc"));

		// Contingent 11000 already has places for this course, so only 11001 is offered; once it
		// is added, the combo becomes empty.
		assertEquals(List.of("11001"), keys(staff.text("ConfiguracaoCurso", with(CURSO, "_ajax", "inputcontingentes"))));
		staff.text("ConfiguracaoCurso", with(CURSO, "_ajax", "adicionarVaga", "addContingente", "11001", "addVagasnormais", "4", "addVagassuplementares", "1"));
		JSONObject vagas = staff.json("ConfiguracaoCurso", with(CURSO, "_ajax", "vagas"));
		// Places come back in contingent order: 10 for the seeded row, then the 4 just added.
		assertEquals(List.of("10", "4"), column(vagas, "numberVagas"));
		assertEquals(List.of(), keys(staff.text("ConfiguracaoCurso", with(CURSO, "_ajax", "inputcontingentes"))));

		// The minimum mark is stored in CURSO_CAND.NR_INDICE, here 12.5.
		staff.json("ConfiguracaoCurso", with(CURSO, "_formsubmitname", "dadosCurso", "codecurso", "11000", "notaminima", "12.5"));
		assertEquals("12.5", value("select NR_INDICE from CURSO_CAND where CD_CURSO = 11000"));
		// only the filtered course changes, and only for whom may alter it
		staff.json("ConfiguracaoCurso", with(CURSO, "_formsubmitname", "dadosCurso", "codecurso", "11001", "notaminima", "9"));
		// Course 11001 is not the filtered course, so its NR_INDICE stays null.
		assertEquals(null, value("select NR_INDICE from CURSO_CAND where CD_CURSO = 11001"));
		// docente11b maps to member 11001, who has no jury row; his change leaves 12.5 in place,
		// and adding a grade answers with the JSON string "error".
		CSSnetTestServer.user("docente11b", "docentes", "docentes", "cd_funcionario", "11001");
		CSSnetTestServer outsider = login("docente11b");
		outsider.json("ConfiguracaoCurso", with(CURSO, "_formsubmitname", "dadosCurso", "codecurso", "11000", "notaminima", "9"));
		assertEquals("12.5", value("select NR_INDICE from CURSO_CAND where CD_CURSO = 11000"));
		assertEquals("\"error\"", outsider.text("ConfiguracaoCurso", with(CURSO, "_ajax", "adicionarClassificacao", "addClassificacao", "11002")));
	}

	@Test
	void themesAndThemeConfiguration() throws Exception {
		CSSnetTestServer staff = login("staff11");
		// Filtering by the theme's name yields just that theme.
		JSONObject temas = staff.json("GerirTemas", "_ajax", "temas", "filtroTema", "Tema A 11");
		assertEquals(List.of("Tema A 11"), column(temas, "descTema"));
		assertTrue(column(temas, "accoesCalc").get(0).contains("ConfiguracaoTema"));
		JSONObject teacherView = login("docente11").json("GerirTemas", "_ajax", "temas", "filtroTema", "Tema A 11");
		// The same theme leads the teacher to CandidatosTema, while staff get ConfiguracaoTema.
		assertTrue(column(teacherView, "accoesCalc").get(0).contains("CandidatosTema") && !column(teacherView, "accoesCalc").get(0).contains("ConfiguracaoTema"));

		// Selects theme 11000 in the session; the ajax calls that follow name no theme.
		staff.json("ConfiguracaoTema", "codetema", "11000");
		assertEquals(List.of("M", "T"), keys(staff.text("ConfiguracaoTema", "_ajax", "opcoesPeriodoGrid")));
		JSONObject datas = staff.json("ConfiguracaoTema", "_ajax", "dataExameTema");
		// Dates come back phase 2 first, then phase 1, and year 211011 is shown as "2110/2111".
		assertEquals(List.of("Fase 2 11", "Fase 1 11"), column(datas, "tableAcesso_descAcesso"));
		assertEquals(List.of("2110/2111", "2110/2111"), column(datas, "lectivoCalc"));
		// The fase filter narrows the two exam dates to the one for phase 11001.
		assertEquals(1, column(staff.json("ConfiguracaoTema", "_ajax", "dataExameTema", "fase", "11001"), "id").size());
		// The body names no theme, yet the stored row must get CD_TEMA 11000, taken from the
		// session.
		assertEquals(true, staff.send("POST", "ConfiguracaoTema", "{\"dateExame\":\"2110-08-01\",\"fase\":\"11001\",\"tableLectivo.codeLectivo\":\"211011\"}",
				"_ajax", "dataExameTema", "_restaction", "POST").getBoolean("success"));
		assertEquals("11000", value("select CD_TEMA from DEF_DTEXAME_TEMA where DT_EXAME = date '2110-08-01'"));

		assertEquals(List.of("Docente Um 11"), column(staff.json("ConfiguracaoTema", "_ajax", "juriTema", "dataExameID", "11000"), "funcionarios_individuo_nameCompleto"));
		// Filtering by "Docente" offers only member 11001, because 11000 is already on the jury of
		// exam date 11000.
		assertEquals(List.of("11001"), column(staff.json("ConfiguracaoTema", "_ajax", "addJuriTema", "dataExameID", "11000", "addJuriTemaFiltro", "Docente"), "codeFuncionario"));
		staff.send("POST", "ConfiguracaoTema", "{\"funcionarios.codeFuncionario\":\"11001\"}", "_ajax", "juriTema", "dataExameID", "11000", "_restaction", "POST");
		assertEquals(List.of("Docente Dois 11", "Docente Um 11"), column(staff.json("ConfiguracaoTema", "_ajax", "juriTema", "dataExameID", "11000"), "funcionarios_individuo_nameCompleto"));
		// After 11001 joins the jury, no one is left to offer.
		assertEquals(List.of(), column(staff.json("ConfiguracaoTema", "_ajax", "addJuriTema", "dataExameID", "11000", "addJuriTemaFiltro", "Docente"), "codeFuncionario"));
	}

	/**
	 * Course filters plus filtroInscritoCurso set to false.
	 */
	static final String[] CANDIDATOS_CURSO = with(CURSO, "filtroInscritoCurso", "false");

	@Test
	void courseCandidates() throws Exception {
		CSSnetTestServer teacher = login("docente11");
		// The teacher asks for course 11001, where he is on no jury, and gets a redirect to bohome
		// with one message.
		JSONObject refused = teacher.json("CandidatosCurso", "filtroanolectivo", "211011", "filtroinstituicao", "11000", "filtrocurso", "11001",
				"filtroedicao", "11001", "filtroregcandidatura", "11000");
		assertEquals("bohome", refused.getString("redirect"));
		assertEquals(1, refused.getJSONArray("messages").size());

		CSSnetTestServer staff = login("staff11");
		// Sets the filters in the session for the ajax listing that follows.
		staff.json("CandidatosCurso", CANDIDATOS_CURSO);
		JSONObject candidatos = staff.json("CandidatosCurso", "_ajax", "candidatos");
		// Row order is not fixed, so candidate 11010's position is looked up; with two rows, 1 -
		// ana is the other one (0 gives 1, 1 gives 0).
		int ana = column(candidatos, "NOME").indexOf("Ana Candidata 11");
		// Three seeded candidates have course 11000 as a priority, but only two rows are expected.
		assertEquals(2, column(candidatos, "NOME").size());
		// Candidate 11010 has access condition 11000, shown as its phase; the other row has none
		// and shows "-".
		assertEquals("Fase 1 11", column(candidatos, "faseCalc").get(ana));
		assertEquals("-", column(candidatos, "faseCalc").get(1 - ana));
		// The row id joins year, candidate, course, institution and edition with dashes.
		assertTrue(column(candidatos, "accoesCalc").get(ana).contains("marcarComoAptoParaSeriacao('211011-11010-11000-11000-11000')"));
		assertEquals(List.of("-1", "11000"), keys(staff.text("CandidatosCurso", "_ajax", "fases")));

		// Marking a candidate apt sets CANDIDATOS.CD_SITUACAO to 1; marking him not apt, with a
		// year-candidate id, sets it to 3.
		staff.json("CandidatosCurso", "_formsubmitname", "formMarcarComoAptoParaSeriacao", "idMarcarComoAptoParaSeriacao", "211011-11010-11000-11000-11000");
		assertEquals("1", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11010"));
		staff.json("CandidatosCurso", "_formsubmitname", "formMarcarComoNaoAptoParaSeriacao", "idMarcarComoNaoAptoParaSeriacao", "211011-11010");
		assertEquals("3", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11010"));
		// Excluding or including the course changes PRIORIDADE.CD_SITUACAO, to 3 and then back to
		// 1.
		staff.json("CandidatosCurso", "_formsubmitname", "formExcluirCursoProcessoSeriacao", "idExcluirCursoProcessoSeriacao", "211011-11011-11000-11000-11000");
		assertEquals("3", value("select CD_SITUACAO from PRIORIDADE where CD_CANDIDATO = 11011"));
		staff.json("CandidatosCurso", "_formsubmitname", "formIncluirCursoProcessoSeriacao", "idIncluirCursoProcessoSeriacao", "211011-11011-11000-11000-11000");
		assertEquals("1", value("select CD_SITUACAO from PRIORIDADE where CD_CANDIDATO = 11011"));
		// The situation to restore is read from the global configuration; it is set back to null
		// in finally, so other tests see null even if the request throws.
		CSSConfiguration.getInstance().setSituacaoARepor("11000");
		try {
			staff.json("CandidatosCurso", "_formsubmitname", "formReporSituacao", "idReporSituacao", "211011-11010");
		} finally {
			CSSConfiguration.getInstance().setSituacaoARepor(null);
		}
		assertEquals("11000", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11010"));
	}

	@Test
	void candidatesAndThemeCandidates() throws Exception {
		CSSnetTestServer staff = login("staff11");
		staff.json("Candidatos", CURSO);
		// a teacher off the course's jury is sent to the home
		CSSnetTestServer.user("docente11b", "docentes", "docentes", "cd_funcionario", "11001");
		CSSnetTestServer outsider = login("docente11b");
		// The outsider is sent to difhomestage, whose stage is then EscolhaRegimes.
		assertEquals("difhomestage", outsider.json("Candidatos", CURSO).getString("redirect"));
		assertEquals("EscolhaRegimes", outsider.json("difhomestage").getString("stage"));
		// Compared as sets, so the order of the rows is not checked.
		assertEquals(Set.of("Ana Candidata 11", "Bruno Candidato 11"), Set.copyOf(column(staff.json("Candidatos", "_ajax", "candidatos"), "NOME")));
		assertEquals(List.of("-1", "11000"), keys(staff.text("Candidatos", "_ajax", "fases")));
		try {
			// This page identifies a row with four parts, without the edition.
			staff.json("Candidatos", "_formsubmitname", "formMarcarComoAptoParaSeriacao", "idMarcarComoAptoParaSeriacao", "211011-11011-11000-11000");
			assertEquals("1", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11011"));
		} finally {
			// Puts candidate 11011 back in situation 11000, so other tests find the seeded state
			// whatever order they run in.
			CSSnetTestServer.sql("update CANDIDATOS set CD_SITUACAO = 11000 where CD_CANDIDATO = 11011");
		}

		staff.json("CandidatosTema", "codetema", "11000", "anoLetivo", "211011");
		assertTrue(keys(staff.text("CandidatosTema", "_ajax", "estadosPreReq")).containsAll(List.of("11000", "11001")));
		assertTrue(keys(staff.text("CandidatosTema", "_ajax", "fases")).containsAll(List.of("11000", "11001")));
		// Member 11000's jury is linked only to the exam date of phase 11000, so the teacher sees
		// that phase alone, while staff see both.
		assertEquals(List.of("11000"), keys(login("docente11").text("CandidatosTema", "_ajax", "fases", "anoLetivo", "211011")));
	}

	/**
	 * Filters for candidate 11013, whose chosen course is 11001.
	 */
	static final String[] FICHA = { "filtroanolectivo", "211011", "filtroinstituicao", "11000", "filtrocurso", "11001", "filtrocandidato", "11013" };

	@Test
	void candidateRecord() throws Exception {
		// docente11 is not on the jury of the candidate's course: his changes are refused
		CSSnetTestServer teacher = login("docente11");
		teacher.text("FichaCandidato", with(FICHA, "_ajax", "publicarObsPublicas", "novaObservacao", "publica docente 11"));
		teacher.text("FichaCandidato", with(FICHA, "_ajax", "marcarComoAptoParaSeriacao"));
		String ficha11013 = "select nvl(OBS_PUBLICA, '-') || '|' || nvl(DISP_OBS_PUB, '-') || '|' || CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11013";
		// The teacher's two requests must leave the public note, its publish flag (shown as "-")
		// and situation 11000 untouched.
		assertEquals("-|-|11000", value(ficha11013));

		CSSnetTestServer staff = login("staff11");
		// Without the candidate filter, the record redirects to bohome.
		assertEquals("bohome", staff.json("FichaCandidato", "filtroanolectivo", "211011", "filtroinstituicao", "11000", "filtrocurso", "11001").getString("redirect"));
		JSONObject ficha = staff.json("FichaCandidato", FICHA).getJSONObject("values");
		// The candidate has both email columns set, and the institutional one is shown.
		assertEquals("diana@inst11.pt", ficha.getString("email"));
		assertEquals(true, ficha.getBoolean("podeMarcarComoAptoParaSeriacao"));

		staff.text("FichaCandidato", with(FICHA, "_ajax", "editarObsPrivada", "novaObservacao", "privada 11"));
		staff.text("FichaCandidato", with(FICHA, "_ajax", "gravarObsPublicas", "novaObservacao", "publica 11"));
		// Editing the private note and saving the public one leave DISP_OBS_PUB null; only
		// publishing sets it to S, and publishing also overwrites the text.
		assertEquals("privada 11|publica 11|null", value("select OBSERVACOES || '|' || OBS_PUBLICA || '|' || nvl(DISP_OBS_PUB, 'null') from CANDIDATOS where CD_CANDIDATO = 11013"));
		staff.text("FichaCandidato", with(FICHA, "_ajax", "publicarObsPublicas", "novaObservacao", "publica 11b"));
		assertEquals("publica 11b|S", value("select OBS_PUBLICA || '|' || DISP_OBS_PUB from CANDIDATOS where CD_CANDIDATO = 11013"));

		JSONObject protocolos = staff.json("FichaCandidato", "_ajax", "protocols");
		// One protocol has only a new description; the other takes its description from protocol
		// 11000 and links document 11001.
		assertEquals(List.of("Protocolo novo 11", "Protocolo X 11"), column(protocolos, "protocoloDesc"));
		assertTrue(column(protocolos, "documentoProtocoloCalc").get(1).contains("doc?docID=11001"));
		// The type comes from the MIME type, image/png showing as PNG, and a protocol without a
		// document shows "-".
		assertEquals(List.of("-", "PNG"), column(protocolos, "tipoDocCalcProtocolo"));

		// Carries no filters, so it acts on the candidate the record page left in the session.
		staff.text("FichaCandidato", "_ajax", "marcarComoAptoParaSeriacao");
		assertEquals("1", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11013"));
		staff.text("FichaCandidato", "_ajax", "marcarComoNaoAptoParaSeriacao");
		assertEquals("3", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11013"));
		CSSConfiguration.getInstance().setSituacaoARepor("11000");
		try {
			staff.text("FichaCandidato", "_ajax", "reporSituacao");
		} finally {
			CSSConfiguration.getInstance().setSituacaoARepor(null);
		}
		assertEquals("11000", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 11013"));
	}

	@Test
	void candidateDocuments() throws Exception {
		CSSnetTestServer staff = login("staff11");
		// Lists the documents of contingent 11000 for candidate 11013, one delivered and one not.
		JSONObject documentos = staff.json("DocumentosCandidato", with(FICHA, "_ajax", "documentos"));
		assertEquals(List.of("BI 11", "Certificado 11"), column(documentos, "docEntregar_tableDocCand_descDocumento"));
		assertEquals(List.of("sim", "nao"), column(documentos, "entregueCalc"));
		// The type comes from the stored MIME type, and a document without a stored file shows
		// "-".
		assertEquals(List.of("PDF", "-"), column(documentos, "tipoDocCalc"));
		assertTrue(column(documentos, "documentoCalc").get(0).contains("doc?docID=11000"));
		assertTrue(column(documentos, "accoesCalc").get(0).contains("aceitarDoc(11000)"));
		assertTrue(column(documentos, "accoesCalc").get(0).contains("editarObsDoc(11000, '')"), column(documentos, "accoesCalc").get(0));
		// The doc endpoint returns the stored content to the logged-in user but answers 404 to an
		// anonymous client.
		assertEquals("BI", new String(staff.get("doc", "docID", "11000").body()));
		assertEquals(404, new CSSnetTestServer().get("doc", "docID", "11000").statusCode());

		// Each action writes one DOC_CAND column: accept S, valid N, the note and the remark.
		staff.text("DocumentosCandidato", with(FICHA, "_ajax", "aceitarDoc", "codDocumento", "11000", "accao", "S"));
		staff.text("DocumentosCandidato", with(FICHA, "_ajax", "validarDoc", "codDocumento", "11000", "accao", "N"));
		staff.text("DocumentosCandidato", with(FICHA, "_ajax", "editarNotasDoc", "codDocumento", "11000", "notasDocumento", "nota 11"));
		staff.text("DocumentosCandidato", with(FICHA, "_ajax", "editarObsDoc", "codDocumento", "11000", "obsDocumento", "obs 11"));
		assertEquals("S|N|nota 11|obs 11", value("select ACEITE || '|' || VALIDO || '|' || NOTA || '|' || OBSERVACOES from DOC_CAND where CD_CANDIDATO = 11013 and CD_DOCUMENTO = 11000"));
		// Once the document is accepted, its actions offer validation.
		assertTrue(column(staff.json("DocumentosCandidato", with(FICHA, "_ajax", "documentos")), "accoesCalc").get(0).contains("validarDoc(11000)"));

		// Document 11000 has DISP_JURI S and 11001 has N, so the teacher sees only the first, with
		// no actions.
		JSONObject teacherView = login("docente11").json("DocumentosCandidato", with(FICHA, "_ajax", "documentos"));
		assertEquals(List.of("BI 11"), column(teacherView, "docEntregar_tableDocCand_descDocumento"));
		assertEquals(List.of("-"), column(teacherView, "accoesCalc"));
	}
}
