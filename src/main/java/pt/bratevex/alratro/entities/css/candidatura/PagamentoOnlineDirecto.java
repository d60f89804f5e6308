/*
 * Handles a direct online payment of a candidate's outstanding current-account items through the
 * e-commerce implementation registered as ECOMMERCE_TRUMAXX. execute picks one branch from the
 * request flags. paymentError and paymentOK handle the return from the payment page, and
 * createRequest builds the payment and publishes the values the view needs. The payment's business
 * id is kept in session between the request call and the return call. getNumberContaCorrente
 * caches the candidate's account number in session, and both execute and the itensDivida grid use
 * it.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.trumaxx.TrumaxXConfigurations;
import pt.bratevex.dif.ecommerce.trumaxx.TrumaxXPaymentResponse;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Sufix;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.ViewItemsDetail;
import pt.bratevex.alratro.model.rules.cxa.PagamentosOnlineRules;
import pt.bratevex.alratro.model.rules.cxa.TiposPagamentoOnline;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

@StageDefinition(name = "Pagamento Online Directo", service = "candidaturaservice")
@View(target = "cssnet/pagamentoOnlineDirecto.jsp")
@Deprecated
public class PagamentoOnlineDirecto  {

	/**
	 * Session key for the business id of the created payment. It is written when the request is
	 * built and read back on the paymentOK or paymentError return.
	 */
	private final static String PAYMENT_BUSINESS_ID = "PaymentBusinessID";

	@InjectCandidato
	protected CandidatoUser candidato;

	@Context
	protected IDIFContext context;

	@View(target = "cssnet/pagamentoOnlineIndisponivel.jsp")
	protected ViewObject viewErroPedido;

	@View(target = "cssnet/pagamentoOnlineEnd.jsp")
	protected ViewObject viewPagamentoTerminou;

	@Parameter(defaultValue = "false")
	Boolean createRequest;
	
	@Parameter(defaultValue = "false")
	Boolean paymentError;
	
	@Parameter(defaultValue = "false")
	Boolean paymentOK;
	
	/**
	 * Error text sent back on the OK link. If it is present, an OK return is treated as a failed
	 * payment.
	 */
	@Parameter(id = "error")
	String responseError;
	
	@Parameter(id = "token")
	String responseToken;

	@InjectALRATRO
	ISIGESInstance alratro;

	@InjectMessages
	Map<String, String> stageMessages;

	@Execute
	public ViewObject execute(IDIFContext context) {

		try {
			// Resolved once, before branching, because both return branches and the request branch
			// use it. Only the request branch checks it for null.
			IECommerce<TrumaxXPaymentResponse> eCommerce = (IECommerce<TrumaxXPaymentResponse>) DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, "ECOMMERCE_TRUMAXX");
			// The flags are tested in this order and the first true one wins. If none is set,
			// control falls through to the final return null.
			if (paymentError) {
				context.addResultMessage("warn", stageMessages.get("pagamentoFail"), stageMessages.get("pagamentoFailDesc"));
				String paymentBusinessID = (String) context.getSession().getAttribute(PAYMENT_BUSINESS_ID);
				// A response is built locally with the returned token and a fixed return code.
				// This lets processWebPayment record the outcome the same way it would for a
				// gateway response.
				TrumaxXPaymentResponse trumaxXResponse = new TrumaxXPaymentResponse();
				trumaxXResponse.setToken(responseToken);
				trumaxXResponse.setReturnCode("02");
				eCommerce.processWebPayment(paymentBusinessID, responseToken, trumaxXResponse);
				return viewPagamentoTerminou;
			} else if (paymentOK) {
				if (responseError == null) {
					StringBuffer warningMessage = AbstractDIFTag.getWebUIHTMLGenerator().getMessageBox("warn", stageMessages.get("avisoPagamentoEmEspera"), "small", null);
					context.addResultMessage("info", stageMessages.get("pagamentoOK"), stageMessages.get("pagamentoOKDesc") + "</div><br />" + warningMessage.toString() + "<br /><div>");	
					String paymentBusinessID = (String) context.getSession().getAttribute(PAYMENT_BUSINESS_ID);
					// With no error reported, the returned token is stored against the business id
					// saved in session when the request was built.
					PaymentFlow.getInstance().updateSecurityToken(paymentBusinessID, responseToken);
				} else {
					// responseError comes from the request, so it is escaped before being put into
					// the HTML message.
					String messageDesc = "<br/><br/>" + escapeHtml(responseError);
					// For "Parameter_fields_missing_or_invalid:buyerEmail", fieldID becomes
					// "buyerEmail" and is looked up as a message key. If it has no message, the
					// escaped id is shown instead. With no colon, indexOf gives -1, so
					// substring(0) keeps the whole string.
					if (responseError.startsWith("Parameter_fields_missing_or_invalid")) {
						String fieldID = responseError.substring(responseError.indexOf(":") + 1);
						String message = stageMessages.get(fieldID);
						if (message != null) {
							messageDesc = "<br/><br/>" + message;
						} else {
							messageDesc = "<br/><br/>" + stageMessages.get("camposEmFalta") + ": " + escapeHtml(fieldID);
						}
					}
					context.addResultMessage("warn", stageMessages.get("pagamentoFail"), stageMessages.get("pagamentoFailDesc") + messageDesc + "<br/><br/>" + stageMessages.get("camposEmFaltaContactar"));	
					String paymentBusinessID = (String) context.getSession().getAttribute(PAYMENT_BUSINESS_ID);
					TrumaxXPaymentResponse trumaxXResponse = new TrumaxXPaymentResponse();
					trumaxXResponse.setToken(responseToken);
					trumaxXResponse.setReturnCode("02");
					eCommerce.processWebPayment(paymentBusinessID, responseToken, trumaxXResponse);
				}
				return viewPagamentoTerminou;
			} else if (createRequest) {


				if (eCommerce != null) {

					// The TreeMap keeps item codes sorted. If an item code repeats, the last
					// description wins, but every item's amount is still added to the total.
					Map<String, String> itemsCodes = new TreeMap<String, String>();
					BigDecimal totalAPagar = new BigDecimal(0);
					// Sums the remaining value of each item on the candidate's account. For
					// example, items with 10.50 and 4.25 outstanding give a totalAPagar of 14.75.
					for (ViewItemsDetail itemscc : alratro.getCXA().getViewItemsDetailDataSet().query().equals(ViewItemsDetail.FK().id().NUMBERCONTA(), getNumberContaCorrente().toString()).asList()) {
						itemsCodes.put(itemscc.getId().getItemConta().toString(), itemscc.getDescItem());
						totalAPagar = totalAPagar.add(itemscc.getVlTotalFalta());
					}

					PaymentRequest paymentRequest = (PaymentRequest) PagamentosOnlineRules.getInstance(alratro).newPaymentRequest(		
							candidato.getCandidato().getIndividuo(), 
							totalAPagar, 
							itemsCodes,
							null, null).getResult();

					// Its result supplies the business id, redirect URL and payment value used
					// below. If it fails, the error view is returned.
					RuleResult<EcommercePayments> response = PagamentosOnlineRules.getInstance(alratro).inicializarPagamentoOnline(getNumberContaCorrente(), TiposPagamentoOnline.TRUMAXX, paymentRequest, null);
					if (response.isSuccess()) {

						BigDecimal amountDecimal = new BigDecimal(0);
						// Keeps only the fractional part, scaled to cents. For 14.75: 14.75 - 14 =
						// 0.75, and 0.75 × 100 = 75.00. amountInt below is the truncated whole
						// part, 14.
						amountDecimal = response.getResult().getPaymentValue().subtract(new BigDecimal(response.getResult().getPaymentValue().longValue()));
						amountDecimal = amountDecimal.multiply(new BigDecimal(100));

						// Must be stored before the page leaves for the gateway, because both
						// return branches read it to find the payment.
						context.getSession().addAttribute(PAYMENT_BUSINESS_ID, response.getResult().getBusinessId());
						context.addStageResult("request", paymentRequest);
						context.addStageResult("businessID", response.getResult().getBusinessId());
						context.addStageResult("redirectUrl", response.getResult().getRedirectUrl());

						context.addStageResult("amountInt", response.getResult().getPaymentValue().longValue());
						context.addStageResult("amountDecimal", amountDecimal);
						context.addStageResult("config", ((IConfigurations)DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)).readConfiguration(TrumaxXConfigurations.class));
						// The address is split for two 100-character fields. With a 130-character
						// address, morada1 gets the first 100 characters trimmed and morada2 gets
						// the remaining 30 trimmed. morada2 is only set when the address is longer
						// than 100.
						context.addStageResult("morada1", StringUtils.left(paymentRequest.getBuyerAddress(), 100).trim());
						if (paymentRequest.getBuyerAddress().length() > 100) {
							context.addStageResult("morada2", paymentRequest.getBuyerAddress().substring(100).trim());
						}
						// Both return links point back to this stage with paymentOK or
						// paymentError set. This is what makes the two return branches reachable.
						context.addStageResult("urlOK", TagLibUtils.getStageLinkWithParameters(PagamentoOnlineDirecto.class.getSimpleName(), "paymentOK=true"));
						context.addStageResult("urlFail", TagLibUtils.getStageLinkWithParameters(PagamentoOnlineDirecto.class.getSimpleName(), "paymentError=true"));

						return null;
					} else {
						if (response.getException() != null) {
							response.getException().printStackTrace();
						}
						return viewErroPedido;	
					}

				} else {
					return viewErroPedido;
				}
			}

			return null;

		} catch (Exception e) {
			e.printStackTrace();
			return viewErroPedido;
		}

	}


	/**
	 * Grid of the same items that createRequest totals, filtered by the candidate's account
	 * number. The remaining value is shown with a " Eur" suffix.
	 */
	@OnAJAX("itensDivida")
	public IJSONResponse getItensDivida() throws HibernateException, NetpaUserPreferencesException, DataSetException, ALRATROException, ConfigurationException {

		JSONResponseDataSetGrid<ViewItemsDetail> response = new JSONResponseDataSetGrid(alratro.getCXA().getViewItemsDetailDataSet());

		response.addFilter(new Filter(ViewItemsDetail.FK().id().NUMBERCONTA(), FilterType.EQUALS, getNumberContaCorrente().toString()));
		response.addCalculatedField("valorItemCalc", new Sufix(ViewItemsDetail.PROP().VLTOTALFALTA(), " Eur"));

		return response;

	}


	/**
	 * Replaces the five HTML-special characters with entities, and null passes through. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * The account is looked up only when the session has none, then cached under
	 * ContaCorrenteCandidato. Later calls in the same session skip the query. The candidate code
	 * is compared as a string.
	 */
	public Long getNumberContaCorrente() throws HibernateException, NetpaUserPreferencesException, DataSetException, ALRATROException, ConfigurationException {
		Object contaCorrente = context.getSession().getAttribute("ContaCorrenteCandidato");
		if (contaCorrente == null) {
			Query<Contascorrentes> query = alratro.getCXA().getContascorrentesDataSet().query();
			query.equals(Contascorrentes.FK().candidatos().id().CODELECTIVO(), candidato.getCandidato().getId().getCodeLectivo());
			query.equals(Contascorrentes.FK().candidatos().id().CODECANDIDATO(), candidato.getCandidato().getId().getCodeCandidato().toString());
			contaCorrente = query.singleValue().getNumberConta();
			context.getSession().addAttribute("ContaCorrenteCandidato", contaCorrente);
		}
		return (Long)contaCorrente;
	}


}
