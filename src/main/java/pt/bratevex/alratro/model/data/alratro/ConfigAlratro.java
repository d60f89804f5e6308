/*
 * Maps the CONFIG_ALRATRO table, read as one row through getInstance, which queries the ALRATRO
 * data set for this class and asks for a single value. The row points to one TablePostais entry
 * through a two-column postal key, and getTablePostaisId reads that key back without failing when
 * no entry is linked.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Configuracao geral do ALRATRO (uma linha).
 */
@Entity
@Table(name = "CONFIG_ALRATRO")
public class ConfigAlratro extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * Both join columns are needed because TablePostais is keyed by postal code plus sub-code; the
	 * entry is fetched lazily, so it loads only when first used.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"), @JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")})
	private TablePostais tablePostais;

	/** The single row (a configuration table). */
	public static ConfigAlratro getInstance() throws DataSetException {
		return ALRATROFactory.dataSet(ConfigAlratro.class).query().singleValue();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TablePostais getTablePostais() {
		return tablePostais;
	}

	/**
	 * Returns null when no postal entry is linked rather than failing on the missing reference;
	 * otherwise it returns the entry's composite id.
	 */
	public TablePostaisId getTablePostaisId() {
		return tablePostais == null ? null : tablePostais.getId();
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
