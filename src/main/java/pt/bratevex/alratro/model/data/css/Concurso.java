/*
 * Entity for a call for candidaturas, with title, description, a file-bundle reference, its
 * institution and its academic year. The id has no generator, and only the id, description and
 * academic year are writable here; title and institution can only be read. The year can be set
 * from an object, from an id as a proxy or from an id as a fetched row, and Relations exposes
 * paths to the institution, the year and the id for queries.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Concurso (edital) de candidaturas.
 */
@Entity
@Table(name = "CONCURSO")
public class Concurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "TITULO")
	private String titulo;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * Stored as a plain number with no mapped association.
	 */
	@Column(name = "ID_FILE_BUNDLE_INSTANCE")
	private Long idFileBundleInstance;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INSTITUIC")
	private TableInstituic tableInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	public static HibernateDataSet<Concurso> getDataSetInstance() {
		return ALRATROFactory.dataSet(Concurso.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Long getIdFileBundleInstance() {
		return idFileBundleInstance;
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public Long getTableInstituicId() {
		// Returns null when no institution is linked instead of failing on the missing object.
		return tableInstituic == null ? null : tableInstituic.getCodeInstituic();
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
		// load returns an unread proxy, so a year code with no row fails only when the proxy is
		// used; setTableLectivoInstanceFromId queries at once and stores null instead.
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		/**
		 * Path string for the id property, for use in criteria against Concurso.
		 */
		public String ID() {
			return buildPath("id");
		}
	}
}
