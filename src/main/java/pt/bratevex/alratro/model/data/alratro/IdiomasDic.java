/*
 * Maps an IDIOMAS_DIC row, a language keyed by the text code in IDIOMA, which IdiomasIndividuo and
 * Individuo reference by that code. Only the description can be changed through the bean.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Idioma.
 */
@Entity
@Table(name = "IDIOMAS_DIC")
public class IdiomasDic extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "IDIOMA")
	private String idioma;

	@Column(name = "SIGLA")
	private String sigla;

	@Column(name = "DESCRICAO")
	private String descricao;

	public String getIdioma() {
		return idioma;
	}

	public String getSigla() {
		return sigla;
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
		 * Returns buildPath's result for sigla, so it can close a chain such as
		 * IdiomasIndividuo.Relations.idiomasDic().
		 */
		public String SIGLA() {
			return buildPath("sigla");
		}
	}
}
