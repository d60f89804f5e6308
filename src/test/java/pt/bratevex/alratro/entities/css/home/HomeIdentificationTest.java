/*
 * Tests how the public home chooses its view from the active application regimes, how login routes
 * candidates, staff and anonymous visitors, and how the private home prepares a new application.
 * The setup seeds year 414142, three regimes with an open period each, and two candidate records
 * of one individual: 4101 still in edition, and 4102 placed. It also registers in-memory users for
 * both candidates and two staff members. activeAt selects which institutions' periods count as
 * open. The filter read during setup is restored after all tests, together with the presentation
 * mode.
 */
package pt.bratevex.alratro.entities.css.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;

/** Home, login and the candidate's session, on codes 4100..4199. */
class HomeIdentificationTest {

	/**
	 * The institution filter as it was before these tests.
	 */
	private static String instituicoes;

	@BeforeAll
	static void data() throws Exception {
		new CSSnetTestServer();
		// Periods 4101 and 4102 are at institution 4101, and period 4103 is at institution 4102.
		// activeAt("4101") therefore leaves two regimes active, "4102" leaves only regime 4103,
		// and "4199" leaves none. Regime 4102 allows an application without registration.
		CSSnetTestServer.sql("INSERT INTO TBLECTIVO (CD_LECTIVO) VALUES ('414142')",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) VALUES (4101, 'Escola Quatro Um'), (4102, 'Escola Quatro Dois')",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, CAND_SEM_REGISTO) VALUES (4101, 'Regime Quatro Um', 'S', 'N'), "
						+ "(4102, 'Regime Sem Registo', 'S', 'S'), (4103, 'Regime Quatro Tres', 'S', 'N')",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, DT_INICIO, DT_FIM) VALUES "
						+ "(4101, '414142', 4101, 4101, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10), (4102, '414142', 4101, 4102, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10), "
						+ "(4103, '414142', 4102, 4103, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)",
				"MERGE INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL) KEY (CD_SITUACAO) VALUES (10, 'Em preenchimento', 'S')",
				"MERGE INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO) KEY (CD_SITUACAO) VALUES (4, 'Colocado')",
				"INSERT INTO TBREGIME_FREQ (CD_REGIME, DS_REGIME) VALUES ('Q41', 'Diurno')",
				"INSERT INTO TBGRAUS_CURSO (CD_GRAU, DS_GRAU) VALUES (4101, 'Licenciatura')",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, CD_GRAU) VALUES (4101, 'Curso Quatro Um', 'S', 4101)",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) VALUES (4101, 4101, 'S')",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO) VALUES (4101, 'Edicao Quatro', 4101)",
				"INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) VALUES (4101, 'Ana Quatro Um', 'Ana'), (4102, 'Rui Funcionario', 'Rui')",
				"INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_REGIME) VALUES "
						+ "('414142', 4101, 4101, 4101, 4101, 10, 'Q41'), ('414142', 4102, 4102, 4101, 4101, 4, 'Q41')",
				"INSERT INTO PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) VALUES "
						+ "('414142', 4101, 4101, 4101, 4101, 1), ('414142', 4102, 4101, 4101, 4101, 1)");
		MemoryIdentityManager.get().addUser(user("cand4101", "candidatos", "cd_lectivo", "414142", "cd_candidato", "4101"));
		MemoryIdentityManager.get().addUser(user("cand4102", "candidatos", "cd_lectivo", "414142", "cd_candidato", "4102"));
		// staff4101 is linked to individual 4102. staff4102 has no individual.
		MemoryIdentityManager.get().addUser(user("staff4101", "funcionarios", "id_individuo", "4102"));
		MemoryIdentityManager.get().addUser(user("staff4102", "funcionarios"));
		instituicoes = CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas();
	}

	@AfterAll
	static void restore() throws Exception {
		activeAt(instituicoes);
		CSSConfiguration.getInstance().setModoApresentacaoPaginaPrincipal("N");
	}

	/** Only the periods of these institutions count as open. */
	private static void activeAt(String institutions) throws Exception {
		CSSConfiguration.getInstance().setInstituicoesAFiltrarParaNovasCandidaturas(institutions);
		// Active regimes are cached, so without this the new filter would not take effect.
		RegimeCandidaturaActivos.getInstance().invalidateCache();
	}

	/**
	 * Builds an in-memory user whose password is "pw". Attributes are name/value pairs; an odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private static DIFUserImpl user(String id, String group, String... attributes) {
		DIFUserImpl user = new DIFUserImpl();
		user.setID(id);
		user.setName(id);
		user.setPassword("pw");
		user.getGroupIDs().add(group);
		for (int i = 0; i < attributes.length; i += 2)
			user.setAttribute(attributes[i], attributes[i + 1]);
		return user;
	}

	private static CandidaturaSession candidaturaSession(CSSnetTestServer browser) {
		// The application state the server keeps in the HTTP session; it is null after logout.
		return (CandidaturaSession) browser.session().getAttribute("CandidaturaSession");
	}

	@Test
	void homeChoosesItsViewFromTheActiveRegimesAndResetsTheApplication() throws Exception {
		CSSnetTestServer visitor = new CSSnetTestServer();
		// With no active regime, the home says so.
		activeAt("4199");
		assertEquals("cssnet/naoExistemRegimesActivos.jsp", visitor.json("EscolhaRegimes").getString("view"));
		// With one active regime, the home shows that regime alone, exposing its id 4103.
		activeAt("4102");
		JSONObject one = visitor.json("EscolhaRegimes");
		assertEquals("cssnet/home1Regime.jsp", one.getString("view"), one.toString());
		assertEquals(4103, one.getJSONObject("values").getInt("singleRegimeActivo"));
		activeAt("4101");
		assertEquals("cssnet/home.jsp", visitor.json("EscolhaRegimes").getString("view"));
		// In presentation mode "D", a request for a new application lists both active regimes.
		// Without that flag, the request goes to the private home page.
		CSSConfiguration.getInstance().setModoApresentacaoPaginaPrincipal("D");
		JSONObject list = visitor.json("EscolhaRegimes", "novaCandidatura", "true");
		assertEquals("cssnet/homeDinamica.jsp", list.getString("view"));
		assertEquals(2, list.getJSONObject("values").getJSONArray("listaRegimesCandidatura").size(), list.toString());
		assertEquals("cssnet/CSSnetHomePrivada.jsp", visitor.json("EscolhaRegimes").getString("view"));
		// The mode is reset here so the rest of the test sees the default home.
		CSSConfiguration.getInstance().setModoApresentacaoPaginaPrincipal("N");

		CSSnetTestServer candidate = new CSSnetTestServer();
		candidate.login("CSSnetHomeIdentification", "cand4101", "pw");
		// The candidate's one course choice comes from its PRIORIDADE row.
		assertEquals(1, candidaturaSession(candidate).getCursosOpcao().size());
		// change=true clears the course choices, the chosen regime and the situation from the
		// session.
		JSONObject reset = candidate.json("EscolhaRegimes", "change", "true", "regimecandidaturaid", "4101");
		assertEquals("cssnet/home.jsp", reset.getString("view"), reset.toString());
		CandidaturaSession session = candidaturaSession(candidate);
		assertTrue(session.getCursosOpcao().isEmpty());
		assertNull(session.getRegimeCandidaturaId());
		assertNull(session.getCandidatoData().getTableSituacao());

		// an application that is no longer in edition can't be reset
		CSSnetTestServer placed = new CSSnetTestServer();
		placed.login("CSSnetHomeIdentification", "cand4102", "pw");
		JSONObject refused = placed.json("EscolhaRegimes", "change", "true");
		// Candidate 4102 is in situation 4, which is not marked editable, so the request goes
		// through the access handler to the application state page.
		assertEquals("InappropriateAccessHandler", refused.getString("stage"), refused.toString());
		assertEquals("EstadoCandidatura", refused.getString("redirect"));
	}

	@Test
	void loginRoutesTheVisitor() throws Exception {
		activeAt("4101");
		CSSnetTestServer browser = new CSSnetTestServer();
		// An empty user is reported as an error on the _user field.
		assertTrue(browser.login("CSSnetHomeIdentification", "", "pw").getJSONObject("errors").has("_user"));
		JSONObject wrong = browser.login("CSSnetHomeIdentification", "cand4101", "bad");
		assertFalse(wrong.has("redirect"));
		assertEquals("Invalid user or password", wrong.getJSONObject("values").getString("errorMessage"));

		// A correct login redirects to cssnethome, which passes through EscolhaRegimes on to the
		// private home.
		assertEquals("cssnethome", browser.login("CSSnetHomeIdentification", "cand4101", "pw").getString("redirect"));
		JSONObject home = browser.json("cssnethome");
		assertEquals("EscolhaRegimes", home.getString("stage"));
		assertEquals("CSSnetHomePrivada", home.getString("redirect"), "a candidate logged in goes on to the private home");
		// A logged-in candidate who chooses a regime goes on to the documents wizard.
		JSONObject candidate = browser.json("CSSnetHomeIdentification", "regimecandidaturaid", "4101");
		assertEquals("wizard_documentos_candidato", candidate.getString("redirect"), candidate.toString());
		// "sair" ends the session: the home sees nobody logged in
		JSONObject out = browser.json("difhomestage", "logoutparam", "true");
		assertFalse(out.has("redirect"));
		assertEquals("CSSnetHomeIdentification", out.getJSONObject("values").getString("nextStageID"));
		assertNull(browser.session().getAttribute("CandidaturaSession"));

		// A staff member with no individual is sent to the private home, with a new application
		// requested.
		JSONObject staff = new CSSnetTestServer().login("CSSnetHomeIdentification", "staff4102", "pw");
		assertEquals("CSSnetHomePrivada", staff.getString("redirect"));
		assertTrue(staff.getJSONObject("redirectParameters").getBoolean("novaCandidatura"));

		CSSnetTestServer visitor = new CSSnetTestServer();
		// Regime 4101 requires registration, so an anonymous visitor stays on the identification
		// page, which names the regime.
		JSONObject regime = visitor.json("CSSnetHomeIdentification", "regimecandidaturaid", "4101");
		assertFalse(regime.has("redirect"));
		assertEquals("Regime Quatro Um", regime.getJSONObject("values").getString("regime"));
		// Regime 4102 allows an application without registration, so the visitor goes straight to
		// the course choice for it.
		JSONObject anonymous = visitor.json("CSSnetHomeIdentification", "regimecandidaturaid", "4102");
		assertEquals("wizard_escolha_cursos", anonymous.getString("redirect"), anonymous.toString());
		assertEquals("4102", anonymous.getJSONObject("redirectParameters").getString("regimecandidaturaid"));
	}

	@Test
	void privateHomePreparesANewApplication() throws Exception {
		// Name/value pairs with all three flags false. Entries 2 to 5 are reused to build the
		// requests that set just one flag.
		String[] none = {"novaCandidatura", "false", "candidaturaUCI", "false", "candidaturaCursoLivre", "false"};
		CSSnetTestServer visitor = new CSSnetTestServer();
		assertEquals("EscolhaRegimes", visitor.json("CSSnetHomePrivada", "novaCandidatura", "true", none[2], none[3], none[4], none[5]).getString("redirect"));
		JSONObject uci = visitor.json("CSSnetHomePrivada", none[0], none[1], "candidaturaUCI", "true", none[4], none[5]);
		assertEquals("CSSnetHomeIdentification", uci.getString("redirect"));
		// With no flag set, the private home sends the visitor back to the general home stage.
		assertEquals("difhomestage", visitor.json("CSSnetHomePrivada", none).getString("redirect"));

		activeAt("4102");
		CSSnetTestServer staff = new CSSnetTestServer();
		// With only regime 4103 active, a staff member who logs in here and asks for a new
		// application goes straight to its course choice.
		JSONObject nova = staff.json("CSSnetHomePrivada", "_formsubmitname", "login", "_user", "staff4101", "_pass", "pw", "novaCandidatura", "true",
				none[2], none[3], none[4], none[5]);
		assertEquals("wizard_escolha_cursos", nova.getString("redirect"), nova.toString());
		assertEquals("4103", nova.getJSONObject("redirectParameters").getString("regimecandidaturaid"));
		// The staff user is added to the candidates group, and the session gets the individual
		// from its id_individuo attribute, but no candidate id yet.
		assertTrue(MemoryIdentityManager.get().getUser("staff4101").getGroupIDs().contains("candidatos"));
		CandidaturaSession session = candidaturaSession(staff);
		assertNull(session.getCandidatoData().getId());
		assertEquals(4102L, session.getCandidatoData().getIndividuo().getIdIndividuo());

		// With two active regimes, the staff member is sent to choose one, with change set.
		activeAt("4101");
		JSONObject choose = staff.json("CSSnetHomePrivada", "novaCandidatura", "true", none[2], none[3], none[4], none[5]);
		assertEquals("EscolhaRegimes", choose.getString("redirect"));
		assertTrue(choose.getJSONObject("redirectParameters").getBoolean("change"));
	}
}
