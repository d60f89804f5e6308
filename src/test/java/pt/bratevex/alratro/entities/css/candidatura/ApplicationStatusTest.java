/*
 * Drives the applicant status page and the direct online payment stage through CSSnetTestServer,
 * acting as a logged-in browser against rows inserted straight into the database. The @BeforeAll
 * method seeds shared reference data and four candidates, 8000 to 8003, each with two course
 * choices, two documents and a fee account. Each test works on its own candidate, so one test's
 * writes do not change what another asserts; the export test also reads 8001's page, but only
 * reads it. Assertions read the JSON each stage answers and, where the effect is stored, the rows
 * through CSSnetTestServer.value.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.value;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.dif.ecommerce.trumaxx.TrumaxXConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.workflow.WorkflowManager;
import pt.bratevex.utils.config.IConfigurations;

/** Application status, fee receipts, complaints and online payment (EstadoCandidatura, PagamentoOnlineDirecto), codes 8000..8999. */
class ApplicationStatusTest {

	/**
	 * Runs once before the tests. It starts the shared server and merges the year and situations,
	 * so rows already there, such as situation 10 merged by ApplicationWizardTest, do not clash.
	 * It inserts the 8000-range reference data with one application period running thirty days
	 * either side of sysdate, then creates the four candidates.
	 */
	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		// Both documents of contingent 8000 are mandatory (OBRIGATORIO 'S'). statusAndProcessing
		// depends on this to have the conclusion refused while the second document is undelivered.
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('200809')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO, PODE_ACEDER_DOC) key (CD_SITUACAO) values"
						+ " (2, 'Submetida', 'N', 'S', 'S'), (10, 'Em preenchimento', 'S', 'S', 'S'), (11, 'Pendente de pré-requisitos', 'S', 'S', 'S')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC, CD_PUBLICO) values (8000, 'Instituto 8', 'S')",
				"insert into TBGRAUS_CURSO (CD_GRAU, DS_GRAU) values (8000, 'Licenciatura 8')",
				"insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO, PERCURSO_ACADEMICO) values (8000, 'Regime 8', 'S', 'S', 'N')",
				"insert into TBREGIME_FREQ (CD_REGIME, DS_REGIME) values ('D8', 'Diurno 8')",
				"insert into PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_REG_CAND, CD_INSTITUICAO, DT_INICIO, DT_FIM) values (8000, '200809', 8000, 8000, sysdate - 30, sysdate + 30)",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, CD_GRAU) values (8000, 'Gestão 8', 'S', 'N', 'N', 8000), (8001, 'Direito 8', 'S', 'N', 'N', 8000)",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (8000, 8000, 'S'), (8001, 8000, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (8000, 'Edição 8', 8000, 8000), (8001, 'Edição 8', 8001, 8000)",
				"insert into TBTIPOS_ID (CD_TIPO_ID, DS_TIPO_ID) values (8000, 'Cartão 8')", "insert into TBNACIONA (CD_NACIONA, DS_NACIONA) values (8000, 'País 8')",
				"insert into TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) values (8000, 'Geral 8')",
				"insert into TBDOC_CAND (CD_DOCUMENTO, DS_DOCUMENTO) values (8000, 'Identificação 8'), (8001, 'Certificado 8')",
				"insert into DOC_ENTREGAR (CD_CONTIGENTE, CD_DOCUMENTO, OBRIGATORIO) values (8000, 8000, 'S'), (8000, 8001, 'S')",
				"insert into TBMOEDAS (CD_MOEDA, DS_MOEDA) values (8000, 'Euro 8')");
		// Candidate 8000 starts in situation 10, the editable one, so it can still be concluded;
		// candidates 8001 to 8003 start in situation 2.
		for (int c = 8000; c <= 8003; c++)
			candidato(c, c == 8000 ? 10 : 2);
	}

	/** A candidate of two courses with its personal data, its two documents, its user and its account of three fees (one paid). */
	static void candidato(int c, int situacao) throws Exception {
		// Candidate code, person id, account number and identification number are all c. The first
		// document is delivered and the second is not. The account holds 30 and 20 for the two
		// course applications (TIPO_ID_ORIGEM 1, origins 8000 and 8001) and 15 for a pre-requisite
		// (TIPO_ID_ORIGEM 2). Only item 1 has a payment, so 20 + 15 = 35 stays owed over two
		// items, and the course fees total 30 + 20 = 50.
		CSSnetTestServer.sql("insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME, IDENTIFICACAO, CD_TIPO_ID, DS_MORADA, NR_TELEMOVEL, EMAIL, NR_CONTRIBUINTE, CD_PAIS_FISCAL,"
				+ " CD_NACIONA, DT_NASCIMENTO) values (" + c + ", 'Ana " + c + "', 'Ana', '" + c + "', 8000, 'Rua 8', '91800" + c + "', 'ana" + c + "@oito.pt', '123456789', 8000, 8000, date '1990-01-01')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_REGIME, TIPO) values ('200809', " + c + ", " + c + ", "
						+ situacao + ", 8000, 'D8', 'C')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('200809', " + c + ", 8000, 8000, 8000, 1),"
						+ " ('200809', " + c + ", 8001, 8000, 8001, 2)",
				"insert into DOC_CAND (CD_LECTIVO, CD_CANDIDATO, CD_CONTIGENTE, CD_DOCUMENTO, ENTREGUE) values ('200809', " + c + ", 8000, 8000, 'S'), ('200809', " + c
						+ ", 8000, 8001, 'N')",
				"insert into CONTASCORRENTES (NR_CONTA, CD_LECTIVO, CD_CANDIDATO) values (" + c + ", '200809', " + c + ")",
				"insert into ITEMSCC (NR_CONTA, ITEM_CONTA, CD_TIPO_ITEM, DS_ITEM, VL_TOTAL, CD_MOEDA, TIPO_ID_ORIGEM, ID_ORIGEM) values (" + c
						+ ", 1, 'E', 'Candidatura a Gestão', 30, 8000, 1, 8000), (" + c + ", 2, 'E', 'Candidatura a Direito', 20, 8000, 1, 8001), (" + c
						+ ", 3, 'E', 'Prova de aptidão', 15, 8000, 2, 8000)",
				"insert into ITEMSCC_PAGAMENTOS (NR_CONTA, ITEM_CONTA, VL_PAGO) values (" + c + ", 1, 30)");
		// Maps the login cand<c> to the CANDIDATOS row by year and candidate code, which is how
		// the logged-in pages find their application.
		CSSnetTestServer.user("cand" + c, null, "candidatos", "cd_lectivo", "200809", "cd_candidato", "" + c);
	}

	/**
	 * Logs in as candidate c at the EstadoCandidatura stage; each call gives a new browser
	 * session.
	 */
	static CSSnetTestServer browser(int c) throws Exception {
		return CSSnetTestServer.loggedIn("EstadoCandidatura", "cand" + c);
	}

	/**
	 * Candidate 8000 reads the status page and dismisses the tour. It tries to conclude with a
	 * mandatory document missing, concludes after the document is delivered, then lists its
	 * documents through a workflow instance.
	 */
	@Test
	void statusAndProcessing() throws Exception {
		CSSnetTestServer browser = browser(8000);
		JSONObject page = browser.json("EstadoCandidatura");
		assertEquals(10, page.getJSONObject("values").getInt("codeSituacao"));
		// Debt is true because items 2 and 3 of the account have no payment.
		assertEquals(true, page.getJSONObject("values").get("temEmolumentosEmDivida"));
		assertEquals("D", page.getJSONObject("values").get("imprimirEmolumentoCursos"));
		assertEquals(true, page.getJSONObject("stageResults").get("showTourConcluir"));
		assertEquals("", page.getJSONObject("values").getString("statusFormalizada"), "no template configured");

		// The tour flag is stored by this ajax call, so the next read of the page answers false.
		browser.text("EstadoCandidatura", "_ajax", "setShowTourConcluirDone");
		assertEquals(false, browser.json("EstadoCandidatura").getJSONObject("stageResults").get("showTourConcluir"));
		// Before any export, the redirection call answers the JSON text null.
		assertEquals("null", browser.text("EstadoCandidatura", "_ajax", "processRedirectionToNetpa"));

		// a mandatory document not delivered: the application is not processed
		page = browser.json("EstadoCandidatura", "action", "C");
		// Document 8001 is the one with ENTREGUE 'N', so the answer carries the documents error
		// and the stored situation stays 10.
		assertTrue(page.getJSONArray("messages").toString().contains("mensagemErroDocumentos"));
		assertEquals("10", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 8000"));

		// The document is marked delivered straight in the table, and the second attempt runs in a
		// new login.
		CSSnetTestServer.sql("update DOC_CAND set ENTREGUE = 'S' where CD_CANDIDATO = 8000");
		String comprovativo = "select ID_DOCUMENTO from COMPROVATIVO_CAND where CD_CANDIDATO = 8000 and TIPO_COMPROVATIVO = 'C'";
		// The type C receipt before concluding, which may be null; after a successful conclusion
		// the same query must give a different value.
		String antes = value(comprovativo);
		page = browser(8000).json("EstadoCandidatura", "action", "C");
		assertEquals("[]", page.getJSONArray("messages").toString());
		// A successful conclusion answers no messages and moves the candidate to situation 2.
		assertEquals(2, page.getJSONObject("values").getInt("codeSituacao"));
		assertTrue(!value(comprovativo).equals(antes));

		// the documents of the application, seen inside the workflow of the application it belongs to
		CSSnetTestServer.sql("insert into TBCANDIDATURA (ID, CD_LECTIVO, PESSOAL) values (8000, '200809', 1)",
				"update CANDIDATOS set ID_CANDIDATURA = 8000 where CD_CANDIDATO = 8000");
		long instance;
		try {
			// The instance is created for business key 8000, the TBCANDIDATURA row just linked to
			// the candidate, and its id is what the documents ajax call is given.
			instance = WorkflowManager.getInstance().newWorkflowInstance(CandidaturaWorkflow.class, null, "8000", true).getWorkflowInstanceID();
		} finally {
			// Closes the factory's session on this test thread, also when creating the instance
			// throws.
			ALRATROFactory.closeSession(null);
		}
		JSONObject documentos = browser.json("EstadoCandidatura", "_ajax", "documentosCandidato", "workflowInstanceId", "" + instance);
		// Both DOC_CAND rows of candidate 8000 are listed.
		assertEquals(2, documentos.getInt("total"));
	}

	/**
	 * Candidate 8001. The course fee receipt keeps only the origin type 1 items and totals them:
	 * 30 + 20 is printed as 50.00. The pre-requisite receipt keeps only the origin type 2 item.
	 */
	@Test
	void feeReceipts() throws Exception {
		CSSnetTestServer browser = browser(8001);
		String cursos = pdf(browser.get("EstadoCandidatura", "_document", "comprovativoEmolumentosCursos").body());
		assertTrue(cursos.contains("Candidatura a Gestão") && cursos.contains("Candidatura a Direito") && !cursos.contains("Prova de aptidão"));
		assertTrue(cursos.contains("50.00"));
		String preRequisitos = pdf(browser.get("EstadoCandidatura", "_document", "comprovativoEmolumentosPreRequisitos").body());
		assertTrue(preRequisitos.contains("Prova de aptidão") && !preRequisitos.contains("Candidatura a Gestão"));
	}

	/**
	 * Reads the text of the first page only, so the assertions above expect each receipt to fit on
	 * one page.
	 */
	static String pdf(byte[] document) throws Exception {
		return new PdfTextExtractor(new PdfReader(document)).getTextFromPage(1);
	}

	/**
	 * Candidate 8002, in situation 2, may complain. A valid complaint is stored; one with an empty
	 * title comes back with a field error and is not counted, so the total stays 1 and the stored
	 * description is the first one.
	 */
	@Test
	void complaint() throws Exception {
		CSSnetTestServer browser = browser(8002);
		assertEquals(true, browser.json("EstadoCandidatura").getJSONObject("stageResults").get("canReclamar"));
		JSONObject answer = browser.json("EstadoCandidatura", "_ajaxsubmit", "reclamarForm", "reclamarTitle", "Nota", "reclamarDescription", "A nota está errada");
		assertEquals(true, answer.get("result"));
		// an empty title is refused
		answer = browser.json("EstadoCandidatura", "_ajaxsubmit", "reclamarForm", "reclamarTitle", "", "reclamarDescription", "Outra");
		assertTrue(answer.getJSONObject("errors").containsKey("reclamarTitle"));
		assertEquals(1, browser.json("EstadoCandidatura").getJSONObject("stageResults").getInt("totalReclamacoes"));
		assertEquals("A nota está errada", value("select DESCRIPTION from DIF_COMPLAINT where CREATOR_USER_ID = 'cand8002'"));
	}

	@Test
	void onlinePayment() throws Exception {
		CSSnetTestServer browser = browser(8003);
		// Candidate 8003 owes items 2 and 3.
		assertEquals(2, browser.json("PagamentoOnlineDirecto", "_ajax", "itensDivida").getInt("total"));
		// no provider page configured: the payment is not available
		assertEquals("cssnet/pagamentoOnlineIndisponivel.jsp", browser.json("PagamentoOnlineDirecto", "createRequest", "true").get("view"));

		// The payment page address is read and written through the configuration store registered
		// in the IoC registry, so the next request of the stage sees it.
		IConfigurations configurations = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		TrumaxXConfigurations trumaxx = configurations.readConfiguration(TrumaxXConfigurations.class);
		trumaxx.setPaymentUrl("http://127.0.0.1:9/trumaxx");
		configurations.writeConfiguration(trumaxx);
		JSONObject request = browser.json("PagamentoOnlineDirecto", "createRequest", "true").getJSONObject("stageResults");
		// With an address set, the request gives the amount owed, 20 + 15 = 35, and a business id
		// that starts with the candidate code.
		assertEquals(35, request.getInt("amountInt"));
		assertTrue(request.getString("businessID").startsWith("TRUMAXX-8003-"));

		// Returning with the token ends the flow and leaves the payment row in status W. No
		// payment is confirmed, so the debt items stay 2 and the status page shows both a pending
		// payment and the debt.
		JSONObject end = browser.json("PagamentoOnlineDirecto", "paymentOK", "true", "token", "T8003");
		assertEquals("cssnet/pagamentoOnlineEnd.jsp", end.get("view"));
		assertEquals("W", value("select STATUS from DIF_ECOMMERCE_PAYMENTS where SECURITY_TOKEN = 'T8003'"));
		assertEquals(2, browser.json("PagamentoOnlineDirecto", "_ajax", "itensDivida").getInt("total"));
		JSONObject estado = browser.json("EstadoCandidatura").getJSONObject("values");
		assertEquals(true, estado.get("paymentPending"));
		assertEquals(true, estado.get("temEmolumentosEmDivida"));
	}

	/** Codes 18100..18199: a candidate placed in a course is exported to the academic module as a student. */
	@Test
	void exportOfAnAdmittedCandidateOpensTheStudentPortal() throws Exception {
		// Situation 4 and the admission flag 'S' on the only priority make 18100 a placed
		// candidate. CFG_EXP_CAND opens the academic portal to the exported candidate, and
		// CONFIG_CSS gives 18100 as the situation set after export. The CONFIG_CSS insert adds its
		// row only when the table is empty, so the update that follows has a row to change.
		CSSnetTestServer.sql("merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) key (CD_SITUACAO) values (4, 'Colocado', 'N', 'S'), (18100, 'Matriculado 18', 'N', 'S')",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI) values (18100, 'Gestão 18', 'S', 'N', 'N')",
				"insert into CURSOS (CD_CURSO, NM_CURSO) values (18100, 'Gestão 18')",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO, CD_CURSO_CSE) values (18100, 8000, 'S', 18100)",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (18100, 'Edição 18', 18100, 8000)",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) values (18100, 'Rita Dezoito', 'Rita')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_REGIME, TIPO) values ('200809', 18100, 18100, 4, 8000, 'D8', 'C')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM, CD_ADMITIDO, UCI) values ('200809', 18100, 18100, 8000, 18100, 1, 'S', 'N')",
				"insert into CFG_EXP_CAND (ID, DISP_NETPA_APOS_EXP, DISP_NETPA_APOS_EXP_CURSOS, DESTINO_NETPA) values (18100, 'S', 'N,A', 'N')",
				"insert into CONFIG_CSS (ID) select 1 from DUAL where not exists (select 1 from CONFIG_CSS)", "update CONFIG_CSS set SIT_ATRIB_APOS_CAND_EXP = 18100");
		CSSnetTestServer.user("cand18100", null, "candidatos", "cd_lectivo", "200809", "cd_candidato", "18100");
		// The redirection address is saved here and restored in the finally block, together with
		// the removal of the export configuration rows.
		String netpaUrl = CSSConfiguration.getInstance().getNetpaUrl();
		CSSConfiguration.getInstance().setNetpaUrl("http://127.0.0.1:9/netpa");
		try {
			CSSnetTestServer browser = browser(18100);
			JSONObject values = browser.json("EstadoCandidatura").getJSONObject("values");
			assertEquals(false, values.get("situacaoExportado"));
			assertEquals(true, values.get("podeMatricularCandidato"));
			// A candidate admitted to no course is not offered the enrolment
			assertEquals(false, browser(8001).json("EstadoCandidatura").getJSONObject("values").get("podeMatricularCandidato"));
			assertEquals("null", browser.text("EstadoCandidatura", "_ajax", "processRedirectionToNetpa"));

			// Action E exports the candidate. The message names student number 1 and course 18100,
			// the CD_CURSO_CSE of the placement.
			JSONObject exportado = browser.json("EstadoCandidatura", "action", "E");
			assertEquals("O candidato foi exportado como aluno 1 do curso 18100.", exportado.getJSONArray("messages").getJSONObject(0).getString("description"));
			// the situation the configuration gives an exported candidate
			assertEquals("18100", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 18100"));
			values = browser.json("EstadoCandidatura").getJSONObject("values");
			assertEquals(true, values.get("situacaoExportado"));
			assertEquals(false, values.get("podeMatricularCandidato"));
			assertEquals(true, values.get("redirectionToNetpaActive"));
			// After export, the redirection call answers a quoted JSON string: the configured
			// address followed by an sso parameter.
			assertTrue(browser.text("EstadoCandidatura", "_ajax", "processRedirectionToNetpa").startsWith("\"http://127.0.0.1:9/netpa?sso="));
		} finally {
			CSSConfiguration.getInstance().setNetpaUrl(netpaUrl);
			CSSnetTestServer.sql("delete from CFG_EXP_CAND where ID = 18100", "update CONFIG_CSS set SIT_ATRIB_APOS_CAND_EXP = null");
		}
	}
}
