/*
 * Decides which editing actions on a candidate and its course choices the current user may take,
 * and applies situation and observation changes to those records. Each getPode method first checks
 * the candidate's situation row from the shared instance's situation data set, its editable flag
 * and the podeAlterarDados flag. If that passes, it applies the same configured access code, which
 * can restrict the action to jury or non-jury users. The mudar methods load one record by its key
 * fields, change it and update it inside a transaction that they open only when none is already
 * active. getInstance must be called before any other method, because the static instance field it
 * sets is used by all of them.
 */
package pt.bratevex.alratro.entities.css.bo;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.alratro.config.CSSConfigurationAcessos;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.ClassMediaCurso;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.TableClassMedia;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Holds no per-call state. Every method reads the static instance field and the configuration
 * singletons.
 */
public class CSSBOCommonActions {
	
	/**
	 * Shared instance returned by getInstance, null until its first call.
	 */
	private static CSSBOCommonActions commonActions 	= null;
	/**
	 * Data access root used by every method. It is only set by the first getInstance call, so the
	 * methods below need that call to have happened.
	 */
	private static ISIGESInstance alratro;

	/**
	 * Lazily created shared instance. Only the alratroInstance from the first call is kept; later
	 * arguments are ignored.
	 */
	public static CSSBOCommonActions getInstance(ISIGESInstance alratroInstance) {
		if (commonActions == null) {
			commonActions = new CSSBOCommonActions();
			alratro =  alratroInstance;
		}
		return commonActions;
	}

	/**
	 * Returns the description of the configured situation to restore, or null when no such
	 * situation is configured.
	 */
	public String getDescSituacaoARepor() throws ConfigurationException {

		if (CSSConfiguration.getInstance().getSituacaoARepor() == null) {
			return null;
		}
		
		// The configured code is used as the key into the situation data set, and the row's
		// description is returned.
		return ((TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(CSSConfiguration.getInstance().getSituacaoARepor())).getDescSituacao();
	
	}
	
	/**
	 * Same lookup as getDescSituacaoARepor, but for the configured situation that closes the
	 * evaluation.
	 */
	public String getDescSituacaoFechoAvaliacao() throws ConfigurationException {
		
		if (CSSConfiguration.getInstance().getSituacaoFecharAvaliacao() == null) {
			return null;
		}
		
		return ((TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(CSSConfiguration.getInstance().getSituacaoFecharAvaliacao())).getDescSituacao();
	
	}

	/**
	 * True only when the average is already calculated, the situation is editable, data may be
	 * changed, the access code allows it, and rows exist in the matching classification table. Any
	 * exception is printed and the current value of result is returned.
	 */
	public Boolean getPodeCalcularMetodoAlternativo(String codeSituacao, Boolean temMediaCalculada, Boolean podeAlterarDados, Boolean eJuri, Boolean mediaPorCursos, Long curso, Long instituicao) {
		
		Boolean result = false;
		try {
			TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
			// The Boolean arguments are unboxed here, so a null flag throws and lands in the outer
			// catch.
			result = temMediaCalculada && situacao.getEditavel().equals("S") && podeAlterarDados;
			//Acessos
			if (result) {
				try {
					// Access codes, used the same way in every getPode method: "T" keeps the
					// result, "I" denies everyone, "J" denies non-jury users and "F" denies jury
					// users. Any other value, including null, keeps the result. For example, "J"
					// with eJuri false gives false.
					String acesso = CSSConfigurationAcessos.getInstance().getAcessoCalculoMetodoAlternativo();
					if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
						result = false;
				} catch (ConfigurationException e) {
					result = false;
					e.printStackTrace();
				}				
			}
			//Check second method
			if (result) {
				// With averages by course, rows must exist for this exact course and institution
				// pair. Otherwise any row in the general classification table is enough.
				if (mediaPorCursos) {
					Query<ClassMediaCurso> query = alratro.getCSS().getClassMediaCursoDataSet().query();
					query.addFilter(new Filter(ClassMediaCurso.FK().cursoInstituic().id().CODECURSO(), FilterType.EQUALS, curso.toString()));
					query.addFilter(new Filter(ClassMediaCurso.FK().cursoInstituic().id().CODEINSTITUIC(), FilterType.EQUALS, instituicao.toString()));
					
					result = query.asList().size() > 0;
				} else {
					Query<TableClassMedia> query = alratro.getCSS().getTableClassMediaDataSet().query();
					
					result = query.asList().size() > 0;
				}
			}
		} catch (Exception e) {
			// The catch covers lookups, the casts and unboxing of null flags.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Excluding a course is only possible when situation priority is enabled ("S"), and only while
	 * the course situation is blank or "1". Only a DataSetException is caught. Other exceptions
	 * reach the caller.
	 */
	public Boolean getPodeExcluirCursoProcessoSeriacao(String codeSituacao, String codeSituacaoCurso, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		try {
			if ("S".equals(ALRATROConfigs.getConfigCSS().getAtivarSitPrioridade())) {
				TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
				// The check against "4,5,6" is a substring test on that literal, so codes "4", "5"
				// and "6" are rejected, and so are other substrings of it.
				if (situacao.getEditavel().equals("S") && !"4,5,6".contains(codeSituacao) &&
						(StringUtils.isBlank(codeSituacaoCurso) || "1".equals(codeSituacaoCurso))) {
					result = podeAlterarDados;
				}
			}
		} catch (DataSetException e) {
			e.printStackTrace();
		}
		//Acessos
		if (result) {
			try {
				String acesso = CSSConfigurationAcessos.getInstance().getAcessoExcluirCursoProcessoSeriacao();
				if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
					result = false;
			} catch (ConfigurationException e) {
				// A configuration failure denies the action instead of letting it through.
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Unlike the course variant, this method does not depend on the priority setting and has no
	 * try block, so lookup failures propagate. It allows the action unless the course situation is
	 * "3".
	 */
	public Boolean getPodeExcluirUCIProcessoSeriacao(String codeSituacao, String codeSituacaoCurso, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
		if (situacao.getEditavel().equals("S") && 
				!"4,5,6".contains(codeSituacao)
				&& !"3".equals(codeSituacaoCurso)) {
			// When the course situation is blank, the result is true without looking at
			// podeAlterarDados. Only a non-blank course situation requires that flag.
			if (StringUtils.isNotBlank(codeSituacaoCurso)) {
				result = podeAlterarDados; 
			} else {
				result = true;
			}
		}
		//Acessos
		if (result) {
			try {
				String acesso = CSSConfigurationAcessos.getInstance().getAcessoExcluirUCIProcessoSeriacao();
				if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
					result = false;
			} catch (ConfigurationException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Refused when the candidate is already in the configured closing situation. If no closing
	 * situation is configured, the access block denies the action.
	 */
	public Boolean getPodeFecharAvaliacao(String codeSituacao, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		try {
			String fechar = CSSConfiguration.getInstance().getSituacaoFecharAvaliacao();	
			Boolean sitFechar = false;
			if (fechar != null) {
				// The comparison is only done when a closing code exists. With none configured,
				// sitFechar stays false.
				sitFechar = fechar.equals(codeSituacao);
			}
			TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
			result = !sitFechar && situacao.getEditavel().equals("S") && podeAlterarDados;
			//Acessos
			if (result) {
				try {
					if (CSSConfiguration.getInstance().getSituacaoFecharAvaliacao() != null) {
						String acesso = CSSConfigurationAcessos.getInstance().getAcessoFechoAvaliacaoCandidato();
						
						if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
							result = false;
					} else {
						result = false;
					}
				} catch (ConfigurationException e) {
					result = false;
					e.printStackTrace();
				}			
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This is the mirror of getPodeExcluirCursoProcessoSeriacao. The course situation must be
	 * non-blank and different from "1", so for any given course situation at most one of include
	 * and exclude passes the situation test.
	 */
	public Boolean getPodeIncluirCursoProcessoSeriacao(String codeSituacao, String codeSituacaoCurso, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		try {
			if ("S".equals(ALRATROConfigs.getConfigCSS().getAtivarSitPrioridade())) {
				TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
				if (situacao.getEditavel().equals("S") && 
						!"4,5,6".contains(codeSituacao)
						&& StringUtils.isNotBlank(codeSituacaoCurso)
						&& !"1".equals(codeSituacaoCurso)) {
					result = podeAlterarDados; 
				}
			}
		} catch (DataSetException e) {
			e.printStackTrace();
		}
		//Acessos
		if (result) {
			try {
				String acesso = CSSConfigurationAcessos.getInstance().getAcessoIncluirCursoProcessoSeriacao();
				if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
					result = false;
			} catch (ConfigurationException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same situation rule as including a course, but with no priority-setting gate and no catch,
	 * so lookup exceptions propagate.
	 */
	public Boolean getPodeIncluirUCIProcessoSeriacao(String codeSituacao, String codeSituacaoCurso, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
		if (situacao.getEditavel().equals("S") && 
				!"4,5,6".contains(codeSituacao) && StringUtils.isNotBlank(codeSituacaoCurso) &&
				!"1".equals(codeSituacaoCurso)) {
			result = podeAlterarDados; 
		}
		//Acessos
		if (result) {
			try {
				String acesso = CSSConfigurationAcessos.getInstance().getAcessoIncluirUCIProcessoSeriacao();
				if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
					result = false;
			} catch (ConfigurationException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A candidate already in situation "1" cannot be marked again. The rest follows the common
	 * editable, 4/5/6 and access checks.
	 */
	public Boolean getPodeMarcarCandidatoComoAptoParaSeriacao(String codeSituacao, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		if (!"1".equals(codeSituacao)) {
			TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
			if (situacao.getEditavel().equals("S") && 
					!"4,5,6".contains(codeSituacao)) {
				result = podeAlterarDados; 
			}
		}
		//Acessos
		if (result) {
			try {
				String acesso = CSSConfigurationAcessos.getInstance().getAcessoMarcarCandidatoAptoParaSeriacao();
				if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
					result = false;
			} catch (ConfigurationException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Mirror of the apt check: a candidate already in situation "3" is refused.
	 */
	public Boolean getPodeMarcarCandidatoComoNaoAptoParaSeriacao(String codeSituacao, Boolean podeAlterarDados, Boolean eJuri) {
		
		Boolean result = false;
		if (!"3".equals(codeSituacao)) {
			TableSituacao situacao = (TableSituacao) alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
			if (situacao.getEditavel().equals("S") && 
					!"4,5,6".contains(codeSituacao)) {
				result = podeAlterarDados; 
			}
		}
		//Acesso
		if (result) {
			try {
				String acesso = CSSConfigurationAcessos.getInstance().getAcessoMarcarCandidatoNaoAptoParaSeriacao();
				if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
					result = false;
			} catch (ConfigurationException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Restoring is possible only from situation "1", from situation "3", or from the configured
	 * closing situation. It also requires a configured situation to restore to; without one, the
	 * access block returns false.
	 */
	public Boolean getPodeReporSituacao(String codeSituacao, Boolean podeAlterarDados, Boolean eJuri) {

		Boolean result = false;
		try {
			String fechar = CSSConfiguration.getInstance().getSituacaoFecharAvaliacao();
			Boolean sitFechar = false;
			if (fechar != null) {
				sitFechar = fechar.equals(codeSituacao);
			}
			// For example, with the closing code "7" and codeSituacao "7", the candidate qualifies
			// here when podeAlterarDados is true.
			if ("1".equals(codeSituacao) || "3".equals(codeSituacao) || sitFechar) {
				result = podeAlterarDados; 
			}
			//Acessos
			if (result) {
				try {
					if (CSSConfiguration.getInstance().getSituacaoARepor() != null) {
						String acesso = CSSConfigurationAcessos.getInstance().getAcessoReporSituacao();
						if (!"T".equals(acesso) && ("I".equals(acesso) || ("J".equals(acesso) && !eJuri) || ("F".equals(acesso) && eJuri)))
							result = false;
					} else
						result = false;
				} catch (ConfigurationException e) {
					result = false;
					e.printStackTrace();
				}
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		return result;
	}


	// verifica se o candidato pertence ao curso e instituição seleccionados e acessíveis ao utilizador
	public boolean getCandidatoPertenceAoCursoAutorizado(IDIFContext context, DocenteUser docente, String filtroanolectivo, Long filtroinstituicao,
			Long filtrocurso, String cLetivo, String cCandidato) {
		try {
			// A missing filter, a logged-out session, or a year different from the candidate's
			// year all give false before any query runs.
			if (!context.getSession().isLogged() || filtroanolectivo == null || filtrocurso == null || filtroinstituicao == null
					|| !filtroanolectivo.equals(cLetivo)) {
				return false;
			}
			// Group membership is tested as a substring of the group list's string form, not as an
			// exact entry match.
			String grupos = context.getSession().getUser().getGroupIDs().toString();
			if (!grupos.contains("docentes") && !grupos.contains("funcionarios")) {
				return false;
			}
			// Users in the "docentes" group whose preferences mark them as teaching staff must
			// also be on the jury for the filtered course. Users who only belong to "funcionarios"
			// skip this check.
			if (grupos.contains("docentes") && NetpaUserPreferences.getUserPreferences(context).isDocente()
					&& !CSSRules.getInstance(alratro).getEJuriCurso(filtroanolectivo, filtroinstituicao.toString(), filtrocurso.toString(), "",
							docente.getDocente().getCodeFuncionario().toString(), true)) {
				return false;
			}
			// Membership means at least one priority row exists for this year, candidate,
			// institution and course. Any exception along the way gives false.
			return alratro.getCSS().getPrioridadeDataSet().query()
					.addFilter(new Filter(Prioridade.FK().id().CODELECTIVO(), FilterType.EQUALS, cLetivo))
					.addFilter(new Filter(Prioridade.FK().id().CODECANDIDATO(), FilterType.EQUALS, cCandidato))
					.addFilter(new Filter(Prioridade.FK().id().CODEINSTITUIC(), FilterType.EQUALS, filtroinstituicao.toString()))
					.addFilter(new Filter(Prioridade.FK().id().CODECURSO(), FilterType.EQUALS, filtrocurso.toString())).count() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds text to, or clears, the observations of the one priority row found by the five key
	 * fields. Entries are joined with "|".
	 */
	public void mudarObservacoesCurso(String anoLetivo, String codeCandidato, String codeInstituicao, String codeCurso, String edicaoid, String observacoes, Boolean limparObservacoes) throws DataSetException {
		
		// singleValue expects at most one match for the full key, including the edition id.
		Prioridade curso = alratro.getCSS().getPrioridadeDataSet().query()
				.addFilter(new Filter(Prioridade.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLetivo))
				.addFilter(new Filter(Prioridade.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato))
				.addFilter(new Filter(Prioridade.FK().id().CODEINSTITUIC(), FilterType.EQUALS, codeInstituicao))
				.addFilter(new Filter(Prioridade.FK().id().CODECURSO(), FilterType.EQUALS, codeCurso))
				.addFilter(new Filter(Prioridade.FK().id().EDICAOID(), FilterType.EQUALS, edicaoid))
				.singleValue();
		
		Session session = alratro.getCSS().getPrioridadeDataSet().getSession();
		// If the caller already has a transaction open, this method neither commits nor rolls
		// back, so the caller decides the outcome.
		boolean isActive = session.getTransaction().isActive();
		if (!isActive)
			session.beginTransaction();
		try {
			String obs = null;
			// When limparObservacoes is true, obs stays null and the observations are cleared. For
			// example, existing "a" plus observacoes "b" becomes "a|b", while blank existing text
			// becomes just "b".
			if (!limparObservacoes) {
				obs = curso.getObservacoes();
				if (StringUtils.isNotBlank(obs)){
					obs += "|" + observacoes;
				} else {
					obs = observacoes;
				}
				
			}
			curso.setObservacoes(obs);
			curso = alratro.getCSS().getPrioridadeDataSet().update(curso);
			if (!isActive){
				session.getTransaction().commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (!isActive)
				session.getTransaction().rollback();
			// The rollback happens before the rethrow, so a transaction this method opened never
			// stays open after a failure.
			relancarExcecao(e);
		}
		
	
	}

	/**
	 * Sets the candidate's situation and resets its seriation order to 0, so any earlier ranking
	 * position is dropped whenever the situation changes.
	 */
	public void mudarSituacaoCandidato(String anoLetivo, String codeCandidato, String codeSituacao) throws DataSetException {
		
		// The candidate is identified by year and candidate code only.
		Candidatos candidato = alratro.getCSS().getCandidatosDataSet().query()
				.addFilter(new Filter(Candidatos.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLetivo))
				.addFilter(new Filter(Candidatos.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato))
				.singleValue();
		
		Session session = alratro.getCSS().getCandidatosDataSet().getSession();
		boolean isActive = session.getTransaction().isActive();
		if (!isActive)
			session.beginTransaction();
		try {
			// The new situation is fetched inside the try, so a failed lookup is rolled back and
			// rethrown like an update failure.
			TableSituacao novaSituacao = alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
			candidato.setTableSituacao(novaSituacao);
			candidato.setOrdemSeriacao(0L);
			candidato = alratro.getCSS().getCandidatosDataSet().update(candidato);
			if (!isActive){
				session.getTransaction().commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (!isActive)
				session.getTransaction().rollback();
			relancarExcecao(e);
		}
	}

	/**
	 * Changes only the situation of one course choice, found by the same five key fields as
	 * mudarObservacoesCurso. The candidate's own situation and order are left alone.
	 */
	public void mudarSituacaoCurso(String anoLetivo, String codeCandidato, String codeInstituicao, String codeCurso, String edicaoid, String codeSituacao) throws DataSetException {
		
		Prioridade curso = alratro.getCSS().getPrioridadeDataSet().query()
				.addFilter(new Filter(Prioridade.FK().id().CODELECTIVO(), FilterType.EQUALS, anoLetivo))
				.addFilter(new Filter(Prioridade.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato))
				.addFilter(new Filter(Prioridade.FK().id().CODEINSTITUIC(), FilterType.EQUALS, codeInstituicao))
				.addFilter(new Filter(Prioridade.FK().id().CODECURSO(), FilterType.EQUALS, codeCurso))
				.addFilter(new Filter(Prioridade.FK().id().EDICAOID(), FilterType.EQUALS, edicaoid))
				.singleValue();
		
		Session session = alratro.getCSS().getPrioridadeDataSet().getSession();
		boolean isActive = session.getTransaction().isActive();
		if (!isActive)
			session.beginTransaction();
		try {
			TableSituacao novaSituacao = alratro.getCSS().getTableSituacaoDataSet().get(codeSituacao);
			curso.setTableSituacao(novaSituacao);
			curso = alratro.getCSS().getPrioridadeDataSet().update(curso);
			if (!isActive){
				session.getTransaction().commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (!isActive)
				session.getTransaction().rollback();
			relancarExcecao(e);
		}		
	}

	/**
	 * Lets the mudar methods keep a single throws clause. A DataSetException and any unchecked
	 * exception are rethrown unchanged, and any other checked exception is wrapped in a
	 * RuntimeException.
	 */
	private static void relancarExcecao(Exception e) throws DataSetException {
		if (e instanceof DataSetException)
			throw (DataSetException) e;
		if (e instanceof RuntimeException)
			throw (RuntimeException) e;
		throw new RuntimeException(e);
	}
}
