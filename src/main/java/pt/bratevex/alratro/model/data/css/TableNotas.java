/*
 * Maps a row of TBNOTAS, a mark type with string columns named for public, default, jury and
 * candidate display and for the entrance exam, plus a BigDecimal coefficient. It is the inverse
 * side of the links from AssocNotLetReg. FK() and Relations build query paths for the key, the
 * description, that link and the public, jury, candidate and exam columns.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Classificacao (prova, media) que entra na seriacao.
 */
@Entity
@Table(name = "TBNOTAS")
public class TableNotas extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_NOTA")
	private Long codeNota;

	@Column(name = "DS_NOTA")
	private String descNota;

	/**
	 * These string columns are returned exactly as stored; this class checks no value, so callers
	 * must handle null and whatever codes the table holds.
	 */
	@Column(name = "CD_PUBLICO")
	private String codePublico;

	@Column(name = "CD_DEFAULT")
	private String codeDefault;

	@Column(name = "DISP_JURI")
	private String dispJuri;

	@Column(name = "DISP_CANDIDATO")
	private String dispCandidato;

	/**
	 * BigDecimal keeps the coefficient exactly as stored; compare with compareTo, because equals
	 * also checks scale, so 1.0 and 1.00 differ under equals.
	 */
	@Column(name = "NR_COEFICI")
	private BigDecimal numberCoefici;

	@Column(name = "PROVA_ING")
	private String provaIng;

	/**
	 * Inverse side owned by the tableNotas field of AssocNotLetReg; the set starts empty for a new
	 * instance.
	 */
	@OneToMany(mappedBy = "tableNotas")
	private Set<AssocNotLetReg> assocNotLetRegs = new HashSet<AssocNotLetReg>();

	public Long getCodeNota() {
		return codeNota;
	}

	public String getDescNota() {
		return descNota;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public String getCodeDefault() {
		return codeDefault;
	}

	public void setCodeDefault(String codeDefault) {
		this.codeDefault = codeDefault;
	}

	public String getDispJuri() {
		return dispJuri;
	}

	public String getDispCandidato() {
		return dispCandidato;
	}

	public BigDecimal getNumberCoefici() {
		return numberCoefici;
	}

	public void setNumberCoefici(BigDecimal numberCoefici) {
		this.numberCoefici = numberCoefici;
	}

	public String getProvaIng() {
		return provaIng;
	}

	public Set<AssocNotLetReg> getAssocNotLetRegs() {
		return assocNotLetRegs;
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
		 * Returns a Relations for AssocNotLetReg whose starting path is this one extended by
		 * assocNotLetRegs, so its methods name fields reached through the join.
		 */
		public AssocNotLetReg.Relations assocNotLetRegs() {
			return new AssocNotLetReg.Relations(buildPath("assocNotLetRegs"));
		}

		public String CODENOTA() {
			return buildPath("codeNota");
		}

		public String CODEPUBLICO() {
			return buildPath("codePublico");
		}

		public String DESCNOTA() {
			return buildPath("descNota");
		}

		public String DISPCANDIDATO() {
			return buildPath("dispCandidato");
		}

		public String DISPJURI() {
			return buildPath("dispJuri");
		}

		public String PROVAING() {
			return buildPath("provaIng");
		}
	}
}
