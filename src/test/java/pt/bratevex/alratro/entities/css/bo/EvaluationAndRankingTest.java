/*
 * Integration tests for the back-office evaluation, pre-requisite and ranking pages, and the
 * stored procedures behind them, run against a CSSnetTestServer and its database. Two @BeforeAll
 * methods seed separate code ranges (12xxx and 18xxx), and some tests add a 21xxx range, so the
 * data sets do not collide. Most tests log in through browser(), send the filters to a page, then
 * call its "_ajax" grids through the same browser. They then assert on JSON columns or read the
 * changed rows back with value() or rows(). Tests that change global configuration, a cached
 * config or pre-requisite grades restore them in finally blocks, so the tests can run in any
 * order.
 */
package pt.bratevex.alratro.entities.css.bo;

import static pt.bratevex.alratro.CSSnetTestServer.column;
import static pt.bratevex.alratro.CSSnetTestServer.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.bratevex.alratro.CSSnetTestServer.value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.CSSnetTestServer;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.storedprocs.css.CSSStoredProcedures;
import pt.bratevex.dif.controller.security.managers.MemoryIdentityManager;

/**
 * Back office pre-requisites, evaluation and ranking (service boservice), codes 12000..12999. Year 201213,
 * institution 12000, regime 12000, course 12000 (the teacher's jury) and 12001 (not), three candidates and more.
 */
class EvaluationAndRankingTest {

	/**
	 * Key/value pairs of the lower-case filter parameters AvaliacaoCandidatos reads: school year,
	 * regime, institution, course 12000 and edition 12000. With these filters course 12000 shows
	 * the three candidates that list it, so candidatosTotal is 3.
	 */
	static final String[] AVALIACAO = {"filtroanolectivo", "201213", "filtroregcandidatura", "12000", "filtroinstituicao", "12000", "filtrocurso", "12000",
			"filtroedicao", "12000"};

	/**
	 * The camel-case filter names that AvaliacaoPreRequisitos, GerirGruposPreRequisitos and
	 * ListaPreRequisitos read. It has no course or group, so each test adds those through with().
	 */
	static final String[] FILTROS = {"filtroAnoLectivo", "201213", "filtroRegCandidatura", "12000", "filtroInstituicao", "12000"};

	@BeforeAll
	static void data() throws Exception {
		CSSnetTestServer.start();
		// staff12 is bound to employee 12001, which FUNCIONARIOS marks as not a teacher. Its
		// access comes from the group added on the next line, not from any jury.
		CSSnetTestServer.user("staff12", null, "funcionarios", "cd_funcionario", "12001");
		MemoryIdentityManager.get().addUserToGroup("staff12", "funcionariosAdministrativos");
		// docente12 is employee 12000, a teacher, and JURIS_CURSOS puts that code on the jury of
		// course 12000 only. The teacher tests rely on this to tell 12000 (allowed) from 12001
		// (refused).
		CSSnetTestServer.user("docente12", null, "docentes", "cd_funcionario", "12000");
		// The rows a later assertion relies on are as follows. Candidates 12001–12003 are apt (1)
		// and list course 12000, while 12004 is not apt (3) and lists 12001. Course 12000 has two
		// vacancies and a minimum index of 10. Candidate 12001 has a secondary grade of 15 and
		// exams of 12 and 18. Candidate 12002's pre-requisite has no theme. The study plan holds
		// two direct units and an option group. Credit type 12001 is inactive. One stored ranking
		// result exists per course.
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('201213')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) key (CD_SITUACAO) values (1, 'Apto', 'S', 'S')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) key (CD_SITUACAO) values (3, 'Não apto', 'S', 'S')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) key (CD_SITUACAO) values (4, 'Colocado', 'N', 'S')",
				"merge into TBSTATUS_PR (CD_STATUS_PR, DS_STATUS_PR) key (CD_STATUS_PR) values (1, 'Por realizar'), (2, 'Apto'), (3, 'Não apto')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) values (12000, 'Instituto 12')",
				"insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO, PERMITE_SERIA_MAN) values (12000, 'Regime 12', 'S', 'S', 'N')",
				"insert into TBACESSO (CD_ACESSO, DS_ACESSO) values (12000, 'Fase 12')",
				"insert into PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_REG_CAND, CD_INSTITUICAO, DT_INICIO, DT_FIM) values (12000, '201213', 12000, 12000, sysdate - 30, sysdate + 30)",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, NR_INDICE) values (12000, 'Curso 12', 'S', 'N', 10), (12001, 'Outro curso 12', 'S', 'N', 10)",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO, CD_PLANO, CD_RAMO) values (12000, 12000, 'S', 1, 0), (12001, 12000, 'S', 1, 0)",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (12000, 'Edição 12', 12000, 12000)",
				"insert into FUNCIONARIOS (CD_FUNCIONARIO, DOCENTE, ACTIVO) values (12000, 'S', 'S'), (12001, 'N', 'S')",
				"insert into JURIS_CURSOS (ID, CD_LECTIVO, CD_REG_CAND, CD_CURSO, CD_INSTITUICAO, CD_JURI, ACTIVO, ALT_DADOS, DT_INICIO, DT_FIM)"
						+ " values (12000, '201213', 12000, 12000, 12000, 12000, 'S', 'S', sysdate - 10, sysdate + 10)",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) values (12001, 'Ana Doze', 'Ana Doze'), (12002, 'Bruno Doze', 'Bruno Doze'),"
						+ " (12003, 'Carla Doze', 'Carla Doze'), (12004, 'Duarte Doze', 'Duarte Doze')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_COND_ACESSO, ORDEM_SERIACAO, TIPO) values"
						+ " ('201213', 12001, 12001, 1, 12000, 12000, 0, 'C'), ('201213', 12002, 12002, 1, 12000, 12000, 0, 'C'),"
						+ " ('201213', 12003, 12003, 1, 12000, 12000, 0, 'C'), ('201213', 12004, 12004, 3, 12000, 12000, 0, 'C')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM) values ('201213', 12001, 12000, 12000, 12000, 1),"
						+ " ('201213', 12002, 12000, 12000, 12000, 1), ('201213', 12003, 12000, 12000, 12000, 2), ('201213', 12004, 12001, 12000, 12000, 1)",
				// pre-requisite groups: 12000 of the teacher's course, 12001 of the other one
				"insert into TBGRUPO_PR (CD_GRUPO_PR, DS_GRUPO_PR) values (12000, 'Aptidão 12'), (12001, 'Outra aptidão 12')",
				"insert into TBPRE_REQUISITOS (CD_PRE_REQ, DS_PRE_REQ, PERMITE_NOTA) values (12000, 'Prova física 12', 'S'), (12001, 'Prova oral 12', 'S')",
				"insert into ASSOC_PRE_REQ_GRUPO (CD_GRUPO, CD_PRE_REQ, PONDERACAO, CONTAB_MEDIA) values (12000, 12000, 1, 'S'), (12001, 12001, 1, 'S')",
				"insert into ASSOC_GRUPO_CURSO (CD_GRUPO_PR, CD_CURSO, ACTIVO) values (12000, 12000, 'S'), (12001, 12001, 'S')",
				"insert into ASSOC_GRUPO_REG_CAND (CD_GRUPO_PR, CD_REG_CAND) values (12000, 12000), (12001, 12000)",
				"insert into TBTEMAS (CD_TEMA, DS_TEMA) values (12000, 'Tema 12')",
				"insert into ASSOC_TEMAS_CURSO (CD_CURSO, CD_TEMA) values (12000, 12000)",
				"insert into PRE_REQ_CAND (ID_PRE_REQ_CAND, CD_LECTIVO, CD_CANDIDATO, CD_PRE_REQ, ESTADO, TEMA) values (12001, '201213', 12001, 12000, 1, 12000),"
						+ " (12002, '201213', 12002, 12000, 1, null), (12003, '201213', 12003, 12000, 1, 12000), (12004, '201213', 12004, 12001, 1, null)",
				// vacancies, grades and averaging methods of the evaluation
				"insert into TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) values (12000, 'Geral 12')",
				"insert into ASSOC_CTG_REG_CAND (CD_CONTIGENTE, CD_REG_CAND) values (12000, 12000)",
				"insert into CONTIG_CURSO (CD_LECTIVO, CD_CURSO, CD_INSTITUIC, CD_CONTIGENTE, EDICAO_ID, NR_VAGAS, NR_VAG_OCUP, CONTA_VAGA) values ('201213', 12000, 12000, 12000, 12000, 2, 0, 'S')",
				"insert into TBNOTAS (CD_NOTA, DS_NOTA, NR_COEFICI, PROVA_ING) values (12000, 'Secundário 12', 0.6, 'N'), (12001, 'Exame A 12', 0.4, 'S'), (12002, 'Exame B 12', 0.4, 'S')",
				"insert into ASSOC_NOT_LET_REG (CD_LECTIVO, CD_REG_CAND, CD_NOTA) values ('201213', 12000, 12000), ('201213', 12000, 12001), ('201213', 12000, 12002)",
				"insert into NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) values ('201213', 12001, 12000, 15), ('201213', 12001, 12001, 12),"
						+ " ('201213', 12001, 12002, 18), ('201213', 12002, 12000, 13), ('201213', 12003, 12000, 11)",
				"insert into TBCLASS_MEDIA (ID, DESCRICAO) values (12000, 'Só o secundário 12')",
				"insert into TBCLASS_MEDIA_DET (ID_CLASS_MEDIA, CD_CLASSIFICACAO, PONDERACAO) values (12000, 12000, 100)",
				// the study plan of the course and the credit request types
				"insert into CURSOS (CD_CURSO, NM_CURSO) values (12000, 'Curso CSE 12')",
				"update CURSO_INSTITUIC set CD_CURSO_CSE = 12000 where CD_CURSO = 12000",
				"insert into TBDISCIP (CD_DISCIP, DS_DISCIP) values (12001, 'Matemática 12'), (12002, 'Física 12'), (12003, 'Opção A 12'), (12090, 'Opções 12')",
				"insert into TBTIPDIS (CD_TIPDIS, DS_TIPDIS) values (12000, 'Obrigatória 12')",
				"insert into TBGRUPOS (CD_GRUPO, TIPO_GRUPO) values (12000, 'O')",
				"insert into PLANOS (CD_CURSO, CD_PLANO) values (12000, 1)", "insert into RAMOS (CD_CURSO, CD_PLANO, CD_RAMO) values (12000, 1, 0)",
				"insert into PLANDISC (CD_CURSO, CD_PLANO, CD_RAMO, CD_DISCIP, NR_CRE_EUR, CD_TIPDIS, CD_ACTIVA, PUBLICO, ESTRUTURA_DISCIP, CD_GRUPO) values"
						+ " (12000, 1, 0, 12001, 6, 12000, 'S', 'S', 'N', null), (12000, 1, 0, 12002, 5, 12000, 'S', 'S', 'N', null), (12000, 1, 0, 12090, 4, 12000, 'S', 'S', 'O', 12000)",
				"insert into PLANDISC_ATRIB (CD_CURSO, CD_PLANO, CD_RAMO, CD_DISCIP, CD_A_S_CUR, CD_DURACAO) values (12000, 1, 0, 12001, 1, 'S1'), (12000, 1, 0, 12002, 1, 'S1'), (12000, 1, 0, 12090, 2, 'S1')",
				"insert into DISOPCAO (CD_GRUPO, CD_DISCIP, NR_CRE_EUR, CD_ACTIVA, PUBLICO) values (12000, 12003, 3, 'S', 'S')",
				"insert into TIPO_PEDIDO_CREDITACAO (ID, NOME, DESCRICAO, VALOR, ATIVO) values (12000, 'Creditação 12', 'Formação anterior 12', 0, 'S'), (12001, 'Antigo 12', 'Inativo', 0, 'N')",
				"insert into TIPO_PEDIDO_CRED_ITEM (ID, NOME, DISPENSA_NOTA) values (12000, 'Candidatos', 'N')",
				// a curricular unit (UCI) the first candidate also applied to
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI) values (12002, 'UCI 12', 'S', 'S')",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (12002, 12000, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (12001, 'Edição UCI 12', 12002, 12000)",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM, UCI) values ('201213', 12001, 12002, 12000, 12001, 3, 'S')",
				// a stored ranking result of each course
				"insert into RESULTADO_SERIACAO (ID, DATA, ID_DOCUMENTO, CD_LECTIVO, CD_REG_CAND, CD_CURSO, CD_INSTITUIC, EDICAO_ID) values"
						+ " (12000, sysdate - 1, 12000, '201213', 12000, 12000, 12000, 12000), (12001, sysdate, 12001, '201213', 12000, 12001, 12000, null)",
				"insert into DIF_DOCUMENT_REPOSITORY (ID, CONTENT, FILE_NAME, MIME_TYPE, NAME) values (12000, X'4131', 'seriacao12000.pdf', 'application/pdf', 'Seriacao A'),"
						+ " (12001, X'4231', 'seriacao12001.pdf', 'application/pdf', 'Seriacao B')");
	}

	/**
	 * The same filters as AVALIACAO for the 18xxx data. Its one course, 18000, has two vacancies,
	 * a minimum index of 10 and four candidates, with averages 16.2, 14, 12 and 9.
	 */
	static final String[] AVALIACAO18 = {"filtroanolectivo", "201819", "filtroregcandidatura", "18000", "filtroinstituicao", "18000", "filtrocurso", "18000",
			"filtroedicao", "18000"};

	/** Codes 18000..18999: one course of two vacancies, four candidates (the last without grades), a pre-requisite group of two. */
	@BeforeAll
	static void data18() throws Exception {
		// Calling start() again is needed because this method may run before data(). The tests
		// assume that a second call keeps the data already seeded.
		CSSnetTestServer.start();
		CSSnetTestServer.user("staff18", null, "funcionarios", "cd_funcionario", "18001");
		MemoryIdentityManager.get().addUserToGroup("staff18", "funcionariosAdministrativos");
		// The CONFIG_CSS row is inserted only when the table is empty, so this can run whatever
		// configuration already exists. PRIORIDADE's NR_MNOTA (17, 13, 11, none) holds the
		// per-course averages. NOTAS_CURSO and CLASS_MEDIA_CURSO give the per-course weightings
		// 60/40 and 50/50. Candidate 18005 is pending pre-requisites, and only she has a
		// GRUPOS_CAND row for group 18000.
		CSSnetTestServer.sql("merge into TBLECTIVO (CD_LECTIVO) key (CD_LECTIVO) values ('201819')",
				"insert into CONFIG_CSS (ID, UTILIZAR_NOTAS_POR_CURSO) select 1, 'N' from DUAL where not exists (select 1 from CONFIG_CSS)",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO) key (CD_SITUACAO) values (1, 'Apto', 'S', 'S'), (4, 'Colocado', 'N', 'S')",
				"merge into TBSTATUS_PR (CD_STATUS_PR, DS_STATUS_PR) key (CD_STATUS_PR) values (1, 'Por realizar'), (2, 'Apto'), (3, 'Não apto')",
				"merge into TBSTATUS_GRUPOS_PR (CD_STATUS_GRUPO_PR, DS_STATUS_GRUPO_PR) key (CD_STATUS_GRUPO_PR) values (1, 'Por realizar'), (2, 'Apto'), (3, 'Não apto')",
				"insert into TBINSTITUIC (CD_INSTITUIC, DS_INSTITUIC) values (18000, 'Instituto 18')",
				"insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO, PERMITE_SERIA_MAN) values (18000, 'Regime 18', 'S', 'S', 'N')",
				"insert into TBACESSO (CD_ACESSO, DS_ACESSO) values (18000, 'Fase 18')",
				"insert into PERIODOS_CANDIDATURA (ID_PERIODO, CD_LECTIVO, CD_REG_CAND, CD_INSTITUICAO, DT_INICIO, DT_FIM) values (18000, '201819', 18000, 18000, sysdate - 30, sysdate + 30)",
				"insert into CURSO_CAND (CD_CURSO, NM_CURSO, PUBLICO, UCI, NR_INDICE) values (18000, 'Curso 18', 'S', 'N', 10)",
				"insert into CURSO_INSTITUIC (CD_CURSO, CD_INSTITUIC, ACTIVO) values (18000, 18000, 'S')",
				"insert into CURSO_CAND_EDICAO (ID, NOME, CD_CURSO, CD_INSTITUIC) values (18000, 'Edição 18', 18000, 18000)",
				"insert into FUNCIONARIOS (CD_FUNCIONARIO, DOCENTE, ACTIVO) values (18001, 'N', 'S')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) values (18001, 'Ana Dezoito', 'Ana'), (18002, 'Bruno Dezoito', 'Bruno'), (18003, 'Carla Dezoito', 'Carla'),"
						+ " (18004, 'Duarte Dezoito', 'Duarte')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_COND_ACESSO, ORDEM_SERIACAO, TIPO, NR_MEDIA_SERIACAO, DT_CANDIDATURA) values"
						+ " ('201819', 18001, 18001, 1, 18000, 18000, 0, 'C', 16.2, timestamp '2018-06-01 15:30:00'), ('201819', 18002, 18002, 1, 18000, 18000, 0, 'C', 14, timestamp '2018-06-05 10:00:00'),"
						+ " ('201819', 18003, 18003, 1, 18000, 18000, 0, 'C', 12, timestamp '2018-06-06 09:00:00'), ('201819', 18004, 18004, 1, 18000, 18000, 0, 'C', 9, timestamp '2018-05-31 23:00:00')",
				"insert into PRIORIDADE (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC, EDICAO_ID, CD_ORDEM, NR_MNOTA) values ('201819', 18001, 18000, 18000, 18000, 1, 17),"
						+ " ('201819', 18002, 18000, 18000, 18000, 1, 13), ('201819', 18003, 18000, 18000, 18000, 1, 11), ('201819', 18004, 18000, 18000, 18000, 1, null)",
				"insert into TBCONTIGENTE (CD_CONTIGENTE, DS_CONTIGENTE) values (18000, 'Geral 18')",
				"insert into ASSOC_CTG_REG_CAND (CD_CONTIGENTE, CD_REG_CAND) values (18000, 18000)",
				"insert into CONTIG_CURSO (CD_LECTIVO, CD_CURSO, CD_INSTITUIC, CD_CONTIGENTE, EDICAO_ID, NR_VAGAS, NR_VAG_OCUP, CONTA_VAGA) values ('201819', 18000, 18000, 18000, 18000, 2, 0, 'S')",
				"insert into TBNOTAS (CD_NOTA, DS_NOTA, NR_COEFICI, PROVA_ING) values (18000, 'Secundário 18', 0.6, 'N'), (18001, 'Exame 18', 0.4, 'S')",
				"insert into ASSOC_NOT_LET_REG (CD_LECTIVO, CD_REG_CAND, CD_NOTA) values ('201819', 18000, 18000), ('201819', 18000, 18001)",
				"insert into NOTAS_CURSO (CD_CURSO, CD_INSTITUIC, CD_NOTA, NR_COEFICI) values (18000, 18000, 18000, 60), (18000, 18000, 18001, 40)",
				"insert into NOTAS_CAND (CD_LECTIVO, CD_CANDIDATO, CD_NOTA, NR_NOTA) values ('201819', 18001, 18000, 15), ('201819', 18001, 18001, 18),"
						+ " ('201819', 18002, 18000, 14), ('201819', 18003, 18000, 12)",
				"insert into CAND_CLASSIFIC (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUICAO, CD_NOTA, NR_NOTA, NR_COEFICI) values ('201819', 18001, null, null, 18000, 15, 0.6),"
						+ " ('201819', 18001, null, null, 18001, 18, 0.4)",
				"insert into TBCLASS_MEDIA (ID, DESCRICAO) values (18000, 'Secundário e exame 18')",
				"insert into TBCLASS_MEDIA_DET (ID_CLASS_MEDIA, CD_CLASSIFICACAO, PONDERACAO) values (18000, 18000, 60), (18000, 18001, 40)",
				"insert into CLASS_MEDIA_CURSO (ID, DESCRICAO, CD_CURSO, CD_INSTITUIC) values (18000, 'Metade cada 18', 18000, 18000)",
				"insert into CLASS_MEDIA_CURSO_DET (ID_CLASS_MEDIA_CURSO, CD_CLASSIFICACAO, PONDERACAO) values (18000, 18000, 50), (18000, 18001, 50)",
				// the pre-requisite group of the course: two pre-requisites of one theme, each candidate's group to evaluate
				"insert into TBGRUPO_PR (CD_GRUPO_PR, DS_GRUPO_PR) values (18000, 'Aptidão 18')",
				"insert into TBPRE_REQUISITOS (CD_PRE_REQ, DS_PRE_REQ, PERMITE_NOTA) values (18000, 'Prova física 18', 'S'), (18001, 'Prova oral 18', 'S')",
				"insert into ASSOC_PRE_REQ_GRUPO (CD_GRUPO, CD_PRE_REQ, PONDERACAO, CONTAB_MEDIA) values (18000, 18000, 1, 'S'), (18000, 18001, 1, 'S')",
				"insert into ASSOC_GRUPO_CURSO (CD_GRUPO_PR, CD_CURSO, ACTIVO) values (18000, 18000, 'S')",
				"insert into ASSOC_GRUPO_REG_CAND (CD_GRUPO_PR, CD_REG_CAND) values (18000, 18000)",
				"insert into TBTEMAS (CD_TEMA, DS_TEMA) values (18000, 'Tema 18')",
				"merge into TBSITUACAO (CD_SITUACAO, DS_SITUACAO, EDITAVEL, PUBLICO, PODE_ACEDER_DOC) key (CD_SITUACAO) values (11, 'Pendente de pré-requisitos', 'S', 'S', 'S')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) values (18005, 'Eva Dezoito', 'Eva')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_COND_ACESSO, TIPO) values ('201819', 18005, 18005, 11, 18000, 18000, 'C')",
				// Ana has both pre-requisites in the theme; Eva's group is evaluated, one of her pre-requisites without a theme
				"insert into PRE_REQ_CAND (ID_PRE_REQ_CAND, CD_LECTIVO, CD_CANDIDATO, CD_PRE_REQ, ESTADO, TEMA) values (18001, '201819', 18001, 18000, 1, 18000),"
						+ " (18002, '201819', 18001, 18001, 1, 18000), (18005, '201819', 18005, 18000, 1, 18000), (18006, '201819', 18005, 18001, 1, null)",
				"insert into GRUPOS_CAND (ID_GRUPO_CAND, CD_LECTIVO, CD_CANDIDATO, CD_GRUPO, ESTADO) values (18005, '201819', 18005, 18000, 1)");
	}

	/**
	 * Checks the candidate grid in both grade modes, first with the overall weights and then,
	 * after the configuration flag is flipped, with the per-course data.
	 */
	@Test
	void evaluationListsOverallAndPerCourse() throws Exception {
		CSSnetTestServer staff = browser("staff18");
		// The grid calls that follow pass no filters; they rely on the filters this first request
		// sent through the same browser.
		staff.json("AvaliacaoCandidatos", AVALIACAO18);
		JSONObject candidatos = staff.json("AvaliacaoCandidatos", "_ajax", "candidatos");
		// Duarte has no grades: the outer join keeps him; the grades text joins the grades of Ana's average
		assertEquals(List.of("Ana Dezoito", "Bruno Dezoito", "Carla Dezoito", "Duarte Dezoito"), column(candidatos, "NM_COMPLETO"));
		// The text comes from the first candidate's CAND_CLASSIFIC rows: grade 15 with coefficient
		// 0.6 and grade 18 with 0.4, shown as percentages with two decimals. 15×0.6 + 18×0.4 =
		// 16.2, which matches the NR_MEDIA_SERIACAO seeded for that candidate.
		assertEquals("Secundário 18: 15.00 (60.00%) | Exame 18: 18.00 (40.00%)", column(candidatos, "NOTAS_MEDIA").get(0));
		assertTrue(column(staff.json("AvaliacaoCandidatos", "_ajax", "conjuntosCandidato"), "classificacoes").contains("Secundário 18 (60.00%) | Exame 18 (40.00%)"));

		// Switches to per-course grades. The change lives in the database, so it affects every
		// later request until it is undone in finally.
		CSSnetTestServer.sql("update CONFIG_CSS set UTILIZAR_NOTAS_POR_CURSO = 'S'");
		// AvaliacaoCandidatos keeps the configuration in a static field. Clearing it makes the
		// next request read the flag just changed; without this the grid would keep the old mode.
		AvaliacaoCandidatos.configCss = null;
		try {
			staff.json("AvaliacaoCandidatos", AVALIACAO18);
			candidatos = staff.json("AvaliacaoCandidatos", "_ajax", "candidatos");
			// In per-course mode each row stands for a priority, so the id carries five parts:
			// school year, candidate, then the three 18000 codes of the priority. In overall mode
			// the id has two parts, as the PUT in the next test shows.
			assertEquals("201819-18001-18000-18000-18000", column(candidatos, "id").get(0));
			// In this mode MEDIA comes from PRIORIDADE.NR_MNOTA (17 and 13), not from the
			// candidate's NR_MEDIA_SERIACAO (16.2 and 14).
			assertEquals(List.of("17", "13"), column(candidatos, "MEDIA").subList(0, 2));
			// The second set of the course list is the per-course method of CLASS_MEDIA_CURSO_DET,
			// 50% each. The 60/40 set seen earlier came from TBCLASS_MEDIA_DET.
			assertEquals(List.of("Secundário 18 (50.00%) | Exame 18 (50.00%)"), column(staff.json("AvaliacaoCandidatos", "_ajax", "conjuntosCurso"), "classificacoes").subList(1, 2));
		} finally {
			// Restores the flag and clears the cache again, so later tests see the overall mode
			// whatever this test asserted.
			CSSnetTestServer.sql("update CONFIG_CSS set UTILIZAR_NOTAS_POR_CURSO = 'N'");
			AvaliacaoCandidatos.configCss = null;
		}
	}

	/**
	 * Saving a grade in the grid writes NOTAS_CAND and returns the recomputed average in the same
	 * answer.
	 */
	@Test
	void evaluationGridSavesAGradeAndTheAverage() throws Exception {
		CSSnetTestServer staff = browser("staff18");
		staff.json("AvaliacaoCandidatos", AVALIACAO18);
		// The id names school year and candidate 18003, and classificacao18001 is the column for
		// grade code 18001. The candidate had only a secondary grade of 12 before this.
		JSONObject put = staff.send("PUT", "AvaliacaoCandidatos", "{\"id\":\"201819-18003\",\"classificacao18001\":\"10\"}", "_ajax", "candidatos");
		assertEquals("10", value("select NR_NOTA from NOTAS_CAND where CD_CANDIDATO = 18003 and CD_NOTA = 18001"));
		// 12×0.6 + 10×0.4 = 7.2 + 4.0 = 11.20, using the overall coefficients of TBNOTAS.
		assertEquals("11.20", put.getJSONObject("data").getString("MEDIA"));
		assertEquals("Secundário 18: 12.00 (60.00%) | Exame 18: 10.00 (40.00%)", put.getJSONObject("data").getString("NOTAS_MEDIA"));
	}

	@Test
	void rankingPlacesTheBestWhileVacanciesLastReportsAndReverts() throws Exception {
		// Lists "situation position" per candidate in code order. Candidate 18005 is left out
		// because she is pending pre-requisites and never ranked.
		String situacoes = "select listagg(CD_SITUACAO || ' ' || ORDEM_SERIACAO, ', ') within group (order by CD_CANDIDATO) from CANDIDATOS where CD_LECTIVO = '201819' and CD_CANDIDATO < 18005";
		CSSnetTestServer staff = browser("staff18");
		staff.json("AvaliacaoCandidatos", AVALIACAO18);
		staff.json("AvaliacaoCandidatos", "_ajax", "candidatos");
		// The ranking runs as a server process polled by process(). If it still reads running
		// after the poll limit, this assertion fails instead of hanging.
		assertEquals("ended", process(staff, "efetuarSeriacaoCandidatos").getString("state"));
		// two vacancies: the two best are placed (4), the third is ranked with none left, the fourth is under the minimum grade
		assertEquals("4 1, 4 2, 1 3, 1 0", value(situacoes));
		// Takes the ranking document from the _document endpoint and reads the text of its first
		// page. The check requires both the first and the last ranked candidate on that page.
		String pdf = new PdfTextExtractor(new PdfReader(staff.get("AvaliacaoCandidatos", "_document", "resultadoSeriacao").body())).getTextFromPage(1);
		assertTrue(pdf.contains("Ana Dezoito") && pdf.contains("Duarte Dezoito"), pdf);
		// The one-letter column comes out as one letter
		String[] inscritos = with(AVALIACAO18, "filtroInscritoCurso", "false");
		// filtroInscritoCurso false is added to the evaluation filters for the
		// candidates-by-course page. The same filters are reused after the revert, so both reads
		// look at the same rows.
		staff.json("CandidatosCurso", inscritos);
		// CD_ADMITIDO of the first row turns to S once the ranking has placed candidates.
		assertEquals("S", column(staff.json("CandidatosCurso", "_ajax", "candidatos"), "CD_ADMITIDO").get(0));

		// The revert is polled the same way as the ranking and must also end.
		assertEquals("ended", process(staff, "reverterSeriacaoCandidatos").getString("state"));
		// After the revert every candidate is apt again with position 0, so the ranking left
		// nothing behind.
		assertEquals("1 0, 1 0, 1 0, 1 0", value(situacoes));
		staff.json("CandidatosCurso", inscritos);
		// The admitted flag goes back to N once the placements are undone.
		assertEquals("N", column(staff.json("CandidatosCurso", "_ajax", "candidatos"), "CD_ADMITIDO").get(0));
	}

	/**
	 * Filters for the pre-requisite pages of group 18000. Only candidate 18005 has a GRUPOS_CAND
	 * row in it, which is why candidatosTotal is 1.
	 */
	static final String[] GRUPO18 = {"filtroAnoLectivo", "201819", "filtroRegCandidatura", "18000", "filtroInstituicao", "18000", "codeGrupo", "18000"};

	@Test
	void preRequisiteMatrixEvaluatesAndRecomputesTheGroup() throws Exception {
		CSSnetTestServer staff = browser("staff18");
		// The page counts candidates by their group rows, not by their pre-requisite rows.
		// Candidate 18001 has two pre-requisites in the group's theme but no group row, so she is
		// not counted.
		assertEquals(1, staff.json("AvaliacaoPreRequisitos", GRUPO18).getJSONObject("values").getInt("candidatosTotal"));
		// The matrix has one column set per pre-requisite, suffixed with its code, and one row per
		// candidate of the group.
		JSONObject matriz = staff.json("AvaliacaoPreRequisitos", with(GRUPO18, "_ajax", "candidatos"));
		assertEquals(List.of("Tema 18"), column(matriz, "prerequisito_ds_tema18000"));
		// the pre-requisite without a theme is still there (the outer join to the themes)
		assertEquals(List.of("1"), column(matriz, "prerequisito_estado18001"));

		// The row id is taken from the answer and sent back unchanged, so the test does not depend
		// on how the matrix builds it.
		String id = column(matriz, "id").get(0);
		// prerequisito_nota18000 targets the candidate's PRE_REQ_CAND row for pre-requisite 18000,
		// which is row 18005 for this candidate.
		JSONObject put = staff.send("PUT", "AvaliacaoPreRequisitos", "{\"id\":\"" + id + "\",\"prerequisito_nota18000\":\"14\"}", with(GRUPO18, "_ajax", "candidatos"));
		assertEquals("14", value("select NOTA from PRE_REQ_CAND where ID_PRE_REQ_CAND = 18005"));
		// Only one of the two pre-requisites has a grade, and the recomputed group grade equals
		// that grade.
		assertEquals("14.00", put.getJSONObject("data").getString("NOTA_GRUPO"));
	}

	/** Codes 21000..21999: the matrix of a group whose candidates are apt (without and with a ranking position) and placed. */
	@Test
	void preRequisiteMatrixGroupsAptCandidatesByTheirRankingPosition() throws Exception {
		// Adds a regime and group of its own, and reuses pre-requisite 18000 and access code
		// 18000. Candidate 21001 is apt with no position, 21002 is apt at position 2, and 21003 is
		// placed (4) at position 1. These rows are not removed afterwards, and the 21xxx codes
		// keep them out of the other tests.
		CSSnetTestServer.sql("insert into TBREG_CAND (CD_REG_CAND, DS_REG_CAND, ACTIVO, PUBLICO, PERMITE_SERIA_MAN) values (21000, 'Regime 21', 'S', 'S', 'N')",
				"insert into TBGRUPO_PR (CD_GRUPO_PR, DS_GRUPO_PR) values (21000, 'Aptidão 21')", "insert into TBTEMAS (CD_TEMA, DS_TEMA) values (21000, 'Tema 21')",
				"insert into ASSOC_PRE_REQ_GRUPO (CD_GRUPO, CD_PRE_REQ, PONDERACAO, CONTAB_MEDIA) values (21000, 18000, 1, 'S')",
				"insert into INDIVIDUO (ID_INDIVIDUO, NM_COMPLETO, NOME) values (21001, 'Ines Vinte', 'Ines'), (21002, 'Joana Vinte', 'Joana'), (21003, 'Luis Vinte', 'Luis')",
				"insert into CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_INDIVIDUO, CD_SITUACAO, CD_REG_CAND, CD_COND_ACESSO, ORDEM_SERIACAO, TIPO) values"
						+ " ('201819', 21001, 21001, 1, 21000, 18000, 0, 'C'), ('201819', 21002, 21002, 1, 21000, 18000, 2, 'C'), ('201819', 21003, 21003, 4, 21000, 18000, 1, 'C')",
				"insert into PRE_REQ_CAND (ID_PRE_REQ_CAND, CD_LECTIVO, CD_CANDIDATO, CD_PRE_REQ, ESTADO, TEMA, NOTA) values (21001, '201819', 21001, 18000, 1, 21000, 12),"
						+ " (21002, '201819', 21002, 18000, 1, 21000, 15), (21003, '201819', 21003, 18000, 1, 21000, 17)",
				"insert into GRUPOS_CAND (ID_GRUPO_CAND, CD_LECTIVO, CD_CANDIDATO, CD_GRUPO, ESTADO) values (21001, '201819', 21001, 21000, 1), (21002, '201819', 21002, 21000, 1),"
						+ " (21003, '201819', 21003, 21000, 1)");
		// Sends the filters and the grid request together in one call, so the matrix needs no
		// earlier page request.
		String[] grupo = {"filtroAnoLectivo", "201819", "filtroRegCandidatura", "21000", "codeGrupo", "21000", "_ajax", "candidatos"};
		JSONObject matriz = browser("staff18").json("AvaliacaoPreRequisitos", grupo);
		// In this matrix the name column carries the candidate code in brackets.
		assertEquals(List.of("Ines Vinte (21001)", "Joana Vinte (21002)", "Luis Vinte (21003)"), column(matriz, "NM_COMPLETO"));
		assertEquals(List.of("Tema 21", "Tema 21", "Tema 21"), column(matriz, "prerequisito_ds_tema18000"));
		assertEquals(List.of("12", "15", "17"), column(matriz, "prerequisito_nota18000"));
		List<String> grupos = column(matriz, "avaliacaoSeriacaoGroupCalc");
		// With manual ranking off, both apt candidates fall in B whatever their position, and the
		// placed candidate falls in C.
		assertTrue(grupos.get(0).contains("B)") && grupos.get(1).contains("B)") && grupos.get(2).contains("C)"), grupos.toString());

		// Turning on manual ranking for the regime is what moves the apt candidate with no
		// position (0) into A.
		CSSnetTestServer.sql("update TBREG_CAND set PERMITE_SERIA_MAN = 'S' where CD_REG_CAND = 21000");
		grupos = column(browser("staff18").json("AvaliacaoPreRequisitos", grupo), "avaliacaoSeriacaoGroupCalc");
		// A fresh browser reloads the matrix after the change. The second candidate, apt with
		// position 2, stays in B.
		assertTrue(grupos.get(0).contains("A)") && grupos.get(1).contains("B)"), grupos.toString());
	}

	@Test
	void preRequisitesOfAGroupAndOfATheme() throws Exception {
		CSSnetTestServer staff = browser("staff18");
		// The group's pre-requisites come as "code=description" strings, in code order.
		JSONObject lista = staff.json("ListaPreRequisitos", GRUPO18);
		assertEquals("[\"18000=Prova física 18\",\"18001=Prova oral 18\"]", lista.getJSONObject("values").getJSONArray("preRequisitos").toString());
		// The candidates grid of the group includes candidate 18001, who has both pre-requisites
		// of the group.
		assertTrue(column(staff.json("ListaPreRequisitos", with(GRUPO18, "_ajax", "preRequisitosCandidatos")), "candidatos_individuo_nameCompleto").contains("Ana Dezoito"));
		// Submitting the filter form without codePreRequisito must fail validation on that field
		// with the "required" error.
		assertEquals("[\"MISSING: required\"]", staff.json("ListaPreRequisitos", with(GRUPO18, "_formsubmitname", "filtros")).getJSONObject("errors").getString("codePreRequisito"));

		// The themes page is filtered by theme code and school year only.
		staff.json("CandidatosTema", "codetema", "18000", "anoLetivo", "201819");
		// One row per candidate of the theme. The first candidate's two pre-requisites are joined
		// in one row, while candidate 18005's second pre-requisite has no theme and is not listed.
		assertEquals(List.of("Prova física 18,Prova oral 18", "Prova física 18"), column(staff.json("CandidatosTema", "_ajax", "candidatosTema"), "PRE_REQUISITOS"));
		// a grade given on Ana's row is given to both pre-requisites the row stands for
		try {
			// The row id is 18001, the first of the two PRE_REQ_CAND rows that row stands for.
			staff.send("PUT", "CandidatosTema", "{\"id\":\"18001\",\"NOTA\":\"16\"}", "_ajax", "candidatosTema");
			// rows() returns each row as a list of column values, here one NOTA per pre-requisite
			// row.
			assertEquals(List.of(List.of("16"), List.of("16")), CSSnetTestServer.rows("select NOTA from PRE_REQ_CAND where ID_PRE_REQ_CAND in (18001, 18002)"));
		} finally {
			// Clears the grades and resets the state to "to do" (1), so later tests see the
			// pre-requisites as seeded.
			CSSnetTestServer.sql("update PRE_REQ_CAND set NOTA = null, ESTADO = 1 where ID_PRE_REQ_CAND in (18001, 18002)");
		}
	}

	@Test
	void candidatesBetweenTwoDatesIncludeTheWholeLastDay() throws Exception {
		CSSnetTestServer staff = browser("staff18");
		// The two dates bound the application date. The second candidate applied mid-morning on
		// the end date, so a filter that stopped at the start of that day would drop him.
		String[] datas = with(AVALIACAO18, "dataInicio", "01-06-2018", "dataFim", "05-06-2018", "filtroInscritoCurso", "false");
		staff.json("CandidatosCurso", datas);
		// The candidates applying before the start date or after the end date are left out, and
		// the two inside the range come back in application order.
		assertEquals(List.of("Ana Dezoito", "Bruno Dezoito"), column(staff.json("CandidatosCurso", "_ajax", "candidatos"), "NOME"));
		// The general candidates page must apply the same inclusive date range.
		staff.json("Candidatos", datas);
		assertEquals(List.of("Ana Dezoito", "Bruno Dezoito"), column(staff.json("Candidatos", "_ajax", "candidatos"), "NOME"));
	}

	/**
	 * Each call returns a new client logged in as the given user. Tests that need a clean page
	 * state or a second role call it again.
	 */
	static CSSnetTestServer browser(String user) throws Exception {
		return CSSnetTestServer.loggedIn("CacheInvalidate", user);
	}



	/** The values of a combo box answer. */
	static List<String> options(String combo) {
		// Parses the JSON array text of a combo answer and keeps each entry's "value". An empty
		// array gives an empty list, and an entry that is not an object fails the cast.
		List<String> values = new ArrayList<String>();
		for (Object option : JSONArray.fromObject(combo))
			values.add(((JSONObject) option).getString("value"));
		return values;
	}

	/** Runs a server process of the stage and waits for its end. */
	static JSONObject process(CSSnetTestServer browser, String event) throws Exception {
		// The first call starts the process or reports its state. The loop then repeats the same
		// event while the answer says running.
		JSONObject result = browser.json("AvaliacaoCandidatos", "_ajax", event);
		// At most 100 polls 100 ms apart, so about 10 seconds in all before it gives up.
		for (int i = 0; i < 100 && "running".equals(result.getString("state")); i++) {
			Thread.sleep(100);
			result = browser.json("AvaliacaoCandidatos", "_ajax", event);
		}
		// Returns the last answer whatever its state, so callers assert that state is "ended".
		return result;
	}

	@Test
	void candidatesToEvaluateForStaffAndJury() throws Exception {
		// Staff without a jury may open the evaluation of any course: no redirect, and the
		// descriptions come from the course and edition tables.
		JSONObject page = browser("staff12").json("AvaliacaoCandidatos", AVALIACAO);
		assertEquals(null, page.opt("redirect"));
		JSONObject values = page.getJSONObject("values");
		assertEquals("Curso 12 (12000)", values.getString("descFiltroCurso"));
		assertEquals("Edição 12", values.getString("descFiltroEdicao"));
		// Candidates 12001–12003 list course 12000. Candidate 12004 lists 12001 and is not
		// counted.
		assertEquals("3", values.getString("candidatosTotal"));
		// Follows PERMITE_SERIA_MAN = 'N' of regime 12000.
		assertEquals(false, values.getBoolean("permiteSeriacaoManual"));

		CSSnetTestServer teacher = browser("docente12");
		// The teacher may open course 12000 because he is on its jury, and the regimes grid is
		// then available to him.
		assertEquals(null, teacher.json("AvaliacaoCandidatos", AVALIACAO).opt("redirect"));
		assertTrue(column(teacher.json("AvaliacaoCandidatos", "_ajax", "regimesCandidatura"), "descRegCand").contains("Regime 12"));
		// The same filters with course 12001, whose jury he is not on, send him to bohome with the
		// teacher-access warning as the first message.
		JSONObject outro = teacher.json("AvaliacaoCandidatos", with(AVALIACAO, "filtrocurso", "12001"));
		assertEquals("bohome", outro.getString("redirect"));
		assertEquals("avisoAcessoDocenteTitulo", outro.getJSONArray("messages").getJSONObject(0).optString("title"));
	}

	@Test
	void teacherGetsOnlyTheRankingDocumentsOfHisCourse() throws Exception {
		// without filters the teacher is sent home; with his course's, only its stored result is his to download
		CSSnetTestServer teacher = browser("docente12");
		// With no filters there is no course of his to check, so the teacher is sent home.
		assertEquals("bohome", teacher.json("AvaliacaoCandidatos").getString("redirect"));
		teacher.json("AvaliacaoCandidatos", AVALIACAO);
		// Document 12000 belongs to ranking result 12000 of course 12000, his jury's course, so he
		// may download it.
		assertEquals(200, teacher.get("doc", "docID", "12000").statusCode());
		// Document 12001 belongs to the result of course 12001, so he gets 404 even though the
		// document exists.
		assertEquals(404, teacher.get("doc", "docID", "12001").statusCode());
		CSSnetTestServer consulta = browser("docente12");
		// The ranking results page with his own course filters still does not open the other
		// course's document.
		consulta.json("ConsultaResultadoSeriacao", "filtroanoletivo", "201213", "filtroregcandidatura", "12000", "filtroinstituicao", "12000", "filtrocurso", "12000");
		assertEquals(404, consulta.get("doc", "docID", "12001").statusCode());
	}

	@Test
	void teacherOffACoursesJuryChangesNoneOfItsCandidates() throws Exception {
		// docente12 is on the jury of course 12000, not of 12001: marking a candidate of 12001 apt changes nothing
		String[] outro = with(AVALIACAO, "filtrocurso", "12001");
		CSSnetTestServer teacher = browser("docente12");
		// The Candidates page is opened with course 12001, which this teacher does not judge.
		teacher.json("Candidatos", outro);
		// The id names school year, candidate 12004, regime 12000 and course 12001.
		teacher.json("Candidatos", "_formsubmitname", "formMarcarComoAptoParaSeriacao", "idMarcarComoAptoParaSeriacao", "201213-12004-12000-12001");
		// Candidate 12004 stays not apt (3) after the submit.
		assertEquals("3", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 12004"));
		teacher.json("CandidatosCurso", outro);
		// The course page's id carries one more part, the institution 12000, and the result must
		// be the same.
		teacher.json("CandidatosCurso", "_formsubmitname", "formMarcarComoAptoParaSeriacao", "idMarcarComoAptoParaSeriacao", "201213-12004-12000-12001-12000");
		assertEquals("3", value("select CD_SITUACAO from CANDIDATOS where CD_CANDIDATO = 12004"));
	}

	@Test
	void candidateAverageByMethod() throws Exception {
		CSSnetTestServer staff = browser("staff12");
		staff.json("AvaliacaoCandidatos", AVALIACAO);
		// Shows the class average, the ranking average and the method id, with -1 when no method
		// is stored.
		String media = "select NR_MEDIA_CLASS || ' ' || NR_MEDIA_SERIACAO || ' ' || nvl(ID_CLASS_MEDIA, -1) from CANDIDATOS where CD_CANDIDATO = 12001";
		// Lists each stored grade part as code:coefficient.
		String parcelas = "select listagg(CD_NOTA || ':' || NR_COEFICI, ' ') within group (order by CD_NOTA) from CAND_CLASSIFIC where CD_CANDIDATO = 12001";

		// the method "Só o secundário": the secondary grade only; the default: 60% secondary, 40% the best exam
		staff.text("AvaliacaoCandidatos", "_ajax", "calcularMediaCandidato", "id", "12000-201213-12001-12000-12000-12000");
		// Method 12000 gives the secondary grade 100%, so the ranking average is 15.00. The class
		// average stays 16.20 and the method is recorded.
		assertEquals("16.20 15.00 12000", value(media));
		// Only the secondary grade is stored, with coefficient 1.
		assertEquals("12000:1.000000", value(parcelas));
		// Method -1 selects the default: 15×0.6 + the best exam 18×0.4 = 16.20. The exam of 12 is
		// dropped.
		staff.text("AvaliacaoCandidatos", "_ajax", "calcularMediaCandidato", "id", "-1-201213-12001-12000-12000-12000");
		assertEquals("16.20 16.20 -1", value(media));
		// The stored parts are the secondary grade (0.6) and exam 12002 (0.4), the one graded 18.
		// Exam 12001 is not stored.
		assertEquals("12000:0.600000 12002:0.400000", value(parcelas));
	}

	@Test
	void storedRankingResultsAndAskedExclusionReasons() throws Exception {
		CSSnetTestServer staff = browser("staff12");
		staff.json("AvaliacaoCandidatos", AVALIACAO);
		// Only result 12000 matches course 12000. Result 12001 belongs to course 12001.
		assertEquals(List.of("12000"), column(staff.json("AvaliacaoCandidatos", "_ajax", "resultados"), "id"));

		// With the exclusion reason optional, an empty submit of the form gives no errors.
		assertTrue(staff.json("AvaliacaoCandidatos", "_formsubmitname", "excluirPrioridadeForm").getJSONObject("errors").isEmpty());
		// A global configuration singleton. It is set back in finally so later tests see it off.
		CSSConfiguration.getInstance().setObrigarPreenchimentoMotivoExclusao(true);
		try {
			// With the reason required, the same empty submit reports motivoExclusaoCurso.
			JSONObject errors = staff.json("AvaliacaoCandidatos", "_formsubmitname", "excluirPrioridadeForm").getJSONObject("errors");
			assertTrue(errors.has("motivoExclusaoCurso"), errors.toString());
		} finally {
			CSSConfiguration.getInstance().setObrigarPreenchimentoMotivoExclusao(false);
		}
	}

	@Test
	void seriationPlacesTheBestWhileThereAreVacanciesAndReverts() throws Exception {
		String[] estado = {"12001", "12002", "12003"};
		// Sets the averages directly so the order is known: 12002 (16), then 12001 (14), then
		// 12003 (9), below the course's minimum index of 10.
		CSSnetTestServer.sql("update CANDIDATOS set NR_MEDIA_SERIACAO = case CD_CANDIDATO when 12001 then 14 when 12002 then 16 when 12003 then 9 end"
				+ " where CD_LECTIVO = '201213' and CD_CANDIDATO in (12001, 12002, 12003)");
		try {
			// Calls the stored procedure directly through the session of
			// ALRATROFactory.getSession(null). That session is closed in finally.
			CSSStoredProcedures.processarSeriacao(ALRATROFactory.getSession(null), "201213", 12000L, 12000L, 12000L, 12000L);
			// 12003 is under the course's minimum (10): no position, not placed
			assertEquals("4 2, 4 1, 1 0", situacao(estado));
			// Both vacancies of the contingent are counted as taken.
			assertEquals("2", value("select NR_VAG_OCUP from CONTIG_CURSO where CD_CURSO = 12000 and CD_LECTIVO = '201213'"));
			// Admitting 12003 by hand must fail, and the message must mention vacancies ("vagas").
			ALRATROException cheio = assertThrows(ALRATROException.class,
					() -> CSSStoredProcedures.processarAdmissaoCandidato(ALRATROFactory.getSession(null), 12003L, "201213", 12000L, 12000L, 12000L, 12000L, false));
			assertTrue(cheio.getMessage().contains("vagas"));

			// The revert puts every candidate back to apt with position 0 and frees both
			// vacancies.
			CSSStoredProcedures.processarReversaoSeriacao(ALRATROFactory.getSession(null), "201213", 12000L, 12000L, 12000L, 12000L);
			assertEquals("1 0, 1 0, 1 0", situacao(estado));
			assertEquals("0", value("select NR_VAG_OCUP from CONTIG_CURSO where CD_CURSO = 12000 and CD_LECTIVO = '201213'"));
		} finally {
			// Closes the session even when an assertion fails.
			ALRATROFactory.closeSession(null);
		}
	}

	@Test
	void preRequisiteGroupFollowsItsPreRequisites() throws Exception {
		// The group statuses are merged because data18 may already have added them. Candidate
		// 12003 gets a "to do" group, and his only pre-requisite of group 12000 is set to not apt
		// with a grade of 7.
		CSSnetTestServer.sql("merge into TBSTATUS_GRUPOS_PR (CD_STATUS_GRUPO_PR, DS_STATUS_GRUPO_PR) key (CD_STATUS_GRUPO_PR) values (1, 'Por realizar'), (2, 'Apto'), (3, 'Não apto')",
				"insert into GRUPOS_CAND (ID_GRUPO_CAND, CD_LECTIVO, CD_CANDIDATO, CD_GRUPO, ESTADO) values (12003, '201213', 12003, 12000, 1)",
				"update PRE_REQ_CAND set ESTADO = 3, NOTA = 7 where ID_PRE_REQ_CAND = 12003");
		try {
			// Recomputes the groups of candidate 12003. The last argument matches the TIPO 'C'
			// seeded for candidates.
			CSSStoredProcedures.atualizaGrupoPreRequisitos(ALRATROFactory.getSession(null), "201213", 12003L, "C");
		} finally {
			ALRATROFactory.closeSession(null);
		}
		// The group takes the state of its pre-requisite (not apt, 3), and its grade of 7.00 comes
		// from the single pre-requisite, of weight 1.
		assertEquals("3 7.00", value("select ESTADO || ' ' || NOTA from GRUPOS_CAND where ID_GRUPO_CAND = 12003"));
	}

	/**
	 * Runs one query per candidate and joins the results with ", " in the order of the given
	 * array, not in code order.
	 */
	static String situacao(String[] candidatos) throws Exception {
		List<String> result = new ArrayList<String>();
		for (String candidato : candidatos)
			result.add(value("select CD_SITUACAO || ' ' || ORDEM_SERIACAO from CANDIDATOS where CD_LECTIVO = '201213' and CD_CANDIDATO = " + candidato));
		return String.join(", ", result);
	}

	@Test
	void creditRequestOfACandidate() throws Exception {
		CSSnetTestServer staff = browser("staff12");
		staff.json("AvaliacaoCandidatos", AVALIACAO);
		// Only active request types are offered. Type 12001 is seeded with ATIVO = 'N'.
		assertTrue(column(staff.json("AvaliacaoCandidatos", "_ajax", "tiposPedido"), "nome").contains("Creditação 12"));
		assertTrue(!column(staff.json("AvaliacaoCandidatos", "_ajax", "tiposPedido"), "nome").contains("Antigo 12"));

		// Creates a request of type 12000 for candidate 12001. The new id is read from the answer
		// and used for the following grids.
		JSONObject pedido = staff.send("POST", "AvaliacaoCandidatos", "{\"tipoPedidoCreditacao.id\":\"12000\"}", "_ajax", "pedidosCandidato", "candidatoId", "201213-12001", "_restaction", "POST");
		assertEquals(true, pedido.getBoolean("success"), pedido.toString());
		String pedidoId = pedido.getJSONObject("data").getString("id");
		assertEquals(List.of(pedidoId), column(staff.json("AvaliacaoCandidatos", "_ajax", "pedidosCandidato"), "id"));

		// Units of the course's study plan. A unit inside an option group reads option|group
		// unit|group (12003|12090|12000), and the group unit 12090 is not listed on its own.
		assertEquals(List.of("12001", "12002", "12003|12090|12000"), column(staff.json("AvaliacaoCandidatos", "_ajax", "ucs", "pedidoId", pedidoId), "ID_UCS"));
		// the same UC twice (directly and as an option) is refused
		assertEquals("duplicateCodes", staff.text("AvaliacaoCandidatos", "_ajax", "adicionarUcsPedido", "_gridselection", "ucs", "_selected", "12003,12003|12090|12000").replace("\"", ""));
		// Selecting 12001 and the option 12003 succeeds. Once added, these units leave the
		// available list.
		assertEquals("success", staff.text("AvaliacaoCandidatos", "_ajax", "adicionarUcsPedido", "_gridselection", "ucs", "_selected", "12001,12003|12090|12000").replace("\"", ""));
		// Each added unit is shown as "[code] name" with its ECTS from the plan. The option takes
		// its credits from DISOPCAO (3), not from the group unit (4).
		JSONObject item = staff.json("AvaliacaoCandidatos", "_ajax", "ucsItem");
		assertEquals(List.of("[12001] Matemática 12", "[12003] Opção A 12"), column(item, "descDiscip"));
		assertEquals(List.of("6", "3"), column(item, "ects"));
		// Only 12002 remains available after the addition.
		assertEquals(List.of("12002"), column(staff.json("AvaliacaoCandidatos", "_ajax", "ucs"), "ID_UCS"));

		// Adds a unit from another school to the request, given by name and ECTS.
		JSONObject origem = staff.send("POST", "AvaliacaoCandidatos", "{\"nome\":\"Álgebra noutra escola\",\"ects\":\"6\"}", "_ajax", "ucsOrigem", "_restaction", "POST"); assertEquals(true, origem.getBoolean("success"), origem.toString());
		assertEquals(List.of("Álgebra noutra escola"), column(staff.json("AvaliacaoCandidatos", "_ajax", "ucsOrigem"), "nome"));

		// Candidate 12001 applied to curricular unit 12002, seeded as priority 3 with UCI = 'S'.
		// It is shown as included.
		JSONObject uci = staff.json("AvaliacaoCandidatos", "_ajax", "uci", "filtrocandidato", "12001");
		assertEquals(List.of("incluido"), column(uci, "situacaoCalc"));
		String uciId = column(uci, "id").get(0);
		// Setting MARCAR.NAO.APTO to S on that row turns it to excluded.
		staff.send("PUT", "AvaliacaoCandidatos", "{\"id\":\"" + uciId + "\",\"MARCAR.NAO.APTO\":\"S\"}", "_ajax", "uci");
		assertEquals(List.of("excluido"), column(staff.json("AvaliacaoCandidatos", "_ajax", "uci"), "situacaoCalc"));
	}

	@Test
	void preRequisiteMatrixPageRunsForStaffAndTeacher() throws Exception {
		// Staff open the matrix page for course 12000 and group 12000. The group description
		// carries its code in brackets.
		JSONObject page = browser("staff12").json("AvaliacaoPreRequisitos", with(FILTROS, "filtroCurso", "12000", "codeGrupo", "12000"));
		assertEquals("cssnet/bo/avaliacao_pre_requisitos.jsp", page.getString("view"));
		// The group code of the filters comes back as an int in stageResults.
		assertEquals(12000, page.getJSONObject("stageResults").getInt("codeGrupo"));
		assertEquals("Aptidão 12 (12000)", page.getJSONObject("values").getString("descGrupo"));

		// The teacher passes no course. The page works out the courses of his jury and the groups
		// linked to them.
		JSONObject teacher = browser("docente12").json("AvaliacaoPreRequisitos", with(FILTROS, "codeGrupo", "12000"));
		// Only course 12000, and through ASSOC_GRUPO_CURSO only group 12000.
		assertEquals("12000", teacher.getJSONObject("stageResults").getString("cursosJuri"));
		assertEquals("12000", teacher.getJSONObject("stageResults").getString("gruposJuri"));
	}

	@Test
	void preRequisiteGroupsAndCandidatesPreRequisites() throws Exception {
		CSSnetTestServer staff = browser("staff12");
		// Both groups are linked to regime 12000, so staff see both. The first row's actions link
		// to its group code.
		JSONObject grupos = staff.json("GerirGruposPreRequisitos", with(FILTROS, "_ajax", "gruposPreRequisitos"));
		assertEquals(List.of("Aptidão 12", "Outra aptidão 12"), column(grupos, "descGrupoPr"));
		assertTrue(column(grupos, "accoesCalc").get(0).contains("codeGrupo=12000"));

		CSSnetTestServer teacher = browser("docente12");
		// The teacher's jury courses are read from the page and sent back as a parameter. With
		// them the grid keeps only the group of his course.
		String cursosJuri = teacher.json("GerirGruposPreRequisitos", FILTROS).getJSONObject("stageResults").getString("cursosJuri");
		assertEquals(List.of("Aptidão 12"),
				column(teacher.json("GerirGruposPreRequisitos", with(FILTROS, "cursosJuri", cursosJuri, "_ajax", "gruposPreRequisitos")), "descGrupoPr"));

		String[] lista = with(FILTROS, "filtroCurso", "12000", "codeGrupo", "12000", "codePreRequisito", "12000");
		// Candidates with pre-requisite 12000 of group 12000, who are the three candidates of
		// course 12000.
		JSONObject preRequisitos = staff.json("ListaPreRequisitos", with(lista, "_ajax", "preRequisitosCandidatos"));
		assertEquals(List.of("Ana Doze", "Bruno Doze", "Carla Doze"), column(preRequisitos, "candidatos_individuo_nameCompleto"));
		// Candidate 12002's pre-requisite has no theme and shows "-".
		assertEquals(List.of("Tema 12", "-", "Tema 12"), column(preRequisitos, "temaCalc"));
		// Themes offered for the pre-requisite come from ASSOC_TEMAS_CURSO of course 12000.
		assertEquals(List.of("Tema 12"), options(staff.text("ListaPreRequisitos", with(lista, "_ajax", "temasPreRequisto"))));

		// a grade at or over the configured minimum passes the pre-requisite
		CSSConfiguration.getInstance().setNotaMinimaProvacaoAutoPreRequisitos(10L);
		// The minimum is set to 10 just before this block and set back to 0 in finally, so later
		// grades are not passed automatically.
		try {
			// Grades PRE_REQ_CAND 12002 (candidate 12002's pre-requisite) with 14.
			JSONObject put = staff.send("PUT", "ListaPreRequisitos", "{\"id\":\"12002\",\"nota\":\"14\"}", with(lista, "_ajax", "preRequisitosCandidatos", "id", "12002"));
			assertEquals(true, put.getBoolean("success"));
			// 14 is at or above 10, so the status becomes 2 (apt).
			assertEquals("2", put.getJSONObject("data").getString("tableStatusPr_codeStatusPr"));
		} finally {
			CSSConfiguration.getInstance().setNotaMinimaProvacaoAutoPreRequisitos(0L);
		}
	}

	@Test
	void rankingResultsAreFilteredAndTeachersOnlySeeTheirCourses() throws Exception {
		// The results page uses "filtroanoletivo", not the "filtroanolectivo" of
		// AvaliacaoCandidatos.
		String[] filtros = {"filtroanoletivo", "201213", "filtroregcandidatura", "12000", "filtroinstituicao", "12000", "filtrocurso", "12000"};
		CSSnetTestServer staff = browser("staff12");
		// Staff get the page view with no redirect.
		assertEquals("cssnet/bo/ConsultaResultadoSeriacao.jsp", staff.json("ConsultaResultadoSeriacao", filtros).getString("view"));
		JSONObject resultados = staff.json("ConsultaResultadoSeriacao", "_ajax", "resultados");
		assertEquals(List.of("12000"), column(resultados, "id"));
		assertEquals(List.of("Curso 12"), column(resultados, "cursoInstituic_cursoCand_nameCurso"));
		// dates given in the filter form leave the result out; cleared, they filter no more
		staff.json("ConsultaResultadoSeriacao", with(filtros, "_formsubmitname", "filtros", "filtrodatainicio", "01-01-2990", "filtrodatafim", "31-12-2990"));
		// A date range far in the future leaves out result 12000, which is dated the day before.
		assertEquals(List.of(), column(staff.json("ConsultaResultadoSeriacao", "_ajax", "resultados"), "id"));
		// Empty date fields remove the date condition, and the result comes back.
		staff.json("ConsultaResultadoSeriacao", with(filtros, "_formsubmitname", "filtros", "filtrodatainicio", "", "filtrodatafim", ""));
		assertEquals(List.of("12000"), column(staff.json("ConsultaResultadoSeriacao", "_ajax", "resultados"), "id"));
		// Staff get every course of the institution in the combo, and every regime.
		assertTrue(options(staff.text("ConsultaResultadoSeriacao", "_ajax", "cursos")).containsAll(List.of("Curso 12", "Outro curso 12")));
		assertTrue(options(staff.text("ConsultaResultadoSeriacao", "_ajax", "RegimesCandidatura")).contains("Regime 12"));

		CSSnetTestServer teacher = browser("docente12");
		assertEquals(null, teacher.json("ConsultaResultadoSeriacao", filtros).opt("redirect"));
		// The teacher's course combo holds only his jury's course.
		assertEquals(List.of("Curso 12"), options(teacher.text("ConsultaResultadoSeriacao", "_ajax", "cursos")));
		// Asking for course 12001 sends him to bohome.
		assertEquals("bohome", teacher.json("ConsultaResultadoSeriacao", "filtrocurso", "12001").getString("redirect"));
	}
}
