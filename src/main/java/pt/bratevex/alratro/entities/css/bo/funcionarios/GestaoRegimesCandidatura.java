/*
 * Back-office stage for managing candidature regimes. The fields bound to the regimedetails form
 * hold a regime's attributes and their validation constraints, while the AJAX handlers feed the
 * page. The regimes handler serves a grid over the TableRegCand dataset: it rewrites the
 * degree-type list read from the request body and adds two calculated columns driven by
 * configuration. The tiposgrau handler reads degree types straight from the database for a combo
 * box, and getSimNao supplies localized S/N options. All of them rely on the injected alratro
 * instance, context and stage messages.
 */
package pt.bratevex.alratro.entities.css.bo.funcionarios;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.types.StringArray;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Gestão de Regimes de Candidatura", service="BOFuncionarioService")
@View(target="cssnet/bo/funcionarios/GestaoRegimesCandidatura.jsp")
public class GestaoRegimesCandidatura {

    @Parameter(constraints = "required", linkToForm = "regimedetails")
    protected Boolean         ativo;

    @Context
    protected IDIFContext     context;

    @Parameter(constraints = "required,maxsize=100", linkToForm = "regimedetails")
    protected String          descRegAbbr;

    @Parameter(constraints = "required,maxsize=1000", linkToForm = "regimedetails")
    protected String          descRegCand;

    @Parameter(constraints = "maxsize=4000", linkToForm = "regimedetails")
    protected String          descritivo;

    @Parameter(constraints = "maxsize=1000", linkToForm = "regimedetails")
    protected String          diploma;

    /**
     * Unlike most fields here, it has no constraints, so a regime may be saved with no degree
     * types selected.
     */
    @Parameter(linkToForm = "regimedetails")
    protected StringArray     grausdisponiveis;

    @Parameter(constraints = "required,min=1", linkToForm = "regimedetails")
    protected Long            maxcursos;

    @Parameter(constraints = "required", linkToForm = "regimedetails")
    protected Boolean         publico;

    @Parameter(constraints = "required", linkToForm = "regimedetails")
    protected Boolean         semregisto;

    /**
     * Supplies both the TableRegCand dataset and the session whose connection and transaction the
     * tiposgrau handler uses.
     */
    @InjectALRATRO
    protected ISIGESInstance  alratro;

    @InjectMessages
    protected Map<String, String> stageMessages;

    @Parameter(constraints = "maxsize=500", linkToForm = "regimedetails")
    protected String          url;

    @Parameter(constraints = "required", linkToForm = "regimedetails")
    protected Boolean         variasfases;

    @OnAJAX("regimes")
    public IJSONResponse getRegimes() throws ConfigurationException {
        JSONResponseDataSetGrid<TableRegCand> response = new JSONResponseDataSetGrid<TableRegCand>(alratro.getCSS().getTableRegCandDataSet());

        // Changes sent in the JSON request body are read as attribute-to-text pairs.
        Map<String,String> changes = response.getBeanAttributesFromJSONRequestBody(context);
        // The grid sends degree types as an array literal, and stripping the bracket-quote pairs
        // turns it into a comma list: ["L","M"] becomes L","M"], then L","M, then L,M. A null
        // value becomes an empty string through nvl.
        if(changes.containsKey("tiposGrauDisponiveis")){
        	changes.put("tiposGrauDisponiveis", StringUtils.nvl(changes.get("tiposGrauDisponiveis"),"").replace("[\"", "").replace("\"]", "").replace("\",\"", ","));
        }
        // Each calculated column is built from its column name plus an S or N taken from
        // getActivarClassificacoes and getPercursoAcademicoOutras respectively.
        response.addCalculatedField("classificacoes", new NVL("classificacoes", CSSConfiguration.getInstance().getActivarClassificacoes() ? "S" : "N"));
        response.addCalculatedField("percursoAcademico", new NVL("percursoAcademico", CSSConfiguration.getInstance().getPercursoAcademicoOutras() ? "S" : "N"));

        response.setHandleRESTActions(true, false, true, false, null);

        return response;
    }

    /**
     * Builds a two-entry S/N option list labelled with the stage's sim and nao messages; a missing
     * message yields a null label.
     */
    public List<Option<String>> getSimNao() {
        List<Option<String>> results = new ArrayList<Option<String>>();

        results.add(new Option<String>("S", stageMessages.get("sim")));
        results.add(new Option<String>("N", stageMessages.get("nao")));

        return results;
    }

    @OnAJAX("tiposgrau")
    public IJSONResponse getTiposGrauCurso() throws DataSetException {

        // The transaction is opened before the session's connection is used and committed only
        // after the rows are read into the in-memory list that backs the response.
        alratro.getSession().beginTransaction();
        // DISTINCT gives one row per degree type; the ID and DESCRICAO aliases are the key column
        // of the list and the display column of the combo box.
        SQLDataSet dsDB = new SQLDataSet(alratro.getSession().connection(), "select DISTINCT TIPO_GRAU ID, manu_cse.DEVOLVE_TIPO_GRAU(tipo_grau) DESCRICAO from cse.t_tbgraus_curso v", SQLDialect.ORACLE);
        ListDataSet<GenericBeanAttributes> dsList = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", dsDB.query().asList());
        alratro.getSession().getTransaction().commit();

        JSONResponseDataSetComboBox<GenericBeanAttributes> response = new JSONResponseDataSetComboBox<GenericBeanAttributes>(dsList, "DESCRICAO");

        return response;
    }

}
