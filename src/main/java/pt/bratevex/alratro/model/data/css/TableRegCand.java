/*
 * Maps a row of TBREG_CAND, a candidacy regime with descriptions, string option columns, minimum
 * and maximum age, a maximum number of options and a public column. It links lazily to one
 * TableRegProvCand and is the inverse side of the JurisCursos and PeriodosCandidatura links.
 * getInstance looks a row up by id through the data set ALRATROFactory gives for this class, the
 * same one getDataSetInstance returns.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Regime de candidatura.
 */
@Entity
@Table(name = "TBREG_CAND")
public class TableRegCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key, not generated; getInstance looks rows up by this value.
	 */
	@Id
	@Column(name = "CD_REG_CAND")
	private Long codeRegCand;

	@Column(name = "DS_REG_CAND")
	private String descRegCand;

	@Column(name = "DS_REG_ABRV")
	private String descRegAbrv;

	@Column(name = "DESCRITIVO")
	private String descritivo;

	/**
	 * ACTIVO and the other string option columns below are returned exactly as stored; this class
	 * checks no value, so callers must handle null and whatever codes the table holds.
	 */
	@Column(name = "ACTIVO")
	private String activo;

	@Column(name = "CAND_SEM_REGISTO")
	private String candSemRegisto;

	@Column(name = "TIPOS_GRAU_DISPONIVEIS")
	private String tiposGrauDisponiveis;

	@Column(name = "CLASSIFICACOES")
	private String classificacoes;

	@Column(name = "PERCURSO_ACADEMICO")
	private String percursoAcademico;

	@Column(name = "PROTOCOLO_DISP")
	private String protocoloDisp;

	@Column(name = "PERMITE_SERIA_MAN")
	private String permiteSeriaMan;

	/**
	 * Ages are nullable Long values; unboxing a null bound to long without a check throws
	 * NullPointerException.
	 */
	@Column(name = "IDADE_MINIMA")
	private Long idadeMinima;

	@Column(name = "IDADE_MAXIMA")
	private Long idadeMaxima;

	@Column(name = "PUBLICO")
	private String publico;

	/**
	 * Nullable like the ages; setMaxOpcoes stores the value as given, with no check for zero or
	 * negative numbers.
	 */
	@Column(name = "MAX_OPCOES")
	private Long maxOpcoes;

	/**
	 * LAZY many-to-one on CD_REG_PROV, which joins to the key of TBREG_PROV_CAND; the getter may
	 * return an uninitialised proxy that must be read while its session is open.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_PROV")
	private TableRegProvCand tableRegProvCand;

	/**
	 * Inverse sides owned by the tableRegCand field of JurisCursos and PeriodosCandidatura; both
	 * sets start empty for a new instance.
	 */
	@OneToMany(mappedBy = "tableRegCand")
	private Set<JurisCursos> jurisCursoses = new HashSet<JurisCursos>();

	@OneToMany(mappedBy = "tableRegCand")
	private Set<PeriodosCandidatura> periodosCandidaturas = new HashSet<PeriodosCandidatura>();

	/** The row with the id, or null. */
	public static TableRegCand getInstance(Long id) throws DataSetException {
		// Lets DataSetException from the data set pass to the caller rather than handling it here.
		return ALRATROFactory.dataSet(TableRegCand.class).get(id);
	}

	/**
	 * Returns the same data set getInstance uses, for callers that need more than a lookup by id.
	 */
	public static HibernateDataSet<TableRegCand> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableRegCand.class);
	}

	public Long getCodeRegCand() {
		return codeRegCand;
	}

	public String getDescRegCand() {
		return descRegCand;
	}

	public void setDescRegCand(String descRegCand) {
		this.descRegCand = descRegCand;
	}

	public String getDescRegAbrv() {
		return descRegAbrv;
	}

	public void setDescRegAbrv(String descRegAbrv) {
		this.descRegAbrv = descRegAbrv;
	}

	public String getDescritivo() {
		return descritivo;
	}

	public void setDescritivo(String descritivo) {
		this.descritivo = descritivo;
	}

	public String getActivo() {
		return activo;
	}

	public void setActivo(String activo) {
		this.activo = activo;
	}

	public String getCandSemRegisto() {
		return candSemRegisto;
	}

	public void setCandSemRegisto(String candSemRegisto) {
		this.candSemRegisto = candSemRegisto;
	}

	public String getTiposGrauDisponiveis() {
		return tiposGrauDisponiveis;
	}

	public void setTiposGrauDisponiveis(String tiposGrauDisponiveis) {
		this.tiposGrauDisponiveis = tiposGrauDisponiveis;
	}

	public String getClassificacoes() {
		return classificacoes;
	}

	public void setClassificacoes(String classificacoes) {
		this.classificacoes = classificacoes;
	}

	public String getPercursoAcademico() {
		return percursoAcademico;
	}

	public void setPercursoAcademico(String percursoAcademico) {
		this.percursoAcademico = percursoAcademico;
	}

	public String getProtocoloDisp() {
		return protocoloDisp;
	}

	public String getPermiteSeriaMan() {
		return permiteSeriaMan;
	}

	public Long getIdadeMinima() {
		return idadeMinima;
	}

	public Long getIdadeMaxima() {
		return idadeMaxima;
	}

	public Long getMaxOpcoes() {
		return maxOpcoes;
	}

	public void setMaxOpcoes(Long maxOpcoes) {
		this.maxOpcoes = maxOpcoes;
	}

	public String getPublico() {
		return publico;
	}

	public void setPublico(String publico) {
		this.publico = publico;
	}

	public TableRegProvCand getTableRegProvCand() {
		return tableRegProvCand;
	}

	public Set<JurisCursos> getJurisCursoses() {
		return jurisCursoses;
	}

	public Set<PeriodosCandidatura> getPeriodosCandidaturas() {
		return periodosCandidaturas;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Each collection method returns the target's Relations started at the path for that
		 * collection, so FK().jurisCursoses() names fields of JurisCursos reached from a regime.
		 */
		public JurisCursos.Relations jurisCursoses() {
			return new JurisCursos.Relations(buildPath("jurisCursoses"));
		}

		public PeriodosCandidatura.Relations periodosCandidaturas() {
			return new PeriodosCandidatura.Relations(buildPath("periodosCandidaturas"));
		}

		public String CODEREGCAND() {
			return buildPath("codeRegCand");
		}

		public String DESCREGCAND() {
			return buildPath("descRegCand");
		}
	}
}
