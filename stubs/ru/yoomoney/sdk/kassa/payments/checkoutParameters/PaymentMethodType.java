// Stand-in for the YooMoney payment tokenization SDK's PaymentMethodType
// (ru.yoomoney.sdk.kassa.payments.checkoutParameters), which is not served here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

public enum PaymentMethodType {
	BANK_CARD,
	YOO_MONEY,
	SBP
}
