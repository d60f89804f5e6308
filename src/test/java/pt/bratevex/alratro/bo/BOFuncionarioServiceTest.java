/*
 * Tests the staff back-office endpoints against the embedded test server. A one-time setup starts
 * the server, adds a staff user and a teacher, and seeds regime and degree rows in the 13000
 * range. Each test then logs in and drives the regimes grid through ajax GET, PUT and POST calls.
 * It checks the JSON it gets back and, in one case, the database itself. The rows helper indexes
 * the grid by id, so each test reads only the regime codes it cares about.
 */
package pt.bratevex.alratro.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;

/** The staff services (BOFuncionarioService), codes 13000..13999. */
class BOFuncionarioServiceTest {

	/**
	 * Runs once for the whole class: start comes first, then the two users and the rows that every
	 * test reads.
	 */
	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		CSSnetTestServer.user("staff13", null, "funcionariosAdministrativos");
		CSSnetTestServer.user("docente13", null, "docentes");
		// Regime 13000 leaves CLASSIFICACOES unset while 13001 sets it to S; the grid test expects
		// 13000 to show N, so an unset flag is listed as N. Grade 13002 uses kind M13, which has
		// no TBTIPO_GRAU row.
		CSSnetTestServer.sql("insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO) values (13000, 'Regime A 13', 'S')",
				"insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, CLASSIFICACOES) values (13001, 'Regime B 13', 'N', 'S')",
				"insert into TBTIPO_GRAU (TIPO_GRAU, DS_TIPO_GRAU) values ('L13', 'Licenciatura 13')",
				"insert into TBGRAUS_CURSO (CD_GRAU, TIPO_GRAU) values (13000, 'L13')",
				"insert into TBGRAUS_CURSO (CD_GRAU, TIPO_GRAU) values (13001, 'L13')",
				"insert into TBGRAUS_CURSO (CD_GRAU, TIPO_GRAU) values (13002, 'M13')");
	}

	/**
	 * Gives a client already logged in as the staff user, landing on BOMenu.
	 */
	static CSSnetTestServer staff() throws Exception {
		return CSSnetTestServer.loggedIn("BOMenu", "staff13");
	}

	@Test
	void menuIsForStaffOnly() throws Exception {
		// Both an anonymous request and a logged-in teacher must be refused with 403.
		assertEquals(403, new CSSnetTestServer().get("BOMenu").statusCode());
		CSSnetTestServer teacher = new CSSnetTestServer();
		teacher.login("BOMenu", "docente13", "pw");
		assertEquals(403, teacher.get("GestaoRegimesCandidatura").statusCode());

		JSONObject menu = staff().json("BOMenu");
		assertEquals("cssnet/bo/funcionarios/boMenu.jsp", menu.getString("view"));
	}

	@Test
	void regimesAreListedAndChanged() throws Exception {
		CSSnetTestServer browser = staff();
		Map<String, JSONObject> rows = rows(browser);
		assertEquals("N", rows.get("13000").getString("classificacoes"));
		assertEquals("S", rows.get("13001").getString("classificacoes"));
		assertEquals("N", rows.get("13001").getString("percursoAcademico"));

		// The PUT body carries only some fields; the later listing expects the description
		// unchanged, so absent fields are kept, and the degree kinds come back joined as
		// "L13,M13".
		JSONObject put = browser.send("PUT", "GestaoRegimesCandidatura",
				"{\"codeRegCand\":\"13001\",\"tiposGrauDisponiveis\":[\"L13\",\"M13\"],\"percursoAcademico\":\"S\"}", "_ajax", "regimes");
		assertEquals(true, put.getBoolean("success"), put.toString());
		rows = rows(browser);
		assertEquals("L13,M13", rows.get("13001").getString("tiposGrauDisponiveis"));
		assertEquals("S", rows.get("13001").getString("percursoAcademico"));
		assertEquals("Regime B 13", rows.get("13001").getString("descRegCand"));

		// Creating regime 13002 through the grid with only a code must report failure.
		JSONObject post = browser.send("POST", "GestaoRegimesCandidatura", "{\"codeRegCand\":\"13002\"}", "_ajax", "regimes", "_restaction", "POST");
		assertEquals(false, post.getBoolean("success"));

		// Every detail field but the abbreviation is given, so exactly one error is expected, on
		// descRegAbbr, with a message starting MISSING.
		JSONObject form = browser.json("GestaoRegimesCandidatura", "_formsubmitname", "regimedetails", "descRegCand", "Regime C 13",
				"ativo", "S", "publico", "S", "semregisto", "N", "variasfases", "N", "maxcursos", "2");
		assertEquals(1, form.getJSONObject("errors").size());
		assertTrue(form.getJSONObject("errors").getJSONArray("descRegAbbr").getString(0).startsWith("MISSING"));
	}

	/** The regimes' public and active flags are listed as the data holds them and changed by the grid. */
	@Test
	void regimesPublicAndActiveFlags() throws Exception {
		// These rows are inserted by the test itself, with codes outside the 13000 range seeded
		// for the class.
		CSSnetTestServer.sql("insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO) values (17400, 'Regime A 17', 'S', 'S'), (17401, 'Regime B 17', 'N', 'N')");
		CSSnetTestServer browser = staff();
		Map<String, JSONObject> rows = rows(browser);
		assertEquals("S N", rows.get("17400").getString("publico") + " " + rows.get("17401").getString("publico"));

		// Each PUT changes one flag only; the checks below expect the other flag of each row to be
		// kept.
		assertTrue(browser.send("PUT", "GestaoRegimesCandidatura", "{\"codeRegCand\":\"17400\",\"activo\":\"N\"}", "_ajax", "regimes").getBoolean("success"));
		assertTrue(browser.send("PUT", "GestaoRegimesCandidatura", "{\"codeRegCand\":\"17401\",\"publico\":\"S\"}", "_ajax", "regimes").getBoolean("success"));
		rows = rows(browser);
		assertEquals("N S", rows.get("17400").getString("activo") + " " + rows.get("17400").getString("publico"));
		assertEquals("N S", rows.get("17401").getString("activo") + " " + rows.get("17401").getString("publico"));
		// Reads the table directly, so the change is checked in storage and not only in the grid.
		assertEquals("N S", CSSnetTestServer.value("select ACTIVO || ' ' || PUBLICO from TBREG_CAND where CD_REG_CAND = 17400"));
	}

	/**
	 * Lists the regimes through the ajax call and keys each row by its "id" field; a repeated id
	 * would keep only the last row seen.
	 */
	private static Map<String, JSONObject> rows(CSSnetTestServer browser) throws Exception {
		Map<String, JSONObject> rows = new HashMap<String, JSONObject>();
		for (Object row : browser.json("GestaoRegimesCandidatura", "_ajax", "regimes").getJSONArray("rows"))
			rows.put(((JSONObject) row).getString("id"), (JSONObject) row);
		return rows;
	}

	@Test
	void degreeKindsAreListed() throws Exception {
		// The tiposgrau response is plain text holding a JSON array of key/value objects.
		JSONArray kinds = JSONArray.fromObject(staff().text("GestaoRegimesCandidatura", "_ajax", "tiposgrau"));
		assertTrue(kinds.contains(JSONObject.fromObject("{\"key\":\"L13\",\"value\":\"Licenciatura 13\"}")));
		// M13 exists only in TBGRAUS_CURSO, so its value falls back to the code itself.
		assertTrue(kinds.contains(JSONObject.fromObject("{\"key\":\"M13\",\"value\":\"M13\"}")));
		// Equal size and distinct count means no entry appears twice; L13 is used by two grade
		// rows yet must be listed once.
		assertEquals(kinds.size(), kinds.stream().distinct().count());
	}
}
