/*
 * Maps a row of TBDOC_CAND, a document type with a description, a long text, a jury column, an
 * alert message and the supported types, all held as strings. FK() returns a root Relations whose
 * methods turn field names into paths through the base class buildPath, for queries over this
 * entity.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Documento que um candidato pode entregar.
 */
@Entity
@Table(name = "TBDOC_CAND")
public class TableDocCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key with no generator; Hibernate fills it when a row is loaded.
	 */
	@Id
	@Column(name = "CD_DOCUMENTO")
	private Long codeDocumento;

	@Column(name = "DS_DOCUMENTO")
	private String descDocumento;

	@Column(name = "DESCRITIVO")
	private String descritivo;

	@Column(name = "DISP_JURI")
	private String dispJuri;

	@Column(name = "MSG_ALERTA")
	private String msgAlerta;

	/**
	 * Held as one unparsed string, so any format for the supported types is left to the code that
	 * reads getTiposSuportados.
	 */
	@Column(name = "TIPOS_SUPORTADOS")
	private String tiposSuportados;

	public Long getCodeDocumento() {
		return codeDocumento;
	}

	public String getDescDocumento() {
		return descDocumento;
	}

	public void setDescDocumento(String descDocumento) {
		this.descDocumento = descDocumento;
	}

	public String getDescritivo() {
		return descritivo;
	}

	public void setDescritivo(String descritivo) {
		this.descritivo = descritivo;
	}

	public String getDispJuri() {
		return dispJuri;
	}

	public String getMsgAlerta() {
		return msgAlerta;
	}

	public void setMsgAlerta(String msgAlerta) {
		this.msgAlerta = msgAlerta;
	}

	public String getTiposSuportados() {
		return tiposSuportados;
	}

	/**
	 * Passes a null path, which makes this Relations the start of a chain rather than one reached
	 * from another entity's Relations.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEDOCUMENTO() {
			return buildPath("codeDocumento");
		}

		public String DESCDOCUMENTO() {
			return buildPath("descDocumento");
		}

		public String DESCRITIVO() {
			return buildPath("descritivo");
		}

		public String DISPJURI() {
			return buildPath("dispJuri");
		}
	}
}
