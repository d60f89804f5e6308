/*
 * Maps a row of RESULTADO_SERIACAO: the time and document number of a published seriation result,
 * linked lazily to a lectivo, a regime, a course at an institution and an edition. The key comes
 * from a sequence. Each link has a setter taking the object, and several have helpers that attach
 * it by key through a proxy or a fetched instance; getDataSetInstance serves queries, Fields lists
 * the scalar properties and FK() starts a Relations chain over the four links.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Documento publicado com o resultado de uma seriacao.
 */
@Entity
@Table(name = "RESULTADO_SERIACAO")
public class ResultadoSeriacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1: each insert draws one value from SEQ_RESULTADO_SERIACAO, so the id is
	 * assigned on persist and stays null on a new object until then.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_RESULTADO_SERIACAO")
	@SequenceGenerator(name = "SEQ_RESULTADO_SERIACAO", sequenceName = "SEQ_RESULTADO_SERIACAO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA")
	private Date data;

	/**
	 * A plain number column, not a mapped association, so no document object is loaded with the
	 * result.
	 */
	@Column(name = "ID_DOCUMENTO")
	private Long idDocumento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND")
	private TableRegCand tableRegCand;

	/**
	 * CursoInstituic is keyed by course and institution together; both columns are written from
	 * the linked object, unlike in Prioridade where they are read-only.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC")})
	private CursoInstituic cursoInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "EDICAO_ID")
	private CursoCandEdicao cursoCandEdicao;

	/**
	 * Query entry point for this entity, obtained from ALRATROFactory by class.
	 */
	public static HibernateDataSet<ResultadoSeriacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(ResultadoSeriacao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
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

	/**
	 * load builds a proxy with no query, so a missing lectivo is only noticed when read; get in
	 * the next setter queries now and stores null for a missing row.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public TableRegCand getTableRegCand() {
		return tableRegCand;
	}

	public void setTableRegCand(TableRegCand tableRegCand) {
		this.tableRegCand = tableRegCand;
	}

	public Long getTableRegCandId() {
		return tableRegCand == null ? null : tableRegCand.getCodeRegCand();
	}

	/**
	 * Fetches at once; an unknown regime code leaves the link null, so CD_REG_CAND becomes null on
	 * flush.
	 */
	public void setTableRegCandInstanceFromId(Long id) {
		this.tableRegCand = id == null ? null : ALRATROFactory.getSession(null).get(TableRegCand.class, id);
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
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

	/**
	 * Same proxy and fetch pair as for the lectivo, keyed by the edition's Long id.
	 */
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

		public CursoCandEdicao.Relations cursoCandEdicao() {
			return new CursoCandEdicao.Relations(buildPath("cursoCandEdicao"));
		}

		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}
	}

	/**
	 * All three scalar fields, id included, with no association.
	 */
	public static class Fields {

		public static String[] values() {
			return new String[] {"id", "data", "idDocumento"};
		}
	}
}
