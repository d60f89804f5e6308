/*
 * Maps a TBPROJ_NATUREZA lookup row with an ID and a description. Protocolo points to it through
 * ID_NATUREZA, and its Relations lets protocol queries filter on the description.
 */
package pt.bratevex.alratro.model.data.web_projeto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Natureza de um protocolo.
 */
@Entity
@Table(name = "TBPROJ_NATUREZA")
public class TableProjNatureza extends AbstractBeanRelationsAttributes {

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

		/**
		 * Extends the path reached through a protocol, as in
		 * Protocolo.FK().tableProjNatureza().DESCRICAO(), with the description property.
		 */
		public String DESCRICAO() {
			return buildPath("descricao");
		}
	}
}
