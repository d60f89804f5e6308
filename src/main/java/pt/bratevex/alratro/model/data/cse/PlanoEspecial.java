/*
 * Maps a PLANO_ESPECIAL row by its single numeric ID. Histalun refers to it through
 * ID_PLANO_ESPECIAL, and Relations carries only the path leading to this entity.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Plano especial de um aluno.
 */
@Entity
@Table(name = "PLANO_ESPECIAL")
public class PlanoEspecial extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The key is a single column, so no embedded id class is needed.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
