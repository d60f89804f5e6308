package pt.bratevex.alratro.entities.css.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;

/** The candidate's existing applications, free courses and personal data changes (issue 5), on codes 5000..5999. */
class ExistingApplicationsTest {

	@BeforeAll
	static void data() throws Exception {
		new CSSnetTestServer();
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
				"INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, TIPO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO, DT_CANDIDATURA,"
						+ " DISP_RES_SERIACAO) VALUES ('505152', 5001, 5001, 5001, 'C', 5001, 5001, 5001, DATE '2050-07-01', 'S'),"
						+ " ('515253', 5002, 5002, 5001, 'C', 5001, 4, 5001, DATE '2051-07-01', 'N'), ('505152', 5003, 5003, 5002, 'C', 5001, 5001, 5001, NULL, 'N')",
				"INSERT INTO PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM, NR_MEDIA) VALUES ('505152', 5001, 5001, 5001, 5001, 1, 14.5)",
				"INSERT INTO TBNOTAS (CD_NOTA, DS_NOTA) VALUES (5001, 'Matematica'), (5002, 'Portugues')",
				"INSERT INTO NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) VALUES ('505152', 5001, 5001, 15), ('505152', 5001, 5002, 14)",
				"INSERT INTO CAND_CLASSIFIC (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) VALUES ('505152', 5001, 5001, 15)");
		user("cand5001", "505152", "5001");
		user("cand5003", "505152", "5003");
	}

	private static void user(String id, String lectivo, String candidato) throws Exception {
		DIFUserImpl user = new DIFUserImpl();
		user.setID(id);
		user.setName(id);
		user.setPassword("pw");
		user.getGroupIDs().add("candidatos");
		user.setAttribute("cd_lectivo", lectivo);
		user.setAttribute("cd_candidato", candidato);
		MemoryIdentityManager.get().addUser(user);
	}

	/** The rows of a query, each as its columns' text. */
	private static List<List<String>> rows(String sql) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("cssnet.jdbc.url", "jdbc:h2:mem:cssnet;MODE=Oracle;DB_CLOSE_DELAY=-1"), "sa", "");
				Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
			while (result.next()) {
				List<String> row = new ArrayList<String>();
				for (int c = 1; c <= result.getMetaData().getColumnCount(); c++)
					row.add(result.getString(c));
				rows.add(row);
			}
		}
		return rows;
	}

	private static JSONObject applications(CSSnetTestServer browser) throws Exception {
		return browser.json("CandidaturasExistentes", "_ajax", "todasCandidaturas");
	}

	/** The parameters of the row's link to change the personal data, as name, value... */
	private static String[] dataChangeLink(JSONObject row) {
		String link = row.getString("actions").replaceAll(".*href=\"/AlteracaoDadosCandidato\\?([^\"]*)\".*", "$1");
		return link.split("[&=]");
	}

	@Test
	void freeCourses() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		browser.login("EscolhaCursoLivre", "cand5001", "pw");
		Long regime = CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil();
		CSSConfiguration.getInstance().setRegimeCursosPorAnoCivil(5001L);
		CSSnetTestServer.sql("INSERT INTO PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_INSTITUICAO, CD_REG_CAND, CD_CURSO, DT_INICIO, DT_FIM) VALUES "
				+ "(5001, '505152', 5001, 5001, 5001, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) + 10)");
		RegimeCandidaturaActivos.getInstance().invalidateCache();
		try {
			System.out.println(browser.json("EscolhaCursoLivre").toString(1));
			System.out.println(browser.json("EscolhaCursoLivre", "_ajax", "cursosCandidaturaLivre", "anoLetivo", "505152").toString(1));
			System.out.println(browser.json("EscolhaCursoLivre", "edicaoId", "5001", "anoLetivo", "505152").toString(1));
			System.out.println(applications(browser).toString(1));
		} finally {
			CSSConfiguration.getInstance().setRegimeCursosPorAnoCivil(regime);
			CSSnetTestServer.sql("DELETE FROM PERIODOS_CANDIDATURA WHERE ID_PERIODO = 5001");
			RegimeCandidaturaActivos.getInstance().invalidateCache();
		}
	}
}
