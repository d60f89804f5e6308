package pt.bratevex.alratro.model.rules;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import pt.bratevex.alratro.ALRATROException;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

/**
 * Rules of the academic (CSE) module.
 */
public class CSERules {

	private final ISIGESInstance alratro;

	private CSERules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CSERules getInstance(ISIGESInstance alratro) {
		return new CSERules(alratro);
	}

	/**
	 * The current school year: of the years in TBLECTIVO (codes "yyyyYY", starting year first), the latest that has
	 * begun by today (a school year begins in September); null when there is none.
	 */
	public RuleResult<TableLectivo> getAnoLectivoActual() throws DataSetException {
		Calendar today = Calendar.getInstance();
		int start = today.get(Calendar.YEAR) - (today.get(Calendar.MONTH) < Calendar.SEPTEMBER ? 1 : 0);
		String current = String.format("%04d%02d", start, (start + 1) % 100);
		TableLectivo lectivo = alratro.getCSE().getTableLectivoDataSet().query()
				.addFilter(new Filter("codeLectivo", FilterType.LESSER_OR_EQUALS_THAN, current)).sortBy("codeLectivo", SortMode.DESCENDING)
				.singleValue();
		return new RuleResult<TableLectivo>(lectivo != null, lectivo);
	}

	/**
	 * Inscribes the student in a UC of its study plan in the school year and period (duração): the UC itself, or for an
	 * option the chosen UC (codeDiscipOpcao) of the group of options (codeGrupo) that stands in the plan as codeDiscip.
	 * The UC must be in the plan of the course, plan and branch (or the plan's common branch 0), the option in its
	 * group, and not be inscribed already; the inscription gets the next register id. Fails, saying why, otherwise.
	 * The remaining options of the academic module's inscription (class, rule checks, special inscriptions) are not
	 * applied here. A database error fails the rule group.
	 */
	public RuleResult<Boolean> inserirInscricao(String codeLectivo, String codeDuracao, Long codeCurso, Long codeAluno, Long codeDiscip,
			Long codeGrupo, Long codeDiscipOpcao, Long codeTurma, Long codeCursoPlano, Long codePlano, Long codeRamo, boolean validarPrecedencias,
			boolean validarCreditos, String inscricaoEspecial, boolean commit, String observacoes) throws MissingContextException, RuleGroupException {
		if (alratro == null)
			throw new MissingContextException("As regras do CSE precisam da instância do ALRATRO");
		Long inscrita = codeGrupo != null ? codeDiscipOpcao : codeDiscip;
		try {
			String erro = alratro.getSession().doReturningWork(connection -> {
				if (!existe(connection, "select 1 from ALUNOS where CD_CURSO = ? and CD_ALUNO = ?", codeCurso, codeAluno))
					return "O aluno " + codeAluno + " do curso " + codeCurso + " não existe";
				if (!existe(connection, "select 1 from PLANDISC where CD_CURSO = ? and CD_PLANO = ? and CD_RAMO in (?, 0) and CD_DISCIP = ?", codeCursoPlano,
						codePlano, codeRamo, codeDiscip))
					return "A unidade curricular " + codeDiscip + " não pertence ao plano do aluno";
				if (codeGrupo != null && !existe(connection, "select 1 from DISOPCAO where CD_GRUPO = ? and CD_DISCIP = ?", codeGrupo, codeDiscipOpcao))
					return "A unidade curricular " + codeDiscipOpcao + " não é opção do grupo " + codeGrupo;
				if (existe(connection, "select 1 from INSCRI where CD_LECTIVO = ? and CD_CURSO = ? and CD_ALUNO = ? and CD_DISCIP = ? and CD_DURACAO = ?",
						codeLectivo, codeCurso, codeAluno, inscrita, codeDuracao))
					return "A unidade curricular " + inscrita + " já está inscrita";
				try (PreparedStatement insert = connection.prepareStatement("insert into INSCRI (CD_LECTIVO, CD_CURSO, CD_ALUNO, CD_DISCIP, CD_DURACAO,"
						+ " REGISTER_ID) select ?, ?, ?, ?, ?, nvl(max(REGISTER_ID), 0) + 1 from INSCRI")) {
					Object[] values = {codeLectivo, codeCurso, codeAluno, inscrita, codeDuracao};
					for (int v = 0; v < values.length; v++)
						insert.setObject(v + 1, values[v]);
					insert.executeUpdate();
				}
				return null;
			});
			return erro == null ? new RuleResult<Boolean>(true, true) : new RuleResult<Boolean>(false, false, new ALRATROException(erro));
		} catch (RuntimeException e) {
			throw new RuleGroupException("Não foi possível inscrever a unidade curricular " + inscrita, e);
		}
	}

	/**
	 * The active degrees (TBGRAUS_CURSO) of the degree types given (e.g. "L", "M"), by code. A database error fails the
	 * rule group.
	 */
	public List<TableGrausCurso> getGrausCursos(List<String> tiposGrau) throws MissingContextException, RuleGroupException {
		if (alratro == null)
			throw new MissingContextException("As regras do CSE precisam da instância do ALRATRO");
		try {
			return alratro.getCSE().getTableGrausCursoDataSet().query().in("tipoGrau", tiposGrau).equals("codeActivo", "S")
					.sortBy("codeGrau").asList();
		} catch (DataSetException e) {
			throw new RuleGroupException("Não foi possível ler os graus de curso " + tiposGrau, e);
		}
	}

	private static boolean existe(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			try (ResultSet rows = statement.executeQuery()) {
				return rows.next();
			}
		}
	}
}
