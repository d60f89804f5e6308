/*
 * Maps DOC_CURSO rows, each with a single Long ID, tying a document to a course at an institution
 * and to a lectivo year through three lazy many-to-one links. CD_DOCUMENTO is mapped twice: the
 * tableDocCand link writes it, while codeDocumento only mirrors it read-only. The tableLectivo
 * helpers let callers read the link by its code or set it from a code, either as an unloaded
 * reference or as a loaded instance. The Relations builder exposes paths for the course and
 * lectivo links.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Documento pedido aos candidatos de um curso num ano lectivo.
 */
@Entity
@Table(name = "DOC_CURSO")
public class DocCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * Read-only copy of the column the tableDocCand link writes. It shows the stored value after
	 * load and does not change when the link is reassigned in memory.
	 */
	@Column(name = "CD_DOCUMENTO", insertable = false, updatable = false)
	private Long codeDocumento;

	/**
	 * Joins on the pair CD_CURSO and CD_INSTITUIC. This link is writable, so the linked object's
	 * key decides both columns at flush.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC")})
	private CursoInstituic cursoInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DOCUMENTO")
	private TableDocCand tableDocCand;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodeDocumento() {
		return codeDocumento;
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

	/**
	 * Returns the lectivo code of the linked row, or null when there is no link.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * Session.load gives a reference without a select; an unknown code fails only on first access.
	 * A null code clears the link.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * Session.get selects the row, or takes it from the session cache, and returns null for an
	 * unknown code, so the link becomes null rather than an unresolved reference.
	 */
	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public TableDocCand getTableDocCand() {
		return tableDocCand;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}
	}
}
