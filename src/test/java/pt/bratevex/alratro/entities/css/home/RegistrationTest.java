/*
 * Checks candidate registration through the CSS registration stage and the default framework form,
 * and checks how an account's name is shown. The setup seeds year 404041 with an institution, a
 * regime, a course, an open period and one candidate. It also narrows the institutions configured
 * for new applications to 4001 and invalidates RegimeCandidaturaActivos so the active regimes are
 * recomputed. The teardown restores the saved setting and invalidates again. Accounts are read
 * back from MemoryIdentityManager.
 */
package pt.bratevex.alratro.entities.css.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.entities.system.CSSNameCalcField;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;

/** Registration of a candidate's account, on codes 4000..4999. */
class RegistrationTest {

	private static CSSnetTestServer browser;
	/**
	 * Configuration value saved in data and put back in restore.
	 */
	private static String instituicoes;

	@BeforeAll
	static void data() throws Exception {
		browser = new CSSnetTestServer();
		CSSnetTestServer.sql("INSERT INTO TBLECTIVO (CD_LECTIVO) VALUES ('404041')",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) VALUES (4001, 'Escola Quatro')",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO) VALUES (4001, 'Regime Quatro', 'S')",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO) VALUES (4001, 'Curso Quatro', 'S')",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, DT_INICIO, DT_FIM) VALUES "
						+ "(4001, '404041', 4001, 4001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)",
				"INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) VALUES (4001, 'Ana Quatro Silva', 'Ana Quatro')",
				"INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO) VALUES ('404041', 4001, 4001)");
		// only this test's institution counts for the active regimes
		instituicoes = CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas();
		CSSConfiguration.getInstance().setInstituicoesAFiltrarParaNovasCandidaturas("4001");
		// Invalidating after the setting changes makes the next lookup use only institution 4001.
		RegimeCandidaturaActivos.getInstance().invalidateCache();
	}

	@AfterAll
	static void restore() throws Exception {
		CSSConfiguration.getInstance().setInstituicoesAFiltrarParaNovasCandidaturas(instituicoes);
		// Invalidating again drops regimes that were computed under the 4001 filter, so later
		// tests do not see them.
		RegimeCandidaturaActivos.getInstance().invalidateCache();
	}

	@Test
	void registrationCreatesTheCandidateAccount() throws Exception {
		// These parameters carry the stage to return to and its parameters, written as
		// "name:value", through the form. The curso parameter fills nomeCurso.
		String[] followup = {"followupStage", "CSSnetHomeIdentification", "followupStageParameters", "regimecandidaturaid:4001", "curso", "4001"};
		JSONObject page = browser.json("CSSRegistrationInputStage", followup);
		assertEquals("Curso Quatro", page.getJSONObject("values").getString("nomeCurso"), page.toString());
		assertEquals("[\"4001=Regime Quatro\"]", page.getJSONObject("values").getJSONArray("regimesCandidatura").toString());

		// Registering cand4001 in advance makes the chosen username already taken.
		MemoryIdentityManager.get().addUser(user("cand4001", "Outro"));
		// This submission fails three ways: the passwords differ, the username exists and the
		// email is not an address. None of these leads to a redirect.
		JSONObject wrong = browser.json("CSSRegistrationInputStage", "_formsubmitname", "registration", "username", "cand4001", "password", "a1",
				"passwordConfirmation", "a2", "name", "Rui Quatro", "email", "rui-at-x");
		JSONObject errors = wrong.getJSONObject("errors");
		assertTrue(errors.has("passwordConfirmation") && errors.has("username") && errors.has("email") && !wrong.has("redirect"), wrong.toString());

		// The followup pairs are appended so that a successful registration redirects to
		// CSSnetHomeIdentification with regimecandidaturaid 4001.
		JSONObject done = browser.json("CSSRegistrationInputStage", "_formsubmitname", "registration", "username", "rui4001", "password", "pw",
				"passwordConfirmation", "pw", "name", "Rui Quatro", "email", "rui@x.pt", "telefone", "210000001", "identificacao.tipoIdentificacao", "1",
				"identificacao.numeroIdentificacao", "40014001", "identificacao.dataEmissao", "2020-01-02", followup[0], followup[1], followup[2],
				followup[3], followup[4], followup[5]);
		assertEquals("CSSnetHomeIdentification", done.getString("redirect"), done.toString());
		assertEquals("4001", done.getJSONObject("redirectParameters").getString("regimecandidaturaid"));
		IDIFUser rui = MemoryIdentityManager.get().getUser("rui4001");
		assertTrue(rui.getGroupIDs().contains("candidatos"));
		assertEquals("40014001", rui.getAttribute("numeroIdentificacao"));
		// The issue date is entered as 2020-01-02 and stored on the user as 02-01-2020.
		assertEquals("02-01-2020", rui.getAttribute("dataEmissaoId"));
		assertEquals("210000001", rui.getAttribute("telefone"));
	}

	@Test
	void defaultRegistrationFormCreatesAnAccountThatLogsIn() throws Exception {
		// the home links the registration form that the configuration names: the framework's by default
		String stage = browser.json("EscolhaRegimes").getJSONObject("values").getString("registrationStage");
		assertEquals("RegistrationInputStage", stage);
		assertEquals(200, browser.get(stage).statusCode());
		JSONObject done = browser.json(stage, "_formsubmitname", "registration", "username", "eva4002", "password", "pw2", "passwordConfirmation", "pw2",
				"name", "Eva Quatro", "email", "eva@x.pt");
		assertTrue(done.getJSONObject("errors").isEmpty(), done.toString());
		// A separate server logs in with the new credentials and is sent to cssnethome.
		assertEquals("cssnethome", new CSSnetTestServer().login("CSSnetHomeIdentification", "eva4002", "pw2").getString("redirect"));
	}

	@Test
	void theAccountNameShowsTheCandidate() throws Exception {
		// anon4001 is a candidate account whose attributes point to candidate 4001 of year 404041.
		CSSnetTestServer.user("anon4001", null, "candidatos", "cd_lectivo", "404041", "cd_candidato", "4001");
		// The map gives the label placed before each part of the candidate's name.
		CSSNameCalcField name = new CSSNameCalcField(Map.of("anoLectivo", "Ano: ", "codeCandidato", "Cand: ", "nomeCandidato", "Nome: "));
		// The name shown is INDIVIDUO.NOME ("Ana Quatro"), not NM_COMPLETO, and the parts are
		// joined with " <br /> ".
		assertEquals("Ano: 404041 <br /> Cand: 4001 <br /> Nome: Ana Quatro", name.getValue(MemoryIdentityManager.get().getUser("anon4001"), "name"));
		// A user without candidate attributes is shown by its own name.
		assertEquals("Outro Quatro", name.getValue(user("outro4001", "Outro Quatro"), "name"));
		ALRATROFactory.closeSession(null);
	}

	/**
	 * Builds an in-memory user with the given id and name and a fixed password.
	 */
	private static DIFUserImpl user(String id, String name) {
		DIFUserImpl user = new DIFUserImpl();
		user.setID(id);
		user.setName(name);
		user.setPassword("x");
		return user;
	}
}
