/*
 * Supplies each grade row's description in the current request language. prepareData must run
 * before getValue. It gathers the grade codes of all rows, fetches their translated descriptions
 * in one query through a translation dataset over the grade table, and fills a map keyed by grade
 * code that getValue then reads. Sorting goes by the description column of the related grade
 * table.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.HibernateDatasetALRATROTranslation;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.NotasCand;
import pt.bratevex.alratro.model.data.css.TableNotas;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Calc field para apresentar a descrição da nota com tradução
 *
 */
public class TranslationDescNotaCalcField extends AbstractCalcField {

    private ISIGESInstance alratro;
    private IDIFContext context;
    /**
     * Filled by prepareData and never cleared, so codes from earlier batches stay available.
     */
    private Map<Long, String> translations = new HashMap<Long, String>();

    public TranslationDescNotaCalcField(IDIFContext context, ISIGESInstance alratro) {
        this.context = context;
        this.alratro = alratro;
    }

    @Override
    public String getOrderByField() {
        return NotasCand.FK().tableNotas().DESCNOTA();
    }

    @Override
    public String getValue(Object object, String calcFieldID) {
        // Only a map lookup, giving null for any code prepareData did not store.
        return translations.get(((NotasCand) object).getTableNotas().getCodeNota());
    }

    @Override
    public void prepareData(List<IBeanAttributes> results) {
        HibernateDatasetALRATROTranslation<TableNotas> datasetALRATROTranslation = new HibernateDatasetALRATROTranslation<TableNotas>(alratro.getSession().getSessionFactory(), TableNotas.class, "codeNota", "descNota", context.getLanguage());
        List<String> valueList = new ArrayList<String>();
        for (IBeanAttributes bean : results) {
            // Codes are passed as strings to the in clause; duplicate codes are added as they are.
            valueList.add(((NotasCand) bean).getId().getCodeNota().toString());
        }
        // An empty result list skips the query and leaves the map unchanged.
        if (results.size() > 0) {
            // pedir todas as traduções
            Query<TableNotas> query;
            try {
                query = datasetALRATROTranslation.query();
                query.in("codeNota", valueList);
                for (TableNotas notasCand : query.asList()) {
                    translations.put(notasCand.getCodeNota(), notasCand.getDescNota());
                }
            } catch (DataSetException e) {
                // On a dataset failure the map keeps what it had, so affected rows show null.
                e.printStackTrace();
            }
        }
    }

}
