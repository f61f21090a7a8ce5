// Stand-in for the YooMoney payment tokenization SDK's Amount
// (ru.yoomoney.sdk.kassa.payments.checkoutParameters), which is not served here.
package ru.yoomoney.sdk.kassa.payments.checkoutParameters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Currency;

public final class Amount implements Serializable {
	public final BigDecimal value;
	public final Currency currency;

	public Amount(BigDecimal value, Currency currency) {
		this.value = value;
		this.currency = currency;
	}
}
