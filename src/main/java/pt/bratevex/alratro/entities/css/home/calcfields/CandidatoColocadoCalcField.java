/*
 * Computes the display value of one calculated column for a candidate grid row, picking the branch
 * by the calc field ID: placement flag, situation description, average, admission regime
 * description, or else the access or phase description. For situation codes 4, 5 and 6, the CSS
 * configuration can hide the outcome: when its results-publishing mode is "M", the candidate's own
 * "S" flag decides whether the real value or a neutral one is shown. A "PT" language reads
 * descriptions from the related tables, and any other language reads English attributes from the
 * record itself.
 */
package pt.bratevex.alratro.entities.css.home.calcfields;

import java.util.HashMap;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.rules.ALRATROConfigs;
import pt.bratevex.utils.config.ConfigurationException;

public class CandidatoColocadoCalcField extends AbstractCalcField {
	
	/**
	 * Compared case-insensitively with "PT"; a null language takes the English attribute branches.
	 */
	protected String						language;

	/** The messages. */
	protected HashMap<String, String>			messages;

	public CandidatoColocadoCalcField(HashMap<String, String> messages, String language) {
		this.messages = messages;
		this.language = language;
	}

	@Override
	public String getOrderByField() {
		// No order-by field is given for any of the calc field IDs handled here.
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		// The record must be a Candidatos; any other type fails here with a ClassCastException
		// before any calc field ID is checked.
		Candidatos candidato = (Candidatos) record;

		if ("colocacao".equals(calcFieldID)) {
			// Only situation code 4 can yield "true"; for example code 5 returns "false" at once,
			// without reading the CSS configuration.
			Boolean result = (candidato.getTableSituacao().getCodeSituacao()
					.longValue() == 4);

			if(result) {
				ConfigCss confCSS=null;
				// If the CSS configuration cannot be read, the exception is printed and the
				// placement is reported as false.
				try {
					confCSS = ALRATROConfigs.getConfigCSS();
					if("M".equals(confCSS.getModoPubResSeriacao()))
						result = "S".equals(candidato.getDispResSeriacao());
				} catch (DataSetException e1) {
					e1.printStackTrace();
					result = false;
				}
			}

			return result.toString();
		} else if ("descSituacao".equals(calcFieldID)) {
			Boolean show = true;
			// Codes 4, 5 and 6 go through the same publication check; any other code always shows
			// its real description.
			if (candidato.getTableSituacao().getCodeSituacao().longValue() == 4 ||
					candidato.getTableSituacao().getCodeSituacao().longValue() == 5 ||
					candidato.getTableSituacao().getCodeSituacao().longValue() == 6){
				
				ConfigCss confCSS=null;

				try {
					confCSS = ALRATROConfigs.getConfigCSS();
					if ("M".equals(confCSS.getModoPubResSeriacao())) {
						show = "S".equals(candidato.getDispResSeriacao());
					}
				} catch (DataSetException e1) {
					e1.printStackTrace();
					show = false;
				}
			}
			if(show) {
				// The situation description comes from the related table in Portuguese and from
				// the DS_SITUACAO_EN attribute otherwise.
				if ("PT".equalsIgnoreCase(language)) {
					return candidato.getTableSituacao().getDescSituacao();
				} else {
					return candidato.getAttributeAsString("DS_SITUACAO_EN");
				}
			}
			else {
				// Shown instead of the real situation while results are not published for this
				// candidate or the configuration can't be read.
				return messages.get("candidaturaEmAnalise");
			}
		} else if ("descMedia".equals(calcFieldID)) {
			TableSituacao situacao = TableSituacao.getInstance(candidato.getTableSituacao().getCodeSituacao());
			// The average is returned only when the situation's flag is "S"; otherwise the column
			// gets null.
			if("S".equals(situacao.getMostraMediaCand()))
				return candidato.getAttributeAsString("MEDIA");
			else
				return null;
		} else if("descRegimeCand".equals(calcFieldID)) {
			if ("PT".equalsIgnoreCase(language)) {
				return candidato.getTableRegCand().getDescRegCand();
			} else {
				return candidato.getAttributeAsString("DS_REG_CAND_EN");
			}
		} else {
			// Any calc field ID not matched above lands here, including unknown ones; with "PT"
			// but no access ID it also falls back to the DS_FASE_EN attribute.
			if ("PT".equalsIgnoreCase(language) && candidato.getTableAcessoId() != null) {
				return candidato.getTableAcesso().getDescAcesso();
			} else {
				return candidato.getAttributeAsString("DS_FASE_EN");
			}
		}


	}

}
