// Stand-in for the YooMoney payment tokenization SDK's TokenizationResult
// (ru.yoomoney.sdk.kassa.payments), which is not served here: the token and the payment method
// that the token screen gives back.
package ru.yoomoney.sdk.kassa.payments;

import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType;

public final class TokenizationResult {
	private final String paymentToken;
	private final PaymentMethodType paymentMethodType;

	TokenizationResult(String paymentToken, PaymentMethodType paymentMethodType) {
		this.paymentToken = paymentToken;
		this.paymentMethodType = paymentMethodType;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public PaymentMethodType getPaymentMethodType() {
		return paymentMethodType;
	}
}
