/*
 * Shows a prerequisite group's weighting in a grid column, or a fixed "n/a" note when the
 * weighting is zero or the group is flagged "N" for not counting toward the average.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields;

import java.math.BigDecimal;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.css.AssocPreReqGrupo;

public class PonderacaoCalcField extends AbstractCalcField {

    @InjectMessages
    protected Map<String, String> messages;

    @Override
    public String getOrderByField() {

        return null;
    }

    @Override
    public String getValue(Object object, String calcFieldID) {
        String ponderacaoResult = "";
        try {
            AssocPreReqGrupo assocPreReqGrupo = (AssocPreReqGrupo) object;

            BigDecimal ponderacao = assocPreReqGrupo.getPonderacao();
            String contabMedia = assocPreReqGrupo.getContabMedia();

            // compareTo treats 0 and 0.00 alike, where equals would not. A null weighting throws
            // here and the catch returns an empty string.
            if (ponderacao.compareTo(BigDecimal.ZERO) == 0 || "N".equals(contabMedia)) {
                ponderacaoResult = "n/a [O pré-requisito não tem nota e/ou a mesma não conta para média]";
            } else {
                ponderacaoResult = ponderacao.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return ponderacaoResult;
    }
}
