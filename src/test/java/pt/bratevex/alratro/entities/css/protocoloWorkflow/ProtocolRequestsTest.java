/*
 * Exercises protocol requests through the PedidoProtocolo workflow page and two REST-style grids,
 * one for students and one for individuals. The setup starts the server and creates a candidate, a
 * student and a staff user. It seeds two protocols and two requests from candidate 10000: request
 * 10000 names a new protocol, and request 10001 picks protocol 10000. A workflow instance is
 * created for each request and kept in novo and existente. Tests log in per user with browser,
 * post workflow actions with submit, and read grids with rows.
 */
package pt.bratevex.alratro.entities.css.protocoloWorkflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.workflows.PedidoProtocolo.PedidoProtocoloWorkflow;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.workflow.WorkflowManager;

/** Protocol requests (PedidoProtocolo, ListaProtocolosIndividuo, ListaProtocolosAluno), codes 10000..10999. */
class ProtocolRequestsTest {

	/**
	 * Workflow instance ids for request 10000 (novo, a new protocol) and request 10001 (existente,
	 * an existing protocol), set in data.
	 */
	static long novo, existente;

	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		CSSnetTestServer.user("cand10", null, "candidatos", "cd_lectivo", "201011", "cd_candidato", "10000");
		CSSnetTestServer.user("aluno10", null, "alunos", "cd_curso", "10000", "cd_aluno", "10000", "id_individuo", "10001");
		CSSnetTestServer.user("func10", null, "funcionarios");
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('201011')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME) values (10000, 'Ana 10')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME) values (10001, 'Rui 10')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO) values ('201011', 10000, 10000)",
				"insert into CURSOS (CD_CURSO) values (10000)",
				"insert into ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) values (10000, 10000, 10001)",
				"insert into PROTOCOLO (ID, DESCRICAO, PARTICIPA_ALU, PARTICIPA_CND, PARTICIPA_DOC, PARTICIPA_FNC, RENOVAVEL) values (10000, 'Alfa 10', 1, 1, 0, 0, 0)",
				"insert into PROTOCOLO (ID, DESCRICAO, PARTICIPA_ALU, PARTICIPA_CND, PARTICIPA_DOC, PARTICIPA_FNC, RENOVAVEL) values (10001, 'Beta 10', 0, 1, 0, 0, 1)",
				"insert into PROTOCOLOS_INDIVIDUO (ID, ID_INDIVIDUO, CD_LECTIVO, CD_CANDIDATO, DS_NOVO_PROTOCOLO, PRIORIDADE, VALIDO) values (10000, 10000, '201011', 10000, 'Gama 10', 1, 'N')",
				"insert into PROTOCOLOS_INDIVIDUO (ID, ID_INDIVIDUO, CD_LECTIVO, CD_CANDIDATO, ID_PROTOCOLO, PRIORIDADE, VALIDO) values (10001, 10000, '201011', 10000, 10000, 2, 'N')");
		novo = instance("10000");
		existente = instance("10001");
	}

	/** A workflow instance for the request, as the grids make them. */
	static long instance(String request) throws Exception {
		try {
			Long id = WorkflowManager.getInstance().newWorkflowInstance(PedidoProtocoloWorkflow.class, null, request, true).getWorkflowInstanceID();
			CSSnetTestServer.sql("update PROTOCOLOS_INDIVIDUO set ID_WORKFLOW_INSTANCE = " + id + " where ID = " + request);
			return id;
		} finally {
			ALRATROFactory.closeSession(null);
		}
	}

	/**
	 * Each call logs the user into a new server, starting at ListaProtocolosIndividuo.
	 */
	static CSSnetTestServer browser(String user) throws Exception {
		return CSSnetTestServer.loggedIn("ListaProtocolosIndividuo", user);
	}

	/** Submits the editor's form with the workflow action, its name encrypted as the workflow's page offers it. */
	static JSONObject submit(CSSnetTestServer browser, long instance, String action, String... params) throws Exception {
		// copyOf pads the six fixed entries with nulls up to params.length + 6, and arraycopy then
		// fills the tail. For example, one name/value pair gives an 8-entry array.
		String[] all = java.util.Arrays.copyOf(new String[] {"_formsubmitname", "protocolosEditorForm", "workflowInstanceId", "" + instance,
				"_formsubmitworkflowstateactionid", DIFEncryptator.getEncryptator().encrypt(action)}, params.length + 6);
		System.arraycopy(params, 0, all, 6, params.length);
		return browser.json("PedidoProtocolo", all);
	}

	static Map<String, JSONObject> rows(CSSnetTestServer browser, String stage) throws Exception {
		// Rows are keyed by their id string; a repeated id would keep the last row.
		Map<String, JSONObject> rows = new HashMap<String, JSONObject>();
		for (Object row : browser.json(stage, "_ajax", "protocols").getJSONArray("rows"))
			rows.put(((JSONObject) row).getString("id"), (JSONObject) row);
		return rows;
	}

	@Test
	void candidateEditsAndSubmitsARequest() throws Exception {
		CSSnetTestServer candidate = browser("cand10");
		JSONObject page = candidate.json("PedidoProtocolo", "workflowInstanceId", "" + novo);
		// The new request starts in PEDIDO_EM_AVALIACAO, and the candidate may edit it.
		assertEquals("PEDIDO_EM_AVALIACAO", page.getJSONObject("values").getString("workflowState"));
		assertEquals(true, page.getJSONObject("values").getBoolean("isNovoProtocolo"));
		assertEquals(true, page.getJSONObject("values").getBoolean("podeCriarRequerimentos"));

		// The candidate picks protocol 10001 for the existing request, and its data is then
		// loaded.
		page = candidate.json("PedidoProtocolo", "_formsubmitname", "escolhaProtocolo", "idProtocoloEscolhido", "10001", "workflowInstanceId", "" + existente);
		assertEquals(true, page.getJSONObject("values").getBoolean("hasProtocoloData"));

		// The edit form has no dateFim, so the first submission fails on the date check.
		String[] edition = {"_formsubmitname", "edicaoProtocoloForm", "workflowInstanceId", "" + existente, "nome", "Beta 10 revisto",
				"participaAluno", "false", "participaCandidato", "true", "participaDocente", "false", "participaFuncionario", "false",
				"renovavel", "true", "prazoRenuncia", "30", "anoLetivo", "201011"};
		CSSnetTestServer staff = browser("func10");
		page = staff.json("PedidoProtocolo", edition);
		assertEquals("[\"CONSTRAINT: erroDatas\"]", page.getJSONObject("errors").getString("dateFim"));
		String[] dated = java.util.Arrays.copyOf(edition, edition.length + 2);
		dated[edition.length] = "dateFim";
		dated[edition.length + 1] = "2031-07-31";
		// the protocol itself is the staff's to edit: a candidate's edit leaves it as it was
		assertTrue(candidate.json("PedidoProtocolo", dated).getJSONObject("errors").isEmpty());
		assertEquals("Beta 10", CSSnetTestServer.value("select DESCRICAO from PROTOCOLO where ID = 10001"));
		assertTrue(staff.json("PedidoProtocolo", dated).getJSONObject("errors").isEmpty());

		// Staff asks for a rectification, and the candidate's resubmission puts the request back
		// to evaluation. Staff then validates it and accepts it, reaching the final state
		// PROTOCOLO_ACEITE.
		submit(staff, novo, "Pedir Retificação", "descricaoNovoProtocolo", "Gama 10");
		page = submit(candidate, novo, "Submeter Retificação", "descricaoNovoProtocolo", "Gama 10 corrigido", "descricaoPedido", "Estágio", "prioridade", "1");
		assertEquals("PEDIDO_EM_AVALIACAO", page.getJSONObject("values").getString("workflowState"));
		submit(staff, novo, "Validar Pedido", "descricaoNovoProtocolo", "Gama 10 corrigido");
		page = submit(staff, novo, "Aceitar Protocolo", "descricaoNovoProtocolo", "Gama 10 corrigido");
		assertEquals("PROTOCOLO_ACEITE", page.getJSONObject("values").getString("workflowState"));
		assertEquals(true, page.getJSONObject("values").getBoolean("isEstadoFinal"));

		Map<String, String> protocols = new HashMap<String, String>();
		// The map goes from protocol description to "participaCnd/dateFim".
		for (Object row : candidate.json("PedidoProtocolo", "_ajax", "existingProtocols", "workflowInstanceId", "" + novo).getJSONArray("rows"))
			protocols.put(((JSONObject) row).getString("descricao"), ((JSONObject) row).getString("participaCnd") + "/" + ((JSONObject) row).getString("dateFim"));
		// Everything from the first space onward is dropped, so only the value before the space is
		// compared.
		assertEquals("1/31-07-2031", protocols.get("Beta 10 revisto").replaceAll(" .*", ""));
		// The accepted new protocol exists under its corrected description, is open to candidates
		// and has no end date.
		assertEquals("1/null", protocols.get("Gama 10 corrigido"));
	}

	@Test
	void studentRequestsAreCreatedEditedListedAndDeleted() throws Exception {
		CSSnetTestServer student = browser("aluno10");
		// The new row takes individual 10001 and student 10000 from the logged-in student. It
		// starts as not valid and editable, and shows protocol 10000's description.
		JSONObject post = student.send("POST", "ListaProtocolosAluno", "{\"protocolo_id\":\"10000\",\"prioridade\":\"1\"}", "_ajax", "protocols", "_restaction", "POST");
		JSONObject row = post.getJSONObject("data");
		assertEquals("10001/10000/N/false/Alfa 10", row.getString("individuo_idIndividuo") + "/" + row.getString("codeAluno") + "/"
				+ row.getString("valido") + "/" + row.getString("readonly") + "/" + row.getString("protocoloDesc"));
		String id = row.getString("id");
		assertEquals(true, student.send("PUT", "ListaProtocolosAluno", "{\"id\":\"" + id + "\",\"prioridade\":\"3\"}", "_ajax", "protocols").getBoolean("success"));
		Map<String, JSONObject> rows = rows(student, "ListaProtocolosAluno");
		// The student's grid shows the new row but not request 10000, which belongs to the
		// candidate.
		assertTrue(rows.containsKey(id) && !rows.containsKey("10000"));

		row = rows(browser("cand10"), "ListaProtocolosIndividuo").get(id);
		// The candidate's individual grid also lists the student's row, with the priority of 3 set
		// by the PUT.
		assertEquals("10000:10000/Rui 10/3", row.getString("aluno") + "/" + row.getString("individuo_nome") + "/" + row.getString("prioridade"));

		assertEquals(true, student.send("DELETE", "ListaProtocolosAluno", "{\"id\":\"" + id + "\"}", "_ajax", "protocols").getBoolean("success"));
		assertFalse(rows(student, "ListaProtocolosAluno").containsKey(id));
	}

	@Test
	void studentGridRefusesIncompleteAndClosedRequests() throws Exception {
		CSSnetTestServer student = browser("aluno10");
		// A request without a protocol cannot be created, and clearing the protocol of an existing
		// request is refused.
		assertTrue(student.send("POST", "ListaProtocolosAluno", "{\"prioridade\":\"2\"}", "_ajax", "protocols", "_restaction", "POST")
				.getString("error").endsWith("erroCriacaoAssociacaoDetalhe"));
		String id = student.send("POST", "ListaProtocolosAluno", "{\"protocolo_id\":\"10001\"}", "_ajax", "protocols", "_restaction", "POST")
				.getJSONObject("data").getString("id");
		assertTrue(student.send("PUT", "ListaProtocolosAluno", "{\"id\":\"" + id + "\",\"protocolo_id\":null}", "_ajax", "protocols")
				.getString("error").endsWith("erroEdicaoAssociacaoDetalhe"));

		// The workflow instance comes from the grid row, so staff can act on it.
		long instance = Long.parseLong(rows(student, "ListaProtocolosAluno").get(id).getString("workflowInstanceId"));
		// Once staff rejects the request, the row becomes read-only, and both edit and delete are
		// refused.
		submit(browser("func10"), instance, "Rejeitar Pedido", "idProtocolo", "10001");
		assertEquals("true", rows(student, "ListaProtocolosAluno").get(id).getString("readonly"));
		assertTrue(student.send("PUT", "ListaProtocolosAluno", "{\"id\":\"" + id + "\",\"prioridade\":\"4\"}", "_ajax", "protocols")
				.getString("error").endsWith("naoPodeEditarPedidoAposSubmissao"));
		assertTrue(student.send("DELETE", "ListaProtocolosAluno", "{\"id\":\"" + id + "\"}", "_ajax", "protocols")
				.getString("error").endsWith("naoPodeApagarPedidoAposSubmissao"));
	}
}
