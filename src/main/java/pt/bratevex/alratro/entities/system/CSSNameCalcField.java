/*
 * Builds the label shown for a user record from its candidate and academic-year attributes. It
 * looks up the matching candidate, with its individual joined, and formats three labelled lines
 * using the injected message map. When either attribute is missing, no candidate matches, or the
 * lookup throws, it falls back to the user's name, and on an outer failure it returns the empty
 * string.
 */
package pt.bratevex.alratro.entities.system;

import java.util.Map;

import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.entities.system.passwordrecovery.NameCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Candidatos;

public class CSSNameCalcField extends NameCalcField {

    /**
     * Labels are read under the keys "anoLectivo", "codeCandidato" and "nomeCandidato"; a missing
     * key puts "null" into the text.
     */
    private final Map<String, String> stageMessages;

    public CSSNameCalcField(Map<String, String> stageMessages) {
        this.stageMessages = stageMessages;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pt.bratevex.dif.presentation.entities.system.passwordrecovery.NameCalcField
     * #getValue(java.lang.Object, java.lang.String)
     */
    @Override
    public String getValue(Object record, String calcFieldId) {
        // A record that is not an IDIFUser throws here, is caught below, and leaves the result as
        // the empty string.
        IDIFUser userAccount = (IDIFUser) record;
        String name = "";

        try {
            Object codeCandidato = (Object) userAccount.getAttribute("cd_candidato");
            Object codeLetivo = (Object) userAccount.getAttribute("cd_lectivo");
            // Both values are required because together they form the candidate's id; each is
            // turned into a string for its filter.
            if (codeCandidato != null && codeLetivo != null) {
                try {
                    ISIGESInstance alratroInstance = DIFIoCRegistry.getRegistry()
                            .getImplementation(ISIGESInstanceInitializer.class).getALRATROInstance(null);
                    Query<Candidatos> candidatosQuery = alratroInstance.getCSS().getCandidatosDataSet().query();
                    // Joins the individual so its name can be read for the third line.
                    candidatosQuery.addJoin(Candidatos.FK().individuo(), JoinType.NORMAL);
                    candidatosQuery
                            .addFilter(new Filter(Candidatos.FK().id().CODECANDIDATO(), FilterType.EQUALS, codeCandidato+""));
                    candidatosQuery.addFilter(new Filter(Candidatos.FK().id().CODELECTIVO(), FilterType.EQUALS, codeLetivo+""));
                    Candidatos candidato = (Candidatos) candidatosQuery.singleValue();

                    if (candidato != null) {
                        // Lines are joined with " <br /> ", so the result is meant for HTML, e.g.
                        // label + year code, then label + candidate code, then label + name.
                        name = stageMessages.get("anoLectivo") + candidato.getId().getCodeLectivo();
                        name += " <br /> " + stageMessages.get("codeCandidato") + candidato.getId().getCodeCandidato();
                        name += " <br /> " + stageMessages.get("nomeCandidato") + candidato.getIndividuo().getNome();
                        return name;
                    }
                } catch (Exception e) {
                    // A failed lookup is only printed and falls through to the user-name fallback.
                    e.printStackTrace();
                }
            }
            name =  userAccount.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
