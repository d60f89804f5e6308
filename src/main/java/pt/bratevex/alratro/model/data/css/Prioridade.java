/*
 * Maps a row of PRIORIDADE: one course choice of a candidate, with its order, admission flag,
 * states, notes and average. Its five-part key lives in PrioridadeId, and the lazy links to
 * candidate, course at institution, lectivo and edition reuse those key columns read-only, so the
 * stored values come from the id alone; only the situation link writes its own column. Fields
 * lists the plain columns, and FK() starts a Relations chain that also reaches into the id.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Curso escolhido por um candidato, pela ordem de preferencia.
 */
@Entity
@Table(name = "PRIORIDADE")
public class Prioridade extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the values actually stored in CD_LECTIVO, CD_CANDIDATO, CD_CURSO, CD_INSTITUIC and
	 * EDICAO_ID; each association below that uses one of them is mapped read-only.
	 */
	@EmbeddedId
	private PrioridadeId id;

	@Column(name = "CD_ORDEM")
	private Long codeOrdem;

	/**
	 * A one-character column mapped to a Character, so it holds either null or a single character.
	 */
	@Column(name = "CD_ADMITIDO", length = 1)
	private Character codeAdmitido;

	@Column(name = "ESTADO")
	private String estado;

	@Column(name = "ESTADO_MEDIAS")
	private String estadoMedias;

	@Column(name = "OBSERVACOES")
	private String observacoes;

	@Column(name = "UCI")
	private String uci;

	@Column(name = "NR_MEDIA")
	private BigDecimal numberMedia;

	/**
	 * insertable and updatable are false because both columns already belong to the id; a column
	 * mapped twice may be written by one mapping only, and setCandidatos changes the object in
	 * memory but never the stored key.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO", insertable = false, updatable = false), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO", insertable = false, updatable = false)})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC", insertable = false, updatable = false)})
	private CursoInstituic cursoInstituic;

	/**
	 * CD_LECTIVO is shared with the candidate link and the id, so this join is read-only too and
	 * reads the same column as the id's lectivo.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO", insertable = false, updatable = false)
	private TableLectivo tableLectivo;

	/**
	 * The only association that owns its column: setting tableSituacao changes CD_SITUACAO when
	 * the entity is flushed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_SITUACAO")
	private TableSituacao tableSituacao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "EDICAO_ID", insertable = false, updatable = false)
	private CursoCandEdicao cursoCandEdicao;

	/**
	 * Query entry point for this entity, obtained from ALRATROFactory by class.
	 */
	public static HibernateDataSet<Prioridade> getDataSetInstance() {
		return ALRATROFactory.dataSet(Prioridade.class);
	}

	public PrioridadeId getId() {
		return id;
	}

	public void setId(PrioridadeId id) {
		this.id = id;
	}

	public Long getCodeOrdem() {
		return codeOrdem;
	}

	public void setCodeOrdem(Long codeOrdem) {
		this.codeOrdem = codeOrdem;
	}

	public Character getCodeAdmitido() {
		return codeAdmitido;
	}

	public void setCodeAdmitido(Character codeAdmitido) {
		this.codeAdmitido = codeAdmitido;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getEstadoMedias() {
		return estadoMedias;
	}

	public void setEstadoMedias(String estadoMedias) {
		this.estadoMedias = estadoMedias;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public String getUci() {
		return uci;
	}

	public void setUci(String uci) {
		this.uci = uci;
	}

	public BigDecimal getNumberMedia() {
		return numberMedia;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Session.load gives a proxy without a query; the link only affects what is read in memory,
	 * because its columns are not written.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public TableSituacao getTableSituacao() {
		return tableSituacao;
	}

	public void setTableSituacao(TableSituacao tableSituacao) {
		this.tableSituacao = tableSituacao;
	}

	public Long getTableSituacaoId() {
		return tableSituacao == null ? null : tableSituacao.getCodeSituacao();
	}

	/**
	 * Builds a proxy without a query, so a code with no row surfaces only when the proxy is read;
	 * null clears the link and CD_SITUACAO on flush.
	 */
	public void setTableSituacaoProxyFromId(Long id) {
		this.tableSituacao = id == null ? null : ALRATROFactory.getSession(null).load(TableSituacao.class, id);
	}

	public CursoCandEdicao getCursoCandEdicao() {
		return cursoCandEdicao;
	}

	public void setCursoCandEdicao(CursoCandEdicao cursoCandEdicao) {
		this.cursoCandEdicao = cursoCandEdicao;
	}

	public Long getCursoCandEdicaoId() {
		return cursoCandEdicao == null ? null : cursoCandEdicao.getId();
	}

	public void setCursoCandEdicaoProxyFromId(Long id) {
		this.cursoCandEdicao = id == null ? null : ALRATROFactory.getSession(null).load(CursoCandEdicao.class, id);
	}

	public void setCursoCandEdicaoInstanceFromId(Long id) {
		this.cursoCandEdicao = id == null ? null : ALRATROFactory.getSession(null).get(CursoCandEdicao.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public CursoCandEdicao.Relations cursoCandEdicao() {
			return new CursoCandEdicao.Relations(buildPath("cursoCandEdicao"));
		}

		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}

		/**
		 * Steps into the embedded id, so paths can target its key fields such as codeCandidato.
		 */
		public PrioridadeId.Relations id() {
			return new PrioridadeId.Relations(buildPath("id"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableSituacao.Relations tableSituacao() {
			return new TableSituacao.Relations(buildPath("tableSituacao"));
		}

		public String OBSERVACOES() {
			return buildPath("observacoes");
		}
	}

	/**
	 * The names of the seven plain column fields, leaving out the id and every association.
	 */
	public static class Fields {

		public static String[] values() {
			return new String[] {"codeOrdem", "codeAdmitido", "estado", "estadoMedias", "observacoes", "uci", "numberMedia"};
		}
	}
}
