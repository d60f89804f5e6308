/*
 * Maps a row of TBSITUACAO, a candidate situation with string columns named for editing, showing
 * the average, document access, data changes and public display. getInstance reads one row through
 * a session from ALRATROFactory, and getDataSetInstance returns the factory's data set for this
 * class. FK() and Relations build query paths for the key, the description and these columns
 * except MOSTRA_MEDIA_CAND.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Situacao de um candidato.
 */
@Entity
@Table(name = "TBSITUACAO")
public class TableSituacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_SITUACAO")
	private Long codeSituacao;

	@Column(name = "DS_SITUACAO")
	private String descSituacao;

	/**
	 * These columns are returned as stored with no parsing; callers must handle null and whatever
	 * codes the table holds.
	 */
	@Column(name = "EDITAVEL")
	private String editavel;

	@Column(name = "MOSTRA_MEDIA_CAND")
	private String mostraMediaCand;

	@Column(name = "PODE_ACEDER_DOC")
	private String podeAcederDoc;

	@Column(name = "PODE_ALT_DADOS")
	private String podeAltDados;

	@Column(name = "PUBLICO")
	private String publico;

	/** The row with the id, or null. */
	public static TableSituacao getInstance(Long id) {
		// Hibernate's get queries at once and gives null for an unknown id; unlike
		// TableRegCand.getInstance this goes to the session directly, not through the data set,
		// and declares no checked exception.
		return ALRATROFactory.getSession(null).get(TableSituacao.class, id);
	}

	public static HibernateDataSet<TableSituacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableSituacao.class);
	}

	public Long getCodeSituacao() {
		return codeSituacao;
	}

	public String getDescSituacao() {
		return descSituacao;
	}

	public String getEditavel() {
		return editavel;
	}

	public String getMostraMediaCand() {
		return mostraMediaCand;
	}

	public String getPodeAcederDoc() {
		return podeAcederDoc;
	}

	public String getPodeAltDados() {
		return podeAltDados;
	}

	public String getPublico() {
		return publico;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODESITUACAO() {
			return buildPath("codeSituacao");
		}

		public String DESCSITUACAO() {
			return buildPath("descSituacao");
		}

		public String EDITAVEL() {
			return buildPath("editavel");
		}

		public String PODEACEDERDOC() {
			return buildPath("podeAcederDoc");
		}

		public String PODEALTDADOS() {
			return buildPath("podeAltDados");
		}

		public String PUBLICO() {
			return buildPath("publico");
		}
	}
}
