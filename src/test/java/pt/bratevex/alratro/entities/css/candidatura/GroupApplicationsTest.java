/*
 * Runs the candidate application pages of a workflow end to end against CSSnetTestServer, on the
 * path where an entity applies for a group of persons. data() runs once, before any test, and
 * seeds users and rows in the 9000 range, then starts one workflow instance per application and
 * keeps its ID in a static field. Each test logs in a fresh client on one of those instances,
 * drives a stage through form submits and ajax calls, and checks both the JSON replies and the
 * rows left in the database. The last test seeds its own 17000-range entity and moves an
 * application through two stages, so each person gets an instance of its own.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.value;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.workflows.Candidatura.CandidaturaWorkflow;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.utils.encryption.DIFEncryptator;
import pt.bratevex.dif.workflow.WorkflowManager;

/** Group applications by an entity (service workflowcandidaturaservice), codes 9000..9999. */
class GroupApplicationsTest {

	/**
	 * Workflow instance IDs of the seeded applications, one per field, set at the end of data();
	 * each test reads the one for the application it drives.
	 */
	static long pessoal, empresarial, automatico, emolumentosPessoal, emolumentosEntidade, grupo, dados;

	/**
	 * Runs once before all tests, so each static field is filled before any test reads it.
	 */
	@BeforeAll
	static void data() throws Exception {
		// The server must be up before any user or sql call below.
		CSSnetTestServer.start();
		// The trailing pair sets the in-memory user's id_individuo attribute, here linking dono9
		// to individual 9000, a plain applicant with no entity role.
		CSSnetTestServer.user("dono9", null, "candidatos", "id_individuo", "9000");
		// ent9 maps to individual 9002, the active responsible (RESPONSAVEL 'S') of entity 9000;
		// the pages treat this login as the entity.
		CSSnetTestServer.user("ent9", null, "candidatos", "id_individuo", "9002");
		// merge ... key upserts, so a reference row (school year, nationality, request states 1
		// and 4) that already exists does not fail the batch; the inserts create applications 9000
		// and 9006 for dono9 and 9001 for ent9.
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('200910')",
				"merge into TBNACIONA (CD_NACIONA, DS_NACIONA, ISO) key (CD_NACIONA) values (1, 'Portuguesa', 'PT')",
				"merge into TBEST_PED_ASSOC_ENTD (ID) key (ID) values (1)", "merge into TBEST_PED_ASSOC_ENTD (ID) key (ID) values (4)",
				"insert into TBPOSTAIS (CD_POSTAL, CD_SUBCOD, DS_POSTAL) values (9001, 901, 'Nove')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME) values (9000, 'Dono Nove')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME) values (9002, 'Rita Nove')",
				"insert into TBENTIDADES (CD_ENTIDAD, NM_ENTIDAD) values (9000, 'Empresa Nove')",
				"insert into ENTIDADE_INDIVIDUO (ID, ATIVO, RESPONSAVEL, DT_INICIO, ID_INDIVIDUO, CD_ENTIDADE) values (9000, 'S', 'S', DATE '2000-01-01', 9002, 9000)",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER) values (9000, '200910', 'dono9')",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER) values (9001, '200910', 'ent9')",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER) values (9006, '200910', 'dono9')");
		// The currency row comes first in the list because every item built by item() refers to
		// currency 9000. Application 9002 is personal with one candidate and account; 9003 belongs
		// to entity 9000 with two candidates, an account each, plus an entity account 9005.
		// Payments of 20 on item 9002/1 and 50 on item 9004/1 set the outstanding amounts checked
		// in feesOfTheApplication.
		CSSnetTestServer.sql("insert into TBMOEDAS (CD_MOEDA, DS_MOEDA) values (9000, 'EUR9')",
				"merge into TBTIPOS_ITEMCC (CD_TIPO_ITEM, DS_TIPO_ITEM) key (CD_TIPO_ITEM) values ('E', 'Emolumento')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME) values (9003, 'Ana Nove')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME) values (9004, 'Rui Nove')",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER, PESSOAL) values (9002, '200910', 'dono9', 1)",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER, PESSOAL, CD_ENTIDADE) values (9003, '200910', 'ent9', 0, 9000)",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, ID_CANDIDATURA) values ('200910', 9002, 9000, 9002)",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, ID_CANDIDATURA) values ('200910', 9003, 9003, 9003)",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, ID_CANDIDATURA) values ('200910', 9004, 9004, 9003)",
				"insert into CONTASCORRENTES (NR_CONTA, CD_LECTIVO, CD_CANDIDATO) values (9002, '200910', 9002)",
				"insert into CONTASCORRENTES (NR_CONTA, CD_LECTIVO, CD_CANDIDATO) values (9003, '200910', 9003)",
				"insert into CONTASCORRENTES (NR_CONTA, CD_LECTIVO, CD_CANDIDATO) values (9004, '200910', 9004)",
				"insert into CONTASCORRENTES (NR_CONTA, CD_ENTIDADE) values (9005, 9000)",
				item(9002, 1, "Inscricao", "E", 50, 0, 0), item(9002, 2, "Seguro", "E", 30, 0, 0), item(9002, 3, "Multa", "P", 10, 0, 0),
				item(9003, 1, "Inscricao", "E", 50, 1, 1), item(9004, 1, "Inscricao", "E", 50, 1, 1), item(9004, 2, "Seguro", "E", 25, 2, 2),
				"insert into ITEMSCC_PAGAMENTOS (NR_CONTA, ITEM_CONTA, VL_PAGO) values (9002, 1, 20)",
				"insert into ITEMSCC_PAGAMENTOS (NR_CONTA, ITEM_CONTA, VL_PAGO) values (9004, 1, 50)");
		// Group application 9004: individuals 9005 and 9006 are plain members of entity 9000,
		// individual 9007 is already a candidate of 9004, and of its two persons 9000 has no
		// individual but shares email and IDENTIFICACAO with 9006, while 9001 is linked to 9005.
		// Nationality 9001 is public and 9002 is not.
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('200809')",
				"insert into TBNACIONA (CD_NACIONA, DS_NACIONA, DS_PAIS, ISO, CD_PUBLICO) values (9001, 'Novense', 'Novelandia', 'NV', 'S')",
				"insert into TBNACIONA (CD_NACIONA, DS_NACIONA, DS_PAIS, ISO, CD_PUBLICO) values (9002, 'Oculta', 'Ocultania', 'NX', 'N')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME, EMAIL) values (9005, 'Carla Nove', 'carla@nove.pt')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME, NM_COMPLETO, EMAIL, IDENTIFICACAO) values (9006, 'Paulo Nove', 'Paulo Nove', 'paulo@nove.pt', 'P9006')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME, EMAIL) values (9007, 'Vera Nove', 'vera@nove.pt')",
				"insert into ENTIDADE_INDIVIDUO (ID, ATIVO, RESPONSAVEL, DT_INICIO, ID_INDIVIDUO, CD_ENTIDADE) values (9001, 'S', 'N', DATE '2000-01-01', 9005, 9000)",
				"insert into ENTIDADE_INDIVIDUO (ID, ATIVO, RESPONSAVEL, DT_INICIO, ID_INDIVIDUO, CD_ENTIDADE) values (9002, 'S', 'N', DATE '2000-01-01', 9006, 9000)",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER, PESSOAL, MULTIPLOS_CANDIDATOS, CD_ENTIDADE) values (9004, '200809', 'ent9', 0, 1, 9000)",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, ID_CANDIDATURA) values ('200809', 9007, 9007, 9004)",
				"insert into CANDIDATURA_PESSOA (ID, ID_CANDIDATURA, NOME, EMAIL, IDENTIFICACAO) values (9000, 9004, 'Paulo N.', 'paulo@nove.pt', 'P9006')",
				"insert into CANDIDATURA_PESSOA (ID, ID_CANDIDATURA, NOME, EMAIL, ID_INDIVIDUO) values (9001, 9004, 'Carla Nove', 'carla@nove.pt', 9005)");
		// novo9 gets no id_individuo here; personalDataOfACandidate checks that saving the form
		// gives it one.
		CSSnetTestServer.user("novo9", null, "candidatos");
		// Application 9005 points at edition 9000 of course 9000; the remaining rows fill the
		// situation, military and language-level lists the personal data page reads.
		CSSnetTestServer.sql("insert into CURSO_CAND (CD_CURSO, NM_CURSO) values (9000, 'Curso Nove')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) values (9000, 'Instituto Nove')",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (9000, 9000, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (9000, 'Edicao Nove', 9000, 9000)",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO) key (CD_SITUACAO) values (10, 'Em preenchimento')",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER, PESSOAL, ID_EDICAO) values (9005, '200910', 'novo9', 1, 9000)",
				"insert into TBRAMO_MILITAR (ID, DESCRICAO) values (9000, 'Ramo Nove')",
				"insert into TBPOSTO_MILITAR (ID, DESCRICAO, ID_RAMO_MILITAR) values (9000, 'Posto Nove', 9000)",
				"insert into TBCLAARM_SERESP (ID, DESCRICAO, ID_POSTO_MILITAR) values (9000, 'Classe Nove', 9000)",
				"merge into TBNIVEL_IDIOMA (ID, DESCRICAO) key (ID) values (9000, 'Nivel Nove')");
		// Instances start only after all rows exist, because instance() writes the new ID back
		// into the application's row.
		dados = instance(9005);
		grupo = instance(9004);
		pessoal = instance(9000);
		empresarial = instance(9001);
		automatico = instance(9006);
		emolumentosPessoal = instance(9002);
		emolumentosEntidade = instance(9003);
	}

	/** An item of a current account (shared with itself), of a product and origin. */
	static String item(long conta, long item, String descricao, String tipo, int valor, int produto, int origem) {
		// Builds the insert for one current-account item: NR_ITEM repeats the item number,
		// NR_CONTA_PARTILHA repeats the account, and the currency is 9000. descricao is placed
		// between single quotes as it stands, so it must hold no quote.
		return "insert into ITEMSCC (NR_CONTA, ITEM_CONTA, NR_ITEM, DS_ITEM, CD_TIPO_ITEM, VL_TOTAL, CD_MOEDA, DT_AUTOMATICA, CD_PRODUTO, NR_CONTA_PARTILHA,"
				+ " TIPO_ID_ORIGEM) values (" + conta + ", " + item + ", " + item + ", '" + descricao + "', '" + tipo + "', " + valor + ", 9000, DATE '2009-10-01', "
				+ produto + ", " + conta + ", " + origem + ")";
	}

	/** The application's workflow instance, as EscolhaCursoLivre starts it. */
	static long instance(long candidatura) throws Exception {
		// The try makes the session close run even when starting the workflow throws.
		try {
			// The application ID, as a string, is the key the new CandidaturaWorkflow instance is
			// started with.
			Long id = WorkflowManager.getInstance().newWorkflowInstance(CandidaturaWorkflow.class, null, "" + candidatura, true).getWorkflowInstanceID();
			// Stores the instance ID on the application so the pages can go from instance to
			// application.
			CSSnetTestServer.sql("update TBCANDIDATURA set ID_WORKFLOW_INSTANCE = " + id + " where ID = " + candidatura);
			return id;
		} finally {
			// Closes the session the workflow start used, so the next call starts from a closed
			// session.
			ALRATROFactory.closeSession(null);
		}
	}

	/** A browser logged in (on a page of the instance, which every stage here needs). */
	static CSSnetTestServer browser(String user, long instance) throws Exception {
		// Each call makes a new client, so two browsers in one test keep separate logins.
		CSSnetTestServer browser = new CSSnetTestServer();
		// Logs in through a form submit on a stage, passing the instance, since every stage here
		// needs an instance to open.
		browser.json("EscolhaTipoCandidatura", "_formsubmitname", "login", "_user", user, "_pass", "pw", "workflowInstanceId", "" + instance);
		return browser;
	}

	/**
	 * Covers choosing the application type: personal with a new entity, with an existing entity,
	 * with automatic approval, and as an entity.
	 */
	@Test
	void typeOfApplicationAndEntity() throws Exception {
		// dono9 is not a responsible of any entity, so isEntidade is false.
		CSSnetTestServer dono = browser("dono9", pessoal);
		String instanceId = "" + pessoal;
		JSONObject page = dono.json("EscolhaTipoCandidatura", "workflowInstanceId", instanceId);
		assertEquals(3, page.getJSONObject("values").getJSONArray("opcoesTipoCandidatura").size());
		assertEquals(false, page.getJSONObject("values").getBoolean("isEntidade"));
		// Looks up entity 9000 in the ajax list; if it is absent, empresa stays null and the next
		// line fails the test.
		JSONArray entidades = dono.json("EscolhaTipoCandidatura", "workflowInstanceId", instanceId, "_ajax", "entidades").getJSONArray("rows");
		JSONObject empresa = null;
		for (Object row : entidades)
			if ("9000".equals(((JSONObject) row).getString("codeEntidad")))
				empresa = (JSONObject) row;
		// responsaveis shows the name of the entity's responsible individual, 9002.
		assertEquals("Rita Nove", empresa.getString("responsaveis"));

		// Type PE with a new entity's fields; the NIF is the last value, so the later line can
		// change it through form.length - 1.
		String[] form = {"workflowInstanceId", instanceId, "_formsubmitname", "escolhaTipoCandidaturaForm", "tipoCandidatura", "PE", "nomeEntidade", "Nova Nove",
				"emailEntidade", "nova@nove.pt", "moradaEntidade", "Rua Nove", "nacionalidadeEntidade", "1", "codPostMoradaEntidade", "9001",
				"subPostMoradaEntidade", "901", "nifEntidade", "500000001"};
		page = dono.json("EscolhaTipoCandidatura", form);
		// The NIF 500000001 is refused by the validator, reported under the field name.
		assertEquals("[\"VALIDATOR: valnifInvalido\"]", page.getJSONObject("errors").getString("nifEntidade"));
		// Only the last digit changes, to 500000000, and the same form then passes.
		form[form.length - 1] = "500000000";
		assertTrue(dono.json("EscolhaTipoCandidatura", form).getJSONObject("errors").isEmpty());
		// The application stays personal (PESSOAL 1) with one candidate (MULTIPLOS_CANDIDATOS 0).
		assertEquals("1 0", value("select PESSOAL || ' ' || MULTIPLOS_CANDIDATOS from TBCANDIDATURA where ID = 9000"));
		// The request row holds state 1, the new entity's name and NIF, POSSE C and the postal
		// code 9001.
		assertEquals("1 Nova Nove 500000000 C 9001", value("select ID_ESTADO || ' ' || NM_ENTIDADE || ' ' || NR_CONTRIBUINTE || ' ' || POSSE || ' ' || CD_POSTAL"
				+ " from PED_ASSOC_ENTD where ID_CANDIDATURA = 9000"));

		// Application 9001 was created by ent9, so dono9 opening its instance gets an
		// InvalidAccessException.
		assertTrue(dono.json("EscolhaTipoCandidatura", "workflowInstanceId", "" + empresarial).getString("error").contains("InvalidAccessException"));
		// The configuration is a shared singleton; the finally block sets it back to false even if
		// the assertion fails.
		PedidosEntidadesPagadorasConfiguration.getInstance().setAprovacaoAutomaticaPedidosCandidato(true);
		try {
			// Nationality 9001, no postal code and the NIF X9 still give no errors here.
			assertTrue(dono.json("EscolhaTipoCandidatura", "workflowInstanceId", "" + automatico, "_formsubmitname", "escolhaTipoCandidaturaForm",
					"tipoCandidatura", "PE", "nomeEntidade", "Auto Nove", "emailEntidade", "auto@nove.pt", "moradaEntidade", "Rua Auto",
					"nacionalidadeEntidade", "9001", "nifEntidade", "X9").getJSONObject("errors").isEmpty());
		} finally {
			PedidosEntidadesPagadorasConfiguration.getInstance().setAprovacaoAutomaticaPedidosCandidato(false);
		}
		// With automatic approval the request reaches state 4 and a TBENTIDADES row is created;
		// the join proves application 9006 points at that new entity.
		assertEquals("4 Auto Nove X9", value("select p.ID_ESTADO || ' ' || e.NM_ENTIDAD || ' ' || e.NR_CONTRIBUINTE from PED_ASSOC_ENTD p"
				+ " join TBENTIDADES e on e.CD_ENTIDAD = p.CD_ENTIDADE join TBCANDIDATURA c on c.CD_ENTIDADE = e.CD_ENTIDAD where p.ID_CANDIDATURA = 9006"));
		// an existing entity chosen needs none of a new entity's fields, its postal code included
		CSSnetTestServer.sql("insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER) values (9007, '200910', 'dono9')");
		// Application 9007 has no instance from data(), so one is started here, after its row is
		// inserted.
		page = dono.json("EscolhaTipoCandidatura", "workflowInstanceId", "" + instance(9007), "_formsubmitname", "escolhaTipoCandidaturaForm",
				"tipoCandidatura", "PE", "entidadeEscolhida", "9000", "nacionalidadeEntidade", "1");
		// page.toString() is the failure message, so any error shows in the report.
		assertTrue(page.getJSONObject("errors").isEmpty(), page.toString());
		// Choosing existing entity 9000 sets it on the application.
		assertEquals("9000", value("select CD_ENTIDADE from TBCANDIDATURA where ID = 9007"));
		// ent9, as responsible of entity 9000, sees isEntidade true on application 9001.
		CSSnetTestServer entidade = browser("ent9", empresarial);
		instanceId = "" + empresarial;
		assertEquals(true, entidade.json("EscolhaTipoCandidatura", "workflowInstanceId", instanceId).getJSONObject("values").getBoolean("isEntidade"));
		// Type E needs no other field when the user is the entity.
		page = entidade.json("EscolhaTipoCandidatura", "workflowInstanceId", instanceId, "_formsubmitname", "escolhaTipoCandidaturaForm", "tipoCandidatura", "E");
		assertTrue(page.getJSONObject("errors").isEmpty());
		// The application becomes an entity one: not personal, multiple candidates, entity 9000.
		assertEquals("0 1 9000", value("select PESSOAL || ' ' || MULTIPLOS_CANDIDATOS || ' ' || CD_ENTIDADE from TBCANDIDATURA where ID = 9001"));
		// Its request is stored in state 4 for entity 9000 with POSSE E.
		assertEquals("4 9000 E", value("select ID_ESTADO || ' ' || CD_ENTIDADE || ' ' || POSSE from PED_ASSOC_ENTD where ID_CANDIDATURA = 9001"));
	}

	/**
	 * Covers the fees grid of a personal application and of an entity application.
	 */
	@Test
	void feesOfTheApplication() throws Exception {
		CSSnetTestServer dono = browser("dono9", emolumentosPessoal);
		String instanceId = "" + emolumentosPessoal;
		JSONObject page = dono.json("EmolumentosCandidatura", "workflowInstanceId", instanceId);
		// The payments button shows only for the entity application further down.
		assertEquals(false, page.getJSONObject("values").getBoolean("showPaymentsButton"));
		// The shopping cart link carries the application ID.
		assertTrue(page.getJSONObject("values").getString("linkCarrinhoCompras").contains("candidaturaID=9002"));
		JSONArray rows = dono.json("EmolumentosCandidatura", "workflowInstanceId", instanceId, "_ajax", "emolumentos").getJSONArray("rows");
		// Account 9002 has three items, but only two rows come back; the item of type P is not
		// among them.
		assertEquals(2, rows.size());
		assertEquals("Seguro", rows.getJSONObject(0).getString("descItem"));
		// Row 1 is the 50 registration fee with 20 paid, so 50 - 20 = 30 is left, formatted with a
		// decimal comma and the euro sign.
		assertEquals("50,00 \u20ac 30,00 \u20ac", rows.getJSONObject(1).getString("descValor") + " " + rows.getJSONObject(1).getString("descValorPorLiquidar"));

		CSSnetTestServer entidade = browser("ent9", emolumentosEntidade);
		instanceId = "" + emolumentosEntidade;
		// For the entity application the payments button is shown.
		assertEquals(true, entidade.json("EmolumentosCandidatura", "workflowInstanceId", instanceId).getJSONObject("values").getBoolean("showPaymentsButton"));
		rows = entidade.json("EmolumentosCandidatura", "workflowInstanceId", instanceId, "_ajax", "emolumentos").getJSONArray("rows");
		assertEquals(2, rows.size());
		for (Object row : rows) {
			JSONObject r = (JSONObject) row;
			// Rows are per product across both candidates: product 1 adds the two 50 fees to 100,
			// of which 50 was paid on account 9004, leaving 50; product 2 is the single unpaid 25.
			// Amounts here carry the currency description EUR9, not the euro sign.
			String expected = "1".equals(r.getString("cd_produto")) ? "100,00 EUR9 50,00 EUR9 S" : "25,00 EUR9 25,00 EUR9 S";
			assertEquals(expected, r.getString("vlTotalMonetario") + " " + r.getString("vlEmDividaMonetario") + " " + r.getString("emDivida"));
		}
	}

	/**
	 * Indexes a grid's rows by one field; a duplicate key keeps only the last row, so the key must
	 * be unique for size checks to mean anything.
	 */
	static java.util.Map<String, JSONObject> rows(JSONObject grid, String key) {
		java.util.Map<String, JSONObject> rows = new java.util.HashMap<String, JSONObject>();
		for (Object row : grid.getJSONArray("rows"))
			rows.put(((JSONObject) row).getString(key), (JSONObject) row);
		return rows;
	}

	/**
	 * Covers the persons of group application 9004: choosing individuals, lists for the form,
	 * Excel import and adding a person by NIF.
	 */
	@Test
	void candidatesOfTheApplication() throws Exception {
		CSSnetTestServer entidade = browser("ent9", grupo);
		String instanceId = "" + grupo;
		JSONObject page = entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId).getJSONObject("values");
		// An entity on a multi-candidate application can choose individuals and sees the existing
		// ones.
		assertEquals("true true", page.getString("canChooseIndividuos") + " " + page.getString("showIndividuosExistentes"));
		java.util.Map<String, JSONObject> pessoas = rows(entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "candidaturaPessoas"), "id");
		assertEquals(2, pessoas.size());
		// Person 9000 has no individual yet, so its actions offer choosing one.
		assertTrue(pessoas.get("9000").getString("actions").contains("escolhaIndividuos(9000)"));
		assertEquals("false true", pessoas.get("9000").getString("pessoaComIndividuo") + " " + pessoas.get("9001").getString("pessoaComIndividuo"));
		// Entity 9000 has members 9002, 9005 and 9006; 9005 is already linked to person 9001 and
		// is not listed.
		assertEquals(java.util.Set.of("9002", "9006"), rows(entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "individuos"), "idIndividuo").keySet());
		// For person 9000 only 9006 is offered, the member whose email and IDENTIFICACAO match the
		// person's.
		assertEquals(java.util.Set.of("9006"), rows(entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "escolhaIndividuos",
				"candidaturaPessoaId", "9000"), "idIndividuo").keySet());
		// Individual 9007 is no member of entity 9000, and linking it answers false.
		assertEquals("false", entidade.text("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "escolherIndividuoAjax", "candidaturaPessoaId", "9000",
				"individuoEscolhido", "9007"));
		// Linking member 9006 answers true.
		assertEquals("true", entidade.text("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "escolherIndividuoAjax", "candidaturaPessoaId", "9000",
				"individuoEscolhido", "9006"));
		// The person row takes the individual's ID and name in place of the name it was added
		// with.
		assertEquals("9006 Paulo Nove", value("select ID_INDIVIDUO || ' ' || NOME from CANDIDATURA_PESSOA where ID = 9000"));
		// Keyed by ISO: public nationality NV shows its flag and country name, and NX, with
		// CD_PUBLICO N, is left out.
		java.util.Map<String, JSONObject> paises = rows(entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "idiomas"), "iso");
		assertTrue(paises.get("NV").getString("descFlag").endsWith("nv.png\" alt=\"NV\"/> Novelandia") && !paises.containsKey("NX"));
		// This ajax answers plain text holding a JSON array, parsed here to count two options.
		assertEquals(2, JSONArray.fromObject(entidade.text("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "sexo")).size());

		// Builds an .xls in memory with Apache POI: a header row and four data rows, the last with
		// an empty name.
		org.apache.poi.hssf.usermodel.HSSFWorkbook excel = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet sheet = excel.createSheet();
		String[][] linhas = {{"Nome", "Email"}, {"Nuno Nove", "nuno@nove.pt"}, {"Carla Nove", "carla@nove.pt"}, {"Vera Nove", "vera@nove.pt"}, {"", "sem@nove.pt"}};
		for (int r = 0; r < linhas.length; r++) {
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
			for (int c = 0; c < 2; c++)
				row.createCell(c).setCellValue(linhas[r][c]);
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		excel.write(bytes);
		// Sends the workbook as the importExcel file of an ajax form submit.
		JSONObject submit = entidade.upload("CandidatosDaCandidatura", "importExcel", "candidatos.xls", bytes.toByteArray(), "workflowInstanceId", instanceId,
				"_ajaxsubmit", "importarResultadosForm");
		// No errors only means the import started; its result comes from the polling below.
		assertTrue(submit.getJSONObject("errors").isEmpty());
		JSONObject processo = null;
		// The import runs on its own; polls up to 100 times, sleeping 50 ms after each poll, until
		// the state is no longer running. If it still runs after that, the next assertion fails on
		// the state.
		for (int i = 0; i < 100 && (processo == null || "running".equals(processo.getString("state"))); i++, Thread.sleep(50))
			processo = entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "processoImportacaoInstanciasAJAX");
		// Of the four data rows, one is imported and two are counted as ignored.
		assertEquals("ended 1 2", processo.getString("state") + " " + processo.getJSONObject("props").getString("candidatosImportados") + " "
				+ processo.getJSONObject("props").getString("registosIgnorados"));
		// The new person row keeps the email from the sheet.
		assertEquals("nuno@nove.pt", value("select EMAIL from CANDIDATURA_PESSOA where ID_CANDIDATURA = 9004 and NOME = 'Nuno Nove'"));
		// Import errors are keyed by email: one row matches person 9001 already on the
		// application, the other individual 9007, already a candidate of 9004.
		java.util.Map<String, JSONObject> erros = rows(entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "errosDeImportacao"), "email");
		assertEquals("jaEstaImportado jaPossuiCandidatura", erros.get("carla@nove.pt").getString("motivo") + " " + erros.get("vera@nove.pt").getString("motivo"));

		// a person added with the NIF of an individual of the entity gets that individual
		CSSnetTestServer.sql("insert into INDIVIDUO (ID_INDIVIDUO, NOME, NM_COMPLETO, SEXO, NR_CONTRIBUINTE) values (9008, 'Joana Nove', 'Joana Nove', 'F', '290000008')",
				"insert into ENTIDADE_INDIVIDUO (ID, ATIVO, RESPONSAVEL, DT_INICIO, ID_INDIVIDUO, CD_ENTIDADE) values (9003, 'S', 'N', DATE '2000-01-01', 9008, 9000)");
		// Adds a person through the grid's REST POST with a JSON body; the NIF matches member 9008
		// inserted just above.
		JSONObject inserted = entidade.send("POST", "CandidatosDaCandidatura", "{\"nome\":\"Joana N.\",\"email\":\"joana@nove.pt\",\"nif\":\"290000008\"}",
				"workflowInstanceId", instanceId, "_ajax", "candidaturaPessoas", "_restaction", "POST");
		assertTrue(inserted.getBoolean("success"), inserted.toString());
		// The person is linked to individual 9008 and takes its name, not the one sent.
		assertEquals("9008 Joana Nove", value("select ID_INDIVIDUO || ' ' || NOME from CANDIDATURA_PESSOA where ID_CANDIDATURA = 9004 and NIF = '290000008'"));
	}

	/**
	 * Parses a text reply as a JSON array into a set of strings; order and duplicates are lost,
	 * and callers only check that a label appears somewhere in it.
	 */
	static java.util.Set<String> options(CSSnetTestServer browser, String stage, String... params) throws Exception {
		java.util.Set<String> options = new java.util.HashSet<String>();
		for (Object option : JSONArray.fromObject(browser.text(stage, params)))
			options.add(option.toString());
		return options;
	}

	/**
	 * Covers the personal data stage for a logged-in applicant of personal application 9005.
	 */
	@Test
	void personalDataOfACandidate() throws Exception {
		CSSnetTestServer novo = browser("novo9", dados);
		String instanceId = "" + dados;
		// novo9 logged in, so the page does not treat the user as anonymous.
		assertEquals(false, novo.json("DadosPessoaisCandidato", "workflowInstanceId", instanceId).getJSONObject("values").getBoolean("isAnonymousUser"));
		assertTrue(options(novo, "DadosPessoaisCandidato", "workflowInstanceId", instanceId, "_ajax", "postosMilitares").toString().contains("Posto Nove"));
		assertTrue(options(novo, "DadosPessoaisCandidato", "workflowInstanceId", instanceId, "_ajax", "classesMilitares").toString().contains("Classe Nove"));
		// Each of the five language skill lists must hold the seeded level.
		for (String nivel : new String[] {"CompreensaoOral", "Escrita", "InteracaoOral", "Leitura", "ProducaoOral"})
			assertTrue(options(novo, "DadosPessoaisCandidato", "workflowInstanceId", instanceId, "_ajax", "idiomasDic" + nivel).toString().contains("Nivel Nove"));

		// The confirmation email differs and the mobile number is empty, to draw errors; index 9
		// holds the confirmation and the last value the mobile.
		String[] form = {"workflowInstanceId", instanceId, "_formsubmitname", "dadosPessoaisForm", "dadosPessoaisFormindividuo_nameCompleto", "Nova Nove",
				"dadosPessoaisFormindividuo_email", "nova@nove.pt", "emailConfirmacao", "outra@nove.pt", "dadosPessoaisFormindividuo_descMorada", "Rua Nove",
				"dadosPessoaisFormindividuo_dateNascimento", "1990-01-09", "identificacaoFiscal.numeroIdentificacaoFiscal", "123456789",
				"dadosPessoaisFormindividuo_numberTelemovel", ""};
		JSONObject errors = novo.json("DadosPessoaisCandidato", form).getJSONObject("errors");
		// Error keys come back in lower case, and the telephone field is reported though it was
		// never sent.
		assertEquals(java.util.Set.of("emailConfirmacao", "dadospessoaisformindividuo_numbertelefone", "dadospessoaisformindividuo_numbertelemovel"),
				errors.keySet());
		// A refused submit creates no candidate row.
		assertEquals(null, value("select ID_CANDIDATO from CANDIDATOS where ID_CANDIDATURA = 9005"));
		form[9] = "nova@nove.pt";
		form[form.length - 1] = "912345678";
		// Matching emails and a mobile number let the form save.
		assertTrue(novo.json("DadosPessoaisCandidato", form).getJSONObject("errors").isEmpty());
		// The save creates the candidate with the individual's name, email and mobile, in
		// situation 10.
		assertEquals("Nova Nove nova@nove.pt 912345678 10", value("select i.NM_COMPLETO || ' ' || i.EMAIL || ' ' || i.NR_TELEMOVEL || ' ' || c.CD_SITUACAO"
				+ " from CANDIDATOS c join INDIVIDUO i on i.ID_INDIVIDUO = c.ID_INDIVIDUO where c.ID_CANDIDATURA = 9005"));
		// The application's edition 9000 gives course 9000 as the candidate's first choice.
		assertEquals("9000 1", value("select p.CD_CURSO || ' ' || p.CD_ORDEM from PRIORIDADE p join CANDIDATOS c on c.CD_LECTIVO = p.CD_LECTIVO"
				+ " and c.CD_CANDIDATO = p.CD_CANDIDATO where c.ID_CANDIDATURA = 9005"));
		// Saving links the login to the new individual through its id_individuo attribute.
		assertEquals(value("select ID_INDIVIDUO from CANDIDATOS where ID_CANDIDATURA = 9005"), MemoryIdentityManager.get().getUser("novo9").getAttribute("id_individuo"));
	}

	/** A group application's persons get instances of their own, whose personal data the entity and staff open and save. */
	@Test
	void personalDataOfTheGroupsPersons() throws Exception {
		// ent17 maps to individual 17000, responsible of entity 17000 below; staff17 has the
		// funcionarios role.
		CSSnetTestServer.user("ent17", null, "candidatos", "id_individuo", "17000");
		CSSnetTestServer.user("staff17", null, "funcionarios");
		// Its own 17000 range keeps this data apart from the rows data() seeds; the merges do not
		// fail when data() already added those rows.
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('200910')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO) key (CD_SITUACAO) values (10, 'Em preenchimento')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME, IDENTIFICACAO) values (17000, 'Rita Dezassete', 'R17')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NOME, EMAIL, IDENTIFICACAO) values (17001, 'Joao D.', 'joao@dezassete.pt', 'J17')",
				"insert into TBENTIDADES (CD_ENTIDAD, NM_ENTIDAD) values (17000, 'Empresa Dezassete')",
				"insert into ENTIDADE_INDIVIDUO (ID, ATIVO, RESPONSAVEL, DT_INICIO, ID_INDIVIDUO, CD_ENTIDADE) values (17000, 'S', 'S', DATE '2000-01-01', 17000, 17000),"
						+ " (17001, 'S', 'N', DATE '2000-01-01', 17001, 17000)",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO) values (17000, 'Curso Dezassete')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) values (17000, 'Instituto Dezassete')",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (17000, 17000, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (17000, 'Edicao Dezassete', 17000, 17000)",
				"insert into TBCANDIDATURA (ID, CD_LECTIVO, CREATED_BY_USER, PESSOAL, MULTIPLOS_CANDIDATOS, CD_ENTIDADE, ID_EDICAO) values (17000, '200910', 'ent17', 0, 1, 17000, 17000)",
				"insert into CANDIDATURA_PESSOA (ID, ID_CANDIDATURA, NOME, EMAIL, IDENTIFICACAO) values (17000, 17000, 'Joao Dezassete', 'joao@dezassete.pt', 'J17'),"
						+ " (17001, 17000, 'Maria Dezassete', 'maria@dezassete.pt', 'M17')");
		// The instance starts only after the application row exists.
		String instanceId = "" + instance(17000);
		CSSnetTestServer entidade = browser("ent17", Long.valueOf(instanceId));
		// the application goes on from its type to its candidates, then to the personal data: each person gets an instance
		for (int i = 0; i < 2; i++)
			entidade.json("WorkflowInstanceStage", "workflowInstanceId", instanceId, "_formsubmitworkflowstateactionid", DIFEncryptator.getEncryptator().encrypt("Seguinte"));
		// After the two stage moves, each person row holds its own workflow instance ID.
		String joao = value("select ID_WORKFLOW_INSTANCE from CANDIDATURA_PESSOA where ID = 17000");
		String maria = value("select ID_WORKFLOW_INSTANCE from CANDIDATURA_PESSOA where ID = 17001");
		java.util.Map<String, JSONObject> pessoas = rows(entidade.json("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "candidaturaPessoas"), "id");
		String acoes = pessoas.get("17000").getString("actions");
		// The person's actions link to its own instance by that ID.
		assertTrue(acoes.contains("escolhaIndividuos(17000)") && acoes.contains("workflowinstanceid=" + joao), acoes);
		assertTrue(pessoas.get("17001").getString("actions").contains("workflowinstanceid=" + maria));
		// Individual 17001 is a member of entity 17000, so linking person 17000 to it answers
		// true.
		assertEquals("true", entidade.text("CandidatosDaCandidatura", "workflowInstanceId", instanceId, "_ajax", "escolherIndividuoAjax", "candidaturaPessoaId", "17000",
				"individuoEscolhido", "17001"));

		// each person's own instance opens the personal data for the entity and for staff, and saves them to the person's individual
		assertEquals("false", entidade.json("DadosPessoaisCandidato", "workflowInstanceId", joao).getJSONObject("values").getString("candidatura"));
		// Index 1 holds the instance, 5 the name, and 7 and 9 the email and its confirmation,
		// which are changed later for the second person.
		String[] form = {"workflowInstanceId", joao, "_formsubmitname", "dadosPessoaisForm", "dadosPessoaisFormindividuo_nameCompleto", "Joao Dezassete",
				"dadosPessoaisFormindividuo_email", "joao@dezassete.pt", "emailConfirmacao", "joao@dezassete.pt", "dadosPessoaisFormindividuo_descMorada", "Rua 17",
				"dadosPessoaisFormindividuo_dateNascimento", "1990-01-17", "dadosPessoaisFormindividuo_numberTelemovel", "917000000",
				"identificacaoFiscal.numeroIdentificacaoFiscal", "123456789"};
		// The entity saves the data on the person's instance, not on the application's.
		assertTrue(entidade.json("DadosPessoaisCandidato", form).getJSONObject("errors").isEmpty());
		// Staff log in straight on the person's instance.
		CSSnetTestServer staff = browser("staff17", Long.valueOf(maria));
		assertEquals("false", staff.json("DadosPessoaisCandidato", "workflowInstanceId", maria).getJSONObject("values").getString("candidatura"));
		// Only the instance, name and emails change; the mobile stays the same for both persons.
		form[1] = maria;
		form[5] = "Maria Dezassete";
		form[7] = form[9] = "maria@dezassete.pt";
		assertTrue(staff.json("DadosPessoaisCandidato", form).getJSONObject("errors").isEmpty());
		// Joins each person to its individual and that individual's candidate row; the person ID
		// is appended.
		String pessoa = "select p.ID_INDIVIDUO || ' ' || i.NM_COMPLETO || ' ' || i.NR_TELEMOVEL || ' ' || c.ID_CANDIDATURA from CANDIDATURA_PESSOA p join INDIVIDUO i"
				+ " on i.ID_INDIVIDUO = p.ID_INDIVIDUO join CANDIDATOS c on c.ID_INDIVIDUO = i.ID_INDIVIDUO where p.ID = ";
		// The first person keeps individual 17001, chosen earlier, now holding the saved name and
		// mobile and a candidate on application 17000.
		assertEquals("17001 Joao Dezassete 917000000 17000", value(pessoa + 17000));
		// The second person's individual is created on save, so its ID is not fixed and only the
		// end is checked.
		assertTrue(value(pessoa + 17001).endsWith(" Maria Dezassete 917000000 17000"));
	}
}
