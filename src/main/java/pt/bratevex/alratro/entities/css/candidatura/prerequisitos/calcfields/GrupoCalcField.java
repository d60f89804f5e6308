/*
 * Builds the label shown for a prerequisite group in a grid row. The label is the group
 * description, followed in parentheses by the candidate's average or minimum and the group status
 * when the candidate has a record for that group. Labels are cached by group code for the life of
 * the instance, so later rows with a cached code skip the queries. The reads run in a transaction
 * on the group-table dataset's session, which is started and committed here only when none was
 * already active.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields;

import java.util.HashMap;

import org.hibernate.Session;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.AssocPreReqGrupo;
import pt.bratevex.alratro.model.data.css.GruposCand;
import pt.bratevex.alratro.model.data.css.TableGrupoPr;
import pt.bratevex.alratro.model.data.css.TableStatusGruposPr;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.alratro.session.CandidaturaSession;

public class GrupoCalcField extends AbstractCalcField {

    private final CandidaturaSession candidatura;
    private final ISIGESInstance alratro;
    /**
     * Group code to finished label. Entries are never removed, so a label reflects the data as of
     * its first read.
     */
    private final HashMap<Long, String> gruposCalc = new HashMap<Long, String>();

    public GrupoCalcField(CandidaturaSession candidatura, ISIGESInstance alratro) {
        this.candidatura = candidatura;
        this.alratro = alratro;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object object, String calcFieldID) {
        Long codeGrupo;
        Session session = null;
        // Starts true so that if getting the session fails, the catch skips the rollback and never
        // touches the null session.
        boolean wasActive = true;
        try {
            session = alratro.getCSS().getTableGrupoPrDataSet().getSession();
            wasActive = session.getTransaction().isActive();
            if(!wasActive) {
                session.beginTransaction();
            } 
            AssocPreReqGrupo assocPreReqGrupo = (AssocPreReqGrupo) object;
            codeGrupo = assocPreReqGrupo.getId().getCodeGrupo();
            // A cache hit skips all queries and goes straight to the final lookup.
            if (!gruposCalc.containsKey(assocPreReqGrupo.getId().getCodeGrupo())) {
                String grupo = "";
                TableGrupoPr tableGrupoPr = assocPreReqGrupo.getTableGrupoPr();
                grupo = tableGrupoPr.getDescGrupoPr();
                GruposCand gruposCand = CSSRules.getInstance(alratro).getByCandidatoAndGrupo(candidatura.getCandidatoData().getId().getCodeLectivo(), candidatura.getCandidatoData().getId().getCodeCandidato(), codeGrupo);
                if (gruposCand != null) {
                    TableStatusGruposPr statusPr = gruposCand.getTableStatusGruposPr();
                    // Without a grade and not marked apt, the label shows the minimum, or only the
                    // status. Otherwise it shows the average, e.g. a grade of 14 with status
                    // "Apto" gives "desc (média: 14 - Apto)".
                    if (gruposCand.getNota() == null && !statusPr.getCodeStatusGrupoPr().equals(CandidaturaConstantes.PRE_REQUISITO_APTO)) {
                        // Minimum taken from the candidate's priorities for this group; null means
                        // there is none to show.
                        String minima = CSSRules.getInstance(alratro).getByPrioridadesAndGrupo(candidatura.getCandidatoData().getId().getCodeLectivo(), candidatura.getCandidatoData().getId().getCodeCandidato(), codeGrupo);
                        if (minima != null && !statusPr.getCodeStatusGrupoPr().equals(CandidaturaConstantes.PRE_REQUISITO_APTO)) {
                            grupo += " (mínimo: " + minima + " -" + statusPr.getDescStatusGrupoPr() + ")";
                        } else {
                            grupo += " (" + statusPr.getDescStatusGrupoPr() + ")";
                        }
                    } else {
                        grupo += " (média: " + gruposCand.getNota() + " - " + statusPr.getDescStatusGrupoPr() + ")";
                    }

                }
                // Stored even when the candidate has no record for the group, in which case the
                // label is just the description.
                gruposCalc.put(codeGrupo, grupo);
            }
            // Commits only a transaction opened here; an outer transaction is left to whoever
            // began it.
            if(!wasActive) {
                session.getTransaction().commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!wasActive && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            // Nothing is cached on failure, so the next row with the same group code queries
            // again.
            return "";
        }
        return gruposCalc.get(codeGrupo);
    }

}
