/*
 * Keeps one candidate's application in memory while it is filled in step by step: the Candidatos
 * entity with its Individuo, the ordered course choices (CursoOpcao), and the candidate's
 * prerequisites, documents and grades, plus cached values such as the ALRATRO instance, the single
 * institution and the custom form definition. The constructor builds the course choices and the
 * course degree from the candidate's Prioridade rows, then loads the related lists. Getters read
 * through candidatoData and its Individuo, while setters look up reference rows in short
 * transactions on the shared ALRATRO session and attach them. The validaWizard methods check each
 * step against the custom form's required fields, and saveCandidatura writes it all back and
 * reloads it. Many getters call candidatoData.getIndividuo() without a check, so they rely on the
 * constructor having set a candidate that has an individual.
 */
package pt.bratevex.alratro.session;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.managers.ICustomFormManager;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.HibernateDatasetALRATROTranslation;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.SIGEStranslationUtil;
import pt.bratevex.dif.rgpd.api.RGPDManager;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.candidatura.CursoOpcaoUtil;
import pt.bratevex.alratro.entities.css.candidatura.WizardDocumentosCandidato;
import pt.bratevex.alratro.entities.css.home.RegimeCandidaturaActivos;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cse.TableLocalexame;
import pt.bratevex.alratro.model.data.cse.TableRegimeFreq;
import pt.bratevex.alratro.model.data.cse.TableSitProf;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.CursoInstituicId;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.DocCurso;
import pt.bratevex.alratro.model.data.css.NotasCand;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.alratro.model.data.css.PrioridadeId;
import pt.bratevex.alratro.model.data.css.TableAcesso;
import pt.bratevex.alratro.model.data.css.TableDocCand;
import pt.bratevex.alratro.model.data.css.TablePreRequisitos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.data.css.ViewPrioridade;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.alratro.IdiomasDic;
import pt.bratevex.alratro.model.data.alratro.IdiomasIndividuo;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableArqbi;
import pt.bratevex.alratro.model.data.alratro.TableCursosProv;
import pt.bratevex.alratro.model.data.alratro.TableEstCivil;
import pt.bratevex.alratro.model.data.alratro.TableFormaConhecInst;
import pt.bratevex.alratro.model.data.alratro.TableGrupoProf;
import pt.bratevex.alratro.model.data.alratro.TableHabilitacoes;
import pt.bratevex.alratro.model.data.alratro.TableInstProv;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TableNatural;
import pt.bratevex.alratro.model.data.alratro.TableNivelIdioma;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.alratro.TablePostaisId;
import pt.bratevex.alratro.model.data.alratro.TableTiposId;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.parameters.NaturalidadeALRATRO;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class CandidaturaSession {

	/**
	 * Platform session supplying the user's language (every translation branch compares it with
	 * "PT") and the user ID; it is also handed over to obtain the ALRATRO instance.
	 */
	private final IDIFSession				session;
	/**
	 * Set by the constructor to the given candidate, or to a blank one with an empty Individuo.
	 * Only setCandidatoData and saveCandidatura replace it afterwards.
	 */
	private Candidatos						candidatoData;
	/**
	 * Cached result of getIsCandidaturaUCI; null means not computed yet. Once set, only
	 * setCandidaturaUCI changes it, so clearing the course choices does not recompute it.
	 */
	private Boolean							candidaturaUCI						= null;
	private List<NotasCand>					classificacoesCandidato				= new ArrayList<NotasCand>();
	/**
	 * Course choices in the order the candidate ranks them. saveCandidatura turns each index i
	 * into the stored order i + 1, so the list order is what gets persisted.
	 */
	private ArrayList<CursoOpcao>			cursosOpcao							= new ArrayList<CursoOpcao>();
	/**
	 * One-entry cache of the form definition, matched by stage, form and configuration IDs in
	 * getCustomFormDefinition. isContatoTelefonicoValido reads whatever was cached last, and
	 * validaWizardDadosPessoais sets it before calling that method.
	 */
	private ICustomFormDefinition			customFormDefinition				= null;
	private List<DocCand>					documentosCandidato					= new ArrayList<DocCand>();
	private List<DocCurso>					documentosCurso						= new ArrayList<DocCurso>();
	/**
	 * Lazily loaded edition of the application. It stays null both before loading and when the
	 * application has none, so a missing edition is looked up again on every call.
	 */
	private CursoCandEdicao					edicaoCandidatura					= null;
	/**
	 * The individual's English language record with its skill levels. It is either read by
	 * getIdiomaEN or created by the full setDadosPessoais, and saveCandidatura inserts it when it
	 * has no id and updates it otherwise.
	 */
	private IdiomasIndividuo				idiomaEN;
	/**
	 * Institution in use. getInstituicaoUnica sets it when exactly one institution is available,
	 * and getDuplaInscricaoCursos filters by it when it is set.
	 */
	private TableInstituic					instituicao;
	/**
	 * Null means not yet computed. setRegimeCandidaturaId resets it because the available
	 * institutions depend on the regime.
	 */
	private Boolean							instituicaoUnica					= null;
	private List<PreReqCand>				preRequisitosCandidato				= new ArrayList<PreReqCand>();
	private ISIGESInstance					alratroInstance;
	/**
	 * Degree of the chosen courses. The constructor sets it only when every priority resolves to
	 * the same degree code; otherwise only setGrauCurso sets it.
	 */
	private TableGrausCurso					tableGrausCurso;
	/**
	 * Final and set to false in the constructor, so isUniqueIdentificationNumber always returns
	 * false.
	 */
	private final Boolean					uniqueIdentificationNumber;

	protected Boolean						grauUnico							= false;
	private Boolean							validacaoDadosChecked				= false;

	/**
	 * Throws the checked exceptions of the loaders it calls. For an existing candidate it needs a
	 * persisted id, because each loader reads getId().
	 */
	public CandidaturaSession(IDIFSession session, Candidatos candidato) throws HibernateException, ALRATROException, DataSetException, ConfigurationException, MissingContextException, RuleGroupException {
		this.session = session;
		DIFLogger.getLogger().debug("new CandidaturaSession with candidato: " + candidato);
		// With no candidate, a blank Candidatos with an empty Individuo is created so the many
		// getters that go through getIndividuo() still work, and no lists are loaded.
		if (candidato != null) {
			this.candidatoData = candidato;
			// First pass: collect the distinct degree codes over all priorities, so the second
			// pass knows whether the candidate applied to one degree only.
			Set<Prioridade> listPrioridades = candidatoData.getPrioridades();
			this.cursosOpcao = new ArrayList<CursoOpcao>();
			Long tempTipoCurso = null;
			List<Long> listaTipoCurso = new ArrayList<>();
			for (Prioridade prioridade : listPrioridades) {
				tempTipoCurso = null;
				// The degree of the course as offered for application wins. Next comes the
				// course's first degree, then its second.
				if (prioridade.getCursoInstituic().getCursoCand().getTableGrausCurso() != null) {
					tempTipoCurso = prioridade.getCursoInstituic().getCursoCand().getTableGrausCurso().getCodeGrau();
				}
				
				// A null anywhere in the fallback chain throws inside this block. The exception is
				// printed and ignored, any later fallback is skipped, and the priority then adds
				// no degree code.
				try {
					if (tempTipoCurso == null) {
						tempTipoCurso = prioridade.getCursoInstituic().getCursos().getTableGrausCursoByCdGrau1().getCodeGrau();
					}
					
					if (tempTipoCurso == null) {
						tempTipoCurso = prioridade.getCursoInstituic().getCursos().getTableGrausCursoByCdGrau2().getCodeGrau();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Duplicate codes are kept out, so for priorities with degrees {3, 3, 3} the list
				// ends as [3] with size 1.
				if (tempTipoCurso != null) {
					if (!listaTipoCurso.contains(tempTipoCurso))
						listaTipoCurso.add(tempTipoCurso);
				}
			}
			// Second pass: one CursoOpcao per priority, carrying course, institution and stored
			// order. The two UCI flags are true only when the stored value is "S", ignoring case.
			for (Prioridade prioridade : listPrioridades) {
				CursoOpcao cursoOpcao = new CursoOpcao(Long.valueOf(prioridade.getId().getCodeCurso()), Long.valueOf(prioridade.getId().getCodeInstituic()), prioridade.getCodeOrdem());
				cursoOpcao.setCursoUci("S".equalsIgnoreCase(prioridade.getCursoInstituic().getCursoCand().getCursoUci()));
				cursoOpcao.setUci("S".equalsIgnoreCase(prioridade.getCursoInstituic().getCursoCand().getUci()));
				cursosOpcao.add(cursoOpcao);
				// The degree is kept only when all priorities share one code. For codes {3, 3} the
				// first non-null degree found is stored. For {3, 4} tableGrausCurso stays null and
				// getGrauCurso returns null.
				if (listaTipoCurso.size() == 1) {
					if (tableGrausCurso == null) {
						tableGrausCurso = prioridade.getCursoInstituic().getCursoCand().getTableGrausCurso();
					}
					try {
						if (tableGrausCurso == null) {
							tableGrausCurso = prioridade.getCursoInstituic().getCursos().getTableGrausCursoByCdGrau1();
						}
						if (tableGrausCurso == null) {
							tableGrausCurso = prioridade.getCursoInstituic().getCursos().getTableGrausCursoByCdGrau2();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Priorities come from a Set with no guaranteed order, so the options are sorted by
			// CursoOpcao's own ordering before anything relies on their positions.
			Collections.sort(cursosOpcao);
			// These loads require tableRegCand, tableSituacao and tableRegimeFreq to be set on an
			// existing candidate, because loadCandidatoData dereferences them unchecked.
			loadCandidatoData();
			loadPreRequisitosCandidato();
			loadDocumentosCandidato();
			loadClassificacoesCandidato();
			// Called for its side effect: it computes and caches instituicaoUnica and, when
			// exactly one institution is available, sets instituicao.
			getInstituicaoUnica();
		} else {
			this.candidatoData = new Candidatos();
			candidatoData.setIndividuo(new Individuo());
		}
		uniqueIdentificationNumber = false;
	}

	/**
	 * Clears the access phase only. setFaseCandidatura derives it again from the current course
	 * choices.
	 */
	public void cleanFaseCandidatura() {
		if (candidatoData != null) {
			candidatoData.setTableAcesso(null);
		}
	}

	public Long getAnoAdmissaoEntPat() {
		return candidatoData.getIndividuo().getAnoAdmEntidPat();
	}

	public String getAnoConclusao() {
		String anoConclusao = null;
		if (candidatoData != null)
			anoConclusao = candidatoData.getAnoConclProv();
		return anoConclusao;
	}

	public void setAnoConclusao(String ano) {
		if (candidatoData != null)
			candidatoData.setAnoConclProv(ano);
	}

	public String getAnoLectivoDescription() {
		String result = null;
		// The description comes from a stored procedure keyed by the academic year code. Without a
		// candidate or year the result is null.
		if ((candidatoData != null) && (candidatoData.getTableLectivo() != null)) {
			result = ALRATROStoredProcedures.getAnoLectivoDescription(candidatoData.getTableLectivo().getCodeLectivo());
		}

		return result;
	}

	public TableLectivo getAnoLetivoCandidatura() {
		return candidatoData.getTableLectivo();
	}

	/**
	 * Lists each academic year code, once, that has a period for the configured UCI regime and at
	 * least one course open for application in that period's institution. The periods come from
	 * the cached list of active application periods.
	 */
	private ArrayList<String> getAnosLetivosCandidaturas() throws ALRATROException, ConfigurationException, DataSetException {
		ArrayList<String> anosLectivos = new ArrayList<String>();
		List<PeriodosCandidatura> periodos = RegimeCandidaturaActivos.getInstance().getCacheLista();
		Long regCand;
		regCand = CSSConfiguration.getInstance().getRegimeUCIs();
		for (PeriodosCandidatura periodo : periodos) {
			// The contains check prevents duplicates, so two periods of the same year in different
			// institutions add that year once. A year is only added when its course list is
			// non-empty.
			if (periodo.getTableRegCand().getCodeRegCand().equals(regCand) && !anosLectivos.contains(periodo.getTableLectivo().getCodeLectivo())) {
				if (CandidaturaBusiness.getListaCursosCandidatura(periodo.getTableLectivo().getCodeLectivo(), regCand, periodo.getTableInstituic().getCodeInstituic(), null).size() > 0) {
					anosLectivos.add(periodo.getTableLectivo().getCodeLectivo());
				}
			}
		}

		return anosLectivos;
	}

	public Long getArquivoEntidade() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableArqbi() != null) {
			// Boxes the archive code into a new Long, and the result is null when no archive is
			// set.
			result = new Long(candidatoData.getIndividuo().getTableArqbi().getCodeArqBi());
		}

		return result;
	}

	public String getArquivoEntidadeDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTableArqbi() != null) {
			result = candidatoData.getIndividuo().getTableArqbi().getDescArqBi();
		}

		return result;
	}

	public String getBicSwift() {
		return candidatoData.getIndividuo().getBicSwift();
	}

	public Candidatos getCandidatoData() {
		return candidatoData;
	}

	public void setCandidatoData(Candidatos candidatoData) {
		this.candidatoData = candidatoData;
	}

	/**
	 * Defaults to true when there is no candidate or no situation yet. Otherwise it is true only
	 * for the two constants CANDIDATURA_EM_PREENCHIMENTO and CANDIDATURA_PENDENTE_PRE_REQUISITO.
	 */
	public Boolean getCandidaturaEmEdicao() {
		Boolean result = true;

		if ((candidatoData != null) && (candidatoData.getTableSituacao() != null)) {
			result = candidatoData.getTableSituacao().getCodeSituacao().equals(CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO) || candidatoData.getTableSituacao().getCodeSituacao().equals(CandidaturaConstantes.CANDIDATURA_PENDENTE_PRE_REQUISITO);
		}

		return result;
	}

	/**
	 * True by default, which covers a candidate with no id or no situation. Otherwise an
	 * application period must be active for its year, candidate, regime and access code, and the
	 * situation must be CANDIDATURA_EM_PREENCHIMENTO. A candidate with no priorities counts as
	 * being filled in even when no period is active.
	 */
	public Boolean getCandidaturaEmPreenchimento() throws ALRATROException {
		Boolean result = true;

		if ((candidatoData != null) && (candidatoData.getId() != null) && (candidatoData.getTableSituacao() != null)) {
			Session alratroSession = getAlratroInstance().getSession();

			// Records whether a caller already holds a transaction, so only a transaction opened
			// here is committed or rolled back. The caller's transaction is left alone.
			boolean wasActive = alratroSession.getTransaction().isActive();

			Long regimeCandidatura = getRegimeCandidaturaId();
			TableAcesso tableAcesso = getCandidatoData().getTableAcesso();
			// The access code stays null when no access phase is set, and the null is passed on to
			// the period rule as is.
			Long codigoAcesso = null;
			if (tableAcesso != null) {
				codigoAcesso = tableAcesso.getCodeAcesso();
			}

			if (!wasActive) {
				alratroSession.beginTransaction();
			}
			try {
				List<PeriodosCandidatura> periodosCandidatura = CSSRules.getInstance(getAlratroInstance()).getPeriodosCandidaturaActivo(getCandidatoData().getId().getCodeLectivo(), getCandidatoData().getId().getCodeCandidato(), regimeCandidatura, codigoAcesso);
				result = (periodosCandidatura.size() != 0);
				if (!wasActive) {
					alratroSession.getTransaction().commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!wasActive) {
					alratroSession.getTransaction().rollback();
				}
			}
			try {
				// Checked before the period result: with no priorities, true is returned even when
				// no period was active. An exception while reading the priorities is ignored.
				if (candidatoData.getPrioridades().isEmpty()) {
					return true;
				}
			} catch (Exception e) {}

			// No active period (result false) ends here, whatever the situation.
			if (!result) {
				return result;
			}

			result = candidatoData.getTableSituacao().getCodeSituacao().equals(CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO);
		}

		return result;
	}

	/**
	 * Tries getEdicaoCandidatura when nothing is cached and reports whether an edition exists.
	 */
	public Boolean getCandidaturaHasEdicao() {
		if (edicaoCandidatura == null) {
			edicaoCandidatura = getEdicaoCandidatura();
		}
		return edicaoCandidatura != null;
	}

	public Long getCandidaturaId() {
		if (candidatoData != null) {
			return candidatoData.getCandidaturaId();
		}

		return null;
	}

	public String getCandidaturaM23() {
		return candidatoData.getCandidaturaM23();
	}

	public void setCandidaturaM23(String candidaturaM23) {
		if (candidatoData != null) {
			candidatoData.setCandidaturaM23(candidaturaM23);
		}
	}

	public Long getCandidaturaWorkflowInstanceId() {
		// Requires both a linked application id and a workflow instance id, and returns null
		// otherwise.
		if ((candidatoData != null) && (candidatoData.getCandidaturaId() != null) && (candidatoData.getCandidatura().getWorkflowInstanceId() != null)) {
			return candidatoData.getCandidatura().getWorkflowInstanceId();
		}

		return null;
	}

	public Long getCdInstituicaoHabAnt() {
		Long result = null;
		// Code of the institution of the previous qualification, boxed into a new Long. It is null
		// without a candidate or without that institution.
		if (candidatoData != null && candidatoData.getTableInstProvByCdInstHabAnt() != null) {
			result = new Long(candidatoData.getTableInstProvByCdInstHabAnt().getCodeInstituicao());
		}

		return result;
	}

	public String getClassificacaoFinal() {
		String classificacaoFinal = null;
		if (candidatoData != null)
			classificacaoFinal = candidatoData.getClassifFinal();
		return classificacaoFinal;
	}

	public void setClassificacaoFinal(String classificacao) {
		if (candidatoData != null)
			candidatoData.setClassifFinal(classificacao);
	}

	public List<NotasCand> getClassificacoesCandidato() {
		return classificacoesCandidato;
	}

	public void setClassificacoesCandidato(List<NotasCand> classificacoesCandidato) {
		this.classificacoesCandidato = classificacoesCandidato;
	}

	public TablePostaisId getCodigoPostal() {
		TablePostaisId result = null;
		if (candidatoData.getIndividuo().getTablePostaisByIndividuoCodPostalFk() != null) {
			result = candidatoData.getIndividuo().getTablePostaisByIndividuoCodPostalFk().getId();
		}

		return result;
	}

	public String getCodigoPostalDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTablePostaisByIndividuoCodPostalFk() != null) {
			result = candidatoData.getIndividuo().getTablePostaisByIndividuoCodPostalFk().getDescPostal();
		}

		return result;
	}

	public String getConsuladoObtencaoVistoResidencia() {
		return candidatoData.getIndividuo().getConsoladoVistoReside();
	}

	public String getContactoEmergenciaNome() {
		return candidatoData.getIndividuo().getContactoEmergenciaNome();
	}

	public String getContactoEmergenciaNumero() {
		return candidatoData.getIndividuo().getContactoEmergenciaNumero();
	}

	public String getContactoEncarregadoEducacao() {
		return candidatoData.getIndividuo().getContactoEncEducacao();
	}

	public String getContribuinte() {
		return candidatoData.getIndividuo().getNumberContribuinte();
	}

	public Long getCursoProveniencia() {
		Long cursoProveniencia = null;
		if (candidatoData != null && candidatoData.getTableCursosProv() != null)
			cursoProveniencia = new Long(candidatoData.getTableCursosProv().getCodeCurso());

		return cursoProveniencia;
	}

	/**
	 * A null code clears the course of origin. Otherwise the row is read inside a transaction
	 * begun on the data set's session and committed through the instance session, so both must be
	 * the same session for the pair to match.
	 */
	public void setCursoProveniencia(Long cursoProveniencia) throws HibernateException, ALRATROException {
		if (candidatoData != null && (cursoProveniencia != null)) {
			getAlratroInstance().getALRATRO().getTableCursosProvDataSet().getSession().beginTransaction();
			TableCursosProv tableCursoProv = (TableCursosProv) getAlratroInstance().getALRATRO().getTableCursosProvDataSet().get(cursoProveniencia);
			getAlratroInstance().getSession().getTransaction().commit();
			candidatoData.setTableCursosProv(tableCursoProv);
		} else {
			candidatoData.setTableCursosProv(null);
		}
	}

	public String getCursoProvenienciaDescription() throws ALRATROException {
		String result = "";
		// Returns "" rather than null when no course is set.
		if (candidatoData.getTableCursosProv() != null) {
			// For any language other than "PT" the description comes from the translation utility,
			// keyed on the entity class, key attribute and description attribute. The stored
			// Portuguese text is passed along as the last argument. For "PT" the stored text is
			// returned directly.
			if (!"PT".equals(session.getLanguage())) {
				result = SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getALRATRO().getTableCursosProvDataSet(), getAlratroInstance(), TableCursosProv.class, "codeCurso", "descCurso", session.getLanguage(), candidatoData.getTableCursosProv().getCodeCurso().toString(), candidatoData.getTableCursosProv().getDescCurso());
			} else {
				result = candidatoData.getTableCursosProv().getDescCurso();
			}
		}
		return result;
	}

	public ArrayList<CursoOpcao> getCursosOpcao() {
		return cursosOpcao;
	}

	public void setCursosOpcao(ArrayList<CursoOpcao> cursosOpcao) {
		this.cursosOpcao = cursosOpcao;
	}

	/**
	 * Builds one display entry per course option, in list order, with the translated course name
	 * and, when more than one institution is available, the institution name. The whole loop runs
	 * in one transaction begun on the course data set's session and committed after the last
	 * entry.
	 */
	@SuppressWarnings("unchecked")
	public List<CursoOpcaoUtil> getCursosOpcaoDescriptions() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {
		// Per-call cache of institutions by code, so options at the same institution read its row
		// once.
		HashMap<Long, TableInstituic> instituicoes = new HashMap<Long, TableInstituic>();
		ArrayList<CursoOpcaoUtil> result = new ArrayList<CursoOpcaoUtil>();
		if (getCursosOpcao() != null) {
			getAlratroInstance().getCSS().getCursoCandDataSet().getSession().beginTransaction();
			for (CursoOpcao cursoOpcao : getCursosOpcao()) {
				CursoOpcaoUtil objCursoOpcaoUtil = new CursoOpcaoUtil();
				objCursoOpcaoUtil.setCodeCurso(cursoOpcao.getCodeCurso() + "");
				objCursoOpcaoUtil.setCursoUci(cursoOpcao.getCursoUci());
				objCursoOpcaoUtil.setUci(cursoOpcao.getUci());
				String nomeCurso = SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getCSS().getCursoCandDataSet(), getAlratroInstance(), CursoCand.class, "codeCurso", "nameCurso", session.getLanguage(), cursoOpcao.getCodeCurso().toString(), null);
				// The map lookup is repeated in the test below. On a miss the row is read and
				// stored under the code the row itself returns.
				TableInstituic instituicao = instituicoes.get(cursoOpcao.getCodeInstituicao());
				if (instituicoes.get(cursoOpcao.getCodeInstituicao()) == null) {
					instituicao = (TableInstituic) getAlratroInstance().getALRATRO().getTableInstituicDataSet().get(cursoOpcao.getCodeInstituicao());
					instituicoes.put(instituicao.getCodeInstituic(), instituicao);
				}
				// With a single institution the name alone is enough. Otherwise the short
				// institution name is appended, or the full one when the short name is null or "",
				// for example "Course name - ABBR".
				if (getInstituicaoUnica()) {
					objCursoOpcaoUtil.setDescriptionCurso(nomeCurso);
				} else {
					String instituicaoDescription = "";
					if (instituicao.getDescInstAbr() != null && !"".equals(instituicao.getDescInstAbr())) {
						instituicaoDescription = instituicao.getDescInstAbr();
					} else {
						instituicaoDescription = instituicao.getDescInstituic();
					}
					objCursoOpcaoUtil.setDescriptionCurso(nomeCurso + " - " + instituicaoDescription);
				}

				// When the situation may be shown and the candidate is saved, the priority row for
				// this course is read. An admitted code of "S" appends " *" to the description.
				// The query must find exactly that one row.
				if (getShowSituacao() && candidatoData.getId() != null && "S".equals(((Prioridade) getAlratroInstance().getCSS().getPrioridadeDataSet().query().equals(Prioridade.FK().id().CODELECTIVO(), candidatoData.getId().getCodeLectivo()).equals(Prioridade.FK().id().CODECANDIDATO(), candidatoData.getId().getCodeCandidato().toString()).equals(Prioridade.FK().id().CODEINSTITUIC(), (cursoOpcao.getCodeInstituicao().toString())).equals(Prioridade.FK().id().CODECURSO(), cursoOpcao.getCodeCurso().toString()).singleValue()).getCodeAdmitido().toString())) {
					objCursoOpcaoUtil.setDescriptionCurso(objCursoOpcaoUtil.getDescriptionCurso() + " *");
				}

				result.add(objCursoOpcaoUtil);
			}
			getAlratroInstance().getCSS().getCursoCandDataSet().getSession().getTransaction().commit();
		}
		return result;
	}

	/**
	 * Maps "course-year" keys to the institution code of every course with UCIs. The years come
	 * from getAnosLetivosCandidaturas, while institutions and courses are filtered by the
	 * candidate's own regime. For example, course 101 in year code Y at institution 7 gives
	 * "101-Y" → 7.
	 */
	public Map<String, Long> getCursosUCIs() throws DataSetException, ConfigurationException, ALRATROException {
		Map<String, Long> courses = new HashMap<String, Long>();
		ArrayList<String> anosLectivos = getAnosLetivosCandidaturas();
		Long regimeUCIs = getRegimeCandidaturaId();
		if (anosLectivos.size() > 0) {
			for (String anoLetivo : anosLectivos) {
				List<TableInstituic> instituicoes = getInstituicoesAvailableForRegimeCandidatura(regimeUCIs, anoLetivo);
				for (TableInstituic instituic : instituicoes) {
					List<CursoInstituic> cursos = CandidaturaBusiness.getListaCursosCandidatura(anoLetivo, regimeUCIs, instituic.getCodeInstituic(), null);
					if (cursos != null && cursos.size() != 0) {
						for (CursoInstituic curso : cursos) {
							// A course already seen under the same key is overwritten by the later
							// institution.
							if (CandidaturaBusiness.cursoHasUCIs(curso.getCursoCandId(), curso.getTableInstituicId(), anoLetivo))
								courses.put(curso.getCursoCandId() + "-" + anoLetivo, curso.getTableInstituicId());
						}
					}
				}
			}
		}

		return courses;
	}

	/**
	 * Reuses the cached definition only when stage, form and configuration IDs all match the
	 * request. Any difference drops it, and a fresh one is fetched from the custom form manager
	 * found in the IoC registry.
	 */
	public ICustomFormDefinition getCustomFormDefinition(String stageId, String formId, String configId) throws HibernateException {
		if (customFormDefinition != null
				&& (!customFormDefinition.getStageID().equals(stageId) || !customFormDefinition.getFormName().equals(formId) || !customFormDefinition.getBusinessConfigurationID().equals(configId))) {
			customFormDefinition = null;
		}
		if (customFormDefinition == null)
			customFormDefinition = ((ICustomFormManager) DIFIoCRegistry.getRegistry().getImplementation(ICustomFormManager.class)).getConfiguration(stageId, formId, configId);

		return customFormDefinition;
	}

	public Date getDataEmissaoDocumento() {
		return candidatoData.getIndividuo().getDateEmisId();
	}

	public Date getDataEmissaoDocumento2() {
		return candidatoData.getIndividuo().getDateEmissaoId2();
	}

	/**
	 * Formats as day/month/four-digit year, for example "05/03/1999". A new formatter is built on
	 * each call, and the emission date must be set.
	 */
	public String getDataEmissaoDocumentoDescription() {
		SimpleDateFormat dateForm = new SimpleDateFormat("dd/MM/yyyy");
		return dateForm.format(candidatoData.getIndividuo().getDateEmisId());
	}

	public Date getDataNascimento() {
		return candidatoData.getIndividuo().getDateNascimento();
	}

	/**
	 * Same format as the emission date, applied to the birth date, which must be set.
	 */
	public String getDataNascimentoDescription() {
		SimpleDateFormat dateForm = new SimpleDateFormat("dd/MM/yyyy");
		return dateForm.format(candidatoData.getIndividuo().getDateNascimento());
	}

	public Date getDataObtencaoVistoResidencia() {
		return candidatoData.getIndividuo().getDateVistoReside();
	}

	public Date getDataValidadeDocumento() {
		return candidatoData.getIndividuo().getDateValdId();
	}

	public Date getDataValidadeDocumento2() {
		return candidatoData.getIndividuo().getDateValidaId2();
	}

	public String getDataValidadeDocumentoDescription() {
		SimpleDateFormat dateForm = new SimpleDateFormat("dd/MM/yyyy");
		return dateForm.format(candidatoData.getIndividuo().getDateValdId());
	}

	public Date getDataValidadeVisto() {
		return candidatoData.getIndividuo().getDateValdVisto();
	}

	public String getDataValidadeVistoDescription() {
		SimpleDateFormat dateForm = new SimpleDateFormat("dd/MM/yyyy");
		return dateForm.format(candidatoData.getIndividuo().getDateValdVisto());
	}

	public Date getDatePromocao() {
		return getCandidatoData().getIndividuo().getDatePromocao();
	}

	/**
	 * The check digit depends on the document type. Type code 1 reads attribute digVerifId, type
	 * code 4 reads digConfCc, and any other type or no type gives null. setDadosPessoais writes
	 * these attributes by the same rule.
	 */
	public String getDigito() {
		if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId() == null) {
			return null;
		}

		if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId() == 1) {
			return (String) candidatoData.getIndividuo().getAttributeAsString("digVerifId".toString());
		} else if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId() == 4) {
			return (String) candidatoData.getIndividuo().getAttributeAsString("digConfCc".toString());
		} else {
			return null;
		}

	}

	public Long getDocumentoIdentificacao() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId() != null) {
			result = new Long(candidatoData.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId());
		}

		return result;
	}

	public Long getDocumentoIdentificacao2() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId2() != null) {
			result = new Long(candidatoData.getIndividuo().getTableTiposIdByCdTipoId2().getCodeTipoId());
		}

		return result;
	}

	public String getDocumentoIdentificacaoDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId() != null) {
			result = candidatoData.getIndividuo().getTableTiposIdByCdTipoId().getDescTipoId();
		}

		return result;
	}

	public List<DocCand> getDocumentosCandidato() {
		return documentosCandidato;
	}

	public void setDocumentosCandidato(List<DocCand> documentosCandidato) {
		this.documentosCandidato = documentosCandidato;
	}

	public List<DocCurso> getDocumentosCurso() {
		return documentosCurso;
	}

	public void setDocumentosCurso(List<DocCurso> documentosCurso) {
		this.documentosCurso = documentosCurso;
	}

	@SuppressWarnings("unchecked")
	public List<Prioridade> getDuplaInscricaoCursos(Long idIndividuo) throws DataSetException, HibernateException, ALRATROException {
		if (!getAlratroInstance().getSession().getTransaction().isActive()) {
			getAlratroInstance().getSession().beginTransaction();
		}
		ConfigCss confCSS = ALRATROConfigs.getConfigCSS();
		if (!"S".equals(confCSS.getPermiteMultiCandCurso()) && (candidatoData != null)) {
			Query<Prioridade> queryPrioridade = getAlratroInstance().getCSS().getPrioridadeDataSet().query();
			// Adds the course name to the fetched fields through the path
			// cursoInstituic.cursoCand.nameCurso. The path is built from class names with the
			// first letter lowered.
			queryPrioridade.addField(StringUtils.toLowerFirstChar(CursoInstituic.class.getSimpleName()) + "." + StringUtils.toLowerFirstChar(CursoCand.class.getSimpleName()) + "." + "nameCurso");
			if (getInstituicao() != null) {
				queryPrioridade = queryPrioridade.addFilter(new Filter("id.codeInstituic", FilterType.EQUALS, getInstituicao().getCodeInstituic().toString()));
			}
			// Needs the candidate's academic year and access phase to be set, because both are
			// dereferenced without a check.
			queryPrioridade = queryPrioridade.addFilter(new Filter("id.codeLectivo", FilterType.EQUALS, candidatoData.getTableLectivo().getCodeLectivo()));
			queryPrioridade = queryPrioridade.addFilter(new Filter(StringUtils.toLowerFirstChar(Candidatos.class.getSimpleName()) + "." + StringUtils.toLowerFirstChar(Individuo.class.getSimpleName()) + "." + "idIndividuo", FilterType.EQUALS, idIndividuo.toString()));
			queryPrioridade = queryPrioridade.addFilter(new Filter(StringUtils.toLowerFirstChar(Candidatos.class.getSimpleName()) + "." + StringUtils.toLowerFirstChar(TableRegCand.class.getSimpleName()) + "." + "codeRegCand", FilterType.EQUALS, getRegimeCandidaturaId().toString()));
			queryPrioridade = queryPrioridade.addFilter(new Filter(StringUtils.toLowerFirstChar(Candidatos.class.getSimpleName()) + "." + Candidatos.FK().tableAcesso().CODEACESSO(), FilterType.EQUALS, candidatoData.getTableAcesso().getCodeAcesso() + ""));
			// Joins the course codes with commas and cuts the trailing comma. For options 10 and
			// 20 this gives "10,20". With no course options the cut fails, so at least one option
			// is required.
			String cursosOpcao = "";
			for (CursoOpcao curso : getCursosOpcao()) {
				cursosOpcao += curso.getCodeCurso() + ",";
			}
			cursosOpcao = cursosOpcao.substring(0, cursosOpcao.length() - 1);
			queryPrioridade = queryPrioridade.addFilter(new Filter("id." + "codeCurso".toString(), FilterType.IN, cursosOpcao));
			// Excludes the candidate's own row once it has an idCandidato, so a saved application
			// does not clash with itself.
			if (candidatoData.getIdCandidato() != null) {
				queryPrioridade = queryPrioridade.addFilter(new Filter(StringUtils.toLowerFirstChar(Candidatos.class.getSimpleName()) + "." + "idCandidato".toString(), FilterType.NOT_EQUALS, candidatoData.getIdCandidato().toString()));
			}
			return queryPrioridade.asList();
		}
		return new ArrayList<Prioridade>();
	}

	public Long getDuracaoMorada() {
		return candidatoData.getIndividuo().getDuracaoMorada();
	}

	public void setDuracaoMorada(Long duracaoMorada) {
		if (candidatoData != null)
			candidatoData.getIndividuo().setDuracaoMorada(duracaoMorada);
	}

	/**
	 * Loads the edition through the linked application, only when nothing is cached and the
	 * application has an edition id.
	 */
	public CursoCandEdicao getEdicaoCandidatura() {
		if ((edicaoCandidatura == null) && (candidatoData != null)) {
			Candidatura candidatura = (Candidatura) HibernateUtil.getOrLazyLoad(candidatoData.getCandidatura());

			if (candidatura != null && (candidatura.getCursoCandEdicaoId() != null)) {
				edicaoCandidatura = (CursoCandEdicao) HibernateUtil.getOrLazyLoad(candidatura.getCursoCandEdicao());
			}
		}

		return edicaoCandidatura;
	}

	public String getEdicaoDescription() throws ALRATROException {
		String result = null;

		if (candidatoData != null) {

			if (edicaoCandidatura == null) {
				edicaoCandidatura = getEdicaoCandidatura();
			}

			if (edicaoCandidatura != null) {
				// Formats as "[number] name", for example "[0] Main edition".
				result = "[" + edicaoCandidatura.getNumero() + "] " + edicaoCandidatura.getNome();
			}
		}

		return result;
	}

	public String getEmail() {
		return candidatoData.getIndividuo().getEmail();
	}

	public String getEmailEncarregadoEducacao() {
		return candidatoData.getIndividuo().getEmailEncEducacao();
	}

	public Long getEntidadePatronal() {

		Long result = null;
		if (candidatoData.getIndividuo().getTableEntidades() != null) {
			result = candidatoData.getIndividuo().getTableEntidades().getCodeEntidad();
		}

		return result;
	}

	public Long getEstadoCivil() {

		if (candidatoData.getIndividuo().getTableEstCivil() != null) {
			return candidatoData.getIndividuo().getTableEstCivil().getIdEstCivil();
		}
		return null;
	}

	public Long getFormaConhecimentoInstituicao() {
		if (candidatoData.getTableFormaConhecInst() != null) {
			return candidatoData.getTableFormaConhecInst().getId();
		}
		return null;
	}

	public Long getFreguesiaMorada() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableNaturalByCdFregMorada() != null) {
			result = new Long(candidatoData.getIndividuo().getTableNaturalByCdFregMorada().getCodeNatural());
		}

		return result;
	}

	public String getFreguesiaMoradaDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTableNaturalByCdFregMorada() != null) {
			result = candidatoData.getIndividuo().getTableNaturalByCdFregMorada().getDescNatural();
		}

		return result;
	}

	public String getFreqCursosLivres() {
		return candidatoData.getFreqCursosLivres();
	}

	public void setFreqCursosLivres(String freqCursosLivres) {
		if (candidatoData != null)
			candidatoData.setFreqCursosLivres(freqCursosLivres);
	}

	public String getFreqProcessosRVCC() {
		return candidatoData.getFreqProcRvcc();
	}

	public String getFreqRegimeLivreCursosUC() {
		return candidatoData.getFreqRegimeLivreUc();
	}

	public Long getGrauCurso() {
		Long result = null;
		if (tableGrausCurso != null) {
			result = new Long(tableGrausCurso.getCodeGrau());
		}
		return result;
	}

	public void setGrauCurso(Long grauCurso) throws ALRATROException {
		if (grauCurso != null) {
			Boolean wasActive = getAlratroInstance().getSession().getTransaction().isActive();
			if (!wasActive) {
				getAlratroInstance().getSession().beginTransaction();
			}
			tableGrausCurso = (TableGrausCurso) getAlratroInstance().getCSE().getTableGrausCursoDataSet().get(grauCurso);
			if (!wasActive) {
				getAlratroInstance().getSession().getTransaction().commit();
			}
		} else {
			tableGrausCurso = null;
		}
	}

	public String getGrauCursoDescription() throws ALRATROException {
		String result = "";
		if (tableGrausCurso != null) {
			if (!"PT".equals(session.getLanguage())) {
				result = SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getCSE().getTableGrausCursoDataSet(), getAlratroInstance(), TableGrausCurso.class, "codeGrau", "descGrau", session.getLanguage(), tableGrausCurso.getCodeGrau().toString(), tableGrausCurso.getDescGrau());
			} else {
				result = tableGrausCurso.getDescGrau();
			}
		}
		return result;
	}

	public Long getGrauCursoProveniencia() {
		Long grauCursoProveniencia = null;
		if (candidatoData != null && candidatoData.getTableCursosProv() != null && candidatoData.getTableCursosProv().getTableGrausCurso() != null)
			grauCursoProveniencia = new Long(candidatoData.getTableCursosProv().getTableGrausCurso().getCodeGrau());

		return grauCursoProveniencia;
	}

	public Boolean getGrauUnico() {
		return grauUnico;
	}

	public void setGrauUnico(Boolean grauUnico) {
		this.grauUnico = grauUnico;
	}

	public Long getGrupoProfissao() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableGrupoProfByCdGrupoProf() != null) {
			result = candidatoData.getIndividuo().getTableGrupoProfByCdGrupoProf().getCodeGrupoProf();
		}

		return result;
	}

	/**
	 * Uses the candidate's own previous qualification when set. Otherwise it falls back to the
	 * latest qualification recorded on any application of the same individual. It returns null
	 * when none exists or a query fails.
	 */
	public Long getHabilitacao() {
		Long result = null;
		if (candidatoData.getTableHabilitacoes() != null) {
			result = candidatoData.getTableHabilitacoes().getCodeHabilitacao();
		} else {
			try {
				if ((candidatoData != null) && (candidatoData.getIndividuoId() != null)) {
					// Runs the SQL only when the individual has at least one application row.
					List<Candidatos> candidatos = (List<Candidatos>) Candidatos.getDataSetInstance().query().equals(Candidatos.FK().individuo().IDINDIVIDUO(), candidatoData.getIndividuoId().toString()).asList();
					if (candidatos.size() != 0) {
						// The inner query keeps rows with a qualification, newest year first and
						// then highest candidate number, and rownum = 1 keeps only the first row.
						// The individual id is concatenated into the text.
						StringBuffer sql = new StringBuffer();
						sql.append("select cd_hab_ant\n");
						sql.append("from  (select cd_hab_ant\n");
						sql.append("       from   candidatos\n");
						sql.append("       where  id_individuo = " + candidatoData.getIndividuoId() + "\n");
						sql.append("       and    cd_hab_ant is not null\n");
						sql.append("       order by cd_lectivo desc, cd_candidato desc)\n");
						sql.append("where  rownum = 1\n");

						SQLDataSet alratroDataSet = new SQLDataSet(getAlratroInstance().getSession(), sql.toString(), SQLDialect.ORACLE);
						GenericBeanAttributes queryResults = (GenericBeanAttributes) alratroDataSet.query().singleValue();

						if (queryResults != null) {
							// A blank CD_HAB_ANT value gives null. Otherwise the text is parsed as
							// a Long.
							if (StringUtils.isNotBlank(queryResults.getAttributeAsString("CD_HAB_ANT"))) {
								result = Long.valueOf((String) queryResults.getAttributeAsString("CD_HAB_ANT"));
							} else {
								result = null;
							}
						}
					}
				}
			} catch (DataSetException | ALRATROException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String getIban() {
		return candidatoData.getIndividuo().getIban();
	}

	public Long getIdCaseMilitar() {
		return candidatoData.getIndividuo().getTableClaarmSerespId();
	}

	public Long getIdPostoMilitar() {
		return candidatoData.getIndividuo().getTablePostoMilitarId();
	}

	public Long getIdQuadroMilitar() {
		return candidatoData.getIndividuo().getTableQuadroMilitarId();
	}

	public Long getIdRamoMilitar() {
		return candidatoData.getIndividuo().getTableRamoMilitarId();
	}

	public String getIdioma() {
		String result = null;
		if (candidatoData.getIndividuo().getIdiomasDic() != null) {
			result = candidatoData.getIndividuo().getIdiomasDic().getSigla();
		}

		return result;
	}

	/**
	 * Queries the individual's "EN" language record once and caches it. While the individual has
	 * no id the filter uses "-1" instead of the id. A null result is not cached, so the query
	 * repeats.
	 */
	public IdiomasIndividuo getIdiomaEN() throws DataSetException, ALRATROException {
		if (idiomaEN == null) {
			idiomaEN = getAlratroInstance().getALRATRO().getIdiomasIndividuoDataSet().query().addFilter(new Filter(IdiomasIndividuo.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, StringUtils.nvl(candidatoData.getIndividuo().getIdIndividuo(), "-1"))).addFilter(new Filter(IdiomasIndividuo.FK().idiomasDic().SIGLA(), FilterType.EQUALS, "EN")).singleValue();
		}
		return idiomaEN;
	}

	public TableInstituic getInstituicao() {
		return instituicao;
	}

	public void setInstituicao(TableInstituic instituicao) {
		this.instituicao = instituicao;
	}

	public String getInstituicaoDescription() throws HibernateException, ALRATROException {
		String result = "";
		// Translated the same way as the course of origin: any language other than "PT" goes
		// through the translation utility, and "PT" uses the stored description. Returns "" when
		// no institution is set.
		if (getInstituicao() != null) {
			if (!"PT".equals(session.getLanguage())) {
				result = SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getALRATRO().getTableInstituicDataSet(), getAlratroInstance(), TableInstituic.class, "codeInstituic", "descInstituic", session.getLanguage(), getInstituicao().getCodeInstituic().toString(), getInstituicao().getDescInstituic());
			} else {
				result = getInstituicao().getDescInstituic();
			}
		}
		return result;
	}

	public String getInstituicaoProvenienciaDescription() throws ALRATROException {
		String result = "";
		// Same translation rule, applied to the institution of the previous qualification.
		if (candidatoData.getTableInstProvByCdInstHabAnt() != null) {

			if (!"PT".equals(session.getLanguage())) {
				result = SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getALRATRO().getTableInstProvDataSet(), getAlratroInstance(), TableInstProv.class, "codeInstituicao", "descInstituicao", session.getLanguage(), candidatoData.getTableInstProvByCdInstHabAnt().getCodeInstituicao().toString(), candidatoData.getTableInstProvByCdInstHabAnt().getDescInstituicao());
			} else {
				result = candidatoData.getTableInstProvByCdInstHabAnt().getDescInstituicao();
			}
		}
		return result;
	}

	public Long getInstituicaoProvenienciaM23() {
		Long instituicaoProveniencia = null;
		if (candidatoData != null && candidatoData.getTableInstProvByCdInstProvM23() != null) {
			instituicaoProveniencia = new Long(candidatoData.getTableInstProvByCdInstProvM23().getCodeInstituicao());
		}
		return instituicaoProveniencia;
	}

	/**
	 * Computed once per regime: true only when exactly one institution is available for the
	 * candidate's regime in any year, and that institution then becomes instituicao.
	 * setRegimeCandidaturaId resets the cache.
	 */
	public Boolean getInstituicaoUnica() throws HibernateException, ALRATROException, DataSetException, ConfigurationException {
		if (instituicaoUnica == null) {
			List<TableInstituic> instituics = getInstituicoesAvailableForRegimeCandidatura(getRegimeCandidaturaId(), null);
			instituicaoUnica = instituics.size() == 1;
			if (instituicaoUnica) {
				setInstituicao(instituics.get(0));
			}
		}

		return instituicaoUnica;
	}

	public void setInstituicaoUnica(Boolean instituicaoUnica) {
		this.instituicaoUnica = instituicaoUnica;
	}

	/**
	 * Returns public institutions (codePublico "S") that have an application period covering
	 * today, optionally for the given regime and year. Descriptions are in the session language.
	 * Each institution appears once, and the list order follows a HashMap, not any sort.
	 */
	public List<TableInstituic> getInstituicoesAvailableForRegimeCandidatura(Long codeRegimeCandidatura, String anoLetivo) throws DataSetException, ConfigurationException, ALRATROException {
		HibernateDatasetALRATROTranslation<TableInstituic> ds = new HibernateDatasetALRATROTranslation<TableInstituic>(getAlratroInstance().getSession().getSessionFactory(), TableInstituic.class, "codeInstituic", "descInstituic", session.getLanguage());
		Query<TableInstituic> query = ds.query();

		query.equals("codePublico".toString(), "S");

		query.lesserOrEqualsThan(TableInstituic.FK().periodosCandidaturas().DATEINICIO(), DateUtils.simpleDateToString(new Date()));
		query.graterOrEqualsThan(TableInstituic.FK().periodosCandidaturas().DATEFIM(), DateUtils.simpleDateToString(new Date()));

		if (codeRegimeCandidatura != null) {
			query.equals(TableInstituic.FK().periodosCandidaturas().tableRegCand().CODEREGCAND(), codeRegimeCandidatura.toString());
		}

		if (anoLetivo != null) {
			query.equals(TableInstituic.FK().periodosCandidaturas().tableLectivo().CODELECTIVO(), anoLetivo);
		}
		
		// When the configuration limits which institutions may take new applications, the limit is
		// extended with the institutions of the candidate's current priorities, so existing
		// choices stay available. For example, a configured "1,2" with priorities at 5 gives
		// "1,2,5".
		if (StringUtils.isNotEmpty(CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas())) {
			String instituicFiltrar = CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas();
			
			try {
				if (candidatoData != null) {
					if (!candidatoData.getPrioridades().isEmpty()) {
						for (Prioridade prioridade : candidatoData.getPrioridades()) {
							instituicFiltrar = instituicFiltrar + ",";
							instituicFiltrar = instituicFiltrar + prioridade.getId().getCodeInstituic();
						}
					}
				}
			} catch (Exception e) {}
			
			if (StringUtils.isNotEmpty(instituicFiltrar)) {
				query.in("codeInstituic", instituicFiltrar);
			}
		}

		// The join over application periods can return one institution several times, so rows are
		// kept once per institution code.
		Map<Long, TableInstituic> result = new HashMap<Long, TableInstituic>();
		for (TableInstituic instituic : query.asList()) {
			if (!result.containsKey(instituic.getCodeInstituic())) {
				result.put(instituic.getCodeInstituic(), instituic);
			}
		}
		return new ArrayList<TableInstituic>(result.values());
	}

	/**
	 * True when any course option is a UCI course. If the first option's flag is null the loop is
	 * skipped and the result is false. Once computed the value is cached.
	 */
	public Boolean getIsCandidaturaUCI() {
		if (candidaturaUCI == null) {
			boolean tempCandidaturaUCI = false;
			if (getCursosOpcao() != null && getCursosOpcao().size() != 0 && getCursosOpcao().get(0).getCursoUci() != null) {
				for (CursoOpcao curso : getCursosOpcao()) {
					if (curso.getCursoUci()) {
						tempCandidaturaUCI = true;
						break;
					}
				}
			}
			candidaturaUCI = tempCandidaturaUCI;
		}
		return candidaturaUCI;
	}

	/**
	 * True only when exactly one "course-year" key exists. Each call runs getCursosUCIs again,
	 * with all of its queries.
	 */
	public boolean getIsSingleCursoUCI() throws DataSetException, ConfigurationException, ALRATROException {
		Map<String, Long> courses = getCursosUCIs();
		Optional<String> firstKey = courses.keySet().stream().findFirst();
		return firstKey.isPresent() && (courses.size() == 1);
	}

	/**
	 * Not cached, unlike getIsCandidaturaUCI: true when any option has either the uci flag or the
	 * cursoUci flag set, with null flags ignored.
	 */
	public boolean getIsUCI() {
		if (getCursosOpcao() != null && getCursosOpcao().size() != 0) {
			for (CursoOpcao cursoOpcao : getCursosOpcao()) {
				if ((cursoOpcao.getUci() != null && cursoOpcao.getUci()) || (cursoOpcao.getCursoUci() != null && cursoOpcao.getCursoUci()))
					return true;
			}
		}
		return false;
	}

	public String getLocalExameDescription() throws HibernateException, ALRATROException {

		// Returns "" without an exam location. Otherwise any language other than "PT" is
		// translated with null as the last argument, and "PT" returns the stored description.
		if (candidatoData.getTableLocalexameId() != null) {
			if (!"PT".equals(session.getLanguage())) {
				if (candidatoData.getTableLocalexameId() != null)
					return SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getCSE().getTableLocalexameDataSet(), getAlratroInstance(), TableLocalexame.class, "codeLocal", "descLocal", session.getLanguage(), candidatoData.getTableLocalexame().getCodeLocal().toString(), null);
			} else {
				return candidatoData.getTableLocalexame().getDescLocal();
			}
		} else {
			return "";
		}
		return null;
	}

	public Long getMaxOpcoes() {
		Long result = null;
		if (candidatoData.getTableRegCand() != null) {
			// Maximum number of course options for the candidate's regime, or null when no regime
			// is set.
			result = new Long(candidatoData.getTableRegCand().getMaxOpcoes());
		}

		return result;
	}

	public String getMoradaResidencia() {
		return candidatoData.getIndividuo().getDescMorada();
	}

	public Long getNacionalidade() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableNacionaByCdNaciona() != null) {
			result = candidatoData.getIndividuo().getTableNacionaByCdNaciona().getCodeNaciona();
		}

		return result;
	}

	public String getNacionalidadeDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTableNacionaByCdNaciona() != null) {
			result = candidatoData.getIndividuo().getTableNacionaByCdNaciona().getDescNaciona();
		}

		return result;
	}

	public Long getNaturalidade() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableNaturalByCdNatural() != null) {
			result = new Long(candidatoData.getIndividuo().getTableNaturalByCdNatural().getCodeNatural());
		}

		return result;
	}

	public String getNaturalidadeDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTableNaturalByCdNatural() != null) {
			result = candidatoData.getIndividuo().getTableNaturalByCdNatural().getDescNatural();
		}

		return result;
	}

	public Long getNcpf() {
		return candidatoData.getNcpf();
	}

	public void setNcpf(Long ncpf) {
		if (candidatoData != null)
			candidatoData.setNcpf(ncpf);
	}

	public String getNomeCompleto() {
		return candidatoData.getIndividuo().getNameCompleto();
	}

	public String getNomeEncarregadoEducacao() {
		return candidatoData.getIndividuo().getNameEncarregado();
	}

	public String getNomeMae() {
		return candidatoData.getIndividuo().getNameMae();
	}

	public String getNomePai() {
		return candidatoData.getIndividuo().getNamePai();
	}

	public Long getNumberCandEnsSupM23() {
		return candidatoData.getNumberCandEnsSupM23();
	}

	public void setNumberCandEnsSupM23(Long numberCandEnsSupM23) {
		if (candidatoData != null)
			candidatoData.setNumberCandEnsSupM23(numberCandEnsSupM23);
	}

	public String getNumeroDocumento() {
		return candidatoData.getIndividuo().getIdentificacao();
	}

	public String getNumeroDocumento2() {
		return candidatoData.getIndividuo().getIdentificacao2();
	}

	public Long getNumeroUtente() {
		return candidatoData.getIndividuo().getNumberUtente();
	}

	public Long getPaisFiscal() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableNacionaByCdPaisFiscal() != null) {
			result = candidatoData.getIndividuo().getTableNacionaByCdPaisFiscal().getCodeNaciona();
		}

		return result;
	}

	public String getPaisFiscalDescription() {
		String result = null;
		if (candidatoData.getIndividuo().getTableNacionaByCdPaisFiscal() != null) {
			result = candidatoData.getIndividuo().getTableNacionaByCdPaisFiscal().getDescNaciona();
		}

		return result;
	}

	public Long getPaisMorada() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableNacionaByCdPaisMorada() != null) {
			result = new Long(candidatoData.getIndividuo().getTableNacionaByCdPaisMorada().getCodeNaciona());
		}

		return result;
	}

	/**
	 * True only for the five regimes configured as holder of a higher course, change, re-entry,
	 * transfer and over-23 entry. It is false when the regime is unset or differs from all of
	 * them.
	 */
	public Boolean getPercursosAcademicosAvalaible() throws ConfigurationException {

		Boolean isStepAccessible = false;

		CSSConfiguration cssConfiguration = CSSConfiguration.getInstance();

		if (getRegimeCandidaturaId() != null) {
			Long regimeIdInt = getRegimeCandidaturaId().longValue();
			if (regimeIdInt.equals(cssConfiguration.getRegimeTitularCursoMedSup()) || regimeIdInt.equals(cssConfiguration.getRegimeMudanca()) || regimeIdInt.equals(cssConfiguration.getRegimeReingresso()) || regimeIdInt.equals(cssConfiguration.getRegimeTransferencia()) || regimeIdInt.equals(cssConfiguration.getRegimeMaior23Anos())) {

				isStepAccessible = true;
			}
		}

		return isStepAccessible;
	}

	public String getPosicaoEntidadePatronal() {
		return candidatoData.getIndividuo().getPosicaoEntidPat();
	}

	public List<PreReqCand> getPreRequisitosCandidato() {
		return preRequisitosCandidato;
	}

	public void setPreRequisitosCandidato(List<PreReqCand> preRequisitosCandidato) {
		this.preRequisitosCandidato = preRequisitosCandidato;
	}

	public String getRecandidatura() {
		return candidatoData.getRecandidatura();
	}

	public void setRecandidatura(String recandidatura) {
		if (candidatoData != null)
			candidatoData.setRecandidatura(recandidatura);
	}

	public TableRegCand getRegimeCandidatura() {
		return candidatoData.getTableRegCand();
	}

	/**
	 * Returns "" without a regime, a translation when the language is not "PT", and otherwise the
	 * stored description.
	 */
	public String getRegimeCandidaturaDescription() throws HibernateException, ALRATROException {
		if (candidatoData.getTableRegCand() != null) {
			if (!"PT".equals(session.getLanguage())) {
				return SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getCSS().getTableRegCandDataSet(), getAlratroInstance(), TableRegCand.class, "codeRegCand", "descRegCand", session.getLanguage(), candidatoData.getTableRegCand().getCodeRegCand().toString(), null);
			}
			return candidatoData.getTableRegCand().getDescRegCand();
		} else {
			return "";
		}
	}

	public Long getRegimeCandidaturaId() {
		Long result = null;
		if (candidatoData.getTableRegCand() != null) {
			result = new Long(candidatoData.getTableRegCand().getCodeRegCand());
		}

		return result;
	}

	/**
	 * A non-null id reads the regime in a new transaction and attaches it. The institution cache
	 * is then cleared, because the available institutions depend on the regime. A null id only
	 * clears the regime and keeps the cache.
	 */
	public void setRegimeCandidaturaId(Long regimeCandidaturaId) throws HibernateException, ALRATROException {
		if ((candidatoData != null) && (regimeCandidaturaId != null)) {
			getAlratroInstance().getSession().beginTransaction();
			TableRegCand tableRegCand = (TableRegCand) getAlratroInstance().getCSS().getTableRegCandDataSet().get(regimeCandidaturaId);
			candidatoData.setTableRegCand(tableRegCand);
			getAlratroInstance().getSession().getTransaction().commit();
			instituicaoUnica = null;
		} else if (candidatoData != null) {
			candidatoData.setTableRegCand(null);
		}
	}

	/**
	 * Returns "" when no attendance regime is set, and otherwise the translation or the stored
	 * text depending on the language.
	 */
	public String getRegimeFreqDescription() throws HibernateException, ALRATROException {

		if (candidatoData.getTableRegimeFreq() != null) {
			if (!"PT".equals(session.getLanguage())) {
				return SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getCSE().getTableRegimeFreqDataSet(), getAlratroInstance(), TableRegimeFreq.class, "codeRegime", "descRegime", session.getLanguage(), candidatoData.getTableRegimeFreq().getCodeRegime(), null);
			} else {
				return candidatoData.getTableRegimeFreq().getDescRegime();
			}
		} else {
			return "";
		}
	}

	public String getResidePTCidadaoEU() {
		return candidatoData.getIndividuo().getResidePtCidadaoEu();
	}

	public String getSegurancaSocial() {
		return candidatoData.getIndividuo().getNumberSegSocial();
	}

	/**
	 * Defaults to 'M' when no sex is stored, so this getter never returns null. The sex check in
	 * validaWizardDadosPessoais therefore always passes, and the short setDadosPessoais passes 'M'
	 * on when none is stored or given.
	 */
	public Character getSexo() {
		if (candidatoData.getIndividuo().getSexo() != null) {
			return candidatoData.getIndividuo().getSexo();
		} else {
			return 'M';
		}
	}

	/**
	 * True unless the situation is unset, which gives false. For situation codes 4, 5 and 6 it
	 * becomes false only when the configuration's publication mode is "M" and the candidate's
	 * result availability flag is not "S".
	 */
	public Boolean getShowSituacao() throws DataSetException {
		Boolean showSituacao = true;
		if (candidatoData.getTableSituacao() != null) {
			if (candidatoData.getTableSituacao().getCodeSituacao() == 4 || candidatoData.getTableSituacao().getCodeSituacao() == 5 || candidatoData.getTableSituacao().getCodeSituacao() == 6) {
				ConfigCss confCSS = ALRATROConfigs.getConfigCSS();
				if ("M".equals(confCSS.getModoPubResSeriacao())) {
					showSituacao = "S".equals(candidatoData.getDispResSeriacao());
				}
			}
		} else {
			showSituacao = false;
		}
		return showSituacao;
	}

	/**
	 * Obtained once from the instance initializer in the IoC registry for this session, then
	 * reused by every database access in this class.
	 */
	public ISIGESInstance getAlratroInstance() throws ALRATROException {
		if (alratroInstance == null) {
			alratroInstance = ((ISIGESInstanceInitializer) DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class)).getALRATROInstance(session);
		}
		return alratroInstance;
	}

	/**
	 * Returns the only "course-year" key when there is exactly one, and "" otherwise.
	 * getCursosUCIs runs again on each call.
	 */
	public String getSingleCursoId() throws DataSetException, ConfigurationException, ALRATROException {
		Map<String, Long> courses = getCursosUCIs();
		Optional<String> firstKey = courses.keySet().stream().findFirst();
		if (firstKey.isPresent() && (courses.size() == 1)) {
			String cursoId = (String) firstKey.get();
			return cursoId;
		}
		return "";
	}

	/**
	 * Returns the institution code of the single "course-year" key, and null when there are none
	 * or several.
	 */
	public Long getSingleInstituicId() throws DataSetException, ConfigurationException, ALRATROException {
		Map<String, Long> courses = getCursosUCIs();
		Optional<String> firstKey = courses.keySet().stream().findFirst();
		if (firstKey.isPresent() && (courses.size() == 1)) {
			String cursoId = (String) firstKey.get();
			if (!cursoId.equals("")) {
				return (Long) courses.get(cursoId);
			}
		}
		return null;
	}

	public Long getSituacao() {
		if (candidatoData.getTableSituacao() != null)
			return candidatoData.getTableSituacao().getCodeSituacao();
		else
			return null;
	}

	/**
	 * Null without a situation and "" when getShowSituacao hides it. Otherwise the description is
	 * translated for any language other than "PT", or the stored text is returned.
	 */
	public String getSituacaoDescription() throws ALRATROException, DataSetException {
		String result = null;
		if (candidatoData.getTableSituacao() != null) {
			if (getShowSituacao()) {
				if (!"PT".equals(session.getLanguage())) {
					result = SIGEStranslationUtil.getRecordALRATROTranslation(getAlratroInstance().getCSS().getTableSituacaoDataSet(), getAlratroInstance(), TableSituacao.class, "codeSituacao", "descSituacao", session.getLanguage(), candidatoData.getTableSituacao().getCodeSituacao().toString(), candidatoData.getTableSituacao().getDescSituacao());
				} else {
					result = candidatoData.getTableSituacao().getDescSituacao();
				}
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Reads the situation configured to be set after a candidate is exported, through an outer
	 * join of the configuration with the situation table. The first row's code is returned, and
	 * null comes back when the configuration is missing, the code is empty or there is no
	 * candidate.
	 */
	public Long getSituacaoExportado() throws DataSetException, ALRATROException {
		SQLDataSet ds = new SQLDataSet(getAlratroInstance().getSession(), " SELECT T.CD_SITUACAO FROM CONFIG_CSS C, TBSITUACAO T WHERE C.SIT_ATRIB_APOS_CAND_EXP = T.CD_SITUACAO(+) ", SQLDialect.ORACLE);
		ListDataSet<GenericBeanAttributes> lista = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "CD_SITUACAO", ds.query().asList(), ds.getAttributesDefinition());
		@SuppressWarnings("unchecked")
		List<GenericBeanAttributes> configCSSList = lista.query().asList();

		if ((configCSSList != null) && (configCSSList.size() > 0) && (candidatoData != null) && (configCSSList.get(0).getAttribute("CD_SITUACAO") != null) && (!"".equals(configCSSList.get(0).getAttribute("CD_SITUACAO")))) {

			return new Long(configCSSList.get(0).getAttribute("CD_SITUACAO").toString());
		} else {
			return null;
		}
	}

	public boolean getSituacaoPermiteAcessoDocumentos() {
		// Needs a situation to be set. True only when that situation allows document access ("S")
		// and at least one candidate document is loaded.
		return "S".equals(candidatoData.getTableSituacao().getPodeAcederDoc()) && (getDocumentosCandidato().size() > 0);
	}

	public Long getSituacaoProfissao() {
		Long result = null;
		if (candidatoData.getIndividuo().getTableSitProfByCdSitProf() != null) {
			result = candidatoData.getIndividuo().getTableSitProfByCdSitProf().getCodeSitProf();
		}

		return result;
	}

	public Long getTableParentescoId() {
		return candidatoData.getIndividuo().getTableParentescoId();
	}

	public String getTelefone() {
		return candidatoData.getIndividuo().getNumberTelefone();
	}

	public String getTelemovel() {
		return candidatoData.getIndividuo().getNumberTelemovel();
	}

	public String getTemEnem() {
		return candidatoData.getTemEnem();
	}

	public void setTemEnem(String temEnem) {
		if (candidatoData != null)
			candidatoData.setTemEnem(temEnem);
	}

	public String getUnidadeOrigem() {
		return candidatoData.getIndividuo().getUnidadeOrigem();
	}

	public Boolean getValidacaoDadosActive() throws HibernateException, NetpaUserPreferencesException, ALRATROException, ConfigurationException {

		// True only for an individual not yet persisted (no id), with a non-blank URL configured
		// for the data validation.
		return (candidatoData.getIndividuo() != null) && (candidatoData.getIndividuo().getIdIndividuo() == null) && StringUtils.isNotBlank(CSSConfiguration.getInstance().getNetpaUrl());

	}

	public Boolean getValidacaoDadosChecked() {
		return validacaoDadosChecked;
	}

	public void setValidacaoDadosChecked(Boolean validacaoDadosChecked) {
		this.validacaoDadosChecked = validacaoDadosChecked;
	}

	public boolean isCandidatoTerminouCandidatura() throws MissingContextException, RuleGroupException, ALRATROException {
		return CSSRules.getInstance(getAlratroInstance()).isCandidatoTerminouSubmissaoCandidatura(candidatoData);
	}

	public boolean isCandidaturaConcluidaEExportacaoCSEAtiva() throws DataSetException, MissingContextException, RuleGroupException, ALRATROException {
		return CSSRules.getInstance(getAlratroInstance()).isCandidaturaConcluidaEExportacaoCSEAtiva(candidatoData);
	}

	public boolean isCandidaturaEditavel() throws DataSetException, MissingContextException, RuleGroupException, ALRATROException {
		return CSSRules.getInstance(getAlratroInstance()).isCandidaturaEditavel(candidatoData);
	}

	/**
	 * The regime's own setting decides when present. When it is null, the global setting is turned
	 * into "S" or "N". For example, a regime value of null with the global setting on gives "S",
	 * so the result is true.
	 */
	public boolean isClassificacoesActiveForRegime() throws ConfigurationException {
		if (getRegimeCandidatura() == null) {
			return CSSConfiguration.getInstance().getActivarClassificacoes();
		}
		return "S".equals(StringUtils.nvl(getRegimeCandidatura().getClassificacoes(), CSSConfiguration.getInstance().getActivarClassificacoes() ? "S" : "N"));
	}

	/**
	 * Phone rule. When both fields are visible and optional, at least one must be given. Otherwise
	 * each required field must be given. Example: telefone required but missing, telemovel
	 * optional → fails. It uses the custom
	 * form cached by the last getCustomFormDefinition call. Without one, both fields count as
	 * visible and optional.
	 */
	public boolean isContatoTelefonicoValido(String telefone, String Telemovel) throws ParameterException {

		Boolean telefoneRequired = false;
		Boolean telemovelRequired = false;

		Boolean telefoneVisivel = true;
		Boolean telemovelVisivel = true;

		// Without a cached definition the defaults above stand: both fields visible and neither
		// required.
		if (customFormDefinition != null) {
			telefoneRequired = customFormDefinition.isFieldRequired("telefone");
			telemovelRequired = customFormDefinition.isFieldRequired("telemovel");

			telefoneVisivel = !customFormDefinition.getExcludedParameters().contains("telefone");
			telemovelVisivel = !customFormDefinition.getExcludedParameters().contains("telemovel");
		}

		Boolean contatoTelefonicoValido = true;
		if (telefoneVisivel && !telefoneRequired && telemovelVisivel && !telemovelRequired) {
			// Only null counts as missing here, so an empty string is accepted as a given number.
			contatoTelefonicoValido = (telefone != null) || (Telemovel != null);
		} else {
			contatoTelefonicoValido = (!telefoneRequired || (telefone != null)) && (!telemovelRequired || (Telemovel != null));
		}

		return contatoTelefonicoValido;
	}

	public boolean isOutrasInformacoesAvailable() throws ConfigurationException {
		return CSSConfiguration.getInstance().getOutrasInformacoes();
	}

	/**
	 * Like isClassificacoesActiveForRegime, but the fallback needs both the global academic path
	 * setting and one of the regimes listed in getPercursosAcademicosAvalaible.
	 */
	public boolean isPercursoAcademicoActiveForRegime() throws ConfigurationException {
		if (getRegimeCandidatura() == null) {
			return CSSConfiguration.getInstance().getPercursoAcademicoOutras() && getPercursosAcademicosAvalaible();
		}
		return "S".equals(StringUtils.nvl(getRegimeCandidatura().getPercursoAcademico(), CSSConfiguration.getInstance().getPercursoAcademicoOutras() && getPercursosAcademicosAvalaible() ? "S" : "N"));
	}

	/**
	 * Only the regime's own protocol flag counts, and without a regime the result is false.
	 */
	public boolean isProtocolosActiveForRegime() {
		if (getRegimeCandidatura() != null) {
			return "S".equals(getRegimeCandidatura().getProtocoloDisp());
		}
		return false;
	}

	public Boolean isUniqueIdentificationNumber() {
		return uniqueIdentificationNumber;
	}

	/**
	 * Reads one attribute of each associated entity and discards it, which with mapped
	 * associations forces the rows to load now. Regime, situation and attendance regime are read
	 * without null checks, so all three must be set. The exam location is only touched when exam
	 * location choice is configured.
	 */
	public void loadCandidatoData() throws ConfigurationException {
		candidatoData.getTableRegCand().getDescRegCand();
		candidatoData.getTableSituacao().getDescSituacao();
		candidatoData.getTableRegimeFreq().getDescRegime();
		
		if (candidatoData.getCandidaturaId() != null) {
			candidatoData.getCandidatura().getWorkflowInstanceId();
		}
		
		if (tableGrausCurso != null) {
			tableGrausCurso.getDescGrau();
		}
		
		if (CSSConfiguration.getInstance().getEscolhaLocalExame() && (candidatoData.getTableLocalexame() != null)) {
			candidatoData.getTableLocalexame().getDescLocal();
		}
		
		if (candidatoData.getTableAcesso() != null) {
			candidatoData.getTableAcesso().getDescAcesso();
		}
		
		if (candidatoData.getTableCursosProv() != null) {
			candidatoData.getTableCursosProv().getDescCurso();
		}
		
		if (candidatoData.getTableInstProvByCdInstHabAnt() != null) {
			candidatoData.getTableInstProvByCdInstHabAnt().getDescInstituicao();
		}
		
		if (candidatoData.getTableInstProvByCdInstProvM23() != null) {
			candidatoData.getTableInstProvByCdInstProvM23().getDescInstituicao();
		}
		
		if (candidatoData.getIndividuo().getTableArqbi() != null) {
			candidatoData.getIndividuo().getTableArqbi().getDescArqBi();
		}
		
		if (candidatoData.getIndividuo().getTableNacionaByCdNaciona() != null) {
			candidatoData.getIndividuo().getTableNacionaByCdNaciona().getDescNaciona();
		}
		
		if (candidatoData.getIndividuo().getTableNacionaByCdPaisFiscal() != null) {
			candidatoData.getIndividuo().getTableNacionaByCdPaisFiscal().getDescNaciona();
		}
		
		if (candidatoData.getIndividuo().getTableNaturalByCdFregMorada() != null) {
			candidatoData.getIndividuo().getTableNaturalByCdFregMorada().getDescNatural();
		}
		
		if (candidatoData.getIndividuo().getTablePostaisByIndividuoCodPostalFk() != null) {
			candidatoData.getIndividuo().getTablePostaisByIndividuoCodPostalFk().getDescPostal();
		}
		
		if (candidatoData.getIndividuo().getIdiomasDic() != null) {
			candidatoData.getIndividuo().getIdiomasDic().getIdioma();
		}
	}

	/**
	 * Loads the candidate's grades for marks that are public ("S") and not hidden from candidates
	 * ("N"). A transaction is opened only when none is active, and only that one is committed. A
	 * null result keeps the previous list.
	 */
	public void loadClassificacoesCandidato() throws HibernateException, ALRATROException, DataSetException {
		Session session = getAlratroInstance().getCSS().getNotasCandDataSet().getSession();
		boolean wasActive = session.getTransaction().isActive();
		if (!wasActive) {
			session.getTransaction().begin();
		}
		Query<NotasCand> query = getAlratroInstance().getCSS().getNotasCandDataSet().query();
		query.addFilter(new Filter("id.codeLectivo", FilterType.EQUALS, this.getCandidatoData().getId().getCodeLectivo()));
		query.addFilter(new Filter("id.codeCandidato", FilterType.EQUALS, this.getCandidatoData().getId().getCodeCandidato().toString()));
		query.addFilter(new Filter("tableNotas.codePublico", FilterType.EQUALS, "S"));
		query.addFilter(new Filter("tableNotas.dispCandidato", FilterType.NOT_EQUALS, "N"));
		List<NotasCand> listaClassificacoesCandidato = query.asList();
		if (!wasActive) {
			session.getTransaction().commit();
		}

		if (listaClassificacoesCandidato != null) {
			setClassificacoesCandidato(listaClassificacoesCandidato);
		}
	}

	/**
	 * Loads the candidate's documents through the CSS rules, using the same join-or-open
	 * transaction pattern. Needs a persisted candidate id, and a null result keeps the previous
	 * list.
	 */
	public void loadDocumentosCandidato() throws HibernateException, ALRATROException, MissingContextException, RuleGroupException {
		Session session = getAlratroInstance().getCSS().getDocCandDataSet().getSession();
		boolean wasActive = session.getTransaction().isActive();
		if (!wasActive) {
			session.getTransaction().begin();
		}
		List<DocCand> listaDocumentosCandidato = CSSRules.getInstance(getAlratroInstance()).getDocumentoCandidato(this.getCandidatoData().getId().getCodeCandidato(), this.getCandidatoData().getId().getCodeLectivo());
		if (!wasActive) {
			session.getTransaction().commit();
		}

		if (listaDocumentosCandidato != null) {
			setDocumentosCandidato(listaDocumentosCandidato);
		}

	}

	/**
	 * The language is compared in upper case. For "PT" it reloads the documents into this
	 * session's list and returns the list it was given unchanged. For other languages it
	 * overwrites each document type's description, descriptive text and alert message in place
	 * with the translated values, one query per attribute.
	 */
	public List<DocCand> loadDocumentosCandidatoTranslated(List<DocCand> listaDocumentosCandidato, String language) throws HibernateException, ALRATROException, MissingContextException, RuleGroupException, DataSetException {

		language = language.toUpperCase();
		if (StringUtils.equals(language, "PT")) {
			loadDocumentosCandidato();
		} else {
			// Builds a comma list of document codes. "-999" is appended after the last comma, so
			// for codes 3 and 8 the list is "3,8,-999" with no dangling comma. An empty input
			// skips all queries.
			String docIn = "";
			for (DocCand docCand : listaDocumentosCandidato) {
				docIn += docCand.getDocEntregar().getTableDocCand().getCodeDocumento() + ",";
			}

			if (StringUtils.isNotEmpty(docIn)) {
				docIn += "-999";
				HibernateDatasetALRATROTranslation<TableDocCand> transDescricaoDocumento = new HibernateDatasetALRATROTranslation<TableDocCand>(getAlratroInstance().getSession().getSessionFactory(), TableDocCand.class, "codeDocumento", "descDocumento", language);

				Query<TableDocCand> queryTransDescricaoDocumento = transDescricaoDocumento.query();
				queryTransDescricaoDocumento.in("codeDocumento", docIn);
				Map<String, String> docTransDescricaoDocumento = new HashMap<>();
				for (TableDocCand tableDocCand : queryTransDescricaoDocumento.<TableDocCand>asList()) {
					docTransDescricaoDocumento.put(tableDocCand.getCodeDocumento().toString(), tableDocCand.getDescDocumento());
				}
				// Only documents with a translation are changed, so untranslated ones keep their
				// stored text.
				for (DocCand docCand : listaDocumentosCandidato) {
					if (docTransDescricaoDocumento.get(docCand.getDocEntregar().getTableDocCand().getCodeDocumento().toString()) != null)
						docCand.getDocEntregar().getTableDocCand().setDescDocumento(docTransDescricaoDocumento.get(docCand.getDocEntregar().getTableDocCand().getCodeDocumento().toString()));
				}

				HibernateDatasetALRATROTranslation<TableDocCand> transDescritivoDocumento = new HibernateDatasetALRATROTranslation<TableDocCand>(getAlratroInstance().getSession().getSessionFactory(), TableDocCand.class, "codeDocumento", "descritivo", language);

				Query<TableDocCand> queryTransDescritivoDocumento = transDescritivoDocumento.query();
				queryTransDescritivoDocumento.in("codeDocumento", docIn);
				Map<String, String> docTransDescritivoDocumento = new HashMap<>();
				for (TableDocCand tableDocCand : queryTransDescritivoDocumento.<TableDocCand>asList()) {
					docTransDescritivoDocumento.put(tableDocCand.getCodeDocumento().toString(), tableDocCand.getDescritivo());
				}
				for (DocCand docCand : listaDocumentosCandidato) {
					if (docTransDescritivoDocumento.get(docCand.getDocEntregar().getTableDocCand().getCodeDocumento().toString()) != null)
						docCand.getDocEntregar().getTableDocCand().setDescritivo(docTransDescritivoDocumento.get(docCand.getDocEntregar().getTableDocCand().getCodeDocumento().toString()));

				}

				HibernateDatasetALRATROTranslation<TableDocCand> transAlertaDocumento = new HibernateDatasetALRATROTranslation<TableDocCand>(getAlratroInstance().getSession().getSessionFactory(), TableDocCand.class, "codeDocumento", "msgAlerta", language);

				Query<TableDocCand> queryTransAlertaDocumento = transAlertaDocumento.query();
				queryTransAlertaDocumento.in("codeDocumento", docIn);
				Map<String, String> docTransAlertaDocumento = new HashMap<>();
				for (TableDocCand tableDocCand : queryTransAlertaDocumento.<TableDocCand>asList()) {
					docTransAlertaDocumento.put(tableDocCand.getCodeDocumento().toString(), tableDocCand.getMsgAlerta());
				}
				for (DocCand docCand : listaDocumentosCandidato) {
					if (docTransAlertaDocumento.get(docCand.getDocEntregar().getTableDocCand().getCodeDocumento().toString()) != null)
						docCand.getDocEntregar().getTableDocCand().setMsgAlerta(docTransAlertaDocumento.get(docCand.getDocEntregar().getTableDocCand().getCodeDocumento().toString()));
				}
			}
		}
		return listaDocumentosCandidato;
	}

	/**
	 * Same pattern as loadDocumentosCandidato, for the documents required by the chosen courses.
	 * Nothing calls it in this class.
	 */
	public void loadDocumentosCursos() throws HibernateException, ALRATROException, MissingContextException, RuleGroupException, DataSetException {
		Session session = getAlratroInstance().getCSS().getDocCandDataSet().getSession();
		boolean wasActive = session.getTransaction().isActive();
		if (!wasActive) {
			session.getTransaction().begin();
		}
		List<DocCurso> listaDocumentosCurso = CSSRules.getInstance(getAlratroInstance()).getDocumentoCurso(this.getCandidatoData().getId().getCodeCandidato(), this.getCandidatoData().getId().getCodeLectivo());
		if (!wasActive) {
			session.getTransaction().commit();
		}

		if (listaDocumentosCurso != null) {
			setDocumentosCurso(listaDocumentosCurso);
		}
	}

	/**
	 * Same scheme as the document translation. "PT" reloads the candidate's prerequisites and
	 * returns the given list. Other languages overwrite each prerequisite's description in place,
	 * with "-999" closing the comma list of codes.
	 */
	public List<PreReqCand> loadDocumentosPreRequisitosTranslated(List<PreReqCand> listaPreRequisitosCandidato, String language) throws HibernateException, ALRATROException, MissingContextException, RuleGroupException, DataSetException {

		language = language.toUpperCase();
		if (StringUtils.equals(language, "PT")) {
			loadPreRequisitosCandidato();
		} else {
			String preReqIn = "";
			for (PreReqCand preReqCand : listaPreRequisitosCandidato) {
				preReqIn += preReqCand.getTablePreRequisitos().getCodePreReq() + ",";
			}

			if (StringUtils.isNotEmpty(preReqIn)) {
				preReqIn += "-999";
				HibernateDatasetALRATROTranslation<TablePreRequisitos> transDescricao = new HibernateDatasetALRATROTranslation<TablePreRequisitos>(getAlratroInstance().getSession().getSessionFactory(), TablePreRequisitos.class, "codePreReq", "descPreReq", language);

				Query<TablePreRequisitos> queryTransDescricao = transDescricao.query();
				queryTransDescricao.in("codePreReq", preReqIn);
				Map<String, String> docTransDescricaoDocumento = new HashMap<>();
				for (TablePreRequisitos preRequisito : queryTransDescricao.<TablePreRequisitos>asList()) {
					docTransDescricaoDocumento.put(preRequisito.getCodePreReq().toString(), preRequisito.getDescPreReq());
				}
				for (PreReqCand preReqCand : listaPreRequisitosCandidato) {
					if (docTransDescricaoDocumento.get(preReqCand.getTablePreRequisitos().getCodePreReq().toString()) != null)
						preReqCand.getTablePreRequisitos().setDescPreReq(docTransDescricaoDocumento.get(preReqCand.getTablePreRequisitos().getCodePreReq().toString()));
				}

			}
		}
		return listaPreRequisitosCandidato;
	}

	/**
	 * Unlike the other loaders, an empty result keeps the previous list rather than replacing it.
	 */
	public void loadPreRequisitosCandidato() throws HibernateException, ALRATROException, MissingContextException, RuleGroupException {
		Session session = getAlratroInstance().getCSS().getPreReqCandDataSet().getSession();
		boolean wasActive = session.getTransaction().isActive();
		if (!wasActive) {
			session.getTransaction().begin();
		}
		List<PreReqCand> listaPreRequisitosCandidato = CSSRules.getInstance(getAlratroInstance()).getPreRequisitosCandidato(this.getCandidatoData().getId().getCodeLectivo(), this.getCandidatoData().getId().getCodeCandidato());
		if (!wasActive) {
			session.getTransaction().commit();
		}

		if (!listaPreRequisitosCandidato.isEmpty()) {
			setPreRequisitosCandidato(listaPreRequisitosCandidato);
		}
	}

	public void resetCandidatoSituacao() {
		candidatoData.setTableSituacao(null);
	}

	/**
	 * Clears the list in place, so any caller holding the list from getCursosOpcao sees it
	 * emptied.
	 */
	public void resetEscolhaCursos() {
		this.cursosOpcao.clear();
	}

	/**
	 * 
	 * @param hasAlratroProfiles
	 *            if the user has ALRATRO profiles
	 */
	public Boolean saveCandidatura(boolean hasAlratroProfiles) throws ALRATROException, SQLException, DataSetException, RGPDException, ConfigurationException, MissingContextException, RuleGroupException {
		// Saves the whole candidature in several transactions and reloads it afterwards. Any open
		// transaction on the ALRATRO session is committed first, so the save always starts in a
		// fresh transaction of its own. On success it always returns true. Any failure rolls back
		// the transaction that is open at that moment and is rethrown as an SQLException carrying
		// the cause's message when there is one. Earlier steps that were already committed stay
		// committed.
		Boolean result = true;
		boolean wasActive = getAlratroInstance().getSession().getTransaction().isActive();
		if (wasActive)
			getAlratroInstance().getSession().getTransaction().commit();

		getAlratroInstance().getSession().beginTransaction();

		// Keeps the unsaved candidate, so a failure before persist assigns an id can put it back.
		// Once persist has returned a candidate with an id, that candidate is kept even on
		// failure.
		Candidatos candidatoDataBackup = candidatoData;
		try {
			// Each save forces the situation back to CANDIDATURA_EM_PREENCHIMENTO, reading that
			// row when the situation is unset or different.
			if ((candidatoData.getTableSituacao() == null) || !CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO.equals(candidatoData.getTableSituacao().getCodeSituacao())) {
				TableSituacao situacao = (TableSituacao) getAlratroInstance().getCSS().getTableSituacaoDataSet().get(CandidaturaConstantes.CANDIDATURA_EM_PREENCHIMENTO);
				candidatoData.setTableSituacao(situacao);
			}

			candidatoData.setInscCursoAtrib('N');
			// A candidate without an id is persisted first, with its academic year. The consent
			// record for the session user and the new individual is then fetched or created.
			if (candidatoData.getId() == null) {
				candidatoData = CSSRules.getInstance(getAlratroInstance()).persist(candidatoData.getTableLectivo().getCodeLectivo(), candidatoData, hasAlratroProfiles);
				RGPDManager.getInstance().getOrCreateDataConsentUser(session.getUser().getID(), candidatoData.getIndividuo().getIdIndividuo().toString());
			}

			// The individual row is updated here only for users without ALRATRO profiles. With
			// profiles, only the candidate row below is updated.
			if (!hasAlratroProfiles)
				getAlratroInstance().getALRATRO().getIndividuoDataSet().update(candidatoData.getIndividuo());

			getAlratroInstance().getCSS().getCandidatosDataSet().update(this.candidatoData);

			// Compares the stored priorities with the current course options. Stored priorities
			// missing from the options are deleted through the priority view. Matching ones are
			// recorded, so the insert loop skips them.
			ArrayList<CursoOpcao> cursoOpcaoExistentes = new ArrayList<CursoOpcao>();
			if (candidatoData.getPrioridades() != null) {
				for (Prioridade prioridade : candidatoData.getPrioridades()) {
					CursoOpcao cursoOpcao = new CursoOpcao(Long.valueOf(prioridade.getId().getCodeCurso()), Long.valueOf(prioridade.getId().getCodeInstituic()), prioridade.getCodeOrdem());
					if (!cursosOpcao.contains(cursoOpcao)) {
						ViewPrioridade vwPrioridade = (ViewPrioridade) getAlratroInstance().getCSS().getViewPrioridadeDataSet().get(prioridade.getId());
						getAlratroInstance().getCSS().getViewPrioridadeDataSet().delete(vwPrioridade);
					} else {
						cursoOpcaoExistentes.add(cursoOpcao);
					}
				}
			}

			// Commits the candidate update and the deletions before the inserts, then continues in
			// a new transaction.
			getAlratroInstance().getSession().getTransaction().commit();
			getAlratroInstance().getSession().beginTransaction();

			// Inserts each new option with order i + 1, so the option at index 0 gets order 1.
			// Each needs the course-institution's edition numbered "0", which the query must find.
			for (Integer i = 0; i < cursosOpcao.size(); i++) {
				if (!cursoOpcaoExistentes.contains(cursosOpcao.get(i))) {
					PrioridadeId prioridadeId = new PrioridadeId();
					prioridadeId.setCodeLectivo(candidatoData.getId().getCodeLectivo());
					prioridadeId.setCodeCandidato(candidatoData.getId().getCodeCandidato());
					prioridadeId.setCodeInstituic(cursosOpcao.get(i).getCodeInstituicao());
					prioridadeId.setCodeCurso(cursosOpcao.get(i).getCodeCurso());

					CursoCandEdicao edicao = (CursoCandEdicao) CursoCandEdicao.getDataSetInstance().query().equals(CursoCandEdicao.FK().cursoInstituic().id().CODECURSO(), cursosOpcao.get(i).getCodeCurso().toString()).equals(CursoCandEdicao.FK().cursoInstituic().id().CODEINSTITUIC(), cursosOpcao.get(i).getCodeInstituicao().toString()).equals("numero", "0").singleValue();
					prioridadeId.setEdicaoId(edicao.getId());
					Prioridade prioridade = new Prioridade();
					prioridade.setId(prioridadeId);

					// New priorities start with code admitted 'N', state "N" and averages state
					// "C". The UCI flag is stored as "S" or "N", with null taken as "N".
					prioridade.setCodeAdmitido('N');
					prioridade.setEstado("N");
					prioridade.setEstadoMedias("C");
					prioridade.setCodeOrdem(i + 1L);
					if (cursosOpcao.get(i).getUci() != null)
						prioridade.setUci(cursosOpcao.get(i).getUci() ? "S" : "N");
					else
						prioridade.setUci("N");
					getAlratroInstance().getCSS().getPrioridadeDataSet().insert(prioridade);
				}
			}
			if (idiomaEN != null) {
				if (idiomaEN.getId() == null) {
					idiomaEN.setId(getIdiomaEN().getId());
					idiomaEN.setIndividuo(this.candidatoData.getIndividuo());
					getAlratroInstance().getALRATRO().getIdiomasIndividuoDataSet().insert(idiomaEN);
				} else {
					getAlratroInstance().getALRATRO().getIdiomasIndividuoDataSet().update(idiomaEN);
				}
			}

			getAlratroInstance().getCSS().getCandidatosDataSet().getSession().getTransaction().commit();
			getAlratroInstance().getCSS().getCandidatosDataSet().getSession().beginTransaction();

			// Reads the saved candidate again by year and candidate code, joined to its
			// individual, and loads the related lists afresh from the database. Grades are loaded
			// only when classifications are enabled.
			candidatoData = (Candidatos) getAlratroInstance().getCSS().getCandidatosDataSet().query().equals(Candidatos.FK().id().CODELECTIVO(), candidatoData.getId().getCodeLectivo()).equals(Candidatos.FK().id().CODECANDIDATO(), candidatoData.getId().getCodeCandidato().toString()).addJoin(Candidatos.FK().individuo(), JoinType.NORMAL).singleValue();
			loadCandidatoData();
			loadPreRequisitosCandidato();
			loadDocumentosCandidato();
			if (CSSConfiguration.getInstance().getActivarClassificacoes())
				loadClassificacoesCandidato();
			// Reading the priorities collection while the transaction is still open makes it load
			// now.
			candidatoData.getPrioridades().isEmpty();

			getAlratroInstance().getSession().getTransaction().commit();

		} catch (Exception exception) {
			if (candidatoData.getId() == null) {
				candidatoData = candidatoDataBackup;
			}
			getAlratroInstance().getSession().getTransaction().rollback();
			if (exception.getCause() != null) {
				throw new SQLException(exception.getCause().getMessage());
			} else {
				throw new SQLException(exception.getMessage());
			}
		}

		return result;
	}

	public void setCandidaturaUCI(Boolean candidaturaUCI) {
		this.candidaturaUCI = candidaturaUCI;
	}

	/**
	 * Overwrites address, phones, email and residence duration, and looks up the postal code by
	 * code and sub-code. A parish in the argument sets the country of residence to code 1 along
	 * with that parish. A nationality code alone sets that country and clears the parish. Neither
	 * clears the country and leaves the parish as it was. All lookups run in one transaction begun
	 * here.
	 */
	public void setContactos(String moradaResidencia, Long codigoPostal, Long subcod, NaturalidadeALRATRO freguesiaMorada, Long duracaoMorada, String telefone, String email, String telemovel) throws HibernateException, ALRATROException, DataSetException {
		if (candidatoData != null) {
			candidatoData.getIndividuo().setDescMorada(moradaResidencia);
			candidatoData.getIndividuo().setNumberTelefone(telefone);
			candidatoData.getIndividuo().setNumberTelemovel(telemovel);
			candidatoData.getIndividuo().setEmail(email);
			candidatoData.getIndividuo().setDuracaoMorada(duracaoMorada);
			getAlratroInstance().getSession().beginTransaction();
			TablePostaisId id = new TablePostaisId();
			id.setCodePostal(codigoPostal);
			id.setCodeSubcod(subcod);
			TablePostais tablePostais = (TablePostais) getAlratroInstance().getALRATRO().getTablePostaisDataSet().get(id);
			candidatoData.getIndividuo().setTablePostaisByIndividuoCodPostalFk(tablePostais);
			if (freguesiaMorada != null && freguesiaMorada.getCodeNaturalidade() != null) {
				TableNatural tableNatural = (TableNatural) getAlratroInstance().getALRATRO().getTableNaturalDataSet().get(freguesiaMorada.getCodeNaturalidade());
				TableNaciona tableNaciona = (TableNaciona) getAlratroInstance().getALRATRO().getTableNacionaDataSet().get(1l);
				candidatoData.getIndividuo().setTableNacionaByCdPaisMorada(tableNaciona);
				candidatoData.getIndividuo().setTableNaturalByCdFregMorada(tableNatural);
			} else if (freguesiaMorada != null && freguesiaMorada.getCodeNacionalidade() != null) {
				Query<TableNaciona> queryNaciona = getAlratroInstance().getALRATRO().getTableNacionaDataSet().query();
				queryNaciona.addFilter(new Filter("codeNaciona", FilterType.EQUALS, freguesiaMorada.getCodeNacionalidade().toString()));
				TableNaciona tableNaciona = (TableNaciona) queryNaciona.singleValue();
				candidatoData.getIndividuo().setTableNacionaByCdPaisMorada(tableNaciona);
				candidatoData.getIndividuo().setTableNaturalByCdFregMorada(null);
			} else {
				candidatoData.getIndividuo().setTableNacionaByCdPaisMorada(null);
			}
			getAlratroInstance().getSession().getTransaction().commit();
		}

	}

	/**
	 * Keeps exactly one UCI course as the choice. The current options are cleared when the first
	 * one is not a UCI course or is a different course or institution. When the list ends up
	 * empty, the course-institution pair must exist, or a BusinessException is thrown. The pair is
	 * then added as the only option.
	 */
	public void setCursoUCI(@NotNull Long instituicaoId, @NotNull Long cursoId) throws DataSetException, BusinessException {
		boolean clearCursos = false;

		if (!this.getCursosOpcao().isEmpty()) {
			CursoOpcao cursoUCI = this.getCursosOpcao().get(0);
			if (!cursoUCI.getCursoUci()) {
				clearCursos = true;
			} else {
				if (!cursoUCI.getCodeCurso().equals(cursoId) || !cursoUCI.getCodeInstituicao().equals(instituicaoId)) {
					clearCursos = true;
				}
			}
		}

		if (clearCursos) {
			this.resetEscolhaCursos();
		}

		if (this.getCursosOpcao().isEmpty()) {
			CursoInstituicId id = new CursoInstituicId();
			id.setCodeCurso(cursoId);
			id.setCodeInstituic(instituicaoId);
			if (CursoInstituic.getProxy(id) == null) {
				throw new BusinessException("Curso não associado à instituição!");
			}
			this.getCursosOpcao().add(new CursoOpcao(cursoId, instituicaoId, true, false));
		}
	}

	/**
	 * Copies the personal data form into the individual and the candidate. Null handling varies by
	 * field. Name, sex, marital status, birth date, document number, dates of the first document,
	 * military data, origin unit, BIC, nationality and fiscal country keep their old values when
	 * null. Parents' names, tax number, second document, IBAN, emergency contacts, birthplace,
	 * employer, document archive and kinship are overwritten, so null clears them.
	 */
	public void setDadosPessoais(String nome, String sexo, Long estadoCivil, String nomePai, String nomeMae, String nomeEncarregado, String emailEncarregado, String contactoEncarregado, Date dataNascimento, Long documentoIdentificacao, String numeroDocumento, String digito, Long arquivoEntidade, Date dataValidadeDocumento, Date dataEmissaoDocumento, Date dataValidadeVisto, Long documentoIdentificacao2, String numeroDocumento2, Date dataValidadeDocumento2, Date dataEmissaoDocumento2, Long nacionalidade, Long naturalidade, String contribuinte, Long habilitacao, String idioma, Long compreensaoOralEN, Long leituraEN, Long interacaoOralEN, Long producaoOralEN, Long escritaEN, Long situacaoprofissao, Long grupoProfissao, Long paisFiscal, Long formaConhecimentoInstituicao, Long entidadePatronal, String posicaoEntidadePatronal,

	Long anoAdmissaoEntPat, Date dataObtencaoVistoResidencia, String consuladoObtencaoVistoResidencia, String residePTCidadaoEU, Long idRamoMilitar, Long idPostoMilitar, Long idCaseMilitar, Date dataPromocao,

	String unidadeOrigem, Long idQuadroMilitar, String iban, String bicSwift, String seguracaSocial, String contactoEmergenciaNome, String contactoEmergenciaNumero, Long contactoEmergenciaParentesco, Long numeroUtente) throws HibernateException, ALRATROException {
		if (candidatoData != null) {
			// The name is stored in upper case, while the full name below keeps the casing as
			// given.
			if (nome != null) {
				candidatoData.getIndividuo().setNome(nome.toUpperCase());
			}
			if (sexo != null)
				candidatoData.getIndividuo().setSexo(sexo.charAt(0));
			if (estadoCivil != null)
				candidatoData.getIndividuo().setTableEstCivil((TableEstCivil) getAlratroInstance().getALRATRO().getTableEstCivilDataSet().get(estadoCivil.toString()));
			if (formaConhecimentoInstituicao != null) {
				candidatoData.setTableFormaConhecInst((TableFormaConhecInst) getAlratroInstance().getALRATRO().getTableFormaConhecInstDataSet().get(formaConhecimentoInstituicao.toString()));
			}
			if (nome != null)
				candidatoData.getIndividuo().setNameCompleto(nome);
			candidatoData.getIndividuo().setNamePai(nomePai);
			candidatoData.getIndividuo().setNameMae(nomeMae);
			candidatoData.getIndividuo().setNameEncarregado(nomeEncarregado);
			candidatoData.getIndividuo().setEmailEncEducacao(emailEncarregado);
			candidatoData.getIndividuo().setContactoEncEducacao(contactoEncarregado);
			if (dataNascimento != null) {
				candidatoData.getIndividuo().setDateNascimento(dataNascimento);
			}
			candidatoData.getIndividuo().setNumberContribuinte(contribuinte);
			// Reference lookups below each run in their own short transaction, begun on the data
			// set's session and committed through the instance session.
			if (habilitacao != null) {
				getAlratroInstance().getALRATRO().getTableHabilitacoesDataSet().getSession().beginTransaction();
				TableHabilitacoes tableHabilitacoes = (TableHabilitacoes) getAlratroInstance().getALRATRO().getTableHabilitacoesDataSet().get(habilitacao);
				candidatoData.setTableHabilitacoes(tableHabilitacoes);
				getAlratroInstance().getSession().getTransaction().commit();
			}
			candidatoData.getIndividuo().setDateVistoReside(dataObtencaoVistoResidencia);
			candidatoData.getIndividuo().setConsoladoVistoReside(consuladoObtencaoVistoResidencia);
			candidatoData.getIndividuo().setResidePtCidadaoEu(residePTCidadaoEU);
			if (StringUtils.isNotEmpty(idioma)) {
				getAlratroInstance().getALRATRO().getIdiomasDicDataSet().getSession().beginTransaction();
				IdiomasDic tableIdioma = (IdiomasDic) getAlratroInstance().getALRATRO().getIdiomasDicDataSet().get(idioma);
				candidatoData.getIndividuo().setIdiomasDic(tableIdioma);
				getAlratroInstance().getSession().getTransaction().commit();
			}

			// The English record is touched only when at least one skill level is given. It is
			// then created with the "EN" dictionary entry if needed, and every level given as null
			// is cleared.
			if ((compreensaoOralEN != null) || (leituraEN != null) || (interacaoOralEN != null) || (producaoOralEN != null) || (escritaEN != null)) {
				if (idiomaEN == null) {
					idiomaEN = new IdiomasIndividuo();
					idiomaEN.setIdiomasDic((IdiomasDic) getAlratroInstance().getALRATRO().getIdiomasDicDataSet().get("EN"));
				}
				if (compreensaoOralEN != null) {
					TableNivelIdioma co = (TableNivelIdioma) getAlratroInstance().getALRATRO().getTableNivelIdiomaDataSet().get(compreensaoOralEN);
					idiomaEN.setTableNivelIdiomaByIdNvlCompOral(co);
				} else {
					idiomaEN.setTableNivelIdiomaByIdNvlCompOral(null);
				}
				if (leituraEN != null) {
					TableNivelIdioma l = (TableNivelIdioma) getAlratroInstance().getALRATRO().getTableNivelIdiomaDataSet().get(leituraEN);
					idiomaEN.setTableNivelIdiomaByIdNvlLeitura(l);
				} else {
					idiomaEN.setTableNivelIdiomaByIdNvlLeitura(null);
				}
				if (interacaoOralEN != null) {
					TableNivelIdioma io = (TableNivelIdioma) getAlratroInstance().getALRATRO().getTableNivelIdiomaDataSet().get(interacaoOralEN);
					idiomaEN.setTableNivelIdiomaByIdNvlIntOral(io);
				} else {
					idiomaEN.setTableNivelIdiomaByIdNvlIntOral(null);
				}
				if (producaoOralEN != null) {
					TableNivelIdioma po = (TableNivelIdioma) getAlratroInstance().getALRATRO().getTableNivelIdiomaDataSet().get(producaoOralEN);
					idiomaEN.setTableNivelIdiomaByIdNvlProdOral(po);
				} else {
					idiomaEN.setTableNivelIdiomaByIdNvlProdOral(null);
				}
				if (escritaEN != null) {
					TableNivelIdioma e = (TableNivelIdioma) getAlratroInstance().getALRATRO().getTableNivelIdiomaDataSet().get(escritaEN);
					idiomaEN.setTableNivelIdiomaByIdNvlEscrita(e);
				} else {
					idiomaEN.setTableNivelIdiomaByIdNvlEscrita(null);
				}
			}

			if (situacaoprofissao != null) {
				getAlratroInstance().getCSE().getTableSitProfDataSet().getSession().beginTransaction();
				TableSitProf tableSituacaoProfissao = (TableSitProf) getAlratroInstance().getCSE().getTableSitProfDataSet().get(situacaoprofissao);
				candidatoData.getIndividuo().setTableSitProfByCdSitProf(tableSituacaoProfissao);
				getAlratroInstance().getSession().getTransaction().commit();
			}
			if (grupoProfissao != null) {
				getAlratroInstance().getALRATRO().getTableGrupoProfDataSet().getSession().beginTransaction();
				TableGrupoProf tableGrupoProf = (TableGrupoProf) getAlratroInstance().getALRATRO().getTableGrupoProfDataSet().get(grupoProfissao);
				candidatoData.getIndividuo().setTableGrupoProfByCdGrupoProf(tableGrupoProf);
				getAlratroInstance().getSession().getTransaction().commit();
			}
			if (documentoIdentificacao != null) {
				getAlratroInstance().getALRATRO().getTableTiposIdDataSet().getSession().beginTransaction();
				TableTiposId tableTiposId = (TableTiposId) getAlratroInstance().getALRATRO().getTableTiposIdDataSet().get(documentoIdentificacao);
				candidatoData.getIndividuo().setTableTiposIdByCdTipoId(tableTiposId);
				getAlratroInstance().getSession().getTransaction().commit();
			}

			if (numeroDocumento != null)
				candidatoData.getIndividuo().setIdentificacao(numeroDocumento);

			// Both check digit attributes are reset first: digVerifId to "0", digConfCc to null.
			// The digit is then stored in the one that matches the document type, 1 or 4, as
			// getDigito reads them. A document type must already be set.
			if (digito != null) {
				candidatoData.getIndividuo().setAttributeFromString("digVerifId".toString(), "0");
				candidatoData.getIndividuo().setAttributeFromString("digConfCc".toString(), null);
				if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId() == 1) {
					candidatoData.getIndividuo().setAttributeFromString("digVerifId".toString(), digito);
				} else if (candidatoData.getIndividuo().getTableTiposIdByCdTipoId().getCodeTipoId() == 4) {
					candidatoData.getIndividuo().setAttributeFromString("digConfCc".toString(), digito);
				}
			}
			if (arquivoEntidade != null) {
				getAlratroInstance().getALRATRO().getTableArqbiDataSet().getSession().beginTransaction();
				TableArqbi tableArqbi = (TableArqbi) getAlratroInstance().getALRATRO().getTableArqbiDataSet().get(arquivoEntidade);
				candidatoData.getIndividuo().setTableArqbi(tableArqbi);
				getAlratroInstance().getALRATRO().getTableArqbiDataSet().getSession().getTransaction().commit();
			} else {
				candidatoData.getIndividuo().setTableArqbi(null);
			}
			if (dataValidadeDocumento != null) {
				candidatoData.getIndividuo().setDateValdId(dataValidadeDocumento);
			}
			if (dataEmissaoDocumento != null)
				candidatoData.getIndividuo().setDateEmisId(dataEmissaoDocumento);
			if (dataValidadeVisto != null) {
				candidatoData.getIndividuo().setDateValdVisto(dataValidadeVisto);
			}
			if (documentoIdentificacao2 != null) {
				getAlratroInstance().getALRATRO().getTableTiposIdDataSet().getSession().beginTransaction();
				TableTiposId tableTiposId = (TableTiposId) getAlratroInstance().getALRATRO().getTableTiposIdDataSet().get(documentoIdentificacao2);
				candidatoData.getIndividuo().setTableTiposIdByCdTipoId2(tableTiposId);
				getAlratroInstance().getSession().getTransaction().commit();
			} else {
				candidatoData.getIndividuo().setTableTiposIdByCdTipoId2(null);
			}
			candidatoData.getIndividuo().setIdentificacao2(numeroDocumento2);
			candidatoData.getIndividuo().setDateValidaId2(dataValidadeDocumento2);
			candidatoData.getIndividuo().setDateEmissaoId2(dataEmissaoDocumento2);
			if (idRamoMilitar != null) {
				candidatoData.getIndividuo().setTableRamoMilitarInstanceFromId(idRamoMilitar);
			}
			if (idPostoMilitar != null) {
				candidatoData.getIndividuo().setTablePostoMilitarInstanceFromId(idPostoMilitar);
			}
			if (idCaseMilitar != null) {
				candidatoData.getIndividuo().setTableClaarmSerespInstanceFromId(idCaseMilitar);
			}
			if (dataPromocao != null) {
				candidatoData.getIndividuo().setDatePromocao(dataPromocao);
			}

			if (unidadeOrigem != null) {
				candidatoData.getIndividuo().setUnidadeOrigem(unidadeOrigem);
			}
			if (idQuadroMilitar != null) {
				candidatoData.getIndividuo().setTableQuadroMilitarInstanceFromId(idQuadroMilitar);
			}
			if (bicSwift != null) {
				candidatoData.getIndividuo().setBicSwift(bicSwift);
			}
			candidatoData.getIndividuo().setNumberSegSocial(seguracaSocial);
			candidatoData.getIndividuo().setNumberUtente(numeroUtente);
			candidatoData.getIndividuo().setIban(iban);
			candidatoData.getIndividuo().setContactoEmergenciaNome(contactoEmergenciaNome);
			candidatoData.getIndividuo().setContactoEmergenciaNumero(contactoEmergenciaNumero);
			if (contactoEmergenciaParentesco != null) {
				candidatoData.getIndividuo().setTableParentescoInstanceFromId(contactoEmergenciaParentesco);
			} else {
				candidatoData.getIndividuo().setTableParentesco(null);
			}
			if (nacionalidade != null) {
				getAlratroInstance().getALRATRO().getTableNacionaDataSet().getSession().beginTransaction();
				TableNaciona tableNaciona = (TableNaciona) getAlratroInstance().getALRATRO().getTableNacionaDataSet().get(nacionalidade);
				candidatoData.getIndividuo().setTableNacionaByCdNaciona(tableNaciona);
				getAlratroInstance().getALRATRO().getTableNacionaDataSet().getSession().getTransaction().commit();
			}
			if (paisFiscal != null) {
				getAlratroInstance().getALRATRO().getTableNacionaDataSet().getSession().beginTransaction();
				TableNaciona tablePaisFiscal = (TableNaciona) getAlratroInstance().getALRATRO().getTableNacionaDataSet().get(paisFiscal);
				candidatoData.getIndividuo().setTableNacionaByCdPaisFiscal(tablePaisFiscal);
				getAlratroInstance().getALRATRO().getTableNacionaDataSet().getSession().getTransaction().commit();
			}
			// A null birthplace is cleared, inside a transaction like the lookup branch.
			if (naturalidade != null) {
				getAlratroInstance().getALRATRO().getTableNaturalDataSet().getSession().beginTransaction();
				TableNatural tableNatural = (TableNatural) getAlratroInstance().getALRATRO().getTableNaturalDataSet().get(naturalidade);
				candidatoData.getIndividuo().setTableNaturalByCdNatural(tableNatural);
				getAlratroInstance().getSession().getTransaction().commit();
			} else {
				getAlratroInstance().getALRATRO().getTableNaturalDataSet().getSession().beginTransaction();
				candidatoData.getIndividuo().setTableNaturalByCdNatural(null);
				getAlratroInstance().getSession().getTransaction().commit();
			}
			if (entidadePatronal != null) {
				getAlratroInstance().getALRATRO().getTableEntidadesDataSet().getSession().beginTransaction();
				TableEntidades tableEntidade = (TableEntidades) getAlratroInstance().getALRATRO().getTableEntidadesDataSet().get(entidadePatronal);
				candidatoData.getIndividuo().setTableEntidades(tableEntidade);
				getAlratroInstance().getSession().getTransaction().commit();
			} else {
				getAlratroInstance().getALRATRO().getTableNaturalDataSet().getSession().beginTransaction();
				candidatoData.getIndividuo().setTableEntidades(null);
				getAlratroInstance().getSession().getTransaction().commit();
			}
			candidatoData.getIndividuo().setPosicaoEntidPat(posicaoEntidadePatronal);
			candidatoData.getIndividuo().setAnoAdmEntidPat(anoAdmissaoEntPat);
		}

	}

	/**
	 * Derives the access phase from the periods open today for the candidate's year and regime
	 * that cover the chosen courses and institutions. It is set only when all options lead to
	 * exactly one phase, and cleared otherwise. Year and regime must be set.
	 */
	public void setFaseCandidatura() throws HibernateException, ALRATROException, DataSetException {
		if ((candidatoData != null) && (getCursosOpcao() != null)) {
			Query<PeriodosCandidatura> query = getAlratroInstance().getCSS().getPeriodosCandidaturaDataSet().query();
			query.addField("dateInicio");
			query.addField(PeriodosCandidatura.FK().tableAcesso().CODEACESSO());
			query.addField(PeriodosCandidatura.FK().tableAcesso().DESCACESSO());
			query.addField(PeriodosCandidatura.FK().cursoCand().CODECURSO());
			query.addField(PeriodosCandidatura.FK().tableInstituic().CODEINSTITUIC());
			query.addJoin(PeriodosCandidatura.FK().cursoCand(), JoinType.LEFT_OUTER_JOIN);
			query.addFilter(new Filter(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, this.getAnoLetivoCandidatura().getCodeLectivo()));
			query.addFilter(new Filter(PeriodosCandidatura.FK().tableRegCand().CODEREGCAND(), FilterType.EQUALS, this.getRegimeCandidatura().getCodeRegCand().toString()));
			query.addFilter(new Filter("dateInicio", FilterType.LESSER_OR_EQUALS_THAN, DateUtils.dateToString(new Date())));
			query.addFilter(new Filter("dateFim", FilterType.GRATER_OR_EQUALS_THAN, DateUtils.dateToString(new Date())));
			String filtroCursos = null;
			String filtroInstituicoes = null;
			// Builds comma lists of course and institution codes. For options (10 at 1) and (20 at
			// 2) these are "10,20" and "1,2".
			for (CursoOpcao cursoOpcao : getCursosOpcao()) {
				if (filtroCursos == null) {
					filtroCursos = cursoOpcao.getCodeCurso().toString();
				} else {
					filtroCursos += "," + cursoOpcao.getCodeCurso().toString();
				}
				if (filtroInstituicoes == null) {
					filtroInstituicoes = cursoOpcao.getCodeInstituicao().toString();
				} else {
					filtroInstituicoes += "," + cursoOpcao.getCodeInstituicao().toString();
				}
			}
			// A raw SQL filter on the query's table alias keeps periods at the chosen institutions
			// that either name one of the chosen courses or have no course at all.
			filtroCursos = "(this_.cd_curso is null or this_.cd_curso in (" + filtroCursos + ")) and this_.cd_instituicao in ( " + filtroInstituicoes + ")";
			query.addFilter(new Filter(FilterType.SQL, "(" + filtroCursos + ")"));
			// Distinct rows sorted by start date and then phase description, so the first match in
			// the loops below is the earliest period.
			query.setDistinct(true);
			query.sortBy("dateInicio");
			query.sortBy(PeriodosCandidatura.FK().tableAcesso().DESCACESSO());
			List<PeriodosCandidatura> fases = query.asList();
			Map<Long, TableAcesso> fasesConsiderar = new HashMap<Long, TableAcesso>();
			for (CursoOpcao cursoOpcao : getCursosOpcao()) {
				boolean foundFase = false;
				// A period for the exact course and institution wins. Only when none matches is
				// the first general period taken: one with no course at all, or one whose course
				// has no code at the same institution.
				for (PeriodosCandidatura periodosCandidatura : fases) {
					if (periodosCandidatura.getCursoCand() != null && periodosCandidatura.getCursoCand().getCodeCurso() != null && periodosCandidatura.getCursoCand().getCodeCurso().equals(cursoOpcao.getCodeCurso()) && periodosCandidatura.getTableInstituic().getCodeInstituic().equals(cursoOpcao.getCodeInstituicao())) {
						fasesConsiderar.put(periodosCandidatura.getTableAcesso().getCodeAcesso(), periodosCandidatura.getTableAcesso());
						foundFase = true;
						break;
					}
				}
				if (!foundFase) {
					for (PeriodosCandidatura periodosCandidatura : fases) {
						if (periodosCandidatura.getCursoCand() == null || (periodosCandidatura.getCursoCand() != null && periodosCandidatura.getCursoCand().getCodeCurso() == null && periodosCandidatura.getTableInstituic().getCodeInstituic().equals(cursoOpcao.getCodeInstituicao()))) {
							fasesConsiderar.put(periodosCandidatura.getTableAcesso().getCodeAcesso(), periodosCandidatura.getTableAcesso());
							foundFase = true;
							break;
						}
					}
				}
			}
			// For example, options A and B both matching phase 1 give one entry, so phase 1 is
			// set. A → 1 and B → 2 give two entries, so the phase is cleared. No match also clears
			// it.
			if (fasesConsiderar.size() == 1) {
				candidatoData.setTableAcesso(fasesConsiderar.values().iterator().next());
			} else {
				candidatoData.setTableAcesso(null);
			}
		}

	}

	public void setFreqProcRvcc(String freqProcRvcc) {
		if (candidatoData != null)
			candidatoData.setFreqProcRvcc(freqProcRvcc);
	}

	public void setFreqRegimeLivreUc(String freqRegimeLivreUc) {
		if (candidatoData != null)
			candidatoData.setFreqRegimeLivreUc(freqRegimeLivreUc);
	}

	/**
	 * A null id clears the exam location. Otherwise the row is read in its own transaction and
	 * attached.
	 */
	public void setLocalExame(Long locaExameId) throws HibernateException, ALRATROException {
		if ((candidatoData != null) && (locaExameId != null)) {
			getAlratroInstance().getSession().beginTransaction();
			TableLocalexame tableLocalExame = (TableLocalexame) getAlratroInstance().getCSE().getTableLocalexameDataSet().get(locaExameId);
			getAlratroInstance().getSession().getTransaction().commit();
			candidatoData.setTableLocalexame(tableLocalExame);
		} else if (candidatoData != null) {
			candidatoData.setTableLocalexame(null);
		}
	}

	/**
	 * Same rule as the exam location: null clears the attendance regime, and a code reads and
	 * attaches it.
	 */
	public void setRegimeFrequencia(String regimeFrequencia) throws HibernateException, ALRATROException {
		if ((candidatoData != null) && (regimeFrequencia != null)) {
			getAlratroInstance().getSession().beginTransaction();
			TableRegimeFreq tableRegime = (TableRegimeFreq) getAlratroInstance().getCSE().getTableRegimeFreqDataSet().get(regimeFrequencia);
			getAlratroInstance().getSession().getTransaction().commit();
			candidatoData.setTableRegimeFreq(tableRegime);
		} else if (candidatoData != null) {
			candidatoData.setTableRegimeFreq(null);
		}
	}

	/**
	 * Takes a primitive, so there is no clearing path. Each call reads the institution and
	 * attaches it, whatever the row read.
	 */
	public void setTableInstProvByCdInstHabAnt(long tableInstProvByCdInstHabAnt) throws ALRATROException {
		if (candidatoData != null) {
			getAlratroInstance().getSession().beginTransaction();
			TableInstProv tableInstProv = (TableInstProv) getAlratroInstance().getALRATRO().getTableInstProvDataSet().get(tableInstProvByCdInstHabAnt);
			getAlratroInstance().getSession().getTransaction().commit();
			candidatoData.setTableInstProvByCdInstHabAnt(tableInstProv);
		}
	}

	public void setTableInstProvByCdInstProvM23(long instituicaoProveniencia) throws ALRATROException {
		if (candidatoData != null) {
			getAlratroInstance().getSession().beginTransaction();
			TableInstProv tableInstProv = (TableInstProv) getAlratroInstance().getALRATRO().getTableInstProvDataSet().get(instituicaoProveniencia);
			getAlratroInstance().getSession().getTransaction().commit();
			candidatoData.setTableInstProvByCdInstProvM23(tableInstProv);
		}
	}

	/**
	 * False when an individual must be validated but has no id, and false when no regime is set.
	 * Otherwise it checks the required personal fields against the form configured for the regime.
	 * After that come the qualification (when asked), the birth year limits and the tax number
	 * check for the fiscal country.
	 */
	public Boolean validaWizardDadosPessoais(Boolean validarHabilitacao, Boolean validateIndividuo) {
		Boolean result = false;
		if (validateIndividuo && (candidatoData != null) && (candidatoData.getIndividuo() != null) && (candidatoData.getIndividuo().getIdIndividuo() == null)) {
			result = false;
		} else if (getRegimeCandidaturaId() != null) {
			// Stores the definition in the field, so isContatoTelefonicoValido below uses this
			// form's phone rules.
			this.customFormDefinition = getCustomFormDefinition("wizard_dados_pessoais", "wizCandidaturasOnline", getRegimeCandidatura().getCodeRegCand().toString());
			Boolean datanascimentoRequired = true;
			Boolean nacionalidadeRequired = true;
			Boolean sexoRequired = true;
			Boolean freguesiamoradaRequired = true;
			Boolean situacaoproficaoRequired = true;
			Boolean grupoprofissaoRequired = true;
			Boolean habilitacaoRequired = true;
			Boolean contatoTelefonicoValido = true;
			// If reading the form fails, the flags not yet read stay true, so those fields are
			// treated as required and the phones as valid.
			try {
				datanascimentoRequired = customFormDefinition.isFieldRequired("datanascimento");
				nacionalidadeRequired = customFormDefinition.isFieldRequired("nacionalidade");
				sexoRequired = customFormDefinition.isFieldRequired("sexo");
				freguesiamoradaRequired = customFormDefinition.isFieldRequired("freguesiamorada");
				situacaoproficaoRequired = customFormDefinition.isFieldRequired("situacaoproficao");
				grupoprofissaoRequired = customFormDefinition.isFieldRequired("grupoprofissao");
				habilitacaoRequired = customFormDefinition.isFieldRequired("habilitacao");
				contatoTelefonicoValido = isContatoTelefonicoValido(getTelefone(), getTelemovel());
			} catch (ParameterException e) {
				e.printStackTrace();
			}
			// The address rule: a postal code, or, when a parish is required, a country other than
			// code 1. The parish rule: country code 1 with a required parish needs the parish. For
			// example, no postal code, country 1 and a required parish fails. The same case with
			// country 5 passes.
			result = (getNomeCompleto() != null) &&

			(!sexoRequired || (getSexo() != null)) &&

			(!datanascimentoRequired || (getDataNascimento() != null)) &&

			(getDocumentoIdentificacao() != null) &&

			(!nacionalidadeRequired || (getNacionalidade() != null)) &&

			(getMoradaResidencia() != null) &&

			((getCodigoPostal() != null) || ((getCodigoPostal() == null) && (!freguesiamoradaRequired || ((getPaisMorada() != null) && !getPaisMorada().equals(1L))))) &&

			(((getPaisMorada() != null) && getPaisMorada().equals(1L) && (getFreguesiaMorada() != null)) || !freguesiamoradaRequired || (getPaisMorada() == null) || !getPaisMorada().equals(1L)) &&

			contatoTelefonicoValido &&

			(getEmail() != null) &&

			(getCandidatoData().getIndividuo().getIdentificacao() != null) &&

			(!situacaoproficaoRequired || (getSituacaoProfissao() != null)) &&

			(!grupoprofissaoRequired || (getGrupoProfissao() != null)) &&

			(getContribuinte() != null) &&

			(getPaisFiscal() != null);

			// The qualification is checked only on request, and getHabilitacao may fall back to an
			// earlier application's qualification.
			if (result && validarHabilitacao) {
				result = !habilitacaoRequired || (getHabilitacao() != null);
			}

			// Checks the birth date against the regime's age limits without collecting error
			// messages.
			if (result) {
				result = validateDataNascimento(getDataNascimento(), null, null);
			}

			if (result && (getContribuinte() != null)) {
				// The tax number is checked by a stored procedure together with the fiscal
				// country.
				if (!ALRATROStoredProcedures.validateContribuinte(getContribuinte(), getPaisFiscal())) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * False as soon as a document marked mandatory is not delivered, comparing with the SIM_NAO
	 * enum's text values. Any exception, such as a missing flag, also gives false.
	 */
	public Boolean validaWizardDocumentos() {
		try {
			List<DocCand> listaDocumentos = getDocumentosCandidato();

			for (DocCand documentoCandidato : listaDocumentos) {
				if (documentoCandidato.getEntregue().equals((WizardDocumentosCandidato.SIM_NAO.NAO).toString()) && (documentoCandidato.getDocEntregar().getObrigatorio().equals((WizardDocumentosCandidato.SIM_NAO.SIM).toString()))) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Requires at least one course option and a regime. When configured, an attendance regime must
	 * be chosen too, and an exam location as well unless the application is for UCI courses.
	 */
	public Boolean validaWizardEscolhaCursos() throws HibernateException, NetpaUserPreferencesException, ALRATROException, ConfigurationException {
		Boolean result = !CollectionUtils.isEmpty(getCursosOpcao()) && (getRegimeCandidaturaId() != null);
		if (result && CSSConfiguration.getInstance().getEscolhaRegimeFrequencia()) {
			result = result && (getCandidatoData().getTableRegimeFreq() != null);
		}
		if (!getIsCandidaturaUCI() && result && CSSConfiguration.getInstance().getEscolhaLocalExame()) {
			result = result && (getCandidatoData().getTableLocalexame() != null);
		}
		return result;
	}

	/**
	 * Starts from the previous institution rule. Only when the general academic path setting is on
	 * does it walk the re-application tree. Values other than "S" and "N" fail where the field is
	 * required, and the free-attendance and RVCC fields come next. A required previous institution
	 * of type 2 also needs a course of origin.
	 */
	public Boolean validaWizardPercursoAcademico() throws HibernateException, ALRATROException, ParameterException, ConfigurationException {
		Boolean result = true;

		ICustomFormDefinition customFormDefinition = getCustomFormDefinition("wizard_percurso_academico", "wizCandidaturasOnline", getRegimeCandidatura().getCodeRegCand().toString());

		Boolean recandidaturaRequired = customFormDefinition.isFieldRequired("recandidatura");
		Boolean candidaturaM23Required = customFormDefinition.isFieldRequired("candidaturaM23");
		Boolean nrCandEnsinoSupRequired = customFormDefinition.isFieldRequired("nrCandEnsinoSup");
		Boolean cdInstProvM23Required = customFormDefinition.isFieldRequired("cdInstProvM23");
		Boolean freqRegimeLivreCursosUCRequired = customFormDefinition.isFieldRequired("freqRegimeLivreCursosUC");
		Boolean freqProcessosRVCCRequired = customFormDefinition.isFieldRequired("FreqProcessosRVCC");
		Boolean cdInstituicaoHabAntRequired = customFormDefinition.isFieldRequired("cdInstituicaoHabAnt");
		// A required previous institution must be set, and otherwise the result is true up to
		// here.
		result = !cdInstituicaoHabAntRequired || (getCdInstituicaoHabAnt() != null);

		if (result && CSSConfiguration.getInstance().getPercursoAcademicoOutras()) {

			// For example, re-application required and "N", over-23 required and "S": the number
			// of higher education applications and the institution of origin must then be given
			// wherever the form requires them. With re-application "S" these checks are skipped.
			if (recandidaturaRequired) {
				if ("S".equals(getRecandidatura())) {
					result = true;
				} else if ("N".equals(getRecandidatura())) {
					if (candidaturaM23Required) {
						if ("N".equals(getCandidaturaM23())) {
							result = true;
						} else if ("S".equals(getCandidaturaM23())) {
							result = (!nrCandEnsinoSupRequired || (getNumberCandEnsSupM23() != null)) && (!cdInstProvM23Required || (getInstituicaoProvenienciaM23() != null));
						} else {
							result = false;
						}
					}
				} else {
					result = false;
				}
			}

			if (result) {
				result = (!freqRegimeLivreCursosUCRequired || (getFreqRegimeLivreCursosUC() != null)) && (!freqProcessosRVCCRequired || (getFreqProcessosRVCC() != null));
			}
		}

		if (result && cdInstituicaoHabAntRequired) {
			try {
				// Reads the institution's type. Any failure, including a missing institution,
				// gives false.
				Long tipo = ((TableInstProv) (getAlratroInstance().getALRATRO().getTableInstProvDataSet().get(getCdInstituicaoHabAnt().toString()))).getTipo();
				result = (tipo != 2) || ((tipo == 2) && (getCursoProveniencia() != null));

			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Checks only birth years against the regime's minimum and maximum age, ignoring month and
	 * day. A null date fails whenever a limit exists. Error messages are added only when both
	 * errors and messages are given, and messages must then hold the matching key. The maximum is
	 * checked only if the minimum passed. A regime must be set.
	 */
	public boolean validateDataNascimento(Date dataNascimento, ParameterErrors errors, Map<String, String> messages) {
		boolean result = true;

		Long idadeMinima = getRegimeCandidatura().getIdadeMinima();
		Integer anoCivilAnterior = Calendar.getInstance().get(Calendar.YEAR) - 1;
		if (idadeMinima != null) {
			// The minimum counts from the previous calendar year. With current year Y and minimum
			// age 17 the limit is (Y − 1) − 17 = Y − 18, so births in Y − 18 or earlier pass.
			int firstAvailableYear = anoCivilAnterior - idadeMinima.intValue();
			boolean dataNascimentoInvalida = false;

			if (dataNascimento != null) {
				Calendar dataNascimentoCal = Calendar.getInstance();
				dataNascimentoCal.setTime(dataNascimento);
				if (dataNascimentoCal.get(Calendar.YEAR) > firstAvailableYear) {
					dataNascimentoInvalida = true;
				}
			} else {
				dataNascimentoInvalida = true;
			}

			if (dataNascimentoInvalida) {
				if ((errors != null) && (messages != null)) {
					// Fills the {idade} and {anocivil} placeholders with the minimum age and the
					// previous year.
					String message = messages.get("datanascimentoinvalidaLimiteInferior").replace("{idade}", idadeMinima.toString()).replace("{anocivil}", anoCivilAnterior.toString());
					ParameterError parameterError = new ParameterError(message, ParameterErrorType.OTHER);
					try {
						errors.addParameterError("dataNascimento", parameterError);
					} catch (ParameterException e) {}
				}
				result = false;
			}
		}

		Long idadeMaxima = getRegimeCandidatura().getIdadeMaxima();
		if (result && (idadeMaxima != null)) {
			Integer anoAtual = Calendar.getInstance().get(Calendar.YEAR);
			// The maximum counts from the current year. With maximum age 30, births in Y − 30 or
			// later pass and earlier years fail.
			Integer lastAvailableYear = anoAtual - idadeMaxima.intValue();
			boolean dataNascimentoInvalida = false;

			if (dataNascimento != null) {
				Calendar dataNascimentoCal = Calendar.getInstance();
				dataNascimentoCal.setTime(dataNascimento);
				if (dataNascimentoCal.get(Calendar.YEAR) < lastAvailableYear) {
					dataNascimentoInvalida = true;
				}
			} else {
				dataNascimentoInvalida = true;
			}

			if (dataNascimentoInvalida) {
				if ((errors != null) && (messages != null)) {
					String message = messages.get("datanascimentoinvalidalimiteSuperior").replace("{idade}", idadeMaxima.toString()).replace("{anocivil}", anoAtual.toString());
					ParameterError parameterError = new ParameterError(message, ParameterErrorType.OTHER);
					try {
						errors.addParameterError("dataNascimento", parameterError);
					} catch (ParameterException e) {}
				}
				result = false;
			}
		}
		return result;
	}

	/**
	 * Copies the data validation form (the first personal data: name, sex, birth date, first document, qualification)
	 * into the candidate as the full setDadosPessoais
	 * does; a value given as null, and every value this form doesn't hold, keeps what the application holds.
	 */
	public void setDadosPessoais(String nome, String sexo, Long estadoCivil, String nomePai, String nomeMae, String nomeEncarregado, Date dataNascimento, Long documentoIdentificacao, String numeroDocumento, String digito, Long arquivoEntidade, Date dataValidadeDocumento, Date dataEmissaoDocumento, Long nacionalidade, Long naturalidade, String contribuinte, Long habilitacao, String idioma, Long situacaoProfissao, Long grupoProfissao, Long paisFiscal) throws HibernateException, ALRATROException {
		// No candidate means nothing to update.
		if (candidatoData == null)
			return;
		// Reuses the full setDadosPessoais. Fields that method skips when null (name, birth date,
		// first document type, number and dates, qualification) are passed as given. Fields it
		// would clear take the stored value through given. Fields this form lacks pass the stored
		// value, and all five English levels pass null, so the English record is left untouched.
		setDadosPessoais(nome, given(sexo, getSexo() == null ? null : getSexo().toString()), given(estadoCivil, getEstadoCivil()), given(nomePai, getNomePai()), given(nomeMae, getNomeMae()),
				given(nomeEncarregado, getNomeEncarregadoEducacao()), getEmailEncarregadoEducacao(), getContactoEncarregadoEducacao(), dataNascimento,
				documentoIdentificacao, numeroDocumento, given(digito, getDigito()), given(arquivoEntidade, getArquivoEntidade()), dataValidadeDocumento,
				dataEmissaoDocumento, getDataValidadeVisto(), getDocumentoIdentificacao2(), getNumeroDocumento2(), getDataValidadeDocumento2(),
				getDataEmissaoDocumento2(), given(nacionalidade, getNacionalidade()), given(naturalidade, getNaturalidade()), given(contribuinte, getContribuinte()),
				habilitacao, given(idioma, getIdioma()), null, null, null, null, null, given(situacaoProfissao, getSituacaoProfissao()),
				given(grupoProfissao, getGrupoProfissao()), given(paisFiscal, getPaisFiscal()), getFormaConhecimentoInstituicao(), getEntidadePatronal(),
				getPosicaoEntidadePatronal(), getAnoAdmissaoEntPat(), getDataObtencaoVistoResidencia(), getConsuladoObtencaoVistoResidencia(),
				getResidePTCidadaoEU(), getIdRamoMilitar(), getIdPostoMilitar(), getIdCaseMilitar(), getDatePromocao(), getUnidadeOrigem(), getIdQuadroMilitar(),
				getIban(), getBicSwift(), getSegurancaSocial(), getContactoEmergenciaNome(), getContactoEmergenciaNumero(), getTableParentescoId(), getNumeroUtente());
	}

	/**
	 * Returns the given value, or the stored one when it is null. For example, given(null, 5L)
	 * returns 5 and given(7L, 5L) returns 7.
	 */
	private static <T> T given(T value, T stored) {
		return value != null ? value : stored;
	}
}
