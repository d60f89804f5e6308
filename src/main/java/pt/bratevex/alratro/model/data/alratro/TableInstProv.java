/*
 * Maps TBINST_PROV rows to an entity keyed by CD_INSTITUICAO, holding a description, a type number
 * and CD_PUBLICO. Only tipo has a setter, so it is the one field that code here can change before
 * Hibernate writes the row back. FK() and Relations give the path of the description for queries.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Instituicao de proveniencia.
 */
@Entity
@Table(name = "TBINST_PROV")
public class TableInstProv extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_INSTITUICAO")
	private Long codeInstituicao;

	@Column(name = "DS_INSTITUICAO")
	private String descInstituicao;

	@Column(name = "TIPO")
	private Long tipo;

	@Column(name = "CD_PUBLICO")
	private String codePublico;

	public Long getCodeInstituicao() {
		return codeInstituicao;
	}

	public String getDescInstituicao() {
		return descInstituicao;
	}

	public Long getTipo() {
		return tipo;
	}

	/**
	 * This is the only setter on the entity; a change on a managed instance reaches TIPO when the
	 * session flushes.
	 */
	public void setTipo(Long tipo) {
		this.tipo = tipo;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String DESCINSTITUICAO() {
			return buildPath("descInstituicao");
		}
	}
}
