/* Stand-in for the DIF framework's online payment request (the framework itself is not available). */
package pt.bratevex.dif.ecommerce;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * What a buyer is asked to pay online: the buyer, the amount and the items (code to description).
 */
public class PaymentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String buyerName;
	private String buyerEmail;
	private String buyerAddress;
	private BigDecimal amount;
	private Map<String, String> items;

	public String getBuyerName() { return buyerName; }
	public void setBuyerName(String buyerName) { this.buyerName = buyerName; }
	public String getBuyerEmail() { return buyerEmail; }
	public void setBuyerEmail(String buyerEmail) { this.buyerEmail = buyerEmail; }
	public String getBuyerAddress() { return buyerAddress; }
	public void setBuyerAddress(String buyerAddress) { this.buyerAddress = buyerAddress; }
	public BigDecimal getAmount() { return amount; }
	public void setAmount(BigDecimal amount) { this.amount = amount; }
	public Map<String, String> getItems() { return items; }
	public void setItems(Map<String, String> items) { this.items = items; }
}
