/*
 * Maps CONTIG_CURSO rows, each keyed by a five-part ContigCursoId (lectivo, curso, instituic,
 * contigente, edicao) and holding four numeric and two text columns. The key columns are mapped
 * again as four lazy many-to-one associations, all marked read-only, so the id alone decides what
 * is stored and the associations only load the rows those keys point to. Where an association can
 * be set by id, the Proxy variant uses Session.load and the Instance variant Session.get.
 * Relations builds query paths that walk from this entity into its key and associations.
 */
package pt.bratevex.alratro.model.data.css;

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
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Vagas de um contingente num curso, edicao e ano lectivo.
 */
@Entity
@Table(name = "CONTIG_CURSO")
public class ContigCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The key owns the CD_LECTIVO, CD_CURSO, CD_INSTITUIC, CD_CONTIGENTE and EDICAO_ID columns; to
	 * point the row at another course or year, change the id, not the associations.
	 */
	@EmbeddedId
	private ContigCursoId id;

	@Column(name = "NR_VAGAS")
	private Long numberVagas;

	@Column(name = "NR_SUPLEM")
	private Long numberSuplem;

	@Column(name = "NR_VAG_OCUP")
	private Long numberVagOcup;

	@Column(name = "NR_SUP_OCUP")
	private Long numberSupOcup;

	@Column(name = "CONTA_VAGA")
	private String contaVaga;

	@Column(name = "DISP_CAND_CSSNET")
	private String dispCandCssnet;

	/**
	 * With insertable and updatable false, Hibernate never writes CD_LECTIVO from this field, so
	 * setTableLectivo alone is not persisted and may disagree with id.codeLectivo until the entity
	 * is reloaded.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO", insertable = false, updatable = false)
	private TableLectivo tableLectivo;

	/**
	 * Two-column join over the course and institution parts of the key, read-only in the same way
	 * as tableLectivo.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC", insertable = false, updatable = false)})
	private CursoInstituic cursoInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CONTIGENTE", insertable = false, updatable = false)
	private TableContigente tableContigente;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "EDICAO_ID", insertable = false, updatable = false)
	private CursoCandEdicao cursoCandEdicao;

	public ContigCursoId getId() {
		return id;
	}

	public void setId(ContigCursoId id) {
		this.id = id;
	}

	public Long getNumberVagas() {
		return numberVagas;
	}

	public void setNumberVagas(Long numberVagas) {
		this.numberVagas = numberVagas;
	}

	public Long getNumberSuplem() {
		return numberSuplem;
	}

	public void setNumberSuplem(Long numberSuplem) {
		this.numberSuplem = numberSuplem;
	}

	public Long getNumberVagOcup() {
		return numberVagOcup;
	}

	public void setNumberVagOcup(Long numberVagOcup) {
		this.numberVagOcup = numberVagOcup;
	}

	public Long getNumberSupOcup() {
		return numberSupOcup;
	}

	public void setNumberSupOcup(Long numberSupOcup) {
		this.numberSupOcup = numberSupOcup;
	}

	public String getContaVaga() {
		return contaVaga;
	}

	public void setContaVaga(String contaVaga) {
		this.contaVaga = contaVaga;
	}

	public String getDispCandCssnet() {
		return dispCandCssnet;
	}

	public void setDispCandCssnet(String dispCandCssnet) {
		this.dispCandCssnet = dispCandCssnet;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	/**
	 * Reads the code from the associated row, not from the id, so it returns null while the
	 * association is unset even if the key holds a code.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * Session.load gives a proxy without querying, so a missing row shows only when the proxy is
	 * first used; setTableLectivoInstanceFromId queries at once and stores null if no row exists.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
	}

	public TableContigente getTableContigente() {
		return tableContigente;
	}

	public void setTableContigente(TableContigente tableContigente) {
		this.tableContigente = tableContigente;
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

		/**
		 * Each navigation method passes its property name to buildPath, so the returned Relations
		 * carries the path from this entity's root onward for further nesting.
		 */
		public CursoCandEdicao.Relations cursoCandEdicao() {
			return new CursoCandEdicao.Relations(buildPath("cursoCandEdicao"));
		}

		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}

		public ContigCursoId.Relations id() {
			return new ContigCursoId.Relations(buildPath("id"));
		}

		public TableContigente.Relations tableContigente() {
			return new TableContigente.Relations(buildPath("tableContigente"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}
	}
}
