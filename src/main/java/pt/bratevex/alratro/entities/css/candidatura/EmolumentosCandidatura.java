/*
 * Serves the data for a candidatura workflow stage that lists items of type E. The AJAX handler
 * getEmolumentos branches on isCandidaturaPessoal. For a personal candidatura it returns a grid
 * over the candidate's own current-account items, with values computed by MANU_CXA database
 * functions. Otherwise it collects the current accounts of every candidate in the candidatura and
 * of any students linked to them. It then runs a custom Oracle query that totals amounts and debt
 * per product, currency and origin type. The two getters supply the view with a link to the
 * item-selection stage and a flag for showing the payments button.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.type.StandardBasicTypes;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.workflow.WorkflowAPIInstance;
import pt.bratevex.dif.workflow.WorkflowExecutionContext;
import pt.bratevex.dif.workflow.exceptions.WorkflowException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard.StepSeleccionarItemsConta;
import pt.bratevex.alratro.entities.model.ValorMonetario;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.css.CandAlunos;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.Itemscc;
import pt.bratevex.alratro.model.data.cxa.ItemsccId;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.alratro.workflows.Candidatura.profiles.DonoCandidaturaProfile;
import pt.bratevex.alratro.workflows.Candidatura.profiles.EntidadeProfile;
import pt.bratevex.alratro.workflows.Candidatura.rules.CandidaturaWorkflowRules;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Registers the stage under the workflowcandidaturaservice service and renders it through the
 * EmolumentosCandidatura.jsp view.
 */
@StageDefinition(id = "EmolumentosCandidatura", name = "Emolumentos da Candidatura", service = "workflowcandidaturaservice")
@View(target = "cssnet/EmolumentosCandidatura.jsp")
public class EmolumentosCandidatura extends AbstractCandidaturaWorkflowStage {

	@InjectMessages
	protected Map<String, String>	                    messages;
	@InjectParameterErrors
    protected ParameterErrors                   	    parameterErrors;
    
	
	/**
	 * Left empty, so a normal request only renders the view; the grid data arrives later through
	 * the "emolumentos" AJAX call.
	 */
	@Execute
	public void execute() throws Exception {
		
	}
	
	/**
	 * Returns a grid response for either branch. It returns null when there is no candidatura, no
	 * entity, no candidate list or no account number to query.
	 */
	@OnAJAX("emolumentos")
    public IJSONResponse getEmolumentos() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, ALRATROException, ConfigurationException, WorkflowException, CryptoException, ParameterException {
		Candidatos candidato;
		
		// Assigned only inside the branches that build a response; both branches default it to -1L
		// before looking up the account.
		Long numberContaCorrente;
		Contascorrentes contaCorrente;
		CandidaturaWorkflowRules rules = CandidaturaWorkflowRules.getInstance();
		
		// Chooses between a grid over the candidate's own account and a grouped summary over
		// several accounts.
		boolean isCandidaturaPessoal = isCandidaturaPessoal();
		JSONResponseDataSetGrid<Itemscc> responseItensCC;
		if(isCandidaturaPessoal) {
			responseItensCC = new JSONResponseDataSetGrid<Itemscc>(Itemscc.getDataSetInstance());
			candidato = rules.getCandidatoFromCandidatura(getCandidatura(), null);
			// Looks up the candidate's account by lectivo year and candidate code and casts the
			// rule result to Contascorrentes.
			contaCorrente = (Contascorrentes) CXARules.getInstance(null).getContaCorrenteCandidato(candidato.getId().getCodeLectivo(),candidato.getId().getCodeCandidato()).getResult();
			// Falls back to -1L so the account filter below always receives a value, even when no
			// account or account number is found.
			numberContaCorrente = -1L;
			if(contaCorrente != null && contaCorrente.getNumberConta() != null)
				numberContaCorrente = contaCorrente.getNumberConta();
			
			responseItensCC.addFields(Itemscc.Fields.values());
			// Brings in the account number through a normal join, because both the filter and the
			// SQL expressions below refer to this path.
			responseItensCC.addField(Itemscc.FK().contascorrentes().NUMBERCONTA(), JoinType.NORMAL);
			// Adds the composite id fields so that each row carries its item number within the
			// account.
			responseItensCC.addFields(Itemscc.FK().id(), ItemsccId.Fields.values());
			responseItensCC.addField("descItem");
			responseItensCC.addField(Itemscc.FK().tableMoedas().CODEMOEDA());
			responseItensCC.addField(Itemscc.FK().tableIvas().CODEIVA());
			responseItensCC.addField(Itemscc.FK().ifinanceira().IDIFINANCEIRA());
			responseItensCC.addField(Itemscc.FK().ifinanceira().ABREVIATURA());
			responseItensCC.addField(Itemscc.FK().tableLectivoByCdLectAlu().CODELECTIVO());
			
			// Braces in the expression are placeholders; the String array pairs each placeholder
			// name with the attribute path that fills it.
			responseItensCC.addSQLExpressionField("itemEmDivida"
	    			,"MANU_CXA.ITEM_DIVIDA({numberConta}, {itemConta})"
	    			,StandardBasicTypes.STRING
	    			,new String[] {
	    					"numberConta", Itemscc.FK().contascorrentes().NUMBERCONTA(),
	    					"itemConta", Itemscc.FK().id().ITEMCONTA()
	    			}
	    	);
	    	
		    // Fills the placeholder from the item's own itemFacturado attribute, not from a joined
		    // path.
		    responseItensCC.addSQLExpressionField("estadoFaturado"
		    			,"MANU_CXA.DEVOLVE_DS_ITEM_FACTURADO({itemFaturado})"
		    			,StandardBasicTypes.STRING
		    			,new String[] {
		    					"itemFaturado", "itemFacturado"
		    			}
		    	);
	
		    responseItensCC.addSQLExpressionField("descTipoItem"
		    			,"MANU_CXA.TIPO_ITEMCC({tipoItem})"
		    			,StandardBasicTypes.STRING
		    			,new String[] {
		    					"tipoItem", "codeTipoItem"
		    			}
		    	);
	
		    // Converts vlTotal from the item's currency to the reference currency at the item's
		    // dateAutomatica.
		    responseItensCC.addSQLExpressionField("valorReferencia"
	    			,"MANU_CXA.CONVERTE_MOEDA_REF({valor}, {moeda}, {data})"
	    			,StandardBasicTypes.BIG_DECIMAL
	    			,new String[] {
	    					"valor", "vlTotal",
	    					"moeda", Itemscc.FK().tableMoedas().CODEMOEDA(),
	    					"data", "dateAutomatica"
	    			}
	    	);
		    
		    // Formats the valorReferencia expression field defined just above as a monetary value.
		    responseItensCC.addCalculatedField("descValor",
		    		new ValorMonetario("valorReferencia"));
		    
			// Subtracts the amount already paid from the converted total, both in the reference
			// currency. For example, a converted total of 100 with 30 paid gives 70.
			responseItensCC.addSQLExpressionField("valorPorLiquidar"
		    			,"MANU_CXA.CONVERTE_MOEDA_REF({valor}, {moeda}, {data}) - " +
		    			 "MANU_CXA.VALOR_PAGO_REF({numberConta}, {itemConta})"
		    			,StandardBasicTypes.BIG_DECIMAL
		    			,new String[] {
		    					"valor", "vlTotal",
		    					"moeda", Itemscc.FK().tableMoedas().CODEMOEDA(),
		    					"data", "dateAutomatica",
		    					"numberConta", Itemscc.FK().contascorrentes().NUMBERCONTA(),
		    					"itemConta", Itemscc.FK().id().ITEMCONTA()
		    			}
		    	);
			    
	    	// Formats the outstanding amount computed by the valorPorLiquidar expression.
	    	responseItensCC.addCalculatedField("descValorPorLiquidar",
		    		new ValorMonetario("valorPorLiquidar"));
		    
	
			// Turns on all four REST action flags; the entity branch below enables only the first.
			responseItensCC.setHandleRESTActions(true, true, true, true);
			
			// filtrar os items da conta corrente pelo tipo E - Emolumentos
			responseItensCC.addFilter( new Filter(Itemscc.FK().contascorrentes().NUMBERCONTA(), FilterType.EQUALS, numberContaCorrente.toString()));
			// Keeps only items whose type code is E, matching the cd_tipo_item = 'E' condition of
			// the entity query.
			responseItensCC.addFilter( new Filter("codeTipoItem", FilterType.EQUALS, "E"));			
			// Sorts by numberItem descending by default, so higher item numbers come first.
			responseItensCC.addDefaultSort(new Sort(SortMode.DESCENDING, "numberItem"));		
			
			return (responseItensCC);
		}
		else{

			// In the entity branch the candidatura, its entity and its candidates must all be
			// non-null, or the method ends by returning null.
			Candidatura candidatura = getCandidatura();
			if(candidatura != null){
				
				TableEntidades entidade = candidatura.getTableEntidades();
				if(entidade!=null){
					// Loads the candidatura's candidates with a normal join to candidatura and a
					// left outer join to individuo, so candidates without an individuo are still
					// kept.
					List<Candidatos> candidatos = Candidatos.getDataSetInstance().query()
							   .equals(Candidatos.FK().candidatura().ID(), candidatura.getId().toString())
							   .addJoin(Candidatos.FK().candidatura(),JoinType.NORMAL)
							   .addJoin(Candidatos.FK().individuo(),JoinType.LEFT_OUTER_JOIN)
							   .asList();
					
					// The candidate codes in this list drive both account queries below through
					// comma-separated IN lists.
					if(candidatos!=null){
						
						// recuperar as contas corrente associadas aos candidatos da candidatura
						List<Contascorrentes> contasCorrentes = Contascorrentes.getDataSetInstance().query()
								.equals(Contascorrentes.FK().candidatos().id().CODELECTIVO(), candidatura.getTableLectivoId())
								.in(Contascorrentes.FK().candidatos().id().CODECANDIDATO(), CollectionUtils.listToCommaSeparatedString(candidatos, Candidatos.FK().id().CODECANDIDATO()))
								.asList();
						
						//obter o aluno associado ao candidato, caso tenha algum
						List<CandAlunos> candAlunos = CandAlunos.getDataSetInstance()
								  .query()
								  .in(CandAlunos.FK().candidatos().id().path(), CollectionUtils.listToCommaSeparatedString(candidatos, Candidatos.FK().id().path()))
								  .addJoin(CandAlunos.FK().candidatos(),JoinType.NORMAL)
								  .asList();
						
						// Starts as an empty list so that the isEmpty check below still works when
						// candAlunos is null.
						List<Contascorrentes> contascorrentesAlunoCand = new ArrayList<Contascorrentes>();
						if (candAlunos != null) {
							//recuperar as contas corrente dos alunos
							contascorrentesAlunoCand = Contascorrentes.getDataSetInstance().query()
									.in(Contascorrentes.FK().alunos().id().CODECURSO(),CollectionUtils.listToCommaSeparatedString(candAlunos,CandAlunos.FK().id().CODECURSO()))
									.in(Contascorrentes.FK().alunos().id().CODEALUNO(),CollectionUtils.listToCommaSeparatedString(candAlunos,CandAlunos.FK().id().CODEALUNO()))
									.asList();
						}
						
						// Joins the candidates' account numbers into text such as "101,102".
						String contasCorrentesCandidatos = CollectionUtils.listToCommaSeparatedString(contasCorrentes, "numberConta");					
						// no caso do aluno associado ao candidato ter também conta corrente
						String contasCorrentesAlunos = "";
						// Student accounts are added only when at least one was found, so the
						// combined list never gets an empty element.
						if (!contascorrentesAlunoCand.isEmpty()) {
							contasCorrentesAlunos = CollectionUtils.listToCommaSeparatedString(contascorrentesAlunoCand, "numberConta");
						}
						
						String contasCorrentesString = contasCorrentesCandidatos;
						if (StringUtils.isNotBlank(contasCorrentesAlunos)) {
							// For example, "101,102" plus a student account 205 gives
							// "101,102,205".
							contasCorrentesString += "," + contasCorrentesAlunos;
							
						}
						
						
						// With no account numbers at all the query is skipped, because an empty IN
						// list would be invalid SQL; the method then returns null.
						if(StringUtils.isNotBlank(contasCorrentesString)){
							
							// Looks up the entity's own account by entity code, with the same -1L
							// fallback as the personal branch.
							contaCorrente = (Contascorrentes) CXARules.getInstance(null).getContaCorrenteEntidade(entidade.getCodeEntidad()).getResult();
							numberContaCorrente = -1L;
							if(contaCorrente!=null && contaCorrente.getNumberConta()!=null)
								numberContaCorrente = contaCorrente.getNumberConta();
												
							// query de SQL custom
							StringBuffer sql = new StringBuffer();
							
							sql.append("select cd_produto, item,\n");
							// Builds the row key from product, currency and origin type. For
							// example, product P1, currency EUR and origin 2 give "P1#EUR#2".
							sql.append("       cd_produto || '#' || cd_moeda || '#' || TIPO_ID_ORIGEM id_linha,\n");
						    sql.append("       divida valorEmDivida,\n");
						    sql.append("       valortotal,\n");
						    sql.append("       cd_moeda,\n");
						    sql.append("       case\n");
						    // Flags the group as 'S' only when the debt is positive; a debt of
						    // zero or less gives 'N'.
						    sql.append("         when divida > 0 then 'S'\n");
						    sql.append("         else                 'N'\n");
						    sql.append("       end emDivida\n");
						    // The inner query aggregates per product, item type, currency and
						    // origin type, so the outer query works on one row per group.
						    sql.append("from  (select i.cd_produto, i.cd_tipo_item,\n");
						    sql.append("              manu_cxa.tipo_itemcc(i.cd_tipo_item) item,\n");
						    // The debt is the sum, over the group, of each converted total minus
						    // the amount paid for that item.
						    sql.append("              sum(manu_cxa.converte_moeda_ref(i.vl_total, i.cd_moeda,\n");
						    sql.append("                                              i.dt_automatica) -\n");
						    sql.append("                  manu_cxa.valor_pago_ref(i.nr_conta, i.item_conta)) divida,\n");
						    sql.append("              sum(manu_cxa.converte_moeda_ref(i.vl_total, i.cd_moeda,\n");
						    sql.append("                                              i.dt_automatica)) valorTotal,\n");
						    sql.append("              i.cd_moeda,i.TIPO_ID_ORIGEM\n");
							sql.append("       from   itemscc i\n");
							sql.append("       join contascorrentes cc\n");
							// Items are matched through their shared account number,
							// nr_conta_partilha, and not through their own account number.
							sql.append("         on cc.nr_conta = i.nr_conta_partilha\n");
							// The account numbers are placed straight into the SQL text; they come
							// from the numberConta values gathered above.
							sql.append("        and cc.nr_conta in (" + contasCorrentesString + ")\n");
							// Restricts the query to type E items from origin types 1, 2 and 6.
							sql.append("       where i.cd_tipo_item = 'E'\n");
							sql.append("       and i.TIPO_ID_ORIGEM in (1,2,6)\n");
							sql.append("       group by i.cd_produto, i.cd_tipo_item, i.cd_moeda,i.TIPO_ID_ORIGEM)\n");							
							
							// Runs the query text on an ALRATRO session with the Oracle dialect.
							SQLDataSet dsBD = new SQLDataSet(ALRATROFactory.getSession(null), sql.toString(), SQLDialect.ORACLE);
							// Rows are keyed by product, currency and origin type in the list data set.
							ListDataSet<GenericBeanAttributes> dsList = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "id_linha", dsBD.query().asList(),dsBD.getAttributesDefinition());					
							// Exposes only these six columns to the grid, before the calculated
							// monetary fields are added.
							JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(dsList, new String[] {"cd_produto","item","valorTotal","valorEmDivida","cd_moeda","emDivida"});
							
							// Keeps the formatted display fields out of exports, so exports carry
							// the raw numeric columns.
							response.getFieldsToExcludeFromExport().add("vlTotalMonetario");
							response.getFieldsToExcludeFromExport().add("vlEmDividaMonetario");
							
							// Formats each amount using the currency read from the row's cd_moeda
							// column.
							response.addCalculatedField("vlTotalMonetario",new ValorMonetario("valorTotal","cd_moeda"));
							response.addCalculatedField("vlEmDividaMonetario",new ValorMonetario("valorEmDivida","cd_moeda"));
							// Enables only the first REST action flag; the personal branch enables
							// all four.
							response.setHandleRESTActions(true, false, false, false);
							
							return(response);
						}
						
					}
				}
			}
			
		}
		
		// Reached when the entity branch is missing data or has no account numbers.
		return null;		
	}
	
	/**
	 * Getter do link para o carrinho de compras
	 * @return o link para o carrinho de compras
	 * @throws DataSetException 
	 * @throws ConfigurationException 
	 * @throws WorkflowException 
	 * @throws CryptoException 
	 */
	public String getLinkCarrinhoCompras() throws DataSetException, ConfigurationException, WorkflowException, CryptoException{
		
		// Without a candidatura the link carries no parameters.
		String params = "";
		Candidatura candidatura = getCandidatura();
		if(candidatura!=null){
			params="candidaturaID=" + candidatura.getId();
		}
		
		// Builds the link to StepSeleccionarItemsConta, identified by its simple class name, with
		// the candidatura id as a parameter.
		return TagLibUtils.getStageLinkWithParameters(StepSeleccionarItemsConta.class.getSimpleName(), params);
	}

	/**
	 * Getter para mostrar o botão de pagamentos
	 * @return se o botão de pagamentos deve ser mostrado
	 * @throws ConfigurationException
	 * @throws DataSetException
	 * @throws WorkflowException
	 * @throws CryptoException
	 * @throws MissingContextException
	 * @throws RuleGroupException
	 */
	public boolean getShowPaymentsButton() throws ConfigurationException, DataSetException, WorkflowException, CryptoException, MissingContextException, RuleGroupException {
		
		WorkflowAPIInstance workflowInstance = this.getWorkflowAPIInstance();
		// Wraps the current stage context so that the profile checks can evaluate it.
		WorkflowExecutionContext workflowContext = new WorkflowExecutionContext(this.context);
		boolean result = false;
		
		// Personal candidaturas always get false.
		if (!isCandidaturaPessoal()) {		
			// True when the user matches the entity profile or the candidatura owner profile; the
			// owner profile is checked only if the entity profile fails.
			result = new EntidadeProfile().validateProfile(workflowInstance, workflowContext) || new DonoCandidaturaProfile().validateProfile(workflowInstance, workflowContext);
		}
			
		return result;			
	}
}
