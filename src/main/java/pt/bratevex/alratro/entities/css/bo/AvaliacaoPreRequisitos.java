/*
 * Shows and edits a grid of candidates against the pre-requisites of one group, where each
 * candidate row holds a score and a status per pre-requisite. Execute marks the data for reload,
 * and getCandidatosPreRequisitos builds the candidate list with one Oracle SQL query and caches it
 * in the user session. The AJAX handler serves that list as a grid. On a PUT it writes the changed
 * scores and statuses through ViewPreReqCand, calls a stored procedure to recompute the group
 * result, and reads the group score and status back into the row.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.AvaliacaoSeriacaoGroupCalc;
import pt.bratevex.alratro.model.data.css.AssocPreReqGrupo;
import pt.bratevex.alratro.model.data.css.GruposCand;
import pt.bratevex.alratro.model.data.css.TablePreRequisitos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.css.TableStatusPr;
import pt.bratevex.alratro.model.data.css.ViewPreReqCand;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.storedprocs.css.CSSStoredProcedures;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Matriz de Pré-requisitos de pré-candidatos/candidatos", service = "boservice")
@View(target = "cssnet/bo/avaliacao_pre_requisitos.jsp")
public class AvaliacaoPreRequisitos extends AbstractGerirGruposPreRequisitos {
	
	/**
	 * Each prefix is joined to a pre-requisite code to name one dynamic grid column, so code 12
	 * gives columns such as prerequisito_nota12 and prerequisito_estado12; the PUT handler splits
	 * on the same prefixes to get the code back.
	 */
	public static final String PRE_REQUISITO_CD_TEMA_FIELD_PREFIX = "prerequisito_cd_tema";
	public static final String PRE_REQUISITO_DS_TEMA_FIELD_PREFIX = "prerequisito_ds_tema";
	public static final String PRE_REQUISITO_ESTADO_FIELD_PREFIX = "prerequisito_estado";
	public static final String PRE_REQUISITO_NOTA_FIELD_PREFIX = "prerequisito_nota";
	
	/**
	 * Session attribute key under which the built candidate dataset is cached between requests.
	 */
	private static final String PRE_REQUISITOS_CANDIDATOS = "pre_requisitos_candidatos";

	/**
	 * When TRUE, getCandidatosPreRequisitos ignores the cached session dataset and rebuilds it
	 * from the database.
	 */
	@Parameter
	public Boolean refreshData;
	
	/**
	 * Lazily loaded by getRegimeCandidatura and kept for the life of this instance.
	 */
	private TableRegCand regCand = null;
	
	@Execute
	public void Execute() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException, ALRATROException, MissingContextException, RuleGroupException, ConfigurationException {
			super.execute();
			// Publishes the current group code to the view as a stage result.
			context.addStageResult("codeGrupo", codeGrupo);
			// Forces the first grid load after entering the stage to rebuild the cached list.
			refreshData = true;
	}
	
	/**
	 * Builds a comma-separated list of the group's pre-requisite codes and returns the
	 * associations limited to those codes and the current group.
	 */
	public List<AssocPreReqGrupo> getAssocPreReqGrupo() throws DataSetException {
		String lst = "";
		
		for (TablePreRequisitos tbPreReq : listaPreRequisitosGrupo) 
		{
			lst += tbPreReq.getCodePreReq() + ",";
		}
		// Drops the trailing comma, so codes 3 and 7 give "3,7"; with no pre-requisites the string
		// stays empty and is passed to the IN filter as is.
		if (StringUtils.isNotEmpty(lst)) {
			lst = lst.substring(0, lst.length() - 1);
		}
		
		Query<AssocPreReqGrupo> query = this.alratro.getCSS().getAssocPreReqGrupoDataSet().query();
		query.addFilter(new Filter(AssocPreReqGrupo.FK().tablePreRequisitos().CODEPREREQ(), FilterType.IN, lst));
		query.addFilter(new Filter(AssocPreReqGrupo.FK().id().CODEGRUPO(), FilterType.EQUALS, codeGrupo.toString()));
		return query.asList();
	}
	
	
	@OnAJAX("candidatos")
	public IJSONResponse getCandidatos() throws DataSetException, NumberFormatException, SQLException, HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		// The grid reads from the session-cached dataset, so the PUT branch below edits the same
		// beans the grid shows.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(this.getCandidatosPreRequisitos());
		if (StringUtils.isNotBlank(this.filtroNome)) {
			// A numeric search text is matched against the candidate code, any other text against
			// the name column, which also holds the code in brackets.
			if (StringUtils.isNumeric(this.filtroNome)) {
				response.addFilter(new Filter("CD_CANDIDATO", FilterType.LIKE, this.filtroNome));
			}
			else {
				response.addFilter(new Filter("NM_COMPLETO",FilterType.LIKE, this.filtroNome));
			}
		}
		response.addCalculatedField("notaGrupoCalc", new NVL("NOTA_GRUPO","-"));
		// The second argument is true only when a candidate regime filter is set and that regime
		// has PermiteSeriaMan equal to "S"; with no regime it is false.
		response.addCalculatedField("avaliacaoSeriacaoGroupCalc", 
				new AvaliacaoSeriacaoGroupCalc(messages, 
						getRegimeCandidatura() == null ? false : getRegimeCandidatura().getPermiteSeriaMan().equals("S")));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "NM_COMPLETO"));
		if (RESTAction.PUT.equals(this.context.getRequest().getRestAction())) {
			// The row id has the form CD_LECTIVO-CD_CANDIDATO-ID_PRE_REQ_CAND-TIPO-ID_GRUPO_CAND,
			// so parts[0], parts[1], parts[3] and parts[4] are used below. Because rows are merged
			// per candidate, ID_PRE_REQ_CAND is the one from that candidate's first query row.
			String idAlterar = (String) response.getBeanAttributesFromJSONRequestBody(this.context).get("id");
			String[] parts = idAlterar.split("-");
			Boolean hasChanged = false;
			boolean falhou = false;
			GenericBeanAttributes bean = this.getCandidatosPreRequisitos().get(idAlterar);
			
			// Records whether a transaction was already active, so the stored procedure call below
			// opens and commits its own transaction only when none was active.
			boolean wasInTransaction = alratro.getSession().getTransaction() != null
				    && alratro.getSession().getTransaction().isActive();
			
			// Only keys that start with the score or status prefix are handled; any other
			// attribute in the request body is ignored.
			for(String updatedAttribute : response.getBeanAttributesFromJSONRequestBody(this.context).keySet()) {
				if (updatedAttribute.startsWith(PRE_REQUISITO_NOTA_FIELD_PREFIX)) {
					String codePreReq = updatedAttribute.split(PRE_REQUISITO_NOTA_FIELD_PREFIX)[1];
					String novaNota = (String) response.getBeanAttributesFromJSONRequestBody(this.context).get(updatedAttribute);
					// An empty score is skipped and leaves the stored score unchanged.
					if (StringUtils.isNotEmpty(novaNota)) {
						try {
							BigDecimal nota = new BigDecimal(novaNota);
							// The minimum is read as a long, so a zero minimum turns off the
							// automatic status below and only the score is saved.
							BigDecimal notaMinima = new BigDecimal(CSSConfiguration.getInstance().getNotaMinimaProvacaoAutoPreRequisitos().longValue());
							ViewPreReqCand preReqCand = this.getPreRequisitoAlterar(parts, codePreReq);
							preReqCand.setNota(nota);
							if (notaMinima.compareTo(BigDecimal.ZERO) != 0) {
								// A pre-requisite whose status code is "4" keeps its status when
								// the score changes.
								if (!preReqCand.getTableStatusPr().getCodeStatusPr().toString().equals("4")) {
									// A score equal to or above the minimum sets the apto status,
									// otherwise not apto. With minimum 10, a score of 10 compares
									// to 0 and is apto, while 9.5 makes compareTo return 1 and is
									// not apto.
									if (notaMinima.compareTo(nota) <= 0) {
										preReqCand.setTableStatusPr(getEstadoAptoPreRequisito(alratro));
									}
									else{
										preReqCand.setTableStatusPr(getEstadoNaoAptoPreRequisito(alratro));
									}
								}								
							}
							this.alratro.getCSS().getViewPreReqCandDataSet().update(preReqCand);	
							// Mirrors the resulting status and the new score into the cached row
							// so the grid stays consistent with what was stored.
							bean.setAttribute(PRE_REQUISITO_ESTADO_FIELD_PREFIX+codePreReq, preReqCand.getTableStatusPr().getCodeStatusPr());
							bean.setAttribute(updatedAttribute, novaNota);
							hasChanged = true;
						}
						catch(Exception e) {
							// A failure marks the whole response as unsuccessful, but the loop
							// goes on, and changes to other attributes are still applied.
							falhou = true;
						}
						
					}
				}
				else if (updatedAttribute.startsWith(PRE_REQUISITO_ESTADO_FIELD_PREFIX)) {
					String novoEstado = (String) response.getBeanAttributesFromJSONRequestBody(this.context).get(updatedAttribute);
					// An empty status or status "4" coming from the grid is not written.
					if(StringUtils.isNotEmpty(novoEstado) && !novoEstado.equals("4")){//Diferente de validado manualmente
						String codePreReq = updatedAttribute.split(PRE_REQUISITO_ESTADO_FIELD_PREFIX)[1];
						ViewPreReqCand preReqCand = this.getPreRequisitoAlterar(parts, codePreReq);
						// The new status is looked up by its code in the status dataset and set on
						// the candidate's pre-requisite before it is updated.
						preReqCand.setTableStatusPr((TableStatusPr) this.alratro.getCSS().getTableStatusPrDataSet().get(novoEstado));
						this.alratro.getCSS().getViewPreReqCandDataSet().update(preReqCand);
						bean.setAttribute(updatedAttribute, novoEstado);
						hasChanged = true;
					}
				}
			}
			// The group is recomputed only when at least one score or status was written.
			if (hasChanged) {
				if (!wasInTransaction) {
					alratro.getSession().beginTransaction();
				}
				// Arguments come from the row id: lectivo, candidate code as a Long, and TIPO.
				CSSStoredProcedures.atualizaGrupoPreRequisitos(alratro.getSession(), parts[0], new Long(parts[1]), parts[3]);
				if (!wasInTransaction) {
					alratro.getSession().getTransaction().commit();
				}
				// Reloads the candidate's group row by ID_GRUPO_CAND, joined to its status, to
				// show the recomputed group score and status description.
				Query<GruposCand> query = this.alratro.getCSS().getGruposCandDataSet().query()
						.addFilter(new Filter("idGrupoCand", FilterType.EQUALS, parts[4]));
				query.addJoin(GruposCand.FK().tableStatusGruposPr(), JoinType.NORMAL);
				
				GruposCand grupo = query.singleValue();
				bean.setAttribute("nota_grupo", grupo.getNota());
				bean.setAttribute("estado_grupo", grupo.getTableStatusGruposPr().getDescStatusGrupoPr());
			}
			// Makes the next call rebuild the list from the database, so the row returned in the
			// action response reflects the stored state.
			this.refreshData = true;
			response.setActionResponse(new RESTfullResponse(!falhou, this.getCandidatosPreRequisitos().get(idAlterar)));
		}
		
		return response;
	}

	/**
	 * Returns the cached dataset unless it is missing or refreshData is TRUE. In that case it runs
	 * one query that returns one row per candidate and pre-requisite, folds those rows into one
	 * bean per candidate, and caches the result.
	 */
	public ListDataSet<GenericBeanAttributes> getCandidatosPreRequisitos() throws DataSetException, HibernateException,
			IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		@SuppressWarnings("unchecked")
		ListDataSet<GenericBeanAttributes> candidatos = (ListDataSet<GenericBeanAttributes>) this.context.getSession().getAttribute(PRE_REQUISITOS_CANDIDATOS);
		
		if ((candidatos == null) || Boolean.TRUE.equals(this.refreshData)) {
			
			List<GenericBeanAttributes> listCandidatos = new ArrayList<GenericBeanAttributes>();
			//First select all candidatos
			StringBuffer sql = new StringBuffer();
			sql.append(
					  "SELECT C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ||'-'|| PR.ID_PRE_REQ_CAND ||'-'|| C.TIPO  ||'-'|| GC.ID_GRUPO_CAND ID,\n"
					+ "       C.CD_LECTIVO ||'-'|| C.CD_CANDIDATO ID_CANDIDATO,\n"
					+ "       C.CD_LECTIVO, C.CD_CANDIDATO,\n"
					+ "       C.NM_COMPLETO ||' ('|| C.CD_CANDIDATO ||')' NM_COMPLETO,\n"
					+ "       C.OBSERVACOES, C.OBS_PUBLICA, C.DISP_OBS_PUB,\n"
					+ "       PR.TEMA CD_TEMA, TB.TEMA MOSTRA_TEMA, TEMA.DS_TEMA,\n"
					+ "       C.CD_SITUACAO, MANU_CSS.DEVOLVE_DS_SITUACAO(C.CD_SITUACAO) DS_SITUACAO,\n"
					+ "       C.CD_COND_ACESSO CD_FASE, MANU_CSS.DEVOLVE_DS_ACESSO(C.CD_COND_ACESSO) DS_FASE,\n"
					+ "       S.EDITAVEL,\n"
					+ "       PR.CD_PRE_REQ, TB.DS_PRE_REQ, PR.ESTADO, EPR.DS_STATUS_PR, PR.NOTA,\n"
					+ "       C.CD_REG_CAND, C.ORDEM_SERIACAO,\n"
					+ "       GC.CD_GRUPO CODE_GRUPO, GC.NOTA NOTA_GRUPO, SGR.DS_STATUS_GRUPO_PR ESTADO_GRUPO\n");
			
			// The PRIORIDADE table and its columns are added only when filtering by course or when
			// the user is a docente, the two cases whose conditions below refer to alias P.
			if (this.filtroCurso != null || this.getIsUserDocente()) {
				sql.append("       , P.CD_CURSO, P.CD_INSTITUIC\n");
			}
			
			sql.append(
					  "FROM   VWCANDIDATOS C, TBSITUACAO S,\n"
					+ "       VWPRE_REQ_CAND PR, TBPRE_REQUISITOS TB, TBSTATUS_PR EPR,\n"
					+ "       GRUPOS_CAND GC, TBSTATUS_GRUPOS_PR SGR, TBTEMAS TEMA\n");
					
			if (this.filtroCurso != null || this.getIsUserDocente()) {
				sql.append("       , PRIORIDADE P\n");
			}
			
			// Aspas simples duplicadas para o valor não sair do literal SQL
			sql.append(
					  "WHERE  C.CD_SITUACAO   = S.CD_SITUACAO\n"
					+ "AND    C.CD_LECTIVO    = '" + String.valueOf(this.filtroAnoLectivo).replace("'", "''") + "'\n");

			// Se for docente apenas podemos aceder a candidatos em situações públicas
			if (this.getIsUserDocente()) {
				// A docente sees only candidates whose situation has PUBLICO 'S', while other
				// users also see 'F'.
				sql.append("AND    S.PUBLICO      = 'S'\n");
			}
			else {
				sql.append("AND    S.PUBLICO IN ('F', 'S')\n");
			}
			
			// Limits the rows to the current group, to pre-requisites that allow a score and that
			// are associated with that group. The theme join is an Oracle outer join, so a
			// pre-requisite without a theme still returns a row.
			sql.append(
					  "AND    PR.CD_LECTIVO   = C.CD_LECTIVO\n"
					+ "AND    PR.CD_CANDIDATO = C.CD_CANDIDATO\n"
					+ "AND    PR.CD_PRE_REQ   = TB.CD_PRE_REQ\n"
					+ "AND    TB.PERMITE_NOTA = 'S'\n"
					+ "AND    PR.ESTADO       = EPR.CD_STATUS_PR\n"
					+ "AND    GC.CD_LECTIVO   = C.CD_LECTIVO\n"
					+ "AND    GC.CD_CANDIDATO = C.CD_CANDIDATO\n"
					+ "AND    GC.CD_GRUPO     = " + codeGrupo + "\n"
					+ "AND    GC.ESTADO       = SGR.CD_STATUS_GRUPO_PR\n"
					+ "AND    PR.TEMA         = TEMA.CD_TEMA(+)\n"
					
					+ "AND    PR.CD_PRE_REQ IN (SELECT CD_PRE_REQ\n"
					+ "                         FROM   ASSOC_PRE_REQ_GRUPO\n"
					+ "                         WHERE  CD_GRUPO = " + codeGrupo + ")\n");
					
			// The candidate regime filter is applied only together with a course filter.
			if (this.filtroCurso != null) {
				
				if (this.filtroRegCandidatura != null) {
					sql.append(
							  "AND    C.CD_REG_CAND   = " + this.filtroRegCandidatura + "\n");
				}
				
				sql.append(
						  "AND    C.CD_LECTIVO    = P.CD_LECTIVO\n"
						+ "AND    C.CD_CANDIDATO  = P.CD_CANDIDATO\n"
						+ "AND    P.CD_CURSO      = " + this.filtroCurso + "\n");
				
				// A null or -1 institution value leaves the institution filter out.
				if (this.filtroInstituicao != null && this.filtroInstituicao != -1L) {
					sql.append(
							  "AND    P.CD_INSTITUIC  = " + this.filtroInstituicao + "\n");
				}
			}
					
			// Se for docente apenas podemos aceder a candidatos aos seu cursos
			if (this.getIsUserDocente()) {
				// Limits a docente to courses where their employee code is an active jury member,
				// within the jury's own dates or, when it has none, within the configured jury
				// dates.
				sql.append(
						  "AND    C.CD_LECTIVO    = P.CD_LECTIVO\n"
						+ "AND    C.CD_CANDIDATO  = P.CD_CANDIDATO\n"
						+ "AND   (P.CD_CURSO, P.CD_INSTITUIC) IN\n"
						+ "      (SELECT JC.CD_CURSO, JC.CD_INSTITUICAO\n"
						+ "       FROM   JURIS_CURSOS JC, CONFIG_CSS CFG\n"
						+ "       WHERE  JC.CD_LECTIVO  = C.CD_LECTIVO\n"
						+ "       AND    JC.CD_REG_CAND = C.CD_REG_CAND\n"
						+ "       AND    JC.CD_JURI     = " + this.docente.getDocente().getCodeFuncionario().toString() + "\n"
						+ "       AND    JC.ACTIVO      = 'S'\n"
						+ "       AND   ((JC.DT_INICIO IS NOT NULL AND\n"
						+ "               TRUNC(SYSDATE) BETWEEN JC.DT_INICIO AND JC.DT_FIM) OR\n"
						+ "              (JC.DT_INICIO IS     NULL AND\n"
						+ "               TRUNC(SYSDATE) BETWEEN CFG.DT_INI_JURI AND CFG.DT_FIN_JURI)))\n");
			}
			
			SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
			Query<GenericBeanAttributes> query = ds.query();
			// Sorting by ID_CANDIDATO puts all rows of one candidate next to each other, which the
			// merge loop below relies on.
			query.sortBy("ID_CANDIDATO", SortMode.ASCENDING);
			listCandidatos = new ArrayList<GenericBeanAttributes>();
			String lastCandidatoID = null;
			GenericBeanAttributes lastCandidato = null;
			
			for (GenericBeanAttributes currentCandidato : query.asList()) 
			{
				String currentCandidatoID = currentCandidato.getAttributeAsString("ID_CANDIDATO");
				// A new ID_CANDIDATO closes the previous candidate bean and makes the current row
				// the new one. For candidate X-15 with pre-requisites 3 and 7, two rows yield one
				// bean holding prerequisito_nota3 and prerequisito_nota7, among others.
				if(!currentCandidatoID.equals(lastCandidatoID) || lastCandidato == null) {
					if (lastCandidato != null) {
						listCandidatos.add(lastCandidato);
					}
					lastCandidato = currentCandidato;
					lastCandidatoID = currentCandidatoID;
				}
				// Copies this row's score, status and theme into prefixed attributes on the
				// candidate's bean, keyed by the row's pre-requisite code.
				lastCandidato.setAttributeFromString(
						PRE_REQUISITO_NOTA_FIELD_PREFIX + currentCandidato.getAttributeAsString("CD_PRE_REQ"),
						currentCandidato.getAttributeAsString("NOTA"));
				lastCandidato.setAttributeFromString(
						PRE_REQUISITO_ESTADO_FIELD_PREFIX + currentCandidato.getAttributeAsString("CD_PRE_REQ"),
						currentCandidato.getAttributeAsString("ESTADO"));
				lastCandidato.setAttributeFromString(
						PRE_REQUISITO_CD_TEMA_FIELD_PREFIX + currentCandidato.getAttributeAsString("CD_PRE_REQ"),
						currentCandidato.getAttributeAsString("CD_TEMA"));
				lastCandidato.setAttributeFromString(
						PRE_REQUISITO_DS_TEMA_FIELD_PREFIX + currentCandidato.getAttributeAsString("CD_PRE_REQ"),
						currentCandidato.getAttributeAsString("ds_tema"));
			}
			// Adds the last candidate, which the loop never closes. With no rows the list stays
			// empty.
			if (lastCandidato != null) {
				listCandidatos.add(lastCandidato);
			}
			
			// Declares the dynamic per-pre-requisite columns in the dataset's field definitions so
			// the ListDataSet can type them. Score, status and theme code are declared as
			// BigDecimal, and theme description as String.
			CaseInsensitiveHashMap<AttributeDefinition> defenicaoCampos = ds.getAttributesDefinition();
			
			for(TablePreRequisitos preRequisitoGrupo: getPreRequisitosGrupo())
			{	
				defenicaoCampos.put(
						PRE_REQUISITO_NOTA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
						new AttributeDefinition<BigDecimal>(
								PRE_REQUISITO_NOTA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
								BigDecimal.class)
							.setDescription(PRE_REQUISITO_NOTA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq()));
				defenicaoCampos.put(
						PRE_REQUISITO_ESTADO_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
						new AttributeDefinition<BigDecimal>(
								PRE_REQUISITO_ESTADO_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
								BigDecimal.class)
							.setDescription(PRE_REQUISITO_ESTADO_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq()));
				defenicaoCampos.put(
						PRE_REQUISITO_CD_TEMA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
						new AttributeDefinition<BigDecimal>(
								PRE_REQUISITO_CD_TEMA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
								BigDecimal.class)
							.setDescription(PRE_REQUISITO_CD_TEMA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq()));
				defenicaoCampos.put(
						PRE_REQUISITO_DS_TEMA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
						new AttributeDefinition<String>(
								PRE_REQUISITO_DS_TEMA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq(), 
								String.class)
							.setDescription(PRE_REQUISITO_DS_TEMA_FIELD_PREFIX + preRequisitoGrupo.getCodePreReq()));
			}
			
			// The dataset is keyed by the composite ID column, which is why get(idAlterar) in the
			// PUT branch finds a row by its grid id.
			candidatos = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, 
					"ID", listCandidatos, defenicaoCampos);
			this.context.getSession().addAttribute(PRE_REQUISITOS_CANDIDATOS, candidatos);
		}
		
		return candidatos;
	}
	
	public Long getCandidatosTotal() throws DataSetException, HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {
		// Counts candidate beans, not query rows, and may trigger a rebuild when refreshData is
		// TRUE.
		return this.getCandidatosPreRequisitos().size();
	}
	
	public Boolean getMostraColunasGrupoPreRequisito() throws ConfigurationException {
		return CSSConfiguration.getInstance().getMostraColunasGrupoPreRequisito();
	}
	
	/**
	 * Finds the candidate's pre-requisite record by lectivo (parts[0]), candidate code (parts[1])
	 * and pre-requisite code.
	 */
	private ViewPreReqCand getPreRequisitoAlterar(String[] parts, String codePreReq) throws DataSetException {
		ViewPreReqCand preReqCand = (ViewPreReqCand) this.alratro.getCSS().getViewPreReqCandDataSet().query()
				.addFilter(new Filter("codeCandidato", FilterType.EQUALS, parts[1]))
				.addFilter(new Filter("codeLectivo", FilterType.EQUALS, parts[0]))
				.addFilter(new Filter("codePreReq", FilterType.EQUALS, codePreReq))
				.singleValue();
		return preReqCand;
	}
	
	/**
	 * Loads the regime once when a regime filter is set. Without the filter it returns null, and
	 * getCandidatos then treats manual seriation as off.
	 */
	protected TableRegCand getRegimeCandidatura() throws DataSetException {
		if (this.regCand == null && this.filtroRegCandidatura != null) {
			regCand = (TableRegCand) alratro.getCSS().getTableRegCandDataSet().query().equals("codeRegCand", this.filtroRegCandidatura.toString()).singleValue();
		}
		
		return regCand;
	}	
}
