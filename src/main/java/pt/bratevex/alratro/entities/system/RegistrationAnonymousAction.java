/*
 * Extends registration so that the new account is linked to its admission candidate. It first runs
 * the inherited registration, and any exception there propagates before the candidate is touched.
 * It then reads the academic-year and candidate codes from the user information, using keys taken
 * from the configuration. It looks up the candidate with those codes and stores the new username
 * on it.
 */
package pt.bratevex.alratro.entities.system;

import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.rules.alratro.config.ALRATROConfigurations;

public class RegistrationAnonymousAction extends RegistrationAction {

    private static final long serialVersionUID = 1L;
    
    
    public RegistrationAnonymousAction(String languageID, String username, String password, String fullName, String email) {
        super(languageID, username, password, fullName, email);
    }
    
    @Override
    public RegistrationAction doExecute() throws Exception {
        // The base registration runs first, so the candidate is only updated once it has
        // succeeded.
        RegistrationAction result = super.doExecute();
        
        ISIGESInstance alratro = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class)
                .getALRATROInstance(null);
        // Values are cast to String, so a non-string value throws and the exception reaches the
        // caller.
        String codeLectivo   = (String) getUserInformation().get(ALRATROConfigurations.getInstance().getKeyAnoLectivo());
        String codeCandidato = (String) getUserInformation().get(ALRATROConfigurations.getInstance().getKeyCandidato());
        
        Query<Candidatos> query = alratro.getCSS().getCandidatosDataSet().query();
        query.equals(Candidatos.FK().id().CODELECTIVO(), codeLectivo);
        query.equals(Candidatos.FK().id().CODECANDIDATO(), codeCandidato);
        Candidatos candidato = query.singleValue();
        // When no candidate matches, nothing is written and the base result is still returned.
        if (candidato != null) {
            candidato.setUserCriouCand(getUsername());
            alratro.getCSS().getCandidatosDataSet().update(candidato);
        }

        return result;
    }
}
