/*
 * Builds the grouping label for a seriation grid row from the phase description DS_FASE, then " -
 * ", then a hidden A) to D) marker and a message. The marker and message are chosen from the row's
 * CD_SITUACAO and ORDEM_SERIACAO. Sorting by the label text therefore places each phase's groups
 * in A to D order.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.config.CandidaturaConstantes;

public class AvaliacaoSeriacaoGroupCalc extends AbstractCalcField {

    @InjectMessages
    Map<String, String> messages;

    Boolean             permiteSeriacaoManual;

    /**
     * @param messages the stage messages
     * @param permiteSeriacaoManual whether manual seriation is allowed
     */
    public AvaliacaoSeriacaoGroupCalc(Map<String, String> messages, Boolean permiteSeriacaoManual) {

	this.messages = messages;
	this.permiteSeriacaoManual = permiteSeriacaoManual;
    }

    public String getOrderByField() {

	return null;
    }

    public String getValue(Object record, String calcFieldId) {

	GenericBeanAttributes generic = (GenericBeanAttributes) record;
	String result = generic.getAttributeAsString("DS_FASE") + " - ";

	Boolean aptoSeriacao = generic.getAttributeAsString("CD_SITUACAO").equals(CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO.toString());
	Boolean colocado = generic.getAttributeAsString("CD_SITUACAO").equals(CandidaturaConstantes.CANDIDATURA_COLOCADO.toString());

	// The hidden A)-D) prefixes drive the group ordering
	if (aptoSeriacao) {

	    // A row fit for seriation goes to group A only when ORDEM_SERIACAO is "0" and manual
	    // seriation is allowed. Any other case goes to B, for example order "0" with the flag
	    // false.
	    if (generic.getAttributeAsString("ORDEM_SERIACAO").equals("0") && permiteSeriacaoManual) {
		result += "<span style='display:none'>A)</span> " + messages.get("aptoSericaoNaoCompleto");
	    } else {
		result += "<span style='display:none'>B)</span> " + messages.get("aptoSeriacao");
	    }

	} else if (colocado) {
	    result += "<span style='display:none'>C)</span> " + messages.get("colocado");
	} else if (!aptoSeriacao) {
	    // Every situation other than the two constants falls into group D.
	    result += "<span style='display:none'>D)</span> " + messages.get("outrosEstados");
	}

	return result;
    }

}
