/*
 * Maps TBCLASS_MEDIA, a lookup of averaging methods with an assigned id and a description. Fields
 * lists both properties, and Relations gives a path only for the description.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Metodo de calculo da media de seriacao (as parcelas: TBCLASS_MEDIA_DET, no script do esquema).
 */
@Entity
@Table(name = "TBCLASS_MEDIA")
public class TableClassMedia extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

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

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}
	}

	public static class Fields {

		/**
		 * Every mapped field, id included.
		 */
		public static String[] values() {
			return new String[] {"id", "descricao"};
		}
	}
}
