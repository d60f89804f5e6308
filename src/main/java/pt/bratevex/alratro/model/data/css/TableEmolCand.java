/*
 * Maps a row of TBEMOL_CAND, which ties a course (CursoCand) to a fee (TableEmolume) and a
 * currency (TableMoedas) through three lazy many-to-one links, under its own assigned id. Its
 * Relations adds no paths beyond those of the base class.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.cxa.TableEmolume;
import pt.bratevex.alratro.model.data.cxa.TableMoedas;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Emolumento de candidatura a um curso.
 */
@Entity
@Table(name = "TBEMOL_CAND")
public class TableEmolCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * LAZY: Hibernate may hand back a proxy here, and reading its data after the session closes
	 * can fail, so read the linked rows inside a session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO")
	private CursoCand cursoCand;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_EMOLUMENTO")
	private TableEmolume tableEmolume;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_MOEDA")
	private TableMoedas tableMoedas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CursoCand getCursoCand() {
		return cursoCand;
	}

	/**
	 * Spares the caller a null check: with no course linked the result is null rather than an
	 * exception.
	 */
	public Long getCursoCandId() {
		return cursoCand == null ? null : cursoCand.getCodeCurso();
	}

	public TableEmolume getTableEmolume() {
		return tableEmolume;
	}

	public TableMoedas getTableMoedas() {
		return tableMoedas;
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
