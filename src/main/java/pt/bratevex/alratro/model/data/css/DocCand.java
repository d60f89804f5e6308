/*
 * Maps one DOC_CAND row, the record of a document for a candidate, onto a JPA entity keyed by the
 * four-column DocCandId. The same key columns also feed two lazy many-to-one links: one to
 * Candidatos through lectivo and candidato, and one to DocEntregar through contigente and
 * documento. Both links are marked insertable and updatable false, so only the embedded id writes
 * those columns. The static FK() root and the nested Relations build property paths for queries,
 * and Fields lists the plain column attributes.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Documento de um candidato.
 */
@Entity
@Table(name = "DOC_CAND")
public class DocCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The key: its four values are what the candidatos and docEntregar links read, so moving a row
	 * to another candidate or document means changing this id, not those links.
	 */
	@EmbeddedId
	private DocCandId id;

	@Column(name = "ENTREGUE")
	private String entregue;

	@Column(name = "ACEITE")
	private String aceite;

	@Column(name = "VALIDO")
	private String valido;

	@Column(name = "NOTA")
	private String nota;

	@Column(name = "OBSERVACOES")
	private String observacoes;

	@Column(name = "ID_DOCUMENTO")
	private String idDocumento;

	/**
	 * Read-only view of the owning candidate. Replacing it changes only the loaded object graph,
	 * because the CD_LECTIVO and CD_CANDIDATO values that get written come from id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO", insertable = false, updatable = false), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO", insertable = false, updatable = false)})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CONTIGENTE", referencedColumnName = "CD_CONTIGENTE", insertable = false, updatable = false), @JoinColumn(name = "CD_DOCUMENTO", referencedColumnName = "CD_DOCUMENTO", insertable = false, updatable = false)})
	private DocEntregar docEntregar;

	/**
	 * Returns the factory's HibernateDataSet typed for this entity, which is the entry point for
	 * querying DOC_CAND rows.
	 */
	public static HibernateDataSet<DocCand> getDataSetInstance() {
		return ALRATROFactory.dataSet(DocCand.class);
	}

	public DocCandId getId() {
		return id;
	}

	public void setId(DocCandId id) {
		this.id = id;
	}

	public String getEntregue() {
		return entregue;
	}

	public void setEntregue(String entregue) {
		this.entregue = entregue;
	}

	public String getAceite() {
		return aceite;
	}

	public void setAceite(String aceite) {
		this.aceite = aceite;
	}

	public String getValido() {
		return valido;
	}

	public void setValido(String valido) {
		this.valido = valido;
	}

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public String getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(String idDocumento) {
		this.idDocumento = idDocumento;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Uses Hibernate Session.load, which returns a reference without an immediate select; if no
	 * Candidatos row matches, the failure shows only when the proxy is first touched. A null id
	 * clears the link. Because the join columns are read-only, this does not alter the stored key.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public DocEntregar getDocEntregar() {
		return docEntregar;
	}

	/**
	 * Starting point for chaining navigation calls, created with a null path.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Each navigation method wraps the target's Relations around this builder's path extended
		 * by the property name, so calls can be chained from entity to entity.
		 */
		public DocEntregar.Relations docEntregar() {
			return new DocEntregar.Relations(buildPath("docEntregar"));
		}

		public DocCandId.Relations id() {
			return new DocCandId.Relations(buildPath("id"));
		}
	}

	public static class Fields {

		/**
		 * Names of the six plain column attributes; the id and both associations are not included.
		 * A new array is built on each call, so a caller may change the one it gets.
		 */
		public static String[] values() {
			return new String[] {"entregue", "aceite", "valido", "nota", "observacoes", "idDocumento"};
		}
	}
}
