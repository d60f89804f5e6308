package pt.bratevex.alratro.model.rules.css;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.entities.degree.rules.DeGreeCreditacaoUCAlunosConfiguration;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableArqbi;
import pt.bratevex.alratro.model.data.alratro.TableTiposId;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.css.CfgExpCand;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.DocCurso;
import pt.bratevex.alratro.model.data.css.GruposCand;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.TableTemas;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.JurisCursos;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.utils.common.DateUtils;

/**
 * Rules of the applications (CSS) module.
 */
public class CSSRules {

	private CSSRules() {}

	public static CSSRules getInstance(ISIGESInstance alratro) {
		return new CSSRules();
	}

	/** The teacher's jury rows for the course of the institution in the year (and regime, when given). */
	private Query<JurisCursos> getJurisCurso(String codeLectivo, String codeInstituic, String codeCurso, String codeRegCand,
			String codeDocente, boolean apenasActivos) throws DataSetException {
		Query<JurisCursos> query = ALRATROFactory.dataSet(JurisCursos.class).query()
				.equals(JurisCursos.FK().tableLectivo().CODELECTIVO(), codeLectivo)
				.equals(JurisCursos.FK().cursoInstituic().id().CODEINSTITUIC(), codeInstituic)
				.equals(JurisCursos.FK().cursoInstituic().id().CODECURSO(), codeCurso)
				.equals(JurisCursos.FK().funcionarios().CODEFUNCIONARIO(), codeDocente);
		if (StringUtils.isNotBlank(codeRegCand))
			query.equals(JurisCursos.FK().tableRegCand().CODEREGCAND(), codeRegCand);
		if (apenasActivos)
			query.equals(JurisCursos.FK().ACTIVO(), "S");
		return query;
	}

	/** The candidate's courses (PRIORIDADE rows) in the year. */
	private Query<Prioridade> getPrioridades(String codeLectivo, Long codeCandidato) throws DataSetException {
		return ALRATROFactory.dataSet(Prioridade.class).query().equals("id.codeLectivo", codeLectivo).equals("id.codeCandidato", codeCandidato);
	}

	/** Whether the teacher sits on the jury of the course in the year (of the regime, when given; active only, if asked). */
	public Boolean getEJuriCurso(String codeLectivo, String codeInstituic, String codeCurso, String codeRegCand, String codeDocente,
			boolean apenasActivos) throws DataSetException {
		return getJurisCurso(codeLectivo, codeInstituic, codeCurso, codeRegCand, codeDocente, apenasActivos).count() > 0;
	}

	/**
	 * Whether the user may change the data of the course's candidates: staff always; a teacher only on an active jury
	 * of the course in the year (of the regime, when given) that may change data (ALT_DADOS).
	 */
	public Boolean getPodeAlterarDadosCurso(String codeLectivo, String codeInstituic, String codeCurso, String codeRegCand,
			String codeDocente, Boolean isDocente, String codeCandidato) throws DataSetException {
		if (!Boolean.TRUE.equals(isDocente))
			return true;
		return getJurisCurso(codeLectivo, codeInstituic, codeCurso, codeRegCand, codeDocente, true).equals(JurisCursos.FK().ALTDADOS(), "S")
				.count() > 0;
	}

	/**
	 * The periods of the regime in the candidate's year that are open today, for the candidate's access phase (any
	 * phase when none is given, and periods of no phase always). A period of one course counts only when the
	 * candidate chose that course.
	 */
	public List<PeriodosCandidatura> getPeriodosCandidaturaActivo(String codeLectivo, Long codeCandidato, Long codeRegCand,
			Long codeAcesso) throws DataSetException {
		String today = DateUtils.dateToString(new Date());
		List<PeriodosCandidatura> result = new ArrayList<PeriodosCandidatura>();
		for (PeriodosCandidatura periodo : ALRATROFactory.dataSet(PeriodosCandidatura.class).query()
				.equals(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), codeLectivo).equals(PeriodosCandidatura.FK().tableRegCand().CODEREGCAND(), codeRegCand)
				.lesserOrEqualsThan("dateInicio", today).graterOrEqualsThan("dateFim", today).asList()) {
			if (codeAcesso != null && periodo.getTableAcesso() != null && !codeAcesso.equals(periodo.getTableAcesso().getCodeAcesso()))
				continue;
			if (periodo.getCursoCand() != null && getPrioridades(codeLectivo, codeCandidato).equals("id.codeCurso", periodo.getCursoCand().getCodeCurso()).count() == 0)
				continue;
			result.add(periodo);
		}
		return result;
	}

	/** Whether the candidate submitted the application: it is saved and has its courses. */
	public boolean isCandidatoTerminouSubmissaoCandidatura(Candidatos candidato) {
		return candidato != null && candidato.getId() != null && !candidato.getPrioridades().isEmpty();
	}

	/** Whether the application may still change: not saved yet, without a situation, or in an editable one. */
	public boolean isCandidaturaEditavel(Candidatos candidato) {
		return candidato == null || candidato.getId() == null || candidato.getTableSituacao() == null
				|| "S".equals(candidato.getTableSituacao().getEditavel());
	}

	/**
	 * Whether the application is concluded, the candidate admitted to a course as the export requires, and the export
	 * configuration opens the student portal after the export.
	 */
	public boolean isCandidaturaConcluidaEExportacaoCSEAtiva(Candidatos candidato) throws DataSetException {
		if (candidato == null || candidato.getId() == null)
			return false;
		return ALRATROFactory.dataSet(CfgExpCand.class).query().equals("dispNetpaAposExp", "S").count() > 0
				&& getPrioridades(candidato.getId().getCodeLectivo(), candidato.getId().getCodeCandidato()).equals("codeAdmitido", "S").count() > 0;
	}

	/** The candidate's documents. */
	public List<DocCand> getDocumentoCandidato(Long codeCandidato, String codeLectivo) throws ALRATROException {
		try {
			return ALRATROFactory.dataSet(DocCand.class).query().equals("id.codeLectivo", codeLectivo).equals("id.codeCandidato", codeCandidato)
					.asList();
		} catch (DataSetException e) {
			throw new ALRATROException(e);
		}
	}

	/** The candidate's rows of the document. */
	public List<DocCand> getDocumentoCandidato(Long codeCandidato, String codeLectivo, Long codeDocumento) throws ALRATROException {
		try {
			return ALRATROFactory.dataSet(DocCand.class).query().equals("id.codeLectivo", codeLectivo).equals("id.codeCandidato", codeCandidato)
					.equals("id.codeDocumento", codeDocumento).asList();
		} catch (DataSetException e) {
			throw new ALRATROException(e);
		}
	}

	/** The documents that the courses the candidate chose ask for in the candidate's year. */
	public List<DocCurso> getDocumentoCurso(Long codeCandidato, String codeLectivo) throws DataSetException {
		List<DocCurso> result = new ArrayList<DocCurso>();
		for (Prioridade prioridade : getPrioridades(codeLectivo, codeCandidato).asList())
			result.addAll(ALRATROFactory.dataSet(DocCurso.class).query().equals(DocCurso.FK().tableLectivo().CODELECTIVO(), codeLectivo)
					.equals("cursoInstituic.id.codeCurso", prioridade.getId().getCodeCurso())
					.equals("cursoInstituic.id.codeInstituic", prioridade.getId().getCodeInstituic()).asList());
		return result;
	}

	/** The candidate's pre-requisites. */
	public List<PreReqCand> getPreRequisitosCandidato(String codeLectivo, Long codeCandidato) throws ALRATROException {
		try {
			return ALRATROFactory.dataSet(PreReqCand.class).query().equals("candidatos.id.codeLectivo", codeLectivo)
					.equals("candidatos.id.codeCandidato", codeCandidato).asList();
		} catch (DataSetException e) {
			throw new ALRATROException(e);
		}
	}

	/**
	 * Saves a new candidate in the year: its person first when new (a person with ALRATRO profiles is already
	 * there), then the candidate with the next free code of the year and the next free unique id.
	 */
	public Candidatos persist(String codeLectivo, Candidatos candidato, boolean hasAlratroProfiles) throws DataSetException {
		Session session = ALRATROFactory.getSession(null);
		if (candidato.getIndividuo().getIdIndividuo() == null && !hasAlratroProfiles)
			candidato.setIndividuo(ALRATROFactory.dataSet(Individuo.class).insert(candidato.getIndividuo()));
		Long code = (Long) session.createQuery("select max(c.id.codeCandidato) from Candidatos c where c.id.codeLectivo = :lectivo")
				.setParameter("lectivo", codeLectivo).uniqueResult();
		Long id = (Long) session.createQuery("select max(c.idCandidato) from Candidatos c").uniqueResult();
		candidato.setId(new CandidatosId(codeLectivo, code == null ? 1L : code + 1));
		candidato.setIdCandidato(id == null ? 1L : id + 1);
		if (candidato.getDateCandidatura() == null)
			candidato.setDateCandidatura(new Date());
		return ALRATROFactory.dataSet(Candidatos.class).insert(candidato);
	}

	/**
	 * Whether the jury may open credit requests (creditação) for the candidates of the regime: the regimes whose
	 * candidates bring earlier studies (reingresso, mudança, transferência, titulares de cursos médios e superiores
	 * or de CET, maiores de 23 anos), while new requests are not barred.
	 */
	public Boolean podeCriarPedidoCreditacaoCandidato(String codeRegCand) throws ConfigurationException {
		if (StringUtils.isBlank(codeRegCand) || DeGreeCreditacaoUCAlunosConfiguration.getInstance().getImpedeNovosPedidosCreditacao())
			return false;
		CSSConfiguration configuration = CSSConfiguration.getInstance();
		for (Long regime : new Long[] {configuration.getRegimeReingresso(), configuration.getRegimeMudanca(), configuration.getRegimeTransferencia(),
				configuration.getRegimeTitularCursoMedSup(), configuration.getRegimeTitularCET(), configuration.getRegimeMaior23Anos()})
			if (regime != null && codeRegCand.trim().equals(regime.toString()))
				return true;
		return false;
	}

	/** Whether the candidate may file a complaint about the application: only once it was submitted (no longer editable). */
	public boolean canReclamar(Candidatos candidato) {
		return candidato != null && candidato.getId() != null && !isCandidaturaEditavel(candidato);
	}

	/**
	 * The candidate's pre-requisites; with a course, only those that the course asks for (through its active groups of
	 * pre-requisites).
	 */
	public List<PreReqCand> getPreRequisitosCandidatoByCurso(String codeLectivo, Long codeCandidato, Long codeCurso) throws ALRATROException {
		if (codeCurso == null)
			return getPreRequisitosCandidato(codeLectivo, codeCandidato);
		return ALRATROFactory.getSession(null).createQuery("from PreReqCand pr where pr.candidatos.id.codeLectivo = :lectivo"
				+ " and pr.candidatos.id.codeCandidato = :candidato and pr.tablePreRequisitos.codePreReq in (select a.id.codePreReq"
				+ " from AssocPreReqGrupo a, AssocGrupoCurso g where g.id.codeGrupo = a.id.codeGrupo and g.id.codeCurso = :curso and g.activo = 'S')",
				PreReqCand.class).setParameter("lectivo", codeLectivo).setParameter("candidato", codeCandidato).setParameter("curso", codeCurso).list();
	}

	/**
	 * The periods of the regime in the candidate's year whose formalization window (DT_INI_FORM to DT_FIM_FORM) holds
	 * today, for the candidate's access phase (periods of no phase always).
	 */
	public List<PeriodosCandidatura> getPeriodosCandidaturaFormalizarCandidatura(String codeLectivo, Long codeCandidato, Long codeRegCand,
			Long codeAcesso) throws DataSetException {
		List<PeriodosCandidatura> result = new ArrayList<PeriodosCandidatura>();
		for (PeriodosCandidatura periodo : ALRATROFactory.dataSet(PeriodosCandidatura.class).query()
				.equals(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), codeLectivo).equals(PeriodosCandidatura.FK().tableRegCand().CODEREGCAND(), codeRegCand)
				.addFilter(new Filter(FilterType.SQL, "TRUNC(SYSDATE) BETWEEN {alias}.DT_INI_FORM AND {alias}.DT_FIM_FORM")).asList())
			if (codeAcesso == null || periodo.getTableAcesso() == null || codeAcesso.equals(periodo.getTableAcesso().getCodeAcesso()))
				result.add(periodo);
		return result;
	}

	/**
	 * Exports the candidate to the academic module: a candidate admitted to a course becomes a student of the course
	 * (ALUNOS, with the next free number of the course) linked to it (CAND_ALUNOS), and takes the situation CONFIG_CSS
	 * gives after the export, where it gives one. Runs in the session's transaction. Fails, saying why, for a candidate
	 * that doesn't exist, was already exported or was not admitted to a course.
	 */
	public RuleResult<String> exportarCandidatura(Session session, Long codeCandidato, String codeLectivo) {
		try {
			RuleResult<String> result = session.doReturningWork(connection -> {
				Object[] candidato = linha(connection, "select ID_INDIVIDUO from CANDIDATOS where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo,
						codeCandidato);
				if (candidato == null)
					return new RuleResult<String>(false, "O candidato " + codeCandidato + " não existe. ");
				Object[] aluno = linha(connection, "select CD_ALUNO from CAND_ALUNOS where CD_LECTIVO = ? and CD_CANDIDATO = ?", codeLectivo, codeCandidato);
				if (aluno != null)
					return new RuleResult<String>(false, "O candidato já foi exportado (aluno " + aluno[0] + "). ");
				Object[] curso = linha(connection, "select CD_CURSO from PRIORIDADE where CD_LECTIVO = ? and CD_CANDIDATO = ? and CD_ADMITIDO = 'S'"
						+ " and nvl(UCI, 'N') = 'N' order by CD_ORDEM", codeLectivo, codeCandidato);
				if (curso == null)
					return new RuleResult<String>(false, "O candidato não foi colocado em nenhum curso. ");
				Object numero = linha(connection, "select nvl(max(CD_ALUNO), 0) + 1 from ALUNOS where CD_CURSO = ?", curso[0])[0];
				executar(connection, "insert into ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) values (?, ?, ?)", curso[0], numero, candidato[0]);
				executar(connection, "insert into CAND_ALUNOS (CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_ALUNO) values (?, ?, ?, ?)", codeLectivo,
						codeCandidato, curso[0], numero);
				Object[] situacao = linha(connection, "select SIT_ATRIB_APOS_CAND_EXP from CONFIG_CSS where SIT_ATRIB_APOS_CAND_EXP is not null order by ID");
				if (situacao != null)
					executar(connection, "update CANDIDATOS set CD_SITUACAO = ? where CD_LECTIVO = ? and CD_CANDIDATO = ?", situacao[0], codeLectivo,
							codeCandidato);
				return new RuleResult<String>(true, "O candidato foi exportado como aluno " + numero + " do curso " + curso[0] + ".");
			});
			if (result.isSuccess()) {
				Candidatos candidato = session.get(Candidatos.class, new CandidatosId(codeLectivo, codeCandidato));
				if (candidato != null)
					session.refresh(candidato);
			}
			return result;
		} catch (RuntimeException e) {
			return new RuleResult<String>(false, null, e);
		}
	}

	private static Object[] linha(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			try (ResultSet rows = statement.executeQuery()) {
				if (!rows.next())
					return null;
				Object[] row = new Object[rows.getMetaData().getColumnCount()];
				for (int c = 0; c < row.length; c++)
					row[c] = rows.getObject(c + 1);
				return row;
			}
		}
	}

	private static void executar(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			statement.executeUpdate();
		}
	}

	/**
	 * Creates the candidate of a person in the school year, in the regime (when given), in the situation of an
	 * application being filled in: the person given, or a new one with the personal data given. Its code is the one
	 * given, else the next free one of the year. Answers the candidate's id (ID_CANDIDATO); on failure the result has
	 * the exception and no id.
	 */
	public RuleResult<Long> inserirCandidato(Long idIndividuo, String codeLectivo, Long codeCandidato, String nome, Date dataNascimento,
			Character sexo, Long codeTipoId, String identificacao, Date dataEmissaoId, Date dataValidadeId, Long codeNacionalidade,
			String freqCursosLivres, String nif, Long codePaisFiscal, Long codeArquivoId, String digitoControlo, Long codeRegCand,
			String recandidatura) {
		try {
			Session session = ALRATROFactory.getSession(null);
			Individuo individuo;
			if (idIndividuo != null) {
				individuo = session.get(Individuo.class, idIndividuo);
				if (individuo == null)
					throw new ALRATROException("O individuo " + idIndividuo + " nao existe");
			} else {
				individuo = new Individuo();
				individuo.setNome(nome);
				individuo.setNameCompleto(nome);
				individuo.setDateNascimento(dataNascimento);
				individuo.setSexo(sexo);
				individuo.setTableTiposIdByCdTipoId(codeTipoId == null ? null : session.load(TableTiposId.class, codeTipoId));
				individuo.setIdentificacao(identificacao);
				individuo.setDateEmisId(dataEmissaoId);
				individuo.setDateValdId(dataValidadeId);
				individuo.setTableNacionaByCdNacionaProxyFromId(codeNacionalidade);
				individuo.setNumberContribuinte(nif);
				individuo.setTableNacionaByCdPaisFiscalProxyFromId(codePaisFiscal);
				individuo.setTableArqbi(codeArquivoId == null ? null : session.load(TableArqbi.class, codeArquivoId));
				individuo.setDigConfCc(digitoControlo);
			}
			Candidatos candidato = new Candidatos();
			candidato.setIndividuo(individuo);
			candidato.setTableSituacaoProxyFromId(CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO);
			if (codeRegCand != null)
				candidato.setTableRegCandInstanceFromId(codeRegCand);
			candidato.setFreqCursosLivres(freqCursosLivres);
			candidato.setRecandidatura(recandidatura);
			if (codeCandidato == null)
				candidato = persist(codeLectivo, candidato, idIndividuo != null);
			else {
				if (individuo.getIdIndividuo() == null)
					candidato.setIndividuo(ALRATROFactory.dataSet(Individuo.class).insert(individuo));
				Long id = (Long) session.createQuery("select max(c.idCandidato) from Candidatos c").uniqueResult();
				candidato.setId(new CandidatosId(codeLectivo, codeCandidato));
				candidato.setIdCandidato(id == null ? 1L : id + 1);
				candidato.setDateCandidatura(new Date());
				candidato = ALRATROFactory.dataSet(Candidatos.class).insert(candidato);
			}
			return new RuleResult<Long>(true, candidato.getIdCandidato());
		} catch (ALRATROException | DataSetException | RuntimeException e) {
			return new RuleResult<Long>(false, null, e);
		}
	}

	/**
	 * The themes of the courses the candidate chose (ASSOC_TEMAS_CURSO), by description. With a pre-requisite, only the
	 * themes of the chosen courses that ask for it: a group of the course (of the regime, when given) holds it.
	 */
	public List<TableTemas> getTemasByCursosEscolhidos(String codeLectivo, Long codeCandidato, Long codePreReq, Long codeRegCand) {
		String hql = "select distinct t from TableTemas t, AssocTemasCurso a, Prioridade p where a.id.codeTema = t.codeTema"
				+ " and a.id.codeCurso = p.id.codeCurso and p.id.codeLectivo = :lectivo and p.id.codeCandidato = :candidato";
		if (codePreReq != null)
			hql += " and exists (select 1 from AssocGrupoCurso gc, AssocPreReqGrupo pg where gc.id.codeCurso = p.id.codeCurso"
					+ " and (gc.activo is null or gc.activo <> 'N') and pg.id.codeGrupo = gc.id.codeGrupo and pg.id.codePreReq = :preReq"
					+ (codeRegCand == null ? "" : " and exists (select 1 from AssocGrupoRegCand gr where gr.id.codeGrupo = gc.id.codeGrupo"
							+ " and gr.id.codeRegCand = :regime)") + ")";
		org.hibernate.query.Query<TableTemas> query = ALRATROFactory.getSession(null).createQuery(hql + " order by t.descTema", TableTemas.class)
				.setParameter("lectivo", codeLectivo).setParameter("candidato", codeCandidato);
		if (codePreReq != null) {
			query.setParameter("preReq", codePreReq);
			if (codeRegCand != null)
				query.setParameter("regime", codeRegCand);
		}
		return query.list();
	}

	/** The candidate's row of the pre-requisite group (none: null). */
	public GruposCand getByCandidatoAndGrupo(String codeLectivo, Long codeCandidato, Long codeGrupo) throws DataSetException {
		return ALRATROFactory.dataSet(GruposCand.class).query().equals("candidatos.id.codeLectivo", codeLectivo)
				.equals("candidatos.id.codeCandidato", codeCandidato).equals("tableGrupoPr.codeGrupoPr", codeGrupo).singleValue();
	}

	/**
	 * The lowest minimum grade (CURSO_CAND.NR_INDICE) of the courses the candidate chose that have the pre-requisite
	 * group; null when none of them has one.
	 */
	public String getByPrioridadesAndGrupo(String codeLectivo, Long codeCandidato, Long codeGrupo) {
		java.math.BigDecimal minima = ALRATROFactory.getSession(null).createQuery("select min(p.cursoInstituic.cursoCand.numberIndice)"
				+ " from Prioridade p, AssocGrupoCurso gc where p.id.codeLectivo = :lectivo and p.id.codeCandidato = :candidato"
				+ " and gc.id.codeCurso = p.id.codeCurso and gc.id.codeGrupo = :grupo", java.math.BigDecimal.class).setParameter("lectivo", codeLectivo)
				.setParameter("candidato", codeCandidato).setParameter("grupo", codeGrupo).uniqueResult();
		return minima == null ? null : minima.stripTrailingZeros().toPlainString();
	}
}
