/* Stand-in for the ALRATRO database's PL/SQL package MANU_CSS (the database server is not available). */
package pt.bratevex.model.database;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Functions of the candidaturas schema: descriptions by code, a candidate's order and average, course availability.
 */
public final class ManuCss {

	private ManuCss() {}

	public static String devolveDsSituacao(Connection c, Long codeSituacao) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_SITUACAO from TBSITUACAO where CD_SITUACAO = ?", codeSituacao);
	}

	public static String devolveDsAcesso(Connection c, Long codeAcesso) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_ACESSO from TBACESSO where CD_ACESSO = ?", codeAcesso);
	}

	public static String devolveNmCursoCand(Connection c, Long codeCurso) throws SQLException {
		return DatabaseFunctions.text(c, "select NM_CURSO from CURSO_CAND where CD_CURSO = ?", codeCurso);
	}

	public static String devolveNmEdicaoCurso(Connection c, Long edicaoId) throws SQLException {
		return DatabaseFunctions.text(c, "select NOME from CURSO_CAND_EDICAO where ID = ?", edicaoId);
	}

	public static String devolveDsNota(Connection c, Long codeNota) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_NOTA from TBNOTAS where CD_NOTA = ?", codeNota);
	}

	public static String devolveDsTbregCand(Connection c, Long codeRegCand) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_REG_CAND from TBREG_CAND where CD_REG_CAND = ?", codeRegCand);
	}

	public static String devolveDsContigente(Connection c, Long codeContigente) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_CONTIGENTE from TBCONTIGENTE where CD_CONTIGENTE = ?", codeContigente);
	}

	/** The order (preference) of a course among the candidate's choices. */
	public static Long devolveOrdem(Connection c, String codeLectivo, Long codeCandidato, Long codeCurso, Long codeInstituic,
			Long edicaoId, String uci) throws SQLException {
		Object ordem = DatabaseFunctions.value(c, "select CD_ORDEM from PRIORIDADE where CD_LECTIVO = ? and CD_CANDIDATO = ?"
				+ " and CD_CURSO = ? and CD_INSTITUIC = ? and EDICAO_ID = nvl(cast(? as bigint), EDICAO_ID)", codeLectivo,
				codeCandidato, codeCurso, codeInstituic, edicaoId);
		return ordem == null ? null : ((Number) ordem).longValue();
	}

	/** The candidate's average: the one of the course of first preference. */
	public static BigDecimal devolveMedia(Connection c, String codeLectivo, Long codeCandidato) throws SQLException {
		Object media = DatabaseFunctions.value(c, "select NR_MEDIA from PRIORIDADE where CD_LECTIVO = ? and CD_CANDIDATO = ?"
				+ " and NR_MEDIA is not null order by CD_ORDEM", codeLectivo, codeCandidato);
		return media == null ? null : new BigDecimal(media.toString());
	}

	/** As {@link #devolveMedia(Connection, String, Long)}; with 'S', only once the seriation results are public. */
	public static BigDecimal devolveMedia(Connection c, String codeLectivo, Long codeCandidato, String soPublicada)
			throws SQLException {
		if ("S".equals(soPublicada) && !"S".equals(DatabaseFunctions.text(c,
				"select DISP_RES_SERIACAO from CANDIDATOS where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo, codeCandidato)))
			return null;
		return devolveMedia(c, codeLectivo, codeCandidato);
	}

	/** 'S' when the course is a free course (curso livre), else 'N'. */
	public static String devolveCursoECursoLivre(Connection c, Long codeCurso) throws SQLException {
		return "S".equals(DatabaseFunctions.text(c, "select CURSO_LIVRE from CURSO_CAND where CD_CURSO = ?", codeCurso)) ? "S" : "N";
	}

	/**
	 * 'S' when the course takes candidatures today in the regime, year and institution: an open period of the regime
	 * that names no course or this one (and no edition or this one).
	 */
	public static String cursoDisponivelCandidatura(Connection c, Long codeCurso, Long codeRegCand, String codeLectivo,
			Long codeInstituic, Long edicaoId) throws SQLException {
		Object count = DatabaseFunctions.value(c, "select count(*) from PERIODOS_CANDIDATURA where CD_REG_CAND = ?"
				+ " and CD_LECTIVO = nvl(cast(? as varchar), CD_LECTIVO)"
				+ " and CD_INSTITUICAO = nvl(cast(? as bigint), CD_INSTITUICAO)"
				+ " and nvl(CD_CURSO, ?) = ? and nvl(EDICAO_ID, nvl(cast(? as bigint), -1)) = nvl(cast(? as bigint), nvl(EDICAO_ID, -1))"
				+ " and trunc(sysdate) between trunc(DT_INICIO) and trunc(DT_FIM)", codeRegCand, codeLectivo, codeInstituic,
				codeCurso, codeCurso, edicaoId, edicaoId);
		return ((Number) count).longValue() > 0 ? "S" : "N";
	}

	public static String cursoDisponivelCandidatura(Connection c, Long codeCurso, Long codeRegCand, String codeLectivo,
			Long codeInstituic) throws SQLException {
		return cursoDisponivelCandidatura(c, codeCurso, codeRegCand, codeLectivo, codeInstituic, null);
	}
}
