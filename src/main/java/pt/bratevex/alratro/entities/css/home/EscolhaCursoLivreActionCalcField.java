/*
 * Supplies the action column for the free-course edition grid. For each CursoCandEdicao record it
 * returns one link that calls openDisclaimerDialog with the edition id, labelled and titled with
 * the criarCandidatura message from the map given by the stage.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.utils.config.ConfigurationException;

public class EscolhaCursoLivreActionCalcField extends AbstractActionCalcField {

    private final Map<String, String> messages;

    public EscolhaCursoLivreActionCalcField(Map<String, String> messages) {
        this.messages = messages;
    }

    /**
     * Define os links das ações do componente
     * @param objRecord
     * @return a lista de links das ações
     * @throws ConfigurationException
     */
	@Override
    protected List<String> getActions(Object objRecord) throws ConfigurationException {
        List<String> actions = new ArrayList<String>();
        // Records are cast to CursoCandEdicao, matching the dataset of the grid that registers
        // this field.
        CursoCandEdicao record = (CursoCandEdicao) objRecord;
       
        actions.add(TagLibUtils.getLink("javascript:openDisclaimerDialog(" + record.getId() + ")", null, messages.get("criarCandidatura"), messages.get("criarCandidatura"),
                null, null));

        return actions;
    }
}
