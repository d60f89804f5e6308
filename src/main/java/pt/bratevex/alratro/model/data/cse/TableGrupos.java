/*
 * Maps a row of TBGRUPOS, an options group of a study plan, to a bean that carries only its key,
 * read through getCodeGrupo(). FK() starts a Relations with a null path whose CODEGRUPO() gives
 * the key's property name through buildPath.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grupo de opcoes de um plano de estudos.
 */
@Entity
@Table(name = "TBGRUPOS")
public class TableGrupos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_GRUPO")
	private Long codeGrupo;

	public Long getCodeGrupo() {
		return codeGrupo;
	}

	/**
	 * A new Relations is made on each call, so callers never share path state.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEGRUPO() {
			return buildPath("codeGrupo");
		}
	}
}
