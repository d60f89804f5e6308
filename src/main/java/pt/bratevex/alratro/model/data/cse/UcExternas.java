/*
 * Maps UC_EXTERNAS, a student's curricular units taken elsewhere and credited, to a read-write
 * bean. Each new row takes its id from a database sequence. The row holds a description, dates,
 * credits and grade as exact decimals, and lazy links to a qualitative grade and an institution of
 * origin. getDataSetInstance() gives the factory's data set for querying and saving these rows,
 * and FK() starts property paths for queries, though its Relations has no accessors of its own.
 */
package pt.bratevex.alratro.model.data.cse;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableInstProv;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Unidade curricular feita fora (creditada) de um aluno.
 */
@Entity
@Table(name = "UC_EXTERNAS")
public class UcExternas extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The id comes from sequence SEQ_UC_EXTERNAS when a new row is persisted, so it should be left
	 * null on new objects. With allocationSize 1, each insert takes exactly one value from the
	 * sequence and none are reserved ahead in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_UC_EXTERNAS")
	@SequenceGenerator(name = "SEQ_UC_EXTERNAS", sequenceName = "SEQ_UC_EXTERNAS", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "CD_A_S_CUR")
	private Long codeASCur;

	/**
	 * TIMESTAMP keeps both date and time of day, not just the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_AVALIA")
	private Date dateAvalia;

	/**
	 * BigDecimal keeps the credits and the grade exactly as the database's decimal stores them,
	 * with no binary rounding.
	 */
	@Column(name = "NR_CRE_EUR")
	private BigDecimal numberCreEur;

	@Column(name = "NR_NOTA")
	private BigDecimal numberNota;

	@Column(name = "NR_DIS_EECC")
	private String numberDisEecc;

	/**
	 * A plain Long with no mapped relation, so no link to the target enrolment is loaded or
	 * checked through this entity.
	 */
	@Column(name = "ID_INSCRI_DST")
	private Long idInscriDst;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CRIACAO")
	private Date dateCriacao;

	@Column(name = "MODO_REGISTO")
	private String modoRegisto;

	@Column(name = "TIPO")
	private String tipo;

	/**
	 * Loaded lazily: the grade row is fetched only when first used, which needs an open session at
	 * that point.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_QUALITA")
	private TableQualita tableQualita;

	/**
	 * Also lazy, with the same need for an open session when the institution is first used.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INST_PROV")
	private TableInstProv tableInstProv;

	public static HibernateDataSet<UcExternas> getDataSetInstance() {
		return ALRATROFactory.dataSet(UcExternas.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Long getCodeASCur() {
		return codeASCur;
	}

	public void setCodeASCur(Long codeASCur) {
		this.codeASCur = codeASCur;
	}

	public Date getDateAvalia() {
		return dateAvalia;
	}

	public void setDateAvalia(Date dateAvalia) {
		this.dateAvalia = dateAvalia;
	}

	public BigDecimal getNumberCreEur() {
		return numberCreEur;
	}

	public void setNumberCreEur(BigDecimal numberCreEur) {
		this.numberCreEur = numberCreEur;
	}

	public BigDecimal getNumberNota() {
		return numberNota;
	}

	public void setNumberNota(BigDecimal numberNota) {
		this.numberNota = numberNota;
	}

	public String getNumberDisEecc() {
		return numberDisEecc;
	}

	public void setNumberDisEecc(String numberDisEecc) {
		this.numberDisEecc = numberDisEecc;
	}

	public Long getIdInscriDst() {
		return idInscriDst;
	}

	public void setIdInscriDst(Long idInscriDst) {
		this.idInscriDst = idInscriDst;
	}

	public Date getDateCriacao() {
		return dateCriacao;
	}

	public void setDateCriacao(Date dateCriacao) {
		this.dateCriacao = dateCriacao;
	}

	public String getModoRegisto() {
		return modoRegisto;
	}

	public void setModoRegisto(String modoRegisto) {
		this.modoRegisto = modoRegisto;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public TableQualita getTableQualita() {
		return tableQualita;
	}

	public void setTableQualita(TableQualita tableQualita) {
		this.tableQualita = tableQualita;
	}

	/**
	 * Returns the grade's key, or null when no grade is linked, so callers need not check the
	 * relation themselves.
	 */
	public Long getTableQualitaId() {
		return tableQualita == null ? null : tableQualita.getCodeQualita();
	}

	public TableInstProv getTableInstProv() {
		return tableInstProv;
	}

	public void setTableInstProv(TableInstProv tableInstProv) {
		this.tableInstProv = tableInstProv;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
