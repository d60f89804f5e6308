package pt.bratevex.alratro.entities.css.candidatura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.value;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.data.css.Prioridade;

/** The application wizard: grades, documents, pre-requisites, protocols, other information, codes 7000..7999. */
class WizardPart2Test {

	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('707071')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL) key (CD_SITUACAO) values (10, 'Em preenchimento', 'S')",
				"merge into TBSTATUS_PR (CD_STATUS_PR, DS_STATUS_PR) key (CD_STATUS_PR) values (1, 'Por realizar'), (2, 'Apto'), (3, 'Não apto')",
				"merge into TBSTATUS_GRUPOS_PR (CD_STATUS_GRUPO_PR, DS_STATUS_GRUPO_PR) key (CD_STATUS_GRUPO_PR) values (1, 'Por realizar'), (2, 'Apto'), (3, 'Não apto')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC, CD_PUBLICO) values (7000, 'Instituto 7', 'S')",
				"insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO, PERCURSO_ACADEMICO) values (7000, 'Regime 7', 'S', 'S', 'N')",
				"insert into TBREGIME_FREQ (CD_REGIME, DS_REGIME) values ('D7', 'Diurno 7')",
				"insert into PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_REG_CAND, CD_INSTITUICAO, DT_INICIO, DT_FIM) values (7000, '707071', 7000, 7000, sysdate - 30, sysdate + 30)",
				"insert into TBGRAUS_CURSO (CD_GRAU, DS_GRAU, TIPO_GRAU) values (7000, 'Licenciatura 7', 'L')",
				"insert into CURSOS (CD_CURSO, NM_CURSO, CD_GRAU1) values (7000, 'Gestao 7', 7000), (7001, 'Direito 7', 7000)",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, NR_INDICE) values (7000, 'Gestao 7', 'S', 'N', 'N', 9.5), (7001, 'Direito 7', 'S', 'N', 'N', 12),"
						+ " (7002, 'Artes 7', 'S', 'N', 'N', 8)",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, CD_CURSO_CSE, ACTIVO) values (7000, 7000, 7000, 'S'), (7001, 7000, 7001, 'S'), (7002, 7000, null, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (7000, 'Edicao 7', 7000, 7000), (7001, 'Edicao 7', 7001, 7000)",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) values (7000, 'Ana Sete', 'Ana')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_REGIME) values ('707071', 7000, 7000, 7000, 10, 7000, 'D7')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('707071', 7000, 7000, 7000, 7000, 1), ('707071', 7000, 7001, 7000, 7001, 2)");
		CSSnetTestServer.user("cand7000", null, "candidatos", "cd_lectivo", "707071", "cd_candidato", "7000");
	}

	static CSSnetTestServer browser() throws Exception {
		return CSSnetTestServer.loggedIn("CSSnetHomeIdentification", "cand7000");
	}

	/** The values of the attribute in the rows of a grid's answer. */
	static List<String> column(JSONObject grid, String attribute) {
		List<String> values = new ArrayList<String>();
		for (Object row : grid.getJSONArray("rows"))
			values.add(((JSONObject) row).optString(attribute, null));
		return values;
	}

	@Test
	void grades() throws Exception {
		CSSnetTestServer.sql("insert into TBNOTAS (CD_NOTA, DS_NOTA, CD_PUBLICO, DISP_CANDIDATO) values (7000, 'Matematica 7', 'S', 'S'), (7001, 'Portugues 7', 'S', 'L'),"
				+ " (7002, 'Entrevista 7', 'S', 'N'), (7003, 'Interna 7', 'N', 'S')",
				"insert into NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) values ('707071', 7000, 7000, 14), ('707071', 7000, 7001, 16), ('707071', 7000, 7002, 11),"
						+ " ('707071', 7000, 7003, 12)");
		CSSnetTestServer browser = browser();
		JSONObject grid = browser.json("wizard_classificacoes", "_ajax", "classificacoes", "sort", "id");
		assertEquals(List.of("Matematica 7", "Portugues 7"), column(grid, "descNotaTranslation"));
		assertEquals(List.of("false", "true"), column(grid, "readonlyCalc"));

		String id = grid.getJSONArray("rows").getJSONObject(0).getString("id");
		JSONObject saved = browser.send("PUT", "wizard_classificacoes", "{\"id\": \"" + id + "\", \"numberNota\": \"17.5\"}", "_ajax", "classificacoes");
		assertTrue(saved.getBoolean("success"));
		assertEquals("17.5", value("select NR_NOTA from NOTAS_CAND where CD_CANDIDATO = 7000 and CD_NOTA = 7000"));
	}

	@Test
	void documents() throws Exception {
		CSSnetTestServer.sql("insert into TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) values (7000, 'Geral 7')",
				"insert into TBDOC_CAND (CD_DOCUMENTO, DS_DOCUMENTO, MSG_ALERTA) values (7000, 'Identificacao 7', null), (7200, 'Certificado 7', 'Pedir na escola'),"
						+ " (7001, 'Carta 7', 'Traga a carta')",
				"insert into DOC_ENTREGAR (CD_CONTIGENTE, CD_DOCUMENTO, OBRIGATORIO) values (7000, 7000, 'S'), (7000, 7200, 'N'), (7000, 7001, 'N')",
				"insert into DOC_CURSO (ID, CD_CURSO, CD_INSTITUIC, CD_LECTIVO, CD_DOCUMENTO) values (7000, 7001, 7000, '707071', 7200)",
				"insert into DOC_CAND (CD_LECTIVO, CD_CANDIDATO, CD_CONTIGENTE, CD_DOCUMENTO, ENTREGUE) values ('707071', 7000, 7000, 7000, 'N'),"
						+ " ('707071', 7000, 7000, 7200, 'N'), ('707071', 7000, 7000, 7001, 'N')");
		CSSnetTestServer browser = browser();
		// alerts only of the documents that are not required (Certificado 7 is, by the course Direito 7)
		JSONObject page = browser.json("wizard_documentos_candidato");
		assertEquals(3, page.getJSONObject("values").getJSONArray("documentosCandidatoTranslated").size());
		assertEquals("<br/><b>Carta 7</b><br/>Traga a carta<br/>", page.getJSONObject("values").getString("alertasDocs"));

		// an empty file is refused
		page = browser.upload("wizard_documentos_candidato", "docEntry", "bi.pdf", new byte[0], "_formsubmitname", "documentUpload", "action", "ADD", "businessId", "7000");
		assertTrue(page.getJSONObject("errors").has("docEntry"));
		assertEquals("N", value("select ENTREGUE from DOC_CAND where CD_CANDIDATO = 7000 and CD_DOCUMENTO = 7000"));

		page = browser.upload("wizard_documentos_candidato", "docEntry", "C:\\docs\\bi.pdf", "PDF7".getBytes(), "_formsubmitname", "documentUpload", "action", "ADD",
				"businessId", "7000");
		assertEquals("{}", page.getJSONObject("errors").toString());
		assertEquals("S", value("select ENTREGUE from DOC_CAND where CD_CANDIDATO = 7000 and CD_DOCUMENTO = 7000"));
		String document = value("select ID_DOCUMENTO from DOC_CAND where CD_CANDIDATO = 7000 and CD_DOCUMENTO = 7000");
		assertEquals("PDF7", browser.text("doc", "docID", document));

		// the wizard goes on only with the required documents delivered
		CSSConfiguration.getInstance().setValidacaoDocumentosWizard(true);
		try {
			page = browser.json("wizard_documentos_candidato", "_wiz_nav_action", "next");
		} finally {
			CSSConfiguration.getInstance().setValidacaoDocumentosWizard(false);
		}
		String errors = page.getJSONObject("errors").getJSONArray("hiddenParam").toString();
		assertTrue(errors.contains("[Certificado 7] E_OBRIGATORIO") && !errors.contains("Identificacao 7") && !errors.contains("[Carta 7]"), errors);

		browser.json("wizard_documentos_candidato", "_formsubmitname", "documentUpload", "action", "DEL", "businessId", "7000", "formDocumentId", document);
		assertEquals("N", value("select ENTREGUE from DOC_CAND where CD_CANDIDATO = 7000 and CD_DOCUMENTO = 7000"));
		assertEquals(null, value("select ID from DIF_DOCUMENT_REPOSITORY where ID = " + document));
	}

	@Test
	void preRequisites() throws Exception {
		CSSnetTestServer.sql("insert into TBPRE_REQUISITOS (CD_PRE_REQ, DS_PRE_REQ, PERMITE_NOTA, TEMA) values (7000, 'Entrevista 7', 'S', 'N'), (7001, 'Portfolio 7', 'S', 'S')",
				"insert into TBTEMAS (CD_TEMA, DS_TEMA) values (7000, 'Pintura 7'), (7001, 'Escultura 7'), (7002, 'Danca 7')",
				"insert into ASSOC_TEMAS_CURSO (CD_TEMA, CD_CURSO) values (7000, 7000), (7001, 7001), (7002, 7002)",
				"insert into TBGRUPO_PR (CD_GRUPO_PR, DS_GRUPO_PR) values (7000, 'Grupo A 7'), (7001, 'Grupo B 7')",
				"insert into ASSOC_PRE_REQ_GRUPO (CD_GRUPO, CD_PRE_REQ, PONDERACAO, CONTAB_MEDIA) values (7000, 7000, 60, 'S'), (7000, 7001, 40, 'S'), (7001, 7001, 0, 'S')",
				"insert into ASSOC_GRUPO_CURSO (CD_GRUPO_PR, CD_CURSO, ACTIVO) values (7000, 7000, 'S'), (7001, 7001, 'S')",
				"insert into ASSOC_GRUPO_REG_CAND (CD_GRUPO_PR, CD_REG_CAND) values (7000, 7000), (7001, 7000)",
				"insert into GRUPOS_CAND (ID_GRUPO_CAND, CD_LECTIVO, CD_CANDIDATO, CD_GRUPO, NOTA, ESTADO) values (7000, '707071', 7000, 7000, 14.5, 2), (7001, '707071', 7000, 7001, null, 1)",
				"insert into PERIODO_CHAMADA (CD_LECTIVO, CD_CHAMADA) values ('707071', 2)",
				"insert into PRE_REQ_CAND (ID_PRE_REQ_CAND, CD_LECTIVO, CD_CANDIDATO, CD_PRE_REQ, ESTADO, NOTA, DT_REALIZACAO, CD_LECTIVO_CHAMADA, CD_CHAMADA) values"
						+ " (7000, '707071', 7000, 7000, 2, 15, date '2007-06-01', '707071', 2), (7001, '707071', 7000, 7001, 1, null, null, null, null)");
		CSSnetTestServer browser = browser();
		JSONObject grid = browser.json("wizard_pre_requisitos", "_ajax", "preRequisitos", "sort", "id");
		assertEquals(List.of("Entrevista 7", "Portfolio 7"), column(grid, "descPreRequisito"));
		assertEquals(List.of("Apto", "Por realizar"), column(grid, "estado"));
		assertEquals(List.of("true", "false"), column(grid, "readonly"));
		assertEquals("Chamada 2", column(grid, "chamadaCalc").get(0));

		// the themes of the chosen courses whose groups ask for the pre-requisite
		assertEquals("[{\"key\":\"7000\",\"value\":\"Pintura 7\"}]", browser.text("wizard_pre_requisitos", "_ajax", "temas", "codePreReq", "7000"));
		String temas = browser.text("wizard_pre_requisitos", "_ajax", "temas", "codePreReq", "7001");
		assertTrue(temas.contains("Escultura 7") && temas.contains("Pintura 7") && !temas.contains("Danca 7"), temas);
		// no theme chosen for Portfolio 7
		JSONObject page = browser.json("wizard_pre_requisitos", "_wiz_nav_action", "next");
		assertTrue(page.getJSONObject("errors").has("hiddenParam"));
		assertTrue(browser.send("PUT", "wizard_pre_requisitos", "{\"id\": \"7001\", \"tableTemas.codeTema\": \"7001\"}", "_ajax", "preRequisitos").getBoolean("success"));
		assertFalse(browser.json("wizard_pre_requisitos", "_wiz_nav_action", "next").getJSONObject("errors").has("hiddenParam"));

		// the groups of each course with their weights, states and averages or minimum grades
		grid = browser.json("stage_pre_requisitos", "_ajax", "preRequisitos", "codeCurso", "7000", "sort", "id");
		assertEquals(List.of("60", "40"), column(grid, "ponderacaoCalc"));
		assertEquals(List.of("Apto (realizado em: 2007-06-01 00:00:00.0)", "Por realizar"), column(grid, "estadoCalc"));
		assertEquals(List.of("Grupo A 7 (média: 14.5 - Apto)", "Grupo A 7 (média: 14.5 - Apto)"), column(grid, "grupoCalc"));
		grid = browser.json("stage_pre_requisitos", "_ajax", "preRequisitos", "codeCurso", "7001");
		assertEquals(List.of("Grupo B 7 (mínimo: 12 -Por realizar)"), column(grid, "grupoCalc"));
		assertTrue(column(grid, "ponderacaoCalc").get(0).startsWith("n/a"));
	}

	@Test
	void courseDebt() throws Exception {
		CSSnetTestServer.sql("insert into TBMOEDAS (CD_MOEDA, DS_MOEDA) values (7000, 'Euro 7')",
				"insert into IFINANCEIRA (ID_IFINANCEIRA, ABREVIATURA, NR_ENTIDADE) values (7000, 'BANCO7', '21700')",
				"insert into CONTASCORRENTES (NR_CONTA, CD_LECTIVO, CD_CANDIDATO) values (7000, '707071', 7000)",
				"insert into ITEMSCC (NR_CONTA, ITEM_CONTA, CD_TIPO_ITEM, DS_ITEM, VL_TOTAL, CD_MOEDA, TIPO_ID_ORIGEM, ID_ORIGEM) values"
						+ " (7000, 1, 'E', 'Candidatura Gestao 7', 30, 7000, 1, 7000), (7000, 2, 'E', 'Candidatura Direito 7', 20, 7000, 1, 7001)",
				"insert into ITEMSCC_PAGAMENTOS (NR_CONTA, ITEM_CONTA, VL_PAGO) values (7000, 2, 20)",
				"insert into REFERENCIAS (ID_REFERENCIA, DT_INI_PAG, DT_LIM_PAG, ID_IFINANCEIRA) values (7000, date '2007-07-01', date '2007-07-31', 7000)",
				"insert into REFERENCIA_ITEMSCC (ID_REFERENCIA, NR_CONTA, ITEM_CONTA) values (7000, 7000, 1)");
		CSSnetTestServer browser = browser();
		JSONObject owed = browser.json("stage_pre_requisitos", "codeCurso", "7000").getJSONObject("values");
		assertEquals("D", owed.get("existemPagamentosCurso"));
		assertEquals(true, owed.get("mostrarEmolumento"));
		assertEquals("21700", owed.get("entidade"));
		assertEquals("31-07-2007", owed.get("dataFimPagamento"));
		JSONObject paid = browser.json("stage_pre_requisitos", "codeCurso", "7001").getJSONObject("values");
		assertEquals("P", paid.get("existemPagamentosCurso"));
		assertEquals(false, paid.get("temReferenciaItem"));
	}

	/** The page of each course finds the candidate's priority for it (of its edition), with the course's fees. */
	@Test
	void coursePriorityAndFees() throws Exception {
		CSSnetTestServer.sql("insert into TBMOEDAS (CD_MOEDA, DS_MOEDA) values (17200, 'Euro 17')",
				"insert into TBEMOLUMENTOS (CD_EMOLUME, DS_EMOLUME) values (17200, 'Inscricao 17'), (17201, 'Seguro 17')",
				"insert into TBEMOL_CAND (ID, CD_CURSO, CD_EMOLUMENTO, CD_MOEDA) values (17200, 7000, 17200, 17200), (17201, 7001, 17200, 17200), (17202, 7001, 17201, 17200)");
		CSSnetTestServer browser = browser();
		for (String curso : new String[] {"7000", "7001"})
			assertTrue(browser.json("stage_pre_requisitos", "codeCurso", curso).getJSONObject("values").getString("prioridade").startsWith(Prioridade.class.getName() + "@"));
	}

	@Test
	void protocols() throws Exception {
		CSSnetTestServer.sql("insert into PROTOCOLO (ID, DESCRICAO, PARTICIPA_ALU, PARTICIPA_CND, PARTICIPA_DOC, PARTICIPA_FNC, RENOVAVEL) values (7000, 'Alfa 7', 0, 1, 0, 0, 0)",
				"insert into PROTOCOLOS_INDIVIDUO (ID, ID_INDIVIDUO, CD_LECTIVO, CD_CANDIDATO, ID_PROTOCOLO, DS_NOVO_PROTOCOLO, PRIORIDADE, VALIDO, ID_DOCUMENTO_PROVA) values"
						+ " (7000, 7000, '707071', 7000, 7000, null, 1, 'N', 1), (7001, 7000, '707071', 7000, null, 'Gama 7', 2, 'N', 1),"
						+ " (7002, 7000, '707071', 7999, null, 'Delta 7', 1, 'N', null)");
		CSSnetTestServer browser = browser();
		assertEquals(List.of("Alfa 7", "Gama 7"), column(browser.json("wizard_protocolos", "_ajax", "protocols"), "protocoloDesc"));
		assertEquals(List.of("Delta 7"), column(browser.json("wizard_protocolos", "_ajax", "protocolosAnteriores"), "protocoloDesc"));

		// a request names a protocol or describes a new one
		assertTrue(browser.text("wizard_protocolos", "_ajax", "protocols", "_restaction", "POST", "prioridade", "3").contains("erroCriacaoAssociacaoDetalhe"));
		JSONObject novo = browser.json("wizard_protocolos", "_ajax", "protocols", "_restaction", "POST", "prioridade", "2", "descNovoProtocolo", "Epsilon 7")
				.getJSONObject("data");
		assertEquals("707071", value("select CD_LECTIVO from PROTOCOLOS_INDIVIDUO where DS_NOVO_PROTOCOLO = 'Epsilon 7' and CD_CANDIDATO = 7000"));
		assertEquals("false", novo.getString("readonly"));
		assertEquals(List.of("Alfa 7", "Epsilon 7", "Gama 7"), column(browser.json("wizard_protocolos", "_ajax", "protocols"), "protocoloDesc"));

		// priorities repeat and the new request has no proof document
		assertEquals("[\"OTHER: prioridadesRepatidas\",\"OTHER: EntregaDocumento\"]",
				browser.json("wizard_protocolos", "_wiz_nav_action", "next").getJSONObject("errors").getJSONArray("hiddenParam").toString());
		browser.send("PUT", "wizard_protocolos", "{\"id\": \"" + novo.getString("id") + "\", \"prioridade\": \"3\"}", "_ajax", "protocols");
		assertEquals("[\"OTHER: EntregaDocumento\"]",
				browser.json("wizard_protocolos", "_wiz_nav_action", "next").getJSONObject("errors").getJSONArray("hiddenParam").toString());
	}

	@Test
	void otherInformation() throws Exception {
		CSSnetTestServer.sql("insert into TBTIPO_CREDENCIACAO (ID, DESCRICAO) values (7000, 'Ordem 7'), (7001, 'Associacao 7')",
				"insert into TBGRAU_CREDENCIACAO (ID, DESCRICAO, ID_TIPO_CREDENCIACAO) values (7001, 'Senior 7', 7000), (7000, 'Membro 7', 7000), (7002, 'Socio 7', 7001)",
				"insert into TBTIPO_INFORMACAO (ID, DESCRICAO) values (7000, 'Premio 7'), (7001, 'Hobby 7')",
				"insert into CREDENCIACAO (ID, ID_INDIVIDUO, ID_GRAU_CREDENCIACAO) values (7000, 7000, 7002)",
				"insert into OUTRA_INFORMACAO (ID, ID_INDIVIDUO, ID_TIPO_INFORMACAO, DESCRICAO) values (7000, 7000, 7000, 'Premio de pintura')");
		CSSnetTestServer browser = browser();
		String tipos = browser.text("wizard_outras_informacoes", "_ajax", "tiposCredenciacao");
		assertTrue(tipos.contains("Ordem 7") && tipos.contains("Associacao 7"), tipos);
		assertTrue(browser.text("wizard_outras_informacoes", "_ajax", "tiposOutraInformacao").contains("Hobby 7"));
		assertEquals("[{\"key\":\"7000\",\"value\":\"Membro 7\"},{\"key\":\"7001\",\"value\":\"Senior 7\"}]",
				browser.text("wizard_outras_informacoes", "_ajax", "grausCredenciacao", "tipoCredenciacao", "7000"));
		assertEquals("[]", browser.text("wizard_outras_informacoes", "_ajax", "grausCredenciacao"));

		// new rows belong to the candidate's person, whoever the request names
		browser.text("wizard_outras_informacoes", "_ajax", "credenciacoes", "_restaction", "POST", "tableGrauCredenciacao.id", "7000", "individuo.idIndividuo", "10000");
		JSONObject credenciacoes = browser.json("wizard_outras_informacoes", "_ajax", "credenciacoes");
		assertTrue(column(credenciacoes, "tableGrauCredenciacao_descricao").containsAll(List.of("Membro 7", "Socio 7")));
		assertEquals(List.of("7000", "7000"), column(credenciacoes, "individuo_idIndividuo"));
		browser.text("wizard_outras_informacoes", "_ajax", "outrasInformacoes", "_restaction", "POST", "tableTipoInformacao.id", "7001", "descricao", "Vela");
		JSONObject outras = browser.json("wizard_outras_informacoes", "_ajax", "outrasInformacoes");
		assertTrue(column(outras, "tableTipoInformacao_descricao").containsAll(List.of("Premio 7", "Hobby 7")));
		assertEquals("7000", value("select ID_INDIVIDUO from OUTRA_INFORMACAO where DESCRICAO = 'Vela'"));

		// the form of other information asks for its description
		assertTrue(browser.json("wizard_outras_informacoes", "_formsubmitname", "outrasInformacoesForm", "tipoOutraInformacao", "7001").getJSONObject("errors")
				.has("descricaoOutraInformacao"));
	}
}
