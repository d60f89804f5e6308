package pt.bratevex.alratro.model.storedprocs.css;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;

import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.ContigCurso;
import pt.bratevex.alratro.model.data.css.ContigCursoId;
import pt.bratevex.alratro.model.data.css.GruposCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.PrioridadeId;
import pt.bratevex.alratro.model.data.css.TableStatusGruposPr;

/**
 * The candidaturas (CSS) procedures of the ALRATRO database: averages, seriation (ranking and placement in the
 * course's vacancies) and the evaluation of pre-requisite groups. Each runs in the session's open transaction, or in
 * its own one when none is open; the rows it changes are read again into the session.
 */
public class CSSStoredProcedures {

	/** A grade and the weight it has in an average. */
	private static class Parcela {
		final Long codeNota;
		final BigDecimal nota;
		final BigDecimal peso;

		Parcela(Long codeNota, BigDecimal nota, BigDecimal peso) {
			this.codeNota = codeNota;
			this.nota = nota;
			this.peso = peso;
		}
	}

	private interface Trabalho<T> {
		T executar(Connection connection) throws SQLException, ALRATROException;
	}

	/**
	 * Computes and stores a candidate's averages from its grades (NOTAS_CAND): per course (PRIORIDADE) when a course is
	 * given, else the candidate's (CANDIDATOS). The classification average follows the default method: the
	 * coefficients of the grades of the year and regime (per course, the course's), the entrance exams counting once,
	 * by the best of them. The seriation average follows the method asked (TBCLASS_MEDIA_DET, per course
	 * CLASS_MEDIA_CURSO_DET, with their weights); -1 asks the default one and null keeps the one the row has. The grades
	 * that entered the seriation average, with their share of it, go to CAND_CLASSIFIC.
	 *
	 * @return "classification average-seriation average", two decimals each (an average without grades is empty)
	 */
	public static String processarCalcMedia(Session session, ConfigCss configCss, final String codeLectivo, final Long codeCandidato,
			final Long codeInstituic, final Long codeCurso, final Long edicaoId, final Long idClassMedia) throws SQLException, ALRATROException {
		return executar(session, connection -> {
			boolean porCurso = codeCurso != null;
			String prioridade = " where CD_LECTIVO = ? and CD_CANDIDATO = ? and CD_INSTITUIC = ? and CD_CURSO = ?" + (edicaoId == null ? "" : " and EDICAO_ID = ?");
			Object[] chavePrioridade = edicaoId == null ? new Object[] {codeLectivo, codeCandidato, codeInstituic, codeCurso}
					: new Object[] {codeLectivo, codeCandidato, codeInstituic, codeCurso, edicaoId};
			String candidato = " where CD_LECTIVO = ? and CD_CANDIDATO = ?";

			Object[] linha = primeira(connection, "select CD_REG_CAND, ID_CLASS_MEDIA from CANDIDATOS" + candidato, codeLectivo, codeCandidato);
			if (linha == null)
				throw new ALRATROException("O candidato " + codeCandidato + " não existe no ano lectivo " + codeLectivo);
			Long metodo = idClassMedia;
			if (metodo == null) {
				Object[] actual = porCurso ? primeira(connection, "select ID_CLASS_MEDIA from PRIORIDADE" + prioridade, chavePrioridade) : new Object[] {linha[1]};
				metodo = actual == null ? null : numero(actual[0]);
			}
			if (metodo != null && metodo <= 0)
				metodo = null;

			Map<Long, BigDecimal> notas = new LinkedHashMap<Long, BigDecimal>();
			for (Object[] nota : linhas(connection, "select CD_NOTA, NR_NOTA from NOTAS_CAND" + candidato + " and NR_NOTA is not null order by CD_NOTA", codeLectivo,
					codeCandidato))
				notas.put(numero(nota[0]), decimal(nota[1]));

			List<Object[]> coeficientes = porCurso
					? linhas(connection, "select N.CD_NOTA, NC.NR_COEFICI, N.PROVA_ING from TBNOTAS N, NOTAS_CURSO NC, ASSOC_NOT_LET_REG A"
							+ " where NC.CD_NOTA = N.CD_NOTA and A.CD_NOTA = N.CD_NOTA and A.CD_LECTIVO = ? and A.CD_REG_CAND = ?"
							+ " and NC.CD_INSTITUIC = ? and NC.CD_CURSO = ? order by N.CD_NOTA", codeLectivo, linha[0], codeInstituic, codeCurso)
					: linhas(connection, "select N.CD_NOTA, N.NR_COEFICI, N.PROVA_ING from TBNOTAS N, ASSOC_NOT_LET_REG A"
							+ " where A.CD_NOTA = N.CD_NOTA and A.CD_LECTIVO = ? and A.CD_REG_CAND = ? order by N.CD_NOTA", codeLectivo, linha[0]);
			List<Parcela> porDefeito = parcelas(coeficientes, notas);
			List<Parcela> seriacao = porDefeito;
			if (metodo != null)
				seriacao = parcelas(linhas(connection, porCurso
						? "select CD_CLASSIFICACAO, PONDERACAO, 'N' from CLASS_MEDIA_CURSO_DET where ID_CLASS_MEDIA_CURSO = ? order by CD_CLASSIFICACAO"
						: "select CD_CLASSIFICACAO, PONDERACAO, 'N' from TBCLASS_MEDIA_DET where ID_CLASS_MEDIA = ? order by CD_CLASSIFICACAO", metodo), notas);
			BigDecimal mediaClass = media(porDefeito);
			BigDecimal media = media(seriacao);

			if (porCurso) {
				actualizar(connection, "update PRIORIDADE set NR_MEDIA = ?, NR_MNOTA = ?, ID_CLASS_MEDIA = ?" + prioridade,
						juntar(new Object[] {mediaClass, media, metodo}, chavePrioridade));
				actualizar(connection, "delete from CAND_CLASSIFIC" + candidato + " and CD_CURSO = ? and CD_INSTITUICAO = ?", codeLectivo, codeCandidato, codeCurso,
						codeInstituic);
			} else {
				actualizar(connection, "update CANDIDATOS set NR_MEDIA_CLASS = ?, NR_MEDIA_SERIACAO = ?, ID_CLASS_MEDIA = ?" + candidato, mediaClass, media, metodo,
						codeLectivo, codeCandidato);
				actualizar(connection, "delete from CAND_CLASSIFIC" + candidato + " and CD_CURSO is null and CD_INSTITUICAO is null", codeLectivo, codeCandidato);
			}
			BigDecimal soma = somaPesos(seriacao);
			for (Parcela parcela : seriacao)
				actualizar(connection, "insert into CAND_CLASSIFIC (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUICAO, CD_NOTA, NR_NOTA, NR_COEFICI)"
						+ " values (?, ?, ?, ?, ?, ?, ?)", codeLectivo, codeCandidato, codeCurso, codeInstituic, parcela.codeNota, parcela.nota,
						parcela.peso.divide(soma, 6, RoundingMode.HALF_UP));

			if (porCurso)
				reler(session, Prioridade.class, new PrioridadeId(codeLectivo, codeCandidato, codeCurso, codeInstituic, edicaoId));
			return texto(mediaClass) + "-" + texto(media);
		});
	}

	/**
	 * Places a candidate apto for seriation in the course: the course's choice is admitted, the candidate becomes
	 * placed and takes a vacancy of its contingent (one of the regime's contingents that count vacancies, when it has
	 * none). With reverter the placement is undone and the vacancy given back. Fails when the candidate isn't in the
	 * state the step starts from, doesn't apply to the course, or no vacancy is left.
	 */
	public static void processarAdmissaoCandidato(Session session, final Long codeCandidato, final String codeLectivo, final Long codeRegCand,
			final Long codeInstituic, final Long codeCurso, final Long edicaoId, final boolean reverter) throws SQLException, ALRATROException {
		executar(session, connection -> {
			if (reverter)
				reverterColocacao(session, connection, codeLectivo, codeCandidato, codeInstituic, codeCurso, edicaoId);
			else
				colocar(session, connection, codeLectivo, codeCandidato, codeRegCand, codeInstituic, codeCurso, edicaoId);
			return null;
		});
	}

	/**
	 * Seriates the course's candidates of the regime: those apto for seriation whose choice of the course is included
	 * and not yet admitted, by their seriation average (per course or the candidate's, as CONFIG_CSS says), the
	 * tie-break number and the candidate's code. Each with an average of at least the course's minimum takes the next
	 * position (ORDEM_SERIACAO) and is placed while its contingent has vacancies; the others keep no position.
	 */
	public static void processarSeriacao(Session session, final String codeLectivo, final Long codeRegCand, final Long codeInstituic, final Long codeCurso,
			final Long edicaoId) throws SQLException, ALRATROException {
		executar(session, connection -> {
			Object[] config = primeira(connection, "select UTILIZAR_NOTAS_POR_CURSO from CONFIG_CSS order by ID");
			boolean porCurso = config != null && "S".equals(config[0]);
			Object[] curso = primeira(connection, "select NR_INDICE from CURSO_CAND where CD_CURSO = ?", codeCurso);
			BigDecimal notaMinima = curso == null ? null : decimal(curso[0]);

			Object[] posicao = primeira(connection, "select max(C.ORDEM_SERIACAO) from CANDIDATOS C, PRIORIDADE P" + condicoesCurso(edicaoId)
					+ " and C.CD_SITUACAO = ? and P.CD_ADMITIDO = 'S'", juntar(chaveCurso(codeLectivo, codeRegCand, codeInstituic, codeCurso, edicaoId),
							new Object[] {CandidaturaConstantes.CANDIDATURA_COLOCADO}));
			long ordem = posicao == null || posicao[0] == null ? 0 : numero(posicao[0]);

			for (Object[] candidato : linhas(connection, "select C.CD_CANDIDATO, " + (porCurso ? "P.NR_MNOTA" : "C.NR_MEDIA_SERIACAO")
					+ " MEDIA from CANDIDATOS C, PRIORIDADE P" + condicoesCurso(edicaoId)
					+ " and C.CD_SITUACAO = ? and (P.CD_SITUACAO is null or P.CD_SITUACAO = 1) and (P.CD_ADMITIDO is null or P.CD_ADMITIDO <> 'S')"
					+ " order by MEDIA desc nulls last, C.NR_DESEMPATE desc nulls last, C.CD_CANDIDATO",
					juntar(chaveCurso(codeLectivo, codeRegCand, codeInstituic, codeCurso, edicaoId), new Object[] {CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO}))) {
				Long codeCandidato = numero(candidato[0]);
				BigDecimal media = decimal(candidato[1]);
				boolean seriavel = media != null && (notaMinima == null || media.compareTo(notaMinima) >= 0);
				actualizar(connection, "update CANDIDATOS set ORDEM_SERIACAO = ? where CD_LECTIVO = ? and CD_CANDIDATO = ?", seriavel ? ++ordem : 0L, codeLectivo,
						codeCandidato);
				if (seriavel && contingenteComVaga(connection, codeLectivo, codeCandidato, codeRegCand, codeInstituic, codeCurso, edicaoId) != null)
					colocar(session, connection, codeLectivo, codeCandidato, codeRegCand, codeInstituic, codeCurso, edicaoId);
				else
					reler(session, Candidatos.class, new CandidatosId(codeLectivo, codeCandidato));
			}
			return null;
		});
	}

	/**
	 * Undoes the seriation of the course for the regime: every candidate placed in it is made apto again and gives
	 * its vacancy back, and the course's candidates lose their positions.
	 */
	public static void processarReversaoSeriacao(Session session, final String codeLectivo, final Long codeRegCand, final Long codeInstituic,
			final Long codeCurso, final Long edicaoId) throws SQLException, ALRATROException {
		executar(session, connection -> {
			Object[] chave = chaveCurso(codeLectivo, codeRegCand, codeInstituic, codeCurso, edicaoId);
			for (Object[] candidato : linhas(connection, "select C.CD_CANDIDATO from CANDIDATOS C, PRIORIDADE P" + condicoesCurso(edicaoId)
					+ " and C.CD_SITUACAO = ? and P.CD_ADMITIDO = 'S'", juntar(chave, new Object[] {CandidaturaConstantes.CANDIDATURA_COLOCADO})))
				reverterColocacao(session, connection, codeLectivo, numero(candidato[0]), codeInstituic, codeCurso, edicaoId);
			for (Object[] candidato : linhas(connection, "select C.CD_CANDIDATO from CANDIDATOS C, PRIORIDADE P" + condicoesCurso(edicaoId)
					+ " and C.ORDEM_SERIACAO <> 0", chave)) {
				actualizar(connection, "update CANDIDATOS set ORDEM_SERIACAO = 0 where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo, numero(candidato[0]));
				reler(session, Candidatos.class, new CandidatosId(codeLectivo, numero(candidato[0])));
			}
			return null;
		});
	}

	/**
	 * Evaluates again the candidate's pre-requisite groups from its pre-requisites: a group fails (not apto) when one of
	 * its pre-requisites failed, passes (apto) when all passed, and is still to be done otherwise; its grade is the
	 * average of the grades of the pre-requisites that count for it, by their weights.
	 */
	public static void atualizaGrupoPreRequisitos(Session session, final String codeLectivo, final Long codeCandidato, String tipo)
			throws SQLException, ALRATROException {
		executar(session, connection -> {
			List<GruposCand> grupos = session.createQuery("from GruposCand g where g.candidatos.id.codeLectivo = :lectivo"
					+ " and g.candidatos.id.codeCandidato = :candidato", GruposCand.class).setParameter("lectivo", codeLectivo)
					.setParameter("candidato", codeCandidato).list();
			for (GruposCand grupo : grupos) {
				List<Object[]> preRequisitos = session.createQuery("select pr.tableStatusPr.codeStatusPr, pr.nota, a.ponderacao, a.contabMedia"
						+ " from PreReqCand pr, AssocPreReqGrupo a where pr.candidatos.id.codeLectivo = :lectivo and pr.candidatos.id.codeCandidato = :candidato"
						+ " and a.id.codePreReq = pr.tablePreRequisitos.codePreReq and a.id.codeGrupo = :grupo", Object[].class)
						.setParameter("lectivo", codeLectivo).setParameter("candidato", codeCandidato)
						.setParameter("grupo", grupo.getTableGrupoPr().getCodeGrupoPr()).list();
				if (preRequisitos.isEmpty())
					continue;
				boolean todosAptos = true;
				boolean algumNaoApto = false;
				List<Parcela> parcelas = new ArrayList<Parcela>();
				for (Object[] preRequisito : preRequisitos) {
					Long estado = numero(preRequisito[0]);
					algumNaoApto |= CandidaturaConstantes.PRE_REQUISITO_NAO_APTO.equals(estado);
					todosAptos &= CandidaturaConstantes.PRE_REQUISITO_APTO.equals(estado);
					if (preRequisito[1] != null && !"N".equals(preRequisito[3]))
						parcelas.add(new Parcela(null, decimal(preRequisito[1]), preRequisito[2] == null ? BigDecimal.ONE : decimal(preRequisito[2])));
				}
				Long estado = algumNaoApto ? CandidaturaConstantes.PRE_REQUISITO_NAO_APTO
						: todosAptos ? CandidaturaConstantes.PRE_REQUISITO_APTO : CandidaturaConstantes.PRE_REQUISITO_POR_REALIZAR;
				session.createQuery("update GruposCand g set g.nota = :nota, g.tableStatusGruposPr = :estado where g.idGrupoCand = :id")
						.setParameter("nota", media(parcelas)).setParameter("estado", session.load(TableStatusGruposPr.class, estado))
						.setParameter("id", grupo.getIdGrupoCand()).executeUpdate();
				session.refresh(grupo);
			}
			return null;
		});
	}

	/** The situation of an application that was submitted (formalizada) and waits for its evaluation. */
	private static final Long CANDIDATURA_SUBMETIDA = 2L;

	/**
	 * Submits (formalizes) the candidate's application: it must still be editable (no situation, or one marked
	 * EDITAVEL), have its courses and, when documentos asks, every mandatory document delivered. The application then
	 * waits for its pre-requisites (CANDIDATURA_PENDENTE_PRE_REQUISITO) while one is not apto, else it is submitted.
	 *
	 * @return null when it was submitted; "INFO" and a note when it waits for its pre-requisites; else why it was not
	 */
	public static String processarCandidatura(Session session, final Long codeCandidato, final String codeLectivo, final Boolean documentos)
			throws SQLException, ALRATROException {
		return executar(session, connection -> {
			String candidato = " where CD_LECTIVO = ? and CD_CANDIDATO = ?";
			Object[] linha = primeira(connection, "select C.CD_SITUACAO, T.EDITAVEL from CANDIDATOS C left join TBSITUACAO T on T.CD_SITUACAO = C.CD_SITUACAO"
					+ " where C.CD_LECTIVO = ? and C.CD_CANDIDATO = ?", codeLectivo, codeCandidato);
			if (linha == null)
				return "O candidato " + codeCandidato + " não existe no ano lectivo " + codeLectivo + ". ";
			if (linha[0] != null && !"S".equals(linha[1]))
				return "A candidatura já não pode ser alterada. ";
			if (primeira(connection, "select 1 from PRIORIDADE" + candidato, codeLectivo, codeCandidato) == null)
				return "A candidatura não tem cursos escolhidos. ";
			if (Boolean.TRUE.equals(documentos)) {
				List<String> emFalta = new ArrayList<String>();
				for (Object[] documento : linhas(connection, "select nvl(T.DS_DOCUMENTO, to_char(D.CD_DOCUMENTO)) from DOC_CAND D"
						+ " join DOC_ENTREGAR E on E.CD_CONTIGENTE = D.CD_CONTIGENTE and E.CD_DOCUMENTO = D.CD_DOCUMENTO"
						+ " left join TBDOC_CAND T on T.CD_DOCUMENTO = D.CD_DOCUMENTO"
						+ " where D.CD_LECTIVO = ? and D.CD_CANDIDATO = ? and E.OBRIGATORIO = 'S' and nvl(D.ENTREGUE, 'N') <> 'S' order by 1",
						codeLectivo, codeCandidato))
					emFalta.add(texto(documento[0]));
				if (!emFalta.isEmpty())
					return "Faltam entregar documentos obrigatórios: " + String.join(", ", emFalta) + ". ";
			}
			boolean preRequisitosPendentes = primeira(connection, "select 1 from PRE_REQ_CAND" + candidato + " and (ESTADO is null or ESTADO <> ?)",
					codeLectivo, codeCandidato, CandidaturaConstantes.PRE_REQUISITO_APTO) != null;
			actualizar(connection, "update CANDIDATOS set CD_SITUACAO = ?" + candidato,
					preRequisitosPendentes ? CandidaturaConstantes.CANDIDATURA_PENDENTE_PRE_REQUISITO : CANDIDATURA_SUBMETIDA, codeLectivo, codeCandidato);
			reler(session, Candidatos.class, new CandidatosId(codeLectivo, codeCandidato));
			return preRequisitosPendentes ? "INFO A candidatura aguarda a realização dos pré-requisitos." : null;
		});
	}

	/**
	 * Whether the candidate may apply again in another access phase: it exists, was not placed in a course and did not
	 * become a student.
	 */
	public static Boolean candidatoPodeAlterarFase(Session session, final String codeLectivo, final Long codeCandidato)
			throws SQLException, ALRATROException {
		return executar(session, connection -> {
			Object[] linha = primeira(connection, "select CD_SITUACAO from CANDIDATOS where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo,
					codeCandidato);
			return linha != null && !CandidaturaConstantes.CANDIDATURA_COLOCADO.equals(numero(linha[0]))
					&& primeira(connection, "select 1 from CAND_ALUNOS where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo, codeCandidato) == null;
		});
	}

	/**
	 * The state of the candidate's fees (items of type 'E' of its current accounts) for its courses: "N" none, "D" one
	 * is still owed, "P" all paid.
	 */
	public static String existemPagamentosCurso(Session session, final String codeLectivo, final Long codeCandidato) throws SQLException, ALRATROException {
		return executar(session, connection -> estadoEmolumentos(connection, codeLectivo, codeCandidato, CandidaturaConstantes.TIPO_ID_ORIGEM_CURSO, null));
	}

	/** The state of the candidate's fees for the pre-requisite: "N" none, "D" one is still owed, "P" all paid. */
	public static String existemPagamentosPreRequisitos(Session session, final String codeLectivo, final Long codeCandidato, final Long codePreReq)
			throws SQLException, ALRATROException {
		return executar(session,
				connection -> estadoEmolumentos(connection, codeLectivo, codeCandidato, CandidaturaConstantes.TIPO_ID_ORIGEM_PRE_REQUISITO, codePreReq));
	}

	/** Whether some fee of the candidate (of any origin) is still owed. */
	public static Boolean temEmolumentosEmDivida(Session session, final String codeLectivo, final Long codeCandidato) throws ALRATROException {
		try {
			return executar(session, connection -> "D".equals(estadoEmolumentos(connection, codeLectivo, codeCandidato, null, null)));
		} catch (SQLException e) {
			throw new ALRATROException(e);
		}
	}

	/** "N", "D" or "P" for the candidate's fees of the origin (any, when null) and of its id (any, when null). */
	private static String estadoEmolumentos(Connection connection, String codeLectivo, Long codeCandidato, Long tipoOrigem, Long idOrigem)
			throws SQLException {
		List<Object> parametros = new ArrayList<Object>(List.of(codeLectivo, codeCandidato));
		String sql = "select max(MANU_CXA.ITEM_DIVIDA(I.NR_CONTA, I.ITEM_CONTA)) from ITEMSCC I join CONTASCORRENTES CC on CC.NR_CONTA = I.NR_CONTA"
				+ " where CC.CD_LECTIVO = ? and CC.CD_CANDIDATO = ? and I.CD_TIPO_ITEM = 'E'";
		if (tipoOrigem != null) {
			sql += " and I.TIPO_ID_ORIGEM = ?";
			parametros.add(tipoOrigem);
		}
		if (idOrigem != null) {
			sql += " and I.ID_ORIGEM = ?";
			parametros.add(idOrigem);
		}
		Object[] linha = primeira(connection, sql, parametros.toArray());
		return linha == null || linha[0] == null ? "N" : "S".equals(linha[0]) ? "D" : "P";
	}

	/** Admits the candidate to the course in a vacancy of its contingent. */
	private static void colocar(Session session, Connection connection, String codeLectivo, Long codeCandidato, Long codeRegCand, Long codeInstituic,
			Long codeCurso, Long edicaoId) throws SQLException, ALRATROException {
		Object[] candidato = primeira(connection, "select C.CD_SITUACAO, P.CD_ADMITIDO from CANDIDATOS C, PRIORIDADE P where C.CD_LECTIVO = P.CD_LECTIVO"
				+ " and C.CD_CANDIDATO = P.CD_CANDIDATO and C.CD_LECTIVO = ? and C.CD_CANDIDATO = ? and P.CD_INSTITUIC = ? and P.CD_CURSO = ?"
				+ (edicaoId == null ? "" : " and P.EDICAO_ID = ?"), juntar(new Object[] {codeLectivo, codeCandidato, codeInstituic, codeCurso}, edicao(edicaoId)));
		if (candidato == null)
			throw new ALRATROException("O candidato " + codeCandidato + " não se candidatou ao curso " + codeCurso);
		if (!CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO.equals(numero(candidato[0])) || "S".equals(texto(candidato[1])))
			throw new ALRATROException("O candidato " + codeCandidato + " não está apto para seriação");
		Long contingente = contingenteComVaga(connection, codeLectivo, codeCandidato, codeRegCand, codeInstituic, codeCurso, edicaoId);
		if (contingente == null)
			throw new ALRATROException("Não existem vagas disponíveis no curso " + codeCurso + " para o candidato " + codeCandidato);

		Long edicaoVaga = edicaoId;
		actualizar(connection, "update CONTIG_CURSO set NR_VAG_OCUP = nvl(NR_VAG_OCUP, 0) + 1 where CD_LECTIVO = ? and CD_CURSO = ? and CD_INSTITUIC = ?"
				+ " and CD_CONTIGENTE = ?" + (edicaoVaga == null ? "" : " and EDICAO_ID = ?"),
				juntar(new Object[] {codeLectivo, codeCurso, codeInstituic, contingente}, edicao(edicaoVaga)));
		actualizar(connection, "update PRIORIDADE set CD_ADMITIDO = 'S' where CD_LECTIVO = ? and CD_CANDIDATO = ? and CD_INSTITUIC = ? and CD_CURSO = ?"
				+ (edicaoId == null ? "" : " and EDICAO_ID = ?"), juntar(new Object[] {codeLectivo, codeCandidato, codeInstituic, codeCurso}, edicao(edicaoId)));
		actualizar(connection, "update CANDIDATOS set CD_SITUACAO = ?, CD_CONTIGENTE = ? where CD_LECTIVO = ? and CD_CANDIDATO = ?",
				CandidaturaConstantes.CANDIDATURA_COLOCADO, contingente, codeLectivo, codeCandidato);
		relerColocacao(session, codeLectivo, codeCandidato, codeInstituic, codeCurso, edicaoId, contingente);
	}

	/** Undoes the candidate's placement in the course and gives the vacancy back. */
	private static void reverterColocacao(Session session, Connection connection, String codeLectivo, Long codeCandidato, Long codeInstituic,
			Long codeCurso, Long edicaoId) throws SQLException, ALRATROException {
		Object[] candidato = primeira(connection, "select C.CD_SITUACAO, P.CD_ADMITIDO, C.CD_CONTIGENTE from CANDIDATOS C, PRIORIDADE P"
				+ " where C.CD_LECTIVO = P.CD_LECTIVO and C.CD_CANDIDATO = P.CD_CANDIDATO and C.CD_LECTIVO = ? and C.CD_CANDIDATO = ?"
				+ " and P.CD_INSTITUIC = ? and P.CD_CURSO = ?" + (edicaoId == null ? "" : " and P.EDICAO_ID = ?"),
				juntar(new Object[] {codeLectivo, codeCandidato, codeInstituic, codeCurso}, edicao(edicaoId)));
		if (candidato == null || !"S".equals(texto(candidato[1])) || !CandidaturaConstantes.CANDIDATURA_COLOCADO.equals(numero(candidato[0])))
			throw new ALRATROException("O candidato " + codeCandidato + " não está colocado no curso " + codeCurso);
		Long contingente = numero(candidato[2]);

		if (contingente != null)
			actualizar(connection, "update CONTIG_CURSO set NR_VAG_OCUP = greatest(nvl(NR_VAG_OCUP, 0) - 1, 0) where CD_LECTIVO = ? and CD_CURSO = ?"
					+ " and CD_INSTITUIC = ? and CD_CONTIGENTE = ?" + (edicaoId == null ? "" : " and EDICAO_ID = ?"),
					juntar(new Object[] {codeLectivo, codeCurso, codeInstituic, contingente}, edicao(edicaoId)));
		actualizar(connection, "update PRIORIDADE set CD_ADMITIDO = 'N' where CD_LECTIVO = ? and CD_CANDIDATO = ? and CD_INSTITUIC = ? and CD_CURSO = ?"
				+ (edicaoId == null ? "" : " and EDICAO_ID = ?"), juntar(new Object[] {codeLectivo, codeCandidato, codeInstituic, codeCurso}, edicao(edicaoId)));
		actualizar(connection, "update CANDIDATOS set CD_SITUACAO = ? where CD_LECTIVO = ? and CD_CANDIDATO = ?", CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO,
				codeLectivo, codeCandidato);
		relerColocacao(session, codeLectivo, codeCandidato, codeInstituic, codeCurso, edicaoId, contingente);
	}

	/**
	 * The contingent whose vacancy the candidate takes in the course: its own, else the first of the regime's
	 * contingents that count vacancies; null when that one has no vacancy left.
	 */
	private static Long contingenteComVaga(Connection connection, String codeLectivo, Long codeCandidato, Long codeRegCand, Long codeInstituic,
			Long codeCurso, Long edicaoId) throws SQLException {
		Object[] candidato = primeira(connection, "select CD_CONTIGENTE from CANDIDATOS where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo,
				codeCandidato);
		Long proprio = candidato == null ? null : numero(candidato[0]);
		String sql = "select CD_CONTIGENTE from CONTIG_CURSO where CD_LECTIVO = ? and CD_CURSO = ? and CD_INSTITUIC = ?"
				+ (edicaoId == null ? "" : " and EDICAO_ID = ?") + " and nvl(NR_VAGAS, 0) > nvl(NR_VAG_OCUP, 0)"
				+ (proprio != null ? " and CD_CONTIGENTE = ?"
						: " and CONTA_VAGA = 'S' and CD_CONTIGENTE in (select CD_CONTIGENTE from ASSOC_CTG_REG_CAND where CD_REG_CAND = ?)")
				+ " order by CD_CONTIGENTE";
		Object[] contingente = primeira(connection, sql,
				juntar(juntar(new Object[] {codeLectivo, codeCurso, codeInstituic}, edicao(edicaoId)), new Object[] {proprio != null ? proprio : codeRegCand}));
		return contingente == null ? null : numero(contingente[0]);
	}

	/** The candidates of the regime with a choice of the course (of the edition, when given). */
	private static String condicoesCurso(Long edicaoId) {
		return " where C.CD_LECTIVO = P.CD_LECTIVO and C.CD_CANDIDATO = P.CD_CANDIDATO and C.CD_LECTIVO = ? and C.CD_REG_CAND = ?"
				+ " and P.CD_INSTITUIC = ? and P.CD_CURSO = ?" + (edicaoId == null ? "" : " and P.EDICAO_ID = ?");
	}

	private static Object[] chaveCurso(String codeLectivo, Long codeRegCand, Long codeInstituic, Long codeCurso, Long edicaoId) {
		return juntar(new Object[] {codeLectivo, codeRegCand, codeInstituic, codeCurso}, edicao(edicaoId));
	}

	private static Object[] edicao(Long edicaoId) {
		return edicaoId == null ? new Object[0] : new Object[] {edicaoId};
	}

	/**
	 * The weighted grades of a method, from its rows (grade code, weight, entrance exam flag): a grade the candidate
	 * has counts with its weight; of the entrance exams only the best counts.
	 */
	private static List<Parcela> parcelas(List<Object[]> metodo, Map<Long, BigDecimal> notas) {
		List<Parcela> result = new ArrayList<Parcela>();
		Parcela melhorProva = null;
		for (Object[] linha : metodo) {
			Long codeNota = numero(linha[0]);
			BigDecimal nota = notas.get(codeNota);
			BigDecimal peso = decimal(linha[1]);
			if (nota == null || peso == null || peso.signum() <= 0)
				continue;
			if ("S".equals(texto(linha[2]))) {
				if (melhorProva == null || nota.compareTo(melhorProva.nota) > 0)
					melhorProva = new Parcela(codeNota, nota, peso);
			} else
				result.add(new Parcela(codeNota, nota, peso));
		}
		if (melhorProva != null)
			result.add(melhorProva);
		return result;
	}

	private static BigDecimal somaPesos(List<Parcela> parcelas) {
		BigDecimal soma = BigDecimal.ZERO;
		for (Parcela parcela : parcelas)
			soma = soma.add(parcela.peso);
		return soma;
	}

	/** The weighted average of the grades, to two decimals; null without grades. */
	private static BigDecimal media(List<Parcela> parcelas) {
		BigDecimal soma = somaPesos(parcelas);
		if (soma.signum() == 0)
			return null;
		BigDecimal total = BigDecimal.ZERO;
		for (Parcela parcela : parcelas)
			total = total.add(parcela.nota.multiply(parcela.peso));
		return total.divide(soma, 2, RoundingMode.HALF_UP);
	}

	/**
	 * Whether the course takes applications today in the regime (and in the year, institution and edition, when
	 * given): the database's MANU_CSS.CURSO_DISPONIVEL_CANDIDATURA.
	 */
	public static boolean cursoDisponivelParaCandidatura(Session session, final Long codeCurso, final Long codeRegCand, final String codeLectivo,
			final Long codeInstituic, final Long edicaoId) throws SQLException {
		return session.doReturningWork(connection -> {
			Object[] linha = primeira(connection, "select MANU_CSS.CURSO_DISPONIVEL_CANDIDATURA(?, ?, ?, ?, ?) from DUAL", codeCurso, codeRegCand, codeLectivo,
					codeInstituic, edicaoId);
			return linha != null && "S".equals(linha[0]);
		});
	}

	private static <T> T executar(Session session, Trabalho<T> trabalho) throws SQLException, ALRATROException {
		boolean propria = !session.getTransaction().isActive();
		if (propria)
			session.beginTransaction();
		try {
			session.flush();
			T result = session.doReturningWork(connection -> {
				try {
					return trabalho.executar(connection);
				} catch (ALRATROException e) {
					throw new SQLException(e.getMessage(), e);
				}
			});
			if (propria)
				session.getTransaction().commit();
			return result;
		} catch (RuntimeException e) {
			if (propria && session.getTransaction().isActive())
				session.getTransaction().rollback();
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof ALRATROException)
					throw (ALRATROException) t;
			throw e;
		}
	}

	private static void relerColocacao(Session session, String codeLectivo, Long codeCandidato, Long codeInstituic, Long codeCurso, Long edicaoId,
			Long contingente) {
		reler(session, Candidatos.class, new CandidatosId(codeLectivo, codeCandidato));
		reler(session, Prioridade.class, new PrioridadeId(codeLectivo, codeCandidato, codeCurso, codeInstituic, edicaoId));
		if (contingente != null)
			reler(session, ContigCurso.class, new ContigCursoId(codeLectivo, codeCurso, codeInstituic, contingente, edicaoId));
	}

	/** Reads again a row this procedure changed, when the session holds it. */
	private static void reler(Session session, Class<?> entityClass, Serializable id) {
		SessionImplementor implementor = (SessionImplementor) session;
		Object entity = implementor.getPersistenceContext()
				.getEntity(implementor.generateEntityKey(id, implementor.getFactory().getMetamodel().entityPersister(entityClass)));
		if (entity != null)
			session.refresh(entity);
	}

	private static List<Object[]> linhas(Connection connection, String sql, Object... parameters) throws SQLException {
		List<Object[]> result = new ArrayList<Object[]>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			try (ResultSet rows = statement.executeQuery()) {
				int columns = rows.getMetaData().getColumnCount();
				while (rows.next()) {
					Object[] row = new Object[columns];
					for (int c = 0; c < columns; c++)
						row[c] = rows.getObject(c + 1);
					result.add(row);
				}
			}
		}
		return result;
	}

	private static Object[] primeira(Connection connection, String sql, Object... parameters) throws SQLException {
		List<Object[]> rows = linhas(connection, sql, parameters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static int actualizar(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			return statement.executeUpdate();
		}
	}

	private static Object[] juntar(Object[] a, Object[] b) {
		Object[] result = new Object[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private static Long numero(Object value) {
		return value == null ? null : ((Number) value).longValue();
	}

	private static BigDecimal decimal(Object value) {
		return value == null ? null : new BigDecimal(value.toString());
	}

	/** The text of a value, without the blanks a CHAR column pads it with. */
	private static String texto(Object value) {
		return value == null ? "" : value.toString().trim();
	}

	/** The state of the candidate's fees for the course: "N" none, "D" one is still owed, "P" all paid. */
	public static String existemPagamentosCurso(Session session, final String codeLectivo, final Long codeCandidato, final Long codeCurso)
			throws SQLException, ALRATROException {
		return executar(session, connection -> estadoEmolumentos(connection, codeLectivo, codeCandidato, CandidaturaConstantes.TIPO_ID_ORIGEM_CURSO, codeCurso));
	}
}
