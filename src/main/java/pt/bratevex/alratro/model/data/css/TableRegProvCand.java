/*
 * Maps a row of TBREG_PROV_CAND, a code with a description, which TableRegCand reaches through its
 * CD_REG_PROV link. FK() gives a root Relations that adds no paths of its own.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Regime de proveniencia de um candidato.
 */
@Entity
@Table(name = "TBREG_PROV_CAND")
public class TableRegProvCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key, the value the CD_REG_PROV column of TBREG_CAND refers to.
	 */
	@Id
	@Column(name = "CODIGO")
	private Long codigo;

	@Column(name = "DESCRICAO")
	private String descricao;

	public Long getCodigo() {
		return codigo;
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
	}
}
