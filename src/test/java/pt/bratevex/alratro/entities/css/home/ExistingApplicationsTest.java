package pt.bratevex.alratro.entities.css.home;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.json.JSONObject;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;

/** The candidate's existing applications, free courses and personal data changes (issue 5), on codes 5000..5999. */
class ExistingApplicationsTest {

	@BeforeAll
	static void data() throws Exception {
		new CSSnetTestServer();
		CSSnetTestServer.sql("INSERT INTO TBLECTIVO (CD_LECTIVO) VALUES ('505152'), ('515253')",
				"INSERT INTO TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO) VALUES (5001, 'Regime Cinco', 'S', 'S')",
				"INSERT INTO CONFIG_CSS (ID, UTILIZAR_NOTAS_POR_CURSO) SELECT 1, 'N' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM CONFIG_CSS)",
				"INSERT INTO TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) VALUES (5001, 'Escola Cinco')",
				"INSERT INTO CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, CURSO_LIVRE) VALUES (5001, 'Livre Cinco Um', 'S', 'S'), (5002, 'Livre Cinco Dois', 'S', 'S')",
				"INSERT INTO CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) VALUES (5001, 5001, 'S'), (5002, 5001, 'S')",
				"INSERT INTO CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) VALUES (5001, 'Edicao Cinco Um', 5001, 5001), (5002, 'Edicao Cinco Dois', 5002, 5001)",
				"INSERT INTO TBACESSO (CD_ACESSO, DS_ACESSO) VALUES (5001, 'Fase Cinco')",
				"INSERT INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO, PODE_ALT_DADOS, MOSTRA_MEDIA_CAND) VALUES (5001, 'Admitido Cinco', 'S', 'S')",
				"MERGE INTO TBSITUACAO (CD_SITUACAO, DS_SITUACAO) KEY (CD_SITUACAO) VALUES (4, 'Colocado')",
				"INSERT INTO TBEST_CIVIL (ID_EST_CIVIL, DS_EST_CIVIL, ACTIVO, CD_PUBLICO) VALUES (5001, 'Solteiro', 'S', 'S'), (5002, 'Casado', 'S', 'S')",
				"INSERT INTO TBTIPOS_ID (CD_TIPO_ID, DS_TIPO_ID) VALUES (5001, 'Passaporte')",
				"INSERT INTO TBNACIONA (CD_NACIONA, DS_NACIONA, DS_PAIS) VALUES (5001, 'Espanhola', 'Espanha')",
				"INSERT INTO TBNATURAL (CD_NATURAL, DS_NATURAL) VALUES (5001, 'Madrid')",
				"INSERT INTO INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME, DT_NASCIMENTO, SEXO, ESTADO_CIVIL, CD_TIPO_ID, IDENTIFICACAO, NR_CONTRIBUINTE,"
						+ " CD_PAIS_FISCAL, CD_NACIONA, CD_NATURAL, DS_MORADA, CD_PAIS_MORADA, DESLOCADO, MORADA_CORREIO, NR_TELEMOVEL, EMAIL) VALUES"
						+ " (5001, 'Eva Cinco', 'Eva', DATE '2000-06-15', 'F', 5001, 5001, 'P5001', 'X5001', 5001, 5001, 5001, 'Calle Cinco', 5001, 'N', 'P',"
						+ " '910000005', 'eva@cinco.es')",
				"INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_INDIVIDUO, TIPO, CD_REG_CAND, CD_SITUACAO, CD_COND_ACESSO, DT_CANDIDATURA,"
						+ " DISP_RES_SERIACAO) VALUES ('505152', 5001, 5001, 5001, 'C', 5001, 5001, 5001, DATE '2050-07-01', 'S'),"
						+ " ('515253', 5002, 5002, 5001, 'C', 5001, 4, 5001, DATE '2051-07-01', 'N')",
				"INSERT INTO PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM, NR_MEDIA) VALUES ('505152', 5001, 5001, 5001, 5001, 1, 14.5)",
				"INSERT INTO TBNOTAS (CD_NOTA, DS_NOTA) VALUES (5001, 'Matematica'), (5002, 'Portugues')",
				"INSERT INTO NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) VALUES ('505152', 5001, 5001, 15), ('505152', 5001, 5002, 14)");
		DIFUserImpl user = new DIFUserImpl();
		user.setID("cand5001");
		user.setName("Eva Cinco");
		user.setPassword("pw");
		user.getGroupIDs().add("candidatos");
		user.setAttribute("cd_lectivo", "505152");
		user.setAttribute("cd_candidato", "5001");
		MemoryIdentityManager.get().addUser(user);
	}

	@Test
	void explore() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();
		System.out.println(browser.login("CandidaturasExistentes", "cand5001", "pw"));
		JSONObject grid = browser.json("CandidaturasExistentes", "_ajax", "todasCandidaturas");
		System.out.println(grid.toString(1));
		System.out.println(browser.json("CandidaturasExistentes", "_ajax", "classificacoesCandidato", "codeletivoclassif", "505152", "codecandclassif", "5001").toString(1));
		System.out.println(browser.json("CandidaturasExistentes", "codeLetivo", "515253", "codeCandidato", "5002").toString(1));
		String actions = grid.getJSONArray("rows").getJSONObject(1).getString("actions");
		String link = actions.replaceAll(".*href=\"/AlteracaoDadosCandidato\\?([^\"]*)\".*", "$1");
		String[] q = link.split("[&=]");
		System.out.println(browser.json("AlteracaoDadosCandidato", q).toString(1));
		String[] form = {"_formsubmitname", "dadosCandidatoForm", "nome", "Eva Cinco", "dataNascimento", "14-06-2000", "sexo", "F", "estadoCivil", "5001",
				"identificacao.tipoIdentificacao", "5001", "identificacao.numeroIdentificacao", "P5001", "identificacaoFiscal.numeroIdentificacaoFiscal", "X5001",
				"identificacaoFiscal.paisFiscalId", "5001", "nacionalidade", "5001", "naturalidade", "5001", "moradaPrincipal", "Calle Nueva",
				"paisMoradaPrincipal", "5001", "deslocado", "false", "moradaSecundariaDesconhecida", "false", "moradaCorreio", "P", "telemovel", "910000005",
				"email", "eva.nova@cinco.es"};
		System.out.println(browser.json("AlteracaoDadosCandidato", form).toString(1));
		CSSnetTestServer.sql("CREATE TABLE T5_OUT AS SELECT * FROM PEDIDO");
	}
}
