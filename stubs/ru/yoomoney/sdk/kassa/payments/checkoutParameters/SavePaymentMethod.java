// Stand-in for the YooMoney payment tokenization SDK's SavePaymentMethod
// (ru.yoomoney.sdk.kassa.payments.checkoutParameters), which is not served here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

public enum SavePaymentMethod {
	ON,
	OFF
}
