/*
 * Maps TBINSTITUIC rows to an entity keyed by CD_INSTITUIC, with full and short names, CD_PUBLICO
 * and the PeriodosCandidatura rows that point back at it. Relations builds query paths for the
 * code and the name. Through periodosCandidaturas() it also reaches properties of the linked
 * periods, each path prefixed by this entity's own path.
 */
package pt.bratevex.alratro.model.data.alratro;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Instituicao (escola).
 */
@Entity
@Table(name = "TBINSTITUIC")
public class TableInstituic extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_INSTITUIC")
	private Long codeInstituic;

	@Column(name = "DS_INSTITUIC")
	private String descInstituic;

	@Column(name = "DS_INST_ABR")
	private String descInstAbr;

	@Column(name = "CD_PUBLICO")
	private String codePublico;

	/**
	 * This is the inverse side of the link: the foreign key is owned by the tableInstituic field
	 * of PeriodosCandidatura, so adding to this set alone writes nothing. The initial empty
	 * HashSet means a newly constructed instance returns an empty set, not null.
	 */
	@OneToMany(mappedBy = "tableInstituic")
	private Set<PeriodosCandidatura> periodosCandidaturas = new HashSet<PeriodosCandidatura>();

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	public String getDescInstituic() {
		return descInstituic;
	}

	public String getDescInstAbr() {
		return descInstAbr;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public Set<PeriodosCandidatura> getPeriodosCandidaturas() {
		return periodosCandidaturas;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public PeriodosCandidatura.Relations periodosCandidaturas() {
			return new PeriodosCandidatura.Relations(buildPath("periodosCandidaturas"));
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}

		public String DESCINSTITUIC() {
			return buildPath("descInstituic");
		}
	}
}
