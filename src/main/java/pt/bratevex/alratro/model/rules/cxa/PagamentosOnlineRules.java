package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.trumaxx.TrumaxXConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

/**
 * Rules of the online payment of the debts of a current account.
 */
public class PagamentosOnlineRules {

	private final ISIGESInstance alratro;

	private PagamentosOnlineRules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static PagamentosOnlineRules getInstance(ISIGESInstance alratro) {
		return new PagamentosOnlineRules(alratro);
	}

	/**
	 * The request to pay the amount for the items (code to description) by the person: its name, e-mail and address,
	 * the e-mail and address given taking the place of the person's.
	 */
	public RuleResult<PaymentRequest> newPaymentRequest(Individuo comprador, BigDecimal valor, Map<String, String> itens, String email,
			String morada) {
		if (comprador == null)
			return new RuleResult<PaymentRequest>(false, null, new ALRATROException("O pagamento não tem comprador"));
		PaymentRequest request = new PaymentRequest();
		request.setBuyerName(StringUtils.nvl(comprador.getNameCompleto(), comprador.getNome()));
		request.setBuyerEmail(email != null ? email : comprador.getEmail());
		request.setBuyerAddress(morada != null ? morada
				: (StringUtils.nvl(comprador.getDescMorada(), "") + " " + StringUtils.nvl(comprador.getDescMorada2(), "")).trim());
		request.setAmount(valor);
		request.setItems(itens);
		return new RuleResult<PaymentRequest>(true, request);
	}

	/**
	 * Starts the online payment of the request through the provider, for the account: a payment waiting for the
	 * provider's answer, of the request's amount, with the provider's page to go to. Its business id is the one given,
	 * else the provider, the account and the moment ("TRUMAXX-<account>-<yyyyMMddHHmmssSSS>"). Fails when the account
	 * doesn't exist, there is nothing to pay or the provider's page is not configured.
	 */
	public RuleResult<EcommercePayments> inicializarPagamentoOnline(Long numberConta, TiposPagamentoOnline tipo, PaymentRequest request,
			String businessId) {
		try {
			if (numberConta == null || alratro.getCXA().getContascorrentesDataSet().get(numberConta) == null)
				throw new ALRATROException("A conta corrente " + numberConta + " não existe");
			if (request == null || request.getAmount() == null || request.getAmount().signum() <= 0)
				throw new ALRATROException("Não existem valores em dívida a pagar na conta corrente " + numberConta);
			String url = null;
			if (tipo == TiposPagamentoOnline.TRUMAXX)
				url = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(TrumaxXConfigurations.class)
						.getPaymentUrl();
			if (StringUtils.isBlank(url))
				throw new ALRATROException("O pagamento online por " + tipo + " não está configurado");

			EcommercePayments payment = new EcommercePayments();
			payment.setBusinessId(businessId != null ? businessId
					: tipo.name() + "-" + numberConta + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
			payment.setStatus(EcommercePayments.STATUS_WAITING);
			payment.setPaymentValue(request.getAmount());
			payment.setRedirectUrl(url);
			payment.setCreationDate(new Date());
			return new RuleResult<EcommercePayments>(true, EcommercePayments.getDataSetInstance().insert(payment));
		} catch (ALRATROException | ConfigurationException e) {
			return new RuleResult<EcommercePayments>(false, null, e);
		}
	}
}
