/*
 * Walks the online application wizard step by step as a browser through CSSnetTestServer. It
 * checks the JSON each stage answers and what lands in the tables, in the outbox of mails and in
 * the CandidaturaSession kept in the browser's session. Two @BeforeAll methods seed reference
 * data: one for the early steps, and one for the later steps with a single candidate 7000 in
 * situation 10 applying to courses 7000 and 7001. Most tests create their own candidate through
 * candidate(); the later-step tests each log in again as cand7000 after adding their own rows.
 * Configuration a test changes is set back in a finally block.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.entities.css.home.RegimeCandidaturaActivos;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.session.CursoOpcao;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.registration.RegistrationPool;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.mail.MailAction;

/**
 * The application wizard, on codes 6000..6999 and the school year 606061; its later steps (grades, documents, pre-requisites,
 * protocols, other information) on codes 7000..7999 and the school year 707071.
 */
class ApplicationWizardTest {

	/**
	 * Seeds the early steps. Regime 6001 allows three options. Regime 6002 adds the academic path
	 * step, where the custom form parameter keyed on '6002' makes cursoProveniencia required.
	 * Regime 6004 is the one without registration (CAND_SEM_REGISTO 'S'). Every period runs from
	 * yesterday to ten days ahead, so today falls inside it. Courses 6003 and 6004 have no
	 * edition, and the finish test relies on this. The inactive or non-public rows (exam place
	 * 6003, postal code 6002, provenance school 6004, provenance course 6003) are there so the
	 * lists can be shown to leave them out.
	 */
	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		CSSnetTestServer.sql("INSERT INTO TBLECTIVO (CD_LECTIVO) VALUES ('606061')",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC, CD_PUBLICO) VALUES (6001, 'Escola Seis Um', 'S'), (6002, 'Escola Seis Dois', 'S')",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, CAND_SEM_REGISTO, TIPOS_GRAU_DISPONIVEIS, MAX_OPCOES, PERCURSO_ACADEMICO) VALUES "
						+ "(6001, 'Regime Seis', 'S', 'N', 'L', 3, null), (6002, 'Regime Percurso', 'S', 'N', 'L', 2, 'S'), (6004, 'Regime Sem Registo', 'S', 'S', 'L', 3, null)",
				"INSERT INTO DIF_CUSTOM_FORM_PARAMETER (ID, STAGE_ID, FORM_NAME, BUSINESS_CONFIGURATION_ID, PARAMETER_ID, REQUIRED) VALUES "
						+ "(6001, 'wizard_percurso_academico', 'wizCandidaturasOnline', '6002', 'cursoProveniencia', true)",
				"INSERT INTO TBREGIME_FREQ (CD_REGIME, DS_REGIME, CD_ACTIVO, PUBLICO) VALUES ('S61', 'Diurno Seis', 'S', 'S'), ('S62', 'Noturno Seis', 'S', 'S')",
				"INSERT INTO TBACESSO (CD_ACESSO, DS_ACESSO) VALUES (6001, 'Fase Seis')",
				"INSERT INTO CONFIG_CSS (ID) SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CONFIG_CSS)",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, FASE, DT_INICIO, DT_FIM) VALUES "
						+ "(6001, '606061', 6001, 6001, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10), (6002, '606061', 6002, 6001, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10), "
						+ "(6003, '606061', 6001, 6002, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10), (6006, '606061', 6001, 6004, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)",
				"INSERT INTO TBGRAUS_CURSO (CD_GRAU, DS_GRAU, TIPO_GRAU, CD_ACTIVO, POR_ANO_LETIVO) VALUES (6001, 'Licenciatura Seis', 'L', 'S', 'S'), "
						+ "(6002, 'Mestrado Seis', 'M', 'S', 'S')",
				"INSERT INTO TBLOCALEXAME (CD_LOCAL, DS_LOCAL, CD_ACTIVO, PUBLICO) VALUES (6001, 'Lisboa Seis', 'S', 'S'), (6002, 'Porto Seis', 'S', 'S'), "
						+ "(6003, 'Fechado Seis', 'N', 'S')",
				"INSERT INTO CURSOS (CD_CURSO, NM_CURSO, CD_ACTIVO, CD_PUBLICO, CD_GRAU1) VALUES (6001, 'Gestao CSE', 'S', 'S', 6001), (6002, 'Direito CSE', 'S', 'S', 6001)",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, CD_GRAU, CD_REGIME) VALUES (6001, 'Gestao Seis', 'S', 'N', 'N', 6001, 'S61'), "
						+ "(6002, 'Direito Seis', 'S', 'N', 'N', 6001, 'S61'), (6003, 'Artes Seis', 'S', 'N', 'N', 6001, 'S61'), "
						+ "(6004, 'Quimica Seis', 'S', 'N', 'N', 6001, 'S61')",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, CD_CURSO_CSE, ACTIVO) VALUES (6001, 6001, 6001, 'S'), (6002, 6001, 6002, 'S'), (6003, 6002, null, 'S'), (6004, 6001, null, 'S')",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC, NUMERO) VALUES (6001, 'Edicao', 6001, 6001, '0'), (6002, 'Edicao', 6002, 6001, '0')",
				"MERGE INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL) KEY (CD_SITUACAO) VALUES (10, 'Em preenchimento', 'S')",
				"MERGE INTO TBNACIONA (CD_NACIONA, DS_NACIONA) KEY (CD_NACIONA) VALUES (1, 'Portuguesa')",
				"INSERT INTO TBNATURAL (CD_NATURAL, DS_NATURAL) VALUES (6001, 'Freguesia Seis')",
				"INSERT INTO TBPOSTAIS (CD_POSTAL, CD_SUBCOD, DS_POSTAL, CD_PUBLICO) VALUES (6001, 601, 'Seis', 'S'), (6002, 602, 'Seis Fechado', 'N')",
				"INSERT INTO TBEST_CIVIL (ID_EST_CIVIL, DS_EST_CIVIL, ACTIVO, CD_PUBLICO) VALUES (6001, 'Solteiro Seis', 'S', 'S')",
				"INSERT INTO TBSIT_PROF (CD_SIT_PROF, DS_SIT_PROF) VALUES (6001, 'Estudante Seis')",
				"INSERT INTO TBGRUPO_PROF (CD_GRUPO_PROF, DS_GRUPO_PROF) VALUES (6001, 'Grupo Seis')",
				"INSERT INTO TBTIPOS_ID (CD_TIPO_ID, DS_TIPO_ID) VALUES (6001, 'Passaporte Seis')",
				"INSERT INTO TBHABILITACOES (CD_HABILITACAO, DS_HABILITACAO) VALUES (6001, '12 ano Seis')",
				"INSERT INTO TBPARENTESCO (ID, DESCRICAO, PUBLICO) VALUES (6001, 'Mae Seis', 'S')",
				"INSERT INTO TBENTIDADES (CD_ENTIDAD, NM_ENTIDAD) VALUES (6001, 'Empresa Seis'), (6002, 'Banco Seis')",
				"INSERT INTO TBENT_AMBITOS (CD_ENTIDAD, AMBITO) VALUES (6001, 1), (6002, 2)",
				"INSERT INTO TBNIVEL_IDIOMA (ID, DESCRICAO) VALUES (6002, 'B1 Intermedio'), (6001, 'A1 Basico')",
				"INSERT INTO TRADUCOES (ESQUEMA, TABELA, COLUNA, IDIOMA, CHAVE1, TRADUCAO) VALUES ('ALRATRO', 'T_TBNIVEL_IDIOMA', 'DESCRICAO', 'EN', '6001', 'A1 Basic')",
				"INSERT INTO TBRAMO_MILITAR (ID) VALUES (6001), (6002)",
				"INSERT INTO TBPOSTO_MILITAR (ID, DESCRICAO, ID_RAMO_MILITAR) VALUES (6001, 'Cabo', 6001), (6002, 'Sargento', 6001), (6003, 'Marinheiro', 6002)",
				"INSERT INTO TBCLAARM_SERESP (ID, DESCRICAO, ID_POSTO_MILITAR) VALUES (6001, 'Infantaria', 6001), (6002, 'Cavalaria', 6001), (6003, 'Artilharia', 6002)",
				"INSERT INTO TBINST_PROV (CD_INSTITUICAO, DS_INSTITUICAO, TIPO, CD_PUBLICO) VALUES (6001, 'Liceu Seis', 1, 'S'), (6002, 'Universidade Seis', 2, 'S'), "
						+ "(6003, 'Politecnico Sem Cursos', 2, 'S'), (6004, 'Escola Privada', 0, 'N')",
				"INSERT INTO TBCURSOS_PROV (CD_CURSO, DS_CURSO, CD_GRAU, PUBLICO) VALUES (6001, 'Fisica Prov', 6001, 'S'), (6002, 'Quimica Prov', 6002, 'S'), "
						+ "(6003, 'Oculto Prov', 6001, 'N')",
				"INSERT INTO ASSOC_CURSO_INST_PROV (CD_CURSO, CD_INSTITUICAO) VALUES (6001, 6002), (6002, 6002), (6003, 6002)");
		// a regime of UCIs: the course 6010 offers the UCIs 6011 and 6012, one at most to choose; the course 6020 at the other school the UCI 6021
		CSSnetTestServer.sql("INSERT INTO TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) VALUES (6001, 'Geral Seis')",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, CAND_SEM_REGISTO, TIPOS_GRAU_DISPONIVEIS, MAX_OPCOES) VALUES (6003, 'Regime UCI', 'S', 'N', 'L', 1)",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, FASE, DT_INICIO, DT_FIM) VALUES "
						+ "(6004, '606061', 6001, 6003, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10), (6005, '606061', 6002, 6003, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, CD_CURSO_PAI) VALUES (6010, 'UCIs Seis', 'S', 'N', 'S', null), "
						+ "(6011, 'Algebra Seis', 'S', 'S', 'N', 6010), (6012, 'Calculo Seis', 'S', 'S', 'N', 6010), (6020, 'UCIs Seis Dois', 'S', 'N', 'S', null), "
						+ "(6021, 'Fisica Seis', 'S', 'S', 'N', 6020)",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, CD_CURSO_CSE, ACTIVO, MINIMO_UC, MAXIMO_UC) VALUES (6010, 6001, 6001, 'S', 1, 1), "
						+ "(6011, 6001, 6001, 'S', null, null), (6012, 6001, 6001, 'S', null, null), (6020, 6002, 6001, 'S', null, null), (6021, 6002, 6001, 'S', null, null)",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC, NUMERO) VALUES (6010, 'Edicao', 6010, 6001, '0'), (6011, 'Edicao', 6011, 6001, '0'), "
						+ "(6012, 'Edicao', 6012, 6001, '0'), (6020, 'Edicao', 6020, 6002, '0'), (6021, 'Edicao', 6021, 6002, '0')",
				"INSERT INTO CONTIG_CURSO (CD_LECTIVO, CD_CURSO, CD_INSTITUIC, CD_CONTIGENTE, EDICAO_ID, NR_VAGAS, NR_SUPLEM, DISP_CAND_CSSNET) VALUES "
						+ "('606061', 6011, 6001, 6001, 6011, 5, 0, 'S'), ('606061', 6012, 6001, 6001, 6012, 5, 0, 'S'), ('606061', 6021, 6002, 6001, 6021, 5, 0, 'S')");
		// The active regimes are cached, so the regimes just inserted are seen only once the cache
		// is emptied.
		RegimeCandidaturaActivos.getInstance().invalidateCache();
	}

	/** A candidate in the regime whose application (code) is being filled in, logged in. */
	static CSSnetTestServer candidate(long code) throws Exception {
		// Uses the default regime 6001.
		return candidate(code, 6001);
	}

	/** A candidate with the rows the SQL given adds to the application before the login. */
	static CSSnetTestServer candidate(long code, long regime, String... sql) throws Exception {
		// Person and candidate share the given code. Situation 10 keeps the application editable,
		// and attendance regime S61 matches the courses seeded above.
		CSSnetTestServer.sql("INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME, SEXO) VALUES (" + code + ", 'Ana Seis " + code + "', 'ANA', 'F')",
				"INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_REGIME, CD_COND_ACESSO) VALUES ('606061', " + code
						+ ", " + code + ", " + code + ", " + regime + ", 10, 'S61', 6001)");
		CSSnetTestServer.user("cand" + code, null, "candidatos", "cd_lectivo", "606061", "cd_candidato", "" + code);
		// The extra rows go in after the user but before the login, so the session built at login
		// already sees them.
		CSSnetTestServer.sql(sql);
		return CSSnetTestServer.loggedIn("CSSnetHomeIdentification", "cand" + code);
	}

	/** The options of a combo box answer with this test's codes (60..), as "key=value" texts. */
	static String options(JSONArray answer) {
		// Keeps only options whose key is 60 followed by two digits, so rows that other tests put
		// in the same tables do not disturb the expected strings; the order is the server's. For
		// the options 6001/Cabo and 9/X it gives "6001=Cabo", and for none it gives the empty
		// string.
		StringBuilder result = new StringBuilder();
		for (Object option : answer)
			if (((JSONObject) option).getString("key").matches("60\\d\\d"))
				result.append(result.length() == 0 ? "" : ", ").append(((JSONObject) option).getString("key")).append('=')
						.append(((JSONObject) option).getString("value"));
		return result.toString();
	}

	static String ajax(CSSnetTestServer browser, String stage, String event, String... params) throws Exception {
		// Builds _ajax and the event, then the caller's name/value pairs in order; the answer must
		// parse as a JSON array.
		String[] all = new String[params.length + 2];
		all[0] = "_ajax";
		all[1] = event;
		System.arraycopy(params, 0, all, 2, params.length);
		return options(JSONArray.fromObject(browser.text(stage, all)));
	}

	static CandidaturaSession session(CSSnetTestServer browser) {
		// Reads the wizard's state from this browser's server-side session.
		return (CandidaturaSession) browser.session().getAttribute("CandidaturaSession");
	}

	/** The step's form submitted with the navigation asked for. */
	static JSONObject wizard(CSSnetTestServer browser, String stage, String navigation, String... params) throws Exception {
		// The first four entries name the wizard form and the navigation; the caller's name/value
		// pairs follow.
		String[] all = new String[params.length + 4];
		all[0] = "_formsubmitname";
		all[1] = "wizCandidaturasOnline";
		all[2] = "_wiz_nav_action";
		all[3] = navigation;
		System.arraycopy(params, 0, all, 4, params.length);
		return browser.json(stage, all);
	}

	static JSONObject goTo(CSSnetTestServer browser, String stage, int step) throws Exception {
		// Jumps to a step by number; a step that is not enabled yet answers without a redirect.
		return browser.json(stage, "_wiz_nav_action", "goto", "_wiz_nav_tostep", "" + step);
	}

	static String redirect(JSONObject page) {
		// Gives null when the stage answered without a redirect, which the tests read as having
		// stayed on the step.
		return page.optString("redirect", null);
	}

	/**
	 * Two options: course 6002 first and 6001 second, both at school 6001. As name/value pairs,
	 * index 7 holds the first option's course and index 11 the second's.
	 */
	static final String[] CURSOS = {"anoLetivoCandidatura", "606061", "grauCurso", "6001", "regimeFrequenciaId", "S61", "opcao1Curso", "6002",
			"opcao1Instituicao", "6001", "opcao2Curso", "6001", "opcao2Instituicao", "6001"};

	/** The personal data form, with the full name given. */
	static String[] pessoais(String nome) {
		// Values sit at odd indexes, and tests overwrite them by index: 11 is the identification
		// number, 13 and 15 the e-mail and its confirmation, 18 the name of the parish field, 31
		// the postal code and 33 the sub-code. Qualification, civil status, parish and postal code
		// 6001-601 are the public rows seeded above.
		return new String[] {"nomeCompleto", nome, "sexo", "F", "dataNascimento", "2000-01-02", "habilitacao", "6001", "identificacao.tipoIdentificacao", "6001",
				"identificacao.numeroIdentificacao", "66001", "email", "ana@seis.pt", "emailConfirmacao", "ana@seis.pt", "estadoCivil", "6001",
				"freguesiaMorada.codeNaturalidade", "6001", "grupoProfissao", "6001", "situacaoProficao", "6001", "identificacaoFiscal.numeroIdentificacaoFiscal",
				"500000000", "identificacaoFiscal.paisFiscalId", "1", "moradaResidencia", "Rua Seis", "codigoPostal", "6001", "subcod", "601", "nacionalidade", "1",
				"naturalidade.codeNaturalidade", "6001", "telemovel", "916000000"};
	}

	/**
	 * Candidate 6001. A step can be reached only once the steps before it are filled, and previous
	 * and cancel keep the browser in the wizard. Finishing saves every option, but fails while an
	 * option's course has no edition.
	 */
	@Test
	void wizardStepsAccessCancelAndFinish() throws Exception {
		CSSnetTestServer browser = candidate(6001);
		// steps: 1 courses, 2 personal data, 3 pre-requisites, 4 documents, 5 summary
		assertEquals("cssnet/WizardEscolhaCursos.jsp", browser.json("wizard_escolha_cursos").getString("view"));
		assertNull(redirect(goTo(browser, "wizard_escolha_cursos", 2)), "no course chosen yet");
		assertEquals("wizard_dados_pessoais", redirect(wizard(browser, "wizard_escolha_cursos", "next", CURSOS)));
		assertNull(redirect(goTo(browser, "wizard_dados_pessoais", 5)), "personal data still missing");
		assertEquals("wizard_escolha_cursos", redirect(browser.json("wizard_dados_pessoais", "_wiz_nav_action", "previous")));
		assertNull(redirect(browser.json("wizard_dados_pessoais", "_wiz_nav_action", "cancel")), "an application in edition stays in the wizard");
		// the pre-requisites and documents steps have nothing to show: next goes on to the summary
		assertEquals("wizard_resumo", redirect(wizard(browser, "wizard_dados_pessoais", "next", pessoais("Ana Seis"))));
		// The options are already in PRIORIDADE, in their order, before any finish.
		assertEquals("6002:1 6001:2", CSSnetTestServer.value("select listagg(CD_CURSO || ':' || CD_ORDEM, ' ') within group (order by CD_ORDEM) from PRIORIDADE where CD_CANDIDATO = 6001"));
		assertNull(redirect(goTo(browser, "wizard_resumo", 3)), "a step without pre-requisites is not enabled");

		// a third course without an edition can't be saved: finishing fails and says so
		assertEquals("wizard_escolha_cursos", redirect(goTo(browser, "wizard_resumo", 1)));
		// tres is CURSOS plus a third option, course 6004 at school 6001, which has no
		// CURSO_CAND_EDICAO row yet.
		String[] tres = Arrays.copyOf(CURSOS, CURSOS.length + 4);
		System.arraycopy(new String[] {"opcao3Curso", "6004", "opcao3Instituicao", "6001"}, 0, tres, CURSOS.length, 4);
		assertEquals("wizard_dados_pessoais", redirect(wizard(browser, "wizard_escolha_cursos", "next", tres)));
		assertEquals("wizard_resumo", redirect(goTo(browser, "wizard_dados_pessoais", 5)));
		// Finishing stays on the summary and sets showErrorMessage. Once the edition is inserted,
		// the same finish goes to the status page and saves all three options in order.
		JSONObject failed = browser.json("wizard_resumo", "_wiz_nav_action", "finish");
		assertNull(redirect(failed));
		assertTrue(failed.getJSONObject("values").getBoolean("showErrorMessage"));
		CSSnetTestServer.sql("INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC, NUMERO) VALUES (6004, 'Edicao', 6004, 6001, '0')");
		assertEquals("estadocandidatura", redirect(browser.json("wizard_resumo", "_wiz_nav_action", "finish")));
		assertEquals("6002:1 6001:2 6004:3", CSSnetTestServer.value("select listagg(CD_CURSO || ':' || CD_ORDEM, ' ') within group (order by CD_ORDEM) from PRIORIDADE where CD_CANDIDATO = 6001"));
	}

	/**
	 * A visitor who is not logged in fills courses and personal data in regime 6004. The candidate
	 * is saved, and a mail goes to the given address with a confirmation link, a login and a
	 * password. The account exists only after the link is followed.
	 */
	@Test
	void anonymousApplicationMailsTheAccountToConfirm() throws Exception {
		CSSnetTestServer visitor = new CSSnetTestServer();
		assertEquals("wizard_escolha_cursos", redirect(visitor.json("CSSnetHomeIdentification", "regimecandidaturaid", "6004")));
		assertEquals("wizard_dados_pessoais", redirect(wizard(visitor, "wizard_escolha_cursos", "next", CURSOS)));
		String[] dados = pessoais("Eva Seis Anonima");
		// Index 11 is the identification number and 13 and 15 the e-mail pair; a new number and
		// address keep this person apart from the others in the test data.
		dados[11] = "66099";
		dados[13] = dados[15] = "eva@seis.pt";
		JSONObject saved = wizard(visitor, "wizard_dados_pessoais", "next", dados);
		assertTrue(saved.getJSONObject("errors").isEmpty(), saved.toString());
		// The saved candidate's code, found through its person's e-mail.
		String codigo = CSSnetTestServer.value("select c.CD_CANDIDATO from CANDIDATOS c join INDIVIDUO i on i.ID_INDIVIDUO = c.ID_INDIVIDUO where i.EMAIL = 'eva@seis.pt'");

		// the mailed link is a whole address; following it creates the account that the mail gives
		MailAction mail = null;
		// If several mails went to this address, the last one in the outbox is used.
		for (MailAction sent : MailPersistentPool.getPool().getOutbox())
			if ("eva@seis.pt".equals(sent.getAddressTo()))
				mail = sent;
		// The link must be an absolute http address. The account line gives the login as group 1
		// and the password as group 2, both without spaces.
		Matcher link = Pattern.compile("href=\"(http://[^\"]+)\"").matcher(mail.getBody());
		Matcher account = Pattern.compile("Utilizador: (\\S+)<br/>Palavra-passe: (\\S+)</p>").matcher(mail.getBody());
		assertTrue(link.find() && account.find(), mail.getBody());
		assertFalse(MemoryIdentityManager.get().userExists(account.group(1)));
		// Following the link in the same visitor session confirms the application and creates the
		// account, whose login is then stored as USER_CRIOU_CAND.
		JSONObject confirmed = JSONObject.fromObject(visitor.follow(link.group(1)));
		assertTrue(confirmed.getJSONObject("stageResults").getBoolean("confirmed"), confirmed.toString());
		assertEquals(account.group(1), CSSnetTestServer.value("select USER_CRIOU_CAND from CANDIDATOS where CD_CANDIDATO = " + codigo));
		// A fresh browser logs in with the mailed password and is redirected to the home stage.
		assertEquals("cssnethome", new CSSnetTestServer().login("CSSnetHomeIdentification", account.group(1), account.group(2)).getString("redirect"));
	}

	@Test
	void personalDataReadSavedAndItsLists() throws Exception {
		CSSnetTestServer browser = candidate(6003);
		String stage = "wizard_dados_pessoais";
		// Only the posts of branch 6001 are listed, since Marinheiro belongs to branch 6002.
		// Classes of post 6001 come ordered by description, so 6002 Cavalaria comes before 6001
		// Infantaria.
		assertEquals("6001=Cabo, 6002=Sargento", ajax(browser, stage, "postosMilitares", "idRamoMilitar", "6001"));
		assertEquals("6002=Cavalaria, 6001=Infantaria", ajax(browser, stage, "classesMilitares", "idPostoMilitar", "6001"));
		// All five language skill lists read the same level table, ordered by description although
		// 6002 was inserted first.
		for (String nivel : new String[] {"CompreensaoOral", "Leitura", "InteracaoOral", "ProducaoOral", "Escrita"})
			assertEquals("6001=A1 Basico, 6002=B1 Intermedio", ajax(browser, stage, "idiomasDic" + nivel));
		// With _lang en, level 6001 takes its TRADUCOES text, while 6002 has no translation row
		// and keeps its own.
		assertEquals("6001=A1 Basic, 6002=B1 Intermedio", ajax(browser, stage, "idiomasDicEscrita", "_lang", "en"));

		JSONObject page = browser.json(stage);
		String patronais = page.getJSONObject("values").getString("entidadePatronal");
		// TBENT_AMBITOS gives 6001 scope 1 and 6002 scope 2.
		assertTrue(patronais.contains("6001=Empresa Seis") && !patronais.contains("6002=Banco Seis"), "only employers of scope 1");
		assertTrue(page.getJSONObject("values").getBoolean("habilitacaoPorPreencher"));
		// A one-word name is refused and nothing is written, as the null EMAIL shows.
		JSONObject wrong = wizard(browser, stage, "next", pessoais("Ana"));
		assertEquals("[\"OTHER: yourNameMustContainsAtLeastLastFirstName\"]", wrong.getJSONObject("errors").getString("nomeCompleto"));
		assertNull(CSSnetTestServer.value("select EMAIL from INDIVIDUO where ID_INDIVIDUO = 6003"), "nothing saved");
		assertTrue(wizard(browser, stage, "next", pessoais("Ana Seis Tres")).getJSONObject("errors").isEmpty());
		// NOME is stored as the full name in upper case. The query itself joins postal code and
		// sub-code with the dash: they are stored as 6001 and 601.
		assertEquals("Ana Seis Tres|ANA SEIS TRES|ana@seis.pt|Rua Seis|6001-601|500000000|6001", CSSnetTestServer.value("select NM_COMPLETO || '|' || NOME || '|' || EMAIL || '|' || DS_MORADA"
				+ " || '|' || CD_POSTAL || '-' || CD_SUBPOS || '|' || NR_CONTRIBUINTE || '|' || CD_TIPO_ID from INDIVIDUO where ID_INDIVIDUO = 6003"));
		// The qualification is saved on CANDIDATOS rather than INDIVIDUO, after which
		// habilitacaoPorPreencher reads false.
		assertEquals("6001", CSSnetTestServer.value("select CD_HAB_ANT from CANDIDATOS where CD_CANDIDATO = 6003"));
		assertFalse(browser.json(stage).getJSONObject("values").getBoolean("habilitacaoPorPreencher"));
	}

	/** An anonymous visitor's personal data submitted, in the regime without registration. */
	static JSONObject anonymousPersonalData(String nome, String numero, String email) throws Exception {
		// Each call uses a new visitor session, so each call makes a separate candidate; the
		// return value is the personal data step's answer.
		CSSnetTestServer visitor = new CSSnetTestServer();
		visitor.json("CSSnetHomeIdentification", "regimecandidaturaid", "6004");
		wizard(visitor, "wizard_escolha_cursos", "next", CURSOS);
		String[] dados = pessoais(nome);
		dados[11] = numero;
		dados[13] = dados[15] = email;
		return wizard(visitor, "wizard_dados_pessoais", "next", dados);
	}

	@Test
	void personalDataUnknownPostalCodeAndRegistrationMail() throws Exception {
		// the unknown postal code with no sub-code, the parish given only by its country: the postal code is refused
		CSSnetTestServer browser = candidate(6031);
		wizard(browser, "wizard_escolha_cursos", "next", CURSOS);
		String[] dados = pessoais("Ana Seis Postal");
		// Index 18 renames the parish field to codeNacionalidade, index 31 sets the unknown postal
		// code 9999 and index 33 empties the sub-code.
		dados[18] = "freguesiaMorada.codeNacionalidade";
		dados[31] = "9999";
		dados[33] = "";
		assertEquals("[\"OTHER: postalNotValid\"]", wizard(browser, "wizard_dados_pessoais", "next", dados).getJSONObject("errors").getString("codigoPostal"));

		// a password pattern the generator can't meet: the account is mailed with a password of the generator's own
		String pattern = RegistrationConfiguration.getInstance().getPasswordPattern();
		// The save must still succeed and send exactly one mail to the address; the pattern is set
		// back in the finally block.
		RegistrationConfiguration.getInstance().setPasswordPattern("x");
		try {
			JSONObject saved = anonymousPersonalData("Ugo Seis Padrao", "66032", "ugo@seis.pt");
			assertTrue(saved.getJSONObject("errors").isEmpty(), saved.toString());
			assertEquals(1, MailPersistentPool.getPool().getOutbox().stream().filter(mail -> "ugo@seis.pt".equals(mail.getAddressTo())).count());
		} finally {
			RegistrationConfiguration.getInstance().setPasswordPattern(pattern);
		}

		// the registration mail can't be made after the save: the account to confirm is registered once
		String template = CSSConfiguration.getInstance().getEmailRegistoCandidaturasAnonimas();
		// The template path is set back in the finally block. The check on IFalha001 is how the
		// test detects a second registration of the same login.
		CSSConfiguration.getInstance().setEmailRegistoCandidaturasAnonimas("templates/none.html");
		try {
			anonymousPersonalData("Ivo Seis Falha", "66033", "ivo@seis.pt");
			assertTrue(RegistrationPool.userExists("IFalha"));
			assertFalse(RegistrationPool.userExists("IFalha001"), "registered twice");
		} finally {
			CSSConfiguration.getInstance().setEmailRegistoCandidaturasAnonimas(template);
		}
	}

	@Test
	void courseChoice() throws Exception {
		// Candidate 6004 reads the lists of the courses step, then tests the repeated-course
		// check, the options kept in the session, and an earlier application by the same person in
		// the year.
		CSSnetTestServer browser = candidate(6004);
		String stage = "wizard_escolha_cursos";
		// Only the degree of type L that regime 6001 allows is listed, and exam place 6003 is
		// inactive and left out. Schools and courses come ordered by name; course 6003 belongs to
		// school 6002, so it is not listed.
		assertEquals("6001=Licenciatura Seis", ajax(browser, stage, "grauscursos"));
		assertEquals("6001=Lisboa Seis, 6002=Porto Seis", ajax(browser, stage, "locaisexame"));
		assertEquals("6002=Escola Seis Dois, 6001=Escola Seis Um", ajax(browser, stage, "instituicoes", "anoletivocandidatura", "606061"));
		assertEquals("6002=Direito Seis, 6001=Gestao Seis, 6004=Quimica Seis", ajax(browser, stage, "cursos", "anoletivocandidatura", "606061", "instituicaoid", "6001"));

		String[] repetido = CURSOS.clone();
		// Sets the second option to the first option's course, 6002.
		repetido[11] = "6002";
		assertEquals("[\"OTHER: cursosrepetidos\"]", wizard(browser, stage, "next", repetido).getJSONObject("errors").getString("opcao1Curso"));
		assertEquals("wizard_dados_pessoais", redirect(wizard(browser, stage, "next", CURSOS)));
		StringBuilder opcoes = new StringBuilder();
		for (CursoOpcao opcao : session(browser).getCursosOpcao())
			opcoes.append(opcao.getOrdem()).append(':').append(opcao.getCodeCurso()).append('@').append(opcao.getCodeInstituicao()).append(' ');
		// Order, course and school of each option, exactly as CURSOS gave them.
		assertEquals("1:6002@6001 2:6001@6001 ", opcoes.toString());

		// the same person already applied to a course in another application of the year
		CSSnetTestServer.sql("INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO) "
				+ "VALUES ('606061', 6014, 6014, 6004, 6001, 10, 6001)",
				"INSERT INTO PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) VALUES ('606061', 6014, 6001, 6001, 6001, 1)");
		// Application 6014 of the same person 6004 already holds course 6001, so next is refused
		// with a hidden error. The message names the course, application 6014 and the year 606061
		// written as 6060/6061.
		JSONObject duplicada = wizard(browser, stage, "next", CURSOS);
		assertNull(redirect(duplicada));
		assertEquals("[\"OTHER: VERIFICA_SE_ERROR\"]", duplicada.getJSONObject("errors").getString("hiddenParam"));
		assertTrue(duplicada.getString("messages").contains("JA_EFECTUOU\\\"[6001] Gestao Seis\\\", CANDIDATO_N 6014 DE 6060/6061"), duplicada.getString("messages"));
		// asked to, the wizard mails the accounts of those applications, with the way to recover a password
		browser.json(stage, "reenvio", "true");
		String body = MailPersistentPool.getPool().getOutbox().get(MailPersistentPool.getPool().getOutbox().size() - 1).getBody();
		Matcher recovery = Pattern.compile("href=\"(http://[^\"]+)\"").matcher(body);
		assertTrue(body.contains("6014") && recovery.find(), body);
		// Following the mailed link opens the password recovery stage.
		assertEquals("passwordrecoverystage", JSONObject.fromObject(browser.follow(recovery.group(1))).getString("stage"));
	}

	@Test
	void coursesOfTheRegimeAndCommonAttendanceRegime() throws Exception {
		// Regime 6005 allows degree types L and M, and courses 6901 and 6902 are in attendance
		// regime S62. The regime cache is cleared again so that 6005 is seen.
		CSSnetTestServer.sql("INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, CAND_SEM_REGISTO, TIPOS_GRAU_DISPONIVEIS, MAX_OPCOES) VALUES (6005, 'Regime Dois Graus', 'S', 'N', 'L,M', 3)",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, FASE, DT_INICIO, DT_FIM) VALUES (6007, '606061', 6001, 6005, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, CD_GRAU, CD_REGIME) VALUES (6901, 'Noite Um', 'S', 'N', 'N', 6001, 'S62'), (6902, 'Noite Dois', 'S', 'N', 'N', 6001, 'S62')",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) VALUES (6901, 6001, 'S'), (6902, 6001, 'S')",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC, NUMERO) VALUES (6901, 'Edicao', 6901, 6001, '0'), (6902, 'Edicao', 6902, 6001, '0')");
		RegimeCandidaturaActivos.getInstance().invalidateCache();
		// no degree chosen: the courses without a CSE course are those of the degrees of the candidate's regime
		CSSnetTestServer browser = candidate(6021, 6005);
		// Course 6004 has no CD_CURSO_CSE, and its degree 6001 is of type L.
		assertTrue(ajax(browser, "wizard_escolha_cursos", "cursos", "anoletivocandidatura", "606061", "instituicaoid", "6001").contains("6004=Quimica Seis"));

		// options of the attendance regimes S61, S62, S62: they have none in common, the candidate's stays
		Boolean escolha = CSSConfiguration.getInstance().getEscolhaRegimeFrequencia();
		// With the choice of attendance regime switched off, the regime follows from the chosen
		// options; the flag is set back in finally.
		CSSConfiguration.getInstance().setEscolhaRegimeFrequencia(false);
		try {
			CSSnetTestServer mistos = candidate(6022);
			assertEquals("wizard_dados_pessoais", redirect(wizard(mistos, "wizard_escolha_cursos", "next", "anoLetivoCandidatura", "606061", "grauCurso", "6001", "opcao1Curso",
					"6002", "opcao1Instituicao", "6001", "opcao2Curso", "6901", "opcao2Instituicao", "6001", "opcao3Curso", "6902", "opcao3Instituicao", "6001")));
			// The options' regimes S61, S62 and S62 have none in common, so the candidate's S61 is
			// kept.
			assertEquals("S61", session(mistos).getCandidatoData().getTableRegimeFreq().getCodeRegime());
		} finally {
			CSSConfiguration.getInstance().setEscolhaRegimeFrequencia(escolha);
		}
	}

	@Test
	void academicPath() throws Exception {
		// Candidate 6006, in regime 6001, only reads the lists; candidate 6016, in regime 6002,
		// fills the step.
		CSSnetTestServer browser = candidate(6006);
		String stage = "wizard_percurso_academico";
		// Only public provenance schools are listed, so 6004 is left out. The list for over-23
		// applications keeps only the type 2 schools, including 6003, which has no courses.
		assertEquals("6001=Liceu Seis, 6002=Universidade Seis", ajax(browser, stage, "instHabAnterior"));
		assertEquals("6003=Politecnico Sem Cursos, 6002=Universidade Seis", ajax(browser, stage, "instProveniM23"));
		// The type of school 6002, taken from TBINST_PROV.
		assertEquals("2", browser.text(stage, "_ajax", "tipoinstituicaohabant", "cdInstituicaoHabAnt", "6002"));
		assertEquals("6001=Licenciatura Seis, 6002=Mestrado Seis", ajax(browser, stage, "grauscursosproveniencia"));
		// The public provenance courses of school 6002 (course 6003 is not public); with degree
		// 6001 only Fisica Prov remains.
		assertEquals("6001=Fisica Prov, 6002=Quimica Prov", ajax(browser, stage, "cursosproveniencia", "cdInstituicaoHabAnt", "6002"));
		assertEquals("6001=Fisica Prov", ajax(browser, stage, "cursosproveniencia", "cdInstituicaoHabAnt", "6002", "grauCursoProveniencia", "6001"));

		// regime 6002 asks for the course of a type 2 institution; the CPF is checked when ENEM was taken
		CSSnetTestServer percurso = candidate(6016, 6002);
		// In regime 6002, next on the courses step leads to the academic path step.
		assertEquals(stage, redirect(wizard(percurso, "wizard_escolha_cursos", "next", CURSOS)));
		// As name/value pairs, index 3 holds the completion year and index 15 the CPF number.
		String[] form = {"cdInstituicaoHabAnt", "6002", "anoConclusao", "2999", "freqCursosLivres", "N", "freqProcessosRVCC", "N", "freqRegimeLivreCursosUC", "N",
				"candidaturaM23", "N", "temENEM", "S", "numeroCPF", "12345678900", "tipoInstituicaoHabAnt", "2"};
		// Three errors: the course that the custom form parameter requires is missing, the
		// completion year is later than the current one, and the CPF fails the check.
		JSONObject errors = wizard(percurso, stage, "next", form).getJSONObject("errors");
		assertEquals("{\"cursoProveniencia\":[\"OTHER: cursoEmFalta\"],\"anoConclusao\":[\"OTHER: anoConclusaoSuperior\"],\"numeroCPF\":[\"OTHER: invalidCPF\"]}",
				errors.toString(), "no error for the re-application left out");
		// A past year and a CPF with leading zeros leave only the course error.
		form[3] = "2010";
		form[15] = "00000000191";
		assertEquals("{\"cursoProveniencia\":[\"OTHER: cursoEmFalta\"]}", wizard(percurso, stage, "next", form).getJSONObject("errors").toString(), "a CPF with leading zeros is valid");
		form[15] = "52998224725";
		// comCurso adds provenance course 6001 and final grade 15, which clears the last error.
		String[] comCurso = Arrays.copyOf(form, form.length + 4);
		System.arraycopy(new String[] {"cursoProveniencia", "6001", "classificacaoFinal", "15"}, 0, comCurso, form.length, 4);
		assertEquals("wizard_dados_pessoais", redirect(wizard(percurso, stage, "next", comCurso)));
		CandidaturaSession saved = session(percurso);
		// The re-application flag was never sent, yet it reads S in the session.
		assertEquals("6002 6001 2010 15 S N 52998224725", saved.getCdInstituicaoHabAnt() + " " + saved.getCursoProveniencia() + " " + saved.getAnoConclusao() + " "
				+ saved.getClassificacaoFinal() + " " + saved.getRecandidatura() + " " + saved.getCandidaturaM23() + " " + saved.getNcpf());
	}

	@Test
	void summaryShowsWhatTheApplicationHolds() throws Exception {
		// Candidate 6007 has two documents, two pre-requisites and two protocol requests, one
		// naming protocol 6001 and one only described. The summary counts each pair and flags each
		// kind as present.
		CSSnetTestServer.sql("INSERT INTO TBDOC_CAND (CD_DOCUMENTO, DS_DOCUMENTO) VALUES (6001, 'Cartao Seis'), (6002, 'Certificado Seis')",
				"INSERT INTO DOC_ENTREGAR (CD_CONTIGENTE, CD_DOCUMENTO, OBRIGATORIO) VALUES (6001, 6001, 'S'), (6001, 6002, 'N')",
				"INSERT INTO TBPRE_REQUISITOS (CD_PRE_REQ, DS_PRE_REQ, TEMA) VALUES (6001, 'Entrevista Seis', 'N'), (6002, 'Exame Seis', 'N')",
				"INSERT INTO PROTOCOLO (ID, DESCRICAO) VALUES (6001, 'acordo seis')");
		CSSnetTestServer browser = candidate(6007, 6001,
				"INSERT INTO DOC_CAND (CD_LECTIVO, CD_CANDIDATO, CD_CONTIGENTE, CD_DOCUMENTO, ENTREGUE) VALUES ('606061', 6007, 6001, 6001, 'S'), ('606061', 6007, 6001, 6002, 'N')",
				"INSERT INTO PRE_REQ_CAND (ID_PRE_REQ_CAND, CD_LECTIVO, CD_CANDIDATO, CD_PRE_REQ) VALUES (6001, '606061', 6007, 6001), (6002, '606061', 6007, 6002)",
				"INSERT INTO PROTOCOLOS_INDIVIDUO (ID, CD_CANDIDATO, CD_LECTIVO, ID_INDIVIDUO, ID_PROTOCOLO, DS_NOVO_PROTOCOLO) VALUES (6001, 6007, '606061', 6007, 6001, null), "
						+ "(6002, 6007, '606061', 6007, null, 'estagio seis')");
		JSONObject values = browser.json("wizard_resumo").getJSONObject("values");
		assertEquals(2, values.getJSONArray("documentosCandidato").size());
		assertEquals(2, values.getJSONArray("preRequisitosCandidato").size());
		assertEquals(2, values.getJSONArray("protocolos").size());
		assertTrue(values.getBoolean("hasDocumentosCandidatura") && values.getBoolean("hasPreRequisitosCandidatura") && values.getBoolean("hasProtocolos"));
	}

	@Test
	void dataValidationAgainstTheAcademicAccount() throws Exception {
		// the person already is a student; the academic system (NetPA) knows her account "rui6" with the password "certa"
		CSSnetTestServer.sql("INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME, DT_NASCIMENTO, CD_TIPO_ID, IDENTIFICACAO) VALUES "
				+ "(6102, 'Rui Seis Aluno', 'RUI SEIS ALUNO', DATE '2000-01-02', 6001, '6102')", "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) VALUES (6001, 6102, 6102)");
		// A local HTTP server on a port the system picks answers the authentication call that the
		// stage sends to the configured academic address.
		com.sun.net.httpserver.HttpServer netpa = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		netpa.createContext("/ajax/validation/auth", exchange -> {
			// the credentials come in the request's body, none in its address
			String query = exchange.getRequestURI().getQuery() == null ? new String(exchange.getRequestBody().readAllBytes(), "UTF-8") : "";
			// Only the exact body with the seeded account and its right password is valid, and the
			// answer names person 6102.
			byte[] answer = ("{\"result\":" + (query.equals("username=rui6&password=certa") ? "{\"valid\":\"true\",\"idIndividuo\":\"6102\"}" : "{\"valid\":\"false\"}")
					+ "}").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		netpa.start();
		// The academic address points at this server until the finally block clears it and stops
		// the server.
		CSSConfiguration.getInstance().setNetpaUrl("http://127.0.0.1:" + netpa.getAddress().getPort());
		try {
			// A user with no candidate row yet.
			CSSnetTestServer.user("cand6102", null, "candidatos");
			CSSnetTestServer browser = CSSnetTestServer.loggedIn("CSSnetHomeIdentification", "cand6102");
			String stage = "wizard_validacao_dados";
			assertEquals("cssnet/WizardValidacaoDados.jsp", browser.json(stage, "regimecandidaturaid", "6001").getString("view"));
			// Name, birth date and identification match person 6102, who is in ALUNOS. Next
			// therefore stays on the step, warns that a profile was found and shows the
			// authentication form.
			JSONObject found = wizard(browser, stage, "next", "nomeCompleto", "Rui Seis Aluno", "sexo", "M", "dataNascimento", "2000-01-02", "habilitacao", "6001",
					"identificacao.tipoIdentificacao", "6001", "identificacao.numeroIdentificacao", "6102");
			assertNull(redirect(found));
			assertEquals("[\"VALIDATOR: foramDetectadosPerfisAviso\"]", found.getJSONObject("errors").getString("hiddenParam"));
			assertTrue(found.getJSONObject("values").getBoolean("showAlratroAuthentication"));
			// The form is sent first with no credentials, then with a wrong password, then with
			// the right one. Success moves the session onto person 6102 and marks the validation
			// as checked.
			assertEquals("necessarioFornecerUserPass", browser.json(stage, "_formsubmitname", "alratroAuthenticationForm").getJSONObject("values").getString("erroAuthNepa"));
			assertEquals("utilizadorPasswordInvalidos", browser.json(stage, "_formsubmitname", "alratroAuthenticationForm", "_userNetpa", "rui6", "_passNetpa", "errada")
					.getJSONObject("values").getString("erroAuthNepa"));
			assertEquals("confirmacaoNetpaSucesso", browser.json(stage, "_formsubmitname", "alratroAuthenticationForm", "_userNetpa", "rui6", "_passNetpa", "certa")
					.getJSONObject("values").getString("authNetpaSucess"));
			assertEquals(6102L, session(browser).getCandidatoData().getIndividuo().getIdIndividuo());
			assertTrue(session(browser).getValidacaoDadosChecked());
		} finally {
			CSSConfiguration.getInstance().setNetpaUrl(null);
			netpa.stop(0);
		}
	}

	@Test
	void uciChoices() throws Exception {
		// Regime 6003 is made the UCI regime for this test and set back in finally.
		Long regimeUCIs = CSSConfiguration.getInstance().getRegimeUCIs();
		CSSConfiguration.getInstance().setRegimeUCIs(6003L);
		try {
			// Candidate 6005 already has a priority on course 6010.
			CSSnetTestServer browser = candidate(6005, 6003,
					"INSERT INTO PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) VALUES ('606061', 6005, 6010, 6001, 6010, 1)");
			assertEquals("6002=Escola Seis Dois, 6001=Escola Seis Um", ajax(browser, "wizard_escolha_cursos_UCIs", "instituicoes", "anoletivocandidatura", "606061"));
			assertEquals("6001=Lisboa Seis, 6002=Porto Seis", ajax(browser, "wizard_escolha_cursos_UCIs", "locaisexame"));

			// "next" hands the chosen course and school on to the UCI step
			assertEquals("wizard_escolha_UCIs", redirect(wizard(browser, "wizard_escolha_cursos_UCIs", "next", "anoLetivoCandidatura", "606061", "anoLetivo", "606061",
					"cursoId", "6010", "instituicId", "6001", "localExameId", "6001", "opcao1Instituicao", "6001", "regimeFrequenciaId", "S61")));
			String stage = "wizard_escolha_UCIs";
			JSONObject step = browser.json(stage);
			assertEquals("cssnet/WizardEscolhaUCIs.jsp", step.getString("view"));
			assertFalse(step.has("redirect") || step.getString("messages").contains("dadosInvalidos"), step.toString());
			// Course 6010 at school 6001 has MINIMO_UC and MAXIMO_UC set to 1, hence the limits.
			// Two selected UCIs break the maximum, and one is accepted.
			assertTrue(step.getJSONObject("values").getBoolean("hasUCILimits"), step.toString());
			JSONObject tooMany = browser.json(stage, "_formsubmitname", "wizCandidaturasOnline", "_wiz_nav_action", "next", "_gridselection", "UCIs", "_selected", "6011,6012");
			assertEquals("[\"OTHER: ErroLimite\"]", tooMany.getJSONObject("errors").getString("hiddenParam"));
			assertEquals("wizard_dados_pessoais", redirect(browser.json(stage, "_formsubmitname", "wizCandidaturasOnline", "_wiz_nav_action", "next", "_gridselection", "UCIs",
					"_selected", "6011")));
			StringBuilder opcoes = new StringBuilder();
			for (CursoOpcao opcao : session(browser).getCursosOpcao())
				opcoes.append(opcao.getCodeCurso()).append(opcao.getCursoUci() ? " course" : "").append(opcao.getUci() ? " uci" : "").append(';');
			// The options become course 6010, flagged as a UCI course, followed by the chosen UCI
			// 6011.
			assertEquals("6010 course;6011 uci;", opcoes.toString());
		} finally {
			CSSConfiguration.getInstance().setRegimeUCIs(regimeUCIs);
		}
	}

	/** Saving the courses again keeps them all, in the new order, and adds one to a saved application. */
	@Test
	void savedCoursesReorderedAndAdded() throws Exception {
		// Regime 17301 allows four options. SYSTEM_RANGE gives courses 17301 to 17304, each at
		// school 6001 with an edition.
		CSSnetTestServer.sql("INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, CAND_SEM_REGISTO, TIPOS_GRAU_DISPONIVEIS, MAX_OPCOES) VALUES (17301, 'Regime Dezassete', 'S', 'N', 'L', 4)",
				"INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, FASE, DT_INICIO, DT_FIM) VALUES "
						+ "(17301, '606061', 6001, 17301, 6001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, CD_GRAU, CD_REGIME) SELECT X, 'Curso ' || X, 'S', 'N', 'N', 6001, 'S61' FROM SYSTEM_RANGE(17301, 17304)",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) SELECT X, 6001, 'S' FROM SYSTEM_RANGE(17301, 17304)",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC, NUMERO) SELECT X, 'Edicao', X, 6001, '0' FROM SYSTEM_RANGE(17301, 17304)");
		CSSnetTestServer browser = candidate(17301, 17301);
		String saved = "select listagg(CD_CURSO || ':' || CD_ORDEM, ' ') within group (order by CD_ORDEM) from PRIORIDADE where CD_CANDIDATO = 17301";
		String[][] escolhas = {{"17301", "17302", "17303"}, {"17303", "17301", "17302"}, {"17303", "17301", "17302", "17304"}};
		// Three rounds: three courses, the same three reordered, then a fourth added. Each round
		// saves through finish and goes back to step 1.
		for (String[] cursos : escolhas) {
			String[] form = {"anoLetivoCandidatura", "606061", "grauCurso", "6001", "regimeFrequenciaId", "S61"};
			// Option numbers start at 1, so course i of the round goes in opcao(i+1)Curso.
			for (int i = 0; i < cursos.length; i++)
				form = CSSnetTestServer.with(form, "opcao" + (i + 1) + "Curso", cursos[i], "opcao" + (i + 1) + "Instituicao", "6001");
			assertEquals("wizard_dados_pessoais", redirect(wizard(browser, "wizard_escolha_cursos", "next", form)));
			// Checks by reference for the first round only: personal data is filled once and kept
			// through the later rounds.
			if (cursos == escolhas[0])
				wizard(browser, "wizard_dados_pessoais", "next", pessoais("Ana Dezassete"));
			assertEquals("wizard_resumo", redirect(goTo(browser, "wizard_dados_pessoais", 5)));
			assertEquals("estadocandidatura", redirect(browser.json("wizard_resumo", "_wiz_nav_action", "finish")));
			// The saved courses, with their order numbers stripped, must match the round's list;
			// after round two this is 17303 17301 17302.
			assertEquals(String.join(" ", cursos), CSSnetTestServer.value(saved).replaceAll(":\\d+", ""));
			assertEquals("wizard_escolha_cursos", redirect(goTo(browser, "wizard_resumo", 1)));
		}
		// The final order numbers follow the last round, with 17304 added fourth.
		assertEquals("17303:1 17301:2 17302:3 17304:4", CSSnetTestServer.value(saved));
	}

	/** Codes 18200..18299: the UCIs of a course and school that still have places, of the year. */
	@Test
	void ucisWithPlacesOfTheChosenCourseAndSchool() throws Exception {
		// Year 201819 and the 18200 codes keep these UCIs apart from the 6000-range ones.
		CSSnetTestServer.sql("MERGE INTO TBLECTIVO (CD_LECTIVO) KEY (CD_LECTIVO) VALUES ('201819')",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC, CD_PUBLICO) VALUES (18200, 'Escola 18', 'S')",
				"INSERT INTO TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) VALUES (18200, 'Geral 18')",
				"INSERT INTO CURSOS (CD_CURSO, NM_CURSO, CD_ACTIVO, CD_PUBLICO) VALUES (18200, 'UCIs CSE 18', 'S', 'S')",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, CURSO_UCI, CD_CURSO_PAI) VALUES (18200, 'UCIs 18', 'S', 'N', 'S', null), "
						+ "(18201, 'Algebra 18', 'S', 'S', 'N', 18200), (18202, 'Calculo 18', 'S', 'S', 'N', 18200), (18203, 'Geometria 18', 'S', 'S', 'N', 18200)",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, CD_CURSO_CSE, ACTIVO) VALUES (18200, 18200, 18200, 'S'), (18201, 18200, 18200, 'S'), "
						+ "(18202, 18200, 18200, 'S'), (18203, 18200, 18200, 'S')",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC, NUMERO) VALUES (18201, 'Edicao', 18201, 18200, '0'), (18202, 'Edicao', 18202, 18200, '0'), "
						+ "(18203, 'Edicao', 18203, 18200, '0')",
				// Algebra: supplementary places only; Calculo: none left; Geometria: not open to online applications
				"INSERT INTO CONTIG_CURSO (CD_LECTIVO, CD_CURSO, CD_INSTITUIC, CD_CONTIGENTE, EDICAO_ID, NR_VAGAS, NR_SUPLEM, DISP_CAND_CSSNET) VALUES "
						+ "('201819', 18201, 18200, 18200, 18201, 0, 2, 'S'), ('201819', 18202, 18200, 18200, 18202, 0, 0, 'S'), ('201819', 18203, 18200, 18200, 18203, 3, 0, 'N')");
		CSSnetTestServer browser = candidate(18201);
		// The UCI list is asked for directly with course, school and year. Only Algebra is listed:
		// supplementary places count, Calculo has no places left, and Geometria has
		// DISP_CAND_CSSNET 'N'.
		JSONObject ucis = browser.json("wizard_escolha_UCIs", "_ajax", "UCIs", "cursoId", "18200", "instituicId", "18200", "anoLetivo", "201819");
		// the given SQL names the join of the places by the alias Hibernate generates for it (cursoinsti4_)
		assertEquals(Arrays.asList("Algebra 18"), CSSnetTestServer.column(ucis, "nameCurso"));
	}


	/**
	 * Seeds the later steps: year 707071, the statuses of pre-requisites and groups, courses 7000
	 * and 7001 with a CSE course and 7002 without one, and candidate 7000 in situation 10 with
	 * priorities on 7000 and then 7001 only. Merges let the year, situation 10 and statuses sit
	 * beside rows that are already there, such as the situation merged by data().
	 */
	@BeforeAll
	static void laterStepsData() throws Exception {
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

	/**
	 * Each call logs cand7000 in again, giving a new session that reads the rows the test has just
	 * added.
	 */
	static CSSnetTestServer browser() throws Exception {
		return CSSnetTestServer.loggedIn("CSSnetHomeIdentification", "cand7000");
	}

	/** The values of the attribute in the rows of a grid's answer. */
	static List<String> column(JSONObject grid, String attribute) {
		// optString gives null for a row without the attribute.
		List<String> values = new ArrayList<String>();
		for (Object row : grid.getJSONArray("rows"))
			values.add(((JSONObject) row).optString(attribute, null));
		return values;
	}

	@Test
	void grades() throws Exception {
		// Note 7000 is open to the candidate, 7001 is shown read-only (DISP_CANDIDATO 'L'), 7002
		// is hidden ('N') and 7003 is not public. The grid therefore lists two notes, and only
		// Portugues 7 is read-only.
		CSSnetTestServer.sql("insert into TBNOTAS (CD_NOTA, DS_NOTA, CD_PUBLICO, DISP_CANDIDATO) values (7000, 'Matematica 7', 'S', 'S'), (7001, 'Portugues 7', 'S', 'L'),"
				+ " (7002, 'Entrevista 7', 'S', 'N'), (7003, 'Interna 7', 'N', 'S')",
				"insert into NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) values ('707071', 7000, 7000, 14), ('707071', 7000, 7001, 16), ('707071', 7000, 7002, 11),"
						+ " ('707071', 7000, 7003, 12)");
		CSSnetTestServer browser = browser();
		JSONObject grid = browser.json("wizard_classificacoes", "_ajax", "classificacoes", "sort", "id");
		assertEquals(List.of("Matematica 7", "Portugues 7"), column(grid, "descNotaTranslation"));
		assertEquals(List.of("false", "true"), column(grid, "readonlyCalc"));

		String id = grid.getJSONArray("rows").getJSONObject(0).getString("id");
		// A PUT with the row id and a new value saves 17.5 into NR_NOTA.
		JSONObject saved = browser.send("PUT", "wizard_classificacoes", "{\"id\": \"" + id + "\", \"numberNota\": \"17.5\"}", "_ajax", "classificacoes");
		assertTrue(saved.getBoolean("success"));
		assertEquals("17.5", value("select NR_NOTA from NOTAS_CAND where CD_CANDIDATO = 7000 and CD_NOTA = 7000"));
	}

	@Test
	void documents() throws Exception {
		// Certificado 7 is optional for the contingent, but DOC_CURSO requires it for course 7001,
		// one of the candidate's choices.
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

		// A Windows-style path as file name is accepted, and the doc stage serves the stored bytes
		// back.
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
		// Only the undelivered required document is named: Identificacao 7 was delivered above,
		// and Carta 7 is optional.
		assertTrue(errors.contains("[Certificado 7] E_OBRIGATORIO") && !errors.contains("Identificacao 7") && !errors.contains("[Carta 7]"), errors);

		// Deleting by document id marks the document undelivered and removes its repository row.
		browser.json("wizard_documentos_candidato", "_formsubmitname", "documentUpload", "action", "DEL", "businessId", "7000", "formDocumentId", document);
		assertEquals("N", value("select ENTREGUE from DOC_CAND where CD_CANDIDATO = 7000 and CD_DOCUMENTO = 7000"));
		assertEquals(null, value("select ID from DIF_DOCUMENT_REPOSITORY where ID = " + document));
	}

	@Test
	void preRequisites() throws Exception {
		// Entrevista 7 is in group A only, and Portfolio 7 is in A (weight 40) and B (weight 0).
		// Group A belongs to course 7000 and B to 7001, both in regime 7000. The candidate passed
		// Entrevista in call 2 and has not yet done Portfolio.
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
		// The pre-requisite in status Apto is read-only.
		assertEquals(List.of("true", "false"), column(grid, "readonly"));
		assertEquals("Chamada 2", column(grid, "chamadaCalc").get(0));

		// the themes of the chosen courses whose groups ask for the pre-requisite
		assertEquals("[{\"key\":\"7000\",\"value\":\"Pintura 7\"}]", browser.text("wizard_pre_requisitos", "_ajax", "temas", "codePreReq", "7000"));
		String temas = browser.text("wizard_pre_requisitos", "_ajax", "temas", "codePreReq", "7001");
		assertTrue(temas.contains("Escultura 7") && temas.contains("Pintura 7") && !temas.contains("Danca 7"), temas);
		// no theme chosen for Portfolio 7
		JSONObject page = browser.json("wizard_pre_requisitos", "_wiz_nav_action", "next");
		assertTrue(page.getJSONObject("errors").has("hiddenParam"));
		// Choosing theme 7001 for Portfolio's row lets next pass.
		assertTrue(browser.send("PUT", "wizard_pre_requisitos", "{\"id\": \"7001\", \"tableTemas.codeTema\": \"7001\"}", "_ajax", "preRequisitos").getBoolean("success"));
		assertFalse(browser.json("wizard_pre_requisitos", "_wiz_nav_action", "next").getJSONObject("errors").has("hiddenParam"));

		// the groups of each course with their weights, states and averages or minimum grades
		grid = browser.json("stage_pre_requisitos", "_ajax", "preRequisitos", "codeCurso", "7000", "sort", "id");
		// Group A of course 7000 weighs its pre-requisites 60 and 40 and shows its average, 14.5,
		// with its status.
		assertEquals(List.of("60", "40"), column(grid, "ponderacaoCalc"));
		assertEquals(List.of("Apto (realizado em: 2007-06-01 00:00:00.0)", "Por realizar"), column(grid, "estadoCalc"));
		assertEquals(List.of("Grupo A 7 (média: 14.5 - Apto)", "Grupo A 7 (média: 14.5 - Apto)"), column(grid, "grupoCalc"));
		grid = browser.json("stage_pre_requisitos", "_ajax", "preRequisitos", "codeCurso", "7001");
		// Group B weighs its pre-requisite 0, so it shows a minimum instead of an average and n/a
		// as the weight.
		assertEquals(List.of("Grupo B 7 (mínimo: 12 -Por realizar)"), column(grid, "grupoCalc"));
		assertTrue(column(grid, "ponderacaoCalc").get(0).startsWith("n/a"));
	}

	@Test
	void courseDebt() throws Exception {
		// Item 1 (course 7000, 30) is unpaid and on a bank reference; item 2 (course 7001, 20) is
		// paid in full.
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
		// D for the course with debt, shown with the reference's entity and its payment deadline
		// in day-month-year form; P for the paid course, which has no reference.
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
		// Course 7000 gets one fee and 7001 gets two. The page value is the text of the Prioridade
		// object it holds, so the loop checks only that a priority is found for each course.
		CSSnetTestServer.sql("insert into TBMOEDAS (CD_MOEDA, DS_MOEDA) values (17200, 'Euro 17')",
				"insert into TBEMOLUMENTOS (CD_EMOLUME, DS_EMOLUME) values (17200, 'Inscricao 17'), (17201, 'Seguro 17')",
				"insert into TBEMOL_CAND (ID, CD_CURSO, CD_EMOLUMENTO, CD_MOEDA) values (17200, 7000, 17200, 17200), (17201, 7001, 17200, 17200), (17202, 7001, 17201, 17200)");
		CSSnetTestServer browser = browser();
		for (String curso : new String[] {"7000", "7001"})
			assertTrue(browser.json("stage_pre_requisitos", "codeCurso", curso).getJSONObject("values").getString("prioridade").startsWith(Prioridade.class.getName() + "@"));
	}

	@Test
	void protocols() throws Exception {
		// Alfa 7 is an existing protocol and Gama 7 a described new one, both of candidate 7000.
		// Delta 7 belongs to the same person's application 7999, so it appears among the earlier
		// protocols.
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
		// The list is ordered by description, so Epsilon comes between Alfa and Gama.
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
		// Grades of type 7000 are ordered by description, so 7000 Membro comes before 7001 Senior;
		// without a type the list is empty.
		assertEquals("[{\"key\":\"7000\",\"value\":\"Membro 7\"},{\"key\":\"7001\",\"value\":\"Senior 7\"}]",
				browser.text("wizard_outras_informacoes", "_ajax", "grausCredenciacao", "tipoCredenciacao", "7000"));
		assertEquals("[]", browser.text("wizard_outras_informacoes", "_ajax", "grausCredenciacao"));

		// new rows belong to the candidate's person, whoever the request names
		browser.text("wizard_outras_informacoes", "_ajax", "credenciacoes", "_restaction", "POST", "tableGrauCredenciacao.id", "7000", "individuo.idIndividuo", "10000");
		JSONObject credenciacoes = browser.json("wizard_outras_informacoes", "_ajax", "credenciacoes");
		assertTrue(column(credenciacoes, "tableGrauCredenciacao_descricao").containsAll(List.of("Membro 7", "Socio 7")));
		// Both rows, the seeded Socio 7 and the new Membro 7, belong to person 7000, although the
		// request named 10000.
		assertEquals(List.of("7000", "7000"), column(credenciacoes, "individuo_idIndividuo"));
		browser.text("wizard_outras_informacoes", "_ajax", "outrasInformacoes", "_restaction", "POST", "tableTipoInformacao.id", "7001", "descricao", "Vela");
		JSONObject outras = browser.json("wizard_outras_informacoes", "_ajax", "outrasInformacoes");
		assertTrue(column(outras, "tableTipoInformacao_descricao").containsAll(List.of("Premio 7", "Hobby 7")));
		// The new information row is likewise stored under the candidate's person 7000.
		assertEquals("7000", value("select ID_INDIVIDUO from OUTRA_INFORMACAO where DESCRICAO = 'Vela'"));

		// the form of other information asks for its description
		assertTrue(browser.json("wizard_outras_informacoes", "_formsubmitname", "outrasInformacoesForm", "tipoOutraInformacao", "7001").getJSONObject("errors")
				.has("descricaoOutraInformacao"));
	}
}
