// Stand-in for the YooMoney payment tokenization SDK's PaymentParameters
// (ru.yoomoney.sdk.kassa.payments.checkoutParameters), which is not served here: what the token
// screen shows and for which shop.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;

public final class PaymentParameters implements Serializable {
	public final Amount amount;
	public final String title;
	public final String subtitle;
	public final String clientApplicationKey;
	public final String shopId;
	public final SavePaymentMethod savePaymentMethod;

	public PaymentParameters(Amount amount, String title, String subtitle, String clientApplicationKey, String shopId, SavePaymentMethod savePaymentMethod) {
		this.amount = amount;
		this.title = title;
		this.subtitle = subtitle;
		this.clientApplicationKey = clientApplicationKey;
		this.shopId = shopId;
		this.savePaymentMethod = savePaymentMethod;
	}
}
