/*
 * Serves a screen listing the candidates who chose the theme held in the session parameter
 * codetema, with each candidate's pre-requisite results, and saves grade, status and date edits
 * sent back from the grid. execute defaults the school year, getCandidatosDataSet builds the SQL
 * rows shown to the user, and the candidatosTema AJAX handler filters them with the form
 * parameters or, on a PUT, writes the edited ViewPreReqCand rows in one transaction. The fases and
 * estadosPreReq handlers feed the grid's combo boxes, and the phases list is narrowed the same way
 * as the rows when the user is a docente.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.ObjectUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableAcesso;
import pt.bratevex.alratro.model.data.css.TableStatusPr;
import pt.bratevex.alratro.model.data.css.ViewPreReqCand;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Candidatos que escolheram o tema", service="boservice")
@View(target="cssnet/bo/CandidatosTema.jsp")
@Callback
public class CandidatosTema {

  /**
   * Status codes used as keys into the TableStatusPr data set; a row whose status is
   * ESTADO_PRE_REQ_A_PAGAMENTO keeps that status when its grade is saved, and a PUT never sets it
   * as a new status.
   */
  protected static final String ESTADO_PRE_REQ_APTO         = "2";
  protected static final String ESTADO_PRE_REQ_A_PAGAMENTO  = "4";
	protected static final String ESTADO_PRE_REQ_NAO_APTO     = "3";

	/**
	 * execute fills this with the current school year when it is blank, so the first load already
	 * has a year filter.
	 */
	@Parameter(linkToForm="candidatosTemaFilter", constraints="required")
	public String anoLetivo;

	/**
	 * Read from session scope and never assigned here; getCandidatosDataSet and getDesctema
	 * dereference it, so they need it set.
	 */
	@Parameter(scope=ParameterScope.SESSION)
	protected Long codetema;

	@Parameter(linkToForm="candidatosTemaFilter")
	public Long fase;

	/**
	 * A numeric value filters by candidate code, any other value by full name; both use LIKE.
	 */
	@Parameter(linkToForm="candidatosTemaFilter")
	public String filtroCandidatoTema;

	@Context
	protected IDIFContext context;

	@InjectDocente
	protected DocenteUser docente;

	/**
	 * Built lazily by getCSERules and reused for the life of this stage instance.
	 */
	CSERules cseRules = null;

	@InjectMessages
	Map<String, String> messages;

	@InjectALRATRO
	ISIGESInstance alratro;

	@Execute
	public void execute() throws IdentityManagerException, RuleGroupException,
			MissingContextException, DataSetException,
			NetpaUserPreferencesException, ConfigurationException {

		// Both checks run only for a logged session; a user who is neither docente nor funcionario
		// is sent to GerirTemas.
		if (context.getSession().isLogged()) {
			if (!(NetpaUserPreferences.getUserPreferences(context).isDocente() || NetpaUserPreferences.getUserPreferences(context).isFuncionario())) {
				DEMRegistryImpl.getStages();

				context.redirectTo("GerirTemas");
			}

			if (StringUtils.isBlank(anoLetivo)) {
		    anoLetivo = getCSERules().getAnoLectivoActual().getResult().getCodeLectivo();
			}
		}
	}

	public List<Option<String>> getAnosLetivos() throws MissingContextException, DataSetException, RuleGroupException {

	  return Option.mapToOptions(ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult());
	}

	public CSERules getCSERules() throws MissingContextException, RuleGroupException {

    // The first call creates the rules object and later calls return the same one.
    if (cseRules == null) {
      cseRules = CSERules.getInstance(alratro);
    }

    return cseRules;
  }

	/**
	 * One row per candidate and distinct grade, status and date: pre-requisites sharing those
	 * values collapse into one row, with id set to the smallest of their ids and pre_requisitos
	 * aggregating their descriptions. For example, two pre-requisites with ids 7 and 9, both
	 * graded 12 on the same date, give one row with id 7.
	 */
	public IDataSet<GenericBeanAttributes> getCandidatosDataSet() throws DataSetException, NetpaUserPreferencesException, ConfigurationException, InternalFrameworkException, IdentityManagerException, ALRATROException {

	  StringBuffer sql = new StringBuffer();

    // Candidatos do tema
    sql.append("select c.cd_lectivo, c.cd_candidato, c.nm_completo,\n");
    sql.append("       s.ds_situacao, a.cd_acesso, a.ds_acesso,\n");
    sql.append("       min(p.id_pre_req_cand) id, string_agg(pr.ds_pre_req) pre_requisitos,\n");
    sql.append("       p.nota, p.estado, p.dt_realizacao,\n");
    // READONLY is what the PUT branch checks before saving, so these rows cannot be edited from
    // the grid.
    sql.append("       case when s.editavel = 'N' or p.estado = 4 then 'true' else 'false' end readonly\n");
    sql.append("from   vwcandidatos c, tbsituacao s, tbacesso a,\n");
    sql.append("       pre_req_cand p, tbpre_requisitos pr\n");
    sql.append("where  s.cd_situacao    = c.cd_situacao\n");

    // A docente sees only situations with publico = 'S', while other users also see 'F'.
    if (getIsUserDocente()) {
      sql.append("and    s.publico      = 'S'\n");
    } else {
      sql.append("and    s.publico IN ('F', 'S')\n");
    }

    sql.append("and    c.cd_cond_acesso = a.cd_acesso\n");
    sql.append("and    p.cd_lectivo     = c.cd_lectivo\n");
    sql.append("and    p.cd_candidato   = c.cd_candidato\n");
    // The theme code is concatenated into the SQL, so a null codetema throws here;
    // getCandidatosTema checks it first.
    sql.append("and    p.tema           = " + codetema.toString() + "\n");
    sql.append("and    p.cd_pre_req     = pr.cd_pre_req\n");

    // Limits a docente to the year, phase and theme combinations in which their employee code sits
    // on the jury.
    if (getIsUserDocente()) {
      String codeDocente = docente.getDocente().getCodeFuncionario().toString();
      sql.append("and   (c.cd_lectivo, a.cd_acesso, p.tema) in\n");
      sql.append("      (select d.cd_lectivo, d.fase, d.cd_tema\n");
      sql.append("       from   def_dtexame_tema d, def_dtexame_tema_juri j\n");
      sql.append("       where  d.id      = j.id_dde_tema\n");
      sql.append("       and    j.cd_juri = " + codeDocente + ")\n");
    }
    // Every column outside the aggregates must be grouped, including s.editavel, which the
    // readonly expression reads.
    sql.append("group by c.cd_lectivo, c.cd_candidato, c.nm_completo,\n");
    sql.append("         s.ds_situacao, a.cd_acesso, a.ds_acesso,\n");
    sql.append("         p.nota, p.estado, p.dt_realizacao, s.editavel\n");

    SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
    Query<GenericBeanAttributes> query = ds.query();

    return query.getDataSet();
  }

	/**
	 * Returns the filtered and sorted grid for the current form values; on a PUT it also stores
	 * the edited row before answering, and it returns null when no theme is in session.
	 */
	@OnAJAX("candidatosTema")
	public IJSONResponse getCandidatosTema() throws DataSetException, ParseException, NetpaUserPreferencesException, ConfigurationException, ALRATROException, IdentityManagerException, InternalFrameworkException {

		if (codetema == null) {
			// definir falta de tema;
			return null;
		}

		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(getCandidatosDataSet());

    if (StringUtils.isNotBlank(anoLetivo))
      response.addFilter(new Filter("cd_lectivo", FilterType.EQUALS, anoLetivo));

    if (fase != null)
      response.addFilter(new Filter("cd_acesso", FilterType.EQUALS, fase.toString()));

		if (StringUtils.isNotBlank(filtroCandidatoTema)) {
			// For example "123" filters cd_candidato LIKE 123, while "Ana" filters nm_completo.
			if (StringUtils.isNumeric(filtroCandidatoTema))
				response.addFilter(new Filter("cd_candidato", FilterType.LIKE, filtroCandidatoTema));
	    else
	      response.addFilter(new Filter("nm_completo", FilterType.LIKE, filtroCandidatoTema));
		}

		response.addDefaultSort(new Sort(SortMode.ASCENDING, "nm_completo"));

		if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
			Map<String, String> values = response.getBeanAttributesFromJSONRequestBody(context);
			String idAlterar = values.get("id");

			// The id posted is the row's group id, so the bean comes from the same grouped query
			// and is null if the row is not visible to this user.
			GenericBeanAttributes bean = getCandidatosDataSet().get(idAlterar);

			Boolean notaAlterada   = false;
			Boolean estadoAlterado = false;
			Boolean dataAlterada   = false;

			String novaNota   = null;
			String novoEstado = null;
			String novaData   = null;

			// Each flag records only whether the body carried the key; a key with an empty value
			// later clears the grade or date.
			if (values.containsKey("NOTA")) {
				novaNota = values.get("NOTA");
				notaAlterada = true;
			}

			if (values.containsKey("ESTADO")) {
				novoEstado = values.get("ESTADO");
				estadoAlterado = true;
			}

      if (values.containsKey("DT_REALIZACAO")) {
        novaData = values.get("DT_REALIZACAO");
        dataAlterada = true;
      }

			// When nothing can be saved, no write happens and the response still reports success
			// with the row as stored.
			if (bean != null && !"true".equals(bean.getAttribute("READONLY")) && (notaAlterada || estadoAlterado || dataAlterada)) {
				// Guardar novo valor

				// The updates below share one transaction, which the commit at their end closes.
				if (!alratro.getSession().getTransaction().isActive()) {
					alratro.getSession().beginTransaction();
				}
				ViewPreReqCand preReqCand = alratro.getCSS().getViewPreReqCandDataSet().get(idAlterar);
				// The row stands for each of the theme's pre-requisites that the candidate holds with the same
				// result; the others of them take the values stored below too.
				List<ViewPreReqCand> grupo = new ArrayList<ViewPreReqCand>();
				// Siblings are matched against the grade, status and date as stored before this
				// request, so the loop must run before any setter below changes preReqCand.
				for (ViewPreReqCand outro : alratro.getCSS().getViewPreReqCandDataSet().query().equals("codeLectivo", bean.getAttribute("CD_LECTIVO").toString())
						.equals("codeCandidato", bean.getAttribute("CD_CANDIDATO").toString()).equals("tema", codetema.toString()).asList()) {
					if (!outro.getId().equals(preReqCand.getId()) && Objects.equals(outro.getTableStatusPr(), preReqCand.getTableStatusPr())
							&& Objects.equals(outro.getDateRealizacao(), preReqCand.getDateRealizacao())
							&& ObjectUtils.compare(outro.getNota(), preReqCand.getNota()) == 0) {
						grupo.add(outro);
					}
				}

				if (notaAlterada) {
					// Any exception in the grade block, such as a non-numeric NOTA, rolls back the
					// request and is reported as a failed update.
					try {
            // A configured minimum of zero turns off automatic status assignment from the grade.
            BigDecimal notaMinima = new BigDecimal(CSSConfiguration.getInstance().getNotaMinimaProvacaoAutoPreRequisitos().longValue());
						// An empty grade is stored as null but compared as zero.
						BigDecimal nota = new BigDecimal(0);
						//Se não tiver nota ou nota convert para zero
						if(StringUtils.isNotEmpty(novaNota)) {
  						nota = new BigDecimal(novaNota);
  						preReqCand.setNota(nota);
						} else {
						  preReqCand.setNota(null);
						}

						// With a minimum of 10, a grade of 12 sets ESTADO_PRE_REQ_APTO and a grade
						// of 8 or an empty grade sets ESTADO_PRE_REQ_NAO_APTO; a row currently in
						// ESTADO_PRE_REQ_A_PAGAMENTO keeps its status.
						if (notaMinima.signum() != 0 && !preReqCand.getTableStatusPr().getCodeStatusPr().toString().equals(ESTADO_PRE_REQ_A_PAGAMENTO)) {
              if (notaMinima.compareTo(nota) <= 0) {
              	preReqCand.setTableStatusPr(alratro.getCSS().getTableStatusPrDataSet().get(ESTADO_PRE_REQ_APTO));
              } else {
            		preReqCand.setTableStatusPr(alratro.getCSS().getTableStatusPrDataSet().get(ESTADO_PRE_REQ_NAO_APTO));
              }
            }

						alratro.getCSS().getViewPreReqCandDataSet().update(preReqCand);

						bean.setAttribute("NOTA", novaNota);
						bean.setAttribute("ESTADO", preReqCand.getTableStatusPr().getCodeStatusPr());
					} catch(Exception e) {
						// The rollback also drops any write already made in this request, and the
						// row reread from the database is returned with a failure flag.
						alratro.getSession().getTransaction().rollback();
						response.setActionResponse(new RESTfullResponse(false, getCandidatosDataSet().get(idAlterar)));
						return response;
					}
				}

				// Running after the grade block, an explicit status sent in the same request
				// replaces the one derived from the grade.
				if (estadoAlterado && !novoEstado.equals(ESTADO_PRE_REQ_A_PAGAMENTO)) {
					preReqCand.setTableStatusPr(alratro.getCSS().getTableStatusPrDataSet().get(novoEstado));

					alratro.getCSS().getViewPreReqCandDataSet().update(preReqCand);

					bean.setAttribute("ESTADO", preReqCand.getTableStatusPr().getCodeStatusPr());
				}

				if (dataAlterada) {
				  Date data;

				  if(StringUtils.isNotEmpty(novaData)) {
            // Parsed by DateUtils.stringToSimpleDate, so the accepted format is whatever that
            // method expects.
            data = DateUtils.stringToSimpleDate(novaData);
            preReqCand.setDateRealizacao(data);

            bean.setAttribute("DT_REALIZACAO", data);
				  } else {
				    preReqCand.setDateRealizacao(null);

				    bean.setAttribute("DT_REALIZACAO", null);
				  }

				  alratro.getCSS().getViewPreReqCandDataSet().update(preReqCand);
				}

				// Siblings receive the final values, so the group stays uniform and still shows as
				// one grid row.
				for (ViewPreReqCand outro : grupo) {
					outro.setNota(preReqCand.getNota());
					outro.setTableStatusPr(preReqCand.getTableStatusPr());
					outro.setDateRealizacao(preReqCand.getDateRealizacao());
					alratro.getCSS().getViewPreReqCandDataSet().update(outro);
				}

				// Commits the edited row and its siblings together.
				alratro.getSession().getTransaction().commit();
			}

			// The row is reread so the client gets the stored values, including a status derived
			// from the grade.
			response.setActionResponse(new RESTfullResponse(true, getCandidatosDataSet().get(idAlterar)));
		}

		return response;
	}

	public String getDesctema() {
		// Looks the theme up by the session codetema to get its description.
		return alratro.getCSS().getTableTemasDataSet().get(codetema).getDescTema();
	}

	@OnAJAX("estadosPreReq")
	public IJSONResponse getEstadoPreRequisitos() throws DataSetException {
		// Offers every pre-requisite status, labelled by descStatusPr.
		JSONResponseDataSetComboBox<TableStatusPr> response =
				new JSONResponseDataSetComboBox<TableStatusPr>(alratro.getCSS().getTableStatusPrDataSet(), "descStatusPr");

		return response;
	}

	@OnAJAX("fases")
	public IJSONResponse getFases() throws NetpaUserPreferencesException, ConfigurationException, InternalFrameworkException, IdentityManagerException, ALRATROException {
		JSONResponseDataSetComboBox<TableAcesso> response =
				new JSONResponseDataSetComboBox<TableAcesso>(alratro.getCSS().getTableAcessoDataSet(), "descAcesso");

		// A docente gets only phases that have exam dates in the selected year with a jury
		// including their employee code, matching the restriction on the grid rows.
		if (getIsUserDocente()) {
      response.addFilter(new Filter(TableAcesso.FK().defDtexameTemas().tableLectivo().CODELECTIVO(), FilterType.EQUALS, anoLetivo));
      response.addFilter(new Filter(TableAcesso.FK().defDtexameTemas().defDtexameTemaJuris().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
    }

		return response;
	}

	/**
	 * Reads the session user's preferences on each call, so the SQL and phase filters follow the
	 * current user.
	 */
	public Boolean getIsUserDocente() throws NetpaUserPreferencesException, ConfigurationException {
	  return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

}
