/*
 * Maps a TBENTIDADES row: an entity keyed by an assigned code, with name, taxpayer number and
 * contact text. It has lazy links to a nationality and to a postal code on two columns, plus the
 * set of its TableEntAmbitos scopes. EntidadeIndividuo and PedAssocEntd point here through
 * CD_ENTIDADE, and TableEntAmbitos through CD_ENTIDAD. All three call getCodeEntidad() in their id
 * getters. Relations gives query paths for the code and into the scopes, and Fields names the
 * seven plain properties.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.alratro.TablePostaisId;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Entidade (pagadora, parceira).
 */
@Entity
@Table(name = "TBENTIDADES")
public class TableEntidades extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is not generated, so it has to be set with setCodeEntidad before a new row is
	 * saved.
	 */
	@Id
	@Column(name = "CD_ENTIDAD")
	private Long codeEntidad;

	@Column(name = "NM_ENTIDAD")
	private String nameEntidad;

	@Column(name = "NR_CONTRIBUINTE")
	private String numberContribuinte;

	@Column(name = "EMAIL")
	private String email;

	@Column(name = "MORADA")
	private String morada;

	@Column(name = "TELEFONE")
	private String telefone;

	@Column(name = "CONTACTO")
	private String contacto;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA")
	private TableNaciona tableNaciona;

	/**
	 * One reference read from CD_POSTAL and CD_SUBCOD together. Only a TablePostais object can set
	 * it, since there is no id-based setter.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"), @JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")})
	private TablePostais tablePostais;

	/**
	 * Inverse side, owned by TableEntAmbitos.tableEntidades, so adding or removing scopes here
	 * writes nothing; each scope row's own key decides its entity. The set starts empty, so a new
	 * instance returns an empty set, not null.
	 */
	@OneToMany(mappedBy = "tableEntidades")
	private Set<TableEntAmbitos> tableEntAmbitos = new HashSet<TableEntAmbitos>();

	public static HibernateDataSet<TableEntidades> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableEntidades.class);
	}

	public Long getCodeEntidad() {
		return codeEntidad;
	}

	public void setCodeEntidad(Long codeEntidad) {
		this.codeEntidad = codeEntidad;
	}

	public String getNameEntidad() {
		return nameEntidad;
	}

	public void setNameEntidad(String nameEntidad) {
		this.nameEntidad = nameEntidad;
	}

	public String getNumberContribuinte() {
		return numberContribuinte;
	}

	public void setNumberContribuinte(String numberContribuinte) {
		this.numberContribuinte = numberContribuinte;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMorada() {
		return morada;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getContacto() {
		return contacto;
	}

	public void setContacto(String contacto) {
		this.contacto = contacto;
	}

	public TableNaciona getTableNaciona() {
		return tableNaciona;
	}

	public void setTableNaciona(TableNaciona tableNaciona) {
		this.tableNaciona = tableNaciona;
	}

	/**
	 * Sets the nationality as a load proxy: no query now, and an unknown id fails only when first
	 * read.
	 */
	public void setTableNacionaProxyFromId(Long id) {
		this.tableNaciona = id == null ? null : ALRATROFactory.getSession(null).load(TableNaciona.class, id);
	}

	public TablePostais getTablePostais() {
		return tablePostais;
	}

	public void setTablePostais(TablePostais tablePostais) {
		this.tablePostais = tablePostais;
	}

	public TablePostaisId getTablePostaisId() {
		return tablePostais == null ? null : tablePostais.getId();
	}

	/**
	 * Returns the set itself, not a copy. It is lazy, the JPA default for one-to-many, so it is
	 * read on first access within an open session.
	 */
	public Set<TableEntAmbitos> getTableEntAmbitos() {
		return tableEntAmbitos;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableEntAmbitos.Relations tableEntAmbitos() {
			return new TableEntAmbitos.Relations(buildPath("tableEntAmbitos"));
		}

		public String CODEENTIDAD() {
			return buildPath("codeEntidad");
		}
	}

	public static class Fields {

		public static String[] values() {
			// Builds a new array on each call, in declaration order, with the code first and no
			// relations.
			return new String[] {"codeEntidad", "nameEntidad", "numberContribuinte", "email", "morada", "telefone", "contacto"};
		}
	}
}
